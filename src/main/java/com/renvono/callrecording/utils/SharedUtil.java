/*
 * Keeps app settings in one private SharedPreferences file named "config", fetched from the
 * application singleton on each call. saveData and getData choose the typed accessor from the
 * runtime type of the value or the default. A key must therefore be read with a default of the
 * same type it was saved with, otherwise SharedPreferences throws ClassCastException.
 */
package com.renvono.callrecording.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvono.callrecording.BaseApplication;

public class SharedUtil {
    private static SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * 保存数据 String, Integer or Boolean
     */
    public static void saveData(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Every other type is stored as String.valueOf text, Long included, so a Long reads
            // back only as a String. A null value is saved as the text "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background, so a getData that
        // follows in the same process already sees the value.
        editor.apply();
    }

    /**
     * 读取数据, typed as the default value
     */
    public static Object getData(String key, Object defValue) {
        SharedPreferences preferences = getPreferences();
        if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        }
        // Defaults that are neither Boolean nor Integer go through the string accessor. A null
        // default turns into the text "null".
        return preferences.getString(key, String.valueOf(defValue));
    }

    public static boolean isContains(String key) {
        return getPreferences().contains(key);
    }
}
