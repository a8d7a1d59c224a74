/*
 * Pages through the activity's attachments with one fragment per position, following the
 * FragmentStatePagerAdapter scheme. instantiateItem and destroyItem queue adds and removes on a
 * shared lazily created transaction, which finishUpdate commits synchronously. destroyItem records
 * a Fragment.SavedState so a recreated page can start from it, and saveState/restoreState carry
 * those states and the live fragments across recreation. getFragment picks the fragment class from
 * the attachment type and keeps it in fragmentCache, so a position gets back the same instance
 * after its page was destroyed. setPrimaryItem moves menu visibility and the RESUMED lifecycle cap
 * to the current page.
 */
package com.sap.sports.teamone.v2.application;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import app.util.Logger;
import app.attachment.viewer.AttachmentFragment;
import app.attachment.viewer.AudioAttachmentFragment;
import app.attachment.viewer.GifAttachmentFragment;
import app.attachment.viewer.ImageAttachmentFragment;
import app.attachment.viewer.MediaLinkFragment;
import app.attachment.viewer.PdfViewerFragment;
import app.attachment.viewer.VideoFragment;
import app.attachment.viewer.WebViewFragment;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import java.util.ArrayList;

/**
 * Same functionality as FragmentStatePagerAdapter but with cached fragments. Used for attachment viewer.
 */
public final class MediaPagerAdapter extends PagerAdapter implements View.OnClickListener {
    public final MediaSlideActivity activity;
    /**
     * Separate from the fragments list. destroyItem nulls a slot in fragments but not here, so
     * getFragment returns the earlier instance for that position.
     */
    public final SparseArray<AttachmentFragment> fragmentCache;
    public final FragmentManager fragmentManager;
    /**
     * Fixed to 1, which selects the setMaxLifecycle branches rather than setUserVisibleHint.
     */
    public final int behavior;
    /**
     * Shared by instantiateItem, destroyItem and setPrimaryItem, created by whichever needs it
     * first and committed and cleared in finishUpdate.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * Indexed by position; null where no state was saved.
     */
    public final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Live fragments by position; null marks a page that was destroyed or not yet created.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public Fragment currentPrimary = null;
    /**
     * Keeps finishUpdate() from committing again while a commit is running.
     */
    public boolean updating;

    public MediaPagerAdapter(MediaSlideActivity activity, FragmentManager fm) {
        super();
        this.activity = activity;
        fragmentManager = fm;
        this.behavior = 1;
        fragmentCache = new SparseArray<>();
    }

    // destroys the page at the given position
    @Override public final void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The list is padded so set(position) cannot throw. For example, position 3 on a list of
        // size 1 adds three nulls first.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // State is saved only for an added fragment; otherwise the slot is nulled so no stale
        // state is restored.
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        // Needs fragments.size() > position. instantiateItem() grows the list before a page exists, so this
        // holds.
        fragments.set(position, null);

