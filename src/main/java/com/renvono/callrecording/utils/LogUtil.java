/*
 * Writes info-level log lines under a fixed tag, optionally suffixed with a caller tag, but only
 * while isDebug is true.
 */
package com.renvono.callrecording.utils;

import android.util.Log;

public class LogUtil {
    /**
     * False here, so every call prints nothing.
     */
    private static boolean isDebug = false;


    /**
     * 打印接口
     * @param object
     */
    public static void i (Object object) {
        if (isDebug) {
            Log.i("三到打印日志",""+object);
        }
    }

    /**
     * 打印接口
     * @param objectTAG
     * @param object
     */
    public static void i (Object objectTAG,Object object) {
        if (isDebug) {
            Log.i("三到打印日志 "+objectTAG,""+object);
        }
    }



}
