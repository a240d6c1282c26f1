// Stands in for Netroid's DefaultRetryPolicy (com.duowan.mobile.netroid): the timeout of each
// attempt and how many times a request is retried after a network failure.
package com.duowan.mobile.netroid;

public class DefaultRetryPolicy {

    private final int mInitialTimeoutMs;
    private final int mMaxRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy() {
        this(10000, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mInitialTimeoutMs = initialTimeoutMs;
        mMaxRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    /** Connect and read timeout of attempt 0, 1, ...: the first one times the multiplier per retry. */
    public int getTimeout(int attempt) {
        return (int) (mInitialTimeoutMs * Math.pow(mBackoffMultiplier, attempt));
    }

    public int getMaxRetries() {
        return mMaxRetries;
    }
}
