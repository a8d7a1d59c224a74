package com.sap.sports.teamone.v2.application.fragment;

import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import com.sap.sports.mobile.android.persistence.BusinessObject;
import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.MultiTypeAdapter;
import com.sap.sports.teamone.v2.notification.Notification;
import com.sap.sports.teamone.v2.notification.NotificationType;

import java.util.Iterator;
import java.util.List;

import notification.NotificationGroup;
import app.sync3.SyncHelper;

public final class NotificationGroupViewHolder extends NotificationViewHolder implements MenuBuilder.Callback
{
    @NonNull
    public final MultiTypeAdapter adapter2;

    @NonNull
    public final View menuButton;

    public NotificationGroupViewHolder(@NonNull MultiTypeAdapter adapter, @NonNull View view)
    {
        super((NotificationAdapter) adapter.host, view);
        adapter2 = adapter;
        menuButton = view.findViewById(R.id.menu);
        menuButton.setOnClickListener(this);
    }

    @Override
    public final void bind(int position)
    {
        super.bind(position);
        int visibility = position == 0 ? View.GONE : View.VISIBLE;
        menuButton.setVisibility(visibility);
    }

    @Override
    public final Notification getNotification(int position)
    {
        return ((NotificationGroup) adapter2.items).getNotification(position);
    }

    @Override
    public final void fillNotification(@NonNull Notification notification)
    {
        MultiTypeAdapter adapter = adapter2;
        NotificationGroup group = (NotificationGroup) adapter.items;
        for (int i = 0, n = group.others == null ? 1 : group.others.size() + 1; i < n; ++i)
        {
            Notification n2 = group.getNotification(i);
            NotificationsFragment.markRead(((NotificationAdapter) adapter.host).fragment, n2);
        }
    }

    @Override
    public final boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item)
    {
        final int id = item.getItemId();

        MultiTypeAdapter adapter = adapter2;
        if (id == R.id.item_mark_read)
        {
            NotificationsFragment.markRead(((NotificationAdapter) adapter.host).fragment, notification);
            return true;
        }
        else if (id == R.id.item_mark_unread)
        {
            AccountFragment fragment = ((NotificationAdapter) adapter.host).fragment;
            Notification source = notification;

            if (source.read)
            {
                Notification reference = new Notification(source);
                reference.read = false;

                SyncHelper.instance.saveObject(fragment.account, reference);
                return true;
            }
        }
        else if (id == R.id.item_mode_on)
        {
            AccountFragment fragment = ((NotificationAdapter) adapter.host).fragment;
            NotificationType source = type;

            if (!source.isOn())
            {
                NotificationType reference = new NotificationType(source);
                reference.status = 2;

                SyncHelper.instance.saveObject(fragment.account, reference);
                return true;
            }
        }
        else if (id == R.id.item_mode_mute)
        {
            AccountFragment fragment = ((NotificationAdapter) adapter.host).fragment;
            NotificationType source = type;

            if (!source.isMute())
            {
                NotificationType reference = new NotificationType(source);
                reference.status = 1;

                SyncHelper.instance.saveObject(fragment.account, reference);
                return true;
            }
        }
        else if (id == R.id.item_mode_off)
        {
            AccountFragment fragment = ((NotificationAdapter) adapter.host).fragment;
            NotificationType source = type;

            if (!source.isOff())
            {
                NotificationType reference = new NotificationType(source);
                reference.status = 0;

                SyncHelper.instance.saveObject(fragment.account, reference);
                return true;
            }
        }
        else if (id == R.id.item_delete)
        {
            AccountFragment fragment = ((NotificationAdapter) adapter.host).fragment;
            BusinessObject object = notification;

            SyncHelper.instance.putObject(fragment.account, object.getPersistenceType(), object.getObjectId(), null);
            return true;
        }
        else if (id == R.id.item_mark_all_read)
        {
            NotificationGroup group = (NotificationGroup) adapter.items;
            for (int i = 0, n = group.others == null ? 1 : group.others.size() + 1; i < n; ++i)
            {
                Notification n2 = group.getNotification(i);
                NotificationsFragment.markRead(((NotificationAdapter) adapter.host).fragment, n2);
            }
            return true;
        }
        else if (id == R.id.item_mark_all_unread)
        {
            NotificationGroup group = (NotificationGroup) adapter.items;
            for (int i = 0, n = group.others == null ? 1 : group.others.size() + 1; i < n; ++i)
            {
                Notification n2 = group.getNotification(i);
                AccountFragment fragment = ((NotificationAdapter) adapter.host).fragment;
                Notification source = n2;

                if (source.read)
                {
                    Notification reference = new Notification(source);
                    reference.read = false;

                    SyncHelper.instance.saveObject(fragment.account, reference);
                }
            }
            return true;
        }
        else if (id == R.id.item_delete_all)
        {
            NotificationGroup group = (NotificationGroup) adapter.items;
            for (int i = 0, n = group.others == null ? 1 : group.others.size() + 1; i < n; ++i)
            {
                BusinessObject object = group.getNotification(i);
                AccountFragment fragment = ((NotificationAdapter) adapter.host).fragment;

                SyncHelper.instance.putObject(fragment.account, object.getPersistenceType(), object.getObjectId(), null);
            }
            return true;
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    public final void onMenuModeChange(@NonNull MenuBuilder menu)
    {
    }

    @Override
    public final void onClick(@NonNull View view)
    {
        MultiTypeAdapter adapter = adapter2;

        ContextThemeWrapper wrapper = new ContextThemeWrapper(((NotificationAdapter) adapter.host).fragment.activity, R.style.PopupMenuSAP);
        MenuBuilder menu = new MenuBuilder(wrapper);
        new MenuInflater(wrapper).inflate(R.menu.item_menu_group, menu);

        menu.setGroupDividerEnabled(true);

        MenuItem item = menu.getItem(0);
        Menu subMenu = item.getSubMenu();

        item = subMenu.getItem(0);
        NotificationAdapter host = (NotificationAdapter) adapter.host;
        item.setEnabled(!host.outboundDone && !notification.read);
        item = subMenu.getItem(1);
        item.setEnabled(!host.outboundDone && notification.read);

        item = menu.getItem(1);
        subMenu = item.getSubMenu();

        item = subMenu.getItem(0);

        boolean hasUnread = !host.outboundDone;

        if (hasUnread)
        {
            NotificationGroup group = (NotificationGroup) adapter.items;
            hasUnread = group.hasUnread();
        }
        item.setEnabled(hasUnread);

        item = subMenu.getItem(1);

        boolean hasRead = !host.outboundDone;

        if (hasRead)
        {
            NotificationGroup group = (NotificationGroup) adapter.items;
            if (!group.first.read)
            {
                hasRead = false;
                List<Notification> list = group.others;
                if (list != null)
                {
                    Iterator<Notification> it = list.iterator();
                    while (it.hasNext())
                    {
                        Notification next = it.next();
                        if (next.read)
                        {
                            hasRead = true;
                            break;
                        }
                    }
                }
            }
        }
        item.setEnabled(hasRead);

        item = menu.getItem(2);
        subMenu = item.getSubMenu();

        item = subMenu.getItem(0);
        item.setEnabled(type != null && !type.isOn());
        item = subMenu.getItem(1);
        item.setEnabled(type != null && !type.isMute());
        item = subMenu.getItem(2);
        item.setEnabled(type != null && !type.isOff());

        MenuPopupHelper popup = new MenuPopupHelper(wrapper, menu, view);
        popup.setForceShowIcon(true);
        popup.setGravity(Gravity.END);

        menu.setCallback(this);
        popup.show();
    }
}
