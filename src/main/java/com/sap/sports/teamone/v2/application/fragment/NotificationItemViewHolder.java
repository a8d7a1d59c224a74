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
import com.sap.sports.teamone.v2.notification.Notification;
import com.sap.sports.teamone.v2.notification.NotificationType;

import notification.NotificationGroup;
import app.sync3.SyncHelper;

public final class NotificationItemViewHolder extends NotificationViewHolder implements MenuBuilder.Callback
{
    @NonNull
    public final NotificationAdapter adapter3;

    public NotificationItemViewHolder(@NonNull NotificationAdapter adapter, @NonNull View view)
    {
        super(adapter, view);
        adapter3 = adapter;
    }

    @Override
    public final Notification getNotification(int position)
    {
        return ((NotificationGroup) adapter3.groups.get(position)).first;
    }

    @Override
    public final void fillNotification(@NonNull Notification notification)
    {
        NotificationAdapter adapter = adapter3;
        NotificationsFragment.markRead(adapter.fragment, notification);
    }

    @Override
    public final boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item)
    {
        final int id = item.getItemId();

        NotificationAdapter adapter = adapter3;
        if (id == R.id.item_mark_read)
        {
            NotificationsFragment.markRead(adapter.fragment, notification);
            return true;
        }
        else if (id == R.id.item_mark_unread)
        {
            AccountFragment fragment = adapter.fragment;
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
            AccountFragment fragment = adapter.fragment;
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
            AccountFragment fragment = adapter.fragment;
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
            AccountFragment fragment = adapter.fragment;
            NotificationType source = type;

            if (!source.isOff())
            {
                NotificationType reference = new NotificationType(source);
                reference.status = 0;

                SyncHelper.instance.saveObject(fragment.account, reference);
            }
        }
        else if (id == R.id.item_delete)
        {
            AccountFragment fragment = adapter.fragment;
            BusinessObject object = notification;

            SyncHelper.instance.putObject(fragment.account, object.getPersistenceType(), object.getObjectId(), null);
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
        NotificationAdapter adapter = adapter3;

        ContextThemeWrapper wrapper = new ContextThemeWrapper(adapter.fragment.activity, R.style.PopupMenuSAP);
        MenuBuilder menu = new MenuBuilder(wrapper);
        new MenuInflater(wrapper).inflate(R.menu.item_menu, menu);

        menu.setGroupDividerEnabled(true);

        MenuItem item = menu.getItem(0);
        Menu subMenu = item.getSubMenu();

        item = subMenu.getItem(0);
        item.setEnabled(!adapter.outboundDone && !notification.read);
        item = subMenu.getItem(1);
        item.setEnabled(!adapter.outboundDone && notification.read);

        item = menu.getItem(1);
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
