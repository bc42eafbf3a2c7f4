package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's Driver: the backend that keeps scheduled jobs and starts
 * them when they are due.
 */
public interface Driver {

    /** @return {@link FirebaseJobDispatcher#SCHEDULE_RESULT_SUCCESS} or an error code */
    int schedule(Job job);

    /** @return {@link FirebaseJobDispatcher#CANCEL_RESULT_SUCCESS} */
    int cancel(String tag);
}