        currentTransaction.remove(fragment);
        // Cleared so setPrimaryItem() does not move a removed fragment's lifecycle.
        if (fragment.equals(currentPrimary)) {
            currentPrimary = null;
        }
    }

    // commits the pending transaction once an update has finished
    @Override
    public final void finishUpdate(ViewGroup container) {
        // Nothing is committed when no page change was queued.
        if (currentTransaction != null) {
            if (!updating) {
                try {
                    updating = true;
                    // Runs synchronously, so the pages are attached before the pager continues.
                    // The AllowingStateLoss variant does not throw after the state has been saved.
                    currentTransaction.commitNowAllowingStateLoss();
                } finally {
                    updating = false;
                }
            }
            // Cleared even when the commit was skipped because one was already running.
            currentTransaction = null;
        }
    }

    // number of pages
    @Override public final int getCount() {
        // A null attachments array yields no pages.
        if(activity.attachments == null) {
            return 0;
        }
        return activity.attachments.length;
    }

    // creates the page at the given position
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // An existing live fragment is returned without touching the transaction.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getFragment(position);
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            // Applies the state recorded by destroyItem or restoreState for this position.
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Menus stay hidden until setPrimaryItem() makes the page primary.
        fragment.setMenuVisibility(false);
        if (behavior == 0) {
            fragment.setUserVisibleHint(false);
        }
        fragments.set(position, fragment);
        // The fragment is added into the container's id, which startUpdate has checked exists.
        currentTransaction.add(container.getId(), fragment);
        if (behavior == 1) {
            // New pages are capped at STARTED. Only setPrimaryItem() raises a page to RESUMED.
            currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        }

        return fragment;
    }

    // whether the view belongs to the page object
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The fragment's root view identifies the page.
        return ((Fragment) object).getView() == view;
    }

    // restores the saved page states
    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Reads the key written by saveState.
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle, so nothing from the current pages survives.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key: keys) {
                // Only keys written as "f" plus an index are parsed. For example, "f2" restores
                // position 2, while "states" does not start with "f".
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments stay hidden until setPrimaryItem picks one.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        Log.w("FragmentStatePagerAdapt", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    // saves the page states
    @Override
    public final Parcelable saveState() {
        Bundle state = null;
        // Returns null when there is no saved state and no added fragment.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i=0; i<fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key must have the form that restoreState() parses back: "f" followed by the index.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    // makes the given page the primary one
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Repeated calls for the same page change nothing.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                if (behavior == 1) {
                    if (currentTransaction == null) {
                        currentTransaction = fragmentManager.beginTransaction();
                    }
                    // The previous primary is capped back at STARTED so only one page is RESUMED.
                    currentTransaction.setMaxLifecycle(currentPrimary, Lifecycle.State.STARTED);
                } else {
                    currentPrimary.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (behavior == 1) {
                if (currentTransaction == null) {
                    currentTransaction = fragmentManager.beginTransaction();
                }
                currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    // called before an update of the pages starts
    @Override
    public final void startUpdate(ViewGroup container) {
        // Fragments are added by container id, so a container without one cannot host pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    public final AttachmentFragment getFragment(int position) {
        // Cached instances are reused, regardless of whether they were destroyed.
        AttachmentFragment fragment = fragmentCache.get(position);
        if(fragment == null) {
            // A missing array or entry yields a MediaLinkFragment without arguments or a click
            // listener.
            FeedItemAttachment attachment = activity.attachments != null ? activity.attachments[position] : null;
            if (attachment == null) {
                Logger.i(MediaPagerAdapter.class, "Attachment is null");
                fragment = new MediaLinkFragment();
            }
            else {
                final Bundle args = new Bundle();
                args.putSerializable("attachment", attachment);
                args.putString("roomId", activity.roomId);
                args.putInt("index", position);
                // Each page receives its own position and the total page count.
                args.putInt("count", getCount());

                // Type 1 maps to GIF or image fragments, 2 to video, 3 to PDF, and 10 and 11 to
                // audio. Other types show text in a WebViewFragment or fall back to a link page.
                switch (attachment.attachmentType()) {
                    case 1:
                        if (attachment.isGif()) {
                            fragment = new GifAttachmentFragment();
                        }
                        else {
                            fragment = new ImageAttachmentFragment();
                        }
                        break;
                    case 2:
                        fragment = new VideoFragment();
                        break;
                    case 3:
                        fragment = new PdfViewerFragment();
                        break;
                    case 10:
                    case 11:
                        fragment = new AudioAttachmentFragment();
                        break;
                    default:
                        if(attachment.isText()) {
                            fragment = new WebViewFragment();
                        }
                        else {
                            final String mimeType = attachment.mimeType;
                            Logger.i(MediaPagerAdapter.class, "Unexpected MIME type: " + mimeType);
                            fragment = new MediaLinkFragment();
                        }
                }
                // Taps on a page reach onClick, which has the activity reconfigure its system
                // bars.
                fragment.clickListener = this;
                fragment.setArguments(args);
            }
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public final void onClick(View v) {
        activity.configureSystemBars();
    }
}
