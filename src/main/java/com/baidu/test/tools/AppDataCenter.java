/*
 * Holds values by key in one static map for the life of the process. Every access takes the class
 * lock, so threads see each other's puts. has tells a stored null apart from a missing key, which
 * get cannot.
 */
package com.baidu.test.tools;

import java.util.HashMap;
import java.util.Map;

/** Values kept in memory by key while the plug-in runs. */
public class AppDataCenter
{
    private static final Map<String, Object> sValues = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value)
    {
        sValues.put(key, value);
    }

    public static synchronized boolean has(String key)
    {
        return sValues.containsKey(key);
    }

    public static synchronized Object get(String key)
    {
        return sValues.get(key);
    }

    public static synchronized void clean()
    {
        sValues.clear();
    }
}
