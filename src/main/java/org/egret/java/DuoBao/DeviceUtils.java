/*
 * Gives this install a random UUID string, stored in private preferences on the first call so that
 * later calls return it unchanged.
 */
package org.egret.java.DuoBao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {
    private static final String PREFS = "DeviceUtils";
    private static final String KEY_UNIQUE_ID = "uniqueId";

    // an id for this install: made once, then kept
    public static String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uniqueId = prefs.getString(KEY_UNIQUE_ID, null);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            prefs.edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
        }
        return uniqueId;
    }
}
