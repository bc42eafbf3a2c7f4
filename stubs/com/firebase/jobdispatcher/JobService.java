package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for firebase-jobdispatcher's JobService: the app's service that runs scheduled jobs.
 * The stand-in driver starts it with {@link #ACTION_EXECUTE} and the job in the intent extras;
 * the service then calls {@link #onStartJob(JobParameters)}.
 */
public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    private int runningJobs;

    /**
     * Runs the job. Return true when work goes on in the background; then call
     * {@link #jobFinished(JobParameters, boolean)} when it is done.
     */
    public abstract boolean onStartJob(JobParameters job);

    /** The job is stopped before it finished; return true to have it retried. */
    public abstract boolean onStopJob(JobParameters job);

    /** Tells the dispatcher that the job is done, or that it should run again later. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        GooglePlayDriver.onJobFinished(job, needsReschedule);
        synchronized (this) {
            runningJobs = Math.max(0, runningJobs - 1);
            if (runningJobs == 0) {
                stopSelf();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                JobParameters params = Job.fromBundle(extras);
                synchronized (this) {
                    runningJobs++;
                }
                if (!onStartJob(params)) {
                    jobFinished(params, false);
                }
                return START_NOT_STICKY;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
