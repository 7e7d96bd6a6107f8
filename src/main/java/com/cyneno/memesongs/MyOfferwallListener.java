/*
 * Receives IronSource offerwall callbacks, and all but the credit callback only write log lines.
 * Credits are added to the shared EventHandlerClass.memepoints counter, then updatePoints runs;
 * for example, 250 credits on a total of 1000 gives 1250.
 */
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

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

        Log.d("###", "onOfferwallAdCredited"
            + "  credits: " + credits
            + " totalCredits: " + totalCredits
            + " totalCreditsFlag: " + totalCreditsFlag);


        // credits, not totalCredits, is added, so each call adds only what arrived since the
        // previous report.
        EventHandlerClass.memepoints+= credits;
        EventHandlerClass.updatePoints();

        // Returning true tells IronSource these credits were received, so it does not send them again.
        return true;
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
