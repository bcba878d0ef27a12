package net.brisavia.android.mtg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "net.brisavia.android.mtg.free";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "free";
    public static final int VERSION_CODE = 2147;
    public static final String VERSION_NAME = "6.3.58";
    public static final int DB_VERSION = 227;
    public static final boolean ENABLE_COMPOSE = false;
}
