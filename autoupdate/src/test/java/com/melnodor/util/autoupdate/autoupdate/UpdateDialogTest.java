/*
 * Runs the update wizard end to end against a local server that serves a real pack, a
 * half-megabyte file and an update.xml listing them. Each opened dialog first shows a message,
 * which a background thread answers. The thread then takes the dialog, loads the served update
 * list through the private setInfo and clicks through to the download. Results are compared as
 * text: the first message, the final download message and whether Next is enabled, joined by '|'.
 * Other tests cover a late reply, a checksum mismatch, an unregistered product and where getMyJar
 * points.
 */
package com.melnodor.util.autoupdate.autoupdate;

import static com.melnodor.util.autoupdate.TestKit.background;
import static com.melnodor.util.autoupdate.TestKit.installation;
import static com.melnodor.util.autoupdate.TestKit.press;
import static com.melnodor.util.autoupdate.TestKit.showing;
import static com.melnodor.util.autoupdate.TestKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodor.util.autoupdate.AutoupdaterPreferences;
import com.melnodor.util.autoupdate.TestKit;
import com.melnodor.util.autoupdate.checkSumFinder;
import com.melnodor.util.autoupdate.ego;
import com.melnodor.util.autoupdate.generator;
import com.melnodor.util.pref.IPreferences;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.UpdateServer;

public class UpdateDialogTest {
  static String served;
  static File pack;

  @BeforeClass
  public static void serverWithAPackAndItsReleaseConfig() throws Exception {
    // Everything lives under the working folder and is shared by all tests; the setup runs once
    // for the class.
    File work = new File(System.getProperty("user.dir"));
    File files = new File(work, "served");
    pack = new File(files, "update_1_0.jar");
    files.mkdirs();
    // Only a.txt differs, so the pack holds a.txt and the header.
    new generator(installation(new File(work, "v1.0"), "1.0", "a.txt", "1"),
        installation(new File(work, "v1.1"), "1.1", "a.txt", "2"), pack).go();
    // a pack of half a megabyte, whose size reads 0.5 MB
    File half = new File(files, "half.jar");
    // 512 * 1024 = 524288 bytes, which is 0.5 after dividing by 1024 twice.
    java.nio.file.Files.write(half.toPath(), new byte[512 * 1024]);
    UpdateServer server = new UpdateServer(0, files);
    server.start();
    String host = "127.0.0.1:" + server.getPort();
    String address = "<address url='http://" + host + "/update_1_0.jar'/>";
    // updates may carry icons, with or without a hyperlink
    TestKit.write(new File(files, "update.xml"), "<updates><announcement>news</announcement><eula>terms</eula>"
        + "<update from='1.0' to='1.1' size='" + pack.length() + "' checksum='" + checkSumFinder.checkSum(pack)
        + "'>" + address + "<icon url='http://" + host + "/a.png' hyperlink='http://" + host + "/'/></update>"
        + "<update from='1.0' to='1.1' size='" + pack.length() + "' checksum='0.0." + pack.length() + "'>"
        + address + "<icon url='http://" + host + "/b.png'/></update><update from='1.0' to='1.1' size='"
        + half.length() + "' checksum='" + checkSumFinder.checkSum(half) + "'><address url='http://" + host
        + "/half.jar'/></update><update from='0.9' to='1.0'>" + address + "</update></updates>");
    served = "http://" + host + "/update.xml";
    TestKit.write(new File(IPreferences.PROGRAM_PROPERTIES_FILE), "product.name=ADVM\n"
        + "product.version.major=1\nproduct.version.minor=0\nproduct.serial=S\n"
        + "product.onlineupdate.host=" + host + "\n"
        + "product.onlineupdate.configured=true\nproduct.onineupdate.proxy=false\n");
  }

  /**
   * Past the server's refusal, gives the wizard the served config and downloads the chosen update; with a held
   * pack, the first download fails, and the pack is served again before Download again is clicked.
   */
  static String download(final int update, final File held) throws Exception {
    // A non-empty registration string; with an empty one the dialog asks to register instead, as
    // the last test shows.
    IPreferences.getInstance().setRegInfo("registered email=anna%40example.org&");
    // The steps start before the constructor, because the constructor blocks on its modal message.
    FutureTask<String> steps = background(new Callable<String>() {
      public String call() throws Exception {
        String refusal = press("OK");
        UpdateDialog d = showing(UpdateDialog.class);
        try {
          return refusal + "|" + download(d, update, held);
        } finally {
          // Disposed even on failure, because press scans every showing window and a leftover
          // dialog would mislead later tests.
          d.dispose();
        }
      }
    });
    new UpdateDialog(new JFrame());
    return steps.get();
  }

