// Plain stand-in for Google Play services' LocationCallback (play-services-location): the
// LocationManager-based FusedLocationProviderClient stand-in calls it with each update.
package com.google.android.gms.location;

/**
 * Lacks Play services' onLocationAvailability callback.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
