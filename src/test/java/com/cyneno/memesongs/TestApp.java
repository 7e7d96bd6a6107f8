package com.cyneno.memesongs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** Starts the backend replacement and the app the way Android does, for the start and the tests. */
final class TestApp {
    /**
     * Kept across tests in one JVM; the server and its proxy port are set up only once.
     */
    static BackendServer server;
    static ActivityController<MainActivity> controller;

    static BackendServer server() throws Exception {
        if (server == null) {
            server = new BackendServer();
            // Points the app's hosts (http://apphost.example, http://banners.example) at this machine.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // The server's records are cleared on each start, so a test sees only its own requests.
        server.contentRequests.clear();
        server.reports.clear();
        server.clicks.clear();
        server.served.clear();
        // The media player of this host plays what it has been told of: each sound lasts 2 s.
        for (JSONObject s : server.sounds) {
            // Duration 2000 ms and no preparation delay. Registered on every call, because the
            // shadow player's static state is reset between tests.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getString("sound")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        return server;
    }

    /** Launches MainActivity, brings the network up and waits until the "New" tab has loaded. */
    static MainActivity start() throws Exception {
        MainActivity activity = launch();
        // The network comes up after launch, because the activity registers its callbacks while it
        // starts.
        network(true);
        waitFor(() -> activity.myRewardedVideoListener != null && activity.findViewById(R.id.universalRecyclerView) != null
                && activity.findViewById(R.id.loadingTV).getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    /** Launches MainActivity with no network callback yet, so no tab has asked for its sounds. */
    static MainActivity launch() throws Exception {
        server();
        // Each test is a new app process: Glide and the FileProvider start with empty caches.
        Glide.tearDown();
        // The FileProvider's private static path cache, reached by its field name; if androidx
        // renames the field, this throws NoSuchFieldException.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // mp is static, so without this reset it would keep the previous test's player.
        EventHandlerClass.mp = null;
        // As on a device, the public Downloads folder lies in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // visible() attaches the window, so rows are measured and clicks and long-presses reach
        // them.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        return controller.get();
    }

    /** The sound names that the server has active for a tab, in its order. */
    static java.util.List<String> activeNames(String tab) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JSONObject s : server.sounds) {
            // Only active sounds, in the server's order; tests take index 0 as the first row of
            // the grid.
            if (s.getString("tab").equals(tab) && s.getInt("is_active") == 1) {
                names.add(s.getString("name"));
            }
        }
        return names;
    }

    /** Shows the tab at that position, as a swipe does, and returns its fragment. */
    static Fragment tab(MainActivity activity, int position) {
        // false jumps to the page without a smooth scroll.
        TabFragment.viewPager.setCurrentItem(position, false);
        idle();
        // A tab's fragment may have registered its callback only now, so when online it is told of
        // the network again.
        if (online()) {
            network(true);
        }
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
        // The tag FragmentPagerAdapter gives its pages: container view id plus position.
        return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /**
     * As Android does when the default network comes or goes: each registered callback hears of it.
     * Android also tells a callback of the current network when it is registered; tab() does that.
     */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (connected) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
        idle();
    }

    static boolean online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /** Waits for the download that share and set as ringtone start, then runs what follows it. */
    static void downloaded() throws InterruptedException {
        // Joined before idling, because the thread's follow-up work is posted to the main looper.
        EventHandlerClass.downloadMp3Thread.join();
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
        // Ten seconds of wall-clock time, since other threads run on real time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Gives the Volley and Glide threads time to answer between looper runs.
            Thread.sleep(10);
        }
    }
}
