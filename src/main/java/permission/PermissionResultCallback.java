/*
 * Routes an activity result to the handling for its kind code and casts the target to the type
 * that code expects. Any kind other than 23 does nothing, and the result itself is never
 * inspected.
 */
package permission;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.sap.sports.teamone.v2.application.MediaSlideActivity;

import java.io.File;

/**
 * One result callback for several launchers, chosen by kind: 23 is the share or open chooser of
 * the media viewer (MediaSlideActivity), after which the copies made for the receiving app in the
 * shared folder are deleted; ShareFileTask copies the file again for each share.
 */
public final class PermissionResultCallback implements ActivityResultCallback<ActivityResult>
{
	public final Object target;

	public final int kind;

	public PermissionResultCallback(Object target, int kind)
	{
		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void onActivityResult(ActivityResult result)
	{
		switch (kind)
		{
			case 23:
				MediaSlideActivity activity = (MediaSlideActivity) target;
				// Values are cast to File, so fileCache must hold only files. They are deleted
				// whatever the chooser returned, and the map entries are left in place.
				for (Object file : activity.fileCache.values())
					((File) file).delete();
				break;
		}
	}
}
