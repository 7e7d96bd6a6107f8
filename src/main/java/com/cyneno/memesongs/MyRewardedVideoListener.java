/*
 * Handles IronSource rewarded video callbacks; the reward callback is the only one with code. A
 * reward adds 1000 to EventHandlerClass.memepoints and calls updatePoints. It then uses the
 * ShopDialog given through setShopDialog to lock its rewarded-ad button and save the reward time.
 */
package com.cyneno.memesongs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class MyRewardedVideoListener implements RewardedVideoListener {


    /**
     * Must be set through setShopDialog before any reward arrives, because onRewardedVideoAdRewarded
     * dereferences it without a null check.
     */
    private ShopDialog mShopDialog;

    /**
     * Each call replaces the previous dialog, so a reward always updates the most recently set
     * one.
     */
    public void setShopDialog(ShopDialog shopDialog) {
        mShopDialog = shopDialog;

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        //this method is called every time RewardedVideo availability changes;
    }

    @Override
    public void onRewardedVideoAdStarted() {
    }

    @Override
    public void onRewardedVideoAdEnded() {
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {

        Log.i("###", "onRewardedVideoAdRewarded");
        // A fixed 1000 points per reward, whatever the placement.
        EventHandlerClass.memepoints += 1000;
        EventHandlerClass.updatePoints();

        mShopDialog.rewardedAd.setBackgroundResource(R.drawable.shopbutton_locked);
        // The reward time in epoch milliseconds goes both onto the dialog and, under "rewarded",
        // into the private PREFERENCE file that also holds the coin total.
        mShopDialog.rewardedAdCountdown = System.currentTimeMillis();
        SharedPreferences.Editor editor =  mShopDialog.listenerContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit();
        editor.putLong("rewarded",  mShopDialog.rewardedAdCountdown);
        editor.apply();

    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        //this method is called if the show failed.
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
    }
}
