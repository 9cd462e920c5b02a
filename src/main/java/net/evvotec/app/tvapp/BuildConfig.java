package net.evvotec.app.tvapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.evvotec.app.tvapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "atv";
    public static final int VERSION_CODE = 62;
    public static final String VERSION_NAME = "0.6.1";

    public static final boolean IS_AOSP_TV = false;
    public static final boolean SHOW_AD_ONCARD = true;
    public static final boolean SHOW_AD_ONLOAD = false;
    public static final boolean SHOW_AD_ONTITLE = false;
    public static final boolean SKIP_SUBSCRIPTION_CHECK = false;
}
