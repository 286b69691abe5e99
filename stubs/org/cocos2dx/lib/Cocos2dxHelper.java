/*
 * Stand-in for the Cocos2d-x engine's helper: the writable path is the app's files folder, with
 * no trailing separator, as the engine gives it.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static String getWritablePath() {
        return Cocos2dxActivity.sContext.getFilesDir().getAbsolutePath();
    }
}
