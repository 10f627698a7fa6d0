// Stand-in for Firebase JobDispatcher's Job (com.firebase:firebase-jobdispatcher): a job's service,
// tag, extras and scheduling rules, made with FirebaseJobDispatcher.newJobBuilder().
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    private final String service;
    private final String tag;
    private final Bundle extras;
    final boolean recurring;
    final boolean replaceCurrent;
    final JobTrigger trigger;
    final int lifetime;
    final int[] constraints;
    final RetryStrategy retryStrategy;

    private Job(Builder builder) {
        service = builder.service == null ? null : builder.service.getName();
        tag = builder.tag;
        extras = builder.extras;
        recurring = builder.recurring;
        replaceCurrent = builder.replaceCurrent;
        trigger = builder.trigger;
        lifetime = builder.lifetime;
        constraints = builder.constraints;
        retryStrategy = builder.retryStrategy;
    }

    /** The JobService subclass's class name. */
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private boolean recurring;
        private boolean replaceCurrent;
        private JobTrigger trigger = Trigger.NOW;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private int[] constraints = new int[0];
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            this.service = serviceClass;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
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

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /**
         * build() checks nothing here, so a job with no service or tag is still built. The
         * library's build() validates the builder and throws a ValidationException for an invalid
         * job.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
