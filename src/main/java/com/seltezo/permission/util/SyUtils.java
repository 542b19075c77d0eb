/*
 * Stores string values in one private SharedPreferences file and parses JSON text, returning an
 * empty object when the text cannot be parsed.
 */
package com.seltezo.permission.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SyUtils {

    private static final String PREFS = "sy_permission";

    private static SharedPreferences prefs(Context context) {
        // All reads and writes go to the same private file, so values saved here can be read back
        // only through this helper or under the same name.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 没有保存过时返回"" */
    public static String getCookieInfo(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setCookieInfo(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    /** 解析失败时返回空对象 */
    public static JSONObject strToJson(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
