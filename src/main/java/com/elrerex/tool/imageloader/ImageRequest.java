/*
 * Describes one image to load. The source picks the loadBitmap branch, and the URL is the cache
 * key.
 */
package com.elrerex.tool.imageloader;

public interface ImageRequest {
	public SourceType getSource();

	public String getUrl();

	public Object getData();

	public boolean isValid();
}
