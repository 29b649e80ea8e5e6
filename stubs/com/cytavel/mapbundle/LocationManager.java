// Stand-in for the company's location bundle: no device location here; a host may set one, and
// requestLocation answers listeners with what is set.
package com.cytavel.mapbundle;

import android.content.Context;

public class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();
    private static final LatLng UNKNOWN = new LatLng(0, 0);
    private volatile LatLng current;

    public static LocationManager getInstance() { return INSTANCE; }

    /** The last known location, 0,0 when none is known (the bundle's position is never null). */
    public LatLng getCurrentLatLng() { return current != null ? current : UNKNOWN; }

    /** The last known location, 0,0 when none is known. */
    public LatLng getLocation() { return getCurrentLatLng(); }


    /** Starts locating: no location source here, so the location stays the one a host set. */
    public void b(android.content.Context context) { }
    public void setCurrentLatLng(LatLng latLng) { current = latLng; }

    public void requestLocation(Context context, LocationListener listener) {
        if (current != null) listener.onLocationChanged(current);
    }

    public static class LatLng {
        public final double latitude;
        public final double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
