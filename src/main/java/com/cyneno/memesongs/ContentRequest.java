/*
 * Fetches a tab's sounds from the backend and hands them to a UniversalAdapter for a RecyclerView.
 * A ContentRequest is built per tab with its adapter, loading label and lock state. parseJSON
 * posts through the static request helper, and activeSounds turns the reply into SoundItems that
 * go into the instance's list and then to the adapter. The static helpers also serve other
 * callers: queue holds the single Volley queue that GlobalBanner also uses, and activeSounds can
 * parse any content answer.
 */
package com.cyneno.memesongs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentRequest {
    /**
     * Each successful parseJSON reply is appended here, not swapped in, so repeated calls grow
     * this list; getArraySize reports its size.
     */
    private ArrayList<SoundItems> mSoundList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Context mContext;
    private String mTab;
    private UniversalAdapter mAdapter;
    private TextView mLoadingTV;
    private boolean mIsUnlocked;
    public TabLocked tabLocked;

    public void unlockUniversalAdapter()
    {
        // Marks the adapter unlocked outright, whatever isUnlocked the constructor received.
        mAdapter.setmTabUnlocked(true);
    }

    public ContentRequest(UniversalAdapter adapter, RecyclerView recyclerView, Context context, String tab, boolean isUnlocked, TextView loadingTV) {
        this.mRecyclerView = recyclerView;
        this.mContext = context;
        this.mTab = tab;
        this.mIsUnlocked = isUnlocked;
        this.mLoadingTV = loadingTV;
        this.mAdapter = adapter;
    }

    public void parseJSON() {
        request(mContext, mTab, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // If activeSounds throws, nothing is added and the three steps below are
                    // skipped, so the loading label stays visible and the adapter keeps its
                    // previous list and lock state.
                    mSoundList.addAll(activeSounds(response));

                    mAdapter.updateSoundList(mSoundList);
                    mLoadingTV.setVisibility(View.GONE);
                    // The lock state reaches the adapter only once the list has arrived.
                    mAdapter.setmTabUnlocked(mIsUnlocked);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the content request: one tab's sounds, or every sound when selectAll is true.
     */
    static void request(Context context, final String tabKey, final boolean selectAll, Response.Listener<String> listener) {
        String url = context.getString(R.string.getContent_url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the listener is never called, so the caller gets no reply at
                        // all; the error is only printed.
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields of the POST body: a tab key "abc" with selectAll false sends
                // sqlstatement=abc and selectAll=false.
                params.put("sqlstatement", tabKey);
                params.put("selectAll", String.valueOf(selectAll));
                return params;
            }
        };

        queue(context).add(stringRequest);
    }

    private static RequestQueue requestQueue;

    /**
     * The app's one request queue: its worker threads serve every request to the backends, where a
     * queue made per request would leave its threads running.
     */
    static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            // Created on first use from the application context, so this long-lived static queue
            // does not keep alive the Activity or other context that first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The sounds of a content answer that are active, in the answer's order.
     */
    static ArrayList<SoundItems> activeSounds(String response) throws JSONException {
        ArrayList<SoundItems> sounds = new ArrayList<>();
        JSONObject obj = new JSONObject(response);
        JSONArray buttonsJSONArray = obj.getJSONArray("sounds");

        for (int i = 0; i < buttonsJSONArray.length(); i++) {
            JSONObject soundobject = buttonsJSONArray.getJSONObject(i);
            // Every field is read with getInt or getString, which throw JSONException when a key
            // is missing or has the wrong type, so one bad entry fails the whole answer rather
            // than being skipped.
            int id = soundobject.getInt("id");
            String SoundName = soundobject.getString("name");
            String imageUrl1 = soundobject.getString("button_normal");
            String imageUrlSecond = soundobject.getString("button_pressed");
            String mp3Path = soundobject.getString("sound");
            String tab = soundobject.getString("tab");
            int orderedInt = soundobject.getInt("ordered");
            int isActive = soundobject.getInt("is_active");

            // Any nonzero is_active keeps the entry, so 1 and 2 both count as active and only 0
            // drops it; entries are not sorted by "ordered", which is only passed on.
            if(isActive != 0)
            {
                sounds.add(new SoundItems(id, SoundName, imageUrl1, imageUrlSecond, mp3Path, tab, orderedInt));
            }
        }
        return sounds;
    }

    public int getArraySize()
    {
        // Zero until the first reply has been parsed.
        return mSoundList.size();
    }
}
