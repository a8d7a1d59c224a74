package com.sap.sports.teamone.v2.application;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import app.attachment.viewer.ActionClickListener;
import app.core.AppBootstrap;
import media.ImageViewTask;

/**
 * This activity is used to show a full-size image. The bitmap that is being shown depends on the
 * parameters specified by the intent that is used to launch this activity.
 */
public class ImageViewActivity extends ThemedActivity {

  public static final int NONE = 0;

  public ImageView imageView;
  public app.feed.media.PreviewImageHolder imageViewer;



  public FeedItemAttachment attachment;

  // EXIF orientations for 0, 90, 180 and 270 degrees
  public int rotationIndex = 0;
  public final int[] rotations = { ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270 };

  public boolean dialogShown = false;


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String title = (String)getIntent().getSerializableExtra("title");

    imageView = findViewById(R.id.attachmentImageView);
    View progress = findViewById(R.id.progressBar);
    TextView progressText = findViewById(R.id.progressText);
    View contentView = findViewById(R.id.window);

    imageViewer = new app.feed.media.PreviewImageHolder(imageView, contentView, progress, progressText, false);

    session.setTitle(title);

    // Lets a tap on the image trigger the action of the listener's kind 9.
    imageView.setOnClickListener(new ActionClickListener(this, 9));

    attachment = (FeedItemAttachment)getIntent().getSerializableExtra("attachment");
    if (attachment != null) {
      final Intent extra = new Intent();

      extra.putExtra("attachmentId", attachment.attachmentId);
      extra.putExtra("fileId", attachment.fileId);

      // The swipe listener receives an intent carrying the attachment and file ids, so those ids
      // are available to whatever the swipe starts.
      imageView.setOnTouchListener(new ImageSwipeListener(this, extra));
    }
  }


  @Override
  public final void onStart() {
    super.onStart();

    // Loads the image only when an attachment was passed in the intent.
    if (attachment != null) {
      String text = attachment.text;
      new ImageViewTask(attachment, text, imageViewer, rotations[rotationIndex]).start2();
    }

    // Shows the full-screen hint only once per activity instance, not on every restart.
    if (!dialogShown) {
      AppBootstrap.showToast(R.string.full_screen_hint);
      dialogShown = true;
    }
  }

  @Override
  public final void onStop() {
    super.onStop();

    // remove reference to current image bitmap
    imageView.setImageBitmap(null);
  }


  @Override
  public final void setupViews() {
    setContentView(R.layout.activity_image_view);
  }
}
