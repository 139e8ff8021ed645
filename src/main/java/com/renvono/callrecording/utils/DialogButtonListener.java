/*
 * Callback pair for a dialog's confirm and cancel buttons.
 */
package com.renvono.callrecording.utils;

public interface DialogButtonListener {
    public void sure();
    public void cancel();
}
