// Stands in for android.net.http.AndroidHttpClient, Android's legacy HTTP client, which the SDK 35
// platform no longer has. Only what the app calls: newInstance, getParams, execute(HttpUriRequest)
// and close, each handed on to Apache httpclient 4.0.x's DefaultHttpClient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		this.delegate = delegate;
	}

	/** A new client sending the given User-Agent; close it when done. */
	public static AndroidHttpClient newInstance(String userAgent) {
		// Unlike Android's client, this follows redirects and sets no timeouts.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return new AndroidHttpClient(client);
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/** Releases the client's connections. */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
