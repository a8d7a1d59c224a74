/*
 * Reacts to focus changes according to kind; only kind 2 does anything, and every other kind
 * ignores focus changes.
 */
package input;

import android.view.View;

import app.sync.SyncManagerBase;

/**
 * One focus listener for several views, chosen by kind: 2 is the text field of a message input row
 * (AttachmentOwner), whose keyboard is hidden when it loses the focus.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener
{
	public final Object target;

	public final int kind;

	public FocusChangeListener(Object target, int kind)
	{
		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		switch (kind)
		{
			case 2:
				// Only a loss of focus hides the keyboard. The view's window token picks the
				// window, and flags 0 hides the input method even if it was shown explicitly.
				if (!hasFocus)
					SyncManagerBase.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				break;
		}
	}
}
