package com.obdalio.fep;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;
import com.obdalio.capacitor.plugin.braze.BrazePlugin;

public class MainActivity extends BridgeActivity {
    /**
     * Created at field initialization because AndroidX requires result launchers to be registered
     * before the activity is started.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Log.i("Braze push", "App can post notifications. Permission granted now.");
                } else {
                    Log.i("Braze push", "User needs to be informed that app will not show notifications");
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Register the Braze callback before the bridge is created
        BrazePlugin.registerCallback(getApplication());

        registerPlugin(LoggerPlugin.class);
        super.onCreate(savedInstanceState);

        // Ask permission to send notifications
        askNotificationPermission();
        // Create Android Channel to show push notifications
        createNotificationChannel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hide and show the web view again on resume
        this.bridge.getWebView().setVisibility(View.GONE);
        this.bridge.getWebView().setVisibility(View.VISIBLE);
    }

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Granted: only logs. Rationale needed: only logs, and no request is made in that
            // case. Otherwise: the system dialog is launched.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.i("Braze push", "App can post notifications. Permission granted earlier.");
            } else if (PlatformApiHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                Log.i("Braze push", "User needs to be asked for permission.");
            } else {
                Log.i("Braze push", "Directly ask user for permission.");
                // Directly ask for the permission. The registered ActivityResultCallback gets the result of this request.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        // On lower API levels notification permission is always granted
    }

    /**
     * Notifications for the "braze_push_important" channel id are shown through this channel.
     * Creating a channel whose id already exists does not change its importance.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Goes through PlatformApiHelper, which is marked as requiring API 26; the version
            // check above is what makes this call valid.
            NotificationChannel channel = PlatformApiHelper.newNotificationChannel(
                    "braze_push_important", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager =
                    (NotificationManager) PlatformApiHelper.getSystemService(this, NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
