// Stands in for the Facebook servers (part of the Facebook stand-in in this folder; Facebook.java is
// the client side). A small working replacement of the Graph API and FQL calls the app makes,
// answered from an in-memory store for the device's one user: sign-in tokens, albums, photos and
// comments. Photo bytes are served over HTTP by a server on 127.0.0.1 (a free port, started at first
// need). For tests: reset() empties the store and ends every session, setOffline(true) makes the
// server unreachable.
package com.facebook.android;

import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphServer {

	/** How long a new session lasts: 60 days, in ms. */
	static final long SESSION_LENGTH_MS = 60L * 24 * 60 * 60 * 1000;

	private static final List<String> ALBUM_COLUMNS = Arrays.asList("aid", "object_id", "owner", "name",
			"description", "location", "link", "cover_pid", "visible", "photo_count", "video_count", "type",
			"created", "modified", "can_upload");
	private static final List<String> PHOTO_COLUMNS = Arrays.asList("object_id", "pid", "aid", "owner",
			"caption", "src_small", "src", "src_big", "link", "position", "created", "modified");
	/** Graph field of a photo object → the FQL column holding it. */
	private static final Map<String, String> PHOTO_FIELDS = new LinkedHashMap<String, String>();
	static {
		PHOTO_FIELDS.put("id", "object_id");
		PHOTO_FIELDS.put("name", "caption");
		PHOTO_FIELDS.put("picture", "src_small");
		PHOTO_FIELDS.put("source", "src_big");
		PHOTO_FIELDS.put("link", "link");
		PHOTO_FIELDS.put("position", "position");
	}

	private static final Pattern SELECT = Pattern.compile(
			"\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(.+?)\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern IN_SUBQUERY = Pattern.compile(
			"(\\w+)\\s+IN\\s*\\(\\s*SELECT\\s+(\\w+)\\s+FROM\\s+#(\\w+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern EQUALS = Pattern.compile("(\\w+)\\s*=\\s*(me\\(\\)|\"[^\"]*\"|'[^']*'|\\w+)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern PHOTO_FILE = Pattern.compile("/photos/(\\w+)_[tsn]");

	private static final SecureRandom random = new SecureRandom();
	private static volatile boolean offline;
	private static HttpServer httpServer;

	private static long lastId = 100000000000L;
	/** The device's one user, made at the first sign-in; null until then. */
	private static String userId;
	/** token → expiry time in ms */
	private static final Map<String, Long> sessions = new HashMap<String, Long>();
	/** object_id → album row, in creation order */
	private static final Map<String, Map<String, Object>> albums = new LinkedHashMap<String, Map<String, Object>>();
	/** object_id → photo row, in upload order */
	private static final Map<String, Map<String, Object>> photos = new LinkedHashMap<String, Map<String, Object>>();
	/** pid → uploaded bytes */
	private static final Map<String, byte[]> photoBytes = new HashMap<String, byte[]>();
	private static final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();

	private GraphServer() {
	}

	/** For tests: forgets every user, album, photo, comment and session, and comes back online. */
	public static synchronized void reset() {
		userId = null;
		sessions.clear();
		albums.clear();
		photos.clear();
		photoBytes.clear();
		comments.clear();
		offline = false;
	}

	/** For tests: while offline, requests and photo downloads fail as on a lost network. */
	public static void setOffline(boolean offline) {
		GraphServer.offline = offline;
	}

	static boolean isOffline() {
		return offline;
	}

	/**
	 * Signs the device's user in and returns a new token valid until expires (ms). The first sign-in
	 * opens the account, which starts with the system albums every account has, empty.
	 */
	static synchronized String signIn(long expires) {
		if (userId == null) {
			userId = nextId();
			addAlbum("Profile Pictures", "", "", "everyone", "profile", false);
			addAlbum("Mobile Uploads", "", "", "everyone", "mobile", true);
			addAlbum("Wall Photos", "", "", "everyone", "wall", false);
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format(Locale.US, "%02x", b));
		}
		sessions.put(token.toString(), expires);
		return token.toString();
	}

	static synchronized boolean isIssued(String token) {
		return sessions.containsKey(token);
	}

	/**
	 * Answers one call: path null with a "method" parameter is an FQL call, else a Graph path with
	 * GET or POST. Replies are JSON text; a failed call gives {"error": {"message", "type"}}.
	 */
	static String handle(String token, String path, Bundle params, String method) throws IOException {
		if (offline) {
			throw new IOException("Network is unreachable");
		}
		synchronized (GraphServer.class) {
			try {
				Long expires = token == null ? null : sessions.get(token);
				if (expires == null || expires <= System.currentTimeMillis()) {
					return error("OAuthException",
							"An active access token must be used to query information about the current user.");
				}
				if (path == null) {
					return fql(params);
				}
				return graph(path, params, method.toUpperCase(Locale.US));
			} catch (RequestError | JSONException e) {
				return error("GraphMethodException", e.getMessage());
			}
		}
	}

	private static String graph(String path, Bundle params, String method) throws JSONException, RequestError {
		String[] parts = path.replaceFirst("^/", "").split("/");
		String id = parts[0].equals("me") ? userId : parts[0];
		String edge = parts.length == 2 ? parts[1] : null;
		if (method.equals("POST") && "albums".equals(edge) && id.equals(userId)) {
			String name = params.getString("name");
			if (name == null || name.length() == 0) {
				throw new RequestError("(#100) Invalid album name");
			}
			Map<String, Object> album = addAlbum(name, params.getString("description"), params.getString("location"),
					params.getString("visible"), "normal", true);
			return new JSONObject().put("id", album.get("object_id")).toString();
		}
		if (method.equals("POST") && "photos".equals(edge) && albums.containsKey(id)) {
			byte[] bytes = params.getByteArray("photo");
			if (bytes == null) {
				throw new RequestError("(#324) Requires upload file");
			}
			return new JSONObject().put("id", addPhoto(albums.get(id), bytes, params.getString("caption"))).toString();
		}
		if (method.equals("POST") && "comments".equals(edge) && photos.containsKey(id)) {
			String message = params.getString("message");
			if (message == null || message.length() == 0) {
				throw new RequestError("(#100) Missing message or attachment");
			}
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("id", id + "_" + nextId());
			comment.put("photo", id);
			comment.put("from", userId);
			comment.put("message", message);
			comment.put("created_time", System.currentTimeMillis() / 1000);
			comments.add(comment);
			return new JSONObject().put("id", comment.get("id")).toString();
		}
		if (method.equals("GET") && edge == null && photos.containsKey(id)) {
			Map<String, Object> photo = photos.get(id);
			String fields = params.getString("fields");
			// Without fields, the real Graph API returns more fields, such as from, images, width
			// and height. This stub gives only those in PHOTO_FIELDS and refuses any other.
			List<String> asked = new ArrayList<String>(fields == null ? PHOTO_FIELDS.keySet()
					: Arrays.asList(fields.trim().split("\\s*,\\s*")));
			if (!asked.contains("id")) {
				asked.add(0, "id");
			}
			JSONObject reply = new JSONObject();
			for (String field : asked) {
				if (!PHOTO_FIELDS.containsKey(field)) {
					throw new RequestError("(#100) Unknown fields: " + field);
				}
				reply.put(field, photo.get(PHOTO_FIELDS.get(field)));
			}
			return reply.toString();
		}
		// The real Graph API answers many more paths and edges; this stub refuses every call not
		// matched above.
		throw new RequestError("Unsupported " + method.toLowerCase(Locale.US) + " request.");
	}

	private static String fql(Bundle params) throws JSONException, RequestError {
		String method = params.getString("method");
		if ("fql.query".equals(method)) {
			return query(params.getString("query"), new HashMap<String, JSONArray>()).toString();
		}
		if ("fql.multiquery".equals(method)) {
			// Queries run in the order given; a later one may read an earlier one's result as #name.
			JSONObject queries = new JSONObject(params.getString("queries"));
			Map<String, JSONArray> results = new HashMap<String, JSONArray>();
			JSONArray reply = new JSONArray();
			for (Iterator<String> names = queries.keys(); names.hasNext();) {
				String name = names.next();
				JSONArray result = query(queries.getString(name), results);
				results.put(name, result);
				reply.put(new JSONObject().put("name", name).put("fql_result_set", result));
			}
			return reply.toString();
		}
		throw new RequestError("Unknown method: " + method);
	}

	/** Runs "SELECT columns FROM album|photo WHERE one condition" over the store. */
	private static JSONArray query(String fql, Map<String, JSONArray> earlier) throws JSONException, RequestError {
		Matcher select = fql == null ? null : SELECT.matcher(fql);
		if (select == null || !select.matches()) {
			throw new RequestError("(#601) Parser error: " + fql);
		}
		String table = select.group(2).toLowerCase(Locale.US);
		List<String> tableColumns;
		Iterable<Map<String, Object>> rows;
		if (table.equals("album")) {
			tableColumns = ALBUM_COLUMNS;
			rows = albums.values();
		} else if (table.equals("photo")) {
			tableColumns = PHOTO_COLUMNS;
			rows = photos.values();
		} else {
			throw new RequestError("(#601) Parser error: unknown table " + table);
		}
		String[] columns = select.group(1).trim().split("\\s*,\\s*");
		for (String column : columns) {
			checkColumn(column, table, tableColumns);
		}

		// The condition as a column and the set of values it may have.
		String whereColumn;
		Set<String> values = new HashSet<String>();
		String where = select.group(3);
		Matcher in = IN_SUBQUERY.matcher(where);
		Matcher equals = EQUALS.matcher(where);
		// Real FQL also accepts AND, OR, ORDER BY and LIMIT; this stub rejects any other condition
		// as a parser error.
		if (in.matches()) {
			whereColumn = in.group(1);
			JSONArray result = earlier.get(in.group(3));
			if (result == null) {
				throw new RequestError("(#601) Parser error: no query named #" + in.group(3));
			}
			for (int i = 0; i < result.length(); i++) {
				JSONObject row = result.getJSONObject(i);
				if (!row.has(in.group(2))) {
					throw new RequestError("(#602) " + in.group(2) + " is not a column of #" + in.group(3));
				}
				values.add(row.getString(in.group(2)));
			}
		} else if (equals.matches()) {
			whereColumn = equals.group(1);
			String value = equals.group(2);
			if (value.equalsIgnoreCase("me()")) {
				value = userId;
			} else if (value.startsWith("\"") || value.startsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			values.add(value);
		} else {
			throw new RequestError("(#601) Parser error: unsupported condition " + where);
		}
		// Real FQL allows only indexable columns here (error #604); this stub filters on any
		// column of the table.
		checkColumn(whereColumn, table, tableColumns);

		JSONArray result = new JSONArray();
		for (Map<String, Object> row : rows) {
			if (values.contains(String.valueOf(row.get(whereColumn)))) {
				JSONObject out = new JSONObject();
				for (String column : columns) {
					out.put(column, row.get(column));
				}
				result.put(out);
			}
		}
		return result;
	}

	private static void checkColumn(String column, String table, List<String> tableColumns) throws RequestError {
		if (!tableColumns.contains(column)) {
			throw new RequestError("(#602) " + column + " is not a member of the " + table + " table.");
		}
	}

	private static Map<String, Object> addAlbum(String name, String description, String location, String visible,
			String type, boolean canUpload) {
		long now = System.currentTimeMillis() / 1000;
		String objectId = nextId();
		Map<String, Object> album = new LinkedHashMap<String, Object>();
		album.put("aid", userId + "_" + nextId());
		album.put("object_id", objectId);
		album.put("owner", userId);
		album.put("name", name);
		album.put("description", description == null ? "" : description);
		album.put("location", location == null ? "" : location);
		album.put("link", baseUrl() + "/" + objectId);
		album.put("cover_pid", "0");
		album.put("visible", visible == null ? "friends" : visible);
		album.put("photo_count", 0);
		album.put("video_count", 0);
		album.put("type", type);
		album.put("created", now);
		album.put("modified", now);
		album.put("can_upload", canUpload);
		albums.put(objectId, album);
		return album;
	}

	/** Stores the photo in the album, counts it, and makes the first photo the album's cover. */
	private static String addPhoto(Map<String, Object> album, byte[] bytes, String caption) {
		long now = System.currentTimeMillis() / 1000;
		String objectId = nextId();
		String pid = userId + "_" + nextId();
		int position = (Integer) album.get("photo_count") + 1;
		String url = baseUrl() + "/photos/" + pid;
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		photo.put("object_id", objectId);
		photo.put("pid", pid);
		photo.put("aid", album.get("aid"));
		photo.put("owner", userId);
		photo.put("caption", caption == null ? "" : caption);
		// The stand-in keeps the bytes as uploaded: all three sizes serve them.
		photo.put("src_small", url + "_t");
		photo.put("src", url + "_s");
		photo.put("src_big", url + "_n");
		photo.put("link", baseUrl() + "/" + objectId);
		photo.put("position", position);
		photo.put("created", now);
		photo.put("modified", now);
		photos.put(objectId, photo);
		photoBytes.put(pid, bytes);
		album.put("photo_count", position);
		album.put("modified", now);
		if ("0".equals(album.get("cover_pid"))) {
			album.put("cover_pid", pid);
		}
		return objectId;
	}

	private static String nextId() {
		return String.valueOf(++lastId);
	}

	private static String error(String type, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type))
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** http://127.0.0.1:port of the photo server, started on the first call. */
	private static synchronized String baseUrl() {
		if (httpServer == null) {
			try {
				httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException("photo server cannot start", e);
			}
			httpServer.createContext("/", new PhotoHandler());
			// Started from a daemon thread, so the server's thread is a daemon too and does not keep
			// the process alive.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					httpServer.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return "http://127.0.0.1:" + httpServer.getAddress().getPort();
	}

	/**
	 * GET /photos/{pid}_{size}: the photo's bytes; GET /{photo object id}: the photo's page, here its
	 * bytes; GET /{album object id}: a page listing the album's photos.
	 */
	private static final class PhotoHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			if (offline) {
				// As on a lost network: the connection drops with no reply.
				exchange.close();
				return;
			}
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			String contentType = null;
			synchronized (GraphServer.class) {
				Matcher photoFile = PHOTO_FILE.matcher(path);
				String id = path.substring(1);
				if (photoFile.matches()) {
					body = photoBytes.get(photoFile.group(1));
				} else if (photos.containsKey(id)) {
					body = photoBytes.get(photos.get(id).get("pid"));
				} else if (albums.containsKey(id)) {
					StringBuilder page = new StringBuilder("<html><body><h1>").append(albums.get(id).get("name"))
							.append("</h1>");
					for (Map<String, Object> photo : photos.values()) {
						if (photo.get("aid").equals(albums.get(id).get("aid"))) {
							page.append("<a href=\"").append(photo.get("link")).append("\"><img src=\"")
									.append(photo.get("src")).append("\"></a>");
						}
					}
					body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
					contentType = "text/html; charset=utf-8";
				}
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			if (contentType == null) {
				contentType = body.length > 3 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G'
						? "image/png" : "image/jpeg";
			}
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** A call the server refuses; becomes the reply's "error" object. */
	private static final class RequestError extends Exception {
		private static final long serialVersionUID = 1L;

		RequestError(String message) {
			super(message);
		}
	}
}
