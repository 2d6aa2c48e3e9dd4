/*
 * Stand-in for the Cocos2d-x engine's activity: the engine (GL view, JS runtime) is not rebuilt here.
 * It keeps only what this project calls: the current activity as the context, and runOnGLThread,
 * which runs the task at once since there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
