package com.evvilor.papagomap8.api.json

/**
 * The "geometry" object of a nearby search result; absent keys keep the defaults.
 */
data class GeoCodeGeometry(
    var location: GeoCodeLocation = GeoCodeLocation()
) {
    data class GeoCodeLocation(var lat: Double = 0.0, var lng: Double = 0.0)
}
