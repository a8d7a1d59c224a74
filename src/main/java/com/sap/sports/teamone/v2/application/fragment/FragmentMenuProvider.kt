/*
 * Builds and handles the options menu for one of two fragments, chosen by kind. Kind 0 casts owner
 * to EventListFragment, and any other kind casts it to VideoFragment. An owner of the wrong type
 * makes the cast throw ClassCastException. onCreateMenu sets the menu up: for kind 0 it inflates
 * the event list menu, stores the items on the fragment, wires the search view and runs a pending
 * compose update once; for other kinds it only looks up the edit item and enables it to match
 * playbackReady. onMenuItemSelected dispatches by item id and returns whether it consumed the
 * press.
 */
package com.sap.sports.teamone.v2.application.fragment

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.SearchView
import androidx.core.view.MenuProvider
import app.attachment.viewer.AttachmentDialogFragment
import app.attachment.viewer.VideoFragment
import app.calendar.AccountUtils
import com.sap.sports.teamone.v2.eventList.enums.EventListCalendarIntegrationState
import com.sap.sports.teamone.v2.eventList.enums.EventListVisibleTopView

// kind 0 serves the event list menu, any other kind the video menu.
class FragmentMenuProvider(
    val owner: DelegatingFragment,
    val kind: Int
) : MenuProvider {

    /**
     * A true result tells the menu host the press was consumed; false leaves the item to the other
     * handlers.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        return when (kind) {
            0 -> {
                val vm = owner as EventListFragment
                val searchActive = vm.viewModel.isSearchActive
                
// Pressing any event list item first turns an active search off, before the id is even checked.
if ((searchActive.value as Boolean)) {
    	searchActive.value = false
    }
    val id = item.itemId
    
        // obj is never set, so an unknown id takes the else branch and returns false, leaving the
        // press unhandled.
        var obj = false
    when (id) {
        R.id.action_badge -> {
    		vm.viewModel.calendarDialogOpen.value = true
        }
        R.id.action_filter -> {
    		 	// The filter item hides the category filter when it shows, otherwise it brings it up
    		 	// (in place of the calendar or the search).
    		 	if ((vm.viewModel.visibleTopView.value === EventListVisibleTopView.CATEGORY_FILTER)) {
            	vm.viewModel.setVisibleTopView(EventListVisibleTopView.NONE)
            } else {
            	vm.viewModel.setVisibleTopView(EventListVisibleTopView.CATEGORY_FILTER)
            }	
        }
        R.id.action_remove_calendar -> {
    		// Removal runs under AccountUtils' write lock, which the finally block releases even
    		// if findAccount or removeAccount throws. If no account matches accountId, the ?.let
    		// skips removal.
    		AccountUtils.lock.writeLock().lock()
    		try {
    		    AccountUtils.findAccount(vm.account.accountId)?.let { AccountUtils.removeAccount(it) }
    		} finally {
    		    AccountUtils.lock.writeLock().unlock()
    		}
            // These steps run whether or not an account was found. The state becomes INACTIVE and
            // the title loses its compound drawables, which is skipped when actionBarTitle is
            // null.
            vm.viewModel.setCalendarIntegrationState(EventListCalendarIntegrationState.INACTIVE)
            vm.actionBarTitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
        R.id.action_menu -> {
    		vm.viewModel.menuActionRequested.value = true
        }
        R.id.action_open_calendar -> {
    		vm.openCalendar()
        }
        // The calendar item opens the calendar screen, which links the accounts' calendars; coming back it refreshes
        // the event list of this account.
        R.id.action_calendar -> {
    		vm.startActivity(android.content.Intent(vm.requireContext(), com.sap.sports.teamone.v2.application.AccountCalendarActivity::class.java)
    		    .putExtra("accountId", vm.account.accountId))
        }
        else -> return obj
    }
    // Every matched id ends here and reports the press as handled.
    true
            }
            else -> {
                val id = item.itemId
                var handled = false
                if (id == R.id.action_edit) {
                    val video = owner as VideoFragment
                    // The dialog opens only once playback is ready and the attachment is not
                    // local. handled is still set to true, so the edit press is consumed even when
                    // nothing opens.
                    if (video.playbackReady && !video.attachment.isLocal) {
                        // Pause playback before the dialog opens and remember where it stopped.
                        if (video.player.playWhenReady) {
                            video.playWhenReady = false
                            video.player.playWhenReady = false
                        }
                        // The position is read after pausing, so it marks where playback stopped.
                        video.position = video.player.currentPosition
                        // The dialog receives the VideoFragment itself and is shown on its parent
                        // fragment manager under the tag "SEND_MESSAGE".
                        AttachmentDialogFragment(video).show(video.parentFragmentManager, "SEND_MESSAGE")
                    }
                    handled = true
                }
                handled
            }
        }
    }

    /**
     * Only kind 0 inflates a menu here; other kinds expect action_edit to be in the menu already.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        when (kind) {
            0 -> {
                menuInflater.inflate(R.menu.menu_event_list, menu)
                val vm = (owner as EventListFragment)
                vm.searchMenuItem = menu.findItem(R.id.action_search)
        		vm.filterMenuItem = menu.findItem(R.id.action_filter)
        		vm.sortMenuItem = menu.findItem(R.id.action_open_calendar)
        		vm.addMenuItem = menu.findItem(R.id.action_remove_calendar)
        		vm.calendarMenuItem = menu.findItem(R.id.action_calendar)
        		vm.badgeMenuItem = menu.findItem(R.id.action_badge)
        		// setOptionsBadge runs only after all six item references are stored on the
        		// fragment.
        		vm.setOptionsBadge()
        		(menu.findItem(R.id.action_search).actionView as SearchView?)?.let {
            		it.setIconifiedByDefault(true)
            		it.setIconified(true)
            		it.queryHint = vm.getString(R.string.event_search_hint)
            		it.setOnCloseListener(EventListCloseListener(vm))
            		it.setOnQueryTextListener(vm)
            		it.setOnSearchClickListener(EventListClickListener(vm, 1))
        		}
        		// The pending updater runs once and is then cleared, so a later onCreateMenu call
        		// does not run it again.
        		val compose = vm.composeContentUpdater
                compose?.invoke()
        		vm.composeContentUpdater = null
            }
            else -> {
                // findItem returns null when the menu lacks the item. The fragment stores that
                // null as well, and only a non-null item gets its enabled state set.
                menu.findItem(R.id.action_edit).also { 
                    (owner as VideoFragment).menuItem = it
                    if (it != null) {
                        it.setEnabled(owner.playbackReady)
                    }
                }
            }
        }
    }
}
