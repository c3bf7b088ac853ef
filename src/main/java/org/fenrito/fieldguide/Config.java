package org.fenrito.fieldguide;

public class Config {

    /**
     * pro is true only for the "pro" flavor, and debug only for the "debug" build type.
     */
    public static final boolean pro=BuildConfig.FLAVOR.equals("pro");

    public static final boolean debug =BuildConfig.BUILD_TYPE.equals("debug");

    public static final int DAYS_UNTIL_PROMPT = 0; //Min number of days
    public static final int LAUNCHES_UNTIL_PROMPT = 14; //Min number of launches

}
