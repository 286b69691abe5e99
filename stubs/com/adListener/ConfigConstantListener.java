/* Stand-in for the ad SDK's listener of the ad server's config constants. */
package com.adListener;

public interface ConfigConstantListener {
    void onConfigConstantReceived();
}
