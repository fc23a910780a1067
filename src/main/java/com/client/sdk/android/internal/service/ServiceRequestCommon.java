/*
 * Runs a subclass's network call under RoboSpice and shapes how its failures come back. RoboSpice
 * calls loadDataFromNetwork, which runs the subclass's doLoadDataFromNetwork and turns an HTTP 401
 * Retrofit error into a DonkyUnauthorisedException; every other error passes through unchanged.
 * The retry policy is fixed once, in the constructor, from getMaxRetries. By default there is no
 * policy at all; otherwise a MaxRetriesPolicy resends after ordinary failures but stops at the
 * first failure whose cause is a DonkyException. Subclasses call checkCanLoad before they touch
 * getService.
 */
package com.client.sdk.android.internal.service;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyUnauthorisedException;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Base of every request sent through a {@link DonkyService}. The call itself is made in
 * {@link #doLoadDataFromNetwork()}; an HTTP 401 answer comes out of the request as a
 * {@link DonkyUnauthorisedException}, which RoboSpice hands on as the cause of the failure, so
 * the listener can log in again and resend.
 *
 * @param <R> the response type
 * @param <I> the Retrofit interface the request calls
 */
public abstract class ServiceRequestCommon<R extends ServiceResponse, I> extends RetrofitSpiceRequest<R, I> {

    private static final int HTTP_UNAUTHORISED = 401;

    private final Logger log = LoggerFactory.getLogger(ServiceRequestCommon.class);

    protected ConfigurationControllerInternal configurationController;

    protected ServiceRequestCommon(Class<R> responseClass, Class<I> retrofitInterface,
            ConfigurationControllerInternal configurationController) {
        super(responseClass, retrofitInterface);
        // Set before getMaxRetries runs, so an override may already read it.
        this.configurationController = configurationController;
        // getMaxRetries runs here, before any subclass constructor body, so an override sees this
        // class's configurationController but none of the subclass's own fields; it should return
        // a fixed value.
        Integer maxRetries = getMaxRetries();
        setRetryPolicy(maxRetries == null ? null : new MaxRetriesPolicy(maxRetries));
    }

    /**
     * Makes the call.
     */
    public abstract R doLoadDataFromNetwork() throws Exception;

    @Override
    public R loadDataFromNetwork() throws Exception {
        try {
            return doLoadDataFromNetwork();
        } catch (RetrofitError e) {
            // getResponse is null when no HTTP answer came back, as with no connection or a
            // timeout, so only a real 401 answer is turned into the unauthorised exception.
            if (e.getResponse() != null && e.getResponse().getStatus() == HTTP_UNAUTHORISED) {
                log.warn("Request refused as unauthorised: " + e.getUrl());
                throw new DonkyUnauthorisedException("Unauthorised: " + e.getUrl(), e);
            }
            // Rethrown as it was, so the listener and the retry policy see the original Retrofit
            // error.
            throw e;
        }
    }

    /**
     * Called first thing in each {@link #doLoadDataFromNetwork()}: stops a request that was
     * cancelled, or that no service has been given to, before it is sent.
     */
    protected void checkCanLoad() throws Exception {
        // Cancellation is reported as a DonkyException, so under MaxRetriesPolicy it is treated as
        // final and not resent.
        if (isCancelled()) {
            throw new DonkyException(getClass().getSimpleName() + " was cancelled");
        }
        // getService stays null until the request runs in a DonkyService. The
        // IllegalStateException is not a DonkyException, so MaxRetriesPolicy retries it like a
        // network failure.
        if (getService() == null) {
            throw new IllegalStateException("No service for " + getRetrofitedInterfaceClass().getName());
        }
    }

    /**
     * @return how many times a request whose call failed is sent again; null (the default) sends
     *         it only once
     */
    protected Integer getMaxRetries() {
        return null;
    }

    /**
     * Sends a failed request again up to the given number of times, DefaultRetryPolicy's delay
     * apart, unless the failure was the SDK's own (unauthorised, forbidden...): that one is handed
     * to the listener at once.
     */
    private static class MaxRetriesPolicy extends DefaultRetryPolicy {

        /**
         * Set by each retry call; true makes getRetryCount report zero, so RoboSpice gives up
         * after this failure.
         */
        private boolean lastFailureFinal;

        /**
         * With maxRetries 2 the count starts at 3; failures take it to 2, 1 and then 0, so the
         * request is sent at most three times in all.
         */
        private MaxRetriesPolicy(int maxRetries) {
            // RoboSpice sends the request again while the count left after a failure is above zero.
            super(maxRetries + 1, DEFAULT_DELAY_BEFORE_RETRY, DEFAULT_BACKOFF_MULT);
        }

        @Override
        public void retry(SpiceException e) {
            // A null exception counts as an ordinary failure. The flag is worked out again on
            // every failure, so an earlier final failure does not carry over.
            lastFailureFinal = e != null && e.getCause() instanceof DonkyException;
            // Skipping super.retry leaves the count and delay as they were; the zero from
            // getRetryCount is what ends the retries.
            if (!lastFailureFinal) {
                super.retry(e);
            }
        }

        @Override
        public int getRetryCount() {
            return lastFailureFinal ? 0 : super.getRetryCount();
        }
    }
}
