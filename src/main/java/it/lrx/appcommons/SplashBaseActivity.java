package it.lrx.appcommons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Start screen: shows the app's name for a moment, then starts the activity that
 * getMainActivityClass names and finishes itself.
 */
public abstract class SplashBaseActivity extends Activity {

    private static final long SPLASH_MILLIS = 1500;

    protected abstract Class<?> getMainActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAppName(this);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, getMainActivityClass()));
            finish();
        }, SPLASH_MILLIS);
    }

    /**
     * Makes the app's name, large and centred, the activity's whole content.
     */
    static TextView showAppName(Activity activity) {
        TextView name = new TextView(activity);
        name.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        name.setTextSize(40);
        name.setGravity(Gravity.CENTER);
        activity.setContentView(name);
        return name;
    }
}
