// Stand-in for the Egret engine's native object registry (the engine is a native runtime no registry serves).
package org.egret.egretframeworknative;

import android.util.Log;

import java.util.HashMap;

public class NativeRegistry {
    private static final HashMap<String, Object> objects = new HashMap<String, Object>();

    public static void register(String name, Object object) {
        objects.put(name, object);
    }

    public static Object lookup(String name) {
        return objects.get(name);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
