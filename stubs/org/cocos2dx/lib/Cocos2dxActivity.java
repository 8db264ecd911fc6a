/*
 * Stand-in for the Cocos2d-x engine's host activity, which can't be had here: not the real
 * engine. There is no GL thread and no script engine; the activity shows the view that
 * onCreateView() gives and runs "GL thread" work on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    /** The game's surface; subclasses choose its configuration. */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** No GL thread here: the runnable is posted to the main thread. */
    public void runOnGLThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
