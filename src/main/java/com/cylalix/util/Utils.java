package com.cylalix.util;

import android.app.ActivityThread;
import android.app.Application;

public class Utils {
    /**
     * The running application, as the process's main thread holds it.
     */
    public static Application getApp() {
        return ActivityThread.currentApplication();
    }
}
