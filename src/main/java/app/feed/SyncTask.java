/*
 * Background thread that runs one job chosen by taskType. Type 0 totals the badge counts of all
 * active accounts and broadcasts the total as a launcher icon badge. Any other type writes the
 * network request log to its CSV file. The badge job is guarded by
 * CollectionUtils.badgeUpdateRunning, so tasks started concurrently skip it rather than overlap.
 */
package app.feed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.account.AccountCache;
import app.account.AccountRecord;
import app.account.server.Account2;
import app.sync.SyncManagerBase;

import com.sap.sports.mobile.android.network.request.NetworkRequestLog;

public final class SyncTask extends Thread {
	public final int taskType;
	
	public SyncTask(int type) {
		taskType = type;
	}
	
	@Override
	public final void run() {
		
		switch (taskType) {

		case 0:
			// Only the thread that flips the flag from false does the work; a task started
			// meanwhile does nothing.
			if (CollectionUtils.badgeUpdateRunning.compareAndSet(false, true)) {
				int count = 0;
				
				for (Account2 ar : AccountCache.instance.active())
					count += CollectionUtils.totalBadgeCount((AccountRecord) ar);
				
				Context context = SyncManagerBase.appContext;
				String packageName = context.getPackageName();
				
				if (packageName != null) {
					// get launcher activity name
					String className = null;
					try {
						// Any failure, such as the package having no launch intent, leaves
						// className null so no broadcast is sent; the flag is still cleared
						// afterwards.
						className = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
					} catch (Exception e1) {
					}
	
					if (className != null) {
	
						// try generic badge behavior
						Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
						intent.putExtra("badge_count_package_name", packageName);
						intent.putExtra("badge_count_class_name", className);
						intent.putExtra("badge_count", count);
	
						context.sendBroadcast(intent);
	
						// try sony behavior
						intent = new Intent();
						intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
						intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
						intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
						intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
						intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
	
						context.sendBroadcast(intent);
	
						// try htc adw version
						intent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
						intent.putExtra("packagename", packageName);
						intent.putExtra("count", count);
	
						context.sendBroadcast(intent);
	
						// try new htc version
						intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
						ComponentName localComponentName = new ComponentName(packageName, className);
						// The component is sent in its flattened short string form.
						intent.putExtra("com.htc.launcher.extra.COMPONENT", localComponentName.flattenToShortString());
						intent.putExtra("com.htc.launcher.extra.COUNT", count);
	
						context.sendBroadcast(intent);
					}
				}
				
				CollectionUtils.badgeUpdateRunning.set(false);
			}
			break;
			
		default:
			// Holds the monitor of NetworkRequestLog.newlineBytes while writing, serializing the
			// write with other code that locks the same object.
			synchronized (NetworkRequestLog.newlineBytes) {
				NetworkRequestLog.writeCsvFile();
			}
		}
	}
}
