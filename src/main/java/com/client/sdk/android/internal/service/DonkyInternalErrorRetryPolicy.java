package com.client.sdk.android.internal.service;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

/**
 * Isolates exponential backoff logic in case of an internal error
 * 
 */
public class DonkyInternalErrorRetryPolicy implements RetryPolicy {
	
    /**
     * Also used by GCMControllerInternal as the loop start, so changing it changes both retry
     * counts and the largest delay.
     */
    public static final int RETRIES = 16;
    private int retryCount;

    public DonkyInternalErrorRetryPolicy() {
        retryCount = RETRIES;
    }

    /**
     * 
     * @param retryCount remaining number of retries
     * 
     * @return milliseconds
     */
    public static long getDelay(int retryCount) {
        // Delay doubles as retries are used up: 16 left gives 2^0 * 1000 = 1000 ms, 15 left gives
        // 2000 ms, 0 left gives 2^16 * 1000 = 65536000 ms.
        return (long) Math.pow(2, RETRIES - retryCount) * 1000;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public long getDelayBeforeRetry() {
        return getDelay(retryCount);
    }

    @Override
    public void retry(SpiceException e) {
        // Each failed attempt lowers the remaining count, which both ends retrying at zero and
        // doubles the next delay.
        --retryCount;
    }

}
