/*
 * Offers a literal replace that passes null text through. Its argument order is from, to, then
 * text.
 */
package com.cyvelix.util;

/**
 * String helpers shared by the data-access classes.
 */
public class StringTag {

    /**
     * Replaces every occurrence of from with to, literally (no regular expression). Null text
     * comes back null.
     */
    public static String replaceAll(String from, String to, String text) {
        if (text == null) {
            return null;
        }
        // A null from or to still throws NullPointerException from String.replace.
        return text.replace(from, to);
    }
}
