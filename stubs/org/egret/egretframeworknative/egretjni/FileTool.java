// Stand-in for the Egret engine's file helper: hands out the app's assets, which the engine sets at init.
package org.egret.egretframeworknative.egretjni;

import android.content.res.AssetManager;

public class FileTool {
    private static AssetManager assetManager;

    public static void setAssetManager(AssetManager manager) {
        assetManager = manager;
    }

    public static AssetManager getAssetManager() {
        return assetManager;
    }
}
