// Stand-in for the GameAnalytics SDK (not served here): it only keeps what the app sets up.
package com.gameanalytics.sdk;

import android.app.Activity;

public class GameAnalytics {
    public static String build;
    public static String gameKey;

    public static void configureBuild(String b) {
        build = b;
    }

    public static void initializeWithGameKey(Activity activity, String key, String secretKey) {
        gameKey = key;
    }
}
