package com.cysanix.dingweibao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.cysanix.dingweibao";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "coolchuan";
    public static final int VERSION_CODE = 70;
    public static final String VERSION_NAME = "";
    public static final boolean LOG_DEBUG = false;
}
