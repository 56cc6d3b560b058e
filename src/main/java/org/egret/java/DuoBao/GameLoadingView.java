/*
 * A frame whose only child is a default ProgressBar, centred and sized to its own content.
 */
package org.egret.java.DuoBao;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class GameLoadingView extends FrameLayout {
    public GameLoadingView(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
