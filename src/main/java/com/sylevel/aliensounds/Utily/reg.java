package com.sylevel.aliensounds.Utily;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression look-up.
 */
public class reg {
    /**
     * The first part of text that pattern finds, or "" when it finds none.
     */
    public static String getBack(String text, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        return matcher.find() ? matcher.group() : "";
    }
}
