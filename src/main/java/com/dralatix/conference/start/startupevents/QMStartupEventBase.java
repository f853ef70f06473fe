/*
 * Base of one startup step: it keeps the context, the multi-event manager and the StartupRunner
 * for subclasses, and gives each instance an id that the runner matches against activity request
 * codes.
 */
package com.dralatix.conference.start.startupevents;

import android.content.Context;

import com.dralatix.quickstart.configuration.QMMultiEventManager;

/**
 * One step that the StartupRunner runs before the main screen: started when shouldStart() is true,
 * and waited for while shouldWaitForResult() is true.
 */
public abstract class QMStartupEventBase {

    /**
     * Counter shared by all instances in the process: the first step gets id 1, the next 2, and so
     * on.
     */
    private static int sNextId = 1;

    private final Context mContext;
    private final QMMultiEventManager mMultiEventManager;
    private final StartupRunner mStartupRunner;
    private final int mId;

    public QMStartupEventBase(Context context, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        mContext = context;
        mMultiEventManager = multiEventManager;
        mStartupRunner = startupRunner;
        mId = sNextId++;
    }

    public abstract String getName();

    public abstract boolean shouldWaitForResult();

    public abstract boolean shouldStart();

    /**
     * StartupRunner treats false as not started and moves straight on to the next step without
     * waiting.
     */
    public abstract boolean start();

    public QMMultiEventManager getMultiEventManager() {
        return mMultiEventManager;
    }

    public Context getContext() {
        return mContext;
    }

    public StartupRunner getStartupRunner() {
        return mStartupRunner;
    }

    public int getId() {
        return mId;
    }
}
