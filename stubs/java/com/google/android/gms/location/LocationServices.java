// Stand-in for Google Play Services' com.google.android.gms.location.LocationServices (not served by any
// reachable registry). The fused provider hands on the device's last known location from Android's
// LocationManager, when there is one.
package com.google.android.gms.location;

import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    /** The API token passed to GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        private FusedLocationProviderApi() {
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            LocationManager locationManager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            List<String> providers = locationManager.getProviders(true);
            // High accuracy asks for the satellite fix first; otherwise the newest fix of any provider.
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    && providers.contains(LocationManager.GPS_PROVIDER)) {
                Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gps != null) {
                    listener.onLocationChanged(gps);
                    return;
                }
            }
            Location best = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                listener.onLocationChanged(best);
            }
        }
    }
}
