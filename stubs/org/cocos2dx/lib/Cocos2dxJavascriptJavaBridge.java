/*
 * Stand-in for the Cocos2d-x script bridge: there is no script engine here, so each line handed to
 * the script is logged under the tag "Cocos2dxJavascriptJavaBridge".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        // Always returns 0, since nothing is evaluated.
        return 0;
    }
}
