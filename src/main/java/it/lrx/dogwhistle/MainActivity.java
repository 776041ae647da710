/*
 * Lets the user set a tone frequency with a seek bar and play it while the whistle image is held,
 * and save or recall frequencies through a panel of preset buttons kept in the activity's private
 * preferences. Seek bar progress is always the frequency minus offset, and offset and divisor are
 * read from string resources in onCreate. onResume builds a fresh ToneGenerator and sizes the seek
 * bar from its sample rate, and onPause stops and releases it. Back closes the preset panel if it
 * is open, or else starts a fade-out activity whose cancelled result ends this one.
 */
package it.lrx.dogwhistle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import it.lrx.appcommons.AdRequestFactory;
import it.lrx.appcommons.FadeoutActivity;
import it.lrx.appcommons.StartupHelper;
import it.lrx.dogtitaniumwhistle.R;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnClickListener {

    ToneGenerator toneGenerator;
    ArrayList<View> presetButtons;
    /**
     * True when the preset panel was opened from the save image; decides whether a preset tap
     * stores the current frequency or recalls a stored one.
     */
    boolean saveMode;
    /**
     * Frequency in Hz that progress 0 stands for.
     */
    private int offset;
    private int maxFrequency;
    private int divisor;
    private TextView frequencyText;
    private ImageView loadImage;
    private ImageView saveImage;
    private ImageView whistleImage;
    private ImageView whistleAnimationImage;
    private SeekBar seekBar;
    private AdView adView;
    private int maxProgress;
    private RelativeLayout presetsLayout;

    /**
     * Takes seek bar progress, not Hz: with an offset of 100, progress 900 gives 1000 Hz. The null
     * check matters because progress restored in onCreate fires this before any generator exists;
     * the skipped value is applied again in onResume.
     */
    private void setFrequency(int freq) {
        freq += offset;
        if (toneGenerator != null) {
            toneGenerator.setFrequency(freq);
            frequencyText.setText(freq + " Hz");
        }
    }

    /**
     * Labels are refreshed before the panel is shown so they match what is stored, and the load
     * and save images are hidden while it is open.
     */
    private void showPresets(boolean saveMode) {
        refreshPresetButtons(saveMode);
        setSaveMode(saveMode);
        presetsLayout.setVisibility(View.VISIBLE);
        setControlsVisibility(View.INVISIBLE);
    }

    private void setControlsVisibility(int v) {
        loadImage.setVisibility(v);
        saveImage.setVisibility(v);
    }

    private void hidePresets() {
        setControlsVisibility(View.VISIBLE);
        presetsLayout.setVisibility(View.INVISIBLE);
    }

    private void initAds() {
        adView = findViewById(R.id.adView);
        adView.loadAd(AdRequestFactory.create(this));
    }


    void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
        int color = saveMode ? Color.RED : Color.GREEN;
        findViewById(R.id.presetsRelativeLayout).setBackgroundColor(color);
    }

    void refreshPresetButtons(boolean saveMode) {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        for (View view : presetButtons) {
            // getTouchables may return views other than Buttons; only Buttons get labels.
            if (view instanceof Button) {
                Button button = (Button) view;
                int frequency = preferences.getInt(view.getResources().getResourceName(view.getId()), 0);
                // A stored 0 means an empty slot, labelled "Empty" when saving and left blank when
                // loading.
                String text = frequency > 0 ? frequency + "Hz" : saveMode ? "Empty" : "";
                button.setText(text);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startForResult call in onBackPressed. A RESULT_CANCELED result
        // ends this activity too.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) finish();
    }

    @Override
    public void onBackPressed() {
        if (presetsLayout.getVisibility() == View.VISIBLE) hidePresets();
        else FadeoutActivity.startForResult(1, true, this);
    }

    @Override
    public void onClick(View view) {

        if (view == saveImage || view == loadImage) {
            showPresets(view == saveImage);
        } else if (presetButtons.contains(view)) {
            // presets are stored under the button's resource name
            String resourceName = view.getResources().getResourceName(view.getId());
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (saveMode) {
                SharedPreferences.Editor editor = preferences.edit();
                // Stores the real frequency in Hz, not the progress; commit writes before the
                // panel closes.
                editor.putInt(resourceName, seekBar.getProgress() + offset);
                editor.commit();
            } else {
                int frequency = preferences.getInt(resourceName, 0);
                // Empty slots are ignored. setProgress fires onProgressChanged, which passes the
                // new value to the generator and the label.
                if (frequency > 0) seekBar.setProgress(frequency - offset);
            }
            hidePresets();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // parseInt throws if either resource is not a plain integer.
        offset = Integer.parseInt(getString(R.string.offset));
        divisor = Integer.parseInt(getString(R.string.divisor));
        seekBar = findViewById(R.id.seekBar);
        frequencyText = findViewById(R.id.textViewFrequency);
        loadImage = findViewById(R.id.imageViewLoad);
        saveImage = findViewById(R.id.imageViewSave);
        whistleImage = findViewById(R.id.imageViewWhistle);
        whistleImage.setOnTouchListener(this);
        whistleAnimationImage = findViewById(R.id.imageViewWhistleAnimation);
        whistleAnimationImage.setVisibility(View.INVISIBLE);
        seekBar.setOnSeekBarChangeListener(this);
        presetsLayout = findViewById(R.id.fragmentPresets);
        // The preset buttons are captured once here; onClick identifies a preset tap by membership
        // in this list.
        presetButtons = presetsLayout.getTouchables();
        // Progress, not Hz, was saved in onSaveInstanceState.
        if (savedInstanceState != null) seekBar.setProgress(savedInstanceState.getInt("freq"));
        initAds();
        StartupHelper.init(this, R.string.app_name);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This ends the playback loop and releases focus and the track, so no tone keeps sounding
        // in the background.
        toneGenerator.stop(this);
        toneGenerator.release();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setFrequency(progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hidePresets();
        // A new generator is made on every resume. The previous one was stopped and released in
        // onPause.
        toneGenerator = new ToneGenerator();
        int sampleRate = toneGenerator.getSampleRate();
        // Capping keeps the top frequency within reach of 48 kHz output: with 44100 Hz, a divisor
        // of 2 and an offset of 100, maxFrequency is 22050 and the seek bar runs 0 to 21950.
        sampleRate = sampleRate > 48000 ? 48000 : sampleRate;
        maxFrequency = sampleRate / divisor;
        maxProgress = maxFrequency - offset;
        seekBar.setMax(maxProgress);
        // A new generator starts at its own default frequency, so the current progress is applied
        // again.
        setFrequency(seekBar.getProgress());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("freq", seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == whistleImage) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // The tone sounds only while the whistle is held: it starts on ACTION_DOWN and
                // stops on ACTION_UP or ACTION_CANCEL.
                toneGenerator.start(this);
                ((AnimationDrawable) whistleAnimationImage.getDrawable()).start();
                whistleAnimationImage.setVisibility(View.VISIBLE);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                toneGenerator.stop(this);
                ((AnimationDrawable) whistleAnimationImage.getDrawable()).stop();
                whistleAnimationImage.setVisibility(View.INVISIBLE);
            }
            // Consuming ACTION_DOWN is what makes the later ACTION_UP or ACTION_CANCEL reach this
            // listener, so the tone can be stopped.
            return true;
        }
        return false;
    }
}
