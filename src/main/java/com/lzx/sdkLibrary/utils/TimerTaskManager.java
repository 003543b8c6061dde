package com.lzx.sdkLibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one progress task about once a second on the main thread while started.
 */
public class TimerTaskManager {

    private static final long INTERVAL_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable updateProgressTask;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Read at each tick, so a task set after start still runs.
            if (updateProgressTask != null) {
                updateProgressTask.run();
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public void setUpdateProgressTask(Runnable task) {
        this.updateProgressTask = task;
    }

    /**
     * Runs the task at once, then every second. Starting again does not double the ticks.
     */
    public void startToUpdateProgress() {
        handler.removeCallbacks(tick);
        running = true;
        handler.post(tick);
    }

    public void stopToUpdateProgress() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Stops the ticks and drops the task.
     */
    public void removeUpdateProgressTask() {
        stopToUpdateProgress();
        updateProgressTask = null;
    }
}
