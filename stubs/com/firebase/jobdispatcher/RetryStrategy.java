// Stand-in for Firebase JobDispatcher's RetryStrategy (com.firebase:firebase-jobdispatcher): how
// long to wait before running again a job that asked to be rescheduled.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    /** 30 seconds, doubled on each further attempt, at most an hour. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    RetryStrategy(int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }

    /** The delay before retry number attempt (1 for the first retry). */
    long delayMillis(int attempt) {
        long seconds = (long) initialBackoffSeconds << Math.min(attempt - 1, 20);
        return Math.min(seconds, maximumBackoffSeconds) * 1000L;
    }
}
