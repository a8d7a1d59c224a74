/*
 * Holds a handler slot, a lock object and a four-thread pool whose threads come from an AppModel
 * thread factory. createHandler builds a Handler for a given looper, choosing how by SDK level:
 * the platform factory on API 28 and above, and reflection on the hidden async constructor below
 * that, with a plain Handler as the fallback.
 */
package app.runtime;

import app.tasks.AppModel;

import compat.HandlerFactory;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.work.A_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HandlerExecutor extends A_2 {
    public volatile Handler handler = null;
    public final Object lock = new Object();
    public final ExecutorService executorService = Executors.newFixedThreadPool(4, new AppModel());

    public static Handler createHandler(Looper looper) {
        int version = Build.VERSION.SDK_INT;
        if(version < 28) {
            // Before API 28 the three-argument constructor is reached through reflection
            try {
                Constructor<Handler> constructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
                // The true argument is the hidden constructor's async flag, which lets messages
                // skip synchronization barriers.
                return (Handler) constructor.newInstance(looper, null, true);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
            } catch (InvocationTargetException e) {
                // If the constructor itself throws, a plain synchronous Handler is returned.
                return new Handler(looper);
            }
        } else {
            return HandlerFactory.create(looper);
        }
        // Reached when the reflective lookup or access fails, giving the same synchronous
        // fallback.
        return new Handler(looper);
    }
}
