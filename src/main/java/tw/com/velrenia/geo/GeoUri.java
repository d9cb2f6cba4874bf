/*
 * Converts between geo URIs and ProfilePoiGpsDataData points. parse(Uri) matches the
 * scheme-specific part first against a form with a ';' parameter list, then against a form with a
 * '?' query. It stores latitude and longitude as integer millionths of a degree, and routes name,
 * tel and photoUrl into the point and other keys into geoExtraParams. Every output method first
 * calls prepareUri, which builds a ';' string, a '?q=' string and a title from the point. It
 * caches them, so once they exist, later changes to the point are not reflected.
 */
package tw.com.velrenia.geo;

import android.net.Uri;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android specific geo Uri implementation, parsing and building
 * both rfc style and google maps style geo URIs.
 */
public class GeoUri {

    /**
     * Parameter strings of three characters or fewer, such as "a=b", are ignored by extractParams.
     */
    private static final int MIN_MEANINGFUL_PARAMS_STRING = 3;

    private static final String SCHEME_GEO = "geo";

    /**
     * These are compiled on first use by parse and then shared by every instance.
     */
    private static Pattern rfc8570Pattern, googleMapsPattern;
    private static Pattern dotRemoverPattern;

    // private constructor to prevent direct instantiation
    private GeoUri() {
    }

    /**
     * Instances have a given source URI. <code>null</code> when created from a <code>ProfilePoiGpsDataData</code>.
     */
    private Uri uri;

    /**
     * Set by either parse overload. prepareUri reads it without a null check, so it must be set
     * before any output method is called.
     */
    protected ProfilePoiGpsDataData profilePoiGpsDataData = null;

    /**
     * Instances have a map of extra parameters that are included in the URI. Might be <code>null</code>.
     */
    protected HashMap<String, String> geoExtraParams = null;

    /**
     * Cached by prepareUri. The title is the first non-null of name, address and tel.
     */
    protected String title = null;
    protected String stringUriRfc8570 = null;
    protected String stringUriGoogleMaps = null;

