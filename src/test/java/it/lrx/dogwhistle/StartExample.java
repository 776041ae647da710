/*
 * Runs the two launch steps for real and asserts nothing, so it passes whenever both screens start
 * and the image file can be written.
 */
package it.lrx.dogwhistle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import it.lrx.dogtitaniumwhistle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as a launcher would, in Robolectric: the splash, then the screen it asks for.
 * Saves a screenshot of that screen to target/whistle.png and prints its frequency label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioOutputShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time passes the splash's 1500 ms delay, so the splash has
        // already sent its intent for the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        View screen = main.getWindow().getDecorView();
        // setup has laid out the window, so the decor view has a size. The ARGB_8888 bitmap
        // matches it pixel for pixel, and the native graphics mode makes drawing into it produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/whistle.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Frequency: " + ((TextView) main.findViewById(R.id.textViewFrequency)).getText());
    }
}
