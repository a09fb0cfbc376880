/*
 * Single-method callback that receives a page number as an int.
 */
package com.bellatra.android.apps.tvremote;

public interface Pagehint {
    public void SetCurrentPage(int num);
}
