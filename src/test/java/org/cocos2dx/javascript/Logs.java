/*
 * Reads back, for one tag, the messages Robolectric's ShadowLog captured during the current test,
 * in the order they were logged; script() gives that list for the JavaScript bridge's tag.
 */
package org.cocos2dx.javascript;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What reached the script (the Cocos2d-x stand-in's evalString lines) and the stand-ins' log lines.
 */
public class Logs {

    public static List<String> of(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    public static List<String> script() {
        return of("Cocos2dxJavascriptJavaBridge");
    }
}
