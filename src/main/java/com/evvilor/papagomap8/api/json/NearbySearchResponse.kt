/*
 * Wraps a nearby search reply, a status plus a list of places, parsed from JSON by Gson.
 */
package com.evvilor.papagomap8.api.json

import com.google.gson.Gson

data class NearbySearchResponse (
    var html_attribution: List<String> = emptyList(),
    var results: List<NearSearchInfo> = emptyList(),
    var status: String = ""
) {

    companion object {
        fun fromJsonString(jsonStr: String) : NearbySearchResponse? {
            return try {
                Gson().fromJson(jsonStr, NearbySearchResponse::class.java)
            } catch (e: Exception) {
                println(e)
                null
            }
        }
    }
}
