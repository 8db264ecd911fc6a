/*
 * Stand-in for the Cocos2d-x engine's GL surface view, which can't be had here: not the real
 * engine. A plain GLSurfaceView that the activity shows; no renderer is set, so nothing is drawn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
