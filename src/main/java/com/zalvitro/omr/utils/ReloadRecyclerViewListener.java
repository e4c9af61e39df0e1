/*
 * Declares a single no-argument reload callback for implementers to supply.
 */
package com.zalvitro.omr.utils;

public interface ReloadRecyclerViewListener {
    void onReload();
}
