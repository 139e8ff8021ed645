/*
 * Callback that MoreListView invokes when its end comes into view, to fetch the next page.
 */
package com.renvono.callrecording.weight;

public interface MoreListViewMoreInterface {
    public void more();
}
