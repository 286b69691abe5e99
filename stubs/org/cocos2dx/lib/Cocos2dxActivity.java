/*
 * Stand-in for the Cocos2d-x engine's activity, a host that is not rebuilt here: its content is a
 * plain game view, and runOnGLThread runs the task at once, as there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    static Cocos2dxActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs on the caller's thread; Cocos2d-x queues it for GL.
        runnable.run();
    }
}
