package it.lrx.dogwhistle;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The device's part of audio output, which Robolectric leaves to native code: the output rate,
 * and a stream-mode write that keeps the samples and takes as long as they play.
 */
@Implements(AudioTrack.class)
public class AudioOutputShadow extends ShadowAudioTrack {

    public static int outputRate = 48000;
    public static final List<short[]> chunks = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static int native_get_output_sample_rate(int stream) {
        return outputRate;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        chunks.add(Arrays.copyOfRange(data, offset, offset + size));
        try {
            Thread.sleep(size * 1000L / outputRate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
