/*
 * Checks that Cache values outlive a simulated restart, that the last put for a key wins, that an
 * empty collection reads back as null, and that an unreadable index file starts the cache over
 * instead of failing it.
 */
package com.melnodor.util.autoupdate.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melnodor.util.autoupdate.TestKit;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

public class CacheTest {

  @Test
  public void valuesOutliveTheProcessAndAnEmptyCollectionIsAMiss() {
    Cache c = Cache.getCache("cache_test");
    c.clear();
    c.put("text", "first");
    c.put("text", "second");
    c.put("empty", new ArrayList());
    // a new process starts with no cache in memory
    Cache.Caches.clear();
    Cache again = Cache.getCache("cache_test");
    assertEquals("second", again.get("text"));
    assertNull(again.get("empty"));
    assertNull(again.get("never put"));
  }

  @Test
  public void anUnreadableIndexStartsTheCacheAfresh() throws Exception {
    Cache.getCache("cache_broken").put("text", "first");
    Cache.Caches.clear();
    // The index in the temp folder is overwritten with text that is not an index; the next put
    // must still work and be read back after another reload.
    TestKit.write(new File(System.getProperty("java.io.tmpdir"), "cache_broken.index"), "no index");
    Cache.getCache("cache_broken").put("text", "second");
    Cache.Caches.clear();
    assertEquals("second", Cache.getCache("cache_broken").get("text"));
  }
}
