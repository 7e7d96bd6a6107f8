/*
 * Plays meme sounds from a URL, earns points while they play, and runs the long-press menu of a
 * sound button. startMediaPlayer swaps in a new player and starts secondsCounter. Its runnable
 * adds a point every 200 ms and calls updatePoints, which refreshes the toolbar and any open
 * unlock, shop or earn dialog, then saves the total. popupManager stores the sound's path and name
 * in static fields; shareFile and setFileAs read them, call downloadMp3, and use the static file
 * once the download ends. All state is static and shared by every caller, so each call sees what
 * the last one left behind.
 */
package com.cyneno.memesongs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds only static members apart from one instance field, so the class is used through its static
 * methods.
 */
public class EventHandlerClass {

    private static final String LOG_TAG = "EVENTHANDLER";
    /**
     * Written by the download thread and read on the main thread by the callbacks of shareFile and
     * setFileAs; it holds the last downloaded mp3, or null after a failed download.
     */
    public static File file;
    /**
     * At most one player is kept, because startMediaPlayer releases the previous one before
     * creating the next.
     */
    public static MediaPlayer mp;
    /**
     * Read by the favourite and remove actions under the keys ButtonID, SoundName, ButtonNormal,
     * ButtonPressed, SoundURL and TabName; it is not filled in this class, and it is cleared after
     * each add attempt.
     */
    public static HashMap<String, String> favourite;
    /**
     * Set to 1 when a file is handed to the share chooser, so deleteDownloadedFiles deletes it;
     * reset to 0 there.
     */
    public static int shareProcess;
    /**
     * One-shot flag: when true, the next popupManager call shows the remove-favourite menu and
     * sets it back to false.
     */
    public static boolean toRemove;
    public static MenuItem mItem;
    /**
     * The counter's self-repeating task and the handler it is posted on; removeCallbacks with this
     * exact pair is what stops the counting.
     */
    private static Runnable runnable;
    private static Handler handler;
    /**
     * Content length of the last download as reported by the server, -1 when unknown; it is only
     * logged.
     */
    static int totalSize;
    /**
     * Each download call overwrites this reference with a new thread; an earlier thread keeps
     * running.
     */
    public static Thread downloadMp3Thread;
    /**
     * Set by popupManager and read later by shareFile and setFileAs when a menu item is chosen.
     */
    private static String mp3Path;
    private static String soundName;
    /**
     * Point balance, raised by one per counter tick and saved by updatePoints under the key
     * "points".
     */
    public static int memepoints;
    Toast toast;






