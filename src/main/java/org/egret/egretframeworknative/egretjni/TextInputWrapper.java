/*
 * Relays edits from an Android text field to the TextInputOperator registered under
 * "egtEditTextOp" in NativeRegistry. In normal mode each change is replayed after it happens:
 * beforeTextChanged captures the old text and the offset where the change starts, and
 * afterTextChanged deletes the old tail and inserts the new one. In fullscreen input-method mode
 * that replay is skipped, and onEditorAction passes the whole text over instead.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.NativeRegistry;
import org.egret.egretframeworknative.input.TextInputOperator;

public class TextInputWrapper implements TextWatcher, TextView.OnEditorActionListener {
    public static String TAG = "EGTTextInputWrapper";

    private String previousText;
    private int changeStart;

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // Kept for afterTextChanged, which needs the old length and the offset where the change
        // begins.
        previousText = sequence.toString();
        changeStart = start;
    }


    @Override
    public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        TextInputOperator operator = (TextInputOperator) NativeRegistry.lookup("egtEditTextOp");
        if (!isFullScreenEdit() && operator != null) {
            // Example: old text "abc" with "x" typed at offset 1 becomes "axbc"; 3 - 1 = 2
            // backward deletes remove "bc", and then "xbc" is inserted.
            int deleteCharCount = previousText.length() - changeStart;//改动处之后的旧字符

            //删除改动处之后的旧字符，再补上改动处之后的新字符（粘贴，输入或替换）
            for (; deleteCharCount > 0; deleteCharCount--) {
                operator.deleteBackward();
            }
            // Nothing is inserted when the edit only removed characters at the end.
            if (editable.length() > changeStart) {
                operator.insertText(editable.subSequence(changeStart, editable.length()).toString());
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        TextInputOperator operator = (TextInputOperator) NativeRegistry.lookup("egtEditTextOp");
        NativeEditText editText = null;
        if (operator != null) {
            editText = operator.getEditText();

        }
        final GL2JNIView glView = (GL2JNIView) NativeRegistry.lookup("ui_handler");

        if (editText != null && glView != null) {
            // in fullscreen edit mode the text is handed over here instead of in afterTextChanged
            if (editText == v && isFullScreenEdit()) {

                // Reached only for the operator's own edit text; on Done the operator is told
                // before the full text is inserted.
                if (actionId == EditorInfo.IME_ACTION_DONE && glView != null) {
                    operator.onDoneAction();
                }
                operator.insertText(v.getText().toString());
            }
            // Done returns focus to the GL view in either mode, and returning false lets the
            // widget's default action handling run too.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                glView.requestFocus();
            }
        }
        return false;
    }

    public void setPendingText(String content) {
        this.pendingText = content;
    }

    private boolean isFullScreenEdit() {
        boolean bRet = false;
        TextInputOperator operator = (TextInputOperator) NativeRegistry.lookup("egtEditTextOp");
        if (operator != null) {
            // Fullscreen mode is whatever the input method reports at this moment, so the answer
            // can change between calls.
            InputMethodManager imm = (InputMethodManager) (operator.getEditText().getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
            bRet = imm.isFullscreenMode();
        } else {
            NativeRegistry.logError(TAG, "isFullScreenEdit():TextInputOperator is lost");
        }
        return bRet;
    }

    private String pendingText;

}
