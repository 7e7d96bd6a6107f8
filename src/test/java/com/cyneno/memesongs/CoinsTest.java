/*
 * Robolectric tests for spending and earning coins. They cover unlocking pro tabs from their
 * locked view and from the shop, and the shop's prices, sizes and button looks. They cover the
 * earn screen's video, offerwall, rating and Instagram tasks, buying and using the search bar, and
 * interstitial timing on tab changes. The balance lives in EventHandlerClass.memepoints and is
 * saved as "points" in the "PREFERENCE" file, which startWith seeds and savedPoints reads. Unlocks
 * are stored as booleans under TabType names in the default preferences.
 */
package com.cyneno.memesongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 13 and 16: pro tabs, the shop, earning coins, the search bar, interstitials. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    /**
     * Seeds the saved balance before the start, so the activity loads it.
     */
    private static MainActivity startWith(int points) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("points", points).commit();
        return TestApp.start();
    }

    private static int savedPoints() {
        // Idles first so pending saves land; -1 means nothing was saved.
        TestApp.idle();
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("points", -1);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int look(View view) {
        // Gives the drawable resource the view's background came from, which tells the shop button
        // looks apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void proTabUnlocksForItsPriceOrTellsTheBalance() throws Exception {
        MainActivity activity = startWith(2500);
        // Tab 8 is the second pro tab. While it is locked its four sounds are listed, but a tap
        // plays nothing.
        TabLocked pro2 = (TabLocked) TestApp.tab(activity, 8);
        assertEquals(View.VISIBLE, pro2.lockedRL.getVisibility());
        assertEquals(activity.getString(R.string.proTab2), pro2.tabNameTV.getText().toString());
        TestApp.waitFor(() -> pro2.mUniversalAdapter.getItemCount() == 4);
        RecyclerView grid = pro2.mRecyclerView;
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageViewItem).performClick();
        assertNull(EventHandlerClass.mp);

        pro2.unlock.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress reads balance over price, here 2500 of 2500. Buying spends it all, hides
        // the overlay and stores the unlock, after which a tap plays.
        assertEquals("2,500 / 2,500", text(dialog, R.id.coinprogress));
        assertNotNull(dialog.findViewById(R.id.rewardedAd));
        dialog.findViewById(R.id.btn_unlock).performClick();
        assertEquals(View.GONE, pro2.lockedRL.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(TabType.PROTAB2, false));
        assertEquals(0, savedPoints());
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageViewItem).performClick();
        TestApp.waitFor(() -> EventHandlerClass.mp != null && EventHandlerClass.mp.isPlaying());

        TabLocked pro1 = (TabLocked) TestApp.tab(activity, 6);
        pro1.unlock.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unlock).performClick();
        // With 0 coins left, the first pro tab stays locked and the toast states the balance.
        assertEquals("You only have 0 coins.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pro1.lockedRL.getVisibility());
    }

    @Test
    public void shopShowsPricesSizesAndStatesAndBuyingSwitchesToTheTab() throws Exception {
        // The default preferences file is the package name plus "_preferences", so this marks the
        // second pro tab bought before the start.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(TabType.PROTAB2, true).commit();
        MainActivity activity = startWith(3000);
        // The shop's sound counts come from ContentRequestArrayLength in the background, so the
        // test waits for them.
        TestApp.waitFor(() -> ContentRequestArrayLength.pro3ArraySize == 3);
        activity.findViewById(R.id.toolbar_coinLL).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        // Prices show with grouping, and a bought tab shows its unlocked label. With 3000 coins
        // the 15,000 favourites look locked, the 3,000 first pro tab looks buyable and the bought
        // second looks disabled.
        assertEquals("15,000", text(shop, R.id.favoriteTabPriceTV));
        assertEquals("4,000", text(shop, R.id.searchBarPriceTV));
        assertEquals("3,000", text(shop, R.id.proTab1PriceTV));
        assertEquals(activity.getString(R.string.unlocked), text(shop, R.id.proTab2PriceTV));
        assertEquals("1,000", text(shop, R.id.proTab3PriceTV));
        assertEquals("Contains 5 sounds.", text(shop, R.id.proTab1DescTV));
        assertEquals(activity.getString(R.string.tab_contains) + 4 + activity.getString(R.string.tab_contains_sounds), text(shop, R.id.proTab2DescTV));
        assertEquals(R.drawable.shopbutton_locked, look(shop.findViewById(R.id.unlockFavorite)));
        assertEquals(R.drawable.shopbutton, look(shop.findViewById(R.id.unlockProTab1)));
        assertEquals(R.drawable.shopbutton_disabled, look(shop.findViewById(R.id.unlockProTab2)));

        TestApp.idle();
        // The earn button has a height only after layout, hence the idle before it.
        assertTrue(shop.findViewById(R.id.btn_earn).getHeight() > 0);
        shop.findViewById(R.id.btn_earn).performClick();
        assertNotNull(shop.findViewById(R.id.rewardedAd));
        shop.findViewById(R.id.backarrow).performClick();
        // Buying from the shop closes it, switches to tab 6 with its overlay gone, and spends all
        // 3000.
        shop.findViewById(R.id.unlockProTab1).performClick();
        assertFalse(shop.isShowing());
        // The earn screen's once-a-second check of the video wait ended with its screen.
        TestApp.idleFor(1000);
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // Either nothing is scheduled, or the next task lies more than a second ahead, so the
        // repeating check is gone.
        assertTrue(next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 1000);
        assertEquals(6, TabFragment.tabLayout.getSelectedTabPosition());
        assertEquals(View.GONE, ((TabLocked) TestApp.tab(activity, 6)).lockedRL.getVisibility());
        assertEquals(0, savedPoints());

        MainActivity.mainActivityWeakReference.get().mNavigationView.getMenu().performIdentifierAction(R.id.unlock, 0);
        shop = ShadowDialog.getLatestDialog();
        shop.findViewById(R.id.unlockProTab3).performClick();
        // With 0 coins, the third pro tab's button only shows a toast naming the balance.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.you_only_have) + "0"));

        // Bought in the shop while its view is alive, the favourites tab unlocks at once.
        TestApp.tab(activity, 1);
        // Exactly the 15,000 price shown for the favourites tab.
        EventHandlerClass.memepoints = 15000;
        shop.findViewById(R.id.unlockFavorite).performClick();
        assertEquals(View.GONE, ((TabFavorite) TestApp.tab(activity, 0)).lockedRL.getVisibility());
    }

    @Test
    public void earnScreenPaysEachTaskAsOftenAsItMay() throws Exception {
        MainActivity activity = startWith(0);
        activity.mNavigationView.getMenu().performIdentifierAction(R.id.earn, 0);
        Dialog earn = ShadowDialog.getLatestDialog();
        // Opened from the drawer rather than the shop, the earn screen has no back arrow.
        assertEquals(View.GONE, earn.findViewById(R.id.backarrow).getVisibility());

        earn.findViewById(R.id.rewardedAd).performClick();
        // The rewarded video pays 1000. A second tap within its wait only shows a toast giving 30
        // as the wait.
        TestApp.idle();
        assertEquals(1000, savedPoints());
        assertEquals("Balance: 1,000", text(earn, R.id.coinprogress));
        earn.findViewById(R.id.rewardedAd).performClick();
        assertEquals(activity.getString(R.string.next_rewarded_video_in) + 30 + activity.getString(R.string.next_rewarded_video_ending), ShadowToast.getTextOfLatestToast());

        // Opening the offerwall adds nothing. Coins come only through the credit callback, here
        // 300, which makes 1300.
        earn.findViewById(R.id.offerwall).performClick();
        TestApp.idle();
        assertEquals(1000, savedPoints());
        // Acknowledged, so that the offerwall does not credit them again.
        assertTrue(activity.myOfferwallListener.onOfferwallAdCredited(300, 300, false));
        assertEquals(1300, savedPoints());

        earn.findViewById(R.id.rate).performClick();
        assertEquals(activity.getString(R.string.playstore_link), shadowOf(activity).getNextStartedActivity().getDataString());
        earn.findViewById(R.id.instagram).performClick();
        assertEquals(activity.getString(R.string.instagram_url), shadowOf(activity).getNextStartedActivity().getDataString());
        // After 5 seconds away, rating and Instagram pay 2500 and 1000 once, so 1300 + 3500 =
        // 4800. Repeating either opens no link, and the Instagram one is refused with a toast.
        TestApp.idleFor(5000);
        assertEquals(1300 + 2500 + 1000, savedPoints());
        earn.findViewById(R.id.rate).performClick();
        earn.findViewById(R.id.instagram).performClick();
        assertEquals(activity.getString(R.string.instagram_only_once), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fresh start still enforces the video wait and keeps 4800, so both survive the
        // activity.
        TestApp.controller.pause().stop().destroy();
        MainActivity again = TestApp.start();
        again.mNavigationView.getMenu().performIdentifierAction(R.id.earn, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rewardedAd).performClick();
        assertEquals(activity.getString(R.string.next_rewarded_video_in) + 30 + activity.getString(R.string.next_rewarded_video_ending), ShadowToast.getTextOfLatestToast());
        assertEquals(4800, savedPoints());
    }

    /**
     * Reads each cell's name, so it needs every cell to be laid out.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) grid.getLayoutManager().findViewByPosition(i).findViewById(R.id.textViewItem)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchBarIsBoughtThenFindsSoundsOfUnlockedTabs() throws Exception {
        // 4000 coins buys the 4,000 search bar exactly. The next tap on the icon starts
        // SearchActivity.
        MainActivity activity = startWith(4000);
        activity.search_ico.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("4,000", text(offer, R.id.priceBtnTV));
        offer.findViewById(R.id.btn_unlock).performClick();
        assertEquals(0, savedPoints());
        activity.search_ico.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView grid = search.findViewById(R.id.searchRecyclerView);
        ((EditText) search.findViewById(R.id.searchField)).setText("applause");
        TestApp.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        TestApp.idle();
        List<String> found = names(grid);
        assertTrue(found.contains("Movies Applause"));
        assertFalse(found.contains("Pro1 Applause"));
        for (String name : found) {
            assertTrue(name.endsWith("Applause"));
        }

        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageViewItem).performClick();
        TestApp.waitFor(() -> EventHandlerClass.mp != null && EventHandlerClass.mp.isPlaying());
        // The long-press menu offers favourites. Send asks for storage permission, and the granted
        // result given to the search screen reaches the main activity, which downloads and opens a
        // chooser.
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageViewItem).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu.getMenu().findItem(R.id.action_favorite));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_send));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        search.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        TestApp.downloaded();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void interstitialFollowsTabChangesAfterTheStartAndCooldown() throws Exception {
        TestApp.start();
        // Four tab changes between interstitials. Five changes right after the start show none,
        // though one is ready.
        assertEquals(4, AdManager.interstitial_frequency);
        for (int i = 2; i < 7; i++) {
            TabFragment.viewPager.setCurrentItem(i, false);
        }
        assertEquals(0, IronSource.interstitialsShown);
        assertTrue(IronSource.isInterstitialReady());

        // After 20 seconds the next change shows one, and four more within the cooldown show none.
        // Once the cooldown has passed, the next change shows the second.
        TestApp.idleFor(20000);
        TabFragment.viewPager.setCurrentItem(7, false);
        assertEquals(1, IronSource.interstitialsShown);
        for (int i = 8; i < 12; i++) {
            TabFragment.viewPager.setCurrentItem(i, false);
        }
        assertEquals(1, IronSource.interstitialsShown);
        assertTrue(IronSource.isInterstitialReady());

        TestApp.idleFor(AdManager.interstitial_cooldown);
        TabFragment.viewPager.setCurrentItem(12, false);
        assertEquals(2, IronSource.interstitialsShown);
    }
}
