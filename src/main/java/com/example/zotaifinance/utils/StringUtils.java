package com.example.zotaifinance.utils;

import java.util.regex.Pattern;

/**
 * Text checks and forms the screens share.
 */
public class StringUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNum(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    /** Drops a number's trailing zeros and then a trailing dot: "0.50" to "0.5", "5000.0" to "5000". */
    public static String subZeroAndDot(String s) {
        if (s != null && s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    /**
     * The place name a located position is shown under: the county, where the district is one
     * ("长兴县" to "长兴"), else the city without its "市" ("深圳市" to "深圳").
     */
    public static String extractLocation(String city, String district) {
        if (district != null && district.endsWith("县")) {
            return district.substring(0, district.length() - 1);
        }
        if (city == null) {
            return "";
        }
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
