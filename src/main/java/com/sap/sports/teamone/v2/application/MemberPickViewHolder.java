/*
 * Renders one person in the AddMemberDialog's list. A tap walks from the dialog adapter's host to
 * the dialog, and from the dialog's owner adapter to the RoomDetailsActivity. It then updates that
 * activity's pending additions or removals and refreshes its members list and buttons.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.v2.person.Person;

import widget.AvatarView;

/**
 * Row of the AddMemberDialog; MultiTypeAdapter binds it. A tap adds the person to the room's
 * pending members and closes the dialog.
 */
public final class MemberPickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  public final MultiTypeAdapter adapter;
  public final View root;
  public final AvatarView avatar;
  public final TextView nameText;
  public final View divider;
  /**
   * Set by the adapter when the row is bound; until then the row ignores taps.
   */
  public Person person;

  public MemberPickViewHolder(MultiTypeAdapter adapter, View view) {
    super(view);
    this.adapter = adapter;
    this.root = view;
    this.avatar = new AvatarView(view.findViewById(R.id.row_avatar));
    this.nameText = (TextView) view.findViewById(R.id.row_name);
    this.divider = view.findViewById(R.id.row_divider);
  }

  @Override
  public final void onClick(View view) {
    if (person == null) {
      return;
    }
    // The adapter must be the dialog's own, whose host is the AddMemberDialog.
    AddMemberDialog dialog = (AddMemberDialog) adapter.host;
    RoomDetailsActivity activity = (RoomDetailsActivity) dialog.owner.host;
    // A person removed in this session is simply un-removed; otherwise the addition is recorded
    // for the save.
    if (!activity.removedPersons.remove(person)) {
      activity.addedPersons.add(person);
    }
    // The members list is refreshed first; AddMemberDialog.loadPersons reads it, so the person is
    // left out the next time the dialog opens.
    activity.refreshMembers();
    activity.updateButtons();
    // The dialog closes after one pick, so adding several members means opening it again.
    dialog.dismiss();
  }
}
