package com.bratetix.iuandroid.star258.application.abs;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the stack of running activities: AbsBaseActivity adds each one when it is created and
 * removes it when it is destroyed.
 */
public abstract class AbsApp extends Application {
    private final Stack<Activity> mActivityStack = new Stack<>();

    public void addActivity(Activity activity) {
        // Added at creation, so the top of the stack is the newest activity.
        mActivityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    public Stack<Activity> getActivityStack() {
        return mActivityStack;
    }

    /**
     * Finishes every activity; the process stays, so a caller may start a new screen afterwards.
     */
    public void exitApplication() {
        exitApplication(false);
    }

    /**
     * Finishes every activity, then ends the process too when killProcess is true.
     */
    public void exitApplication(boolean killProcess) {
        // A copy is walked, so removeActivity calls on the stack cannot disturb the loop.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared now rather than waiting for each onDestroy, so a screen started right after this
        // is the only one listed.
        mActivityStack.clear();
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }
}
