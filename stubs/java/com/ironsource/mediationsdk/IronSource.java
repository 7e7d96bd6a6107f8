// Stand-in for the IronSource ads SDK (not served here): no ads are fetched or shown. It keeps the
// listeners and the user id, offers a rewarded video and the offerwall once initialised, and reports
// to the listeners on the main looper, as the SDK does after its ad screen.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public static RewardedVideoListener rewardedVideoListener;
    public static OfferwallListener offerwallListener;
    public static String userId;
    public static String appKey;
    public static int interstitialsShown;
    private static boolean interstitialReady;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** No advertising id service here, so the app's fallback id is used. */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Activity activity, String key) {
        appKey = key;
        interstitialsShown = 0;
        interstitialReady = false;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return appKey != null && rewardedVideoListener != null;
    }

    public static void showRewardedVideo() {
        final RewardedVideoListener l = rewardedVideoListener;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoAdStarted();
                l.onRewardedVideoAdEnded();
                l.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
                l.onRewardedVideoAdClosed();
            }
        });
    }

    public static boolean isOfferwallAvailable() {
        return appKey != null && offerwallListener != null;
    }

    /** Opens and closes the wall; the stand-in makes up no credits. */
    public static void showOfferwall(String placementName) {
        final OfferwallListener l = offerwallListener;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onOfferwallOpened();
                l.onOfferwallClosed();
            }
        });
    }

    public static void loadInterstitial() {
        interstitialReady = appKey != null;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (interstitialReady) {
            interstitialReady = false;
            interstitialsShown++;
        }
    }
}
