/*
 * Stand-in for the push SDK (no push server here; see README). It keeps this device's alias and tags,
 * answers the callback with success, and gives this device a registration id and a device id, both made
 * once and kept in shared preferences.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "push_stand_in";

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        if (callback != null) {
            callback.gotResult(0, null, tags);
        }
    }

    public static String getRegistrationID(Context context) {
        return id(context, "registration_id");
    }

    public static String getUdid(Context context) {
        return id(context, "udid");
    }

    private static String id(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
