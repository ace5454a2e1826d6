/*
 * Empty base class extended by FacebookAlbumCreator and FacebookPhotoClient. It adds no members.
 */
package com.elrerex.likphoto.facebook;

public class GraphApiBase {

}
