/*
 * Shows a promotional banner dialog at app start, choosing a German or a global banner by the
 * device's default language. app_launched starts a GET through ContentRequest's shared Volley
 * queue; the reply, a JSON array, yields one fixed entry whose id, image URL, link, display flag
 * and delay go into that variant's static fields. The matching show method then posts a delayed
 * task on a new Handler that builds and shows the dialog only if the display flag is 1. All state
 * is static, so a later reply overwrites what an earlier one set.
 */
package com.cyneno.memesongs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalBanner {


    public  Context context;
    /**
     * Filled from the global entry of the reply; they stay 0 or null until it arrives, and
     * setGlobalBanner runs only after they are set.
     */
    public static int  idGlobal,isDisplayingGlobal,displayingSecondsGlobal;
    public static String imageURLGlobal;
    public static String playstorelinkGlobal;
    /**
     * The German variant's values, read only by showGermanDialog.
     */
    public static int  idGerman,isDisplayingGerman,displayingSecondsGerman;
    public static String imageURLGerman;
    public static String playstorelinkGerman;

    /**
     * Holds only the most recently created handler; each show call replaces it.
     */
    public static Handler handler;

    public static void app_launched(Context mContext)
    {
        // Only the language code is compared, so de-DE and de-AT both get the German banner and
        // every other language gets the global one.
        String language = Locale.getDefault().getLanguage();
        if(language.equals("de"))
        {
            loadProductsGerman(mContext);
        }
        else
        {
            loadProductsGlobal(mContext);
        }
    }

    private static void loadProductsGerman(Context context)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://banners.example/hostedfiles/sonstiges/GlobalBanner.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray obj = new JSONArray(response);
                            // The German banner is the entry at index 6, so a reply with fewer
                            // than seven entries makes getJSONObject throw; the exception is
                            // printed and no dialog is shown.
                            JSONObject banner = obj.getJSONObject(6);
                            idGerman = banner.getInt("ID");
                            imageURLGerman = banner.getString("Image");
                            playstorelinkGerman = banner.getString("PlayStoreLink");
                            isDisplayingGerman = banner.getInt("isDisplaying");
                            displayingSecondsGerman = banner.getInt("DisplayingTimes");
                            // Reached only after all five fields parsed, so a half-read entry
                            // never reaches the dialog.
                            showGermanDialog(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A network or server error is dropped: no banner and no log.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        ContentRequest.queue(context).add(stringRequest);

    }

    private static void loadProductsGlobal(Context context)
    {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://banners.example/hostedfiles/sonstiges/GlobalBanner.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray obj = new JSONArray(response);
                            // The global banner is the entry at index 2, so the reply needs at
                            // least three entries.
                            JSONObject banner = obj.getJSONObject(2);
                            idGlobal = banner.getInt("ID");
                            imageURLGlobal = banner.getString("Image");
                            playstorelinkGlobal = banner.getString("PlayStoreLink");
                            isDisplayingGlobal = banner.getInt("isDisplaying");
                            displayingSecondsGlobal = banner.getInt("DisplayingTimes");
                            setGlobalBanner(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        ContentRequest.queue(context).add(stringRequest);

    }

    public static void showGermanDialog(final Context mContext) {
        // Created on the thread delivering the Volley response, which is the main thread, so the
        // dialog is built and shown there.
        handler = new Handler();

        // The delay is DisplayingTimes taken as milliseconds, as postDelayed expects: 3000 waits
        // three seconds, 0 runs on the next pass of the message loop.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try
                {
                    // The flag is checked when the delay ends; any value other than 1 shows
                    // nothing.
                    if (isDisplayingGerman == 1) {
                        final Dialog dialog = new Dialog(mContext);

                        // requestWindowFeature has to come before setContentView, otherwise the
                        // framework throws.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.dialog_global_banner);
                        // A transparent window background leaves only the layout's own drawing
                        // visible, and a dim of 0.5 darkens what lies behind halfway.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setDimAmount(0.5f);
                        // The window's attributes are copied first so that only width and height
                        // change: full screen width, height fitted to the content.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(lp);

                        ImageView closeBtn = dialog.findViewById(R.id.button_close);

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        ImageView dialogImage = dialog.findViewById(R.id.songDialogImage);

                        RequestOptions options = new RequestOptions().placeholder(R.drawable.globaldialog_placeholder).error(R.drawable.globaldialog_failedtoload);
                        Glide.with(mContext).load(imageURLGerman).apply(options).into(dialogImage);

                        dialogImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A link that fails the check is not opened, but the dialog is
                                // dismissed either way.
                                if (isPlayStoreLink(playstorelinkGerman)) {
                                    mContext.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(playstorelinkGerman)));
                                }
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }
                }
                catch (Exception ex)
                {
                    // Any exception while building or showing, for example when the context can no
                    // longer host a window, is printed and the banner skipped.
                    ex.printStackTrace();
                }
            }
        }, displayingSecondsGerman);
    }

    public static void setGlobalBanner(final Context mContext) {
        handler = new Handler();

        // Same steps as showGermanDialog but reading the global fields, with
        // displayingSecondsGlobal as the delay in milliseconds.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any value other than 1 shows nothing.
                    if (isDisplayingGlobal == 1) {
                        final Dialog dialog = new Dialog(mContext);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.dialog_global_banner);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setDimAmount(0.5f);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(lp);

                        ImageView closeBtn = dialog.findViewById(R.id.button_close);

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        ImageView dialogImage = dialog.findViewById(R.id.songDialogImage);

                        RequestOptions options = new RequestOptions().placeholder(R.drawable.globaldialog_placeholder).error(R.drawable.globaldialog_failedtoload);
                        Glide.with(mContext).load(imageURLGlobal).apply(options).into(dialogImage);

                        dialogImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Same link check as the German dialog; the dialog closes whether
                                // or not the link opens.
                                if (isPlayStoreLink(playstorelinkGlobal)) {
                                    mContext.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(playstorelinkGlobal)));
                                }
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, displayingSecondsGlobal);
    }

    /**
     * The banner reply comes over plain http, so its link is opened only when it leads to the Play
     * Store, as the PlayStoreLink field is meant to.
     */
    private static boolean isPlayStoreLink(String link) {
        Uri uri = Uri.parse(link);
        return "market".equals(uri.getScheme())
                || ("https".equals(uri.getScheme()) && "play.google.com".equals(uri.getHost()));
    }
}
