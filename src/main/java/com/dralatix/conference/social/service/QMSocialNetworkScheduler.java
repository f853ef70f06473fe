/*
 * Runs a periodic social status refresh for a named component on a lazily created single-thread
 * scheduled executor and registers itself on the event bus while started. Each start schedules a
 * fresh task that runs at once and then every 15000 ms. Stopping shuts the executor down, waits up
 * to 5000 ms, forces shutdown, then drops the executor so the next start builds a new one.
 */
package com.dralatix.conference.social.service;

import android.util.Log;

import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.core.tools.bus.QMEventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QMSocialNetworkScheduler {
    private static final String TAG = "SocialNetworkScheduler";

    private QMSocialComponent qmSocialComponent;
    private ScheduledExecutorService scheduledExecutorService;

    private boolean hasStarted = false;

    public QMSocialNetworkScheduler(QMSocialComponent socialComp) {
        qmSocialComponent = socialComp;
    }

    public void startScheduler(String targetComponentName) {
        // Registration happens only on the first start, but every call still adds another
        // fixed-rate task to the same executor.
        if (!hasStarted) {
            QMEventBus.getInstance().register(this);
        }
        UpdateSocialStatusRunnable updateSocialStatusRunnable = new UpdateSocialStatusRunnable(targetComponentName);
        // 15000 ms equals CACHE_VALIDATE_TIME in QMSocialNetworkHelper.
        getScheduledExecutorService().scheduleAtFixedRate(updateSocialStatusRunnable, 0, 15000, TimeUnit.MILLISECONDS);
        hasStarted = true;
    }

    public void stopScheduler() {
        ScheduledExecutorService executorService = getScheduledExecutorService();
        // shutdown blocks new tasks, and by default a ScheduledThreadPoolExecutor also cancels
        // pending periodic runs.
        executorService.shutdown();
        try {
            executorService.awaitTermination(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "Termination interrupted " + e.toString());
        } finally {
            if (!executorService.isTerminated()) {
                Log.w(TAG, "Killing non-finished tasks");
            }
            // shutdownNow interrupts a still-running task; it does no harm when the executor has
            // already terminated.
            executorService.shutdownNow();
        }
        // A terminated executor rejects new tasks, so clearing it lets getScheduledExecutorService
        // create a fresh one.
        scheduledExecutorService = null;
        if (hasStarted) {
            QMEventBus.getInstance().unregister(this);
            hasStarted = false;
        }
    }

    private ScheduledExecutorService getScheduledExecutorService() {
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        return scheduledExecutorService;
    }

    private class UpdateSocialStatusRunnable implements Runnable {

        String targetComponentName = "";

        public UpdateSocialStatusRunnable(String componentName) {
            targetComponentName = componentName;
        }

        @Override
        public void run() {
            // An exception escaping this call suppresses all later runs of this task, as
            // ScheduledExecutorService specifies.
            qmSocialComponent.getSocialStatusForObjects(targetComponentName, null, null);
        }
    }
}
