/*
 * Builds a four-column sound grid and fills an in-memory list once, from a single backend request
 * across tabs. It narrows the grid to the sounds whose names contain the typed text. The typed
 * text and the loaded list meet in filter, which runs on every edit and again when the response
 * arrives. That second run means a query typed before the data lands is still applied. Sounds of
 * locked pro tabs are dropped at load time, so a tab unlocked while this screen is open adds
 * nothing until the screen is opened again.
 */
package com.cyneno.memesongs;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Finds sounds by name among all the backend's sounds, leaving out those of pro tabs still locked.
 * The results play and long-press as in a tab.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Filled once by the response handler and never cleared; filter only reads it.
     */
    private final ArrayList<SoundItems> allSounds = new ArrayList<>();
    private UniversalAdapter mAdapter;
    private EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        RecyclerView recyclerView = findViewById(R.id.searchRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Starts with an empty list, so the grid shows nothing until filter supplies matches.
        mAdapter = new UniversalAdapter(this, new ArrayList<SoundItems>());
        recyclerView.setAdapter(mAdapter);

        searchField = findViewById(R.id.searchField);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });

        // Unlike the single-tab requests, this one passes no tab key and true as its third
        // argument, and its sounds come from several tabs, as the getTab check below shows.
        ContentRequest.request(this, "", true, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    for (SoundItems item : ContentRequest.activeSounds(response)) {
                        if (!isLocked(item.getTab())) {
                            allSounds.add(item);
                        }
                    }
                    // Runs again so that text typed before the response arrived is applied to the
                    // sounds just loaded.
                    filter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The storage permission asked from a long-press here goes on as in a tab. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on to the main activity, which carries on the long-press action that asked for
        // the permission.
        MainActivity.mainActivityWeakReference.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean isLocked(String tab) {
        // Keys and preference names are paired by index: a sound whose tab equals keys[i] counts
        // as locked until the boolean under types[i] in the default preferences is true. For
        // example, a second-pro-tab sound is kept only once TabType.PROTAB2 is true.
        String[] keys = {getString(R.string.tabPro1_SQL), getString(R.string.tabPro2_SQL), getString(R.string.tabPro3_SQL)};
        String[] types = {TabType.PROTAB1, TabType.PROTAB2, TabType.PROTAB3};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(tab)) {
                return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(types[i], false);
            }
        }
        // Any tab that is none of the three pro keys, the free tabs included, counts as unlocked.
        return false;
    }

    /** Shows the sounds whose name holds the typed text; nothing while the field is empty. */
    private void filter() {
        // The query and the names are both lowered with Locale.ROOT, so matching ignores case
        // without locale-specific rules; "  APPLAUSE " matches "Movies Applause".
        String text = searchField.getText().toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<SoundItems> found = new ArrayList<>();
        if (!text.isEmpty()) {
            for (SoundItems item : allSounds) {
                if (item.getSoundName().toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(item);
                }
            }
        }
        // An empty query reaches this point with an empty list, which clears the grid.
        mAdapter.updateSoundList(found);
    }
}
