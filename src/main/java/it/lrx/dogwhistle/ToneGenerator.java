package it.lrx.dogwhistle;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Generates a tone with the given frequency and streams it from a background thread
 * while playing.
 */
public class ToneGenerator implements Runnable, AudioManager.OnAudioFocusChangeListener {


    private final int sampleRate;
    private final int bufferSize;
    private final short[] buffer;
    private final AudioTrack audioTrack;
    private final double[] waveform;
    Context context;
    private double frequency = 1000;
    private double phase;
    private volatile boolean playing;
    private volatile boolean running;

    public ToneGenerator() {
        sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        // buffer holds 1/20 s of samples
        bufferSize = sampleRate / 20;
        buffer = new short[bufferSize];
        waveform = new double[bufferSize];
        // The size is in bytes: two per 16-bit mono sample. At 48000 Hz that is 2400 samples, or
        // 4800 bytes.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                buffer.length * 2, AudioTrack.MODE_STREAM);
    }

    /**
     * Applies a linear fade to the buffer.
     *
     * @param fadeOut {@code true} to fade out, {@code false} to fade in
     */
    private void applyFade(boolean fadeOut) {
        for (int n = 0; n < bufferSize; ++n) {
            // The ratio runs from 0 at the first sample to exactly 1 at the last.
            final double ratio = 1d * n / (bufferSize - 1);
            final double gain = fadeOut ? 1 - ratio : ratio;
            buffer[n] *= gain;
        }
    }

    /**
     * Fills the buffer with the next chunk of a cosine squashed towards a square wave,
     * scaled to full 16-bit range.
     */
    private void synthesize() {
        final double dPhasePerSample = 2 * Math.PI * frequency / sampleRate;
        double maxSample = 0;
        for (int n = 0; n < bufferSize; ++n) {
            double v = Math.cos(phase);
            // This is near ±1 except close to zero crossings. At v=1 it gives
            // 1.000001e6/(1e6+1)=1, and at v=1e-6 about 0.5.
            v = 1.000001e6 * v / (1e6 * Math.abs(v) + 1);
            waveform[n] = v;
            maxSample = Math.max(maxSample, Math.abs(v));
            phase += dPhasePerSample;
            // Phase carries across buffers, so chunks join without a jump. Wrapping keeps it
            // small.
            while (phase > 2 * Math.PI)
                phase -= 2 * Math.PI;
        }
        // This scales the peak to Short.MAX_VALUE, so the cast cannot overflow.
        final double amplifier = Short.MAX_VALUE / maxSample;
        for (int n = 0; n < bufferSize; ++n)
            buffer[n] = (short) (waveform[n] * amplifier);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * @param frequency tone frequency in Hz
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Requests audio focus and starts the playback thread unless it is already running.
     */
    public void start(Context context) {

        this.context = context;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // A thread that is still running picks up frequency changes and goes on playing. Only a
        // finished one needs replacing.
        playing = true;
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    /**
     * Stops the tone and abandons audio focus.
     */
    public void stop(Context context) {
        this.context = context;
        playing = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    /**
     * Releases the audio track once the playback thread has returned. A thread that start has
     * launched but that has not begun yet still needs the track, which is then kept.
     */
    public synchronized void release() {
        if (!running) audioTrack.release();
    }

    @Override
    public void onAudioFocusChange(int audioFocus) {
        // Regaining focus restarts the tone, and any other focus change stops it.
        if (audioFocus == AudioManager.AUDIOFOCUS_GAIN) start(context);
        else stop(context);
    }

    @Override
    public synchronized void run() {
        try {
            synthesize();
            // The first chunk fades in and is queued before play(), so playback starts without a
            // click.
            applyFade(false);
            audioTrack.write(buffer, 0, buffer.length);
            audioTrack.play();
            // writes block in stream mode, pacing the loop
            do {
                synthesize();
                audioTrack.write(buffer, 0, buffer.length);
            } while (playing);
        } finally {
            // Cleared first so that start can launch a new thread, which waits until this one
            // returns. The last chunk then fades out to avoid a click.
            running = false;
            synthesize();
            applyFade(true);
            audioTrack.write(buffer, 0, buffer.length);
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.stop();
        }
    }
}
