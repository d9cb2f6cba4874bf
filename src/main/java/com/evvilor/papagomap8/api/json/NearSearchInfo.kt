/*
 * Describes one place in a nearby search result, which Gson fills from JSON keys spelled like
 * these properties, including the nested geometry.
 */
package com.evvilor.papagomap8.api.json

data class NearSearchInfo (
    var formatted_address: String = "",
    var geometry: GeoCodeGeometry = GeoCodeGeometry(),
    var id: String = "",
    var place_id: String = "",
    var name: String = "",
    var tel: String = "",
    var city: String = "",
    var town: String = "",
    var type: String = "",
    var chain: String = "",
    var branch: String = "",
    var cat: String = "",
    var distance: Double = 0.0
)
