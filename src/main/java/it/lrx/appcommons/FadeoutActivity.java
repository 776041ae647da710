package it.lrx.appcommons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Exit screen: shows the app's name fading out, then finishes with RESULT_CANCELED, so that the
 * activity that started it can end too.
 */
public class FadeoutActivity extends Activity {

    static final String EXTRA_FADE = "fade";
    static final long FADE_MILLIS = 800;

    /**
     * Starts the exit screen for a result.
     *
     * @param fade {@code true} to fade out, {@code false} to finish at once
     */
    public static void startForResult(int requestCode, boolean fade, Activity activity) {
        activity.startActivityForResult(new Intent(activity, FadeoutActivity.class).putExtra(EXTRA_FADE, fade), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (!getIntent().getBooleanExtra(EXTRA_FADE, false)) {
            finish();
            return;
        }
        SplashBaseActivity.showAppName(this).animate().alpha(0).setDuration(FADE_MILLIS).withEndAction(this::finish);
    }
}
