/*
 * Drives the whistle screen through its views and reads back labels, preferences, audio focus, the
 * AudioTrack's play state and the samples AudioOutputShadow records. Each test starts from a
 * freshly set-up MainActivity. Chunks are written away from the test thread, and each write really
 * sleeps for its play time, so sound checks poll with waitFor instead of idling the looper. The
 * label reads the bar's progress plus 1000 Hz, so progress 500 reads "1500 Hz".
 */
package it.lrx.dogwhistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import it.lrx.appcommons.FadeoutActivity;
import it.lrx.dogtitaniumwhistle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioOutputShadow.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // These three are static, so each test restores the 48000 Hz rate, an empty record and a
        // clear overlap flag before building the screen.
        AudioOutputShadow.outputRate = 48000;
        AudioOutputShadow.chunks.clear();
        AudioOutputShadow.overlapped = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.textViewFrequency)).getText().toString();
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekBar);
    }

    private Button preset(int id) {
        return activity.findViewById(id);
    }

    /**
     * Polls every 10 ms for up to 5 seconds, then fails with "timed out". It uses the wall clock
     * because the shadow's writes take real time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void touchWhistle(int action) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.imageViewWhistle).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Reads the tone generator's private audioTrack field by reflection, so each call sees
     * whatever track the generator holds at that moment.
     */
    private AudioTrack track() {
        return ReflectionHelpers.getField(activity.toneGenerator, "audioTrack");
    }

    @Test
    public void splashHandsOverToWhistleScreenReading1000Hz() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time passes the splash's 1500 ms delay, so its posted task
        // starts the next screen and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("1000 Hz", label());
    }

    @Test
    public void seekBarTunesFromOffsetUpToHalfTheCappedOutputRate() {
        // At 48000 Hz, half the rate is 24000; less the 1000 Hz offset, that gives a maximum of
        // 23000.
        assertEquals(23000, seekBar().getMax());
        seekBar().setProgress(500);
        assertEquals("1500 Hz", label());

        // A faster rate must not raise the top: a fresh screen at 96000 Hz still gets 23000, where
        // half the rate less the offset would be 47000.
        AudioOutputShadow.outputRate = 96000;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(23000, seekBar().getMax());
    }

    @Test
    public void holdingTheWhistlePlaysTheSetFrequencyFadedInAndOut() throws Exception {
        seekBar().setProgress(500);
        ImageView animation = activity.findViewById(R.id.imageViewWhistleAnimation);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // A press requests audio focus with the tone generator as listener and starts the whistle
        // animation; three recorded chunks show the loop is writing.
        touchWhistle(MotionEvent.ACTION_DOWN);
        assertEquals(activity.toneGenerator, shadowOf(audioManager).getLastAudioFocusRequest().listener);
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertTrue(((AnimationDrawable) animation.getDrawable()).isRunning());
        waitFor(() -> AudioOutputShadow.chunks.size() >= 3);

        touchWhistle(MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, animation.getVisibility());
        assertEquals(activity.toneGenerator, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
        waitFor(() -> track().getPlayState() == AudioTrack.PLAYSTATE_STOPPED);

        // Chunk 1 is neither the fade-in chunk nor the last one, so it holds the plain tone used
        // for counting sign changes.
        short[] first = AudioOutputShadow.chunks.get(0);
        short[] steady = AudioOutputShadow.chunks.get(1);
        short[] last = AudioOutputShadow.chunks.get(AudioOutputShadow.chunks.size() - 1);
        // Each chunk is 2400 samples, 50 ms at 48000 Hz. The first chunk starts at 0 and ends near
        // full scale after its fade-in, and the last chunk ends at 0 after the fade-out.
        assertEquals(2400, steady.length);
        assertEquals(0, first[0]);
        assertTrue(Math.abs(first[2399]) > 30000);
        assertEquals(0, last[2399]);
        int crossings = 0;
        for (int n = 1; n < steady.length; n++) {
            if ((steady[n - 1] < 0) != (steady[n] < 0)) crossings++;
        }
        // 1500 Hz over 2400 samples at 48000 Hz is 75 periods, two crossings each.
        assertEquals(150, crossings, 2);
    }

    @Test
    public void pressingAgainWhileTheLastChunksPlayGoesOnSoundingOnOneStream() throws Exception {
        touchWhistle(MotionEvent.ACTION_DOWN);
        waitFor(() -> AudioOutputShadow.chunks.size() >= 3);
        // Released and pressed while the loop's last write is still playing.
        touchWhistle(MotionEvent.ACTION_UP);
        touchWhistle(MotionEvent.ACTION_DOWN);
        // Four more chunks after this press show the loop carried on rather than ending with the
        // earlier release.
        int held = AudioOutputShadow.chunks.size();
        waitFor(() -> AudioOutputShadow.chunks.size() >= held + 4);
        // Released and pressed while the fade-out chunk is playing.
        touchWhistle(MotionEvent.ACTION_UP);
        // A newest chunk ending at 0 means the fade-out chunk has been written, so the next press
        // lands while it plays.
        waitFor(() -> AudioOutputShadow.chunks.get(AudioOutputShadow.chunks.size() - 1)[2399] == 0);
        touchWhistle(MotionEvent.ACTION_DOWN);
        int faded = AudioOutputShadow.chunks.size();
        waitFor(() -> AudioOutputShadow.chunks.size() >= faded + 4);
        // The track still plays and no write ever started while another was under way, so a single
        // stream served every press.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track().getPlayState());
        assertFalse(AudioOutputShadow.overlapped);
        touchWhistle(MotionEvent.ACTION_UP);
    }

    @Test
    public void focusLossStopsTheToneGainRestartsItAndPauseStopsIt() throws Exception {
        touchWhistle(MotionEvent.ACTION_DOWN);
        waitFor(() -> track().getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener the screen registered and calls it as the system would on focus
        // changes.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> track().getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> track().getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        // Kept before pausing so the wait checks the track that was playing, whatever the field
        // holds afterwards.
        AudioTrack track = track();
        controller.pause();
        waitFor(() -> track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
    }

    @Test
    public void savingStoresTheFrequencyUnderTheTappedSlot() {
        seekBar().setProgress(500);
        // Save opens the presets panel on red, labels unused slots "Empty" and hides both the load
        // and save icons while the panel is open.
        activity.findViewById(R.id.imageViewSave).performClick();
        View panel = activity.findViewById(R.id.fragmentPresets);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.presetsRelativeLayout).getBackground()).getColor());
        assertEquals("Empty", preset(R.id.preset2).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewLoad).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewSave).getVisibility());

        preset(R.id.preset2).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // The slot's key is its full resource name, and the stored value is the frequency, 1500,
        // not the progress of 500.
        assertEquals(1500, activity.getPreferences(Context.MODE_PRIVATE)
                .getInt("it.lrx.dogtitaniumwhistle:id/preset2", 0));
    }

    @Test
    public void loadingMovesTheBarToASavedSlotClampedAndLeavesItForAnEmptyOne() {
        // Slot 1 holds 1500 Hz and slot 2 holds 30000 Hz, above the bar's 24000 Hz top; slot 3
        // stays empty. commit stores them before any click reads them.
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putInt("it.lrx.dogtitaniumwhistle:id/preset1", 1500)
                .putInt("it.lrx.dogtitaniumwhistle:id/preset2", 30000).commit();
        View load = activity.findViewById(R.id.imageViewLoad);
        load.performClick();
        // In load mode the panel is green, saved slots read like "1500Hz" with no space, and empty
        // slots show nothing.
        assertEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.presetsRelativeLayout).getBackground()).getColor());
        assertEquals("1500Hz", preset(R.id.preset1).getText().toString());
        assertEquals("", preset(R.id.preset3).getText().toString());

        preset(R.id.preset1).performClick();
        assertEquals("1500 Hz", label());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragmentPresets).getVisibility());

        load.performClick();
        // Tapping an empty slot closes the panel but leaves the frequency at 1500 Hz.
        preset(R.id.preset3).performClick();
        assertEquals("1500 Hz", label());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragmentPresets).getVisibility());

        load.performClick();
        preset(R.id.preset2).performClick();
        // The saved 30000 Hz is clamped to the bar's top: 23000 plus the 1000 Hz offset.
        assertEquals("24000 Hz", label());

        load.performClick();
        // With the panel open, back only closes it and starts no other screen.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragmentPresets).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recreatingKeepsTheFrequency() {
        // Progress 2000 still reads 3000 Hz after recreation, so the setting outlives the activity
        // instance.
        seekBar().setProgress(2000);
        controller.recreate();
        activity = controller.get();
        assertEquals(2000, seekBar().getProgress());
        assertEquals("3000 Hz", label());
    }

    @Test
    public void backWithPanelClosedFadesOutAndItsResultEndsTheScreen() {
        // With the panel closed, back starts the exit screen for request code 1 and leaves this
        // screen running until the result arrives.
        activity.onBackPressed();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FadeoutActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertFalse(activity.isFinishing());
        // Delivering RESULT_CANCELED for that request is what finishes the screen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
