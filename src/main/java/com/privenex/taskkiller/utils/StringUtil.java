/*
 * Finds where two strings start to differ and returns the rest of the second string from that
 * point.
 */
package com.privenex.taskkiller.utils;

public class StringUtil
{
    static String EMPTY = "";
    static int INDEX_NOT_FOUND = -1;
    public static String difference(String str1, String str2)
    {
        if (str1 == null) {
            return str2;
        }
        if (str2 == null) {
            return str1;
        }
        int at = indexOfDifference(str1, str2);
        if (at == INDEX_NOT_FOUND) {
            return EMPTY;
        }
        // Example: abc and abxyz differ at index 2, giving xyz. When the second string is a prefix
        // of the first, the result is empty.
        return str2.substring(at);
    }

    public static int indexOfDifference(CharSequence cs1, CharSequence cs2)
    {
        if (cs1 == cs2) {
            return INDEX_NOT_FOUND;
        }
        if (cs1 == null || cs2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < cs1.length() && i < cs2.length(); ++i) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                break;
            }
        }
        // When one input is a prefix of the other, the loop stops at the shorter length and that
        // length is returned; equal contents give -1.
        if (i < cs2.length() || i < cs1.length()) {
            return i;
        }
        return INDEX_NOT_FOUND;
    }
}
