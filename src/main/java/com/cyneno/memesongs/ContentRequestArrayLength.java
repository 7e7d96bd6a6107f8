package com.cyneno.memesongs;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;

/**
 * Counts the active sounds of the pro tabs, which the shop shows before a tab is bought.
 */
public class ContentRequestArrayLength {

    /**
     * Each stays 0 until its tab's reply is parsed; a reply that fails to parse keeps the previous
     * value.
     */
    public static int pro1ArraySize, pro2ArraySize, pro3ArraySize;
    private final Context mContext;

    public ContentRequestArrayLength(Context context) {
        this.mContext = context;
    }

    /**
     * Asks the content backend for one tab through ContentRequest, and keeps its number of active
     * sounds under the pro tab whose key it is.
     */
    public void parseJSON(final String tabKey) {
        ContentRequest.request(mContext, tabKey, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    int size = ContentRequest.activeSounds(response).size();
                    // A key that matches none of the three pro keys is counted but stored nowhere.
                    if (tabKey.equals(mContext.getString(R.string.tabPro1_SQL))) {
                        pro1ArraySize = size;
                    } else if (tabKey.equals(mContext.getString(R.string.tabPro2_SQL))) {
                        pro2ArraySize = size;
                    } else if (tabKey.equals(mContext.getString(R.string.tabPro3_SQL))) {
                        pro3ArraySize = size;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
