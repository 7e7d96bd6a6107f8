// Replacement for the no-internet dialog library (not served here): what the dialog shows.
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;

public class DialogPropertiesSignal {
    ConnectionCallback connectionCallback;
    boolean cancelable;
    String noInternetConnectionTitle;
    String noInternetConnectionMessage;
    boolean showInternetOnButtons;
    String pleaseTurnOnText;
    String wifiOnButtonText;
    String mobileDataOnButtonText;
    String onAirplaneModeTitle;
    String onAirplaneModeMessage;
    String pleaseTurnOffText;
    String airplaneModeOffButtonText;
    boolean showAirplaneModeOffButtons;

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setNoInternetConnectionTitle(String title) {
        this.noInternetConnectionTitle = title;
    }

    public void setNoInternetConnectionMessage(String message) {
        this.noInternetConnectionMessage = message;
    }

    public void setShowInternetOnButtons(boolean show) {
        this.showInternetOnButtons = show;
    }

    public void setPleaseTurnOnText(String text) {
        this.pleaseTurnOnText = text;
    }

    public void setWifiOnButtonText(String text) {
        this.wifiOnButtonText = text;
    }

    public void setMobileDataOnButtonText(String text) {
        this.mobileDataOnButtonText = text;
    }

    public void setOnAirplaneModeTitle(String title) {
        this.onAirplaneModeTitle = title;
    }

    public void setOnAirplaneModeMessage(String message) {
        this.onAirplaneModeMessage = message;
    }

    public void setPleaseTurnOffText(String text) {
        this.pleaseTurnOffText = text;
    }

    public void setAirplaneModeOffButtonText(String text) {
        this.airplaneModeOffButtonText = text;
    }

    public void setShowAirplaneModeOffButtons(boolean show) {
        this.showAirplaneModeOffButtons = show;
    }
}
