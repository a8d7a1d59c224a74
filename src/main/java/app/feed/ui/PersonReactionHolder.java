/*
 * Binds one row of the thread's reaction list from the adapter's lists. bind turns the adapter
 * position into a list index by subtracting the leading rows. For a root message owned by the
 * user, positions run through own reactions, own comments and own attachments, each list preceded
 * by one header row. Otherwise they run through otherReactions, which hold pairs of a person and
 * reaction text. Rows fill the name, avatar, own badge and separator. ReactionEntry rows also get
 * a start time and read date through bindReaction.
 */
package app.feed.ui;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AccountRecord;
import app.feed.ImageLoader;
import app.feed.ReactionEntry;
import app.util2.BaseViewHolder;
import app.util2.IconFactory;
import widget.AvatarView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.util.IconManager.ICON;
import com.sap.sports.teamone.base.view.RelativeTimeView;
import com.sap.sports.teamone.v2.application.PersonCardHelper;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.person.Person;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public final class PersonReactionHolder extends BaseViewHolder {

    public final FeedItemArrayAdapter adapter;
    public final AvatarView avatar;
    public final TextView nameView;
    public final TextView dateView;
    public final RelativeTimeView timeView;
    public final View separatorView;
    public final TextView reactionView;
    public final ImageView ownBadge;

    public PersonReactionHolder(FeedItemArrayAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        avatar = new AvatarView(itemView.findViewById(R.id.avatar));
        nameView = itemView.findViewById(R.id.name);
        timeView = itemView.findViewById(R.id.time);
        separatorView = itemView.findViewById(R.id.separator);
        dateView = itemView.findViewById(R.id.date);
        reactionView = itemView.findViewById(R.id.reaction);
        ownBadge = itemView.findViewById(R.id.ownBadge);
    }

    @Override
    public final void bind(int itemIndex) {
        AccountRecord session = adapter.session;
        // Rows shown before the reaction lists
        int myReactionsIndex = 2 + (adapter.unreadCount > 0 ? 1 : 0);
        itemIndex -= myReactionsIndex;
        if (adapter.threadRoot.isOwn) {
            // sizeOrZero returns 0 for a null list, so an empty or missing section adds no rows.
            int ownReactionsSize = FeedItemArrayAdapter.sizeOrZero(adapter.ownReactions);
            if (ownReactionsSize > 0) {
                // The pre-decrement skips the section's header row. With no unread items and two
                // own reactions, position 3 gives 1, then 0, which is ownReactions[0] and not the
                // last row.
                if (--itemIndex < adapter.ownReactions.size()) {
                    ReactionEntry entry = (ReactionEntry) adapter.ownReactions.get(itemIndex);
                    boolean isLast = itemIndex == adapter.ownReactions.size() - 1;
                    bindReaction(entry, isLast);
                    return;
                }
                // Subtracting the whole list moves the index to the next section's header.
                // Continuing the example, position 6 gives 4, then 3, then 1, then 0 after the
                // comments header, which is ownComments[0].
                itemIndex -= adapter.ownReactions.size();
            }
            int ownCommentsSize = FeedItemArrayAdapter.sizeOrZero(adapter.ownComments);
            if (ownCommentsSize > 0) {
                if (--itemIndex < adapter.ownComments.size()) {
                    ReactionEntry entry = (ReactionEntry) adapter.ownComments.get(itemIndex);
                    boolean isLast = itemIndex == adapter.ownComments.size() - 1;
                    bindReaction(entry, isLast);
                    return;
                }
                itemIndex -= adapter.ownComments.size();
            }
            // Positions past the end of this last section bind nothing here.
            int ownAttachmentsSize = FeedItemArrayAdapter.sizeOrZero(adapter.ownAttachments);
            if (ownAttachmentsSize > 0) {
                if (--itemIndex < adapter.ownAttachments.size()) {
                    ReactionEntry entry = (ReactionEntry) adapter.ownAttachments.get(itemIndex);
                    boolean isLast = itemIndex == adapter.ownAttachments.size() - 1;
                    bindReaction(entry, isLast);
                    return;
                }
            }
        } else {
            int otherReactionsSize = FeedItemArrayAdapter.sizeOrZero(adapter.otherReactions);
            if (otherReactionsSize > 0) {
                if (--itemIndex < adapter.otherReactions.size()) {
                    Pair<Person, CharSequence> item = (Pair<Person, CharSequence>) adapter.otherReactions.get(itemIndex);
                    boolean isLast = itemIndex == adapter.otherReactions.size() - 1;
                    // The separator is hidden on the last row. Time and date are hidden because
                    // these pairs carry no timestamps.
                    separatorView.setVisibility(!isLast ? View.VISIBLE : View.GONE);
                    timeView.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                    String name = item.first.toString();
                    nameView.setText(name);
                    reactionView.setText(item.second);
                    reactionView.setVisibility(View.VISIBLE);
                    ICON icon =
                        session.profileStorage.contains(item.first.pictureId)
                        ? null : ICON.PERSON_PH;
                    Bitmap bitmap = IconFactory.getIconBitmap(icon);
                    avatar.setPlaceholder(bitmap);
                    ImageLoader.loadAvatar(session, item.first.pictureId, avatar);
                    PersonCardHelper.INSTANCE.setupImageStack(session, avatar, adapter.activity, item.first, false);
                    int ownBadgeVisibility =
                        session.personId.equals(item.first.personId)
                        ? View.VISIBLE : View.GONE;
                    ownBadge.setVisibility(ownBadgeVisibility);
                }
            }
        }
    }

    /**
     * Fills one row from a ReactionEntry that may be null. A null entry or person gives a null
     * name, a placeholder icon, no badge, no reaction, and a null picture id passed to loadAvatar.
     */
    public final void bindReaction(ReactionEntry entry, boolean isLast) {
        separatorView.setVisibility(!isLast ? View.VISIBLE : View.GONE);
        // Without a time, both the time and the date view are hidden.
        if (entry == null || entry.startTime == null) {
            timeView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
        } else {
            // The time view shows startTime relative to its reference; the date view depends only
            // on endTime.
            timeView.setReferenceTime(entry.startTime);
            timeView.setVisibility(View.VISIBLE);
            DateTime readTime = entry.endTime;
            dateView.setVisibility(readTime != null ? View.VISIBLE : View.GONE);
            // endTime is shifted to the device's default zone and formatted in "LS" style (long
            // date, short time) before it is placed into the read_date_fmt string.
            String readTimeFormatted =
                readTime == null ? null
                : readTime
                    .withZone(DateTimeZone.getDefault())
                    .toString(DateTimeFormat.forStyle("LS"));
            if (readTimeFormatted != null) {
                String dateLabel =
                    adapter.activity.getString(R.string.read_date_fmt, readTimeFormatted);
                dateView.setText(dateLabel);
            }
        }
        Person person = entry == null ? null : entry.person;
        String name = person == null ? null : person.toString();
        nameView.setText(name);
        ICON icon =
            person != null
                && adapter.session.profileStorage.contains(person.pictureId)
                ? null : ICON.PERSON_PH;
        Bitmap bitmap = IconFactory.getIconBitmap(icon);
        avatar.setPlaceholder(bitmap);
        int ownBadgeVisibility =
            person != null && adapter.session.personId.equals(person.personId)
            ? View.VISIBLE : View.GONE;
        ownBadge.setVisibility(ownBadgeVisibility);
        // The reaction text comes from the thread root by person id, and the reaction view is
        // hidden when it is null.
        String reaction =
            person != null
            ? adapter.threadRoot.getReaction(person.personId)
            : null;
        int reactionVisibility = (reaction != null ? View.VISIBLE : View.GONE);
        reactionView.setVisibility(reactionVisibility);
        reactionView.setText(reaction);
        String pictureId =
            person != null
            ? person.pictureId
            : null;
        ImageLoader.loadAvatar(adapter.session, pictureId, avatar);
        PersonCardHelper.INSTANCE.setupImageStack(adapter.session, avatar, adapter.activity, person, false);
    }
}
