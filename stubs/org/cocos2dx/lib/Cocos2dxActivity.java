// Stand-in for Cocos2d-x's activity (the engine is not rebuilt): a plain activity whose "GL thread"
// is the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    /**
     * Cocos2d-x runs the runnable on its GLSurfaceView render thread instead.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
