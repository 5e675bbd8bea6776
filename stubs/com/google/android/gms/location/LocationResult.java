// Plain stand-in for Google Play services' LocationResult (play-services-location): the locations of
// one update from the LocationManager-based FusedLocationProviderClient stand-in.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
