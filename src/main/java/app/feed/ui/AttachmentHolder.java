/*
 * Binds a feed row whose first attachment describes a scouting request. loadItem stores attachment
 * 0 and its scouting request, and bind reads both, so loadItem must run first. bind then sizes the
 * action area, fills the title and date, and sets the icon and click behaviour from the attachment
 * type. Types 9 and 8 open the request's navigation URL through NavigationClickListener when one
 * exists. Type 7 launches another installed app with the request id, account key and server URL,
 * and dims the action when the request is removed. unbind clears listeners and alpha, so a
 * recycled view keeps none of this state.
 */
package app.feed.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AccountRecord;
import app.util.BitmapUtils;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.feed.ScoutingRequest;

public abstract class AttachmentHolder extends FeedItemViewHolder {
    public final TextView titleView;
    public final View actionView;

    public final FeedItemArrayAdapter adapter;
    public FeedItemAttachment attachment;
    public final TextView dateView;

    public ScoutingRequest scoutingRequest;
    public final ImageView iconView;

    public AttachmentHolder(FeedItemArrayAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;
        titleView = itemView.findViewById(R.id.title);
        actionView = itemView.findViewById(R.id.action);
        iconView = itemView.findViewById(R.id.icon);
        dateView = itemView.findViewById(R.id.attachmentDate);
    }

    @Override
    public void bind(int itemIndex) {
        super.bind(itemIndex);
        // Integer division is applied step by step from left to right: a content width of 1000
        // gives 800, then 20000, then 312 pixels.
        int actionHeight = adapter.getContentWidth() * 4 / 5 * 25 / 64;
        BitmapUtils.setViewHeight(actionView, actionHeight);
        String title = adapter.activity.getString(attachment.getTitleTextId());
        highlightSearchText(title, titleView, itemIndex);
        // The date text goes through the same search highlighting as the title and uses the same
        // item index.
        highlightSearchText(scoutingRequest.getDateText(), dateView, itemIndex);
        // For any type other than 9, 8 or 7, this switch changes neither the icon nor the click
        // listener.
        switch (attachment.attachmentType()) {
        case 9:
            iconView.setImageResource(R.drawable.ic_to) ;
            actionView.setOnClickListener(
                    scoutingRequest.navigationUrl != null ? new NavigationClickListener(this, 1) : null);
            break;

        case 8:
            iconView.setImageResource(R.drawable.ic_to_finished);
            actionView.setOnClickListener(
                    scoutingRequest.navigationUrl != null ? new NavigationClickListener(this, 0) : null);
            break;

        case 7:
            iconView.setImageResource(R.drawable.ic_scout_card_request);
            // A removed request only gets 30% alpha; this branch sets no listener.
            if (scoutingRequest.isRemoved()) {
                actionView.setAlpha(0.3f);
            } else {
                actionView.setAlpha(1.0f);
                // getLaunchIntentForPackage returns null when no launchable app with that package
                // is installed, and the action is then left without a click listener.
                Intent intent = adapter.activity.getPackageManager()
                        .getLaunchIntentForPackage("com.sap.sports.scoutone");
                if (intent != null) {
                    intent.putExtra("requestId", scoutingRequest.entityId);
                    AccountRecord account = adapter.session;
                    intent.putExtra("externalAccountId", account.getAccountKey());
                    intent.putExtra("serverUrl", account.serverUrl);
                    actionView.setOnClickListener(
                            new LaunchIntentClickListener(this, intent));
                } else {
                    actionView.setOnClickListener(null);
                }
            }
            break;
        }
    }

    @Override
    public final void loadItem(int itemIndex) {
        super.loadItem(itemIndex);
        // Only the first attachment is used, so item.attachments must be non-null and non-empty
        // here, or get(0) throws.
        attachment = item.attachments.get(0);
        scoutingRequest = attachment.scoutingRequest;
    }

    @Override
    public final void unbind() {
        actionView.setOnClickListener(null);
        actionView.setOnLongClickListener(null);
        // Restores the full alpha that a removed type-7 request may have lowered.
        actionView.setAlpha(1.0f);
        super.unbind();
    }

    @Override
    public final void updateStatusIcon() {
        updateRowBackground();
    }

    @Override
    public final void setEditable(boolean editable) {
        // Long clicks on both the bubble and the action area follow the editable flag.
        setLongClickEnabled(bubble, editable);
        setLongClickEnabled(actionView, editable);
    }
}
