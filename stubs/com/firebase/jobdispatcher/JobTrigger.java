package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's JobTrigger: when a scheduled job becomes due.
 */
public class JobTrigger {

    JobTrigger() {
    }

    /** Due between windowStart and windowEnd seconds after scheduling. */
    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() {
            return windowStart;
        }

        public int getWindowEnd() {
            return windowEnd;
        }
    }
}
