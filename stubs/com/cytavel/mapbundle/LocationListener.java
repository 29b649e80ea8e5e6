// Stand-in for the company's location bundle: told when a location is known.
package com.cytavel.mapbundle;

public interface LocationListener {
    default void onLocationChanged(LocationManager.LatLng latLng) {
    }
}