  static String download(final UpdateDialog d, final int update, File held) throws Exception {
    // setInfo is private, so it is reached through reflection.
    Method setInfo = UpdateDialog.class.getDeclaredMethod("setInfo", AvailabelUpdateInfo.class);
    setInfo.setAccessible(true);
    setInfo.invoke(d, AvailabelUpdateInfo.readAutoUpdateInfo(new URL(served).openStream()));
    assertEquals(3, d.listAvailableUpdates.getModel().getSize());
    // Selection and both Next clicks run as one event-thread task, so no other event falls between
    // them.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        d.listAvailableUpdates.setSelectedIndex(update);
        d.listMirrors.setSelectedIndex(0);
        d.btnNext.doClick();
        d.btnNext.doClick();
      }
    });
    if (held != null) {
      // While the pack is moved away, the download fails and Next turns into the Re_download
      // button. Only then is the pack put back and Next clicked again.
      until(new Callable<Boolean>() {
        public Boolean call() {
          return d.btnNext.isEnabled() && d.btnNext.getText().equals(UpdateDialog.res.getString("Re_download"));
        }
      });
      assertTrue(held.renameTo(pack));
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          d.btnNext.doClick();
        }
      });
    }
    // Either success or a message that begins like The_file_size_or ends the wait.
    until(new Callable<Boolean>() {
      public Boolean call() {
        String text = d.textAreaDownloadMessages.getText();
        return text.equals(UpdateDialog.res.getString("Download_success_message"))
            || text.startsWith(UpdateDialog.res.getString("The_file_size_or"));
      }
    });
    return d.textAreaDownloadMessages.getText() + "|" + d.btnNext.isEnabled();
  }

  @Test
  public void downloadsTheUpdateForTheInstalledVersionAndChecksIt() throws Exception {
    String downloaded = UpdateDialog.res.getString("Sorry_your_registratoion") + "|"
        + UpdateDialog.res.getString("Download_success_message") + "|true";
    assertEquals(downloaded, download(0, null));
    // half a megabyte, whose size text has a single decimal
    assertEquals(downloaded, download(2, null));
  }

  @Test
  public void downloadsAgainOnceTheMirrorServesThePack() throws Exception {
    // held.jar lies outside the served folder, so update_1_0.jar cannot be downloaded until it is
    // renamed back.
    File held = new File(pack.getParentFile().getParentFile(), "held.jar");
    assertTrue(pack.renameTo(held));
    assertEquals(UpdateDialog.res.getString("Sorry_your_registratoion") + "|"
        + UpdateDialog.res.getString("Download_success_message") + "|true", download(0, held));
  }

  @Test
  public void readsTheWholeReplyOfASlowServer() throws Exception {
    Properties props = IPreferences.getInstance().getProgramProperties();
    String host = props.getProperty("product.onlineupdate.host");
    // The reply body arrives after the pause, and the refusal text must come from that body.
    props.setProperty("product.onlineupdate.host", TestKit.lateServer("message=registration_refused"));
    IPreferences.getInstance().setRegInfo("registered email=anna%40example.org&");
    FutureTask<String> refusal = background(new Callable<String>() {
      public String call() throws Exception {
        String message = press("OK");
        // Once the message is answered, the dialog it belongs to is closed.
        showing(UpdateDialog.class).dispose();
        return message;
      }
    });
    try {
      new UpdateDialog(new JFrame());
      assertEquals(UpdateDialog.res.getString("Sorry_your_registratoion"), refusal.get());
    } finally {
      props.setProperty("product.onlineupdate.host", host);
    }
  }

  @Test
  public void theInstallerToCopyIsTheClassesFolderOutsideAJar() throws Exception {
    // When running from a classes folder, getMyJar should give that folder's absolute path.
    assertEquals(new File(ego.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath(),
        ego.getMyJar());
  }

  @Test
  public void refusesADownloadWhoseChecksumDiffers() throws Exception {
    // Index 1's checksum is wrong, so the message must begin like The_file_size_or and Next must
    // stay disabled.
    String[] result = download(1, null).split("\\|");
    assertTrue(result[1], result[1].startsWith(UpdateDialog.res.getString("The_file_size_or")));
    assertEquals("false", result[2]);
  }

  @Test
  public void anUnregisteredProductIsAskedToRegisterFirst() throws Exception {
    IPreferences.getInstance().setRegInfo("");
    FutureTask<String> question = background(new Callable<String>() {
      public String call() throws Exception {
        // Yes answers the registration question and OK the message that follows; the product must
        // still be unregistered afterwards.
        String asked = press("Yes");
        press("OK");
        return asked;
      }
    });
    new UpdateDialog(new JFrame());
    assertEquals(UpdateDialog.res.getString("To_download_must_register"), question.get());
    assertFalse(AutoupdaterPreferences.getInstance().isProductRegistered());
  }
}
