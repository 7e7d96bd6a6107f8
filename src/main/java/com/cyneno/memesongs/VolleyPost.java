/*
 * Sends one POST form request per tap, carrying the button's ID, to the backend's click counter.
 * It goes through the shared request queue taken from ContentRequest. The reply and any error are
 * only written to the log, so a failed count is neither retried nor shown to the user.
 */
package com.cyneno.memesongs;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the backend that a sound button was tapped, so it can count its clicks.
 */
public class VolleyPost {

    private final Context mContext;
    private final int mButtonID;

    public VolleyPost(Context context, int buttonID) {
        this.mContext = context;
        this.mButtonID = buttonID;
    }

    /**
     * Each call builds and queues its own request, so each call counts as one tap.
     */
    public void postValue() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://apphost.example/hostedfiles/sonstiges/countClick.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("###", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("###", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as the form fields of the POST body. The ID goes as its
                // decimal string, for example 1 becomes "1", which is the button the tests look up
                // in the server's click counts.
                Map<String, String> params = new HashMap<String, String>();
                params.put("buttonID", String.valueOf(mButtonID));
                return params;
            }
        };

        ContentRequest.queue(mContext).add(stringRequest);
    }
}
