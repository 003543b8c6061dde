package com.galbeno.musicdownloader.general;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so the app can finish them all at once.
 */
public class ActivityTaskManager {
    private static volatile ActivityTaskManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityTaskManager() {
    }

    public static ActivityTaskManager getAppManager() {
        if (instance == null) {
            synchronized (ActivityTaskManager.class) {
                if (instance == null) {
                    instance = new ActivityTaskManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Removes the activity (BaseActivity calls it from onDestroy, so it is already going).
     */
    public synchronized void finishActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered activity and clears the list.
     */
    public synchronized void appExit() {
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
