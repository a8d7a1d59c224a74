package app.feed.media;

import com.sap.sports.teamone.R;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.account.AccountRecord;
import app.media.AttachmentDownloader;
import player.MediaViewHolder;
import app.util.Logger;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.io.IOException;

/**
 * Controller for audio playback.
 */
public final class AudioPlaybackController {

    /**
     * Bound to the main looper so tickers and UI updates always run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The recorder and recording flag are static, so they are shared by all controllers.
     */
    public final PlaybackTimer recordingTimer = new PlaybackTimer(this);
    public MediaPlayer mediaPlayer;
    public Runnable progressTicker;
    public MediaViewHolder currentHolder;
    public MediaViewHolder recordingHolder;
    public static MediaRecorder recorder;
    public static boolean recording = false;

    /**
     * Loads the audio of a FeedItemAttachment into the holder, downloading it if necessary.
     */
    public static void playAttachment(AccountRecord context, MediaViewHolder holder
            , FeedItemAttachment attachment) {
        // The id is set before the check below, so that check only depends on whether audioPath is
        // already known.
        holder.attachmentId = attachment.attachmentId;
        holder.refresh();
        boolean needsDownload = true;
        String holderAttachmentId = (String) holder.attachmentId;
        if (holderAttachmentId != null && holderAttachmentId.equals(attachment.attachmentId)
                && holder.audioPath != null) {
            // we do not need load nor download audio
            return;
        } else if (attachment.isLocal
                || context.attachmentStorage.contains(attachment.fileId)) {
            // attachment is already downloaded so we can simply load it
            needsDownload = false;
        }
        // Priority 4 is used for both the download and the metadata task.
        if (needsDownload) {
            // audio attachment must be downloaded
            AttachmentDownloader task = new AttachmentDownloader(context, attachment);
            task.schedule((byte) 4);
        } else {
            // read path and duration of the local audio file
            AttachmentMetadataTask task = new AttachmentMetadataTask(context, attachment
                    , new LoadCallback(attachment, holder));
            task.startWithPriority((byte) 4);
        }
    }

    /** Releases the static recorder */
    public static void releaseRecorder() {
        // Clearing the flag first lets cancelRecording skip recorder.stop on a later call.
        if (recording) {
            recording = false;
        }
        if (recorder != null) {
            // Listeners are removed before reset and release so no callback reaches a released
            // recorder.
            recorder.setOnInfoListener(null);
            recorder.setOnErrorListener(null);
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Starts the playback of a mediaData.
     */
    public void startPlayback(MediaViewHolder holder) {
        // Does nothing while the holder has no local audio path.
        if (holder.audioPath != null) {
            initPlayer();
            // stop the playback of another holder first
            if (currentHolder != null && currentHolder != holder) {
                removeProgressTicker();
                if (mediaPlayer != null) {

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    if (mediaPlayer != null) {
                        // release the resources of last playback when playing different audio attachment
                        mediaPlayer.setOnCompletionListener(null);
                        mediaPlayer.setOnSeekCompleteListener(null);
                        // reset returns the player to the idle state, which setDataSource below
                        // requires.
                        mediaPlayer.reset();
                    }
                }
                ((ImageButton) currentHolder.playButton).setImageResource(R.drawable.ic_play_arrow_24px);
                currentHolder.resetPlayState();
            }
            MediaViewHolder holderWhenStarted = currentHolder;
            currentHolder = holder;

            try {
                // The same holder resumes from the seek bar position without reloading its data
                // source.
                if (holder != holderWhenStarted) {
                    mediaPlayer.setDataSource((String) holder.audioPath);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, holder));
                    mediaPlayer.setOnSeekCompleteListener(new MediaSeekListener(this));
                }
                SeekBar seekbar = (SeekBar) holder.seekBar;
                if (seekbar != null) {
                    int max = seekbar.getMax();
                    int progress = seekbar.getProgress();
                    // check whether playing was started previously and is finished or not
                    if (progress >= max) {
                        seekbar.setProgress(0);
                    }
                }
                int currentProgressPosition = 0;
                if (seekbar != null) {
                    currentProgressPosition = Math.max(seekbar.getProgress(), 0);
                }
                // Playback is not started here; the MediaSeekListener registered above handles it
                // once the seek completes.
                mediaPlayer.seekTo(currentProgressPosition);
                ((ImageButton) holder.playButton).setImageResource(R.drawable.ic_pause_24px);
            } catch (IOException e) {
                String msg = e.getMessage();
                Logger.error(AudioPlaybackController.class, "IO Exception in media player start: " + msg);
            }
        }
    }

