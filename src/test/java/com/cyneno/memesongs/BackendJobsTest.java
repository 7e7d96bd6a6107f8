package com.cyneno.memesongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 4, 9 and 15 against the backend replacement: browse, play, stop, report, banner. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    @After
    public void tearDown() {
        // Restores the default locale that the German banner test changes, so later tests do not
        // inherit it.
        Locale.setDefault(Locale.US);
    }

    /**
     * Returns the laid-out view at index, or null while that row is not laid out yet, which is why
     * tests wait for it to be non-null.
     */
    private static View item(TabFree tab, int index) {
        return tab.mRecyclerView.getLayoutManager().findViewByPosition(index);
    }

    @Test
    public void freeTabLoadsItsActiveSoundsOnceTheNetworkIsUp() throws Exception {
        MainActivity activity = TestApp.launch();
        // Offline before the tab is made, the tab must show its loading text, hold no items and
        // send no content request for "new".
        TestApp.network(false);
        TabFree tab = (TabFree) TestApp.tab(activity, 1);
        assertEquals(View.VISIBLE, tab.loadingTV.getVisibility());
        assertEquals(0, tab.mUniversalAdapter.getItemCount());
        assertFalse(TestApp.server.contentRequests.contains(Map.of("sqlstatement", "new", "selectAll", "false")));

        // Coming back online is all it takes to send the request, through the network callback the
        // tab registered.
        TestApp.network(true);
        TestApp.waitFor(() -> tab.loadingTV.getVisibility() == View.GONE);
        assertTrue(TestApp.server.contentRequests.contains(Map.of("sqlstatement", "new", "selectAll", "false")));
        // The grid holds exactly the active sounds of "new", in four columns. Its first cell shows
        // the first active name once that image has been served.
        assertEquals(TestApp.activeNames("new").size(), tab.mUniversalAdapter.getItemCount());
        assertEquals(4, ((GridLayoutManager) tab.mRecyclerView.getLayoutManager()).getSpanCount());
        TestApp.waitFor(() -> item(tab, 0) != null && TestApp.server.served.contains("/files/img/1_n.png"));
        assertEquals(TestApp.activeNames("new").get(0), ((TextView) item(tab, 0).findViewById(R.id.textViewItem)).getText().toString());

        // A tab's view that is made again registers its network callback anew, once.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Moving to tab 12 and back makes tab 1's view again. An unchanged count shows the old
        // callback went when the new one came.
        int callbacks = shadowOf(cm).getNetworkCallbacks().size();
        TestApp.tab(activity, 12);
        TestApp.tab(activity, 1);
        assertEquals(callbacks, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void tapPlaysCountsAndEarnsUntilStopped() throws Exception {
        MainActivity activity = TestApp.start();
        TabFree tab = (TabFree) TestApp.tab(activity, 1);
        TestApp.waitFor(() -> item(tab, 1) != null);
        ImageView normal = item(tab, 0).findViewById(R.id.imageViewItem);
        // A tap swaps the normal image for the pressed one, starts playback and posts a click for
        // button 1. After 500 ms the normal image is back.
        normal.performClick();
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals(View.VISIBLE, ((View) item(tab, 0).findViewById(R.id.imageViewItem2)).getVisibility());
        TestApp.waitFor(() -> EventHandlerClass.mp != null && EventHandlerClass.mp.isPlaying() && TestApp.server.clicks.get(1) != null);
        TestApp.idleFor(500);
        assertEquals(View.VISIBLE, normal.getVisibility());

        // Opening the shop through the coin bar leaves playback running, and its second of play
        // adds to the balance, which is saved and shown in the toolbar and the shop.
        activity.findViewById(R.id.toolbar_coinLL).performClick();
        TestApp.idleFor(1000);
        // 5 coins a second: 2 during the pressed image, 5 more in the next second.
        assertEquals(7, EventHandlerClass.memepoints);
        assertEquals("7", activity.toolbarCoins.getText().toString());
        assertEquals(7, activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("points", 0));
        assertEquals(activity.getString(R.string.balance) + "7", MainActivity.shopDialogWeakReference.get().coinprogress.getText().toString());

        // Tapping a second sound replaces the player. The 400 ms that follow add 2 coins at 5 a
        // second, taking 7 to 9.
        android.media.MediaPlayer first = EventHandlerClass.mp;
        ((View) item(tab, 1).findViewById(R.id.imageViewItem)).performClick();
        TestApp.waitFor(() -> EventHandlerClass.mp != null && EventHandlerClass.mp != first);
        TestApp.idleFor(400);
        assertEquals(9, EventHandlerClass.memepoints);

        // The pause button releases the player, and the balance stays at 9 through the next
        // second.
        activity.findViewById(R.id.pausebutton).performClick();
        assertNull(EventHandlerClass.mp);
        TestApp.idleFor(1000);
        assertEquals(9, EventHandlerClass.memepoints);

        normal.performClick();
        TestApp.waitFor(() -> EventHandlerClass.mp != null);
        // Pausing the activity also releases the player and stops the earning.
        TestApp.controller.pause();
        assertNull(EventHandlerClass.mp);
        TestApp.idleFor(1000);
        assertEquals(9, EventHandlerClass.memepoints);
    }

    /**
     * Long-presses the first sound and picks the report item through the popup's listener. It
     * returns the dialog that this opens.
     */
    private static Dialog report(TabFree tab) {
        item(tab, 0).findViewById(R.id.imageViewItem).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_report));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the radio button of the given reason, then presses send.
     */
    private static void choose(Dialog dialog, int reason) {
        ((RadioButton) dialog.findViewById(reason)).setChecked(reason != 0);
        dialog.findViewById(R.id.reportBtn).performClick();
    }

    @Test
    public void reportPostsTheChosenReason() throws Exception {
        MainActivity activity = TestApp.start();
        TabFree tab = (TabFree) TestApp.tab(activity, 1);
        TestApp.waitFor(() -> item(tab, 0) != null);

        Dialog dialog = report(tab);
        // Sending with no reason checked leaves the dialog up and posts nothing.
        dialog.findViewById(R.id.reportBtn).performClick();
        assertTrue(dialog.isShowing());
        choose(dialog, R.id.wrongTitle);
        assertFalse(dialog.isShowing());
        TestApp.waitFor(() -> TestApp.server.reports.size() == 1);
        Map<String, String> sent = TestApp.server.reports.get(0);
        // The post carries the reason's label, the sound's button ID, name and tab, and the app's
        // package name.
        assertEquals("WrongTitle", sent.get("report_type"));
        assertEquals("1", sent.get("buttonID"));
        assertEquals(TestApp.activeNames("new").get(0), sent.get("name"));
        assertEquals("new", sent.get("tabName"));
        assertEquals("com.cyneno.memesongs", sent.get("packagename"));

        Dialog copyright = report(tab);
        choose(copyright, R.id.copyRight);
        assertEquals(View.VISIBLE, copyright.findViewById(R.id.copyRightQuestionView).getVisibility());
        copyright.findViewById(R.id.yesBtn).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        TestApp.waitFor(() -> TestApp.server.reports.size() == 2);
        assertEquals("CopyRight", TestApp.server.reports.get(1).get("report_type"));

        Dialog no = report(tab);
        choose(no, R.id.copyRight);
        no.findViewById(R.id.noBtn).performClick();
        assertEquals(View.VISIBLE, no.findViewById(R.id.copyRightText).getVisibility());
        assertEquals(2, TestApp.server.reports.size());

        // No email app: the user is told, and the report is sent all the same.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog noMail = report(tab);
        choose(noMail, R.id.copyRight);
        noMail.findViewById(R.id.yesBtn).performClick();
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(noMail.isShowing());
        TestApp.waitFor(() -> TestApp.server.reports.size() == 3);
    }

    /** Starts the app and returns the banner dialog, once its image has been fetched. */
    private static Dialog banner(String image) throws Exception {
        TestApp.start();
        // Waits until the banner has set up its handler, then idles 3 seconds, after which the
        // dialog must be showing.
        TestApp.waitFor(() -> GlobalBanner.handler != null);
        TestApp.idleFor(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestApp.waitFor(() -> TestApp.server.served.contains(image));
        return dialog;
    }

    @Test
    public void bannerShowsAfterItsDelayAndOpensItsLink() throws Exception {
        Dialog dialog = banner("/files/banner.png");
        dialog.findViewById(R.id.songDialogImage).performClick();
        // Tapping the image opens the banner's store link and dismisses the dialog.
        assertEquals("market://details?id=com.example.banner3", shadowOf(TestApp.controller.get()).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // A reply altered on its way over plain http: a link away from the Play Store is not opened.
        GlobalBanner.playstorelinkGlobal = "http://offers.example/login";
        // Sets the banner up again with the changed link; tapping its image must then start
        // nothing.
        GlobalBanner.setGlobalBanner(TestApp.controller.get());
        TestApp.idleFor(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.songDialogImage).performClick();
        assertNull(shadowOf(TestApp.controller.get()).getNextStartedActivity());
    }

    @Test
    public void germanBannerIsEntrySixAndClosesWithItsButton() throws Exception {
        // Under a German default locale the banner serves its German image and holds a separate
        // German link. The close button dismisses it without starting anything.
        Locale.setDefault(Locale.GERMANY);
        Dialog dialog = banner("/files/banner_de.png");
        assertEquals("market://details?id=com.example.banner7", GlobalBanner.playstorelinkGerman);
        dialog.findViewById(R.id.button_close).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(TestApp.controller.get()).getNextStartedActivity());
    }
}
