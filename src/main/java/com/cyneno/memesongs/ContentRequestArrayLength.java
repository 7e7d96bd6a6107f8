package com.cyneno.memesongs;

import android.content.Context;

import com.android.volley.Request;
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

/**
 * Counts the active sounds of the pro tabs, which the shop shows before a tab is bought.
 */
public class ContentRequestArrayLength {

    public static int pro1ArraySize, pro2ArraySize, pro3ArraySize;
    private final Context mContext;

    public ContentRequestArrayLength(Context context) {
        this.mContext = context;
    }

    /**
     * Asks the content backend for one tab, as ContentRequest does, and keeps its number of active
     * sounds under the pro tab whose key it is.
     */
    public void parseJSON(final String tabKey) {
        request(mContext, tabKey, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    int size = activeSounds(response).size();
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

    /**
     * Posts the content request: one tab's sounds, or every sound when selectAll is true.
     */
    static void request(Context context, final String tabKey, final boolean selectAll, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, context.getString(R.string.getContent_url),
                listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sqlstatement", tabKey);
                params.put("selectAll", String.valueOf(selectAll));
                return params;
            }
        };
        Volley.newRequestQueue(context).add(stringRequest);
    }

    /**
     * The sounds of a content answer that are active, in the answer's order.
     */
    static ArrayList<SoundItems> activeSounds(String response) throws JSONException {
        ArrayList<SoundItems> sounds = new ArrayList<>();
        JSONArray buttonsJSONArray = new JSONObject(response).getJSONArray("sounds");
        for (int i = 0; i < buttonsJSONArray.length(); i++) {
            JSONObject s = buttonsJSONArray.getJSONObject(i);
            if (s.getInt("is_active") != 0) {
                sounds.add(new SoundItems(s.getInt("id"), s.getString("name"), s.getString("button_normal"),
                        s.getString("button_pressed"), s.getString("sound"), s.getString("tab"), s.getInt("ordered")));
            }
        }
        return sounds;
    }
}
