/*
 * A task listener that writes a loaded picture into a Compose state so that readers recompose;
 * start and error leave the state untouched.
 */
package app.feed;

import android.graphics.Bitmap;

import androidx.compose.runtime.MutableState;

import app.task.TaskListener;

/**
 * Puts a loaded picture into a compose state: kind 0 takes the cropped picture of a crop task's
 * result (Bitmap[] of preview and cropped), kind 1 the Bitmap read from the cache.
 */
public final class HolderDownloadCallback implements TaskListener {
	public final MutableState target;
	public final int kind;

	public HolderDownloadCallback(MutableState target, int kind) {
		this.target = target;
		this.kind = kind;
	}

	@Override
	public void onStart2() {}

	@Override
	public void onSuccess(Object o) {
		// Kind 0 with a null result clears the state; every kind other than 0 is treated as kind
		// 1.
		if (kind == 0)
			target.setValue(o != null ? ((Bitmap[]) o)[1] : null);
		else
			target.setValue((Bitmap) o);
	}

	@Override
	public void onError(Exception e) {}
}
