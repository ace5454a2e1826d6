package com.image.request.http;

import com.elrerex.tool.imageloader.ImageRequest;
import com.elrerex.tool.imageloader.SourceType;

/**
 * Image request for a plain http url; the url is also the cache key.
 */
public final class HttpEndpoint implements ImageRequest {
	private final String url;

	public HttpEndpoint(String url) {
		this.url = url;
	}

	@Override
	public final SourceType getSource() {
		return SourceType.HTTP;
	}

	@Override
	public final String getUrl() {
		return url;
	}

	@Override
	public final Object getData() {
		return url;
	}

	@Override
	public final boolean isValid() {
		return url != null;
	}

	@Override
	public final String toString() {
		return url;
	}
}
