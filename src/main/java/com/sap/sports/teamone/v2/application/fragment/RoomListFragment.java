package com.sap.sports.teamone.v2.application.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.DownloadWorker;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.MultiTypeAdapter;
import com.sap.sports.teamone.v2.application.SwipeItemCallback;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.room.Room;
import com.sap.sports.teamone.v2.room.RoomFilter;

import listener.ButtonClickListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import app.room.RoomRepository;
import app.sync3.SyncHelper;
import worker.BackgroundThread;

public class RoomListFragment extends DelegatingFragment implements Comparator<Room>
{
    public int nightMode;

    public RecyclerView recyclerView;

    public DownloadWorker roomStore;

    public ItemTouchHelper scrollHelper;

    public MultiTypeAdapter adapter;

    public final ButtonClickListener dataListener = new ButtonClickListener(this, 8);


    @Override
    public final HashSet<String> createFilters()
    {
        HashSet filters = new HashSet();
        filters.add("person");
        filters.add("room");
        return filters;
    }

    public final void refreshRooms()
    {
        List<Room> rooms = (List<Room>) RoomRepository.forAccount(account).load();

        AbstractMap map = RoomFilter.fetch(account);

        synchronized ((ArrayList) adapter.items)
        {
            ((ArrayList) adapter.items).clear();
            if (rooms != null)
            {
                for (Room room : rooms)
                {
                    if (room.latestMessage == null || map != null && map.get(room.roomId) != null)
                    {
                        continue;
                    }
                    ((ArrayList) adapter.items).add(room);
                }
                Collections.sort((ArrayList) adapter.items, this);
            }
        }

        adapter.notifyDataSetChanged();

        if (!((ArrayList) adapter.items).isEmpty())
        {
            new BackgroundThread(this, 3).start();
        }
    }

    @Override
    public final int compare(Room r1, Room r2)
    {
        if (r1 != null && r2 != null && r1.latestMessage != null && r2.latestMessage != null)
        {
            return r1.latestMessage.compareTo(r2.latestMessage);
        }

        if (r2 == null)
        {
            return r1 == null ? 0 : -1;
        }

        return r1 == null ? 1 : r2.compareTo(r1);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return rootView = inflater.inflate(R.layout.fragment_rooms, container, false);
    }

    @CallSuper
    @Override
    public final void onStart()
    {
        super.onStart();
        setTitle2(R.string.talks_title);
        setNavigationListener(dataListener);
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        refreshRooms();
        scrollHelper.attachToRecyclerView(recyclerView);
    }

    @CallSuper
    @Override
    public final void onStop()
    {
        scrollHelper.attachToRecyclerView(null);
        setActionListener(dataListener);
        super.onStop();
    }

    @Override
    public final void initialize() throws ValidationException
    {
        super.initialize();
        recyclerView = rootView.findViewById(R.id.room_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultiTypeAdapter(this);
        recyclerView.setAdapter(adapter);
        roomStore = new DownloadWorker(account.previewStorage);
        scrollHelper = new ItemTouchHelper(new SwipeItemCallback(this));
    }

    @Override
    public final void onBroadcastReceived(@NonNull Intent intent)
    {
        super.onBroadcastReceived(intent);

        if (!isForThisAccount(intent) || !SyncHelper.hasValidReason(intent))
        {
            return;
        }

        String action = intent.getAction();
        if ("person".equals(action) || "room".equals(action))
        {
            refreshRooms();
        }
    }
}
