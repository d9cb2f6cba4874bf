/*
 * Wraps a geocoding reply: status, attribution lines and a list of location results.
 */
package com.evvilor.papagomap8.api.json

import com.google.gson.Gson

data class GeoCodeResponse(
    var html_attribution: List<String> = listOf(),
    var results: List<GeoCodeLocationInfo> = listOf(),
    var status: String = ""
) {
    companion object {
        /**
         * Gson matches JSON keys to field names as written, such as html_attribution, and each
         * call builds a new Gson instance.
         */
        fun fromJsonString(jsonStr: String): GeoCodeResponse {
            return Gson().fromJson(jsonStr, GeoCodeResponse::class.java)
        }
    }
}
