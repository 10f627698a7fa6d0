package com.garnoren.rex.services;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Test support: Robolectric's JobScheduler keeps the JobInfo of JobIntentService.enqueueWork but
 * drops its work item. This shadow also keeps the work, and {@link #runWork} then hands each
 * queued Intent to a service created by Robolectric's service controller, as the job scheduler
 * would: onCreate, then onHandleWork for each work item.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowWorkJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> queued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queued) {
            queued.add(new Object[] { job, work.getIntent() });
        }
        return super.enqueue(job, work);
    }

    /** The job ids queued so far, in order. */
    public static List<Integer> queuedJobIds() {
        List<Integer> ids = new ArrayList<>();
        synchronized (queued) {
            for (Object[] entry : queued) {
                ids.add(((JobInfo) entry[0]).getId());
            }
        }
        return ids;
    }

    /** Runs and removes the queued work of the given service; returns the service that ran it (or null). */
    public static <T extends JobIntentService> T runWork(Class<T> serviceClass) throws Exception {
        List<Intent> work = new ArrayList<>();
        synchronized (queued) {
            for (Iterator<Object[]> it = queued.iterator(); it.hasNext(); ) {
                Object[] entry = it.next();
                if (((JobInfo) entry[0]).getService().getClassName().equals(serviceClass.getName())) {
                    work.add((Intent) entry[1]);
                    it.remove();
                }
            }
        }
        if (work.isEmpty()) {
            return null;
        }
        ServiceController<T> controller = Robolectric.buildService(serviceClass, work.get(0)).create();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent intent : work) {
            onHandleWork.invoke(controller.get(), intent);
        }
        return controller.get();
    }

    public static void clear() {
        synchronized (queued) {
            queued.clear();
        }
    }
}
