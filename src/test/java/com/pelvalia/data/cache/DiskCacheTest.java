/*
 * Checks that DiskCache writes, overwrites and loads entries through a CacheSink, and that it
 * trims its directory to the size limit when a new cache is created over it. The sink copies a
 * found file into found as key, contents and path, or records the key with null contents when the
 * entry is missing.
 */
package com.pelvalia.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvalia.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
	/**
	 * Holds key, contents and absolute path from the last sink callback; onMissing leaves the path
	 * slot as it was.
	 */
	private final String[] found = new String[3];

	private final CacheSink sink = new CacheSink() {
		@Override
		public void onFound(String key, FileInputStream in, String absolutePath) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				StreamUtils.copy(in, out);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			StreamUtils.close(in);
			found[0] = key;
			found[1] = out.toString();
			found[2] = absolutePath;
		}

		@Override
		public void onMissing(String key) {
			found[0] = key;
			found[1] = null;
		}
	};

	@Test
	public void cacheWritesReplacesLoadsAndTrimsWhenCreated() throws IOException {
		DiskCache cache = new DiskCache(RuntimeEnvironment.getApplication());
		// write returns the number of bytes stored, 3 for "abc", and the second write replaces the
		// file, so load reads "de".
		assertEquals(3, cache.write("http://h/a.png", new ByteArrayInputStream("abc".getBytes()), true));
		cache.write("http://h/a.png", new ByteArrayInputStream("de".getBytes()), true);
		cache.load("http://h/a.png", sink);
		assertEquals("http://h/a.png", found[0]);
		assertEquals("de", found[1]);
		// Files are named by the hash of their key.
		assertTrue(found[2].endsWith(CacheUtils.hash("http://h/a.png")));
		cache.load("http://h/b.png", sink);
		assertEquals("http://h/b.png", found[0]);
		assertEquals(null, found[1]);
		assertFalse(cache.contains("http://h/b.png"));

		long limit = cache.getSizeLimit();
		byte[] quarter = new byte[(int) (limit / 4)];
		// Five files of a quarter of the limit each make 5/4 of it, which is over the limit.
		// Creating a new cache trims the directory to between half and three quarters of the
		// limit, so two or three of those files remain.
		for (int i = 0; i < 5; i++) {
			cache.write("http://h/big" + i, new ByteArrayInputStream(quarter), true);
		}
		assertTrue(DiskCache.sizeOf(cache.getDirectory()) > limit);
		new DiskCache(RuntimeEnvironment.getApplication());
		long after = DiskCache.sizeOf(cache.getDirectory());
		assertTrue(after <= limit * 3 / 4 && after >= limit / 2);
	}
}
