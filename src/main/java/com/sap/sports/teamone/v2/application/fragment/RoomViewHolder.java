package com.sap.sports.teamone.v2.application.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.view.RelativeTimeView;
import com.sap.sports.teamone.v2.application.MultiTypeAdapter;
import com.sap.sports.teamone.v2.room.Room;

import widget.AvatarView;

public final class RoomViewHolder extends RecyclerView.ViewHolder
{
    @NonNull
    public final MultiTypeAdapter adapter;

    @NonNull
    public final AvatarView imageStack;

    @NonNull
    public final RelativeTimeView timeView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    public final TextView badgeView;

    @NonNull
    public final TextView statusIcon;

    @NonNull
    public final View dividerView;

    @NonNull
    public final View muteIcon;

    public Room room;

    public RoomViewHolder(@NonNull MultiTypeAdapter adapter, @NonNull View view)
    {
        super(view);
        this.adapter = adapter;

        imageStack = new AvatarView(view.findViewById(R.id.avatar));
        timeView = view.findViewById(R.id.time_view);
        titleView = view.findViewById(R.id.title_view);
        subtitleView = view.findViewById(R.id.subtitle_view);
        badgeView = view.findViewById(R.id.badge_view);
        statusIcon = view.findViewById(R.id.status_view);
        dividerView = view.findViewById(R.id.divider_view);
        muteIcon = view.findViewById(R.id.menu);
    }
}
