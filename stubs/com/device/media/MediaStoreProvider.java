// Stands in for the device's media store (the "media" content provider), which Robolectric does not
// have: it answers queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI by listing, for real, the
// image files under the device's Pictures folder (recursively, hidden files and folders left out,
// as the media scanner does). Register it as the device would: Robolectric.setupContentProvider(
// MediaStoreProvider.class, MediaStore.AUTHORITY).
package com.device.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

	/** The columns this store keeps, in the order of a query with no projection. */
	private static final String[] COLUMNS = { Media._ID, Media.DATA, Media.TITLE, Media.SIZE,
			Media.DATE_TAKEN, Media.ORIENTATION };
	private static final List<String> TEXT_COLUMNS = Arrays.asList(Media.DATA, Media.TITLE);
	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif",
			"bmp", "webp");

	/** Row ids as a media database keeps them: a file keeps the id it got when first listed. */
	private static final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static int nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// A selection is refused here; the real media store would filter rows by it.
		if (selection != null) {
			throw new UnsupportedOperationException("selection is not supported: " + selection);
		}
		final List<String> all = Arrays.asList(COLUMNS);
		String[] columns = projection != null ? projection : COLUMNS;
		for (String column : columns) {
			if (!all.contains(column)) {
				throw new IllegalArgumentException("Invalid column " + column);
			}
		}

		List<Object[]> rows = new ArrayList<Object[]>();
		List<File> files = new ArrayList<File>();
		// The folder is read on every query, so new files appear without the media scan the real
		// store needs.
		listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
		for (File file : files) {
			// DATE_TAKEN is always the file's modified time here, never a date read from the
			// image.
			rows.add(new Object[] { idOf(file), file.getAbsolutePath(), titleOf(file), file.length(),
					file.lastModified(), orientationOf(file) });
		}
		if (sortOrder != null) {
			Collections.sort(rows, comparator(sortOrder));
		}

		MatrixCursor cursor = new MatrixCursor(columns, rows.size());
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row[all.indexOf(columns[i])];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Files in path order, so new files get their ids in a fixed order. */
	private static void listImages(File dir, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (child.getName().startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				listImages(child, out);
			} else if (IMAGE_EXTENSIONS.contains(extensionOf(child))) {
				out.add(child);
			}
		}
	}

	private static synchronized int idOf(File file) {
		Integer id = ids.get(file.getAbsolutePath());
		if (id == null) {
			id = nextId++;
			ids.put(file.getAbsolutePath(), id);
		}
		return id;
	}

	private static String extensionOf(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/** The title is the file name without its extension. */
	private static String titleOf(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** Degrees of clockwise rotation from the file's EXIF orientation; 0 when it has none. */
	private static int orientationOf(File file) {
		try {
			int exif = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (exif) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Throwable t) {
			return 0;
		}
	}

	/** Orders rows by an SQL-style sort order: "column [ASC|DESC], ...". */
	private static Comparator<Object[]> comparator(String sortOrder) {
		final List<String> all = Arrays.asList(COLUMNS);
		final List<Integer> keys = new ArrayList<Integer>();
		final List<Boolean> descending = new ArrayList<Boolean>();
		for (String term : sortOrder.trim().split("\\s*,\\s*")) {
			String[] parts = term.split("\\s+");
			int key = all.indexOf(parts[0]);
			if (key < 0 || parts.length > 2) {
				throw new IllegalArgumentException("Invalid sort order " + sortOrder);
			}
			keys.add(key);
			descending.add(parts.length == 2 && parts[1].equalsIgnoreCase("DESC"));
		}
		return new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				for (int i = 0; i < keys.size(); i++) {
					int k = keys.get(i);
					int c = TEXT_COLUMNS.contains(COLUMNS[k])
							? ((String) a[k]).compareTo((String) b[k])
							: Long.compare(((Number) a[k]).longValue(), ((Number) b[k]).longValue());
					if (c != 0) {
						return descending.get(i) ? -c : c;
					}
				}
				return 0;
			}
		};
	}

	@Override
	public String getType(Uri uri) {
		return Media.EXTERNAL_CONTENT_URI.equals(uri) ? Media.CONTENT_TYPE : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the store lists the Pictures folder; add files there");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the store lists the Pictures folder; delete files there");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the store lists the Pictures folder");
	}
}