    /**
     * Stops playback and resets the player, so the next start for any holder reloads its data
     * source.
     */
    public void stopPlayback(MediaViewHolder holder) {
        // A mismatched holder is stopped as well, and the current holder is still handled below.
        if (currentHolder != null && currentHolder != holder) {
            MediaViewHolder.stopPlayback(holder);
            Logger.warn(AudioPlaybackController.class, "MediaPlayer stop called for unexpected holder!");
        }
        removeProgressTicker();

        initPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (currentHolder != null) {
                MediaViewHolder.stopPlayback(currentHolder);
            }
        } else {
            if (currentHolder != null) {
                ((ImageButton) currentHolder.playButton).setImageResource(R.drawable.ic_play_arrow_24px);
                currentHolder.resetPlayState();
            }
        }
        // initPlayer above has already created the player, so this check never returns early.
        if (mediaPlayer == null) return;
        // remove the listeners and reset the player
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        mediaPlayer.reset();
        currentHolder = null;
    }

    /**
     * Pauses playing audio in the passed view holder. If another holder is the current one,
     * the passed holder is reset and a warning is logged.
     */
    public void pausePlayback(MediaViewHolder holder) {
        // Pausing keeps the data source, so a later start for the same holder resumes without
        // preparing again.
        if (currentHolder != null && currentHolder != holder) {
            ((ImageButton) holder.playButton).setImageResource(R.drawable.ic_play_arrow_24px);
            holder.resetPlayState();
            Logger.warn(AudioPlaybackController.class, "MediaPlayer stop called for unexpected holder!");
        }
        removeProgressTicker();
        initPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // pause playback and toggle to show play button
        if (currentHolder != null) {
            ((ImageButton) currentHolder.playButton).setImageResource(R.drawable.ic_play_arrow_24px);
            currentHolder.resetPlayState();
        }
    }

    public boolean isPlayingHolder(MediaViewHolder holder) {
        return holder == currentHolder && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Initializes the media player if necessary.
     */
    public void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnErrorListener(new MediaErrorListener(this));
        }
    }

    public void cancelRecording() {
        // recorder.stop is called only while recording, since stopping a recorder that never
        // started throws.
        if (recording && recorder != null) {
            Logger.debug(AudioPlaybackController.class, "Voice Message Recording stopped");
            recorder.stop();
        }
        recordingTimer.cancel();
        releaseRecorder();
        recordingHolder = null;
    }

    /**
     * Removing pending callbacks keeps a stopped ticker from reposting itself.
     */
    public void removeProgressTicker() {
        if (progressTicker != null) {
            mainHandler.removeCallbacks(progressTicker);
            progressTicker = null;
        }
    }

    /**
     * Starts recording a voice message (MPEG-4, AAC, from the microphone) into the file at path,
     * for at most 5 minutes, the span of the recording timer. The recorder reports the time limit
     * to infoListener and failures to errorListener. On success recording is set and the timer of
     * controller reports the elapsed time to holder; on failure recording stays false.
     */
    public static void startRecording(String path, MediaRecorder.OnInfoListener infoListener
            , MediaRecorder.OnErrorListener errorListener, MediaViewHolder holder
            , AudioPlaybackController controller) {
        releaseRecorder();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(300000);
            recorder.setOutputFile(path);
            recorder.setOnInfoListener(infoListener);
            recorder.setOnErrorListener(errorListener);
            recorder.prepare();
            recorder.start();
            recording = true;
            Logger.debug(AudioPlaybackController.class, "Voice Message Recording started");
            controller.recordingHolder = holder;
            controller.recordingTimer.start();
        } catch (IOException | RuntimeException e) {
            Logger.error(AudioPlaybackController.class, "Error starting recording: " + e.getMessage());
            releaseRecorder();
        }
    }
}
