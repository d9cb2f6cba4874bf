/*
 * Carries one place from a search-detail response as immutable values, with a nested Geometry for
 * its location.
 */
package com.evvilor.papagomap8.api.json

/**
 * Every property is non-null and has no default, so each one must be supplied at construction.
 */
data class SearchDetailPOI(
    val formatted_address: String,
    val geometry: Geometry,
    val id: String,
    val place_id: String,
    val name: String,
    val tel: String,
    val city: String,
    val town: String,
    val type: String,
    val chain: String,
    val branch: String,
    val cat: String,
)
