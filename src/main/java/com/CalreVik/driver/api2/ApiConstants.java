/*
 * Holds mutable global settings read across the app: backend and Google base URLs, map keys,
 * storage bucket names, zoom levels, version strings and the build type. Fields are public static
 * and non-final, so any code may reassign them, and readers see whatever value is current when
 * they run.
 */
package com.CalreVik.driver.api2;

import java.util.HashMap;
import java.util.Map;

public final class ApiConstants {

    /**
     * Base for every backend call; DriverOrderManager appends paths with no leading slash, such as
     * orders/pending/count, so this value must end in a slash.
     */
    public static String API_URL = "https://www.calrevik.com/";

    /**
     * Copied from API_URL once when the class initializes; reassigning API_URL later leaves this
     * value unchanged.
     */
    public static String LOCATION_API_URL = API_URL;
    public static String ENVIRONMENT = "PROD";
    public static String GOOGLE_MAPS_API_KEY = "";
    public static String GOOGLE_PLACE_API_KEY = "";
    /** Base of Google's web services (places, geocode, directions); a run may point it elsewhere. */
    public static String GOOGLE_API_URL = "https://maps.googleapis.com/";
    /** PubNub's origin host (host:port); null keeps the library's own. */
    public static String PUBNUB_ORIGIN = null;
    /** S3's endpoint (http://host:port) with path-style access; null keeps AWS's own. */
    public static String S3_ENDPOINT = null;

    public static String SECRET_KEY = "";
    public static String ACCESS_KEY_ID = "";
    public static String PICTURE_BUCKET_DEV = "devoway";
    public static String PICTURE_BUCKET_PROD = "tappro";
    public static String PICTURE_BUCKET = "prooway";

    public static String PICTURE_FOLDER = "drivers/";
    public static int ZOOM = 16;
    public static int ZOOMforPopUp = 12;
    public static int distance;
    public static String DRIVER_APP_VERSION = "43";
    public static boolean ENABLE_PUBNUB=false;
    public static int homeclicked = 0;

    public static String APP_VERSION_GET = "cabs/app_version";
    public static String INCAR_ADMIN = "0";

    public static BUILD BUILD_TYPE = BUILD.STAGING;

    public enum BUILD {
        PRODUCTION("production"),
        STAGING("staging"),
        BETA("beta"),
        ALPHA("alpha"),
        EXPERIMENTAL("experiment"),
        GAMMA("gamma");

        private final String name;

        private BUILD(String name) {
            this.name = name;
        }

        /**
         * Looks up constants by their lowercase label, not the enum name:
         * findBuildType("experiment") gives EXPERIMENTAL, while "EXPERIMENTAL" or null gives null.
         */
        private static final Map<String, BUILD> valuesMap;

        static {
            valuesMap = new HashMap<String, BUILD>();
            for (int i = 0; i < BUILD.values().length; i++) {
                BUILD build = BUILD.values()[i];
                valuesMap.put(build.name, build);
            }
        }

        public static BUILD findBuildType(String valueToCompare) {
            return valuesMap.get(valueToCompare);
        }

        /**
         * This and equals(BUILD) below are overloads, not overrides, of Object.equals: they
         * compare labels, and collections calling equals(Object) still compare by identity.
         */
        public boolean equals(String name) {
            return name != null && this.name.equals(name);
        }

        public String toString() {
            return this.name;
        }

        public boolean equals(BUILD value) {
            return value != null && this.name.equals(value.name);
        }
    }

    private ApiConstants() {
    }
}
