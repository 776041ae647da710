package it.lrx.appcommons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import it.lrx.dogtitaniumwhistle.R;

/**
 * Shows a dialog on how to use the app on its first start only.
 */
public final class StartupHelper {

    private static final String SHOWN_KEY = "startupDialogShown";

    private StartupHelper() {
    }

    /**
     * Shows the custom_dialog layout under the app's name unless a flag in the preferences says
     * it was shown before, and sets that flag.
     */
    public static void init(Activity activity, int appNameResId) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        if (preferences.getBoolean(SHOWN_KEY, false)) return;
        new AlertDialog.Builder(activity)
                .setTitle(appNameResId)
                .setView(R.layout.custom_dialog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        preferences.edit().putBoolean(SHOWN_KEY, true).apply();
    }
}
