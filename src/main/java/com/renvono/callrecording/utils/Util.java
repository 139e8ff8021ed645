/*
 * Two helpers: one starts an activity by its class, the other converts density-independent pixels
 * to pixels using the application's display density.
 */
package com.renvono.callrecording.utils;

import android.content.Context;
import android.content.Intent;

import com.renvono.callrecording.BaseApplication;

public class Util {
    /**
     * 跳转界面
     */
    public static void gotoActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * BaseApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
