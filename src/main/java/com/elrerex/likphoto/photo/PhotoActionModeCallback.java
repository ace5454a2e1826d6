/*
 * Drives the contextual action mode over the photo grid. It inflates the action menu, marks the
 * activity as in action mode when the mode is prepared, and on exit clears the selection and
 * refreshes the adapter. Each action reads the activity's current selection. Share, slideshow and
 * add-comment need exactly one selected photo and otherwise show a "select one item" dialog; save
 * accepts any non-empty selection. Successful actions call mode.finish(), which leads to the
 * cleanup in onDestroyActionMode.
 */
package com.elrerex.likphoto.photo;

import android.content.Intent;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.RemotePhoto;
import com.elrerex.likphoto.slideshow.Slideshow;
import com.elrerex.tool.log.Logger;

import java.util.ArrayList;

final class PhotoActionModeCallback implements ActionMode.Callback {
    private PhotosActivityBase activity;

    public PhotoActionModeCallback(PhotosActivityBase activity, RemotePhoto longPressedPhoto) {
        this.activity = activity;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The selection is fetched once per click, before the switch, so every branch works from
        // the same list.
        ArrayList selected = activity.getSelectedPhotos();

        switch (item.getItemId()) {
            case R.id.menuShare: {
                Logger.debug(PhotosActivityBase.tag, "menuShare " + this.activity.album);
                if (selected.size() == 1) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type steers the chooser toward mail-style apps.
                    intent.setType("message/rfc822");
                    // The shared subject and text come from the selected photo.
                    RemotePhoto photo = (RemotePhoto) selected.get(0);
                    intent.putExtra(Intent.EXTRA_SUBJECT, photo.src);
                    intent.putExtra(Intent.EXTRA_TEXT, photo.link);
                    activity.startActivity(Intent.createChooser(intent, "Share"));
                    mode.finish();
                } else {
                    AppUtils.showTitledDialog(this.activity, this.activity.getString(R.string.share),
                            this.activity.getString(R.string.please_select_one_item), null);
                }
                // True is returned in both outcomes, so the click counts as handled even when
                // nothing was shared.
                return true;
            }
            case R.id.menuSlideshow: {
                int selectedIndex = activity.getFirstSelectedIndex();
                // Both checks must pass: exactly one selected photo and an index other than -1.
                // The slideshow is then given the whole activity.photos list and starts at that
                // index, not just the selection.
                if (selected.size() == 1 && selectedIndex != -1) {
                    Slideshow.show(this.activity, activity.photos, selectedIndex);
                    mode.finish();
                } else {
                    AppUtils.showTitledDialog(this.activity, this.activity.getString(R.string.slideshow),
                            this.activity.getString(R.string.please_select_one_item), null);
                }
                return true;
            }
            case R.id.menuSave: {
                Logger.debug(PhotosActivityBase.tag, "menuSave " + activity.album);
                // An empty selection does nothing here. Unlike the other actions, it shows no
                // dialog and leaves the mode open.
                if (selected.size() > 0) {
                    this.activity.saveToGallery(selected);
                    mode.finish();
                }
                return true;
            }
            case R.id.menuAddComment: {
                Logger.debug(PhotosActivityBase.tag, "menuAddComment" + activity.album);
                if (selected.size() == 1) {
                    this.activity.showAddCommentDialog((RemotePhoto) selected.get(0));
                    mode.finish();
                } else {
                    AppUtils.showTitledDialog(this.activity, this.activity.getString(R.string.add_comment),
                            this.activity.getString(R.string.please_select_one_item), null);
                }
                return true;
            }
        }
        // Unknown item ids return false, reporting the click as not handled.
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.activity.getSupportMenuInflater().inflate(R.menu.photos_action_mode_menu, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Resetting the flag, clearing the selection and notifying the adapter make the grid
        // rebind every cell, so thumbnails lose the selected tint once the mode ends.
        this.activity.inActionMode = false;
        this.activity.clearSelection();
        this.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed during prepare.
        this.activity.inActionMode = true;
        return false;
    }
}
