/*
 * Checks the console report of comparator.go on two small installations. System.out is captured,
 * and the report must show a size difference for a plain file, an unequal entry and a missing
 * entry inside a jar, while a .bak file is not mentioned even though its content differs.
 */
package com.melnodor.util.autoupdate;

import static com.melnodor.util.autoupdate.TestKit.installation;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComparatorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Builds a zip from name and content pairs: entries[i] is the entry name and entries[i + 1] its
   * text, so the count must be even.
   */
  static void jar(File f, String... entries) throws Exception {
    ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(f));
    for (int i = 0; i < entries.length; i += 2) {
      zo.putNextEntry(new ZipEntry(entries[i]));
      zo.write(entries[i + 1].getBytes());
    }
    zo.close();
  }

  @Test
  public void printsTheDifferencesOfTwoInstallationsArchivesEntryByEntry() throws Exception {
    File old = installation(tmp.newFolder("old"), "1.0", "lib/a.txt", "one", "lib/b.bak", "x");
    File now = installation(tmp.newFolder("new"), "1.1", "lib/a.txt", "three", "lib/b.bak", "yy");
    jar(new File(old, "lib/app.jar"), "p/A.class", "1", "p/B.class", "b");
    jar(new File(now, "lib/app.jar"), "p/A.class", "2");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    // Autoflush pushes every println into the buffer; the finally restores the real console even
    // if go throws.
    System.setOut(new PrintStream(out, true));
    try {
      new comparator(old, now).go();
    } finally {
      System.setOut(console);
    }
    String printed = out.toString();
    // "one" and "three" differ in length (3 against 5 bytes), so a size line is expected, naming
    // the old copy's path.
    assertTrue(printed, printed.contains("other size " + new File(old, "lib/a.txt").getAbsolutePath()));
    assertTrue(printed, printed.contains("Unequal content"));
    assertTrue(printed, printed.contains("p/B.class is not found in " + new File(now, "lib/app.jar").getAbsolutePath()));
    assertFalse(printed, printed.contains("b.bak"));
  }
}
