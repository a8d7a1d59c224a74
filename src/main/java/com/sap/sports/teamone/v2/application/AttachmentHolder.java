/*
 * View holder for an attachment row in a MultiTypeAdapter2 list: it finds a container and a text
 * view, and builds an ImageHolder over the container with no listener and a width cap of three
 * fifths of the display width.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.feed.ImageHolder;
import app.util2.BaseViewHolder;
import app.util.BitmapUtils;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

public final class AttachmentHolder extends BaseViewHolder {
  public final MultiTypeAdapter2 adapter;
  public final ViewGroup container;
  public final TextView textView;
  public final ImageHolder carousel;
  public FeedItemAttachment attachment;

  public AttachmentHolder(MultiTypeAdapter2 adapter, View view) {
    super(view);
    this.adapter = adapter;
    container = (ViewGroup) view.findViewById(R.id.container);
    carousel = new ImageHolder(container);
    // Integer math multiplies before it divides, so a display 1080 pixels wide gives 3240 / 5 =
    // 648 pixels.
    carousel.setMaxWidth((BitmapUtils.getDisplayMetrics().widthPixels * 3) / 5);
    carousel.listener = null;
    textView = (TextView) view.findViewById(R.id.text);
  }
}
