// Stand-in for the Egret engine's text field, the one the game's text input goes through.
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.widget.EditText;

public class NativeEditText extends EditText {
    public NativeEditText(Context context) {
        super(context);
    }
}
