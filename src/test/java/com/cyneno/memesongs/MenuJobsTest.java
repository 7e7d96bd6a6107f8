/*
 * Robolectric tests for the long-press menu jobs: adding a favourite, unlocking and using the
 * favourites tab, sharing, and setting a ringtone. Each test starts MainActivity through TestApp
 * against the local backend. It then drives the grids with menu(), which long-presses an item and
 * clicks one entry. Results are read from FavoriteDatabase, the latest toast or dialog, started
 * intents, files, and static fields the app shares with the test: EventHandlerClass.mp, file and
 * memepoints, and TabFavorite.tabFavoriteWeakReference. Share and ringtone run their download on
 * another thread, so TestApp.downloaded() must be called before anything that follows the download
 * is checked.
 */
package com.cyneno.memesongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 8, from the long-press menus: favourites, the favourites tab, share, set as ringtone. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /** Long-presses the sound at that position of a grid and picks a menu item. */
    private static PopupMenu menu(RecyclerView grid, int position, int item) throws Exception {
        // Item views exist only once the sounds have arrived and the grid has laid them out;
        // without this wait findViewByPosition gives null and the next line throws.
        TestApp.waitFor(() -> grid.getLayoutManager().findViewByPosition(position) != null);
        grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.imageViewItem).performLongClick();
        // The long press opens a PopupMenu, and ShadowPopupMenu records it as the latest one,
        // which is read here.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // A menu without that item is left unclicked, but the popup is still returned so the
        // caller can look at its items.
        if (popup.getMenu().findItem(item) != null) {
            // No real menu is shown under Robolectric, so the click goes straight to the listener
            // the app set on the popup.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        }
        // Runs what the click posted to the main looper, such as toasts and adapter updates,
        // before the caller asserts.
        TestApp.idle();
        return popup;
    }

    private static RecyclerView newTab(MainActivity activity) {
        // TestApp.tab shows position 1 as a swipe would; its TabFree fragment holds the grid whose
        // items are the server's "new" sounds, as the first test checks.
        return ((TabFree) TestApp.tab(activity, 1)).mRecyclerView;
    }

    @Test
    public void favouriteIsStoredOnceAndShownInTheFavouritesTab() throws Exception {
        MainActivity activity = TestApp.start();
        RecyclerView grid = newTab(activity);
        // Adds the first sound of the "new" grid to the favourites.
        menu(grid, 0, R.id.action_favorite);
        assertEquals(activity.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        // Each row comes back as a map from column name to text, which is why the id is compared
        // with "1" and not the number 1.
        List<HashMap<String, String>> stored = new FavoriteDatabase(activity).getFromFavourite();
        assertEquals(1, stored.size());
        assertEquals("1", stored.get(0).get("ButtonID"));
        assertEquals(TestApp.activeNames("new").get(0), stored.get(0).get("SoundName"));
        assertEquals("http://apphost.example/files/img/1_n.png", stored.get(0).get("ButtonNormal"));
        assertEquals("http://apphost.example/files/img/1_p.png", stored.get(0).get("ButtonPressed"));
        assertEquals("http://apphost.example/files/sounds/1.wav", stored.get(0).get("SoundURL"));
        assertEquals("new", stored.get(0).get("TabName"));
        // The open favourites tab is reached through its static weak reference; its adapter
        // already holds the new row without being reopened.
        assertEquals(1, TabFavorite.tabFavoriteWeakReference.get().soundAdapter.getItemCount());

        // Adding the same sound a second time only shows a toast, and the row count stays at 1.
        menu(grid, 0, R.id.action_favorite);
        assertEquals(activity.getString(R.string.favorite_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new FavoriteDatabase(activity).getFromFavourite().size());
    }

    @Test
    public void favouritesTabUnlocksForItsPriceThenPlaysAndRemoves() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("points", 15000).commit();
        // The favourite is stored before launch, so the locked tab already lists one item.
        new FavoriteDatabase(app).addToFavourite(1, "New Airhorn", "http://apphost.example/files/img/1_n.png",
                "http://apphost.example/files/img/1_p.png", "http://apphost.example/files/sounds/1.wav", "new");
        MainActivity activity = TestApp.start();
        TabFavorite tab = (TabFavorite) TestApp.tab(activity, 0);
        assertEquals(View.VISIBLE, tab.lockedRL.getVisibility());
        tab.soundView.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageViewItem).performClick();
        TestApp.idle();
        // While the tab is locked a tap plays nothing; mp stays at the null that TestApp.launch
        // set.
        assertEquals(null, EventHandlerClass.mp);

        tab.unlock.performClick();
        // The price dialog shows the number with a grouping separator, 15000 → "15,000".
        assertEquals("15,000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.priceBtnTV)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unlock).performClick();
        assertEquals(View.GONE, tab.lockedRL.getVisibility());
        assertEquals(0, EventHandlerClass.memepoints);
        // The unlock is kept in the default preferences under TabType.FAVORITETAB; the ringtone
        // test sets this key directly to skip the purchase.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(TabType.FAVORITETAB, false));

        tab.soundView.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageViewItem).performClick();
        // Playback only starts once ShadowMediaPlayer has prepared the source that TestApp
        // registered, so the test waits for it.
        TestApp.waitFor(() -> EventHandlerClass.mp != null && EventHandlerClass.mp.isPlaying());
        // Removes the favourite while it is still playing.
        PopupMenu popup = menu(tab.soundView, 0, R.id.remove_fvrt);
        assertNotNull(popup.getMenu().findItem(R.id.remove_fvrt));
        assertEquals(activity.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tab.soundAdapter.getItemCount());
        // With the only row removed, the adapter is empty and the "no favourites" view is shown.
        assertEquals(View.VISIBLE, tab.noFavorites.getVisibility());
    }

    @Test
    public void shareAsksForStorageThenDownloadsAndSharesThroughTheFileProvider() throws Exception {
        MainActivity activity = TestApp.start();
        RecyclerView grid = newTab(activity);
        // Without the storage permission, share asks for it first and downloads nothing yet.
        menu(grid, 0, R.id.action_send);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers that request with a denial, which only gives a toast.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.share_permission), ShadowToast.getTextOfLatestToast());

        // Drops any earlier started activities, so the next one read is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("user", "copied by the user"));
        // The grant is given to the application before the grant answer, so later permission
        // checks by the app agree with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The download runs off the main thread, which goes on at once; the chooser follows it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestApp.downloaded();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared as a content URI from the app's FileProvider, not as a file path.
        assertEquals("com.cyneno.memesongs.fileprovider", uri.getAuthority());
        File file = EventHandlerClass.file;
        // The download lands in the public Downloads folder, which TestApp placed under the
        // external storage directory.
        assertTrue(file.getParent().endsWith("Download"));
        assertEquals(44 + 8000, file.length());
        assertEquals("copied by the user", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A pause and resume of the activity removes the shared file.
        TestApp.controller.pause().resume();
        assertFalse(file.exists());
    }

    @Test
    public void ringtoneNeedsTheSettingsGrantThenSetsTheChosenDefault() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Unlocks the favourites tab through its preference instead of paying for it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(TabType.FAVORITETAB, true).commit();
        // A favourite with id 99 whose sound URL the server does not serve; the end of the test
        // uses it.
        new FavoriteDatabase(app).addToFavourite(99, "Gone", "http://apphost.example/files/img/1_n.png",
                "http://apphost.example/files/img/1_p.png", "http://apphost.example/files/removed.wav", "new");
        MainActivity activity = TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = newTab(activity);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Denies the write-settings app op, so setting a ringtone first asks for that grant
        // through a snackbar.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(grid, 0, R.id.action_ringtone);
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        action.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The settings screen is opened on the app's own package.
        assertEquals("package:com.cyneno.memesongs", settings.getDataString());

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With the op allowed, a second sound (position 1) is set; the choice dialog appears only
        // after the download.
        menu(grid, 1, R.id.action_ringtone);
        TestApp.downloaded();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, choice.getListView().getAdapter().getCount());
        // Of the three choices, index 1 is the notification sound, which the next lines read back.
        shadowOf(choice).clickOnItem(1);
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(tone)) {
            assertEquals(44 + 8000, in.readAllBytes().length);
        }
        assertEquals(activity.getString(R.string.set_as_notification), ShadowToast.getTextOfLatestToast());
        // Unlike share, setting a ringtone keeps the downloaded file.
        assertTrue(EventHandlerClass.file.exists());

        // A favourite whose sound the server no longer has: no menu, and no earlier file in its place.
        RecyclerView favourites = ((TabFavorite) TestApp.tab(activity, 0)).soundView;
        // Position 0 of the favourites grid is the "Gone" row, the only favourite stored.
        menu(favourites, 0, R.id.action_ringtone);
        TestApp.downloaded();
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // No new choice dialog opened, so the latest one is still the earlier dialog.
        assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());
        // The field was cleared, so the file downloaded for the previous ringtone is not used in
        // place of the missing one.
        assertNull(EventHandlerClass.file);
        assertFalse(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "Gone.mp3").exists());
    }
}
