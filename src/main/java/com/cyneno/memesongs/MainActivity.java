/*
 * Hosts the app's main screen: onCreate builds the toolbar, the tab fragment, the navigation
 * drawer, the no-internet dialog and the coin counter, then starts a background task that fetches
 * the advertiser ID and only then sets up IronSource with it. Static weak references to the
 * activity, the coin TextView and the latest shop, earn and search dialogs let other classes reach
 * these objects without keeping them alive. Playback and downloaded files live in static
 * EventHandlerClass state, which this activity releases or clears on pause, resume and destroy.
 * myRewardedVideoListener stays null until that background task finishes, so dialogs created
 * before then are given null.
 */
package com.cyneno.memesongs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;
import org.imaginativeworld.oopsnointernet.dialogs.signal.DialogPropertiesSignal;
import org.imaginativeworld.oopsnointernet.dialogs.signal.NoInternetDialogSignal;

public class MainActivity extends AppCompatActivity {


    ImageView search_ico;

    MyRewardedVideoListener myRewardedVideoListener;
    MyOfferwallListener myOfferwallListener;
    /**
     * Request code that onRequestPermissionsResult matches before it shares a file or sets a
     * sound.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Each is overwritten whenever the matching dialog or view is created, so it holds only the
     * latest instance, and get() may return null once that object is collected.
     */
    public static WeakReference<ShopDialog> searchDialogWeakReference;
    public static WeakReference<ShopDialog> earnDialogWeakReference;
    public static WeakReference<ShopDialog> shopDialogWeakReference;
    public static WeakReference<TextView> toolbarCoinsWeakReference;
    public static WeakReference<MainActivity> mainActivityWeakReference;

    public Toolbar toolbar;
    public TextView toolbarCoins;
    FloatingActionButton floatingActionButton;