    /**
     * Takes a <code>Uri</code> instance and tries to interpret it as a geo URI.
     *
     * @param uri the URI to interpret.
     * @return A <code>GeoUri</code> instance.
     * @throws IllegalArgumentException if the URI does not match any supported geo URI syntax.
     */
    public static GeoUri parse(Uri uri) {
        String theSchemeSpecific;
        GeoUri newInstance;
        Matcher regexMatcher;

        if (dotRemoverPattern == null) {
            dotRemoverPattern = Pattern.compile("\\.");
        }

        newInstance = new GeoUri();
        newInstance.uri = uri;
        theSchemeSpecific = uri.getSchemeSpecificPart();

        // Matches only unsigned coordinates with a decimal point, followed by a ';' parameter
        // part, e.g. geo:25.0339,121.5645;name=Tower. Without ';', the '?' form is tried next.
        if (rfc8570Pattern == null) {
            rfc8570Pattern = Pattern.compile("(\\d{1,3}\\.\\d{1,9}).*?,(\\d{1,3}\\.\\d{1,9}).*?(,(\\d{1,6})){0,1}.*?;(.*)");
        }
        regexMatcher = rfc8570Pattern.matcher(theSchemeSpecific);
        if (regexMatcher.matches()) {
            // match rfc8570Pattern
            newInstance.profilePoiGpsDataData = new ProfilePoiGpsDataData();
            // Coordinates become integer millionths by formatting to six decimals and removing the
            // dot: 25.0339 gives "25.033900" and then 25033900. Group 1 goes to y and group 2 to
            // x.
            newInstance.profilePoiGpsDataData.gpsDataData.y = Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(regexMatcher.group(1)))).replaceAll(""));
            newInstance.profilePoiGpsDataData.gpsDataData.x = Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(regexMatcher.group(2)))).replaceAll(""));
            // Elevation is scaled the same way, so ",120" is stored as 120000000. Without an
            // elevation it is 0.
            newInstance.profilePoiGpsDataData.gpsDataData.elevation = (regexMatcher.group(4) == null) ? 0 : Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(regexMatcher.group(4)))).replaceAll(""));
            newInstance.extractParams(regexMatcher.group(5));
        }else {
            if (googleMapsPattern == null) {
                // Same coordinate syntax, but the parameters follow a '?', optionally starting
                // with q=.
                googleMapsPattern = Pattern.compile("(\\d{1,3}\\.\\d{1,9}).*?,(\\d{1,3}\\.\\d{1,9}).*?(,(\\d{1,6})){0,1}.*?\\?(q=){0,1}(.*)");
            }
            regexMatcher = googleMapsPattern.matcher(theSchemeSpecific);

            if (regexMatcher.matches()) {
                // matches googleMapsPattern
                newInstance.profilePoiGpsDataData = new ProfilePoiGpsDataData();
                newInstance.profilePoiGpsDataData.gpsDataData.y = Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(regexMatcher.group(1)))).replaceAll(""));
                newInstance.profilePoiGpsDataData.gpsDataData.x = Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(regexMatcher.group(2)))).replaceAll(""));
                // Group 4 lies inside group 3, so checking group 3 for null also covers group 4.
                newInstance.profilePoiGpsDataData.gpsDataData.elevation = (regexMatcher.group(3) == null) ? 0 : Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(regexMatcher.group(4)))).replaceAll(""));

                if (regexMatcher.group(5) == null) {
                    // without the "q=" prefix, the 6-th group is parsed as key=value parameters
                    newInstance.extractParams(regexMatcher.group(6));
                }else {
                    // With q=, the entire rest is kept unsplit as the q value, so name, tel and
                    // photoUrl are not extracted.
                    newInstance.geoExtraParams = new HashMap<String, String>();
                    newInstance.geoExtraParams.put("q", regexMatcher.group(6));
                }
            }else {
                // Anything else is rejected, including a geo URI with neither ';' nor '?' after
                // the coordinates.
                throw new IllegalArgumentException("Parsing failed - syntax error of given geo URI");
            }
        }
        
        return newInstance;
    }

    /**
     * Wraps an existing point by reference with no URI, so getUri returns null.
     */
    public static GeoUri parse(ProfilePoiGpsDataData ppgdd) {
        GeoUri newInstance = new GeoUri();
        newInstance.profilePoiGpsDataData = ppgdd;
        return newInstance;
    }

    /**
     * Given Uri as a <code>Uri</code> object as it looks after calling <code>parse(Uri)</code>.
     *
     * @return <code>Uri</code> instance, or <code>null</code> when created from a <code>ProfilePoiGpsDataData</code>.
     */
    public Uri getUri() {
        return this.uri;
    }

    public ProfilePoiGpsDataData getProfilePoiGpsDataData() {
        return profilePoiGpsDataData;
    }

    public HashMap<String, String> getGeoExtraParams() {
        return this.geoExtraParams;
    }

    private void extractParams(String inString) {
        String[] splitResult;
        String[] param;
        if (inString.length() <= MIN_MEANINGFUL_PARAMS_STRING) {
            return;
        }
        // Pairs are split on '&' or ';' and then on '='. Entries without exactly two parts, like
        // "flag" or "a=b=c", are dropped, and values are kept undecoded as given.
        splitResult = inString.split("(&|;)");
        for (String s : splitResult) {
            param = s.split("=");
            if (param.length == 2) {
                if (param[0].equals("name")) {
                    profilePoiGpsDataData.name = param[1];
                }else if (param[0].equals("tel")) {
                    profilePoiGpsDataData.tel = param[1];
                }else if (param[0].equals("photoUrl")) {
                    profilePoiGpsDataData.photoUrl = param[1];
                }else {
                    // Created only when an unknown key appears, so geoExtraParams stays null if
                    // every key is name, tel or photoUrl.
                    if (geoExtraParams == null) {
                        geoExtraParams = new HashMap<String, String>();
                    }
                    geoExtraParams.put(param[0], param[1]);
                }
            }
        }
    }

    public static String toCoordinateString(double y, double x) {
        // Turns millionths back into degrees with six decimals, using Locale.US so the separator
        // is a dot. For example, y 25033900 and x 121564500 give "25.033900,121.564500".
        return String.format(Locale.US, "%.06f", Double.valueOf((y / 1000000.0))) + "," + String.format(Locale.US, "%.06f", Double.valueOf((x / 1000000.0)));
    }

    /**
     * This mutable variant lets prepareUri add the scheme and parameters in place.
     */
    public static StringBuilder toCoordinateStringBuilder(double y, double x) {
        return new StringBuilder().append(String.format(Locale.US, "%.06f", Double.valueOf((y / 1000000.0)))).append(",").append(String.format(Locale.US, "%.06f", Double.valueOf((x / 1000000.0))));
    }

    private void prepareUri() {
        StringBuilder builder_rfc8570;
        StringBuilder builder_googleMaps;
        int coordinateEndOffset;

        // Runs once: after both strings are cached, later calls skip the build. While x or y is
        // still -1, nothing is built, so the strings and title stay null.
        if ((stringUriRfc8570 == null) && (profilePoiGpsDataData.gpsDataData != null)) {
            if ((profilePoiGpsDataData.gpsDataData.x != -1) && (profilePoiGpsDataData.gpsDataData.y != -1)) {
                builder_rfc8570 = toCoordinateStringBuilder(profilePoiGpsDataData.gpsDataData.y, profilePoiGpsDataData.gpsDataData.x);
                builder_googleMaps = toCoordinateStringBuilder(profilePoiGpsDataData.gpsDataData.y, profilePoiGpsDataData.gpsDataData.x);
                builder_rfc8570.insert(0, SCHEME_GEO + ":");
                builder_googleMaps.insert(0, SCHEME_GEO + ":");
                builder_rfc8570.append(";");
                builder_googleMaps.append("?q=");

                // Both builders share the "geo:lat,lon" prefix. The first parameter therefore
                // starts at this offset in the ';' form and two characters later in the '?q='
                // form.
                coordinateEndOffset = builder_rfc8570.length();
                String tmpString;

                if (profilePoiGpsDataData.name != null) {
                    // The one-argument URLEncoder.encode uses the platform default charset and
                    // turns spaces into '+'.
                    tmpString = URLEncoder.encode(profilePoiGpsDataData.name);

                    builder_rfc8570.append("&name=");
                    builder_rfc8570.append(tmpString);
                    builder_googleMaps.append("+");
                    builder_googleMaps.append(tmpString);

                    if (title == null) {
                        title = profilePoiGpsDataData.name;
                    }
                }

                if (profilePoiGpsDataData.address != null) {
                    tmpString = URLEncoder.encode(profilePoiGpsDataData.address);

                    builder_rfc8570.append("&address=");
                    builder_rfc8570.append(tmpString);
                    builder_googleMaps.append("+");
                    builder_googleMaps.append(tmpString);

                    if (title == null) {
                        title = profilePoiGpsDataData.address;
                    }
                }

                if (profilePoiGpsDataData.tel != null) {
                    tmpString = URLEncoder.encode(profilePoiGpsDataData.tel);

                    builder_rfc8570.append("&tel=");
                    builder_rfc8570.append(tmpString);
                    builder_googleMaps.append("+");
                    builder_googleMaps.append(tmpString);

                    if (title == null) {
                        title = profilePoiGpsDataData.tel;
                    }
                }

                if (profilePoiGpsDataData.photoUrl != null) {
                    // photoUrl goes only into the ';' form.
                    builder_rfc8570.append("&photoUrl=");
                    builder_rfc8570.append(URLEncoder.encode(profilePoiGpsDataData.photoUrl));
                }

                // Removes the separator before the first parameter: ";&name=A" becomes ";name=A"
                // and "?q=+A" becomes "?q=A".
                if (builder_rfc8570.length() > coordinateEndOffset) {
                    builder_rfc8570.deleteCharAt(coordinateEndOffset);
                }
                if (builder_googleMaps.length() > coordinateEndOffset + 2) {
                    builder_googleMaps.deleteCharAt(coordinateEndOffset + 2);
                }

                stringUriRfc8570 = builder_rfc8570.toString();
                stringUriGoogleMaps = builder_googleMaps.toString();
            }
        }
    }

    /**
     * @return A "geo URI" string. Never <code>null</code>.
     */
    @Override
    public String toString() {
        this.prepareUri();

        // Returns the '?q=' form, or an empty string when no coordinates are set.
        return (stringUriGoogleMaps == null) ? "" : stringUriGoogleMaps;
    }

    /**
     * @return A "geo URI" string. Never <code>null</code>.
     */
    public String toStringRfc8570() {
        this.prepareUri();

        return (stringUriRfc8570 == null) ? "" : stringUriRfc8570;
    }

    /**
     * @return A title string. Might be <code>null</code> when no name, address or tel is set.
     */
    public String getTitle() {
        this.prepareUri();

        return title;
    }

    /**
     * @return A hyper ref string.
     */
    public String getHyperLinkGoogleMaps() {
        this.prepareUri();

        // A null title is concatenated as the text null.
        return "<a href=\"" + ((stringUriGoogleMaps == null) ? "" : stringUriGoogleMaps) + "\">" + title + "</a>";
    }

    /**
     * @return A hyper ref string.
     */
    public String getHyperLinkRfc8570() {
        this.prepareUri();

        return "<a href=\"" + ((stringUriRfc8570 == null) ? "" : stringUriRfc8570) + "\">" + title + "</a>";
    }
}
