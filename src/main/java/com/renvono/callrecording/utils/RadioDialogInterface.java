/*
 * Callbacks for a chosen list position and for the dialog closing.
 */
package com.renvono.callrecording.utils;

public interface RadioDialogInterface {
    public void onPosition(int position);
    public void onDismiss();
}
