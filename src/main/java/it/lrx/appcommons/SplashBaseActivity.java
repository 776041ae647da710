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
        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextSize(40);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, getMainActivityClass()));
            finish();
        }, SPLASH_MILLIS);
    }
}
