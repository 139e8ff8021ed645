/*
 * Callback run when the failed-load footer is tapped, after the footer has been reset to its
 * loading text.
 */
package com.renvono.callrecording.weight;

public interface MoreListViewReHttpInterface {
    public void reHttp();
}
