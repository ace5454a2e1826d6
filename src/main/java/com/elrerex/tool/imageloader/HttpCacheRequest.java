package com.elrerex.tool.imageloader;

/**
 * Image request for an http url kept in the file cache under a given name; cropToSquare() asks
 * for a square crop and isSquareCrop() tells whether it was asked.
 */
public final class HttpCacheRequest implements ImageRequest {
	private final String url;
	private final String cacheName;
	private boolean squareCrop = false;

	public HttpCacheRequest(String url, String cacheName) {
		this.url = url;
		this.cacheName = cacheName;
	}

	public final void cropToSquare() {
		squareCrop = true;
	}

	public final boolean isSquareCrop() {
		return squareCrop;
	}

	public final String getCacheName() {
		return cacheName;
	}

	@Override
	public final SourceType getSource() {
		return SourceType.HTTP_CACHE;
	}

	@Override
	public final String getUrl() {
		return url;
	}

	@Override
	public final Object getData() {
		// The same value as getCacheName.
		return cacheName;
	}

	@Override
	public final boolean isValid() {
		// Both url and cache name are required; square crop is optional.
		return url != null && cacheName != null;
	}

	@Override
	public final String toString() {
		// Only the url, so two requests with different cache names print alike.
		return url;
	}
}