    /**
     * A null URL does nothing. prepare() is synchronous, so the calling thread waits until the
     * stream is ready. If any step throws, the error is logged and no counter is started.
     */
    public static void startMediaPlayer(String soundURL) {
        if (soundURL != null) {
        try {
            // Stops the previous sound and its counter first, so two sounds never play or earn
            // points at once.
            releaseMediaPlayer();
            mp = new MediaPlayer();
            mp.setDataSource(soundURL);

            mp.prepare();
            mp.start();
            // When the sound ends by itself, only the counter is stopped; the player stays in mp
            // until the next release.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }

                }
            });
            // Removes a tick still queued under the current runnable before secondsCounter
            // replaces the reference; after that it could no longer be removed.
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }



            secondsCounter();

        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to prepare the MediaPlayer: " + e.getMessage());
        }
        }

    }

    /**
     * Called before each new sound and usable on its own; with no player and no counter it does
     * nothing.
     */
    public static void releaseMediaPlayer() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

    }

    //counts seconds in background
    public static void secondsCounter() {
        // A new handler and runnable are made on each call, and both fields are overwritten. The
        // main looper runs the ticks, so they share the UI thread with updatePoints.
        handler = new Handler(Looper.getMainLooper());

        runnable = new Runnable() {
            public void run() {
                memepoints = memepoints + 1;

                updatePoints();

                // Reschedules itself every 200 ms, giving five points per second of play; a 3 s
                // sound adds about 15 points before the completion listener removes it.
                handler.postDelayed(this, 200);
            }
        };
        handler.postDelayed(runnable, 200);
    }

    /**
     * Posts the work to the main looper because it touches views. Each dialog section is skipped
     * unless its weak reference and referent are both present. The toolbar and activity references
     * are read without that check.
     */
    public static void updatePoints() {
        // Update the UI on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // "%,d" groups digits by the default locale, e.g. 12345 becomes "12,345" in an
                // English locale.
                MainActivity.toolbarCoinsWeakReference.get().setText(String.format(Locale.getDefault(), "%,d", memepoints));


                // Update TabFavorite dialog
                if (TabFavorite.dialogWeakReference != null && TabFavorite.dialogWeakReference.get() != null) {
                    // Shows balance against price, e.g. 800 points and a price of 1000 give "800 /
                    // 1,000" with the locked background; at 1000 points the button switches to the
                    // unlocked one.
                    String progress = String.format(Locale.getDefault(), "%,d", memepoints) + " / " + String.format(Locale.getDefault(), "%,d", TabFavorite.dialogWeakReference.get().mPrice);
                    TabFavorite.dialogWeakReference.get().coinprogress.setText(progress);

                    if (memepoints >= TabFavorite.dialogWeakReference.get().mPrice) {
                        TabFavorite.dialogWeakReference.get().unlockButton.setBackgroundResource(R.drawable.shopbutton);
                    } else {
                        TabFavorite.dialogWeakReference.get().unlockButton.setBackgroundResource(R.drawable.shopbutton_locked);
                    }
                }

                // Update TabLocked dialog
                if (TabLocked.dialogWeakReference != null && TabLocked.dialogWeakReference.get() != null) {
                    String progress = String.format(Locale.getDefault(), "%,d", memepoints) + " / " + String.format(Locale.getDefault(), "%,d", TabLocked.dialogWeakReference.get().mPrice);
                    TabLocked.dialogWeakReference.get().coinprogress.setText(progress);

                    if (memepoints >= TabLocked.dialogWeakReference.get().mPrice) {
                        TabLocked.dialogWeakReference.get().unlockButton.setBackgroundResource(R.drawable.shopbutton);
                    } else {
                        TabLocked.dialogWeakReference.get().unlockButton.setBackgroundResource(R.drawable.shopbutton_locked);
                    }
                }

                if (MainActivity.searchDialogWeakReference != null && MainActivity.searchDialogWeakReference.get() != null) {
                    String progress = String.format(Locale.getDefault(), "%,d", memepoints) + " / " + String.format(Locale.getDefault(), "%,d", MainActivity.searchDialogWeakReference.get().mPrice);
                    MainActivity.searchDialogWeakReference.get().coinprogress.setText(progress);

                    if (memepoints >= MainActivity.searchDialogWeakReference.get().mPrice) {
                        MainActivity.searchDialogWeakReference.get().unlockButton.setBackgroundResource(R.drawable.shopbutton);
                    } else {
                        MainActivity.searchDialogWeakReference.get().unlockButton.setBackgroundResource(R.drawable.shopbutton_locked);
                    }
                }

                // The shop dialog shows only the balance, and each shop button unlocks at its own
                // fixed threshold: 15000, 4000, 3000, 2500 and 1000 points.
                if (MainActivity.shopDialogWeakReference != null && MainActivity.shopDialogWeakReference.get() != null) {
                    String progress =  MainActivity.mainActivityWeakReference.get().getString(R.string.balance) + String.format(Locale.getDefault(), "%,d", memepoints);
                    MainActivity.shopDialogWeakReference.get().coinprogress.setText(progress);

                    if (memepoints >= 15000) {
                        MainActivity.shopDialogWeakReference.get().unlockFavoriteTab.setBackgroundResource(R.drawable.shopbutton);
                    } else {
                        MainActivity.shopDialogWeakReference.get().unlockFavoriteTab.setBackgroundResource(R.drawable.shopbutton_locked);
                    }
                    if (memepoints >= 4000) {
                        MainActivity.shopDialogWeakReference.get().unlockSearchBar.setBackgroundResource(R.drawable.shopbutton);
                    } else {
                        MainActivity.shopDialogWeakReference.get().unlockSearchBar.setBackgroundResource(R.drawable.shopbutton_locked);
                    }

                    if (memepoints >= 3000) {
                        MainActivity.shopDialogWeakReference.get().unlockProTab1.setBackgroundResource(R.drawable.shopbutton);
                    } else {
                        MainActivity.shopDialogWeakReference.get().unlockProTab1.setBackgroundResource(R.drawable.shopbutton_locked);
                    }

                    if (memepoints >= 2500) {
                        MainActivity.shopDialogWeakReference.get().unlockProTab2.setBackgroundResource(R.drawable.shopbutton);
                    } else {
                        MainActivity.shopDialogWeakReference.get().unlockProTab2.setBackgroundResource(R.drawable.shopbutton_locked);
                    }

                    if (memepoints >= 1000) {
                        MainActivity.shopDialogWeakReference.get().unlockProTab3.setBackgroundResource(R.drawable.shopbutton);
                    } else {
                        MainActivity.shopDialogWeakReference.get().unlockProTab3.setBackgroundResource(R.drawable.shopbutton_locked);
                    }
                }

                if (MainActivity.earnDialogWeakReference != null && MainActivity.earnDialogWeakReference.get() != null) {
                    String progress =  MainActivity.mainActivityWeakReference.get().getString(R.string.balance) + String.format(Locale.getDefault(), "%,d", memepoints);
                    MainActivity.earnDialogWeakReference.get().coinprogress.setText(progress);
                }

                // Save to SharedPreferences
                SharedPreferences pref = MainActivity.mainActivityWeakReference.get().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("points", memepoints);
                editor.apply();
            }
        });
    }

    /**
     * Downloads the sound on a background thread and then runs onDownloaded on the main thread,
     * unless the activity has closed in the meantime. After a failed download, file is null.
     */
    public static void downloadMp3(final Activity activity, final String filePath, final String fileName, final Runnable onDownloaded) {

        downloadMp3Thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Cleared first, so that after a failure no earlier file is used in its place.
                file = null;
                // Bytes written so far, used only for the progress log line.
                int count = 0;
                try {
                    URL url = new URL(filePath);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setRequestMethod("GET");

                    urlConnection.connect();

                    // Saves into the shared public Downloads folder; popupManager checks the
                    // storage permission before any menu path leads here.
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    folder.mkdirs();

                    // \W removes everything except letters, digits and underscore, e.g. "Oh no!
                    // (remix)" becomes "Ohnoremix". Names that differ only in punctuation map to
                    // the same file and overwrite each other.
                    String name = fileName.replaceAll("\\W", "");

                    // The static file is assigned before the stream is opened. If a later step
                    // throws, the partial file is deleted and file set back to null below.
                    file = new File(folder, name + ".mp3");

                    FileOutputStream fileOutput = new FileOutputStream(file);

                    InputStream inputStream = urlConnection.getInputStream();

                    totalSize = urlConnection.getContentLength();

                    byte[] buffer = new byte[1024];

                    int bufferLength = 0;

                    // read returns -1 at end of stream, which ends the loop; each chunk is at most
                    // 1024 bytes.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                        count = count + bufferLength;
                        Log.i("download:", count + "/" + totalSize);
                    }

                    fileOutput.close();
                    inputStream.close();
                    urlConnection.disconnect();
                } catch(IOException e){
                    e.printStackTrace();
                    if (file != null) {
                        file.delete();
                        file = null;
                    }
                }

                // Posted to the main looper after success and after failure alike, so onDownloaded
                // must check file itself.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shown once the activity has closed during the download.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            onDownloaded.run();
                        }
                    }
                });
            }
        });

        // The caller goes on at once; shareFile and setFileAs read the static file in onDownloaded.
        downloadMp3Thread.start();

    }

    //share file from popup menu:
    public static void shareFile(View view) {

        // Downloads the sound again on each share, using the path and name stored by the last
        // popupManager call.
        downloadMp3((Activity) view.getContext(), mp3Path, soundName, new Runnable() {
            @Override
            public void run() {
                // After a failed download file is null, so nothing is shared and the user is told.
                if (file != null && file.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // Marks the file so deleteDownloadedFiles removes it later.
                        shareProcess = 1;
                        // The authority is the package name plus ".fileprovider", and it must
                        // match a FileProvider declared for that authority, or getUriForFile
                        // throws.
                        String authority = view.getContext().getPackageName() + ".fileprovider";
                        Uri uri = FileProvider.getUriForFile(view.getContext(), authority, file);


                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setType("audio/mp3");

                        view.getContext().startActivity(Intent.createChooser(share,  MainActivity.mainActivityWeakReference.get().getString(R.string.share_via)));
                    } else {

                        // Always true here, because the outer check already required the file to
                        // exist.
                        if (file.exists()) {
                            shareProcess = 1;
                        }
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // Below LOLLIPOP_MR1 a file Uri is sent instead of going through FileProvider.
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        share.setType("audio/mp3");
                        view.getContext().startActivity(Intent.createChooser(share,  MainActivity.mainActivityWeakReference.get().getString(R.string.share_via)));
                    }

                } else {
                               Toast.makeText( MainActivity.mainActivityWeakReference.get(),  MainActivity.mainActivityWeakReference.get().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //set file as ringtone/notification/alarm:
    public static void setFileAs(View view) {

        // Shown once the download has ended: the ringtone menu, or after a failed download a toast.
        final Runnable showRingtoneMenu = new Runnable() {
            @Override
            public void run() {
                // Covers a failed download; without this return, changeSystemAudio would get a
                // null file.
                if (file == null) {
                    Toast.makeText(view.getContext(), MainActivity.mainActivityWeakReference.get().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(view.getContext());
                builderSingle.setTitle( MainActivity.mainActivityWeakReference.get().getString(R.string.action_ringtone));


                // The array order fixes the meaning of which in the click listener: 0 ringtone, 1
                // notification, 2 alarm.
                final CharSequence[] items = new CharSequence[3];

                items[0] =  MainActivity.mainActivityWeakReference.get().getString(R.string.action_ringtone);
                items[1] =  MainActivity.mainActivityWeakReference.get().getString(R.string.notification);
                items[2] =  MainActivity.mainActivityWeakReference.get().getString(R.string.alarm);


                builderSingle.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Reads the static file at click time, so a download finished in
                                // the meantime would replace the sound being set.
                                changeSystemAudio(view.getContext(), RingtoneManager.TYPE_RINGTONE, EventHandlerClass.file);
                                Toast.makeText(view.getContext(),  MainActivity.mainActivityWeakReference.get().getString(R.string.action_ringtone), Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                changeSystemAudio(view.getContext(), RingtoneManager.TYPE_NOTIFICATION, EventHandlerClass.file);
                                Toast.makeText(view.getContext(),  MainActivity.mainActivityWeakReference.get().getString(R.string.set_as_notification), Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                changeSystemAudio(view.getContext(), RingtoneManager.TYPE_ALARM, EventHandlerClass.file);
                                Toast.makeText(view.getContext(),  MainActivity.mainActivityWeakReference.get().getString(R.string.set_as_alarm), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                builderSingle.create();
                builderSingle.show();
            }
        };

        // From Android M, setting a system ringtone needs the write-settings grant. Without it,
        // only a snackbar is shown whose OK opens that settings screen for this package. The menu
        // is not shown, and the user has to choose the action again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(view.getContext())) {

                Snackbar.make(view,  MainActivity.mainActivityWeakReference.get().getString(R.string.snackbar), Snackbar.LENGTH_INDEFINITE).setAction(
                        "OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Context context = v.getContext();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                view.getContext().startActivity(intent);
                            }
                        }).show();
            } else {
                //show ringtone menu:
                downloadMp3((Activity) view.getContext(), mp3Path, soundName, showRingtoneMenu);
            }
        } else {
            downloadMp3((Activity) view.getContext(), mp3Path, soundName, showRingtoneMenu);

        }


    }

    /**
     * Every row gets IS_RINGTONE, IS_NOTIFICATION and IS_ALARM set to true whatever type is
     * chosen, so one row can serve all three uses; only type decides which default is changed.
     */
    private static void changeSystemAudio(Context ctx, int type, File oldFile) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, oldFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, oldFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, false);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        values.put(MediaStore.Audio.Media.IS_PODCAST, false);
        // From Android Q, MediaStore refuses a file path (_data) on insert: the row is made in
        // Downloads under the file's name and the sound is copied into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.remove(MediaStore.MediaColumns.DATA);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, oldFile.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        }

        // getContentUriForPath chooses the internal or external audio collection from the path; a
        // file under the public Downloads folder lands in the external one.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(oldFile.getAbsolutePath());
        // Reuses a row already pointing at this path, so choosing the same sound again does not
        // insert a duplicate.
        Uri toneUri = getUriForExistingTone(ctx, uri, oldFile.getAbsolutePath());
        if (toneUri == null) {
            toneUri = ctx.getContentResolver().insert(uri, values);
            // On Q and later the inserted row starts empty, so the file's bytes are copied into
            // it; a failed copy is only logged, and the row is still set as default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && toneUri != null) {
                try (InputStream in = new FileInputStream(oldFile); OutputStream out = ctx.getContentResolver().openOutputStream(toneUri)) {
                    FileUtils.copy(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        RingtoneManager.setActualDefaultRingtoneUri(ctx, type, toneUri);
    }


    /**
     * Looks up a row by its DATA path. On a match it builds the item Uri by appending the _ID,
     * e.g. the collection Uri plus "/42". It returns null when there is no match or the query
     * throws, and the cursor is closed in every case.
     */
    private static Uri getUriForExistingTone(Context ctx, Uri uri, String data) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[]{
                            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{data}, null, null);

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            // Only the first match is used if several rows share the path.
            cursor.moveToFirst();

            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            return Uri.parse(uri.toString() + "/" + id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void popupManager(View view, final int buttonID, final String soundName, final String buttonNormalURL, final String buttonPressedURL, final String mp3Path, final String tabName) {

        //set these variables to use in shareFile and setFileAs:
        EventHandlerClass.mp3Path = mp3Path;
        EventHandlerClass.soundName = soundName;

        final Context context = view.getContext();
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        int resource = R.menu.longclick;
        // The flag is consumed here, so it affects only this one popup.
        if(toRemove) {
            resource = R.menu.longclick_fvrt;
            toRemove = false;
        }
        popup.getMenuInflater().inflate(resource, popup.getMenu());


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mItem = menuItem;
                if (mItem.getItemId() == R.id.action_send || mItem.getItemId() == R.id.action_ringtone) {
                    // For send and ringtone, a missing storage permission only triggers the
                    // request, under MainActivity's request code; the chosen action is not carried
                    // out in this call.
                    if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) view.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {


                        if (mItem.getItemId() == R.id.action_send) {
                            shareFile(view);
                        } else if (mItem.getItemId() == R.id.action_ringtone) {
                            setFileAs(view);
                        }
                    }


                } else if (mItem.getItemId() == R.id.action_favorite) {
                    // Nothing to add when the map is empty; returning true still marks the click
                    // as handled.
                    if (EventHandlerClass.favourite.size() < 1) {
                        return true;
                    }
                    FavoriteDatabase favoriteDatabase = new FavoriteDatabase(context);
                    // The result codes are read from the toasts below: 1 added, 0 failed, 2
                    // already a favourite. ButtonID must be a number, or parseInt throws.
                    int result = favoriteDatabase.addToFavourite(Integer.parseInt(EventHandlerClass.favourite.get("ButtonID")), EventHandlerClass.favourite.get("SoundName"), EventHandlerClass.favourite.get("ButtonNormal"), EventHandlerClass.favourite.get("ButtonPressed"), EventHandlerClass.favourite.get("SoundURL"), EventHandlerClass.favourite.get("TabName"));

                    if (result == 1) {
                        refresh();
                        Toast.makeText(context,  MainActivity.mainActivityWeakReference.get().getString(R.string.favorite_added), Toast.LENGTH_LONG).show();
                        if (TabFavorite.noFavoritesWeakReference != null) {
                            TabFavorite.noFavoritesWeakReference.get().setVisibility(View.GONE);
                        }
                    }
                    if (result == 0) {
                        Toast.makeText(context,  MainActivity.mainActivityWeakReference.get().getString(R.string.favorite_failed), Toast.LENGTH_LONG).show();
                    }
                    if (result == 2) {
                        Toast.makeText(context,  MainActivity.mainActivityWeakReference.get().getString(R.string.favorite_already_added), Toast.LENGTH_LONG).show();
                    }


                    // Cleared after every add attempt, so another add needs the map filled again.
                    EventHandlerClass.favourite.clear();

                }else if (mItem.getItemId() == R.id.remove_fvrt) {
                    FavoriteDatabase db = new FavoriteDatabase(context);
                    // Deletes by sound URL; String.valueOf turns a missing key into the text
                    // "null" rather than passing null.
                    boolean deleted = db.deleteFvrt(String.valueOf(EventHandlerClass.favourite.get("SoundURL")));
                    if (deleted) {
                        refresh();
                        Toast.makeText(context, MainActivity.mainActivityWeakReference.get().getString(R.string.favorite_removed), Toast.LENGTH_LONG).show();
                        // Shows the empty-favourites view once the last favourite is gone.
                        if(db.getFromFavourite().size() == 0) {
                            if (TabFavorite.noFavoritesWeakReference != null) {
                                TabFavorite.noFavoritesWeakReference.get().setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Toast.makeText(context, MainActivity.mainActivityWeakReference.get().getString(R.string.favorite_remove_failed), Toast.LENGTH_LONG).show();
                    }


                } else if (mItem.getItemId() == R.id.action_report) {
                    // Gets all of the button's data, so the report can name the exact sound and
                    // tab.
                    ReportDialog reportDialog = new ReportDialog();
                    reportDialog.showDialog(context, buttonID, soundName, buttonNormalURL, buttonPressedURL, mp3Path, tabName);
                }




                return true;
            }
        });

        popup.show();

    }

    /**
     * Deletes the last shared file only when shareFile marked it. Ringtone downloads are never
     * deleted here, because MediaStore still points at them. After a failed download since, file
     * is null and there is nothing to delete.
     */
    public static void deleteDownloadedFiles() {
        if (EventHandlerClass.shareProcess == 1 && EventHandlerClass.file != null) {
            EventHandlerClass.file.delete();
            Log.i("###", "file deleted");
        }
        // Reset whether or not a file was deleted, so a later ringtone download is not removed by
        // mistake.
        EventHandlerClass.shareProcess = 0;
    }

    /**
     * Rebuilds the favourite tab's list from the database, and does nothing unless that tab is
     * present. The try only covers posting the task; exceptions inside the runnable happen later
     * on the UI thread, outside it.
     */
    private static void refresh() {

        try {
            if (TabFavorite.tabFavoriteWeakReference != null && TabFavorite.tabFavoriteWeakReference.get() != null ) {
                MainActivity.mainActivityWeakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is looked up by id in the activity each time, so the tab's
                        // field always reflects the current layout.
                        TabFavorite.tabFavoriteWeakReference.get().soundView = MainActivity.mainActivityWeakReference.get().findViewById(R.id.lockedRecyclerView);

                        FavoriteDatabase favoriteDatabase = new FavoriteDatabase(MainActivity.mainActivityWeakReference.get());
                        ArrayList<HashMap<String, String>> favoriteList = favoriteDatabase.getFromFavourite();


                        ArrayList<SoundItems> mSoundItems = new ArrayList<>();

                        for (HashMap<String, String> entry : favoriteList) {
                            String ButtonID = entry.get("ButtonID");
                            String SoundName = entry.get("SoundName");
                            String SoundButton_N = entry.get("ButtonNormal");
                            String SoundButton_P = entry.get("ButtonPressed");
                            String SoundURL = entry.get("SoundURL");
                            String TabName = entry.get("TabName");
                            // Each stored ButtonID is parsed back to an int; the last argument is
                            // 0 for every favourite.
                            mSoundItems.add(new SoundItems(Integer.parseInt(ButtonID), SoundName, SoundButton_N, SoundButton_P, SoundURL, TabName, 0));

                        }

                        // The adapter is updated only when the view was found, so a tab whose list
                        // is not in the layout keeps its old items.
                        if (TabFavorite.tabFavoriteWeakReference.get().soundView != null) {
                            TabFavorite.tabFavoriteWeakReference.get().soundAdapter.setmSoundItems(mSoundItems);
                        }
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        }


}
