/*
 * Feeds a RecyclerView with the messages of a room feed and maps each adapter position to a
 * layout, a view holder and a stable id. setItems loads the messages, indexes them by feed id and
 * rebuilds the thread subset. viewMode then sets what positions mean: a list header at 0 followed
 * by all items (mode 0) or only the thread's items (mode 1), or in mode 2 a thread detail of
 * header, thread root, optional unread row, reaction sections and a summary row. getItemCount,
 * getItemViewType and getItemId must agree on that row order, and the holders made in
 * onCreateViewHolder get this adapter to read its shared state.
 */
package com.sap.sports.teamone.v2.feed;

import com.sap.sports.teamone.R;
import app.account.AccountRecord;
import app.sync.SyncManagerBase;
import app.feed.ui.AbstractFeedItemHolder;
import app.feed.ui.AttachmentViewHolder2;
import app.feed.ui.AudioHolder;
import app.feed.ui.EventFeedItemHolder;
import feedview.FileAttachmentHolder;
import app.feed.ui.MediaAttachmentHolder;
import app.feed.ui.MessageTextHolder;
import app.feed.ui.MultiAttachmentViewHolder;
import app.feed.ui.PersonReactionHolder;
import app.feed.ui.ScoutingViewHolder;
import app.lookup.LookupResult;
import app.feed.media.AudioPlaybackController;
import app.teamone.parsers.PersonCache;
import app.sync3.SyncHelper;
import app.util.BitmapUtils;
import app.util2.BaseViewHolder;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.sap.sports.teamone.v2.application.ActionLongClickListener;
import com.sap.sports.teamone.v2.application.FeedViewHolder;
import com.sap.sports.teamone.v2.application.MultiViewHolder;
import com.sap.sports.teamone.v2.application.RoomFeedActivity;
import com.sap.sports.teamone.v2.application.RoomFeedClickListener;
import com.sap.sports.teamone.v2.person.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class FeedItemArrayAdapter extends RecyclerView.Adapter implements Runnable {

    /**
     * Unicode blocks of emoji and symbols; a text made only of these is shown larger.
     */
    public static final HashSet largeTextBlocks = new FeedItemArrayAdapter$1();

    /**
     * A read-only empty set: contains is false for anything, size is 0, its iterator has no
     * elements and its next throws.
     */
    public static final Set emptySet = new java.util.AbstractSet() {

		@Override
		public boolean contains (Object i) { return false; }

		@Override
		public Iterator iterator () {
			return new Iterator<Object>() {

					public boolean hasNext () {
						return false;
					}

					public Object next () {
						throw new UnsupportedOperationException("Empty");
					}

					public void remove () {
					}

				};
		}

		@Override
		public int size () {
			return 0;
		}

	};
    /**
     * Account whose person cache and persisted "version" object are fetched in the constructor.
     */
    public final AccountRecord session;
    public final RoomFeedActivity activity;
    /**
     * Set from the constructor's reply flag; it narrows the side padding in getContentWidth and
     * stops sender-name matching in updateSearchResults.
     */
    public final boolean compactMode;
    /**
     * Pixel size of 14 scaled pixels at the current display density, computed once in the
     * constructor.
     */
    public final float textSizePx;
    public final PersonCache personStore;
    public final LookupResult apiVersion;
    public final AudioPlaybackController playbackController;
    /**
     * View holders whose footers run() refreshes before the whole list is redrawn; run() casts
     * every entry to AbstractFeedItemHolder.
     */
    public final HashSet listeners = new HashSet();
    /**
     * Stored lower-cased by applySearch so updateSearchResults can compare it against lower-cased
     * texts.
     */
    public String searchQuery = "";
    /**
     * Adapter positions (as Integer) whose item matched searchQuery, in ascending position order.
     */
    public final ArrayList searchMatches = new ArrayList();
    public int highlightedPosition = -1;
    /**
     * 0 shows allItems, 1 shows threadItems, 2 shows the thread detail built around threadRoot.
     */
    public int viewMode = 0;
    public final int[] unreadCounts = new int[3];
    public final int[] lastCounts = new int[3];
    public final ArrayList allItems = new ArrayList();
    public final ArrayList threadItems = new ArrayList();
    /**
     * Maps feedId to item; rebuilt by setItems, where a later item with a duplicate feedId
     * replaces the earlier one.
     */
    public final HashMap itemsById = new HashMap();
    /**
     * Every rootMessageId seen in the current items, that is, the ids of messages that have
     * replies.
     */
    public final HashSet threadRootIds = new HashSet();
    public String threadRootId = null;
    /**
     * Item shown at position 1 in thread mode; setItems swaps it for the newly loaded item with
     * the same feedId.
     */
    public FeedItem threadRoot;
    /**
     * When above zero, thread mode inserts one unread row right after the thread root.
     */
    public int unreadCount;
    public int unreadThreadCount;
    /**
     * Reaction sections of thread mode: the three own lists are used when threadRoot.isOwn,
     * otherwise only otherReactions; a null or empty list adds no rows.
     */
    public ArrayList ownReactions;
    public ArrayList ownComments;
    public ArrayList ownAttachments;
    public ArrayList otherReactions;
    public RoomFeedClickListener threadListener;
    public ActionLongClickListener selectionListener;
    /**
     * Four caption background drawables, indexed 0 to 3.
     */
    public static final int[] avatarIcons = {
        R.drawable.caption_bg_none,
        R.drawable.caption_bg_bottom_left,
        R.drawable.caption_bg_bottom_right,
        R.drawable.caption_bg_bottom};
    /**
     * Row i lists the indexes 0 to 4 with i left out, so row 2 is {0, 1, 3, 4}.
     */
    public static final int[][] excludeOneIndexes = {
        {1, 2, 3, 4},
        {0, 2, 3, 4},
        {0, 1, 3, 4},
        {0, 1, 2, 4},
        {0, 1, 2, 3}};

    /**
     * Stable ids are turned on, so getItemId must return the same id for the same row across data
     * changes.
     */
    public FeedItemArrayAdapter(AccountRecord session, RoomFeedActivity activity, boolean reply) {
        setHasStableIds(true);
        this.session = session;
        this.activity = activity;
        this.compactMode = reply;
        this.personStore = PersonCache.getPersonCache(this.session);
        this.apiVersion = (LookupResult)SyncHelper.getOrCreatePersistenceObject(this.session, "version");
        this.playbackController = new AudioPlaybackController();
        Resources resources = SyncManagerBase.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so this converts 14sp into pixels for the current
        // display.
        this.textSizePx = TypedValue.applyDimension(2, 14, metrics);
    }

    /**
     * Screen width minus side padding: 16dp in compact mode, 56dp otherwise; on a 1080px screen at
     * density 3 the normal result is 1080 - 168 = 912.
     */
    public final int getContentWidth() {
        DisplayMetrics metrics = BitmapUtils.getDisplayMetrics();
        int padding = BitmapUtils.dpToPx(this.compactMode?16:56);
        return metrics.widthPixels - padding;
    }

    /**
     * Collects, in allItems order, the thread root itself and all its replies: items whose feedId
     * or rootMessageId equals threadRootId; with no threadRootId the list stays empty.
     */
    public final void updateThreadItems() {
        this.threadItems.clear();
        if(this.threadRootId != null) {
            int ic = this.allItems.size();
            int i = 0;
            while(i < ic) {
                FeedItem item = (FeedItem)this.allItems.get(i);
                if(this.threadRootId.equals(item.rootMessageId) || this.threadRootId.equals(item.feedId)) {
                    this.threadItems.add(item);
                }
                ++i;
            }
        }

    }

    /**
     * In thread mode only the root row gets the item's id and every other row uses its position as
     * id. In the list modes the header and out-of-range positions get -1, and position p gets the
     * id of active item p - 1.
     */
    @Override
    public final long getItemId(int position) {
        if(this.isThreadMode()) {
            if(position == 1) {
                return this.threadRoot.stableId();
            }
            return position;
        } else if((this.isThreadMode()?position == 1:!this.getActiveItems().isEmpty() && position >= 1 && position <= this.getActiveItems().size())) {
            FeedItem item = (FeedItem)this.getActiveItems().get(position - 1);
            return item.stableId();
        }
        return -1;
    }

    /**
     * The list modes add one header row to the active items. Thread mode counts an unread row,
     * each non-empty section as size + 1 for its header, then three fixed rows; for example
     * unreadCount 2 and an own root with 3 reactions, no comments and 1 attachment give 1 + 4 + 0
     * + 2 + 3 = 10.
     */
    @Override
    public final int getItemCount() {
        if(this.isThreadMode()) {
            int count = 0;
            if(this.unreadCount > 0) {
                ++count;
            }
            if(this.threadRoot.isOwn) {
                int reactionsCount = countWithHeader(this.ownReactions);
                count += reactionsCount + countWithHeader(this.ownComments) + countWithHeader(this.ownAttachments);
            } else {
                count += countWithHeader(this.otherReactions);
            }
            // header, thread root and summary rows
            count += 3;
            return count;
        } else {
            return this.getActiveItems().size() + 1;
        }
    }

    /**
     * Returns a layout resource id, which onCreateViewHolder then uses both to inflate and to
     * choose the holder class.
     */
    @Override
    public final int getItemViewType(int position) {
        if(!this.isThreadMode()) {
            if(position == 0) {
                return R.layout.feed_list_header;
            }

            FeedItem item = this.getItemAt(position);
            return this.getLayoutFor(item);
        } else if(position == 0) {
            return R.layout.feed_thread_header;
        } else if(position - 1 == 0) {
            return this.getLayoutFor(this.threadRoot);
        } else {
            // threadPos counts rows after the header and root; each section then takes its header
            // at 0 and its entries at 1..size before its size + 1 rows are subtracted for the next
            // section.
            int threadPos = position - 1 - 1;
            if(this.unreadCount > 0) {
                if(threadPos == 0) {
                    return R.layout.feed_unread;
                }

                --threadPos;
            }

            // Traced with unreadCount 0 and two own reactions: positions 2, 3 and 4 give header,
            // reaction, reaction, and position 5 gives threadPos 3 - 3 = 0 past all sections,
            // which is the summary, matching a count of 6.
            if(this.threadRoot.isOwn) {
                if(sizeOrZero(this.ownReactions) > 0) {
                    if(threadPos <= this.ownReactions.size()) {
                        if(threadPos == 0) {
                            return R.layout.feed_section_header;
                        }

                        return R.layout.feed_person_reaction;
                    }

                    threadPos -= this.ownReactions.size() + 1;
                }

                if(sizeOrZero(this.ownComments) > 0) {
                    if(threadPos <= this.ownComments.size()) {
                        if(threadPos == 0) {
                            return R.layout.feed_section_header;
                        }

                        return R.layout.feed_person_reaction;
                    }

                    threadPos -= this.ownComments.size() + 1;
                }

                if(sizeOrZero(this.ownAttachments) > 0) {
                    if(threadPos <= this.ownAttachments.size()) {
                        if(threadPos == 0) {
                            return R.layout.feed_section_header;
                        }

                        return R.layout.feed_person_reaction;
                    }

                    threadPos -= this.ownAttachments.size() + 1;
                }

                return R.layout.feed_thread_summary;
            } else if(sizeOrZero(this.otherReactions) == 0 || threadPos > this.otherReactions.size()) {
                return R.layout.feed_thread_summary;
            } else {
                return threadPos == 0?R.layout.feed_section_header:R.layout.feed_person_reaction;
            }
        }
    }

    /**
     * The view was inflated with no parent, so it has no layout params of its own; here it is
     * given full width (-1, MATCH_PARENT) and wrapped height (-2, WRAP_CONTENT).
     */
    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        BaseViewHolder baseVH = (BaseViewHolder)holder;
        baseVH.bind(position);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        baseVH.itemView.setLayoutParams(params);
    }

    /**
     * Inflates the layout id returned by getItemViewType and chooses the holder type by it;
     * layouts not listed here, such as the headers, the deleted row and the summary, get a plain
     * BaseViewHolder.
     */
    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = this.activity.getLayoutInflater();
        View v = li.inflate(viewType, null);
        if(viewType != R.layout.feed_text_own && viewType != R.layout.feed_text_other && viewType != R.layout.feed_thread_root_own && viewType != R.layout.feed_thread_root_other) {
            if(viewType != R.layout.feed_media_own && viewType != R.layout.feed_media_other) {
                if(viewType != R.layout.feed_files_own && viewType != R.layout.feed_files_other) {
                    if(viewType != R.layout.feed_infopackage_own && viewType != R.layout.feed_infopackage_other) {
                        if(viewType != R.layout.feed_questionnaire_own && viewType != R.layout.feed_questionnaire_other) {
                            if(viewType != R.layout.feed_event_own && viewType != R.layout.feed_event_other) {
                                if(viewType != R.layout.feed_scouting_own && viewType != R.layout.feed_scouting_other) {
                                    if(viewType != R.layout.feed_voice_own && viewType != R.layout.feed_voice_other) {
                                        if(viewType == R.layout.feed_unread) {
                                            return new FeedViewHolder(this, v);
                                        } else {
                                            return (ViewHolder)(viewType == R.layout.feed_section_header?new MultiViewHolder(this, v):(viewType == R.layout.feed_person_reaction?new PersonReactionHolder(this, v):new BaseViewHolder(v)));
                                        }
                                    } else {
                                        return new AudioHolder(this, v);
                                    }
                                } else {
                                    return new ScoutingViewHolder(this, v);
                                }
                            } else {
                                return new EventFeedItemHolder(this, v);
                            }
                        } else {
                            // Questionnaires and info packages share one holder class, told apart
                            // by the last argument: 1 for questionnaires, 0 for info packages.
                            return new AttachmentViewHolder2(this, v, 1);
                        }
                    } else {
                        return new AttachmentViewHolder2(this, v, 0);
                    }
                } else {
                    return new FileAttachmentHolder(this, v);
                }
            } else {
                return new MultiAttachmentViewHolder(this, v);
            }
        } else {
            return new MessageTextHolder(this, v);
        }
    }

    /**
     * Lets the holder release what bind set up before the view is reused for another position.
     */
    @Override
    public final void onViewRecycled(ViewHolder holder) {
        ((BaseViewHolder)holder).unbind();
    }

    /**
     * Mode 2 also returns allItems here, but its rows are resolved through threadRoot rather than
     * this list.
     */
    public final ArrayList getActiveItems() {
        return this.viewMode == 1?this.threadItems:this.allItems;
    }

    public final boolean isNormalMode() {
        return this.viewMode == 0;
    }

    public final boolean isThreadMode() {
        return this.viewMode == 2;
    }

    /**
     * Bounds of the positions that hold feed items. Thread mode only exposes the root at 1, and an
     * empty list gives first 0 and last -1 so a loop from first to last does not run.
     */
    public final int getFirstPosition() {
        return this.isThreadMode()?1:(this.getActiveItems().isEmpty()?0:1);
    }

    public final int getLastPosition() {
        return this.isThreadMode()?1:(this.getActiveItems().isEmpty()?-1:this.getActiveItems().size());
    }

    /**
     * Position 0 is the header in every mode, so list item k sits at position k + 1; out-of-range
     * positions and every thread-mode row except 1 give null.
     */
    public final FeedItem getItemAt(int position) {
        if(this.isThreadMode()) {
            return position == 1?this.threadRoot:null;
        } else {
            return this.getActiveItems().isEmpty() || position < 1 || position > this.getActiveItems().size()?null:(FeedItem)this.getActiveItems().get(position - 1);
        }
    }

    /**
     * Steps in the given direction, recursing past deleted items; for example, with position 3
     * deleted, a call from 4 with -1 lands on 3, recurses and returns item 2. It returns null once
     * the step leaves the item range.
     */
    public final FeedItem findNextVisibleItem(int position, int direction) {
        int pos = position + direction;
        if(this.isThreadMode()) {
            if(pos != 1) {
                return null;
            }
        } else if(this.getActiveItems().isEmpty() || pos < 1 || pos > this.getActiveItems().size()) {
            return null;
        }

        FeedItem item = this.getItemAt(pos);
        return item != null && item.isDeleted?this.findNextVisibleItem(pos, direction):item;
    }

    /**
     * Returns 0 when searchMatches is non-empty afterwards and -1 otherwise. A query equal to the
     * stored one, ignoring case, reuses the existing matches, and an empty new query leaves both
     * the stored query and the matches unchanged.
     */
    public final int applySearch(String query) {
        boolean searchWasEmpty = query.equalsIgnoreCase(this.searchQuery);
        if(searchWasEmpty) {
            if(!this.searchMatches.isEmpty()) {
                return 0;
            }
        } else {
            if(!query.isEmpty()) {
                this.searchQuery = query.toLowerCase();
                this.updateSearchResults();
            }

            if(!this.searchMatches.isEmpty()) {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Checks each item position in turn: message text, then a questionnaire or info package title,
     * then the scouting fields, then the sender name. Each check runs only while earlier ones
     * found nothing, so a position is added at most once; an empty stored query matches at the
     * first check because indexOf("") returns 0.
     */
    public final void updateSearchResults() {
        this.searchMatches.clear();
        this.highlightedPosition = -1;
        if(this.getLastPosition() >=0) {
            for(int i = this.getFirstPosition(); i <= this.getLastPosition(); ++i) {
                FeedItem item = this.getItemAt(i);
                int type = item.messageType();
                if(!item.isDeleted) {
                    int index = -1;
                    // Type 6 is kept out of the text check and is searched through its scouting
                    // request fields further down.
                    if(item.text != null && type != 6) {
                        index = item.text.toLowerCase().indexOf(this.searchQuery);
                        if(index > -1) {
                            this.searchMatches.add(Integer.valueOf(i));
                        }
                    }

                    if(index == -1) {
                        FeedItemAttachment attachment = null;
                        String label = null;
                        switch(type) {
                            case 4:
                                // Types 4, 5 and 6 read only their first attachment; types 4 and 5
                                // search its title, while type 6 leaves label null and reaches the
                                // scouting branch.
                                attachment = item.attachments.get(0);
                                label = attachment.questionnaire.title;
                                break;
                            case 5:
                                attachment = item.attachments.get(0);
                                label = attachment.infoPackage.title;
                                break;
                            case 6:
                                attachment = item.attachments.get(0);
                        }

                        index = label == null?-1:label.toLowerCase().indexOf(this.searchQuery);
                        if(index > -1) {
                            this.searchMatches.add(Integer.valueOf(i));
                        }

                        // A scouting request is searched through its date text, then its title
                        // string, then the away and home team names for a match or the event name
                        // for anything else, stopping at the first hit.
                        if(index == -1 && type == 6) {
                            index = attachment.scoutingRequest.getDateText().toLowerCase().indexOf(this.searchQuery);
                            if(index > -1) {
                                this.searchMatches.add(Integer.valueOf(i));
                            } else {
                                index = this.activity.getString(attachment.getTitleTextId()).toLowerCase().indexOf(this.searchQuery);
                                if(index > -1) {
                                    this.searchMatches.add(Integer.valueOf(i));
                                } else if(attachment.scoutingRequest.isMatch()) {
                                    index = attachment.scoutingRequest.awayTeamName.toLowerCase().indexOf(this.searchQuery);
                                    if(index > -1) {
                                        this.searchMatches.add(Integer.valueOf(i));
                                    } else {
                                        index = attachment.scoutingRequest.homeTeamName.toLowerCase().indexOf(this.searchQuery);
                                        if(index > -1) {
                                            this.searchMatches.add(Integer.valueOf(i));
                                        }
                                    }
                                } else {
                                    index = attachment.scoutingRequest.eventName.toLowerCase().indexOf(this.searchQuery);
                                    if(index > -1) {
                                        this.searchMatches.add(Integer.valueOf(i));
                                    }
                                }
                            }
                        }
                    }

                    // Skipped when something already matched, when the item is own, or in compact
                    // mode.
                    if(index != -1 || item.isOwn || this.compactMode) {
                        continue;
                    }

                    // the sender name is only searched where it is shown
                    FeedItem prev = this.findNextVisibleItem(i, -1);
                    // When the previous visible item has the same personId and isCloseInTime(item,
                    // prev) holds, the item's sender name is not searched.
                    if(prev != null) {
                        String name = item.personId;
                        if(name != null && name.equals(prev.personId) && isCloseInTime(item, prev)) {
                            continue;
                        }
                    }

                    Person person = this.personStore.findPerson(item.personId);
                    // An unknown person gives an empty name, which does not match the non-empty
                    // queries that applySearch stores.
                    String personName = person != null?person.toString():"";
                    index = personName.toLowerCase().indexOf(this.searchQuery);
                    if(index > -1) {
                        this.searchMatches.add(Integer.valueOf(i));
                    }
                }
            }

        }
    }

    /**
     * True when the first item's time plus five minutes is after the second's; for 10:00 and 10:04
     * that is 10:05 after 10:04, so true. A null item gives false.
     */
    public static boolean isCloseInTime(FeedItem item, FeedItem nextItem) {
        return item != null && nextItem != null?item.createdAt.plusMinutes(5).isAfter(nextItem.createdAt):false;
    }

    /**
     * A null list leaves the adapter empty; the lookup map, the root-id set and threadItems are
     * rebuilt from the new items.
     */
    public final void setItems(List items) {
        this.allItems.clear();
        if(items != null) {
            this.allItems.addAll(items);
        }

        this.itemsById.clear();
        this.threadRootIds.clear();
        int ic = this.allItems.size();

        int i;
        FeedItem item;
        for(i = 0; i < ic; ++i) {
            item = (FeedItem)this.allItems.get(i);
            this.itemsById.put(item.feedId, item);
            if(item.rootMessageId != null) {
                this.threadRootIds.add(item.rootMessageId);
            }
        }

        this.updateThreadItems();
        // Replaces the shown root with the freshly loaded object of the same feedId; if none is
        // found the old object stays.
        if(this.threadRoot != null) {
            ic = this.allItems.size();

            for(i = 0; i < ic; ++i) {
                item = (FeedItem)this.allItems.get(i);
                if(this.threadRoot.feedId.equals(item.feedId)) {
                    this.threadRoot = item;
                    break;
                }
            }
        }

    }

    /**
     * Refreshes the footer of each registered holder, then redraws every row.
     */
    @Override
    public final void run() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            AbstractFeedItemHolder holder = (AbstractFeedItemHolder)iterator.next();
            holder.updateFooter();
        }

        this.notifyDataSetChanged();
    }

    /**
     * Deleted items and items without a personId use the deleted layout, as does any unknown
     * message type; other types pick an own or other variant by isOwn.
     */
    public final int getLayoutFor(FeedItem item) {
        if(item.isDeleted) {
            return R.layout.feed_deleted;
        } else if(item.personId == null) {
            return R.layout.feed_deleted;
        } else {
            switch(item.messageType()) {
                case 1:
                    // A text message that is the current thread root gets the thread root layout
                    // instead of the plain text one.
                    if(item.feedId.equals(this.threadRootId)) {
                        return item.isOwn?R.layout.feed_thread_root_own:R.layout.feed_thread_root_other;
                    } else {
                        return item.isOwn?R.layout.feed_text_own:R.layout.feed_text_other;
                    }
                case 2:
                    return item.isOwn?R.layout.feed_media_own:R.layout.feed_media_other;
                case 3:
                    // A file message with a voice attachment and exactly two attachments uses the
                    // media layout.
                    if(item.hasVoiceAttachment() && item.attachments.size() == 2) {
                        return item.isOwn?R.layout.feed_media_own:R.layout.feed_media_other;
                    }
                    return item.isOwn?R.layout.feed_files_own:R.layout.feed_files_other;
                case 4:
                    return item.isOwn?R.layout.feed_questionnaire_own:R.layout.feed_questionnaire_other;
                case 5:
                    return item.isOwn?R.layout.feed_infopackage_own:R.layout.feed_infopackage_other;
                case 6:
                    // Only the first attachment's scouting request is checked here; a non-match
                    // request is shown as an event.
                    if(!item.attachments.get(0).scoutingRequest.isMatch()) {
                        return item.isOwn?R.layout.feed_event_own:R.layout.feed_event_other;
                    }
                    // a match request uses the same layout as types 7 and 8
                case 7:
                case 8:
                    return item.isOwn?R.layout.feed_scouting_own:R.layout.feed_scouting_other;
                case 9:
                    return item.isOwn?R.layout.feed_voice_own:R.layout.feed_voice_other;
                default:
                    return R.layout.feed_deleted;
            }
        }
    }

    /**
     * Rows a thread section needs: none for a null or empty list, otherwise one per entry plus its
     * header, so 3 entries give 4.
     */
    public static int countWithHeader(List items) {
        return items != null && !items.isEmpty()?items.size() + 1:0;
    }

    /**
     * Replaces the first item with the same feedId and returns its index, or -1 when there is
     * none; itemsById is not updated.
     */
    public static int replaceItem(ArrayList items, FeedItem newItem) {
        for(int i = 0; i < items.size(); ++i) {
            FeedItem temp = (FeedItem)items.get(i);
            if(newItem.feedId.equals(temp.feedId)) {
                items.set(i, newItem);
                return i;
            }
        }
        return -1;
    }

    public static int sizeOrZero(ArrayList items) {
        return items == null?0:items.size();
    }

    /**
     * Looks up the item whose feedId equals the given id and collects its attachments' file ids.
     * It then walks item positions from last to first and notifies every item holding any of those
     * ids so it rebinds; no item is taken out of the lists.
     */
    public final void removeItemsWithFile(String localFileId) {
        if(localFileId != null) {
            FeedItem item = (FeedItem)this.itemsById.get(localFileId);
            if(item != null) {
                if(item.attachments != null && !item.attachments.isEmpty()) {
                    HashSet<String> fileIds = new HashSet<>();
                    Iterator attachmentIterator = item.attachments.iterator();

                    while(attachmentIterator.hasNext()) {
                        FeedItemAttachment attachment = (FeedItemAttachment)attachmentIterator.next();
                        fileIds.add(attachment.fileId);
                    }

                    for(int position = this.getLastPosition(); position >= this.getFirstPosition(); --position) {
                        item = this.getItemAt(position);
                        if(item.hasFileId(fileIds)) {
                            this.notifyItemChanged(position);
                        }
                    }
                }
            }
        }
    }
}
