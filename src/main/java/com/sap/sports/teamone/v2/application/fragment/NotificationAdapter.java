package com.sap.sports.teamone.v2.application.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.NotificationViewHolder;
import com.sap.sports.teamone.v2.notification.MarkNotifications;
import com.sap.sports.teamone.v2.notification.Notification;

import app.util2.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import notification.NotificationGroup;
import notification.NotificationStore;
import app.sync3.SyncHelper;

public final class NotificationAdapter extends RecyclerView.Adapter
{
    @NonNull
    public final NotificationsFragment fragment;

    public final ArrayList groups = new ArrayList();

    public final HashSet selectedIds = new HashSet();

    public boolean outboundDone, outboundPending;

    public NotificationAdapter(@NonNull NotificationsFragment fragment)
    {
        this.fragment = fragment;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount()
    {
        return outboundPending || groups.isEmpty() ? 0 : groups.size();
    }

    @Override
    public final long getItemId(int position)
    {
        return ((NotificationGroup) groups.get(position)).count;
    }

    @Override
    public final int getItemViewType(int position)
    {
        return (((NotificationGroup) groups.get(position)).others != null ? R.layout.item_notification_group : R.layout.item_notification);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((BaseViewHolder) holder).bind(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = fragment.getLayoutInflater().inflate(viewType, parent, false);
        return viewType == R.layout.item_notification_group
                ? new com.sap.sports.teamone.v2.application.NotificationViewHolder(this, view)
                : new NotificationItemViewHolder(this, view);
    }

    public final void loadNotifications()
    {
        List<Notification> list = (List<Notification>) ((NotificationStore) SyncHelper.instance.getOrCreatePersistenceObject(fragment.account, "notification")).load();
        HashMap map = new HashMap();

        if (list != null)
        {
            for (Notification notification : (List<Notification>) list)
            {
                NotificationGroup group = (NotificationGroup) map.get(notification.groupId());
                if (group == null)
                {
                    NotificationGroup group1 = new NotificationGroup();
                    int groupId = notification.groupId();
                    group1.count = groupId;
                    group1.first = notification;
                    map.put(groupId, group1);
                }
                else
                {
                    if (group.others == null)
                    {
                        group.others = new LinkedList();
                    }
                    group.others.add(notification);
                }
            }
        }
        groups.clear();
        groups.addAll(map.values());
        Collections.sort(groups);

        int state = MarkNotifications.getOutboundState(fragment.account);
        outboundDone = state == 3;
        outboundPending = state == 2;
        notifyDataSetChanged();
    }
}
