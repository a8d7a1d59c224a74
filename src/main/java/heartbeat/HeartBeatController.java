/*
 * Records and reports usage heartbeats. storeHeartBeat queues a mode 0 worker that records a
 * heartbeat, and getHeartBeatPayload queues a mode 1 worker that drains the store into an encoded
 * string. Both run on the given executor and share the StoreProvider built here. The worker also
 * locks on this controller, so a store and a drain never overlap.
 */
package heartbeat;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.Executor;

import common.ConnectivityUtils;
import datastore.StoreProvider;
import inject.ValueProvider;

public final class HeartBeatController implements HeartBeatPayloadProvider, HeartBeatStorer {
    public final Context context;
    public final Executor executor;
    public final Set keys;
    public final ValueProvider provider;
    public final StoreProvider storage;

    public HeartBeatController(Context context, String lockFileName, Set keys, ValueProvider userAgent, Executor singleThreadExecutor) {
        this.storage = new StoreProvider(context, lockFileName);
        this.keys = keys;
        this.executor = singleThreadExecutor;
        this.provider = userAgent;
        this.context = context;
    }

    public final Task getHeartBeatPayload() {
        // When this check fails, the payload is an already completed empty string, and the store
        // is neither read nor cleared.
        if (!ConnectivityUtils.isEnabled(this.context)) {
            return Tasks.forResult("");
        }
        return Tasks.call(this.executor, new HeartBeatWorker(this, 1));
    }

    public final void storeHeartBeat() {
        // With no keys, or with the connectivity check failing, nothing is recorded, and the
        // completed task is dropped because this method returns nothing.
        if (this.keys.size() <= 0) {
            Tasks.forResult(null);
            return;
        }
        if (!ConnectivityUtils.isEnabled(this.context)) {
            Tasks.forResult(null);
            return;
        }
        Tasks.call(this.executor, new HeartBeatWorker(this, 0));
    }
}
