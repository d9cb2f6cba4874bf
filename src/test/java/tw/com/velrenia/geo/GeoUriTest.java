/*
 * Checks that GeoUri reads both the parameter form (geo:lat,lng;key=value&...) and the query form
 * (geo:lat,lng?q=...), keeps coordinates as integers in millionths of a degree, and writes a POI
 * back in either form. It also checks that reading and writing ignore a locale with decimal
 * commas, and that PoiFreeTextParser finds a phone number and a geo URI in prose.
 */
package tw.com.velrenia.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GeoUriTest {
	@Test
	public void parsesBothFormsAndWritesThemBack() {
		GeoUri rfc = GeoUri.parse(Uri.parse("geo:25.0339639,121.5644722;name=Tower&tel=0281018800&zoom=15"));
		// Latitude goes into y and is rounded at six decimals: 25.0339639 × 1,000,000 =
		// 25033963.9, which is stored as 25033964.
		assertEquals(25033964, rfc.getProfilePoiGpsDataData().gpsDataData.y);
		assertEquals(121564472, rfc.getProfilePoiGpsDataData().gpsDataData.x);
		// name and tel fill POI fields, while a key with no field, such as zoom, stays in
		// getGeoExtraParams.
		assertEquals("Tower 0281018800 15", rfc.getProfilePoiGpsDataData().name + " " + rfc.getProfilePoiGpsDataData().tel
				+ " " + rfc.getGeoExtraParams().get("zoom"));
		GeoUri google = GeoUri.parse(Uri.parse("geo:25.033964,121.564472?q=Tower Taipei"));
		assertEquals("Tower Taipei", google.getGeoExtraParams().get("q"));
		assertEquals("25.033964,121.564472", GeoUri.toCoordinateString(25033964, 121564472));

		ProfilePoiGpsDataData poi = new ProfilePoiGpsDataData();
		poi.gpsDataData.y = 25033964;
		poi.gpsDataData.x = 121564472;
		poi.name = "Tower 101";
		GeoUri made = GeoUri.parse(poi);
		// toString writes the query form with the name form-encoded, so a space becomes +, while
		// toStringRfc8570 carries the name as a parameter.
		assertEquals("geo:25.033964,121.564472?q=Tower+101", made.toString());
		assertEquals("geo:25.033964,121.564472;name=Tower+101", made.toStringRfc8570());
		assertEquals("Tower 101", made.getTitle());
		// The test expects a negative latitude to be refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> GeoUri.parse(Uri.parse("geo:-25.0,121.5")));
	}

	/** A device whose locale writes decimal commas, and a place that has only a photo. */
	@Test
	public void commaLocaleAndAPhotoOnlyPlace() {
		// The default locale is saved here and put back in finally, so later tests in the same JVM
		// keep it even if an assertion fails.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(25033964, GeoUri.parse(Uri.parse("geo:25.0339639,121.5644722;name=X")).getProfilePoiGpsDataData().gpsDataData.y);
			assertEquals("25.033964,121.564472", GeoUri.toCoordinateString(25033964, 121564472));
		} finally {
			Locale.setDefault(before);
		}
		ProfilePoiGpsDataData poi = new ProfilePoiGpsDataData();
		poi.gpsDataData.y = 25033964;
		poi.gpsDataData.x = 121564472;
		poi.photoUrl = "http://photos.example/1.jpg";
		GeoUri made = GeoUri.parse(poi);
		// Without a name, the query form still writes an empty q, and only the parameter form
		// carries the photo URL, percent-encoded.
		assertEquals("geo:25.033964,121.564472?q=", made.toString());
		assertEquals("geo:25.033964,121.564472;photoUrl=http%3A%2F%2Fphotos.example%2F1.jpg", made.toStringRfc8570());
	}

	@Test
	public void freeTextGivesTelAndGeo() {
		ArrayList<ProfilePoiGpsDataData> hits = PoiFreeTextParser.parse("Call 02-8101-8800 or go to geo:25.033964,121.564472;name=X");
		assertEquals(2, hits.size());
		// The phone hit comes first, with its dashes removed: 02-8101-8800 becomes 0281018800.
		assertEquals("0281018800", hits.get(0).tel);
		assertEquals("X 121564472", hits.get(1).name + " " + hits.get(1).gpsDataData.x);
	}
}
