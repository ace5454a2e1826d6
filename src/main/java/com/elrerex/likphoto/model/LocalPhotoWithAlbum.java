/*
 * A LocalPhoto paired with a target Album and an int index, both public fields set by callers.
 */
package com.elrerex.likphoto.model;

import java.io.Serializable;

public final class LocalPhotoWithAlbum extends LocalPhoto implements Serializable {

    public Album album = null;

    public int index;
}
