/*
 * Holds the views of one room row and opens that room when the row is clicked. onClick casts the
 * adapter's owner to RoomListFragment2, so the holder only works with an adapter owned by that
 * fragment, and room must be bound before a click because its roomId is passed on.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.v2.application.MultiTypeAdapter2;
import com.sap.sports.teamone.v2.application.RoomCardState;
import com.sap.sports.teamone.v2.room.Room;

import widget.AvatarView;

public final class RoomViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter2 host;
    public final AvatarView avatarHolder;
    public final TextView nameView;
    public final View rowView;
    public Room room;

    public RoomViewHolder2(MultiTypeAdapter2 host, View view) {
        super(view);
        this.host = host;
        this.avatarHolder = new AvatarView(view.findViewById(R.id.row_avatar));
        this.nameView = (TextView) view.findViewById(R.id.row_name);
        this.rowView = view.findViewById(R.id.row_divider);
        // The whole row view responds to clicks.
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        RoomListFragment2 fragment = (RoomListFragment2) this.host.mOwner;
        RoomCardState.INSTANCE.openRoom(fragment.activity, fragment.account.accountId, this.room.roomId, true);
    }
}
