/*
 * Wraps AlertDialog's single-choice list so a caller learns both the picked index and the closing
 * of the dialog through a single RadioDialogInterface object.
 */
package com.renvono.callrecording.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * 单选对话框: a pick calls onPosition, then closes; every close calls onDismiss.
 */
public class RadioDialog {
    public void show(Activity activity, String title, ArrayList<String> items, final RadioDialogInterface radioDialogInterface) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // Passing -1 starts with no item checked. The which argument is an index into items.
        builder.setSingleChoiceItems(items.toArray(new String[items.size()]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                radioDialogInterface.onPosition(which);
                // Dismissing here fires the dismiss listener set below, so a pick yields
                // onPosition and then onDismiss. A back press or outside tap yields onDismiss
                // alone.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                radioDialogInterface.onDismiss();
            }
        });
        dialog.show();
    }
}
