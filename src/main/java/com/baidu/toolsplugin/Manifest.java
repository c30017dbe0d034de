/*
 * Holds the custom permission name this plugin declares for sharing.
 */
package com.baidu.toolsplugin;

public final class Manifest {
    public static final class permission {
        public static final String SHARE="com.baidu.permission.SHARE";
    }
}
