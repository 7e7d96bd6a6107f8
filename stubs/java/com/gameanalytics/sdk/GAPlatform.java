// Stand-in for the GameAnalytics SDK (not served here): it only keeps the activity it was given.
package com.gameanalytics.sdk;

import android.app.Activity;

public class GAPlatform {
    public static Activity activity;

    public static void initializeWithActivity(Activity a) {
        activity = a;
    }
}
