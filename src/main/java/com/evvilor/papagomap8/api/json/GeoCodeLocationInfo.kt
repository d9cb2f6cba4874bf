/*
 * Holds one geocoding result parsed from JSON, with its address, coordinates nested in geometry
 * then location, identifiers, place level and a likelihood score.
 */
package com.evvilor.papagomap8.api.json

data class GeoCodeLocationInfo(
    val formatted_address: String,
    val geometry: GeoCodeGeometry,
    val id: String,
    val place_id: String,
    val name: String,
    val city: String,
    val town: String,
    val type: String,
    val level: String,
    val likelihood: Double,
    val authoritative: String) {
    /**
     * The flag arrives as a string and is compared with "true" ignoring case, so "TRUE" gives true
     * and any other text gives false.
     */
    fun isAuthoritative() = authoritative.equals("true", true)

    data class GeoCodeGeometry(val location: GeoCodeLocation) {
        data class GeoCodeLocation(val lat: Double, val lng: Double)
    }
}
