// Plain stand-in for Google Play services' LocationServices (play-services-location). The real
// library needs the Google Play services app, which can't run here; this one works on Android's own
// LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
