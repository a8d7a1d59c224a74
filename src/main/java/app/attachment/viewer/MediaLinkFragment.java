/*
 * Fallback page for attachments handed to an external app. Clicking the open button asks
 * MediaSlideActivity to share the attachment with ACTION_VIEW. initialize chooses one of three
 * messages and shows the button only when a viewing app resolves and the activity is not locked.
 * activity must be a MediaSlideActivity, or the casts throw.
 */
package app.attachment.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.MediaSlideActivity;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

public class MediaLinkFragment extends AttachmentFragment implements View.OnClickListener {

    public TextView label;
    public Button openButton;

    @Override
    public final void onClick(View v) {
        ((MediaSlideActivity)activity).shareAttachment(attachment, Intent.ACTION_VIEW);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attachment_link, container, false);

        label = (TextView) rootView.findViewById(R.id.label);
        openButton = (Button) rootView.findViewById(R.id.open);

        return rootView;
    }

    @Override
    public final void initialize() throws ValidationException {
        super.initialize();

        MediaSlideActivity slideActivity = (MediaSlideActivity)activity;
        FeedItemAttachment item = attachment;
        slideActivity.getClass();
        String fileId = item.fileId;
        String mimeType;
        // The file can be opened only if some installed app handles the view intent
        boolean canOpen = fileId != null && (mimeType = item.mimeType) != null
                && slideActivity.getShareIntent(fileId, mimeType, Intent.ACTION_VIEW)
                        .resolveActivity(slideActivity.getPackageManager()) != null;
        // The lock takes precedence over canOpen, so a locked activity never offers the external
        // view.
        boolean externalViewDisabled = ((MediaSlideActivity)activity).locked;

        // A locked activity gets the no-preview text. Otherwise the text depends on canOpen: if an
        // app resolves, the external-app text is shown, and if none does, the missing-app text.
        label.setText(externalViewDisabled ?
                R.string.MEDIA_ATTACHMENT_NO_PREVIEW :
                canOpen ?
                        R.string.MEDIA_EXTERNAL_APP :
                        R.string.MEDIA_EXTERNAL_APP_MISSING);
        // The click listener and the button's visibility follow the same condition, so a hidden
        // button also has no listener.
        openButton.setOnClickListener(canOpen && !externalViewDisabled ? this : null);
        openButton.setVisibility(canOpen && !externalViewDisabled ? View.VISIBLE : View.GONE);
    }
}
