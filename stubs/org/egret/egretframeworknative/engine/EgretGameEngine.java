// Stand-in for the Egret game engine, a native runtime that no registry serves. It keeps the options, the
// runtime interfaces and the views as the engine does, and plays the game's side: calling a runtime interface
// by name (callRuntime) and receiving what the app sends through callEgretInterface (received).
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.NativeRegistry;
import org.egret.egretframeworknative.egretjni.FileTool;
import org.egret.egretframeworknative.egretjni.NativeEditText;
import org.egret.egretframeworknative.egretjni.TextInputWrapper;
import org.egret.egretframeworknative.input.TextInputOperator;

import java.lang.reflect.Method;
import java.util.HashMap;

public class EgretGameEngine {
    private static final String TAG = "EgretGameEngine";

    /** The engine the app made last, as the game's side reaches it. */
    public static EgretGameEngine current;

    public HashMap<String, Object> options;
    public final HashMap<String, String> received = new HashMap<String, String>();
    public boolean running;
    private final HashMap<String, Object> interfaces = new HashMap<String, Object>();
    private View loadingView;
    private FrameLayout view;

    public EgretGameEngine() {
        current = this;
    }

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = options;
    }

    public void game_engine_set_loading_view(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setRuntimeInterface(String name, Object runtimeInterface) {
        interfaces.put(name, runtimeInterface);
    }

    public void game_engine_init(Context context) {
        Log.i(TAG, "init with " + options);
        FileTool.setAssetManager(context.getAssets());
        GL2JNIView glView = new GL2JNIView(context);
        NativeEditText editText = new NativeEditText(context);
        TextInputWrapper wrapper = new TextInputWrapper();
        editText.addTextChangedListener(wrapper);
        editText.setOnEditorActionListener(wrapper);
        NativeRegistry.register("ui_handler", glView);
        NativeRegistry.register("egtEditTextOp", new TextInputOperator(editText));
        view = new FrameLayout(context);
        view.addView(glView);
        view.addView(editText);
        if (loadingView != null) {
            view.addView(loadingView);
        }
        running = true;
    }

    public View game_engine_get_view() {
        return view;
    }

    public void game_engine_onPause() {
        running = false;
    }

    public void game_engine_onResume() {
        running = true;
    }

    public void game_engine_onStop() {
        running = false;
    }

    /** The app answers the game. */
    public void callEgretInterface(String name, String message) {
        Log.i(TAG, "to the game: " + name + " = " + message);
        received.put(name, message);
    }

    /** The game calls the app: the interface's callback(String), whatever type declares it. */
    public void callRuntime(String name, String message) throws Exception {
        Object runtimeInterface = interfaces.get(name);
        Method callback = runtimeInterface.getClass().getMethod("callback", String.class);
        callback.setAccessible(true);
        callback.invoke(runtimeInterface, message);
    }
}
