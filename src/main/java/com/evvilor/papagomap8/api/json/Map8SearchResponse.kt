/*
 * Holds a place search reply parsed from JSON by Gson, which fills each snake_case property from
 * the JSON key spelled the same.
 */
package com.evvilor.papagomap8.api.json

import com.google.gson.Gson

data class Map8SearchResponse (
    var html_attribution: List<String> = emptyList(),
    var status: String = "",
    var predictions: List<Prediction> = emptyList()
) {
    data class Prediction(
        val id: String,
        val place_id: String,
        val name: String,
        val city: String,
        val town: String,
        val type: String,
        val cat: String,
        val distance: Double
    ) {
        /**
         * Only the name is returned, so a prediction shows as its place name when turned into
         * text.
         */
        override fun toString(): String { return name }
    }

    companion object {
        /**
         * Parse errors are not caught here, so malformed JSON throws to the caller.
         */
        fun fromJsonString(jsonStr: String) : Map8SearchResponse = Gson().fromJson(jsonStr, Map8SearchResponse::class.java)
    }
}
