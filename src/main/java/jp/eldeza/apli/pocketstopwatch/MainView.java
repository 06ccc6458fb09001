/*
 * Hosts the drawing surface and manages the lifetime of a MainThread. startThread creates and
 * starts a thread when none is running, stopThread ends its loop and waits for it, and touches are
 * passed to the thread.
 */
package jp.eldeza.apli.pocketstopwatch;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    public MainThread thread;
    private MainActivity context;

    public MainView(MainActivity context) {
        super(context);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Passes the event to MainThread.onTouchEvent, which takes the thread's lock. The thread field
     * is set only by startThread.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // メインスレッドへタッチイベントを渡す
        return thread.onTouchEvent(event);
    }

    public void startThread() {
        // A finished Thread cannot be started again, so a terminated one is replaced by a new
        // MainThread; a running one is left alone.
        if (thread == null || thread.getState() == Thread.State.TERMINATED) {
            thread = new MainThread(holder, context, new Handler());
            thread.start();
        }
    }

    public void stopThread() {

        try {
            // Clearing the flag waits for the current frame through the holder lock, and join then
            // blocks until run returns.
            thread.setThreadLoop(false);
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }
}
