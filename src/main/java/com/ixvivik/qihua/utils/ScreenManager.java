package com.ixvivik.qihua.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of open activities (BaseActivity pushes itself in onCreate and pops itself in
 * onDestroy), used to find a screen or close many at once, e.g. on logout.
 */
public class ScreenManager {

    /** Class name of the lock-screen notice list, closed by popAllScreenNoticeActivity. */
    private static final String SCREEN_NOTICE = "com.ixvivik.qihua.ui.ScreenNoticeActivity";

    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** Finishes the activity (unless it already is finishing) and drops it from the stack. */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Closes every open activity of this class. */
    public void popActivity(Class<?> cls) {
        for (Activity activity : snapshot()) {
            if (activity.getClass().equals(cls)) {
                popActivity(activity);
            }
        }
    }

    /** The most recently opened activity of this class, or null. */
    public Activity getActivity(Class<?> cls) {
        List<Activity> list = snapshot();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getClass().equals(cls)) {
                return list.get(i);
            }
        }
        return null;
    }

    /** The top activity, or null when none is open. */
    public Activity currentActivity() {
        List<Activity> list = snapshot();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Closes all activities except those of the given class (null: closes all). */
    public void popAllActivityExceptOne(Class<?> cls) {
        for (Activity activity : snapshot()) {
            if (cls == null || !activity.getClass().equals(cls)) {
                popActivity(activity);
            }
        }
    }

    public void popAllScreenNoticeActivity() {
        for (Activity activity : snapshot()) {
            if (activity.getClass().getName().equals(SCREEN_NOTICE)) {
                popActivity(activity);
            }
        }
    }

    private List<Activity> snapshot() {
        synchronized (activityStack) {
            return new ArrayList<Activity>(activityStack);
        }
    }
}
