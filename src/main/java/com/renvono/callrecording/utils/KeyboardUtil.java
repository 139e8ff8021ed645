/*
 * Hides the soft keyboard from the window that the given view is attached to.
 */
package com.renvono.callrecording.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * 隐藏软键盘
     */
    public static void HideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached, because a detached view has no window token. Flag 0 hides the
        // keyboard however it was opened.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
