package com.google.ads.d;

import com.elrerex.tool.imageloader.ImageRequest;
import com.elrerex.tool.imageloader.SourceType;

/**
 * Image request for an http url kept in the file cache under a given name (f() the url, b() the
 * cache file name); e() asks for a square crop and g() tells whether it was asked.
 */
public final class m implements ImageRequest {
	private final String url;
	private final String cacheName;
	private boolean squareCrop = false;

	public m(String url, String cacheName) {
		this.url = url;
		this.cacheName = cacheName;
	}

	public final void e() {
		squareCrop = true;
	}

	public final boolean g() {
		return squareCrop;
	}

	public final String f() {
		return url;
	}

	public final String b() {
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
		return cacheName;
	}

	@Override
	public final boolean isValid() {
		return url != null && cacheName != null;
	}

	@Override
	public final String toString() {
		return url;
	}
}
