/*
 * Holds the builder's values as given; only tag, service, extras and the recurring flag reach the
 * JobService, through toBundle.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for firebase-jobdispatcher's Job: a description of work for a JobService, made by
 * {@link Job.Builder} and handed to {@link FirebaseJobDispatcher#schedule(Job)}.
 */
public final class Job implements JobParameters {

    static final String KEY_TAG = "tag";
    static final String KEY_SERVICE = "service";
    static final String KEY_EXTRAS = "extras";
    static final String KEY_RECURRING = "recurring";

    private final String tag;
    private final String service;
    private final Bundle extras;
    private final boolean recurring;
    private final boolean replaceCurrent;
    private final JobTrigger trigger;
    private final RetryStrategy retryStrategy;
    private final int[] constraints;

    private Job(Builder builder) {
        tag = builder.tag;
        service = builder.service;
        extras = builder.extras;
        recurring = builder.recurring;
        replaceCurrent = builder.replaceCurrent;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public JobTrigger getTrigger() {
        return trigger;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public int[] getConstraints() {
        return constraints;
    }

    /** What the JobService needs to run the job, as intent extras. */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAG, tag);
        bundle.putString(KEY_SERVICE, service);
        bundle.putBundle(KEY_EXTRAS, extras);
        bundle.putBoolean(KEY_RECURRING, recurring);
        return bundle;
    }

    /** The parameters a JobService gets for a job started with {@link #toBundle()}. */
    static JobParameters fromBundle(final Bundle bundle) {
        return new JobParameters() {
            @Override
            public String getTag() {
                return bundle.getString(KEY_TAG);
            }

            @Override
            public String getService() {
                return bundle.getString(KEY_SERVICE);
            }

            @Override
            public Bundle getExtras() {
                return bundle.getBundle(KEY_EXTRAS);
            }
        };
    }

    /** Builds a Job; service and tag are required. */
    public static final class Builder {
        private String tag;
        private String service;
        private Bundle extras;
        private boolean recurring;
        private boolean replaceCurrent;
        /**
         * Defaults to a 0 to 30 second window, so the stub driver starts the job at once; the
         * library's default is Trigger.NOW.
         */
        private JobTrigger trigger = new JobTrigger.ExecutionWindowTrigger(0, 30);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass == null ? null : serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints == null ? new int[0] : constraints;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** @throws IllegalStateException when the service or the tag is missing */
        public Job build() {
            // Checks only that service and tag are set and throws IllegalStateException; the
            // library runs its job validator and throws its ValidationException.
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
