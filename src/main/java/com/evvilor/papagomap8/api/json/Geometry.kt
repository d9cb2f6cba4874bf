package com.evvilor.papagomap8.api.json

/**
 * The "geometry" object of a place detail: its location.
 */
data class Geometry(val location: Location) {
    data class Location(val lat: Double, val lng: Double)
}
