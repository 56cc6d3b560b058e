// Stand-in for the Egret engine's GL view, where the native runtime draws the game; this one draws nothing.
package org.egret.egretframeworknative;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GL2JNIView extends GLSurfaceView {
    public GL2JNIView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }
}
