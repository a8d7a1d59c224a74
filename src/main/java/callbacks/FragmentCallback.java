/*
 * Runs when playback reaches a message posted for a drawing. It records the drawing's index on the
 * fragment, stops playback by clearing play-when-ready, and hands the drawing to the fragment to
 * show.
 */
package callbacks;

import android.os.Build;

import androidx.media3.exoplayer.PlayerMessage;

import app.attachment.viewer.VideoFragment;

import com.sap.sports.teamone.v2.attachment.video.Drawing;

/**
 * Receives the player messages sent at the drawing positions of a video: playback pauses and the
 * drawing (payload: its list index and the Drawing) is shown until the user continues.
 */
public final class FragmentCallback implements PlayerMessage.Target {
	public final VideoFragment fragment;
	public final int kind;

	public FragmentCallback(VideoFragment fragment, int kind) {
		this.fragment = fragment;
		this.kind = kind;
	}

	@Override
	public void handleMessage(int messageType, Object message) {
		// payload[0] must be an Integer and payload[1] a Drawing; any other content throws
		// ClassCastException.
		Object[] payload = (Object[]) message;
		fragment.drawingIndex = (Integer) payload[0];
		fragment.player.setPlayWhenReady(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fragment.showDrawing((Drawing) payload[1]);
		} else {
			fragment.displayDrawing((Drawing) payload[1], null);
		}
	}
}
