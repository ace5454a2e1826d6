/*
 * Stores and reads byte blobs as files in a ".cache" folder inside the app's photo directory.
 * Writes go through writeFile, which has createCacheFile make the photo folder, the cache folder
 * and the target file before writing. Reads go through readFile, which loads a whole file into
 * memory. urlToFileName turns a URL into a flat file name, so saveUrl, isCached and readUrl all
 * use the same name for the same URL.
 */
package com.elrerex.tool.cache;

import com.elrerex.likphoto.AppPaths;
import com.elrerex.tool.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheManager {
	private static final String cacheDir = AppPaths.photoDirectory + "/.cache/";
	private static final File cacheDirFile = new File(cacheDir);
	private static final File rootDir = new File(AppPaths.photoDirectory);

	private static void writeFile(String dir, String fileName, byte[] data)
			throws IOException {
		FileOutputStream fileOutputStream = null;
		try {
			// A name that includes a subfolder only works if that subfolder already exists,
			// because only the photo and cache folders are created here.
			final File cacheFile = createCacheFile(dir + fileName);
			if (null == cacheFile)
				throw new IOException("create cache file :" + cacheFile + " failed.");
			// The stream is opened without append, so an existing cache file is fully replaced by
			// data.
			fileOutputStream = new FileOutputStream(cacheFile);
			fileOutputStream.write(data);
		} finally {
			try {
				fileOutputStream.close();
			} catch (Exception ex) {
			}
		}
	}

	public static void save(String fileName, byte[] data) throws IOException {
		writeFile(cacheDir, fileName, data);
	}
	
	public static boolean isCached(String url){
		if (null==url) 
			return false;
		return new File(cacheDir + urlToFileName(url)).exists();
	}
	
	public static boolean isCachedIn(String dir, String fileName){
		if (null==dir || null==fileName)
			return false;
		return new File(cacheDir + dir + File.separator + fileName).exists();
	}

	/**
	 * Returns null when the file is missing, is a folder, cannot be read or fails mid-read, and
	 * returns an empty array for an empty file. Bytes are copied in 4 KB chunks until read returns
	 * -1.
	 */
	public static byte[] readFile(File f) {
		byte[] bts = null;
		if (f.exists() && f.isFile() && f.canRead()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(f);

				int bufsize = 1024 * 4;
				int count = 0;
				byte[] bs = new byte[bufsize];

				while ((count = fis.read(bs)) != -1) {
					baos.write(bs, 0, count);
				}
				baos.flush();

			} catch (Exception ex) {
				return null;
			} finally {
				try {
					baos.close();
					if (fis != null)
						fis.close();
				} catch (Exception ex) {
				}
			}
			bts = baos.toByteArray();
		}
		return bts;
	}
	
	public static File getFile(String dir, String fileName){
		return new File(cacheDir + dir + File.separator + fileName);
	}

	public static void saveUrl(String url, byte[] data) throws IOException {
		writeFile(cacheDir, urlToFileName(url), data);
	}

	public static boolean isCachedFile(String fileName) {
		return new File(cacheDir + fileName).exists();
	}
	
	public static String getPath(String dir, String fileName) {
		return cacheDir + dir + File.separator + fileName;
	}

	public static byte[] readUrl(String url) {
		if (null == url)
			return null;
		return readFileAt(cacheDir, urlToFileName(url));
	}
	
	public static byte[] readFileByName(String filename) {
		return readFileAt(cacheDir, filename);
	}
	private static byte[] readFileAt(String folder, String filename) {
		File f = new File(folder + filename);
		return readFile(f);
	}
	
	private static File createCacheFile(String fileName){
		File f = null;
		// mkdir makes one level only, so the parent of the photo directory must already exist. On
		// failure null is returned, and writeFile turns that into an IOException.
		if (!rootDir.exists()){
			if (!rootDir.mkdir()){
				Logger.info("CacheMgr", "create dir " + rootDir + " failed.");
				return f;
			}
		}
		
		if (!cacheDirFile.exists()){
			if (!cacheDirFile.mkdir()){
				Logger.info("CacheMgr", "create dir " + cacheDirFile + " failed.");
				return f;
			}
		}
		
		File cacheFile = new File(fileName);
		try {
			// An existing writable file is reused. An existing read-only file falls through to
			// createNewFile, which returns false for an existing path, so the result is null.
			if (cacheFile.exists() && cacheFile.canWrite()){
				f = cacheFile;
			} else {
				if (!cacheFile.createNewFile()){
					Logger.info("CacheMgr", "create new file " + cacheFile + " failed.");
					return f;
				}
				f = cacheFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return f;
	}

	private static String urlToFileName(String url) {
		String tmp = url.replaceAll("https", "").replaceAll("http", "")
				.replaceAll("googleusercontent", "").replaceAll("\\/", "_")
				.replaceAll(":", "_").replaceAll("\\.", "_")
				.replaceAll("\\?", "_");
		// A 200-char name keeps chars 0-59 and 120-199, which is 140 chars in all.
		if (tmp != null && tmp.length() > 140) {
			tmp = tmp.substring(0, 60) + tmp.substring(tmp.length() - 80);
		}
		return tmp;
	}
}
