package com.cyneno.memesongs;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class MyOfferwallListener implements OfferwallListener {
    @Override
    public void onOfferwallAvailable(boolean b) {
        Log.i("###Offerwall","Available");

    }

    @Override
    public void onOfferwallOpened() {
        Log.i("###Offerwall","Opened");
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError) {
        Log.i("###" , ironSourceError + " Yeet");
    }

    /**
     * Credits from each offer are added to the shared points balance and then saved by
     * updatePoints.
     */
    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

        Log.d("###", "onOfferwallAdCredited"
            + "  credits: " + credits
            + " totalCredits: " + totalCredits
            + " totalCreditsFlag: " + totalCreditsFlag);


        EventHandlerClass.memepoints+= credits;
        EventHandlerClass.updatePoints();

        // Returning false tells IronSource these credits were not acknowledged by this callback.
        return false;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
        Log.i("###", "ironSourceError Yeet");
    }

    @Override
    public void onOfferwallClosed() {
        Log.i("###Offerwall", "closed");
    }
}
