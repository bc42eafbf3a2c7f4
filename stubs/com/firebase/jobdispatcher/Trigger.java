package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's Trigger factory.
 */
public final class Trigger {

    private Trigger() {
    }

    /**
     * A trigger that is due between windowStart and windowEnd seconds from scheduling. The
     * stand-in dispatcher runs the job at windowStart.
     */
    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Window start can't be negative or after window end");
        }
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}
