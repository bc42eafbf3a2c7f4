/*
 * Keeps jobs in this process instead of handing them to Play services: three maps keyed by tag
 * hold pending runnables, jobs and retry counts, a main-looper handler fires each job at its
 * window start rather than anywhere in the window, and the driver starts the JobService itself.
 */
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for firebase-jobdispatcher's GooglePlayDriver. There is no Play services scheduler
 * here: the driver keeps the jobs itself on the main looper and, when a job's trigger is due
 * (at the start of its execution window), starts the app's own JobService with the job.
 * A job that its service finishes with "reschedule" runs again after its retry backoff.
 */
public final class GooglePlayDriver implements Driver {

    /**
     * Most recently built driver, which JobService.jobFinished reaches through onJobFinished.
     */
    private static GooglePlayDriver sLatest;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();
    private final Map<String, Job> jobs = new HashMap<>();
    private final Map<String, Integer> retries = new HashMap<>();

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sLatest = this;
    }

    @Override
    public synchronized int schedule(Job job) {
        String tag = job.getTag();
        if (pending.containsKey(tag)) {
            if (!job.shouldReplaceCurrent()) {
                return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
            }
            handler.removeCallbacks(pending.remove(tag));
        }
        retries.remove(tag);
        // Job constraints are never read, so a job runs without waiting for the network or
        // charging conditions the library would wait for.
        post(job, windowStartSeconds(job));
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    @Override
    public synchronized int cancel(String tag) {
        Runnable runnable = pending.remove(tag);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        jobs.remove(tag);
        retries.remove(tag);
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    private static int windowStartSeconds(Job job) {
        JobTrigger trigger = job.getTrigger();
        if (trigger instanceof JobTrigger.ExecutionWindowTrigger) {
            return ((JobTrigger.ExecutionWindowTrigger) trigger).getWindowStart();
        }
        return 0;
    }

    private void post(final Job job, int delaySeconds) {
        final String tag = job.getTag();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (GooglePlayDriver.this) {
                    if (pending.get(tag) != this) {
                        return;
                    }
                    pending.remove(tag);
                    if (job.isRecurring()) {
                        post(job, Math.max(1, windowStartSeconds(job)));
                    }
                }
                start(job);
            }
        };
        pending.put(tag, runnable);
        jobs.put(tag, job);
        handler.postDelayed(runnable, delaySeconds * 1000L);
    }

    private void start(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE);
        intent.setComponent(new ComponentName(context, job.getService()));
        intent.putExtras(job.toBundle());
        context.startService(intent);
    }

    /** Called by a JobService when it finished a job; reschedules it when asked to. */
    static void onJobFinished(JobParameters params, boolean needsReschedule) {
        GooglePlayDriver driver = sLatest;
        if (driver == null || params == null) {
            return;
        }
        synchronized (driver) {
            Job job = driver.jobs.get(params.getTag());
            if (job == null) {
                return;
            }
            if (!needsReschedule) {
                if (!job.isRecurring()) {
                    driver.jobs.remove(job.getTag());
                }
                driver.retries.remove(job.getTag());
                return;
            }
            if (driver.pending.containsKey(job.getTag())) {
                return;
            }
            Integer previous = driver.retries.get(job.getTag());
            int attempt = previous == null ? 1 : previous + 1;
            driver.retries.put(job.getTag(), attempt);
            driver.post(job, job.getRetryStrategy().backoffSeconds(attempt));
        }
    }
}
