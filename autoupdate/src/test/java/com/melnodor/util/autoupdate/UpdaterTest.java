/*
 * Builds a real update pack with generator from a 1.0 and a 1.1 installation, then runs updater on
 * a third folder. Installing on 1.0 should change, add and delete files and raise the version
 * while keeping other properties. Installing on 2.0 should show a refusal and change nothing.
 * installer writes the AutoupdaterProperties that updater reads to find the pack.
 */
package com.melnodor.util.autoupdate;

import static com.melnodor.util.autoupdate.TestKit.background;
import static com.melnodor.util.autoupdate.TestKit.installation;
import static com.melnodor.util.autoupdate.TestKit.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdaterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Rebuilt before every test, inside that test's temporary folder.
   */
  File pack;

  @Before
  public void packFromTwoInstallations() throws Exception {
    File old = installation(tmp.newFolder("old"), "1.0", "lib/changed.txt", "v1", "lib/removed.txt", "gone");
    // changed.txt differs, added.txt is new and removed.txt is gone, so the pack holds changed.txt
    // and added.txt and its header lists removed.txt.
    File now = installation(tmp.newFolder("new"), "1.1", "lib/changed.txt", "v2", "docs/added.txt", "new");
    pack = new File(tmp.getRoot(), "update_1_0.jar");
    new generator(old, now, pack).go();
  }

  updater installer(File folder) throws Exception {
    // The pack path is absolute, so updater finds it whatever its working folder.
    new AutoupdaterProperties(folder).setAndSave("/usr/bin", "autoupdate2.jar", pack.getAbsolutePath(), false);
    return new updater(folder);
  }

  @Test
  public void installsThePackAndSetsTheNewVersion() throws Exception {
    File folder = installation(tmp.newFolder("installed"), "1.0", "lib/changed.txt", "v1", "lib/removed.txt", "gone");
    // Rewritten with an extra serial key, to check that raising the version keeps other keys.
    TestKit.write(new File(folder, "product.properties"), "product.name=ADVM\nproduct.serial=S-1\n"
        + "product.version.major=1\nproduct.version.minor=0\n");
    updater u = installer(folder);
    u.go();

    assertEquals("v2", new String(Files.readAllBytes(new File(folder, "lib/changed.txt").toPath())));
    assertEquals("new", new String(Files.readAllBytes(new File(folder, "docs/added.txt").toPath())));
    assertFalse(new File(folder, "lib/removed.txt").exists());
    // No file of the header's name may be left in the installation.
    assertFalse(new File(folder, "versionInformation.aupService.xml").exists());
    assertEquals("1.1", new Version(folder).toString());
    Properties p = new Properties();
    FileInputStream in = new FileInputStream(new File(folder, "product.properties"));
    p.load(in);
    in.close();
    assertEquals("S-1", p.getProperty("product.serial"));
    // An enabled Done button shows that go reached its end; the frame is disposed so no window
    // lingers for later tests.
    assertTrue(u.frame.bDone.isEnabled());
    u.frame.dispose();
  }

  @Test
  public void anInstallationWithoutInstallerSettingsIsNoUninstaller() throws Exception {
    assertFalse(new AutoupdaterProperties(tmp.newFolder("bare")).isUninstaller());
  }

  @Test
  public void refusesAPackForAnotherVersion() throws Exception {
    File folder = installation(tmp.newFolder("installed"), "2.0", "lib/changed.txt", "v1");
    updater u = installer(folder);
    // The presser answers the refusal message and starts first, because the message box blocks go.
    FutureTask<String> message = background(new Callable<String>() {
      public String call() throws Exception {
        return press("OK");
      }
    });
    try {
      u.go();
      // fail throws an AssertionError, which is an Error and not an Exception, so the catch below
      // does not swallow it.
      fail();
    } catch (Exception refused) {
    }
    // The message names the version the pack is for, 1.0, not the installed 2.0.
    assertTrue(message.get().startsWith("Sorry, but this service pack if for version 1.0."));
    assertEquals("v1", new String(Files.readAllBytes(new File(folder, "lib/changed.txt").toPath())));
    u.frame.dispose();
  }
}
