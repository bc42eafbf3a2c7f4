package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (the library is not served here):
 * builds jobs and hands them to its {@link Driver}, which runs each one through the app's own
 * JobService when its trigger is due.
 */
public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job, replacing one with the same tag only if the job says so. */
    public int schedule(Job job) {
        return driver.schedule(job);
    }

    /** Cancels the scheduled job with this tag, if any. */
    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
