/*
 * Replaces ActivityManager.getProcessMemoryInfo under Robolectric, answering with one MemoryInfo
 * per requested pid.
 */
package net.yt.app.wear;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The device's per-process memory report, which Robolectric leaves out: the JVM's heap in use. */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Heap in use is total minus free bytes, divided by 1024 to give kilobytes; for
            // example 64 MiB total with 16 MiB free gives 49152.
            infos[i].dalvikPss = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
        }
        return infos;
    }
}
