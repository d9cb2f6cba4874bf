/*
 * Checks the JSON parsing of the map search, search details, geocode and nearby search answers.
 * Each response type's Companion.fromJsonString reads a sample string, and the assertions read the
 * values back through the getters. A second test pins down how each type reacts to broken JSON.
 */
package com.evvilor.papagomap8.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;

public class JsonTest {
	@Test
	public void readsTheMapSearchAnswers() {
		Map8SearchResponse search = Map8SearchResponse.Companion.fromJsonString("{\"status\":\"OK\",\"predictions\":"
				+ "[{\"id\":\"1\",\"place_id\":\"p1\",\"name\":\"Harbour\",\"city\":\"C\",\"town\":\"T\",\"distance\":12.5}]}");
		// The prediction's string form is its name alone, so the joined text reads status, name
		// and distance.
		assertEquals("OK Harbour 12.5", search.getStatus() + " " + search.getPredictions().get(0) + " "
				+ search.getPredictions().get(0).getDistance());

		Map8SearchDetailsResponse details = Map8SearchDetailsResponse.Companion.fromJsonString("{\"status\":\"OK\","
				+ "\"result\":{\"name\":\"Harbour\",\"geometry\":{\"location\":{\"lat\":25.1,\"lng\":121.5}}}}");
		assertEquals(121.5, details.getResult().getGeometry().getLocation().getLng(), 0);

		GeoCodeResponse geo = GeoCodeResponse.Companion.fromJsonString("{\"results\":[{\"name\":\"Hall\","
				+ "\"authoritative\":\"TRUE\",\"geometry\":{\"location\":{\"lat\":25.2,\"lng\":121.6}}}]}");
		assertTrue(geo.getResults().get(0).isAuthoritative());
		assertEquals(25.2, geo.getResults().get(0).getGeometry().getLocation().getLat(), 0);
		// The sample has no status, and it reads back as an empty string rather than null.
		assertEquals("", geo.getStatus());

		NearbySearchResponse near = NearbySearchResponse.Companion.fromJsonString("{\"results\":[{\"name\":\"Cafe\","
				+ "\"geometry\":{\"location\":{\"lat\":25.3}}}]}");
		NearSearchInfo cafe = near.getResults().get(0);
		// The location has no lng and the result has no tel, so they read back as 0.0 and an empty
		// string, which leaves the trailing space.
		assertEquals("Cafe 25.3 0.0 ", cafe.getName() + " " + cafe.getGeometry().getLocation().getLat() + " "
				+ cafe.getGeometry().getLocation().getLng() + " " + cafe.getTel());
	}

	@Test
	public void malformedJsonIsNullForNearbyAndThrowsForTheOthers() {
		// Nearby search returns null on truncated input, while the other two types let Gson's
		// JsonSyntaxException out.
		assertNull(NearbySearchResponse.Companion.fromJsonString("{\"results\":"));
		assertThrows(JsonSyntaxException.class, () -> Map8SearchResponse.Companion.fromJsonString("{\"status\":"));
		assertThrows(JsonSyntaxException.class, () -> GeoCodeResponse.Companion.fromJsonString("[1,"));
	}
}
