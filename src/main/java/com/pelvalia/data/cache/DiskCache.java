/*
 * Stores content as files named by CacheUtils.hash of the URI, preferring external storage and
 * falling back to the app's internal cache directory. The constructor resolves both directory
 * paths into static fields shared by every instance and then trims the cache. write, load and
 * contains all find files through fileFor, which re-runs getDirectory on each call. As a result, a
 * change in storage state between calls switches the directory in use.
 */
package com.pelvalia.data.cache;

import android.content.Context;
import android.os.Environment;

import com.pelvalia.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

class DiskCache {
	private static final String TAG = DiskCache.class.getSimpleName();

	/**
	 * Looked up by reflection once per class load. It stays null when Context has no
	 * getExternalCacheDir, and the constructor then builds the path by hand.
	 */
	private static Method externalCacheDirMethod = null;
	private static String externalDir;
	private static String internalDir;
	static {
		try {
			externalCacheDirMethod = Context.class.getMethod("getExternalCacheDir");
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
	}

	/**
	 * Walks the tree depth-first in listFiles order and adds one CacheEntry per plain file; a null
	 * argument adds nothing.
	 */
	static void collectFiles(File dir, ArrayList files) {
		if (dir == null) {
			// do nothing
		} else if (dir.isDirectory()) {
			// recurse for sub directories
			File[] children = dir.listFiles();
			for (File child : children) {
				collectFiles(child, files);
			}
		} else {
			files.add(new CacheEntry(dir));
		}
	}

	/**
	 * Sums file lengths recursively. A null argument gives 0, and a plain file gives its own
	 * length.
	 */
	public static long sizeOf(File dir) {
		long size = 0;

		if (dir == null) {
			// do nothing
		} else if (dir.isDirectory()) {
			// recurse for sub directories
			File[] children = dir.listFiles();
			for (File child : children) {
				size += sizeOf(child);
			}
		} else {
			size = dir.length();
		}

		return size;
	}

	/**
	 * Returns null when getDirectory finds no usable directory.
	 */
	private File fileFor(String hash) {
		File cacheDir = getDirectory();
		File file = null;
		if (cacheDir != null) {
			file = new File(cacheDir, hash);
		}
		return file;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private long sizeLimit = 0;
	private long fixedSize = 0;
	private CacheListener listener;

	/**
	 * If the reflective call fails, externalDir keeps any value an earlier instance stored. Only a
	 * null value leads to the hand-built path under the external storage root.
	 */
	public DiskCache(Context context) {
		if (externalCacheDirMethod != null) {
			try {
				externalDir = ((File) externalCacheDirMethod.invoke(context)).getAbsolutePath();
			} catch (Exception e) {
			}
		}
		if (externalDir == null) {
			externalDir = Environment.getExternalStorageDirectory() + "/Android/data/<package_name>/cache/";
			externalDir = externalDir.replace("<package_name>", context.getApplicationInfo().packageName);
		}
		internalDir = context.getCacheDir().getAbsolutePath();

		// Trims whichever directory is current at construction time, so an oversized cache shrinks
		// as soon as a DiskCache is created.
		trimTo(getDirectory());
	}

	/**
	 * Replaces any earlier file for the same URI. Non-permanent files are also registered with
	 * deleteOnExit. The descriptor is synced before closing, so the returned length covers data
	 * already written to disk.
	 */
	public long write(String uri, InputStream content, boolean permanent) throws IOException {
		String hash = CacheUtils.hash(uri);
		File file = fileFor(hash);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		if (!permanent) {
			file.deleteOnExit();
		}
		FileOutputStream out = new FileOutputStream(fileFor(hash));
		StreamUtils.copy(content, out);
		out.flush();
		out.getFD().sync();
		StreamUtils.close(out);
		return file.length();
	}

	/**
	 * Uses external storage only if it is mounted and the directory exists or can be created.
	 * Otherwise it uses internal storage, and returns null if neither works.
	 */
	public File getDirectory() {
		File directory = null;
		// First attempt to use external storage
		if (isExternalStorageMounted()) {
			File external = new File(externalDir);
			if (external.exists()) {
				directory = external;
			} else {
				try {
					if (external.mkdirs()) {
						directory = external;
					}
				} catch (SecurityException se) {
				}
			}
		}

		// If not available or no rights, try internal storage
		if (directory == null) {
			File internal = new File(internalDir);
			if (!internal.exists()) {
				try {
					if (internal.mkdirs()) {
						directory = internal;
					}
				} catch (SecurityException se) {
				}
			} else {
				directory = internal;
			}
		}

		if (directory != null) {
			// Sanity check for .nomedia file
			File nomedia = new File(directory, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
				}
			}
		}
		return directory;
	}

	/**
	 * When the listener is set, it hears of either a skipped trim or the result of a trim, and it
	 * is notified even when nothing was deleted.
	 */
	public void trimTo(File directory) {
		if (CacheUtils.isTrimDisabled()) {
			if (listener != null) {
				listener.onTrimSkipped();
			}
		} else {
			long start = System.currentTimeMillis();
			long size = sizeOf(directory);
			long freed = 0;
			if (size > getSizeLimit()) {
				// For example, a limit of 52428800 bytes (50 MiB) gives a target of 39321600
				// bytes. Files are deleted until the size drops to that target or no files are
				// left.
				long target = getSizeLimit() * 3 / 4;
				ArrayList files = new ArrayList();
				collectFiles(directory, files);
				while (size > target && !files.isEmpty()) {
					// Deletes in the order collectFiles found the files, not by age or size. The
					// tracked size drops by the entry's recorded size even if delete() returns
					// false.
					CacheEntry entry = (CacheEntry)files.remove(0);
					try {
						File toDelete = new File(entry.path);
						toDelete.delete();
						size -= entry.size;
						freed += entry.size;
					} catch (Exception e) {
						// keep going with the remaining files
					}
				}
			}
			if (listener != null) {
				listener.onTrimmed(size, getSizeLimit(), freed);
			}
		}
	}

	/**
	 * Any positive sizeLimit is used as set. Otherwise the default is 50 MiB with external storage
	 * mounted and 5 MiB without it.
	 */
	long getSizeLimit() {
		if (sizeLimit > 0) {
			return sizeLimit;
		} else {
			if (isExternalStorageMounted()) {
				return 50 * 1024 * 1024;
			} else {
				return 5 * 1024 * 1024;
			}
		}
	}

	/**
	 * Calls exactly one of onFound or onMissing. onFound receives an open stream and the absolute
	 * file path.
	 */
	public void load(String uri, CacheSink sink) {
		String hash = CacheUtils.hash(uri);
		File file = fileFor(hash);
		if (file != null && file.exists() && file.canRead()) {
			try {
				sink.onFound(uri, new FileInputStream(file), file.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				sink.onMissing(uri);
			}
		} else {
			sink.onMissing(uri);
		}
	}

	/**
	 * Returns false when no cache directory is available.
	 */
	public boolean contains(String uri) {
		File file = fileFor(CacheUtils.hash(uri));
		if (file == null) {
			return false;
		} else {
			return file.exists();
		}
	}
}
