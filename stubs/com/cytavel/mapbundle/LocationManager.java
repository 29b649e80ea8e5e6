// Stand-in for the company's location bundle: no device location here, a host may set one.
package com.cytavel.mapbundle;

public class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();
    private volatile LatLng current;

    public static LocationManager getInstance() { return INSTANCE; }

    public LatLng getCurrentLatLng() { return current; }

    /** Starts locating: no location source here, so the location stays the one a host set. */
    public void b(android.content.Context context) { }
    public void setCurrentLatLng(LatLng latLng) { current = latLng; }

    public static class LatLng {
        public final double latitude;
        public final double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
