/*
 * Declares the operations of a media player: setting a source, preparing, querying playing,
 * paused, buffering, looping and prepared state, pausing, stopping, seeking to start, releasing,
 * and listing tracks.
 */
package app.feed.ui;

import java.util.List;

public interface MediaControls {

    public boolean isPlaying();

    public void pause();

    public List getTracks();

    public boolean isPrepared();

    public String getSource();

    public boolean isBuffering();

    public void stop();

    public void release();

    public void seekToStart();

    public boolean isLooping();

    public void setSource(String url);

    public boolean isPaused();

    public void prepare();
}
