/*
 * Shows the account's persons in a vertical RecyclerView, sorted and narrowed by searchQuery,
 * leaving out the account's own person. On start it fills filteredPersons from the local person
 * cache, then schedules a SyncLoader with this fragment as the listener; onSuccess and onError
 * both hide the progress view again. A "person" broadcast for this account reloads the list from
 * the cache. initialize must run after onCreateView, because it looks its views up inside
 * rootView, and before onRetry or onLoadFailed, which both use progressView.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.teamone.parsers.PersonCache;
import app.teamone.parsers.SyncLoader;
import app.sort.SortComparator;
import app.sync3.SyncHelper;
import app.task.TaskListener;
import app.util2.UiCallbacks;

import com.sap.sports.teamone.v2.application.MultiTypeAdapter2;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.person.Person;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Fragment listing the persons of the account, filtered by an optional search query.
 */
public class PersonListFragment extends AccountFragment implements UiCallbacks, TaskListener {

	public static final Collator COLLATOR = Collator.getInstance();

	public View progressView;
	public final MultiTypeAdapter2 personAdapter = new MultiTypeAdapter2(this);
	/**
	 * Cleared and refilled in place by loadPersons rather than replaced.
	 */
	public final ArrayList<Person> filteredPersons = new ArrayList<Person>();
	/**
	 * Matched against lowercased text, so only a lowercase query can match; null lets every person
	 * through.
	 */
	public String searchQuery;

	@Override
	public HashSet<String> createFilters() {
		HashSet<String> filters = new HashSet<String>();
		filters.add("person");
		return filters;
	}

	/**
	 * (Re)load and filter the persons; the account's own person is left out.
	 */
	public void loadPersons() {
		// With no account nothing is loaded, so the list is just cleared and the adapter notified.
		List<Person> allPersons = account == null ? null : (List<Person>) PersonCache.getPersonCache(account).load();
		filteredPersons.clear();
		if ((allPersons != null) && !allPersons.isEmpty()) {
			for (Person p : allPersons) {
				// Either the display string or the full name may match, e.g. a query "ann" keeps a
				// person whose full name contains "Ann" in any case; getFullName is consulted only
				// when searchQuery is non-null, because the null check short-circuits.
				if (((searchQuery == null) || p.toString().toLowerCase().contains(searchQuery)) || p.getFullName().toLowerCase().contains(searchQuery)) {
					if (!p.personId.equals(account.personId)) {
						filteredPersons.add(p);
					}
				}
			}
			Collections.sort(filteredPersons, new SortComparator(20));
		}
		// Notified even when nothing was loaded, so an emptied list is redrawn as empty.
		personAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart2() {
		// update UI
		onRetry();
	}

	@Override
	public void onError(Exception exception) {
		// hide progress indicator
		onLoadFailed();
	}

	@Override
	public void onSuccess(Object result) {
		@SuppressWarnings("unchecked")
		List<Person> persons = (List<Person>) result;

		// hide progress indicator
		onLoadFailed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_person_list, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		loadPersons();
		// Runs after the cache load, so cached persons show at once; the sync outcome arrives in
		// onSuccess or onError.
		new SyncLoader(account, 0, this).schedule((byte) 4);
	}

	/* (non-Javadoc)
	 * @see UiCallbacks#onLoadFailed()
	 */
	@Override
	public void onLoadFailed() {
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void initialize() throws ValidationException {
		super.initialize();

		progressView = rootView.findViewById(R.id.person_progress);

		RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.person_list);
		recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		recycler.setAdapter(personAdapter);
	}

	@Override
	public void onBroadcastReceived(Intent intent) {
		super.onBroadcastReceived(intent);
		// Reloads only for broadcasts meant for this account that carry a valid reason and the
		// "person" action.
		if (isForThisAccount(intent) && SyncHelper.hasValidReason(intent)) {
			String type = intent.getAction();
			if ("person".equals(type)) {
				loadPersons();
			}
		}
	}

	/**
	 * Display the progress indicator.
	 */
	@Override
	public void onRetry() {
		progressView.setVisibility(View.VISIBLE);
	}
}
