/*
 * Robolectric tests that start MainActivity through TestApp and check what the user meets at
 * start. They cover the saved coin balance, the tab strip, the one-time tutorial, the drawer's
 * intents and dialogs, and the no-internet dialog. They also check what the ad, push and analytics
 * SDKs were handed. The assertions read static state, such as TabFragment.tabLayout,
 * MainActivity's weak references and SDK fields, so each value reflects the latest activity that
 * set it.
 */
package com.cyneno.memesongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GameAnalytics;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 14, 17 and 18: the start, the drawer links, the no-internet dialog, start-up services. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Counts every dialog shown so far that holds a btn1 view, which marks the tutorial. A second
     * start that showed it again would make the count 2.
     */
    private static int tutorials() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.btn1) != null) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startShowsSavedBalanceTabsAndTutorialOnce() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Saved with commit before the start, so the activity finds 12345 when it is created. The
        // toolbar shows it grouped as "12,345".
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("points", 12345).commit();
        MainActivity activity = TestApp.start();

        assertEquals("12,345", activity.toolbarCoins.getText().toString());
        // Fifteen tabs, and the one selected at start is titled "New".
        assertEquals(15, TabFragment.tabLayout.getTabCount());
        assertEquals("New", TabFragment.tabLayout.getTabAt(TabFragment.tabLayout.getSelectedTabPosition()).getText());
        assertEquals(1, tutorials());
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.btn1).performClick();
        assertFalse(tutorial.isShowing());

        // A second activity starts on the same preferences. The count staying at 1 shows the
        // tutorial appears only on the first start.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.idle();
        assertEquals(1, tutorials());
    }

    /**
     * Runs the drawer action for item and lets the main thread settle. It returns the next intent
     * the activity started, or null if there was none.
     */
    private static Intent drawer(MainActivity activity, int item) {
        activity.mNavigationView.getMenu().performIdentifierAction(item, 0);
        TestApp.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerLinksStartTheirIntentsAndOpenDialogs() throws Exception {
        MainActivity activity = TestApp.start();
        assertEquals(activity.getString(R.string.playstore_link), drawer(activity, R.id.rate).getDataString());
        assertEquals(activity.getString(R.string.privacypolicy_url), drawer(activity, R.id.privacypolicy).getDataString());
        assertEquals(activity.getString(R.string.instagram_url), drawer(activity, R.id.insta).getDataString());
        assertEquals(activity.getString(R.string.suggest_sound_url), drawer(activity, R.id.suggest).getDataString());
        Intent share = drawer(activity, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent as EXTRA_INTENT, and that intent's text must
        // contain the store link.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.playstore_link)));

        drawer(activity, R.id.unlock);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.unlockProTab1));
        // The shown view and the shop dialog's field are the same object, so the static weak
        // reference points at the shop on screen.
        assertSame(MainActivity.shopDialogWeakReference.get().unlockProTab1, ShadowDialog.getLatestDialog().findViewById(R.id.unlockProTab1));
        drawer(activity, R.id.earn);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rewardedAd));
    }

    @Test
    public void noInternetDialogStaysWhileOfflineAndGoesWhenBack() throws Exception {
        MainActivity activity = TestApp.start();
        // Going offline must raise a non-cancelable alert whose button opens the Wi-Fi settings.
        // Clicking that button leaves the alert up, and it goes only once the network returns.
        TestApp.network(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_internet), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.wifi), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());
        TestApp.network(true);
        assertFalse(dialog.isShowing());

        // With airplane mode flagged in the global settings, the same loss of network gives an
        // alert with the airplane message and button instead.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        TestApp.network(false);
        AlertDialog airplane = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(airplane).getMessage().toString().contains(activity.getString(R.string.airplane_on)));
        assertEquals(activity.getString(R.string.airplane_mode), airplane.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void startUpServicesAreSetUp() throws Exception {
        MainActivity activity = TestApp.start();
        // Reads the user id, listeners, config flag, app id and game key that the activity handed
        // to each SDK at start.
        assertEquals("userId", IronSource.userId);
        assertSame(activity.myRewardedVideoListener, IronSource.rewardedVideoListener);
        assertSame(activity.myOfferwallListener, IronSource.offerwallListener);
        assertTrue(SupersonicConfig.getConfigObj().clientSideCallbacks);
        assertTrue(IronSource.isRewardedVideoAvailable());
        assertEquals("YOUR_ONESIGNAL_APP_ID", OneSignal.appId);
        assertEquals("YOUR_GAME_KEY", GameAnalytics.gameKey);
        assertSame(activity, GAPlatform.activity);

        // An activity closed before its advertiser id lookup ends leaves the SDK to the one shown.
        PausedExecutorService lookups = new PausedExecutorService();
        // Holds back the background work of the advertiser id lookup, so the second activity can
        // be destroyed before it ends. runAll then finishes that work late.
        ShadowPausedAsyncTask.overrideExecutor(lookups);
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.pause().stop().destroy();
        lookups.runAll();
        TestApp.idle();
        // The late lookup must not set up the destroyed activity: its listener stays null, and the
        // SDK keeps the first activity's listener.
        assertNull(closed.get().myRewardedVideoListener);
        assertSame(activity.myRewardedVideoListener, IronSource.rewardedVideoListener);
    }
}
