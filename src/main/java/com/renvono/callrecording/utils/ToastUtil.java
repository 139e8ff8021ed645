/*
 * Shows short toasts centred on screen, with variants that take a context or use the application
 * instance, and looper variants for threads that have none.
 */
package com.renvono.callrecording.utils;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.renvono.callrecording.BaseApplication;

public class ToastUtil {

    /**
     * 显示居中的文本提示
     * @param context
     * @param toastText
     */
    public static void show (Context context, String toastText) {
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * 显示居中的文本提示
     * @param toastText
     */
    public static void show (Object toastText) {
        // Concatenating with an empty string turns any object, including null, into displayable
        // text.
        Toast toast = Toast.makeText(BaseApplication.getInstance(), ""+toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * 显示居中的文本提示 从线程进行显示
     * @param context
     * @param toastText
     */
    public static void showLooper (Context context, String toastText) {
        // Looper.prepare throws on a thread that already has a looper, such as the main thread,
        // and Looper.loop does not return until that looper is quit, so the calling thread stays
        // in this method afterwards.
        Looper.prepare();
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        Looper.loop();
    }

    /**
     * 显示居中的文本提示 从线程进行显示
     * @param toastText
     */
    public static void showLooper (String toastText) {
        Looper.prepare();
        Toast toast = Toast.makeText(BaseApplication.getInstance(), toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        Looper.loop();
    }



}
