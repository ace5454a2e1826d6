/*
 * Confirms an upload of chosen photos: shows their thumbnails, lets the user pick a target album
 * from a spinner, and starts the upload on confirm. start refuses an empty list and otherwise
 * opens UploaderDialogAct_ with the photos as an extra and a slide-up animation; finish and back
 * play the slide-down. loadAlbums needs albums from AlbumDAO; when none exist it shows a wait
 * dialog whose AlbumSyncCallback opens the albums screen and closes this one. The last chosen
 * album id is stored through settings and preselected next time.
 */
package com.elrerex.likphoto.upload;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.elrerex.likphoto.ActivityHelper;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dao.AlbumDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.model.LocalPhoto;
import com.elrerex.tool.imageloader.ImageLoader;
import com.elrerex.tool.log.Logger;
import com.elrerex.tool.widget.RowLayout;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Iterator;

public class UploaderDialogActivity extends SherlockActivity {

    private static final String TAG = UploaderDialogActivity.class.getSimpleName();

    /**
     * Photos to upload; loadAlbums shows their thumbnails and confirmUpload passes them on.
     */
    ArrayList<LocalPhoto> photos = new ArrayList<LocalPhoto>();
    private ImageLoader imageLoader = new ImageLoader();

    ActivityHelper settings;

    Spinner albumSpinner;

    RowLayout thumbWrapper;

    /**
     * Same order as the spinner entries, so a spinner position indexes this list.
     */
    ArrayList<Album> albums;

    public static void start(Activity act, ArrayList<LocalPhoto> photos) {
        Logger.debug(TAG, "show ");
        // Null or empty input only shows a toast; any failure while showing it is ignored and
        // nothing opens.
        if (photos == null || photos.size() == 0) {
            try {
                Toast.makeText(act, "ERR: photos for upload is empty.", Toast.LENGTH_LONG)
                        .show();
            } catch (Throwable ex) {
                // ignored
            }
            return;
        }

        Intent intent = new Intent(act, UploaderDialogAct_.class);
        intent.putExtra("photos", photos);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.move_up_bottom, 0);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.move_down_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(0, R.anim.move_down_bottom);
    }

    /**
     * Finds the album whose id equals the stored last id, ignoring case; falls back to 0, the
     * first entry, when nothing is stored, no albums exist or none match.
     */
    private int findSelectedAlbumIndex() {
        int selectedAlbumIndex = 0;
        String currSelectedAlbumId = settings.lastAlbumId().get();
        if (currSelectedAlbumId == null || albums == null || albums.size() == 0) {
            return selectedAlbumIndex;
        }

        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i) != null && currSelectedAlbumId.equalsIgnoreCase(albums.get(i).id)) {
                selectedAlbumIndex = i;
                break;
            }
        }
        return selectedAlbumIndex;
    }

    final void loadAlbums() {
        albums = AlbumDAO.getAlbums(this);
        if (albums == null || albums.size() == 0) {
            AppUtils.showTitledDialog(this, getString(R.string.uploader), getString(R.string.wait_for_sync_complete),
                    new AlbumSyncCallback(this));
        } else {
            int size = albums.size();
            // One label per album: its name, else its id, else "Unknown", so spinner positions
            // line up with albums.
            String albumNames[] = new String[size];
            for (int i = 0; i < size; i++) {
                Album album = albums.get(i);
                if (album.name != null)
                    albumNames[i] = album.name;
                else if (album.id != null)
                    albumNames[i] = album.id;
                else
                    albumNames[i] = "Unknown";
            }

            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.albums_create_spinner_item, albumNames);
            arrayAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            albumSpinner.setAdapter(arrayAdapter);

            if (albums.size() > 0)
                albumSpinner.setSelection(findSelectedAlbumIndex());

            // One inflated thumbnail per photo is added to the wrapper; the loop returns once all
            // are added.
            Iterator iterator = photos.iterator();
            do {
                if (!iterator.hasNext())
                    return;
                LocalPhoto photo = (LocalPhoto) iterator.next();
                View layout = getLayoutInflater().inflate(R.layout.uploader_section_item, null);
                ImageView thumbnail = (ImageView) layout.findViewById(R.id.v_thumbnail);
                imageLoader.display(new AppUtils(photo), thumbnail);
                thumbWrapper.addView(layout);
            } while (true);
        }
    }

    void startUpload(ArrayList photos, Album album) {
        UploadService.startUpload(this, album, photos);
    }

    final void cancel() {
        finish();
    }

    final void confirmUpload() {
        // Depends on loadAlbums having filled albums, since the spinner position indexes that
        // list.
        Album album = albums.get(albumSpinner.getSelectedItemPosition());
        // Stored before the upload starts so the next dialog preselects this album.
        settings.lastAlbumId().put(album.id);
        startUpload(photos, album);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
