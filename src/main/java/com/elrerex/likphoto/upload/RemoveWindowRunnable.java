/*
 * Hides the adapter's floating date label if it is still showing and clears the flag; the adapter
 * posts it one second after scrolling.
 */
package com.elrerex.likphoto.upload;

import com.elrerex.tool.log.Logger;

final class RemoveWindowRunnable implements Runnable {
    private UploadSelectorAdapter adapter;

    RemoveWindowRunnable(UploadSelectorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        Logger.warn(UploadSelectorAdapter.TAG, "removeWindow");
        if (adapter.showingStatus) {
            adapter.showingStatus = false;
            adapter.activity.hideStatus();
        }
    }
}
