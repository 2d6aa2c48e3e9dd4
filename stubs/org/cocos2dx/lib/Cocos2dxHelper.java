/*
 * Stand-in for the Cocos2d-x engine's helper: the running activity, its writable path (the
 * activity's files dir) and runOnGLThread, which runs the task at once (there is no GL thread).
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static String getWritablePath() {
        return getActivity().getFilesDir().getAbsolutePath();
    }

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
