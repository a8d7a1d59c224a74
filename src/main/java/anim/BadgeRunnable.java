/*
 * Makes one fixed BadgeUtils call for its badge and view when run: attach when show is true,
 * detach otherwise. All three fields are final, so every run of an instance repeats the same call.
 */
package anim;

import android.view.View;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;

/**
 * Attaches a badge to its view, or detaches it; posted to the view so that it runs after layout.
 */
public final class BadgeRunnable implements Runnable {
	public final boolean show;
	public final BadgeDrawable badge;
	public final View view;

	public BadgeRunnable(boolean show, BadgeDrawable badge, View view) {
		this.show = show;
		this.badge = badge;
		this.view = view;
	}

	@Override
	public final void run() {
		if (this.show) {
			BadgeUtils.attachBadgeDrawable(this.badge, this.view);
		}
		else {
			BadgeUtils.detachBadgeDrawable(this.badge, this.view);
		}
	}
}
