/*
 * Base fragment that runs initialize from onActivityCreated and setupViews from onViewCreated,
 * handing any ValidationException to its rollback. It tracks initialized, resumed and selected
 * flags, and registers one receiver for each action in filters between onStart and onStop.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sap.sports.teamone.v2.application.BaseActivity;
import app.sync3.SyncHelper;

import com.sap.sports.teamone.v2.application.ex.RestartAppException;
import com.sap.sports.teamone.v2.application.ex.ValidationException;

import java.util.HashSet;
import java.util.Set;

public class BaseFragment extends Fragment
{
	public BaseActivity activity;
	/**
	 * Filled by createFilters in the constructor, so an override runs before the subclass's own
	 * field initializers.
	 */
	public final Set filters;
	public boolean initialized;
	public SystemEventReceiver receiver;
	public View rootView;
	public boolean selected;
	public boolean resumed;
	
	public BaseFragment() {
		this.initialized = false;
		this.selected = false;
		this.resumed = false;
		this.filters = this.createFilters();
	}
	
	/**
	 * Selects index n and clears every other entry; an out-of-range n clears all of them. Example:
	 * three fragments with n = 1 give false, true, false.
	 */
	public static void selectExclusively(final BaseFragment[] array, final int n) {
		if (n >= 0 && n < array.length)
			array[n].selected = true;
		for (int i = 0; i < array.length; ++i) {
			if (i != n)
				array[i].selected = false;
		}
	}
	
	public HashSet createFilters() {
		return new HashSet();
	}
	
	@Override
	public final void onActivityCreated(final Bundle bundle) {
		super.onActivityCreated(bundle);
		try {
			this.initialize();
		}
		catch (ValidationException ex) {
			ex.rollback();
		}
	}
	
	@Override
	public void onDestroyView() {
		this.initialized = false;
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		this.resumed = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set after super here and cleared before super in onPause, so isVisibleAndSelected holds
		// only while resumed.
		this.resumed = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Relies on initialize having created receiver; with an empty filter set nothing is
		// registered.
		for (final String filter : (Set<String>)this.filters)
			LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.receiver, new IntentFilter(filter));
	}
	
	@Override
	public void onStop() {
		// One call removes the receiver from every action it was registered for.
		LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.receiver);
		super.onStop();
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle bundle) {
		super.onViewCreated(view, bundle);
		try {
			this.setupViews();
		}
		catch (ValidationException ex) {
			ex.rollback();
		}
	}
	
	public final boolean isVisibleAndSelected() {
		return this.resumed && this.selected;
	}
	
	public void initialize() throws ValidationException {
		this.activity = (BaseActivity)this.getActivity();
		// No host activity, so neither an activity nor an account can be passed to the restart.
		if (this.activity == null)
			throw new RestartAppException("Emergency exit: activity not found", null, null);
		this.receiver = new SystemEventReceiver(this, 4);
		this.initialized = true;
	}
	
	public void onBroadcastReceived(final Intent intent) {
		SyncHelper.logBroadcast(this.getClass(), "received broadcast", intent);
	}
	
	public void setupViews() throws ValidationException {
	}
}
