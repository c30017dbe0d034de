/*
 * Null-safe string helpers: isValid rejects null and empty strings, and format turns null into an
 * empty string.
 */
package com.baidu.test.tools.utils;

public class Utils
{
    /** A string is valid when it is neither null nor empty. */
    public static boolean isValid(String str)
    {
        return str != null && str.length() > 0;
    }

    /** Null gives "", any other string stays. */
    public static String format(String str)
    {
        return str == null ? "" : str;
    }
}
