/*
 * Serializable description of one photo on the device: its file path and size, orientation, title
 * and date taken. uploadPhoto compresses it to bytes and sends title as the caption.
 */
package com.elrerex.likphoto.model;

import java.io.Serializable;
import java.util.Date;

public class LocalPhoto implements Serializable {

    public long fileSize;
    public String filePath;
    public int orientation;
    /**
     * Starts at -1, unlike the other fields, which keep Java defaults such as 0 and null.
     */
    public int id = -1;
    public String title;
    public Date dateTaken;

    @Override
    public String toString() {
        return new StringBuffer()
                .append("id:").append(this.id)
                .append(" filePath:").append(this.filePath)
                .append(" dateTaken:").append(this.dateTaken)
                .append(" title:").append(this.title)
                .append(" fileSize:").append(this.fileSize)
                .append(" orientation:").append(this.orientation)
                .toString();
    }


}
