package com.baidu.toolsplugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
