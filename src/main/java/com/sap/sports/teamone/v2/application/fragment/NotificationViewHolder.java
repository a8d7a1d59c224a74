/*
 * Abstract row holder for the notifications list. The constructor finds the row's views and wires
 * the optional more button. bind asks the subclass for the notification at a position, looks up
 * its type and category in the fragment's notification types, then colours the row by read state
 * and fills in the icon, texts and time. A row opens only when its notification has valid
 * navigation, and every bind resets the click state because holders are reused.
 */
package com.sap.sports.teamone.v2.application.fragment;

import android.text.Spannable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.attachment.viewer.ActionClickListener;
import app.util.BitmapUtils;
import app.util2.BaseViewHolder;
import app.util2.IconFactory;

import com.sap.sports.teamone.base.view.RelativeTimeView;
import com.sap.sports.teamone.v2.notification.Notification;
import com.sap.sports.teamone.v2.notification.NotificationType;

import org.joda.time.DateTime;

public abstract class NotificationViewHolder extends BaseViewHolder implements View.OnClickListener
{
	public final NotificationAdapter adapter;
	public Notification notification;
	public NotificationType type;
	public NotificationType category;
    public final View stripe;
    public final View stripeAccent;
    public final ImageView iconView;
    public final TextView symbolView;
    public final TextView titleView;
    public final TextView messageView;
    public final RelativeTimeView timeView;
    public final TextView categoryView;
    public final TextView openView;

	public NotificationViewHolder(final NotificationAdapter adapter, final View view) {
		super(view);
		this.adapter = adapter;
		// The more button is optional in the layout; when present, its clicks go to this holder's
		// onClick.
		final TextView textView = (TextView)view.findViewById(R.id.notification_more);
		if (textView != null) {
            textView.setText((CharSequence)IconFactory.getIconSpannable("icon-ellipsis-90"));
            textView.setClickable(true);
            textView.setOnClickListener((View.OnClickListener)this);
		}
		this.stripe = view.findViewById(R.id.notification_stripe);
		this.stripeAccent = view.findViewById(R.id.notification_stripe_accent);
    	this.iconView = (ImageView)view.findViewById(R.id.notification_icon);
    	this.symbolView = (TextView)view.findViewById(R.id.notification_symbol);
    	this.titleView = (TextView)view.findViewById(R.id.notification_title);
    	this.messageView = (TextView)view.findViewById(R.id.notification_message);
    	this.categoryView = (TextView)view.findViewById(R.id.notification_category);
    	this.timeView = (RelativeTimeView)view.findViewById(R.id.notification_time);
    	this.openView = (TextView)view.findViewById(R.id.notification_open);
	}
	
	/**
	 * Supplies the notification for an adapter position; bind stores it in notification before
	 * using it.
	 */
	public abstract Notification getNotification(final int p0);
	
	public abstract void fillNotification(final Notification p0);
	
	@Override
	public void bind(final int n) {
        final Notification notification = this.notification = this.getNotification(n);
        final NotificationAdapter adapter = this.adapter;
        // Either lookup may return null for an unknown id; the texts and icon below fall back in
        // that case.
        this.type = adapter.fragment.notificationTypes.findTypeById(notification.notificationTypeId);
        final NotificationsFragment fragment = adapter.fragment;
        this.category = fragment.notificationTypes.findTypeById(this.notification.notificationCategoryId);
        // entries are drawn as read when the adapter says so or the notification was read
        final boolean read = adapter.outboundDone || this.notification.read;
        final View itemView = this.itemView;
        // The stripe takes the read or unread background, and the accent gets the matching read or
        // unread colour.
        final int background = BitmapUtils.getCachedColor(itemView.getContext(), read ? R.color.notification_read_background : R.color.notification_unread_background);
        final View stripe = this.stripe;
        stripe.setBackgroundColor(background);
        final int accent = BitmapUtils.getCachedColor(itemView.getContext(), read ? R.color.notification_read_stripe : R.color.notification_unread_stripe);
        this.stripeAccent.setBackgroundColor(accent);
        final NotificationType type = this.type;
        // The type colour is made fully opaque, so 0x3366CC becomes 0xFF3366CC; without a type,
        // the read stripe colour is used.
        final int tint = type == null ? BitmapUtils.getCachedColor(itemView.getContext(), R.color.notification_read_stripe) : type.iconColor | 0xff000000;
        // Mutating first keeps the tint from reaching other drawables that share the same state.
        this.iconView.getDrawable().mutate().setTint(tint);
        final NotificationType iconType = this.type;
        // The type's own symbol is used only when the type has an icon URL; otherwise a generic
        // icon name is used.
        final Spannable symbol = IconFactory.getIconSpannable(iconType != null && iconType.iconUrl != null ? iconType.symbolName() : "icon-notification");
        this.symbolView.setText(symbol);
        final NotificationType category = this.category;
        this.categoryView.setText(category == null ? "Missing Category" : category.description);
        final NotificationType titleType = this.type;
        this.titleView.setText(titleType == null ? "Missing Description" : titleType.description);
        this.messageView.setText(this.notification.message);
        final long raisedAt = this.notification.raisedAt;
        final RelativeTimeView timeView = this.timeView;
        // A zero or negative time is treated as missing and shown as text instead of a relative
        // time.
        if (raisedAt > 0L) {
            timeView.setReferenceTime(new DateTime(raisedAt));
        }
        else {
            timeView.setText("Missing Timestamp");
        }
        final Spannable openIcon = IconFactory.getIconSpannable("icon-open");
        final TextView openView = this.openView;
        openView.setText(openIcon);
        if (this.notification.hasValidNavigation()) {
            openView.setVisibility(View.VISIBLE);
            stripe.setClickable(true);
            stripe.setOnClickListener(new ActionClickListener(this, 14));
            final TypedValue value = new TypedValue();
            // Resolves the theme's selectable background so the clickable stripe gives touch
            // feedback.
            fragment.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, value, true);
            stripe.setForeground(AppCompatResources.getDrawable(fragment.activity, value.resourceId));
            return;
        }
        // Each part set above is undone, because a recycled holder may still carry a previous
        // row's listener and foreground.
        openView.setVisibility(View.GONE);
        stripe.setClickable(false);
        stripe.setOnClickListener(null);
        stripe.setForeground(null);
	}
}
