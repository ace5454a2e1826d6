/*
 * Drives the multi-select action mode of UploadSelectorActivity: it marks the screen as in action
 * mode, offers an upload item, and on exit clears the selection and redraws the list.
 */
package com.elrerex.likphoto.upload;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrerex.likphoto.R;
import com.elrerex.tool.log.Logger;

final class SelectionActionCallback implements com.actionbarsherlock.view.ActionMode.Callback {

    private UploadSelectorActivity activity;

    SelectionActionCallback(UploadSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            default:
                break;

            case R.id.menuUpload: {
                handled = true;
                Logger.debug(UploadSelectorActivity.TAG, "menuUpload ");
                // Photos are collected before finishing, because finishing runs
                // onDestroyActionMode, which clears selectedIds.
                UploaderDialogActivity.start(activity, this.activity.getSelectedPhotos());
                actionMode.finish();
                break;
            }
        }
        // Only the upload item is reported as handled; any other item falls through with false.
        return handled;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
        MenuInflater menuinflater = activity.getSupportMenuInflater();
        menuinflater.inflate(R.menu.uploader_action_mode_menu, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode action) {
        activity.inActionMode = false;
        activity.selectedIds.clear();
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
        activity.inActionMode = true;
        return true;
    }
}
