// Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase:firebase-jobdispatcher),
// which hands jobs to Google Play services. This one schedules in the app's own process: a job is
// started by starting its JobService with an ACTION_EXECUTE Intent that carries the job's tag,
// extras and run number, and a retry is started again after the RetryStrategy's delay through a
// main-thread Handler. Scheduled jobs are kept per Application, until they finish without asking
// for a retry.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class GooglePlayDriver implements Driver {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_RUN = "com.firebase.jobdispatcher.RUN";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";

    private static final Map<Context, Map<String, Scheduled>> scheduledByApp = new WeakHashMap<>();
    private static long lastRun;
    private static Handler handler;

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A job whose tag is already scheduled or running is dropped, unless it asks to replace the
     * current one: then the waiting start of the old one is called off, and the old one, if it
     * already runs, finishes without effect on the new one.
     */
    @Override
    public int schedule(Job job) {
        // Starting at once and again and again has no end.
        if (job.recurring && job.trigger.windowEnd == 0) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_UNSUPPORTED_TRIGGER;
        }
        synchronized (scheduledByApp) {
            Map<String, Scheduled> scheduled = scheduledOf(context);
            Scheduled current = scheduled.get(job.getTag());
            if (current != null) {
                if (!job.replaceCurrent) {
                    return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
                }
                handler().removeCallbacks(current);
            }
            Scheduled next = new Scheduled(context, job, ++lastRun);
            scheduled.put(job.getTag(), next);
            next.startAfter(job.trigger.windowStart * 1000L);
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    /** Whether run is the scheduled run of the job with this tag. */
    static boolean isCurrent(Context context, String tag, long run) {
        synchronized (scheduledByApp) {
            Scheduled current = scheduledOf(context).get(tag);
            return current != null && current.run == run;
        }
    }

    static void finished(Context context, String tag, long run, boolean needsReschedule) {
        synchronized (scheduledByApp) {
            Map<String, Scheduled> scheduled = scheduledOf(context);
            Scheduled current = scheduled.get(tag);
            if (current == null || current.run != run) {
                return;
            }
            if (needsReschedule) {
                current.attempts++;
                current.startAfter(current.job.retryStrategy.delayMillis(current.attempts));
            } else {
                scheduled.remove(tag);
            }
        }
    }

    private static Map<String, Scheduled> scheduledOf(Context context) {
        Context app = context.getApplicationContext();
        Map<String, Scheduled> scheduled = scheduledByApp.get(app);
        if (scheduled == null) {
            scheduled = new HashMap<>();
            scheduledByApp.put(app, scheduled);
        }
        return scheduled;
    }

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static final class Scheduled implements Runnable {

        final Context context;
        final Job job;
        final long run;
        int attempts;

        Scheduled(Context context, Job job, long run) {
            this.context = context;
            this.job = job;
            this.run = run;
        }

        void startAfter(long delayMillis) {
            if (delayMillis <= 0) {
                run();
            } else {
                handler().postDelayed(this, delayMillis);
            }
        }

        @Override
        public void run() {
            Intent intent = new Intent(JobService.ACTION_EXECUTE)
                    .setClassName(context, job.getService())
                    .putExtra(EXTRA_TAG, job.getTag())
                    .putExtra(EXTRA_RUN, run)
                    .putExtra(EXTRA_EXTRAS, job.getExtras());
            context.startService(intent);
        }
    }
}
