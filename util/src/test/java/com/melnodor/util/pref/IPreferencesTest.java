/*
 * Tests the IPreferences singleton against a properties file in the working folder that names the
 * product PrefsTest. Typed getters throw ValueNotSetException carrying the key until a value is
 * set, unless a default is given. A serial set through setCipher must appear as product.serial in
 * the file. A serial found only in the preferences must move into the file and leave the
 * preferences. The window listener must restore the bounds it stored on closing.
 */
package com.melnodor.util.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class IPreferencesTest {
  static IPreferences prefs;

  @BeforeClass
  public static void productInTheWorkingFolder() throws Exception {
    FileWriter w = new FileWriter(IPreferences.PROGRAM_PROPERTIES_FILE);
    w.write("product.name=PrefsTest\n");
    w.close();
    prefs = IPreferences.getInstance();
    // Clearing drops values from earlier runs, such as count=7, which would stop the first getInt
    // from throwing.
    prefs.clear();
  }

  /**
   * Loads the file from disk on every call, so assertions see what was written rather than the
   * in-memory properties.
   */
  static Properties file() throws Exception {
    Properties p = new Properties();
    FileInputStream in = new FileInputStream(IPreferences.PROGRAM_PROPERTIES_FILE);
    p.load(in);
    in.close();
    return p;
  }

  @Test
  public void typedGetterThrowsUntilTheValueIsSet() throws Exception {
    assertEquals("PrefsTest", prefs.getProgramNode());
    try {
      prefs.getInt("count");
      fail();
    } catch (ValueNotSetException ex) {
      assertEquals("count", ex.getKey());
    }
    assertEquals(3, prefs.getInt("count", 3));
    prefs.setInt("count", 7);
    assertEquals(7, prefs.getInt("count"));
  }

  @Test
  public void serialGoesIntoTheFileAndMovesThereFromThePreferences() throws Exception {
    prefs.setCipher("AAAA-BBBB");
    assertEquals("AAAA-BBBB", file().getProperty("product.serial"));

    // Removing the file key and putting the serial under the preference key gives a serial kept
    // only in the preferences, which getCipher is expected to move into the file.
    prefs.getProgramProperties().remove(IPreferences.PROP_KEY_CIPHER);
    prefs.prefs.put(IPreferences.KEY_CIPHER, "CCCC-DDDD");
    assertEquals("CCCC-DDDD", prefs.getCipher());
    assertEquals("CCCC-DDDD", file().getProperty("product.serial"));
    assertFalse(prefs.exist(IPreferences.KEY_CIPHER));
  }

  @Test
  public void windowListenerStoresBoundsOnClosingAndRestoresThemOnOpening() {
    WindowListener listener = prefs.getWindowListener();
    JFrame closed = new JFrame();
    closed.setBounds(10, 20, 300, 200);
    // The closing and opening frames are separate objects, so the stored bounds are expected to
    // carry from one window to another, here 10, 20, 300, 200.
    listener.windowClosing(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));

    JFrame opened = new JFrame();
    opened.setBounds(0, 0, 100, 100);
    listener.windowOpened(new WindowEvent(opened, WindowEvent.WINDOW_OPENED));
    assertEquals(new Rectangle(10, 20, 300, 200), opened.getBounds());
  }
}
