/*
 * Holds the server location and the user-agent strings shared by every network task. Each endpoint
 * URL is built as baseUrl + "/" + siteName + "/hs/...". baseUrl can be replaced at startup through
 * the kino.baseUrl system property.
 */
package angry.developer.kino.config;

import android.os.Build;

public class ApiConfig {

    public static String baseUrl = System.getProperty("kino.baseUrl", "http://203.0.113.10");
    public static String siteName = "KINOGO";

    public static String getLegacyUserAgent(){
        return "Mozilla/5.0 (Linux; Android 9.1; SM-G90120P Build/LRX221T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Mobile Safari/537.36";
    }

    public static String getDeviceUserAgent(){
        String devModel = Build.MODEL;
        // only the "major.minor" part of the Android release is kept
        Double version = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)","$1"));
        // A Double always prints a decimal part. Release "10" does not match the regex, so it
        // stays "10" and becomes "Android 10.0", while "8.1.0" is cut to "8.1".
        return "Mozilla/5.0 (Linux; Android " + version + "; " + devModel + " Build/" + Build.VERSION.INCREMENTAL +
                ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Mobile Safari/537.36";
    }

    public static String getDesktopUserAgent(){
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36";
    }
}