    /**
     * Decides whether the search icon opens SearchActivity or the unlock dialog; toolbarOnClicks
     * loads it once from default preferences, and later preference changes have effect here only
     * through this field.
     */
    public static boolean searchBarUnlocked;


    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window background gradient is applied before the layout is inflated.
        setStatusBarGradient(this);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Throws NullPointerException if no support action bar exists after setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);


        // The same parser instance is given each of the three tab string resources in turn.
        ContentRequestArrayLength dynamic = new ContentRequestArrayLength(this);
        dynamic.parseJSON(getString(R.string.tabPro1_SQL));
        dynamic.parseJSON(getString(R.string.tabPro2_SQL));
        dynamic.parseJSON(getString(R.string.tabPro3_SQL));
        mainActivityWeakReference = new WeakReference<>(this);

        floatingActionButton = findViewById(R.id.pausebutton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause button stops sound by releasing the shared media player, not by
                // pausing it.
                EventHandlerClass.releaseMediaPlayer();
            }
        });

        toolbarOnClicks();

        toolbarTabs();

        // The drawer item listener calls mDrawerLayout.closeDrawers, and toolbarTabs on the line
        // above is what assigns mDrawerLayout.
        sidebar();

        // Shown only while the firstrun flag is unset; see showTutorialDialog.
        showTutorialDialog(this);

        GlobalBanner.app_launched(this);

        AdManager adManager = new AdManager();
        adManager.loadAdSettings(this);

        noInternetDialog();


        // Loads the saved coin total into EventHandlerClass.memepoints and shows it in the
        // toolbar.
        toolbarCoinsManager();


        //ONE SIGNAL NOTIFICATION HANDLER
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");


        //GAME ANALYTICS

        GameAnalytics.configureBuild("android 1.0.0");
        GAPlatform.initializeWithActivity(this);
        GameAnalytics.initializeWithGameKey(this, "YOUR_GAME_KEY", "YOUR_SECRET_KEY");

        // The advertiser ID is looked up off the main thread; listeners and IronSource.init run
        // only in onPostExecute, on the main thread.
        new StartIronSourceInitTask(this).execute(); // STARTS IRONSOURCE INIT TASK

    }

    /**
     * Called only from StartIronSourceInitTask.onPostExecute, with a non-empty ID. The listeners
     * and the user ID are set before IronSource.init is called, and this is where
     * myRewardedVideoListener first becomes non-null.
     */
    private void initIronSource(String idAdv) {// IRONSOURCE SETTINGS

        myRewardedVideoListener = new MyRewardedVideoListener();
        myOfferwallListener = new MyOfferwallListener();

        //SET LISTENER
        IronSource.setRewardedVideoListener(myRewardedVideoListener);
        IronSource.setOfferwallListener(myOfferwallListener);
        // With client-side callbacks on, offerwall credits reach the app through
        // MyOfferwallListener.onOfferwallAdCredited.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setUserId(idAdv);


        //IRONSOURCE AD INIT
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");
        // Checks the SDK integration and reports the result in the log.
        IntegrationHelper.validateIntegration(this);
    }

    public void sidebar() {


        mNavigationView = findViewById(R.id.navigationView);
        // A null tint list keeps each menu icon's own colours.
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Every selection closes the drawer first, including ids that match no case.
                mDrawerLayout.closeDrawers();

                switch (menuItem.getItemId()) {

                    case R.id.rate: {

                        final String playstoreLink = getString(R.string.playstore_link);
                        final Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(playstoreLink));
                        startActivity(i);
                        break;
                    }
                    case R.id.privacypolicy: {

                        final String myPrivacyPolicy = getString(R.string.privacypolicy_url);
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(myPrivacyPolicy));
                        startActivity(i);
                        break;
                    }

                    case R.id.unlock: {

                        // A new dialog is built on each tap and replaces the one held in
                        // shopDialogWeakReference.
                        ShopDialog shopDialog = new ShopDialog(myRewardedVideoListener);
                        shopDialogWeakReference = new WeakReference<>(shopDialog);
                        shopDialog.showShopDialog(MainActivity.this);
                        break;

                    }


                    case R.id.share: {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
                        // The shared text is share_text, a blank line, then the store link.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_text) + "\n\n" + getText(R.string.playstore_link));
                        startActivity(Intent.createChooser(sendIntent, getText(R.string.share_via)));
                        break;
                    }
                    case R.id.insta: {

                        final String url = getString(R.string.instagram_url);
                        final Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        break;
                    }
                    case R.id.suggest: {

                        final String suggestSoundUrl = getString(R.string.suggest_sound_url);
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(suggestSoundUrl));
                        startActivity(i);
                        break;
                    }
                    case R.id.earn: {

                        ShopDialog earnDialog = new ShopDialog(myRewardedVideoListener);
                        earnDialogWeakReference = new WeakReference<>(earnDialog);
                        earnDialog.earnDialog(MainActivity.this, false);
                        break;
                    }
                    default:
                        break;

                }


                // Returning false means the tapped item is not shown as selected in the navigation
                // view.
                return false;
            }
        });
    }

    /**
     * Reads the "points" int from the private PREFERENCE file, 0 if absent, into the shared
     * EventHandlerClass.memepoints, then shows it with locale grouping; for example 12345 shows as
     * 12,345 in an English locale.
     */
    private void toolbarCoinsManager() {

        toolbarCoins = findViewById(R.id.toolbar_coins);
        toolbarCoinsWeakReference = new WeakReference<>(toolbarCoins);
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        EventHandlerClass.memepoints = prefs.getInt("points", 0);
        toolbarCoins.setText(String.format(Locale.getDefault(), "%,d", EventHandlerClass.memepoints));

    }

    private void toolbarOnClicks() {

        searchBarUnlocked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(TabType.SEARCHBAR, false);
        search_ico = findViewById(R.id.search_ico);
        search_ico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The static field is read at click time, so a change made while the activity is
                // open takes effect on the next tap.
                if (searchBarUnlocked) {
                    startActivity(new Intent(MainActivity.this, SearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

                } else {


                    // Each tap builds a new dialog, overwrites searchDialogWeakReference and also
                    // gives the dialog a direct reference to this activity before showDialog runs.
                    ShopDialog searchDialog = new ShopDialog(myRewardedVideoListener);

                    searchDialogWeakReference = new WeakReference<>(searchDialog);

                    searchDialog.mainActivity = MainActivity.this;
                    searchDialog.showDialog(MainActivity.this, getString(R.string.searchBar), getString(R.string.searchbar_unlock_desc), 4000, TabType.SEARCHBAR);


                }

            }
        });

        LinearLayout linearLayout= findViewById(R.id.toolbar_coinLL);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the coin counter opens the same shop dialog as the drawer's unlock item.
                ShopDialog shopDialog = new ShopDialog(myRewardedVideoListener);
                shopDialogWeakReference = new WeakReference<>(shopDialog);
                shopDialog.showShopDialog(MainActivity.this);
            }
        });
    }

    /**
     * Builds a non-cancelable connectivity dialog bound to this activity's lifecycle; every text
     * and button option is set on the builder's properties before build.
     */
    private void noInternetDialog() {

        NoInternetDialogSignal.Builder builder = new NoInternetDialogSignal.Builder(
            this,
            getLifecycle()
        );

        DialogPropertiesSignal properties = builder.getDialogProperties();

        // The callback is empty, so a connection change does nothing beyond what the dialog itself
        // shows.
        properties.setConnectionCallback(new ConnectionCallback() {
            @Override
            public void hasActiveConnection(boolean hasActiveConnection) {
            }
        });

        // The user cannot dismiss the dialog with back or an outside touch.
        properties.setCancelable(false);
        properties.setNoInternetConnectionTitle(getString(R.string.no_internet));
        properties.setNoInternetConnectionMessage(getString(R.string.check_internet));
        properties.setShowInternetOnButtons(true);
        properties.setPleaseTurnOnText(getString(R.string.turnon));
        properties.setWifiOnButtonText(getString(R.string.wifi));
        properties.setMobileDataOnButtonText(getString(R.string.mobile_data));
        properties.setOnAirplaneModeTitle(getString(R.string.no_internet));
        properties.setOnAirplaneModeMessage(getString(R.string.airplane_on));
        properties.setPleaseTurnOffText(getString(R.string.turnoff));
        properties.setAirplaneModeOffButtonText(getString(R.string.airplane_mode));
        properties.setShowAirplaneModeOffButtons(true);

        // build() uses the properties set above, so it must come after all of them.
        builder.build();
    }

    /**
     * Does nothing below Lollipop. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
     * setStatusBarColor to take effect; with a transparent status bar the gradient set as the
     * window background shows behind it.
     */
    public static void setStatusBarGradient(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            Drawable background = activity.getResources().getDrawable(R.drawable.toolbar_gradient);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Places TabFragment in containerView and links the drawer to the toolbar's navigation icon.
     */
    public void toolbarTabs() {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();


        mDrawerLayout = findViewById(R.id.drawerLayout);
        // The same toolbar view as the toolbar field, found again by id.
        Toolbar toolbar = findViewById(R.id.toolbar);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState sets the navigation icon to match whether the drawer is open or closed.
        actionBarDrawerToggle.syncState();

    }

    @Override
    protected void onDestroy() {
        // Removes every pending callback and message from GlobalBanner's shared handler, if it was
        // created.
        if (GlobalBanner.handler != null) {
            GlobalBanner.handler.removeCallbacksAndMessages(null);
        }
        // Downloaded files are deleted and the player released before super.onDestroy.
        EventHandlerClass.deleteDownloadedFiles();
        EventHandlerClass.releaseMediaPlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground, and the pause is forwarded
        // to IronSource.
        EventHandlerClass.releaseMediaPlayer();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Downloaded files are removed each time the activity comes back, then the resume is
        // forwarded to IronSource.
        EventHandlerClass.deleteDownloadedFiles();
        IronSource.onResume(this);

    }


    //PERMISSION FOR SHARE AUDIO
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the write-storage request code is handled; the stored menu item
        // EventHandlerClass.mItem then picks between sharing the file and setting it as a
        // ringtone.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (EventHandlerClass.mItem.getItemId() == R.id.action_send) {
                        // Both actions receive the mainview view found through the window's decor
                        // view.
                        EventHandlerClass.shareFile(getWindow().getDecorView().findViewById(R.id.mainview));
                    } else if (EventHandlerClass.mItem.getItemId() == R.id.action_ringtone) {
                        EventHandlerClass.setFileAs(getWindow().getDecorView().findViewById(R.id.mainview));

                    }

                } else {
                    // A denied or cancelled request only shows a toast.
                    Toast.makeText(this, getString(R.string.share_permission), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Static nested class with only a weak reference to the activity, so the background lookup
     * does not keep a closed activity alive.
     */
    private static class StartIronSourceInitTask extends AsyncTask<Void, Void, String> {


        private WeakReference<MainActivity> mainActivityWeakReference;

        public StartIronSourceInitTask(MainActivity context) {
            mainActivityWeakReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Looked up off the main thread. Once the activity is gone there is nothing to look up
            // for.
            MainActivity activity = mainActivityWeakReference.get();
            return activity == null ? null : IronSource.getAdvertiserId(activity);
        }

        /**
         * When doInBackground returned null because the activity was gone, the fallback ID is
         * still set, but the check below returns before anything uses it.
         */
        @Override
        protected void onPostExecute(String idAdv) {

            if (TextUtils.isEmpty(idAdv)) { // if ID is not available, provide an alternative ID
                idAdv = "userId";
            }

            // Runs on the main thread. If the activity was closed or recreated while the lookup ran,
            // the SDK is left to the activity that is shown now, which starts its own lookup.
            MainActivity activity = mainActivityWeakReference.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            activity.initIronSource(idAdv);
        }
    }

    /**
     * Uses the same private PREFERENCE file as the coin total. Because firstrun defaults to true,
     * the dialog appears on the first launch, and the flag is written as false right after show,
     * so it does not return even if the app closes before the button is tapped.
     */
    public void showTutorialDialog(final Activity activity) {
        SharedPreferences getPrefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);

        boolean isFirstStart = getPrefs.getBoolean("firstrun", true);

        if (isFirstStart) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only btn1 closes it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_first_launch);
            LinearLayout btn1 = dialog.findViewById(R.id.btn1);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            // apply() writes the flag to disk asynchronously.
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                .edit()
                .putBoolean("firstrun", false)
                .apply();
        }
    }
}
