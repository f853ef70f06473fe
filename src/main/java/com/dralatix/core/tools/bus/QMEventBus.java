package com.dralatix.core.tools.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus, an Otto bus. Posts from any thread are delivered on the main thread, and
 * registering an object that is already registered leaves it registered once.
 */
public class QMEventBus {

    private static final QMEventBus INSTANCE = new QMEventBus();

    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static QMEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        try {
            mBus.register(subscriber);
        } catch (IllegalArgumentException alreadyRegistered) {
            // Already registered: it stays registered once.
        }
    }

    public void unregister(Object subscriber) {
        try {
            mBus.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // Was not registered.
        }
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBus.post(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBus.post(event);
                }
            });
        }
    }
}
