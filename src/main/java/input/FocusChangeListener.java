package input;

import android.view.View;

import app.feed.ui.AttachmentOwner;
import app.sync.SyncManagerBase;

/**
 * One focus listener for several views, chosen by kind: 2 is the text field of a message input row
 * (AttachmentOwner), whose host is paused while the field has the focus, as when the attachment
 * panel is toggled, and whose keyboard is hidden when it loses the focus.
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
				AttachmentOwner owner = (AttachmentOwner) target;
				if (hasFocus)
					owner.getCallback().pause();
				else
					SyncManagerBase.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				break;
		}
	}
}
