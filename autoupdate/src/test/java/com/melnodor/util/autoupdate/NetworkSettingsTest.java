/*
 * Drives the network settings dialog against a local stub update server. A button click runs on
 * the test thread, which a modal message box blocks, while a background thread from TestKit
 * presses OK and hands back the box's text. The class setup writes the program properties file
 * pointing at the stub. Tests that aim the host elsewhere change the loaded properties in memory
 * and put the stub's host back afterwards. The tests cover a test-then-save round trip, a reply
 * that arrives late, an unreachable server and each missing proxy field.
 */
package com.melnodor.util.autoupdate;

import static com.melnodor.util.autoupdate.TestKit.background;
import static com.melnodor.util.autoupdate.TestKit.press;
import static com.melnodor.util.autoupdate.TestKit.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodor.util.pref.IPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.UpdateServer;

public class NetworkSettingsTest {
  static String host;

  @BeforeClass
  public static void serverAndProduct() throws Exception {
    // Port 0 lets the system pick a free port, which is read back with getPort, so runs never
    // clash on a fixed port.
    UpdateServer server = new UpdateServer(0, new File("."));
    server.start();
    host = "127.0.0.1:" + server.getPort();
    TestKit.write(new File(IPreferences.PROGRAM_PROPERTIES_FILE), "product.name=ADVM\n"
        + "product.version.major=1\nproduct.version.minor=0\nproduct.onlineupdate.host=" + host + "\n");
  }

  /** Clicks the button on this thread, answers the message that follows, and returns its text. */
  static String answered(final Runnable click) throws Exception {
    // The presser must start before the click, because the click blocks until the message box is
    // dismissed; press waits for the OK button to appear.
    FutureTask<String> message = background(new Callable<String>() {
      public String call() throws Exception {
        return press("OK");
      }
    });
    click.run();
    // get waits for the presser and rethrows its failure, such as a timeout when no message
    // showed.
    return message.get();
  }

  static String test(final NetworkSettingsConfuguratorDlg dlg) throws Exception {
    return answered(new Runnable() {
      public void run() {
        dlg.btnTest.doClick();
      }
    });
  }

  static String save(final NetworkSettingsConfuguratorDlg dlg) throws Exception {
    return answered(new Runnable() {
      public void run() {
        // The save handler is called directly with a null event; its validation messages are what
        // save returns.
        dlg.btnSave_actionPerformed(null);
      }
    });
  }

  @Test
  public void testAgainstTheServerEnablesSaveAndTheSavedSettingsComeBack() throws Exception {
    final NetworkSettingsConfuguratorDlg dlg = new NetworkSettingsConfuguratorDlg((JFrame) null, true);
    dlg.radioProxy.doClick();
    dlg.txtProxyServer.setText("proxy.example");
    dlg.txtProxyServerPort.setText("3128");
    dlg.chkProxyIsSecure.doClick();
    dlg.txtProxyUserName.setText("anna");
    dlg.txtProxyPassword.setText("secret");
    // Save starts disabled, and only a passed test enables it; until polls because the button may
    // be enabled after the message is already answered.
    assertFalse(dlg.btnSave.isEnabled());
    assertEquals(NetworkSettingsConfuguratorDlg.res.getString("You_have_entered_correct"), test(dlg));
    until(new Callable<Boolean>() {
      public Boolean call() {
        return dlg.btnSave.isEnabled();
      }
    });
    dlg.btnSave.doClick();

    Properties p = new Properties();
    FileInputStream in = new FileInputStream(IPreferences.PROGRAM_PROPERTIES_FILE);
    p.load(in);
    in.close();
    assertEquals("true", p.getProperty("product.onlineupdate.configured"));
    assertEquals("proxy.example", p.getProperty("product.onlineupdate.proxy.address"));
    assertEquals("3128", p.getProperty("product.onlineupdate.proxy.port"));
    // The user name is stored Base64-encoded, not as typed.
    assertEquals(Base64.encodeBytes("anna".getBytes()), p.getProperty("product.onlineupdate.proxy.username"));
    // Autocheck is expected to be true although the test sets no such control.
    assertEquals("true", p.getProperty("product.onlineupdate.autocheck"));

    // A second dialog loads the saved file, so the proxy choice, fields and password must come
    // back.
    NetworkSettingsConfuguratorDlg again = new NetworkSettingsConfuguratorDlg((JFrame) null, true);
    assertTrue(again.radioProxy.isSelected());
    assertEquals("proxy.example", again.txtProxyServer.getText());
    assertEquals("3128", again.txtProxyServerPort.getText());
    assertEquals("anna", again.txtProxyUserName.getText());
    assertEquals("secret", new String(again.txtProxyPassword.getPassword()));
  }

  @Test
  public void readsTheWholeReplyOfASlowServer() throws Exception {
    Properties props = IPreferences.getInstance().getProgramProperties();
    // lateServer sends its headers, waits 300 ms, then sends the body; the test passes only if the
    // body after the pause is read.
    props.setProperty("product.onlineupdate.host", TestKit.lateServer("hello honey bunny"));
    try {
      NetworkSettingsConfuguratorDlg dlg = new NetworkSettingsConfuguratorDlg((JFrame) null, false);
      dlg.radioDirectConnection.doClick();
      assertEquals(NetworkSettingsConfuguratorDlg.res.getString("You_have_entered_correct"), test(dlg));
    } finally {
      props.setProperty("product.onlineupdate.host", host);
    }
  }

  @Test
  public void refusesADeadServerAndAnIncompleteProxy() throws Exception {
    // A port bound and then released was free a moment ago, so a connection there is expected to
    // be refused.
    ServerSocket free = new ServerSocket(0);
    free.close();
    Properties props = IPreferences.getInstance().getProgramProperties();
    props.setProperty("product.onlineupdate.host", "127.0.0.1:" + free.getLocalPort());
    NetworkSettingsConfuguratorDlg dlg = new NetworkSettingsConfuguratorDlg((JFrame) null, false);
    dlg.radioDirectConnection.doClick();
    assertEquals(NetworkSettingsConfuguratorDlg.res.getString("Can_not_retrieve"), test(dlg));
    assertFalse(dlg.btnSave.isEnabled());
    props.setProperty("product.onlineupdate.host", host);

    dlg.radioProxy.doClick();
    // A server made only of a space counts as unfilled and gives the first proxy message.
    dlg.txtProxyServer.setText(" ");
    assertEquals(NetworkSettingsConfuguratorDlg.res.getString("Please_fill_proxy"), save(dlg));
    dlg.txtProxyServer.setText("proxy.example");
    dlg.txtProxyServerPort.setText("");
    assertEquals(NetworkSettingsConfuguratorDlg.res.getString("Please_fill_proxy1"), save(dlg));
    dlg.txtProxyServerPort.setText("8080");
    // doClick toggles the box, so it is clicked only when unticked, which makes a user name
    // required.
    if (!dlg.chkProxyIsSecure.isSelected())
      dlg.chkProxyIsSecure.doClick();
    dlg.txtProxyUserName.setText("");
    assertEquals(NetworkSettingsConfuguratorDlg.res.getString("Please_fill_proxy2"), save(dlg));
    // None of the refused saves may confirm the dialog.
    assertFalse(dlg.isConfirmed());
  }
}
