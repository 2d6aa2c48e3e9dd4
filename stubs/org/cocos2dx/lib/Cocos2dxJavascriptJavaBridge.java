/*
 * Stand-in for the Cocos2d-x JS bridge: there is no JS engine here, so each script handed to JS
 * is logged under the tag "JSBridge", where a run or a test reads it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "JSBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
