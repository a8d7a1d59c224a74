/*
 * Shows a list dialog of the account's persons who are not members of the room yet. Its own
 * MultiTypeAdapter has this dialog as host, which lets each MemberPickViewHolder reach the dialog
 * and, through owner, the RoomDetailsActivity. loadPersons fills the dialog adapter's list from
 * PersonCache, leaving out the owner adapter's members.
 */
package com.sap.sports.teamone.v2.application;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.teamone.parsers.PersonCache;

import com.sap.sports.teamone.v2.person.Person;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Lists the persons of the account that are not yet shown as members of the room; a tap on one
 * (MemberPickViewHolder) adds it to the pending members of the RoomDetailsActivity.
 */
public final class AddMemberDialog extends AppCompatDialog {
  /** The members adapter of the RoomDetailsActivity; its host is that activity. */
  public final MultiTypeAdapter owner;
  public final MultiTypeAdapter adapter;

  public AddMemberDialog(MultiTypeAdapter owner) {
    // The dialog is themed on the owner adapter's host, which must be a RoomDetailsActivity or the
    // cast throws.
    super((RoomDetailsActivity) owner.host);
    this.owner = owner;
    // MemberPickViewHolder casts this adapter's host back to AddMemberDialog.
    this.adapter = new MultiTypeAdapter(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_add_member);
    setTitle(R.string.room_add_members_title);
    RecyclerView list = (RecyclerView) findViewById(R.id.pick_list);
    list.setAdapter(adapter);
    loadPersons();
  }

  /**
   * Every person of the account but those in the members list, which already holds the pending
   * additions and leaves out the pending removals.
   */
  public void loadPersons() {
    RoomDetailsActivity activity = (RoomDetailsActivity) owner.host;
    // The adapter's own list is filled in place; it must be an ArrayList for this cast.
    ArrayList<Person> persons = (ArrayList<Person>) adapter.items;
    // Cleared first, so loading again never lists a person twice.
    persons.clear();
    List all = (List) PersonCache.getPersonCache(activity.account).load();
    // When the cache returns null the list stays empty, but the adapter is still notified.
    if (all != null) {
      for (Object o : all) {
        Person person = (Person) o;
        // Membership uses Person's equals. With no owner items at all, every person of the account
        // is listed.
        if (owner.items == null || !((Collection) owner.items).contains(person)) {
          persons.add(person);
        }
      }
      // Ordered by Person's natural ordering.
      Collections.sort(persons);
    }
    adapter.notifyDataSetChanged();
  }
}
