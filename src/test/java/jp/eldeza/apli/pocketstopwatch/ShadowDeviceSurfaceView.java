package jp.eldeza.apli.pocketstopwatch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for a device's surface; it is host-side test code, not the app's. Robolectric's own
 * SurfaceView holder gives no canvas, so MainThread could never draw. This holder gives one on a
 * Bitmap of the view's size while the view is attached to a window, as a device's surface exists
 * only then, and keeps the last frame posted.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            int width = realView.getWidth();
            int height = realView.getHeight();
            // When detached or zero-sized there is no canvas, as on a device without a surface, so
            // MainThread has to skip that frame.
            if (!realView.isAttachedToWindow() || width == 0 || height == 0) {
                return null;
            }
            // The back buffer is reused until the view's size changes. The first posts find it
            // null.
            if (back == null || back.getWidth() != width || back.getHeight() != height) {
                back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The swap is locked so that frame() never copies a half-drawn buffer. front always
            // holds the last posted frame.
            synchronized (ShadowDeviceSurfaceView.this) {
                Bitmap posted = back;
                back = front;
                front = posted;
            }
        }
    };
    private Bitmap front;
    private Bitmap back;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** A copy of the last frame posted, or null before the first. */
    public synchronized Bitmap frame() {
        // The copy stays fixed while MainThread goes on drawing.
        return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false);
    }
}
