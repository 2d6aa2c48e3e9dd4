/*
 * Builds JavaScript call strings in Java and runs them inside the Cocos JS engine. createScript
 * produces a guarded call with empty parentheses. Each addArgsFor call then appends one argument
 * in order, and executeJSScript evaluates the finished string on the GL thread. For example,
 * createScript("foo") gives if(window["foo"])foo(); and adding the string a and then the number 2
 * gives if(window["foo"])foo("a",2);.
 */
package org.cocos2dx.javascript;

import java.util.regex.Matcher;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 提供一套能够将原生方法反馈给javascript的util方法
 */
public class JSInterfaceUtil {
    /**
     * 为指定js方法添加String类型参数
     */
    public static String addArgsForString(String script, String param) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled again. quoteReplacement then protects $ and \ so that replaceAll inserts the
        // text literally. For example, the input a"b becomes "a\"b".
        String value = "\"" + Matcher.quoteReplacement(param.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
        String replacement;
        // If "();" is found, every "();" gets the first argument. Otherwise every ");" gets a
        // comma and the new argument appended. Both replaceAll calls change all matches in the
        // script, not just the last one.
        if (script.lastIndexOf("();") != -1) {
            replacement = "(" + value + ");";
            script = script.replaceAll("\\(\\);", replacement);
        } else {
            replacement = "," + value + ");";
            script = script.replaceAll("\\);", replacement);
        }
        return script;
    }

    /**
     * 为指定js方法添加Number类型的参数
     */
    public static String addArgsForNumber(String script, Number param) {
        String replacement;
        if (script.lastIndexOf("();") != -1) {
            // The number is inserted through its toString with no quotes; a null Number gives the
            // bare word null.
            replacement = "(" + param + ");";
            script = script.replaceAll("\\(\\);", replacement);
        } else {
            replacement = "," + param + ");";
            script = script.replaceAll("\\);", replacement);
        }
        return script;
    }

    /**
     * 为指定js方法添加布尔类型的参数
     */
    public static String addArgsForBoolean(String script, Boolean param) {
        String replacement;
        if (script.lastIndexOf("();") != -1) {
            // Inserted as the JS literal true or false; a null Boolean gives null.
            replacement = "(" + param + ");";
            script = script.replaceAll("\\(\\);", replacement);
        } else {
            replacement = "," + param + ");";
            script = script.replaceAll("\\);", replacement);
        }
        return script;
    }

    /**
     * 为指定js方法添加Object类型的参数
     */
    public static String addArgsForObject(String script, Object params) {
        String param = null;
        // A null object becomes the bare JS null. Any other object is quoted and escaped through
        // toString, the same way as addArgsForString.
        if (params != null) {
            param = "\"" + Matcher.quoteReplacement(params.toString().replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
        }

        String replacement;
        if (script.lastIndexOf("();") != -1) {
            replacement = "(" + param + ");";
            script = script.replaceAll("\\(\\);", replacement);
        } else {
            replacement = "," + param + ");";
            script = script.replaceAll("\\);", replacement);
        }
        return script;
    }


    /**
     * 创建javascript脚本调用
     * 生成 if (window["methodName"]) methodName();
     * 方法可以不存在，避免异常
     */
    public static String createScript(String method) {
        StringBuilder builder = new StringBuilder();
        // The window lookup lets the script do nothing when the JS function is not defined,
        // instead of throwing.
        builder.append("if(")
                .append("window")
                .append("[\"")
                .append(method)
                .append("\"]")
                .append(")")
                .append(method)
                .append("();");
        return builder.toString();
    }

    /**
     * 执行自定义的javascript脚本
     */
    public static void executeJSScript(AppActivity appActivity, final String script) {
        // Evaluation is posted to the GL thread, where the JS engine runs, so this can be called
        // from any thread.
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
