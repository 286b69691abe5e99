/* Stand-in for Unity Ads, an ad service that is not rebuilt: it logs the debug mode it is given. */
package com.unity3d.ads;

import android.util.Log;

public class UnityAds {

    public static void setDebugMode(boolean debugMode) {
        Log.d("UnityAds", "setDebugMode " + debugMode);
    }
}
