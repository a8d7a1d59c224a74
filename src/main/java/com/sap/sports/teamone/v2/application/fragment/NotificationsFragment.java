package com.sap.sports.teamone.v2.application.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountRecord;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.notification.Notification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import notification.NotificationGroup;
import notification.NotificationStore;
import notification.NotificationTypeStore;
import app.sync3.SyncHelper;
import app.task.TaskListener;

public class NotificationsFragment extends DelegatingFragment implements TaskListener
{
    public final NotificationAdapter adapter = new NotificationAdapter(this);

    public NotificationTypeStore notificationTypes;

    @Override
    public final HashSet<String> createFilters()
    {
        HashSet filters = new HashSet();
        filters.add("notification");
        filters.add("markNotifications");
        filters.add("notificationType");
        return filters;
    }

    public static void markRead(@NonNull NotificationsFragment fragment, @NonNull Notification notification)
    {
        if (!notification.read)
        {
            Notification reference = new Notification(notification);
            reference.read = true;

            SyncHelper.instance.saveObject(fragment.account, reference);
        }
    }

    @Override
    public final void onSuccess(@Nullable Object notifications)
    {
        onLoadFailed();
    }

    @Override
    @NonNull
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @CallSuper
    @Override
    public final void onStart()
    {
        super.onStart();
        adapter.loadNotifications();
    }

    @Override
    public final void initialize() throws ValidationException
    {
        super.initialize();
        notificationTypes = (NotificationTypeStore) SyncHelper.instance.getOrCreatePersistenceObject(account, "notificationType");

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);

        setTitle2(R.string.notifications_title);
    }

    @CallSuper
    @Override
    public final void onBroadcastReceived(@NonNull Intent intent)
    {
        super.onBroadcastReceived(intent);

        if (!isForThisAccount(intent) || !SyncHelper.hasValidReason(intent))
        {
            return;
        }

        final NotificationAdapter adapter = this.adapter;

        String action = intent.getAction();
        if ("notification".equals(action))
        {
            String objectId = intent.getStringExtra("objectId");
            if (objectId == null)
            {
                adapter.loadNotifications();
            }
            else
            {
                AccountRecord account = this.account;
                List<Notification> notifications = (List<Notification>) ((NotificationStore) SyncHelper.instance.getOrCreatePersistenceObject(account, "notification")).load();

                Notification objectToSync = null;

                if (notifications != null)
                {
                    Iterator<Notification> it = notifications.iterator();
                    while (it.hasNext())
                    {
                        Notification next = it.next();

                        if (objectId.equals(next.notificationId))
                        {
                            objectToSync = next;
                            break;
                        }
                    }
                }

                if (objectToSync == null)
                {
                    adapter.loadNotifications();
                }
                else
                {
                    ArrayList list = adapter.groups;
                    int i = 0;

                    for (int j = 0, n = list.size(); j < n; ++j)
                    {
                        NotificationGroup group = (NotificationGroup) list.get(j);

                        if (objectToSync.groupId() == group.count)
                        {
                            if (group.first.notificationId.equals(objectToSync.notificationId))
                            {
                                group.first = objectToSync;
                            }
                            else
                            {
                                List<Notification> list2;
                                if ((list2 = group.others) == null)
                                {
                                    break;
                                }

                                boolean replaced = false;
                                for (ListIterator it2 = list2.listIterator(); it2.hasNext(); )
                                {
                                    Notification next2 = (Notification) it2.next();

                                    if (next2.notificationId.equals(objectToSync.notificationId))
                                    {
                                        it2.set(objectToSync);
                                        replaced = true;
                                        break;
                                    }
                                }

                                // not found in its group: reload everything below
                                if (!replaced)
                                {
                                    break;
                                }
                            }

                            adapter.notifyItemChanged(i);
                            return;
                        }

                        ++i;
                    }

                    adapter.loadNotifications();
                }
            }
        }
        else if ("markNotifications".equals(action))
        {
            adapter.loadNotifications();
        }
        else if ("notificationType".equals(action))
        {
            adapter.notifyDataSetChanged();
        }
    }
}
