// Stand-in for Firebase JobDispatcher's JobService (com.firebase:firebase-jobdispatcher): the
// Service a job runs in. GooglePlayDriver starts it with an ACTION_EXECUTE Intent; onStartCommand
// (on the main thread) calls onStartJob. A job is done when onStartJob returns false or when
// jobFinished is called for it; the service stops itself once no job runs in it. If the service
// is destroyed while jobs still run, each gets onStopJob, whose answer decides its retry.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    private final Map<Long, Invocation> running = new HashMap<>();
    private int lastStartId;

    /** Returns true while work goes on after the return; jobFinished must then be called. */
    public abstract boolean onStartJob(JobParameters job);

    /** The job is stopped before it finished; returns whether it should run again. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Invocation invocation = null;
        synchronized (running) {
            lastStartId = startId;
            if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
                String tag = intent.getStringExtra(GooglePlayDriver.EXTRA_TAG);
                long run = intent.getLongExtra(GooglePlayDriver.EXTRA_RUN, -1);
                // A run that was replaced, or that is already running here, is not started again.
                if (GooglePlayDriver.isCurrent(getApplicationContext(), tag, run) && !running.containsKey(run)) {
                    invocation = new Invocation(tag, run, intent.getBundleExtra(GooglePlayDriver.EXTRA_EXTRAS));
                    running.put(run, invocation);
                }
            }
        }
        if (invocation != null && !onStartJob(invocation)) {
            jobFinished(invocation, false);
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (!(job instanceof Invocation)) {
            return;
        }
        Invocation invocation = (Invocation) job;
        synchronized (running) {
            if (running.remove(invocation.run) == null) {
                return;
            }
        }
        GooglePlayDriver.finished(getApplicationContext(), invocation.tag, invocation.run, needsReschedule);
        stopIfIdle();
    }

    private void stopIfIdle() {
        synchronized (running) {
            if (running.isEmpty()) {
                stopSelf(lastStartId);
            }
        }
    }

    @Override
    public void onDestroy() {
        List<Invocation> stopped;
        synchronized (running) {
            stopped = new ArrayList<>(running.values());
            running.clear();
        }
        for (Invocation invocation : stopped) {
            boolean again = onStopJob(invocation);
            GooglePlayDriver.finished(getApplicationContext(), invocation.tag, invocation.run, again);
        }
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    private static final class Invocation implements JobParameters {

        final String tag;
        final long run;
        final Bundle extras;

        Invocation(String tag, long run, Bundle extras) {
            this.tag = tag;
            this.run = run;
            this.extras = extras;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }
    }
}
