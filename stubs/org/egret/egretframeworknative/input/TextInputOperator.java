// Stand-in for the Egret engine's text input: keeps the text of the game's field as the native side would.
package org.egret.egretframeworknative.input;

import android.util.Log;

import org.egret.egretframeworknative.egretjni.NativeEditText;

public class TextInputOperator {
    private final NativeEditText editText;
    private final StringBuilder text = new StringBuilder();

    public TextInputOperator(NativeEditText editText) {
        this.editText = editText;
    }

    public NativeEditText getEditText() {
        return editText;
    }

    public void insertText(String inserted) {
        text.append(inserted);
    }

    public void deleteBackward() {
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
    }

    public void onDoneAction() {
        Log.d("TextInputOperator", "input done: " + text);
    }

    public String getText() {
        return text.toString();
    }
}
