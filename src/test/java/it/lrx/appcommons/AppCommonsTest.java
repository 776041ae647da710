/*
 * Checks that the exit screen always reports RESULT_CANCELED and spends its fade time only when
 * asked to. Also checks that the how-to dialog shows on the main screen's first start but not on
 * the next, because StartupHelper records it in the activity's preferences.
 */
package it.lrx.appcommons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import it.lrx.dogtitaniumwhistle.R;
import it.lrx.dogwhistle.AudioOutputShadow;
import it.lrx.dogwhistle.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioOutputShadow.class)
public class AppCommonsTest {

    /**
     * Builds the exit screen with the fade extra set as given and runs create, start and resume,
     * where FadeoutActivity either finishes at once or begins its 800 ms fade.
     */
    private static FadeoutActivity fadeout(boolean fade) {
        Intent intent = new Intent().putExtra(FadeoutActivity.EXTRA_FADE, fade);
        return Robolectric.buildActivity(FadeoutActivity.class, intent).setup().get();
    }

    @Test
    public void fadeoutFinishesWithResultCanceledAfterItsFadeOrAtOnce() {
        // Robolectric runs the animation frames while the screen starts, moving the clock on.
        long start = SystemClock.uptimeMillis();
        FadeoutActivity activity = fadeout(true);
        assertTrue(activity.isFinishing());
        assertTrue(SystemClock.uptimeMillis() - start >= FadeoutActivity.FADE_MILLIS);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        start = SystemClock.uptimeMillis();
        assertTrue(fadeout(false).isFinishing());
        // Without the fade, onCreate finishes before any animation runs, so less than FADE_MILLIS
        // of clock passes.
        assertTrue(SystemClock.uptimeMillis() - start < FadeoutActivity.FADE_MILLIS);
    }

    @Test
    public void startupDialogShowsTheAppNameOnTheFirstStartOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Whistle", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.dismiss();

        // Clearing the latest dialog means a null after the second start proves no new dialog was
        // shown, rather than finding the first one again.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
