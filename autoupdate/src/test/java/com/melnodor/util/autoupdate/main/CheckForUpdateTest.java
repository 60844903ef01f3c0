/*
 * Drives CheckForUpdateFrame against a local UpdateServer whose port is written into the program
 * properties as the online update host. Each test starts a TestKit.background task that waits for
 * windows and presses their buttons while the test thread opens the frame. The task returns the
 * text or state it saw, and the test thread asserts on it. The tests cover the first-run flow
 * ending in the server's refusal, the update list for installed version 1.0, the help page, and
 * the accents of a plain-text help page.
 */
package com.melnodor.util.autoupdate.main;

import static com.melnodor.util.autoupdate.TestKit.background;
import static com.melnodor.util.autoupdate.TestKit.find;
import static com.melnodor.util.autoupdate.TestKit.press;
import static com.melnodor.util.autoupdate.TestKit.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodor.util.autoupdate.TestKit;
import com.melnodor.util.autoupdate.autoupdate.AvailabelUpdateInfo;
import com.melnodor.util.autoupdate.components.FileUtil;
import com.melnodor.util.pref.IPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextPane;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.UpdateServer;

public class CheckForUpdateTest {
  static UpdateServer server;

  @BeforeClass
  public static void productOnItsFirstRun() throws Exception {
    // Port 0 lets the system pick a free port, which getPort then reports for the host property.
    // The server is created but only started inside the first-run test.
    server = new UpdateServer(0, new File("."));
    // Version 1.0 here decides which updates the listing test expects; the serial is left empty.
    TestKit.write(new File(IPreferences.PROGRAM_PROPERTIES_FILE), "product.name=ADVM\n"
        + "product.version.major=1\nproduct.version.minor=0\nproduct.serial=\n"
        + "product.onlineupdate.host=127.0.0.1:" + server.getPort() + "\n"
        + "product.onlineupdate.configured=true\nproduct.onineupdate.proxy=false\n");
  }

  /**
   * Wraps the given update elements in an updates root with a fixed announcement; getBytes uses
   * the platform charset.
   */
  static AvailabelUpdateInfo info(String updates) {
    return AvailabelUpdateInfo.readAutoUpdateInfo(new ByteArrayInputStream(
        ("<updates><announcement>news</announcement>" + updates + "</updates>").getBytes()));
  }

  /** A check window that does not check at start-up, so that the test feeds it. */
  static CheckForUpdateFrame quietFrame() {
    IPreferences.getInstance().getProgramProperties().setProperty("product.onlineupdate.autocheck", "false");
    return new CheckForUpdateFrame(new JFrame());
  }

  @Test
  public void firstRunInformsThenAsksTheServerAndShowsItsRefusal() throws Exception {
    // The task presses Continue on the first-run notice, waits for the frame, and starts the
    // server. It then presses OK on the resulting message, keeping its text, and cancels the
    // frame.
    FutureTask<String> refusal = background(new Callable<String>() {
      public String call() throws Exception {
        press(CheckForUpdateFrame.res.getString("Continue"));
        showing(CheckForUpdateFrame.class);
        // the server answers only once the window shows, as a remote one would
        server.start();
        String message = press("OK");
        press(CheckForUpdateFrame.res.getString("Cancel"));
        return message;
      }
    });
    CheckForUpdateFrame.checkForUpdate(new JFrame());
    // The server answers every action except test_connection with a refusal, and the message shown
    // for it must be the Can_not_validate text.
    assertEquals(CheckForUpdateFrame.res.getString("Can_not_validate"), refusal.get());
  }

  @Test
  public void listsTheUpdatesForTheInstalledVersionOrSaysThereAreNone() throws Exception {
    final CheckForUpdateFrame frame = quietFrame();
    FutureTask<String> listed = background(new Callable<String>() {
      public String call() throws Exception {
        showing(CheckForUpdateFrame.class);
        // Reads the list size, its first entry and the install button state while the frame shows,
        // before Cancel closes it.
        String seen = frame.listUpdates.getModel().getSize() + " " + frame.listUpdates.getModel().getElementAt(0)
            + " " + frame.btnInstallNow.isEnabled();
        press(CheckForUpdateFrame.res.getString("Cancel"));
        return seen;
      }
    });
    // Of the two entries only 1.0 to 1.1 starts at the installed version, so one row is expected
    // with install enabled. The trailing .* allows extra text such as the size.
    frame.setInfo(info("<update from='0.9' to='1.0'/><update from='1.0' to='1.1' size='10'/>"));
    assertTrue(listed.get(), listed.get().matches("1 Update from 1.0 to 1.1.* true"));

    // Here the only entry is 0.9 to 1.0. setInfo runs from the task after the window shows, and
    // the list must show the no-updates text with install disabled.
    final CheckForUpdateFrame none = quietFrame();
    FutureTask<String> empty = background(new Callable<String>() {
      public String call() throws Exception {
        showing(CheckForUpdateFrame.class);
        none.setInfo(info("<update from='0.9' to='1.0'/>"));
        String seen = none.listUpdates.getModel().getElementAt(0) + " " + none.btnInstallNow.isEnabled();
        press(CheckForUpdateFrame.res.getString("Close"));
        return seen;
      }
    });
    none.setVisible(true);
    assertEquals(CheckForUpdateFrame.res.getString("No_updates_available") + " false", empty.get());
  }

  @Test
  public void helpButtonOpensItsPage() throws Exception {
    final CheckForUpdateFrame frame = quietFrame();
    FutureTask<String> page = background(new Callable<String>() {
      public String call() throws Exception {
        JDialog help = showing(JDialog.class);
        // Takes the first 40 characters of the help dialog's text pane, which must contain the
        // page title.
        String text = find(help, JTextPane.class, null).getDocument().getText(0, 40);
        press("Close");
        return text;
      }
    });
    frame.btnHelp.doClick();
    assertTrue(page.get(), page.get().contains("Check for updates"));
  }

  @Test
  public void aPlainTextHelpPageKeepsItsAccents() {
    // The language is set first so that the "plain" page is looked up for English; the accented
    // letter and the final newline must survive reading.
    FileUtil.setLang("en");
    assertEquals("Caf\u00e9\n", FileUtil.getStringFromFile("plain"));
  }
}
