/*
 * Lazily created shared singleton holding a HandlerExecutor, next to a static SwitchingExecutor
 * that is built once when the class loads.
 */
package app.runtime;

import androidx.work.A_2;

import app.injection.SwitchingExecutor;

public final class Dispatcher extends A_2 {
    public static volatile Dispatcher instance;

    public final HandlerExecutor handlerExecutor;
    public static final SwitchingExecutor ioExecutor;

    static {
        ioExecutor = new SwitchingExecutor(2);
    }

    public Dispatcher() {
        this.handlerExecutor = new HandlerExecutor();
    }

    /**
     * Double-checked locking: the volatile read lets later calls skip the lock, and the second
     * null check inside the lock stops two racing threads from each creating an instance.
     */
    public static Dispatcher getInstance() {
        Dispatcher instance = Dispatcher.instance;
        if(instance != null) {
            return instance;
        } else {
            synchronized(Dispatcher.class) {
                if(Dispatcher.instance == null) {
                    Dispatcher.instance = new Dispatcher();
                }
            }

            return Dispatcher.instance;
        }
    }
}
