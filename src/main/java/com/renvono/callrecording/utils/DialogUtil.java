/*
 * Builds and shows a modal AlertDialog with an image view and a message, and routes each of its
 * two buttons to one method of the given DialogButtonListener. AlertDialog dismisses itself after
 * a positive or negative button runs its click handler, so the listener only reacts to the choice
 * and never has to close anything.
 */
package com.renvono.callrecording.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

/**
 * 确认对话框: the image and the message, with a sure and a cancel button that close it.
 */
public class DialogUtil {
    /**
     * The listener is only dereferenced inside the click handlers, so a null listener still shows
     * the dialog but throws on the first button tap.
     */
    public void show(Context context, int imageRes, String message, final DialogButtonListener listener) {
        // The image is passed to the builder as its custom view, so it appears in the dialog's
        // custom-view area, separate from the message text.
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageRes);
        new AlertDialog.Builder(context)
                .setView(imageView)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button is labelled with the string literal above and maps
                        // to sure().
                        listener.sure();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button maps to cancel(). Closing by the back key or an
                        // outside tap calls neither method.
                        listener.cancel();
                    }
                })
                .show();
    }
}
