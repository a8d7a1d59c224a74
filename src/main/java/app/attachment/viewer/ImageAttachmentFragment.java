/*
 * Shows an image attachment. onCreateView inflates the layout, and initialize finds the image
 * view, gives it clickListener and passes it to AttachmentHelper.bindPreviewImage. The call also
 * receives the attachment, its text, and the progress and caption views set up by the base class,
 * which may be null when the layout lacks them.
 */
package app.attachment.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.ex.ValidationException;

import app.feed.media.AttachmentHelper;

/**
 * This fragment is used for displaying an (original) image attachment.
 */
public class ImageAttachmentFragment extends AttachmentFragment
{

	public ImageView imageView;



	@Override
	public final void initialize() throws ValidationException
	{
		super.initialize();

		imageView = (ImageView)rootView.findViewById(R.id.image_attachment_view);
        imageView
            .setOnClickListener(clickListener);

		AttachmentHelper.bindPreviewImage(account, attachment, attachment.text,
            new app.feed.media.PreviewImageHolder(imageView, progressView,
                captionContainer, captionView, false));
	}



	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.image_attachment_fragment, container, false);
		return this.rootView;
	}

}
