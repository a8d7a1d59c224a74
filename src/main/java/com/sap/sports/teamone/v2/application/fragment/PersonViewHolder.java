/*
 * Holds the views of one person row and opens that person's details when the row is clicked.
 * onClick casts the adapter's owner to PersonListFragment to reach its account and activity, so
 * this holder only works with an adapter owned by that fragment.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.v2.application.MultiTypeAdapter2;
import com.sap.sports.teamone.v2.application.PersonCardHelper;
import com.sap.sports.teamone.v2.person.Person;

import widget.AvatarView;

public final class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter2 host;
    public final AvatarView avatarHolder;
    public final TextView nameView;
    public final TextView roomView;
    public final View rowView;
    /**
     * Must be bound before any click, since onClick reads its personId and privateRoomId.
     */
    public Person person;

    public PersonViewHolder(MultiTypeAdapter2 host, View view) {
        super(view);
        this.host = host;
        this.avatarHolder = new AvatarView(view.findViewById(R.id.row_avatar));
        this.nameView = (TextView) view.findViewById(R.id.row_name);
        this.roomView = (TextView) view.findViewById(R.id.person_detail);
        this.rowView = view.findViewById(R.id.row_divider);
        // The whole row view is the click target.
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        PersonListFragment fragment = (PersonListFragment) this.host.mOwner;
        PersonCardHelper.INSTANCE.openPersonDetails(fragment.account, fragment.activity, this.person.personId, this.person.privateRoomId, true);
    }
}
