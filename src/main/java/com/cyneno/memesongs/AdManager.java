package com.cyneno.memesongs;

import android.content.Context;

/**
 * Interstitial settings, read from the app's own resources (values/ad_settings.xml).
 */
public class AdManager {

    /** Tab changes between two interstitials. */
    public static int interstitial_frequency;
    /** Milliseconds after an interstitial before the next one may show. */
    public static int interstitial_cooldown;

    /**
     * Both fields are static, so every reader sees the last load; until this runs they stay 0.
     */
    public void loadAdSettings(Context context) {
        interstitial_frequency = context.getResources().getInteger(R.integer.interstitial_frequency);
        interstitial_cooldown = context.getResources().getInteger(R.integer.interstitial_cooldown);
    }
}
