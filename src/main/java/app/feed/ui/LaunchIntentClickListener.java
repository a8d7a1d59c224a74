/*
 * On click, starts a prepared Intent from the holder's adapter activity. AttachmentHolder builds
 * such an intent, with request and account extras, for type-7 rows.
 */
package app.feed.ui;

import android.content.Intent;
import android.view.View;

public final class LaunchIntentClickListener implements View.OnClickListener {
    public final AttachmentHolder holder;
    public final Intent intent;

    public LaunchIntentClickListener(AttachmentHolder holder, Intent intent) {
        this.holder = holder;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        holder.adapter.activity.startActivity(intent);
    }
}
