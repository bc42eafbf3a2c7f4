package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for firebase-jobdispatcher's JobParameters (the library is not served here): what a
 * JobService learns about the job it runs.
 */
public interface JobParameters {

    /** The job's tag, unique within the app. */
    String getTag();

    /** The class name of the JobService that runs the job. */
    String getService();

    /** The extras given when the job was built, or null. */
    Bundle getExtras();
}
