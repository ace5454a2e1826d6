/*
 * Grid cell view that shows one album as a cover image, a title, a photo count, and privacy and
 * type icons. Its child views are plain fields that a subclass must assign before bind is called.
 * bind then maps the album's fields to images and text.
 */
package com.elrerex.likphoto.album;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerex.likphoto.R;
import com.elrerex.likphoto.model.Album;
import com.elrerex.tool.imageloader.HttpCacheRequest;
import com.elrerex.tool.imageloader.ImageLoader;

public class AlbumItemView extends RelativeLayout {

    /**
     * This class leaves these five views null. InflatedAlbumItemView.onFinishInflate fills them
     * after inflating the layout, so bind fails with a null view if it runs before that.
     */
    ImageView coverImage;
    TextView title;
    TextView photoCount;
    ImageView privacyIcon;
    ImageView typeIcon;

    public AlbumItemView(Context context) {
        super(context);
    }

    public final void bind(ImageLoader imgLoader, Album album, String socialName) {
        // Only a URL starting with "http" goes to the image loader, cropped square. A null or any
        // other cover URL shows the placeholder drawable. parseAlbums leaves the URL null when no
        // cover row matched.
        if (album.coverPhotoUrl != null && album.coverPhotoUrl.startsWith("http")) {
            HttpCacheRequest request = new HttpCacheRequest(album.coverPhotoUrl, album.coverPhoto);
            request.cropToSquare();
            imgLoader.display(request, coverImage);
        } else {
            coverImage.setImageResource(R.drawable.milk_opaque_box);
        }
        // The title shows the socialName argument, not album.name.
        this.title.setText(socialName);

        // Only "everyone", in any letter case, gets the unlock icon. Any other value, including
        // null, gets the lock icon.
        int privacyImgRid = "everyone".equalsIgnoreCase(album.privacy) ? R.drawable.ic_unlock : R.drawable.ic_lock;

        privacyIcon.setImageResource(privacyImgRid);
        // 0 stays when the type is not profile, mobile or wall, and that case hides the icon
        // below.
        int typeImgRid = 0;
        if ("profile".equalsIgnoreCase(album.type)) {
            typeImgRid = R.drawable.ic_profile;
        } else if ("mobile".equalsIgnoreCase(album.type)) {
            typeImgRid = R.drawable.ic_camera;
        } else if ("wall".equalsIgnoreCase(album.type)) {
            typeImgRid = R.drawable.ic_wall;
        }
        typeIcon.setVisibility(typeImgRid != 0 ? View.VISIBLE : View.GONE);
        typeIcon.setImageResource(typeImgRid);
        // Concatenating with an empty string turns the int into text; for example, 12 becomes
        // "12".
        photoCount.setText("" + album.photoCount);
    }
}
