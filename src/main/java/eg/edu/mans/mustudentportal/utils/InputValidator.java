package eg.edu.mans.mustudentportal.utils;

import android.text.Editable;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    /**
     * Tests if a certain text field is empty or not
     *
     * @param etText text to test, as an {@link Editable}
     * @return True if empty, false otherwise.
     */
    public static boolean isEmpty(Editable etText) {
        // Whitespace-only text counts as empty, as does null.
        return etText == null || etText.toString().trim().isEmpty();
    }

    public static boolean isValidEmail(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Checks for four rules: at least 8 characters long, must contain upper case,
     * must contain a digit without being only digits and must contain a special character.
     *
     * @param password the required test password string
     * @return True if four criteria are met, false otherwise
     */
    public static boolean isStrongPassword(String password) {
        int strengthCounter = 0;

        // All four checks are needed, since the counter must reach 4. "Passw0rd!" passes;
        // "Password1" fails, having no special character.
        if (password.length() >= 8) {
            strengthCounter++;
        }
        if (!password.toLowerCase().equals(password)) {
            strengthCounter++;
        }
        int digitCounter = countDigits(password);
        // Digits alone do not count, so "12345678" earns nothing here.
        if (digitCounter > 0 && digitCounter != password.length()) {
            strengthCounter++;
        }
        // Anything outside ASCII letters, digits and space counts as special, including non-ASCII
        // letters.
        Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(password);
        boolean hasSpecial = matcher.find();
        if (hasSpecial) {
            strengthCounter++;
        }
        return strengthCounter >= 4;
    }

    public static boolean isValidNationalId(String nId) {
        // matches() needs the whole string: exactly 14 digits, the first 2 or 3, digits 8–9 from
        // the fixed list.
        String regex = "([23])[0-9][0-9][0-1][0-9][0-3][0-9](01|02|03|04|11|12|13|14|15|16|17|18|19|21|22|23|24|25|26|27|28|29|31|32|33|34|35|88)\\d\\d\\d\\d\\d";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(nId);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * True if the text has at least four words and, apart from whitespace,
     * only characters from U+0600 to U+06E0.
     */
    public static boolean isArabicText(String input) {
        String trimmed = input.trim();
        // A blank string would split into one empty word, so it is counted as 0 explicitly.
        if ((trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length) >= 4) {
            // Whitespace is removed first so only the remaining characters are range-checked.
            trimmed = trimmed.replaceAll("\\s+", "");
            for (int i = 0; i < trimmed.length(); ) {
                // Walking by code point keeps characters outside the BMP from being checked as two
                // halves.
                int c = trimmed.codePointAt(i);
                if (c < 1536 || c > 1760) {
                    return false;
                } else {
                    i += Character.charCount(c);
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isValidPhoneNumber(String nm) {
        // Only length and the leading zero are checked.
        return nm.length() >= 10 && nm.startsWith("0");
    }

    public static boolean isEgyptianMobile(String nm) {
        return nm.length() == 11 &&
                (nm.startsWith("010") ||
                        nm.startsWith("011") ||
                        nm.startsWith("012") ||
                        nm.startsWith("015"));
    }

    public static boolean isValidPercentage(String grade) {
        try {
            // 0 and 100 themselves pass; null or unparseable text is caught and returns false.
            return Double.parseDouble(grade) >= 0 && Double.parseDouble(grade) <= 100;
        } catch (Exception ex) {
            return false;
        }
    }

    private static int countDigits(String password) {
        int counter = 0;
        int stringLength = password.length();
        for (int i = 0; i < stringLength; i++) {
            // isDigit also counts non-ASCII digits such as Arabic-Indic ones.
            if (Character.isDigit(password.charAt(i))) {
                counter++;
            }
        }
        return counter;
    }

}
