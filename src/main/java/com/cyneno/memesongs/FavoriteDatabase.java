/*
 * Keeps the user's favourite sounds in a local SQLite table named Favorite, one row per saved
 * sound with its button id, name, two image URLs, sound URL and tab. addToFavourite refuses a
 * sound whose name is already stored, getFromFavourite returns every row as a map of strings keyed
 * by column name, and deleteFvrt removes rows by sound URL. Each method catches its own exceptions
 * and reports failure through its return value instead of throwing.
 */
package com.cyneno.memesongs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteDatabase extends SQLiteOpenHelper {

    /**
     * Reassigned by every method; SQLiteOpenHelper hands back its cached connection, and this
     * class never closes it.
     */
    private SQLiteDatabase db;
    private static final String DBNAME = "Favorite.db";
    private static final int DBVERSION = 1;

    public FavoriteDatabase(Context context) { super(context, DBNAME, null, DBVERSION); }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create table if not exists 'Favorite' ( ID INTEGER PRIMARY KEY AUTOINCREMENT, ButtonID INTEGER, SoundName TEXT, ButtonNormal TEXT, ButtonPressed TEXT, SoundURL TEXT, TabName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every stored favourite is lost
        // when DBVERSION is raised.
        db.execSQL("DROP TABLE IF EXISTS 'Favorite'");
        onCreate(db);
    }

    /**
     * Returns 2 when a row with the same SoundName exists, 1 after a successful insert, and 0 when
     * the insert fails or anything throws.
     */
    public int addToFavourite(int ButtonID, String SoundName, String ButtonNormal, String ButtonPressed, String SoundURL, String TabName) {

        try {
            // Duplicates are judged by name alone: two sounds with the same name but different
            // URLs count as one favourite.
            if (checkDuplicate(SoundName)) {
                return 2;
            }

            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ButtonID", ButtonID);
            values.put("SoundURL", SoundURL);
            values.put("SoundName", SoundName);
            values.put("ButtonNormal", ButtonNormal);
            values.put("ButtonPressed", ButtonPressed);
            values.put("TabName", TabName);
            long rowAffected = db.insert("Favorite", null, values);

            // insert returns the new row id, which starts at 1 for the AUTOINCREMENT key, or -1 on
            // failure, so a value of 1 or more means a row was written.
            if (rowAffected >= 1) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public ArrayList<HashMap<String, String>> getFromFavourite() {

        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        Cursor c = null;
        try {
            db = this.getReadableDatabase();
            c = db.rawQuery("select * from Favorite;", null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                HashMap<String, String> map = new HashMap<>();
                // Integer columns become decimal strings so every map holds only strings.
                map.put("ID", String.valueOf(c.getInt(c.getColumnIndex("ID"))));
                map.put("ButtonID", String.valueOf(c.getInt(c.getColumnIndex("ButtonID"))));
                map.put("SoundURL", c.getString(c.getColumnIndex("SoundURL")));
                map.put("SoundName", c.getString(c.getColumnIndex("SoundName")));
                map.put("ButtonNormal", c.getString(c.getColumnIndex("ButtonNormal")));
                map.put("ButtonPressed", c.getString(c.getColumnIndex("ButtonPressed")));
                map.put("TabName", c.getString(c.getColumnIndex("TabName")));
                arrayList.add(map);
                c.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rows read before the failure are kept in the returned list.
            return arrayList;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return arrayList;
    }

    public boolean checkDuplicate(String SoundName) {
        Cursor c = null;
        try {
            db = this.getReadableDatabase();
            c = db.rawQuery("select * from Favorite where SoundName = ?", new String[]{SoundName});
            int rows = c.getCount();
            if (rows >= 1)
                return true;
            else
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed lookup counts as no duplicate, so addToFavourite goes on to try the insert.
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    public boolean deleteFvrt(String SoundURL) {
        try {
            db = this.getWritableDatabase();
            // Removes every row with this URL; true if at least one was removed, false when none
            // matched or an error occurred.
            int isDeleted = db.delete("Favorite", "SoundURL=?", new String[]{SoundURL});
            return isDeleted >= 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
