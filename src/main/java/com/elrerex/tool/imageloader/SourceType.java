package com.elrerex.tool.imageloader;

/**
 * Where an ImageRequest's bitmap comes from; ImageLoader.loadBitmap picks its load branch by it.
 */
public enum SourceType {
	/**
	 * A new constant needs a matching load branch in ImageLoader.loadBitmap.
	 */
	HTTP, FB_ID, HTTP_CACHE, THUMB_DB
}
