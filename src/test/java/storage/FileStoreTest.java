/*
 * Checks that a PlainFileStore in a temporary directory keeps its entries on disk once close() has
 * emptied its LruMemoryCache: get reads an entry back and caches it again, and remove drops the
 * entry from the store and deletes its file.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import file.cache.LruMemoryCache;
import file.cache.PlainFileStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

public class FileStoreTest {

	@Test
	public void objectsOutliveTheMemoryCacheAndRemoveDeletesTheirFile() throws Exception {
		File dir = Files.createTempDirectory("store").toFile();
		FileStore store = new PlainFileStore(dir, "accounts", new LruMemoryCache(10));
		ArrayList<String> rooms = new ArrayList<>();
		rooms.add("r1");

		store.put(rooms, "a1");
		store.put("second", "a2");
		store.close();                       // memory cache emptied, files stay

		assertFalse(store.isCached("a1"));
		assertEquals(rooms, store.get("a1"));
		assertTrue(store.isCached("a1"));    // read back into the cache
		// keys() lists a2 as well, which since close() has not been read back into the memory
		// cache.
		assertEquals(2, store.keys().size());

		store.remove("a1");
		assertNull(store.get("a1"));
		assertFalse(new File(new File(dir, "accounts"), "a1").exists());
		assertEquals(1, store.entryCount());
	}
}
