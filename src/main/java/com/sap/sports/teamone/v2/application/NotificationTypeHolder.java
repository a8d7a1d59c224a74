/*
 * View holder for NotificationAdapter rows. bind finds the group for the position and shows that
 * group's category from types, using placeholder text when the type or its description is missing.
 * For a category, it sets the arrow angle from the expanded flag and sets the switch and text
 * colour from the on state. Any other type gets a sideways arrow and a fixed colour. Toggling the
 * switch writes status 2 or 0 into the bound type, and 250 ms later run refreshes the whole
 * adapter.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.BaseViewHolder;
import app.util.BitmapUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sap.sports.teamone.v2.notification.NotificationType;

public final class NotificationTypeHolder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener, Runnable {
  public final NotificationAdapter adapter;
  public final ImageView arrowView;
  public final TextView titleView;
  public final SwitchMaterial toggleSwitch;
  public NotificationType currentType;

  public NotificationTypeHolder(NotificationAdapter adapter, View view) {
    super(view);
    this.adapter = adapter;
    arrowView = (ImageView) view.findViewById(R.id.arrow);
    titleView = (TextView) view.findViewById(R.id.type_title);
    toggleSwitch = (SwitchMaterial) view.findViewById(R.id.spinner);
    view.setTag(this);
  }

  @Override
  public final void bind(int position) {
    NotificationAdapter owner = adapter;
    // types holds only categories, so the bound type is the category of the position's group.
    int group = owner.groupIndex(position);
    currentType = (NotificationType) owner.types.get(group);
    String text;
    if (currentType == null) {
      text = "Missing Type";
    } else {
      text = currentType.description;
      if (text == null) {
        text = "Missing Description";
      }
    }
    titleView.setText(text);
    if (currentType != null && currentType.isCategory()) {
      // An arrow that is still animating is left alone; otherwise -180 marks an expanded group and
      // 0 a collapsed one.
      if (arrowView.getAnimation() == null) {
        arrowView.setRotation(owner.expanded[group] ? -180.0F : 0.0F);
      }
      titleView.setTextColor(BitmapUtils.getCachedColor(owner.activity, currentType.isOn() ? R.color.text_primary : R.color.text_muted));
      toggleSwitch.setChecked(currentType.isOn());
      toggleSwitch.setOnCheckedChangeListener(this);
      return;
    }
    // Non-category rows drop any running arrow animation and point the arrow sideways at -90
    // degrees.
    arrowView.clearAnimation();
    arrowView.setRotation(-90.0F);
    titleView.setTextColor(BitmapUtils.getCachedColor(owner.activity, currentType == null ? R.color.notification_missing_text : R.color.notification_category_text));
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    currentType.status = checked ? 2 : 0;
    // run does the refresh; it is posted 250 ms later instead of being called inside the switch's
    // change callback.
    button.postDelayed(this, 250L);
  }

  @Override
  public final void run() {
    adapter.notifyDataSetChanged();
  }
}
