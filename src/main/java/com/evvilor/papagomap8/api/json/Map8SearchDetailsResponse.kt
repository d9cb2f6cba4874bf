/*
 * Wraps a map search details reply holding one point of interest, a status and attribution lines.
 */
package com.evvilor.papagomap8.api.json

import com.google.gson.Gson

data class Map8SearchDetailsResponse(
    var htmlAttribution: MutableList<String>? = null,
    var result: SearchDetailPOI? = null,
    var status: String? = null
)
{
    companion object {
        /**
         * All fields are nullable with null defaults, so a key missing from the JSON leaves its
         * field null.
         */
        fun fromJsonString(jsonStr: String): Map8SearchDetailsResponse {
            return Gson().fromJson(jsonStr, Map8SearchDetailsResponse::class.java)
        }
    }
}
