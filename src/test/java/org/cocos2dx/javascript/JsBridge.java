package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads the scripts handed to the JS bridge (the stand-in logs each one). */
final class JsBridge {
    static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    static String last() {
        List<String> scripts = scripts();
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    /** the last call of a JS function, null when there is none */
    static String lastOf(String function) {
        String found = null;
        for (String script : scripts()) {
            if (script.contains(function + "(")) {
                found = script;
            }
        }
        return found;
    }

    /** the {code, data} object of the last call of an IM action, read as JS would read its string */
    static JSONObject result(String action) throws Exception {
        String script = lastOf(action);
        if (script == null) {
            return null;
        }
        String literal = script.substring(script.indexOf(action + "(\"") + action.length() + 2, script.lastIndexOf("\");"));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '"') {
                throw new AssertionError("unescaped quote in " + script);
            }
            text.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return new JSONObject(text.toString());
    }
}
