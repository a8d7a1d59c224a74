/*
 * Binds one member row of the room details list and handles taps on it. bind turns the adapter
 * position into an index into the adapter's LinkedList of members, skipping the leading add row
 * when the user is admin. Any position without a member becomes the delete-chat row. A tap opens
 * the member's person details, or on the delete-chat row asks for confirmation and hands the
 * delete to MultiActionClickListener with this holder.
 */
package com.sap.sports.teamone.v2.application;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import app.account.AccountRecord;
import app.feed.ImageLoader;
import app.util2.BaseViewHolder;
import app.util2.IconFactory;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.util.IconManager;
import com.sap.sports.teamone.v2.person.Person;

import java.util.LinkedList;

import widget.AvatarView;

/**
 * Member row of the room details list (MultiTypeAdapter kind 2). When the admin's add row leads
 * the list, row n shows member n-1. A row past the members (the second row of a private room
 * whose other member is gone) offers to delete the chat, confirmed through
 * MultiActionClickListener kind 3.
 */
public final class MemberViewHolder extends BaseViewHolder implements View.OnClickListener {
  public final MultiTypeAdapter adapter;
  public final AvatarView avatar;
  public final TextView nameText;
  public final TextView detailText;
  public final View divider;
  public Person person;
  /** The id of the member shown, null for the delete row; SwipeItemCallback reads it. */
  public String personId;

  public MemberViewHolder(MultiTypeAdapter adapter, View view) {
    super(view);
    this.adapter = adapter;
    this.avatar = new AvatarView(view.findViewById(R.id.row_avatar));
    this.nameText = (TextView) view.findViewById(R.id.row_name);
    this.detailText = (TextView) view.findViewById(R.id.person_detail);
    this.divider = view.findViewById(R.id.row_divider);
    view.setOnClickListener(this);
  }

  @Override
  public final void bind(int position) {
    RoomDetailsActivity activity = (RoomDetailsActivity) adapter.host;
    AccountRecord account = activity.account;
    LinkedList members = (LinkedList) adapter.items;
    // For example, for an admin, position 0 is the add row and position 1 shows member 0; for
    // other users, position 1 shows member 1.
    int index = activity.isAdmin ? position - 1 : position;
    // A negative or too large index, or a missing list, leaves person null and turns the row into
    // the delete-chat row.
    person = members != null && index >= 0 && index < members.size() ? (Person) members.get(index) : null;
    personId = person == null ? null : person.personId;
    // Only the last row of the whole adapter hides its divider, leaving its space in place.
    divider.setVisibility(position == adapter.getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    if (person == null) {
      nameText.setText(R.string.room_delete_chat);
      detailText.setVisibility(View.GONE);
      avatar.setPlaceholder(IconFactory.getPlaceholderBitmap(itemView.getContext(), IconManager.ICON.GROUP_PH));
      avatar.pictureId = null;
      return;
    }
    String name = person.getFullName();
    nameText.setText(person.toString());
    // The full name is shown below only when it differs from the label.
    detailText.setVisibility(name == null || name.equals(person.toString()) ? View.GONE : View.VISIBLE);
    // The text is set even when hidden, so the next bind only has to change the visibility.
    detailText.setText(name);
    // No placeholder is set when profileStorage already holds the picture; otherwise the person
    // placeholder shows until loadAvatar has a picture.
    avatar.setPlaceholder(account.profileStorage.contains(person.pictureId) ? null : IconFactory.getPlaceholderBitmap(itemView.getContext(), IconManager.ICON.PERSON_PH));
    ImageLoader.loadAvatar(account, person.pictureId, avatar);
  }

  @Override
  public final void onClick(View view) {
    RoomDetailsActivity activity = (RoomDetailsActivity) adapter.host;
    if (person != null) {
      // The person's privateRoomId is passed with the person id, so the details screen knows the
      // direct chat with that person.
      PersonCardHelper.INSTANCE.openPersonDetails(activity.account, activity, person.personId, person.privateRoomId, false);
      return;
    }
    // The dialog uses AlertDialogStyle through a ContextThemeWrapper. Cancel has no listener and
    // only closes the dialog; only Delete reaches MultiActionClickListener kind 3.
    new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogStyle)).setTitle(R.string.room_delete_chat)
        .setMessage(R.string.room_delete_chat_question).setPositiveButton(R.string.delete, new MultiActionClickListener(this, 3))
        .setNegativeButton(R.string.cancel, null).show();
  }
}
