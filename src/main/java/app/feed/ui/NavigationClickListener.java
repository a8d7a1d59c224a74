/*
 * On click, opens the holder's scouting request navigation URL through NavigationHolder, using the
 * adapter's session and activity. AttachmentHolder passes action 1 for type-9 rows and action 0
 * for type-8 rows.
 */
package app.feed.ui;

import android.view.View;

import app.account.server.NavigationHolder;

public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final AttachmentHolder holder;

    public NavigationClickListener(AttachmentHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Both branches make the same call with 0 as the first argument, so action does not change
        // the outcome. The URL is read from the holder at click time.
        switch (action) {
        case 0:
            NavigationHolder.instance.openLink(0,
                holder.adapter.session,
                holder.adapter.activity,
                holder.scoutingRequest.navigationUrl);
            break;
        default:
            NavigationHolder.instance.openLink(0,
                holder.adapter.session,
                holder.adapter.activity,
                holder.scoutingRequest.navigationUrl);
            break;
        }
    }
}
