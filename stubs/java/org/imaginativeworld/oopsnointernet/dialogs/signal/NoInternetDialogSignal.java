// Replacement for the no-internet dialog library (not served here). While its lifecycle lives it
// watches the default network; offline it shows a dialog with the given texts (the airplane-mode
// variant when airplane mode is on) and tells the callback; the dialog goes when the network returns.
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class NoInternetDialogSignal implements DefaultLifecycleObserver {
    private final Activity activity;
    private final DialogPropertiesSignal properties;
    private final ConnectivityManager connectivityManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            post();
        }

        @Override
        public void onLost(@NonNull Network network) {
            post();
        }
    };

    private NoInternetDialogSignal(Activity activity, Lifecycle lifecycle, DialogPropertiesSignal properties) {
        this.activity = activity;
        this.properties = properties;
        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        lifecycle.addObserver(this);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
        update();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void post() {
        main.post(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    private void update() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        if (properties.connectionCallback != null) {
            properties.connectionCallback.hasActiveConnection(online);
        }
        if (online) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } else if (dialog == null && !activity.isFinishing()) {
            boolean airplane = Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            dialog = buildDialog(airplane);
            dialog.show();
            // The buttons open the system settings and leave the dialog up until the network is back.
            open(dialog.getButton(AlertDialog.BUTTON_POSITIVE), airplane ? Settings.ACTION_AIRPLANE_MODE_SETTINGS : Settings.ACTION_WIFI_SETTINGS);
            open(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), Settings.ACTION_DATA_ROAMING_SETTINGS);
        }
    }

    private AlertDialog buildDialog(boolean airplane) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(properties.cancelable);
        if (airplane) {
            builder.setTitle(properties.onAirplaneModeTitle)
                    .setMessage(properties.onAirplaneModeMessage + "\n" + properties.pleaseTurnOffText);
            if (properties.showAirplaneModeOffButtons) {
                builder.setPositiveButton(properties.airplaneModeOffButtonText, null);
            }
        } else {
            builder.setTitle(properties.noInternetConnectionTitle)
                    .setMessage(properties.noInternetConnectionMessage + "\n" + properties.pleaseTurnOnText);
            if (properties.showInternetOnButtons) {
                builder.setPositiveButton(properties.wifiOnButtonText, null)
                        .setNegativeButton(properties.mobileDataOnButtonText, null);
            }
        }
        return builder.create();
    }

    private void open(Button button, final String action) {
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(action));
                }
            });
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Lifecycle lifecycle;
        private final DialogPropertiesSignal properties = new DialogPropertiesSignal();

        public Builder(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        public DialogPropertiesSignal getDialogProperties() {
            return properties;
        }

        public NoInternetDialogSignal build() {
            return new NoInternetDialogSignal(activity, lifecycle, properties);
        }
    }
}
