/*
 * Serializable record of one photo on Facebook. FacebookPhotoFetcher.parsePhotos and
 * FacebookPhotoClient.parsePhoto each fill it, but they set different subsets of the fields.
 * getUrl builds a link from albumFid and fid through UrlUtils, so both must be set before it is
 * called.
 */
package com.elrerex.likphoto.model;

import com.elrerex.tool.util.UrlUtils;

import java.io.Serializable;

public final class RemotePhoto implements Serializable {

    /**
     * Graph object id, which addComment uses to build the comments path.
     */
    public String id;
    public String fid; // facebook id;
    public String albumFid; // facebook id;
    public String name;
    /**
     * parsePhotos fills the three image URLs from src_small, src and src_big. parsePhoto fills
     * srcSmall from picture and srcBig from source and leaves src unset.
     */
    public String srcSmall;
    public String src;
    public String srcBig;
    public String link;
    public int position;
    /**
     * Neither parser sets place or tags, so they print as null in toString unless a caller assigns
     * them.
     */
    public String place;
    public String tags;
    /**
     * Come from the FQL created and modified columns. parsePhoto leaves both at 0.
     */
    public long created;
    public long updated;

    /**
     * Only albumFid and fid are passed to UrlUtils.buildPhotoUrl; no other field affects the
     * result.
     */
    public final String getUrl() {
        return UrlUtils.buildPhotoUrl(albumFid, this.fid);
    }

    @Override
    public final String toString() {
        return new StringBuffer()
                .append("id:").append(this.id)
                .append(", fid:").append(this.fid)
                .append(", album_fid:").append(this.albumFid)
                .append(", name:").append(this.name)
                .append(", src_small:").append(this.srcSmall)
                .append(", src:").append(this.src)
                .append(", src_big:").append(this.srcBig)
                .append(", link:").append(this.link)
                .append(", position:").append(this.position)
                .append(", place:").append(this.place)
                .append(", tags:").append(this.tags)
                .append(", created:").append(this.created)
                .append(", updated:").append(this.updated)
                .toString();
    }
}
