/*
 * Access-ordered map that moves its eldest bitmap into the soft cache once it holds more than
 * memoryCacheSize entries. With a limit of 20, the 21st put evicts the least recently used entry.
 */
package com.elrerex.tool.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class MemoryCache extends LinkedHashMap {
	
	MemoryCache(ImageLoader loader, int initialCapacity, float loadFactor, boolean order) {
		super(initialCapacity, 0.75f, true);
	}

	protected final boolean removeEldestEntry(
			Map.Entry eldest) {
		if (size() > ImageLoader.memoryCacheSize) {
			if (ImageLoader.softCache != null)
				ImageLoader.softCache.put(eldest.getKey(),
								new SoftReference(eldest.getValue()));
			return true;
		}
		return false;
	}
}
