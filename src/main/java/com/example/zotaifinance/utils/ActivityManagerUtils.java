/*
 * One shared instance keeps a list of open screens. Screens add and remove themselves, and
 * finishActivityclass finishes every open screen of a given class.
 */
package com.example.zotaifinance.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live screens, so that one screen can close another by its class.
 */
public class ActivityManagerUtils {
    private static final ActivityManagerUtils instance = new ActivityManagerUtils();
    /**
     * Duplicates are allowed: an activity added twice stays listed until it is removed twice.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManagerUtils getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    public void finishActivityclass(Class<?> cls) {
        // Iterates over a copy because finishActivity removes from activities, and removing from
        // the list being walked would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match only: a subclass of cls is not finished.
            if (activity.getClass() == cls) {
                finishActivity(activity);
            }
        }
    }
}
