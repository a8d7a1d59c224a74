/*
 * View holder for a media row: it finds the name text, image and progress bar, and wraps the image
 * and progress bar in one PreviewImageHolder that stays with the holder each time it is rebound.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util2.BaseViewHolder;

public final class MediaHolder extends BaseViewHolder {
  public final MultiTypeAdapter2 adapter;
  public final ImageView imageView;
  public final ProgressBar progressBar;
  public final TextView nameView;
  public final app.feed.media.PreviewImageHolder imageLoader;

  public MediaHolder(MultiTypeAdapter2 adapter, View view) {
    super(view);
    this.adapter = adapter;
    nameView = (TextView) view.findViewById(R.id.media_name);
    imageView = (ImageView) view.findViewById(R.id.media_image);
    progressBar = (ProgressBar) view.findViewById(R.id.progress);
    imageLoader = new app.feed.media.PreviewImageHolder(imageView, progressBar, null, null, true);
  }
}
