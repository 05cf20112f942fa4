/*
 * Holds process-wide values about app versions and the download page as mutable statics, read
 * through static getters.
 */
package com.mivibex.langsong.data;

/** Which app versions the book data needs, and where the app is downloaded. */
public class AppConfig {
    /** Set once the book list's data is loaded; until then the grid is refreshed on every start. */
    public static boolean dataReady;
    public static String downloadUrl = "https://downloads.example/v1/download.html";
    /**
     * Stays 0 until something assigns it.
     */
    public static int requiredVersionCode;
    /**
     * Starts as an empty string, not null.
     */
    public static String supportedVersions = "";

    public static String getDownloadUrl() {
        return downloadUrl;
    }

    public static int getRequiredVersionCode() {
        return requiredVersionCode;
    }

    public static String getSupportedVersions() {
        return supportedVersions;
    }
}
