package it.lrx.dogwhistle;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's part of audio output, which Robolectric leaves to native code: the output rate,
 * and a stream-mode write that keeps the samples and takes as long as they play.
 */
@Implements(AudioTrack.class)
public class AudioOutputShadow extends ShadowAudioTrack {

    public static int outputRate = 48000;
    public static final List<short[]> chunks = Collections.synchronizedList(new ArrayList<>());
    /** Set when a write starts while another is under way: a stream takes one writer at a time. */
    public static volatile boolean overlapped;
    private static final AtomicInteger writers = new AtomicInteger();

    @Implementation
    protected static int native_get_output_sample_rate(int stream) {
        return outputRate;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        chunks.add(Arrays.copyOfRange(data, offset, offset + size));
        if (writers.getAndIncrement() > 0) overlapped = true;
        try {
            Thread.sleep(size * 1000L / outputRate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            writers.decrementAndGet();
        }
        return size;
    }
}
