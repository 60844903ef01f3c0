/*
 * Exercises the update-pack generator form from end to end. proceed fills in the form's old, new,
 * output and config paths, the server list and the news text, starts the job, and waits until the
 * Go button is enabled again; field reads members by reflection. The first test generates twice
 * into the same release config. It checks the pack contents, the delete list, the recorded size,
 * checksum and address, and that a fresh form still offers the last new folder. The second checks
 * that release notes become the about text of an entry placed ahead of the existing ones.
 */
package com.melnodor.util.autoupdate.generate;

import static com.melnodor.util.autoupdate.TestKit.installation;
import static com.melnodor.util.autoupdate.TestKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodor.util.autoupdate.TestKit;
import com.melnodor.util.autoupdate.autoupdate.AvailabelUpdateInfo;
import com.melnodor.util.autoupdate.autoupdate.Cache;
import com.melnodor.util.autoupdate.checkSumFinder;
import com.melnodor.util.autoupdate.versionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratorJobTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The job is started with a null event, and until polls bGo. The assertions therefore run only
   * after the job has enabled the button again, and never against a pack still being written.
   */
  static void proceed(final frmGenerator f, File old, File now, File pack, File config) throws Exception {
    f.jOld.setFileName(old.getAbsolutePath());
    f.jNew.setFileName(now.getAbsolutePath());
    f.jOutput.setFileName(pack.getAbsolutePath());
    f.jConfig.setFileName(config.getAbsolutePath());
    // The first test expects this base joined with a slash and the pack's file name, giving
    // .../files/update_1_0.jar.
    f.taServers.setText("http://127.0.0.1:8765/files\n");
    // The news holds non-ASCII letters plus the new folder's name, so the announcement check
    // covers both the encoding and which run's text the config keeps.
    f.taNews.setText("Gr\u00f6\u00dfere \u00dcbersicht " + now.getName());
    f.bGo_actionPerformed(null);
    until(new Callable<Boolean>() {
      public Boolean call() {
        return f.bGo.isEnabled();
      }
    });
  }

  /**
   * getDeclaredField looks only at the object's own class, not its superclasses, and throws
   * NoSuchFieldException when the name is absent.
   */
  static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  @Test
  public void proceedWritesThePackAndTheReleaseConfigThatTheWizardReads() throws Exception {
    // Worked case against the expected pack: same.txt is identical, so it stays out; changed.txt
    // differs, so it is packed; removed.txt is missing from the new folder, so it goes to the
    // delete list; run.sh, autoupdate/, autoupdate.jar and Log/ entries are all absent from the
    // pack.
    File old = installation(tmp.newFolder("old"), "1.0", "lib/same.txt", "same", "lib/changed.txt", "v1",
        "lib/removed.txt", "gone", "run.sh", "a");
    File now = installation(tmp.newFolder("new"), "1.1", "lib/same.txt", "same", "lib/changed.txt", "v2!",
        "docs/added.txt", "new", "run.sh", "b", "autoupdate/part.txt", "x", "autoupdate.jar", "y",
        "Log/today.log", "z");
    File later = installation(tmp.newFolder("later"), "1.2", "lib/same.txt", "same", "lib/changed.txt", "v2!",
        "docs/added.txt", "newer");
    File pack = new File(tmp.getRoot(), "update_1_0.jar");
    File config = new File(tmp.getRoot(), "update.xml");
    Cache.Caches.clear();
    frmGenerator f = new frmGenerator();
    proceed(f, old, now, pack, config);

    versionInfo vi = versionInfo.readFrom(pack);
    assertEquals("1.0", vi.getFrom().toString());
    assertEquals("1.1", vi.getTo().toString());
    assertEquals(new TreeSet(Arrays.asList("lib/removed.txt")), vi.getDelete());
    ZipFile zip = new ZipFile(pack);
    TreeSet names = new TreeSet();
    for (Object e : Collections.list(zip.entries()))
      names.add(e.toString());
    zip.close();
    assertEquals(new TreeSet(Arrays.asList("docs/added.txt", "lib/changed.txt", "versionInformation.aupService.xml")), names);
    // The form reports the pack's byte length as decimal text.
    assertEquals(Long.toString(pack.length()), f.taLength.getText());

    // The second run reuses the config, so the config then holds two entries with the newest
    // first: index 0 is from 1.1 and index 1 is from 1.0. The announcement is the later run's.
    proceed(f, now, later, new File(tmp.getRoot(), "update_1_1.jar"), config);
    AvailabelUpdateInfo info = AvailabelUpdateInfo.readAutoUpdateInfo(new FileInputStream(config));
    assertEquals("Gr\u00f6\u00dfere \u00dcbersicht later", info.getAnnouncement());
    assertEquals(2, info.updates.size());
    AvailabelUpdateInfo.Update u = (AvailabelUpdateInfo.Update) info.updates.get(1);
    assertEquals("1.0", u.from);
    assertEquals("1.1", u.to);
    assertEquals(pack.length(), field(u, "size"));
    assertEquals(checkSumFinder.checkSum(pack), field(u, "checksum"));
    assertEquals("http://127.0.0.1:8765/files/update_1_0.jar", ((java.util.List) field(u, "addresses")).get(0).toString());
    assertEquals("1.1", ((AvailabelUpdateInfo.Update) info.updates.get(0)).from);

    // Caches is cleared before a fresh form is built, yet the form still shows the later folder,
    // so that path is remembered beyond the in-memory cache.
    Cache.Caches.clear();
    assertEquals(later.getAbsolutePath(), new frmGenerator().jNew.getFileName());
  }

  @Test
  public void notesGoInAsTextBeforeTheUpdatesOfAConfigWithoutAnnouncement() throws Exception {
    File config = new File(tmp.getRoot(), "update.xml");
    // This config has no announcement element and one older 0.9 to 1.0 entry.
    TestKit.write(config, "<updates><update from='0.9' to='1.0'/></updates>");
    frmGenerator f = new frmGenerator();
    // The markup and the ampersand are expected back literally, followed by ". Released ".
    f.taRelNotes.setText("Faster <b>search</b> & print");
    proceed(f, installation(tmp.newFolder("old"), "1.0", "a.txt", "1"),
        installation(tmp.newFolder("new"), "1.1", "a.txt", "2"), new File(tmp.getRoot(), "update_1_0.jar"), config);
    AvailabelUpdateInfo info = AvailabelUpdateInfo.readAutoUpdateInfo(new FileInputStream(config));
    assertEquals(2, info.updates.size());
    String about = (String) field(info.updates.get(0), "about");
    assertTrue(about, about.startsWith("Faster <b>search</b> & print. Released "));
    assertEquals("0.9", ((AvailabelUpdateInfo.Update) info.updates.get(1)).from);
  }
}
