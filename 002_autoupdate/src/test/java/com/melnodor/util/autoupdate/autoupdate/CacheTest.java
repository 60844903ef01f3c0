package com.melnodor.util.autoupdate.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
}
