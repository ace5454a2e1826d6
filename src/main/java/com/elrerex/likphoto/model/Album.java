/*
 * Serializable value object for one Facebook album. parseAlbums fills it field by field, and
 * AlbumItemView, FacebookAlbumCreator and uploadPhoto read it. Strings start null, counts at 0,
 * times at -1 and canUpload at false until set.
 */
package com.elrerex.likphoto.model;

import java.io.Serializable;

public final class Album implements Serializable {

    /**
     * parseAlbums sets id from object_id, which uploadPhoto uses in its request path.
     */
    public String id = null;
    /**
     * Holds the aid column, the form of album id that FacebookPhotoFetcher queries photos by.
     */
    public String fid = null;
    public String name = null;
    public String description = null;
    public String location = null;
    public String link = null;
    public String coverPhoto = null;
    public String coverPhotoUrl = null;
    /**
     * Sent as visible when an album is created. AlbumItemView shows only "everyone", in any case,
     * as unlocked.
     */
    public String privacy = null;
    public int photoCount = 0;
    public int videoCount = 0;
    public String type = null;
    public boolean canUpload = false;
    /**
     * -1 stays only when no parser has run. parseAlbums writes 0 when the column is missing.
     */
    public long createdTime = -1;
    public long updatedTime = -1;

    @Override
    public final String toString() {
        return new StringBuffer().append("id:").append(this.id).append(", ").append("fid:").append(this.fid)
                .append(", name:").append(this.name).append(", description:").append(this.description)
                .append(", location:").append(this.location).append(", link:").append(this.link)
                .append(", cover_photo:").append(this.coverPhoto).append(", cover_photo_url:").append(this.coverPhotoUrl)
                .append(", privacy:").append(this.privacy).append(", photo_count:").append(this.photoCount)
                .append(", video_count:").append(this.videoCount).append(", type:").append(this.type)
                .append(", created_time:").append(this.createdTime).append(", updated_time:").append(this.updatedTime)
                .append(", can_upload:").append(this.canUpload).toString();
    }
}
