package jp.eldeza.apli.pocketstopwatch;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs MainActivity in Robolectric, lets its MainThread draw for about a
 * second and writes the stopwatch screen to target/stopwatch.png (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowStopwatch {

    @Test
    public void show() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second gives MainThread time to post a frame. Without one, frame() returns null and
        // the write throws.
        Thread.sleep(1000);
        ShadowDeviceSurfaceView surface = Shadow.extract(activity.layout_2.getChildAt(0));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/stopwatch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            surface.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Stopwatch screen: " + png.getAbsolutePath());
    }
}
