/*
 * Scans free text for geo URIs, phone numbers and Taiwanese-style addresses with one combined
 * regex, and turns each accepted match into a ProfilePoiGpsDataData. Newlines are replaced by
 * spaces first. Each non-empty match is then classified by the alternative group that captured it
 * and filtered by length and address-part rules. Patterns, the result list and the optional debug
 * helper are static fields, so each parse call resets the list shared by the class.
 */
package tw.com.velrenia.geo;

import android.net.Uri;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.velrenia.util.HelperUtil;

public class PoiFreeTextParser {
    private static int MIN_TEL_DIGITS = 5;
    private static int MIN_ADDR_LENGTH = 2;

    private static int MAX_HITS = 10;

    private static Pattern telPattern;
    private static Pattern addressPattern;
    private static Pattern plusDashParenthesesRemoverPattern;
    private static Pattern newLineReplacerPattern;

    private static Pattern poiPattern;

    private static ArrayList<ProfilePoiGpsDataData> profilePoiGpsDataDataArrayList;

    private static HelperUtil helperUtil;

    private PoiFreeTextParser() {
    }

    public static ArrayList<ProfilePoiGpsDataData> parse(CharSequence s, int maxHits) {
        // Reset on each call. It stays null when nothing is accepted, so callers get null rather
        // than an empty list.
        profilePoiGpsDataDataArrayList = null;

        if (newLineReplacerPattern == null) {
            newLineReplacerPattern = Pattern.compile("(\\n|\\n )");
        }
        s = newLineReplacerPattern.matcher(s).replaceAll(" ");

        if (plusDashParenthesesRemoverPattern == null) {
            plusDashParenthesesRemoverPattern = Pattern.compile("[\\+\\-\\(\\)]");
        }

        // Group 1 is a geo URI and group 2 a phone-like run of 3 to 20 digits, dashes or
        // parentheses. Group 3 is an address whose parts, groups 4 to 21, are all optional, so the
        // pattern can match empty text.
        if (poiPattern == null) {
            // geo URI | 電話號碼 | 台灣地址
            poiPattern = Pattern.compile(
                    "(geo:\\S*)" +
                    "|(\\+[\\d-\\(\\)]{3,20}|[\\d-\\(\\)]{3,20})" +
                    "|(" +
                        "(\\w{1,2}市)?(\\w{1,4}區)?(\\w{1,3}縣)?(\\w{1,3}鄉|\\w{1,3}鎮)?" +
                        "(\\w{1,3}里)?(\\w{1,3}鄰)?" +
                        "(\\w{1,3}村" + "(\\w*)" + ")?" +
                        "(\\w{1,4}(路" + "(\\s*\\w{1,2}\\s*段)?" + "|街|臨))?(\\s*\\w{1,4}\\s*巷)?(\\s*\\w{1,4}\\s*弄)?" +
                        "(\\s*\\w{1,4}\\s*號" + "(\\s*\\w{1,3}\\s*樓)?" + ")?" +
                        "((之\\s*\\w{1,2})|(\\s*\\w{1,2}\\s*室|座))?" +
                    ")"
            );
        }

        int hitCount = 0;
        String tmp;
        String tmpDirtyTel;
        String tmpAddress;
        ProfilePoiGpsDataData profilePoiGpsDataData;
        Matcher poiMatcher = poiPattern.matcher(s);
        while (poiMatcher.find()) {

            // Because every address part is optional, find() also returns empty matches, and these
            // are skipped.
            if (poiMatcher.group().length() == 0) {
                continue;
            }

            profilePoiGpsDataData = null;
            // The do-while(false) lets each case break out to the shared null check below.
            do {
                tmp = poiMatcher.group(1);
                if (tmp != null) {
                    // A geo URI that GeoUri cannot parse throws IllegalArgumentException, which is
                    // not caught here.
                    profilePoiGpsDataData = GeoUri.parse(Uri.parse(tmp)).getProfilePoiGpsDataData();
                    break;
                }

                tmpDirtyTel = poiMatcher.group(2);
                if ((tmpDirtyTel != null)) {
                    tmp = plusDashParenthesesRemoverPattern.matcher(tmpDirtyTel).replaceAll("");
                    // At least six characters must remain after stripping: "(02)1234" becomes
                    // "021234" and is kept, while "123-45" becomes "12345" and is dropped.
                    if (tmp.length() <= MIN_TEL_DIGITS) {
                        break;
                    }
                    profilePoiGpsDataData = new ProfilePoiGpsDataData();
                    profilePoiGpsDataData.tel = tmp;
                    break;
                }

                tmpAddress = poiMatcher.group(3);
                if (tmpAddress == null) {
                    break;
                }

                if (helperUtil != null) {
                    helperUtil.debugDumpMatches(poiMatcher);
                }

                // Address matches of one or two characters are rejected.
                if (tmpAddress.length() <= MIN_ADDR_LENGTH) {
                    break;
                }

                // Rejects addresses with no city, district, county, township, village,
                // neighborhood or road part, such as a bare number or room.
                if (isAddrContainsOnlyNumberOrRoom(poiMatcher)) {
                    break;
                }

                profilePoiGpsDataData = new ProfilePoiGpsDataData();
                profilePoiGpsDataData.address = tmpAddress;
            } while (false);

            if (profilePoiGpsDataData == null) {
                continue;
            }

            addHit(profilePoiGpsDataData);
            hitCount++;
            // This is checked after adding, so with maxHits 10 the loop stops once the 11th entry
            // is in the list.
            if (hitCount > maxHits) {
                break;
            }
        }

        return profilePoiGpsDataDataArrayList;
    }

    private static boolean isAddrContainsOnlyNumberOrRoom(Matcher poiMatcher) {
        // Groups 4 to 12 cover the 市 through 路/街 parts. The lane, alley, number, floor and room
        // groups after them are not checked.
        if (poiMatcher.group(4) != null) {
            return false;
        }

        if (poiMatcher.group(5) != null) {
            return false;
        }

        if (poiMatcher.group(6) != null) {
            return false;
        }

        if (poiMatcher.group(7) != null) {
            return false;
        }

        if (poiMatcher.group(8) != null) {
            return false;
        }

        if (poiMatcher.group(9) != null) {
            return false;
        }

        if (poiMatcher.group(10) != null) {
            return false;
        }

        if (poiMatcher.group(11) != null) {
            return false;
        }

        if (poiMatcher.group(12) != null) {
            return false;
        }

        return true;
    }

    private static void addHit(ProfilePoiGpsDataData profilePoiGpsDataData) {
        if (profilePoiGpsDataDataArrayList == null) {
            profilePoiGpsDataDataArrayList = new ArrayList<>();
        }

        profilePoiGpsDataDataArrayList.add(profilePoiGpsDataData);
    }

    public static ArrayList<ProfilePoiGpsDataData> parse(CharSequence inString) {
        return PoiFreeTextParser.parse(inString, MAX_HITS);
    }

    /**
     * The helper is stored statically and used by every later parse call until it is replaced.
     */
    public static void setHelperUtilForDebugDump(HelperUtil helperUtil) {
        PoiFreeTextParser.helperUtil = helperUtil;
    }
}
