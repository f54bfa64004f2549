/*
 * Accepts only strings of exactly eleven digits; matches() requires the whole string, and null
 * gives false.
 */
package app.util;

import java.util.regex.Pattern;

public class PhoneValidator {
    private static final Pattern phonePattern = Pattern.compile("\\d{11}");

    public static boolean isPhoneNumber(String value) {
        if (value == null) return false;
        return phonePattern.matcher(value).matches();
    }
}
