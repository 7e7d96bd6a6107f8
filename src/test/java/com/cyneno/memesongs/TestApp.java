package com.cyneno.memesongs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the backend replacement and the app the way Android does, for the start and the tests. */
final class TestApp {
    static BackendServer server;
    static ActivityController<MainActivity> controller;

    static BackendServer server() throws Exception {
        if (server == null) {
            server = new BackendServer();
            // Points the app's hosts (http://apphost.example, http://banners.example) at this machine.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // The media player of this host plays what it has been told of: each sound lasts 2 s.
        for (JSONObject s : server.sounds) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getString("sound")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        return server;
    }

    /** Launches MainActivity, brings the network up and waits until the "New" tab has loaded. */
    static MainActivity start() throws Exception {
        MainActivity activity = launch();
        networkUp();
        waitFor(() -> activity.myRewardedVideoListener != null && activity.findViewById(R.id.universalRecyclerView) != null
                && activity.findViewById(R.id.loadingTV).getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    /** Launches MainActivity with no network callback yet, so no tab has asked for its sounds. */
    static MainActivity launch() throws Exception {
        server();
        // As on a device, the public Downloads folder lies in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        return controller.get();
    }

    /** The sound names that the server has active for a tab, in its order. */
    static java.util.List<String> activeNames(String tab) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JSONObject s : server.sounds) {
            if (s.getString("tab").equals(tab) && s.getInt("is_active") == 1) {
                names.add(s.getString("name"));
            }
        }
        return names;
    }

    /** Shows the tab at that position, as a swipe does, and returns its fragment. */
    static Fragment tab(MainActivity activity, int position) {
        TabFragment.viewPager.setCurrentItem(position, false);
        idle();
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
        return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** As Android does when a network becomes the default: each registered callback hears of it. */
    static void networkUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; Volley and Glide answer on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
