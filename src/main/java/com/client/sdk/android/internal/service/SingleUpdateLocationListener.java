package com.client.sdk.android.internal.service;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * SingleUpdateLocationListener
 * 
 *         Wrapper on LocationListener that allows to implement timeout for the
 *         location update
 * 
 */
public class SingleUpdateLocationListener implements LocationListener {

    private final LocationManager locationManager;
    private final TimedLocationListener locationListener;

    private final Handler timeoutHandler;
    private final Runnable timeoutRunnable;

    public SingleUpdateLocationListener(LocationManager locationManager,
            final TimedLocationListener locationListener) {

        this.locationManager = locationManager;
        this.locationListener = locationListener;

        timeoutHandler = locationListener.getTimeoutHandler();

        // When location times out
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops updates before reporting the timeout so no location can arrive after
                // timedOut.
                cancelGetLocation();
                locationListener.timedOut();
            }
        };

        // Queue up the timeout task
        long timeout = locationListener.getTimeoutMillis();
        // The timeout starts as soon as the listener is built, before updates are requested, so it
        // also covers the time spent registering.
        timeoutHandler.postDelayed(timeoutRunnable, timeout);
    }

    @Override
    public void onLocationChanged(Location location) {

        if (timeoutHandler != null) {
            // The pending timeout must be removed first, otherwise timedOut could still fire after
            // a location was delivered.
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        // Only one update is wanted, so updates stop after the first location.
        cancelGetLocation();

        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Cancels the Location retrieval
     */
    public void cancelGetLocation() {
        // Needs the same instance that was registered with the LocationManager for removal to take
        // effect.
        locationManager.removeUpdates(this);
    }

    /**
     * TimedLocationListener
     * 
     *         Interface to implement location request timeouts
     */
    public interface TimedLocationListener {

        /**
         * Returns the handler on which the timeout Runnable should run
         * 
         * @return
         */
        Handler getTimeoutHandler();

        /**
         * Returns timeout delay
         * 
         * @return
         */
        long getTimeoutMillis();

        /**
         * Called with received location
         */
        void onLocationChanged(Location location);

        /**
         * Will be called in case of a timeout
         */
        void timedOut();
    }
}
