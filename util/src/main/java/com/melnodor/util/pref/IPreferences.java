/*
 * Keeps per-user settings in a Preferences node named after the product, and program-wide ones in
 * a single Properties object tied to product.properties. getInstance builds one shared instance
 * lazily. It takes the product name from the file, from ProgramName when the file can't be read,
 * or from its argument. Getters without a default throw ValueNotSetException when check finds no
 * key; those with a default fall back to it. The cipher is read from the properties first, and it
 * is moved there out of Preferences once isAdministrator finds the working directory writable.
 */
package com.melnodor.util.pref;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

/**
 * Singleton wrapper that keeps user settings in the Preferences node Melnodor/<product name> and
 * program-wide settings in product.properties in the working directory.
 */
public class IPreferences {
  /**
   * Matched as a substring of the lower-cased os.name, so "Mac OS X" becomes "mac os x" and sets
   * IS_MAC; all three flags are fixed when the class loads.
   */
  public static final boolean
    IS_MAC = System.getProperty("os.name").toLowerCase().
      indexOf
    ("mac") >= 0;
  public static final boolean
    IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf(
    "windows") >= 0;
  public static final boolean
    IS_LINUX   = System.getProperty("os.name").toLowerCase().indexOf(
      "linux") >= 0;

  /**
   * The window keys are prefixes with the window class name appended. A plain JFrame's x position
   * is stored under window_location_x_javax.swing.JFrame, and the whole key must fit within
   * Preferences.MAX_KEY_LENGTH.
   */
  public static final String
    KEY_CIPHER	= "cipher",
    KEY_LANGUAGE	= "language",
    KEY_REG_INFO	= "regInfo",
    KEY_NAVIGATOR	= "navigator",
    KEY_WINDOW_LOCATION_X	= "window_location_x_",
    KEY_WINDOW_LOCATION_Y	= "window_location_y_",
    KEY_WINDOW_SIZE_W	= "window_size_w_",
    KEY_WINDOW_SIZE_H	= "window_size_h_";

  public static final String
    MELNODOR_NODE                               = "Melnodor",
    PROP_KEY_PRODUCT_NAME                        = "product.name",
    PROP_KEY_CIPHER                              = "product.serial",
    PROP_KEY_PRODUCT_ONLINE_UPDATE_CONFIGURED    =
      "product.onlineupdate.configured";

  /**
   * These index LANGUAGES and SHORT_LANGUAGES: LANG_FR is 1, which gives "Français" and "fr".
   */
  public static final int
      LANG_EN = 0,
      LANG_FR = 1,
      LANG_NL = 2,
      LANG_DE = 3;

  public static final int // edition 255 for demo program!
      EDITION_PROFESSIONAL = 1,
      EDITION_STANDARD     = 2,
      EDITION_PROFESSIONAL_UPGARDE = 3,
      EDITION_DEMO = 255;

  public static final String[] LANGUAGES = {
    "English",
    "Français",
    "Nederlands",
    "Deutsch"
  };

  public static final String[] SHORT_LANGUAGES = {
    "en",
    "fr",
    "nl",
    "de"
  };

  /**
   * Built from user.dir when the class loads, so a later change to that property does not move the
   * file.
   */
  public static final String
    PROGRAM_PROPERTIES_FILE = System.getProperty("user.dir") + File.separator + "product.properties";
  /**
   * Set by the first getInstance call; later calls return it whatever product name they pass.
   */
  private static IPreferences instance;
  protected final Preferences prefs;
  protected final Properties props;
  protected WindowListener windowListener;
  /**
   * Fallback product name for getProgramProperties when the file can't be read; it has to be set
   * before the first getInstance().
   */
  public static String ProgramName = null;
  /**
   * Starts true; only setIsDemo changes it.
   */
  protected boolean isDemo = true;

  private IPreferences() {
    try {
      // Runs first, so on Windows the process may end here before any setting is read.
      checkExeStarted();

      // props is still unset at this point, so getProgramProperties reads the file instead of
      // returning the field.
      props = getProgramProperties();
      String productName = getProgramNode();

      if (productName == null || productName.equals(""))
        throw new Exception("Missing '"+PROP_KEY_PRODUCT_NAME+"' property");

      prefs = Preferences.userRoot().
          node(MELNODOR_NODE).node(productName);
    }
    catch (RuntimeException ex) {
      // Runtime errors are printed and rethrown carrying only their message; checked ones are
      // wrapped the same way without printing.
      ex.printStackTrace();
      throw new RuntimeException(ex.getMessage());
    }
    catch (Exception ex) {
      throw new RuntimeException(ex.getMessage());
    }
  }

  private static void copy(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);

    // Transfer bytes from in to out
    byte[] buf = new byte[1024];
    int len;
    // read returns -1 at the end of the stream, which ends the loop.
    while ( (len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    in.close();
    out.close();
  }

  private IPreferences(String productName) {
    try {
      checkExeStarted();
      // No file is read in this form; the properties hold only the product name until more is put
      // in or setProgramProperties replaces them.
      props = new Properties();
      if (productName == null || productName.equals(""))
      throw new Exception("Missing product name");

      props.setProperty(PROP_KEY_PRODUCT_NAME, productName);
      prefs = Preferences.userRoot().
          node(MELNODOR_NODE).node(productName);
    }
    catch (Exception ex) {
      throw new RuntimeException(ex.getMessage());
    }
  }

  public static IPreferences getInstance() {
    // Whichever getInstance form runs first fixes the product for the rest of the program.
    return instance != null ? instance : (instance = new IPreferences());
  }

  public static IPreferences getInstance(String productName) {
    return instance != null ?
        instance :
        (instance = new IPreferences(productName));
  }

  public Properties getProgramProperties() {
    // After construction props is always set, so this returns the shared object and callers' puts
    // go straight into it.
    if (props != null)
      return props;

    try {
      Properties props = new Properties();
      FileInputStream fis = new FileInputStream(PROGRAM_PROPERTIES_FILE);
      try {
        props.load(fis);
      }
      finally {
        fis.close();
      }
      System.out.println("Program properties loaded from: " + PROGRAM_PROPERTIES_FILE);
      return props;
    }
    catch (IOException ex) {
      // A missing or unreadable file is accepted only when ProgramName names the product;
      // otherwise the IOException becomes a RuntimeException.
      if (ProgramName != null) {
        Properties p = new Properties();
        p.setProperty(PROP_KEY_PRODUCT_NAME, ProgramName);
        return p;
      }
      throw new RuntimeException(ex.getMessage());
    }
  }

  /**
   * Makes the given properties the program properties; the file is written only by
   * saveProgramProperties.
   */
  public void setProgramProperties(Properties properties) {
    // props is final, so the same object is cleared and refilled, and references handed out
    // earlier see the new contents.
    props.clear();
    props.putAll(properties);
  }

  public void saveProgramProperties() {
    try {
      File f = new File(PROGRAM_PROPERTIES_FILE);
      if (! f.exists())
        f.createNewFile();
      FileOutputStream fos = new FileOutputStream(f);
      try {
        // Rewrites the whole file with every current property under that header line; an
        // IOException becomes a RuntimeException.
        props.store(fos, "PROGRAM PROPERTIES FILE");
      }
      finally {
        fos.close();
      }
    }
    catch (IOException ex) {
      throw new RuntimeException(ex.getMessage());
    }
  }

  // On Windows with the updater present, exits unless started through the exe4j launcher
  private void checkExeStarted() {
    if (IS_WINDOWS) {
      File winInstaller = new File(System.getProperty("user.dir") +
                                       File.separator + "winUpdate.exe");
      // The check applies only when winUpdate.exe sits in the working directory.
      if (winInstaller.exists()) {
        try {
          // If the launcher's runtime class can't be loaded, the program is taken as not started
          // through it.
          Class.forName("com.exe4j.runtime.WinLauncher");
        }
        catch (Exception ex) {
          try {
          // Waits ten seconds, then ends the process with status 0.
          Thread.currentThread().sleep(10000);
          }
          catch (InterruptedException ex1) {
          }
          System.exit(0);
        }
      }
    }

  }

  // Write access to the program directory is taken as administrator rights
  public boolean isAdministrator() {

    try {

      // Creating the file in user.dir already needs write access; a failure anywhere drops to the
      // catch and yields false.
      File f = File.createTempFile("admin", ".chk", new File(System.getProperty("user.dir")));
      if (! f.exists())
        f.createNewFile();

      FileOutputStream fos = new FileOutputStream(f);
      // A byte from 0 to 255 is written and read back. The result is true only when the same value
      // returns, so an empty read (-1) counts as no access.
      int i = (int)(Math.random() * 256);
      fos.write(i);
      fos.flush();
      fos.close();

      FileInputStream fis = new FileInputStream(f);
      int ii = fis.read();
      fis.close();

      f.delete();

      return i == ii;
    }
    catch (Exception ex) {
    }
    return false;
  }

  public String getProgramNode() {
    return props.getProperty(PROP_KEY_PRODUCT_NAME);
  }

  public void clear() throws BackingStoreException {
    prefs.clear();
  }

  /**
   * If the program properties lack the cipher, KEY_CIPHER must exist in Preferences. A user who
   * can write the program directory then copies it into product.properties and removes it from
   * Preferences, so later calls find it in the file.
   */
  public String getCipher() throws ValueNotSetException {
    String c = (String)getProgramProperties().get(PROP_KEY_CIPHER);
    if (c != null)
      return c;

    check(KEY_CIPHER);
    c = prefs.get(KEY_CIPHER, "");
    if (! isAdministrator())
      return c;
    getProgramProperties().put(PROP_KEY_CIPHER, c);
    saveProgramProperties();
    prefs.remove(KEY_CIPHER);
    return c;
  }

  /**
   * Same move as above, but a missing key gives def. The stored value is moved only when it is not
   * the very def object passed in, compared by reference.
   */
  public String getCipher(String def) {
    String c = (String)getProgramProperties().get(PROP_KEY_CIPHER);
    if (c != null)
      return c;

    c = prefs.get(KEY_CIPHER, def);
    if (c != def && isAdministrator()) {
      getProgramProperties().put(PROP_KEY_CIPHER, c);
      saveProgramProperties();
      prefs.remove(KEY_CIPHER);
      return c;
    }

    return c;
  }

  /**
   * Administrators write the cipher straight to the file; others keep it in their Preferences,
   * where the getters move it once the program runs with write access.
   */
  public void setCipher(String cipher) {
    if (isAdministrator()) {
      getProgramProperties().put(PROP_KEY_CIPHER, cipher);
      saveProgramProperties();
    }
    else
      prefs.put(KEY_CIPHER, cipher);
  }

  /**
   * Like getCipher(String), but the move stays in memory: the value leaves Preferences while the
   * file is left unchanged until saveProgramProperties runs.
   */
  String _getCipher(String def) {
    String c = (String)getProgramProperties().get(PROP_KEY_CIPHER);
    if (c != null)
      return c;

    c = prefs.get(KEY_CIPHER, def);
    if (c != def && isAdministrator()) {
      getProgramProperties().put(PROP_KEY_CIPHER, c);
      prefs.remove(KEY_CIPHER);
      return c;
    }
    return c;
  }

  public int getLanguage() throws ValueNotSetException {
    check(KEY_LANGUAGE);
    // check has already confirmed the key, so LANG_EN is only a fallback.
    return prefs.getInt(KEY_LANGUAGE, LANG_EN);
  }

  public int getLanguage(int def) {
    return prefs.getInt(KEY_LANGUAGE, def);
  }

  public void setLanguage(int language) {
    prefs.putInt(KEY_LANGUAGE, language);
  }

  public String getRegInfo() throws ValueNotSetException {
    check(KEY_REG_INFO);
    return prefs.get(KEY_REG_INFO, "");
  }

  public String getRegInfo(String def) {
    return prefs.get(KEY_REG_INFO, def);
  }

  public void setRegInfo(String regInfo) {
    prefs.put(KEY_REG_INFO, regInfo);
  }

  public boolean isShowNavigator() throws ValueNotSetException {
    check(KEY_NAVIGATOR);
    return prefs.getBoolean(KEY_NAVIGATOR, true);
  }

  public boolean isShowNavigator(boolean b) {
    return prefs.getBoolean(KEY_NAVIGATOR, b);
  }

  public void setShowNavigator(boolean b) {
    prefs.putBoolean(KEY_NAVIGATOR, b);
  }

  public Point getWindowLocation(Window w) throws ValueNotSetException {
    // Both coordinates must be stored; the (0,0) passed on is then only a fallback.
    check(KEY_WINDOW_LOCATION_X + w.getClass().getName());
    check(KEY_WINDOW_LOCATION_Y + w.getClass().getName());
    return getWindowLocation(w, new Point(0,0));
  }

  /**
   * Each coordinate falls back on its own, so a stored x with no stored y gives the stored x and
   * def.y.
   */
  public Point getWindowLocation(Window w, Point def) {
    return new Point(
        prefs.getInt(KEY_WINDOW_LOCATION_X + w.getClass().getName(), def.x),
        prefs.getInt(KEY_WINDOW_LOCATION_Y + w.getClass().getName(), def.y));
  }

  /**
   * Keyed by the window's class, so all windows of one class share one stored location.
   */
  public void setWindowLocaton(Window w) {
    prefs.putInt(KEY_WINDOW_LOCATION_X + w.getClass().getName(),
                 w.getLocation().x);
    prefs.putInt(KEY_WINDOW_LOCATION_Y + w.getClass().getName(),
                 w.getLocation().y);
  }

  public Dimension getWindowSize(Window w) throws ValueNotSetException {
    check(KEY_WINDOW_SIZE_W + w.getClass().getName());
    check(KEY_WINDOW_SIZE_H + w.getClass().getName());
    return getWindowSize(w, new Dimension(0,0));
  }

  public Dimension getWindowSize(Window w, Dimension def) {
    return new Dimension(
        prefs.getInt(KEY_WINDOW_SIZE_W + w.getClass().getName(), def.width),
        prefs.getInt(KEY_WINDOW_SIZE_H + w.getClass().getName(), def.height));
  }

  public void setWindowSize(Window w) {
    prefs.putInt(KEY_WINDOW_SIZE_W + w.getClass().getName(), w.getSize().width);
    prefs.putInt(KEY_WINDOW_SIZE_H + w.getClass().getName(), w.getSize().height);
  }

  public WindowListener getWindowListener() {
    // Each call replaces the field, which holds only the latest listener.
    windowListener = new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        System.out.println("WINDOW OPENED");
        // Where nothing is stored, the window's current location and size are kept.
        restore(e);
      }

      public void windowClosing(WindowEvent e) {
        System.out.println("WINDOW CLOSING");
        save(e);
      }
      public void windowClosed(WindowEvent e) {
        System.out.println("WINDOW CLOSED");
        // A window that gets both closing and closed events saves twice, each time with its
        // current bounds.
        save(e);
      }

      public void windowIconified(WindowEvent e) {
      }
      public void windowDeiconified(WindowEvent e) {
      }
      public void windowActivated(WindowEvent e) {
      }
      public void windowDeactivated(WindowEvent e) {
      }

      void save(WindowEvent e) {
        Window w = e.getWindow();
        setWindowLocaton(w);
        setWindowSize(w);
        System.out.println("Size = "+w.getSize());
        System.out.println("Location = "+w.getLocation());
      }

      void restore(WindowEvent e) {
        Window w = e.getWindow();

        w.setLocation(getWindowLocation(w, w.getLocation()));
        w.setSize(getWindowSize(w, w.getSize()));
        System.out.println("RESTORE> Window event type = "+e.getID());
        System.out.println("RESTORE> Window size = "+w.getSize());
        System.out.println("RESTORE> Window location = "+w.getLocation());
      }
    };

    return windowListener;
  }

  public WindowListener getWindowListener(final Dimension defSize) {
    windowListener = new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        restore(e);
      }

      public void windowClosing(WindowEvent e) {
        save(e);
      }
      public void windowClosed(WindowEvent e) {
        save(e);
      }

      public void windowIconified(WindowEvent e) {
      }
      public void windowDeiconified(WindowEvent e) {
      }
      public void windowActivated(WindowEvent e) {
      }
      public void windowDeactivated(WindowEvent e) {
      }

      void save(WindowEvent e) {
        Window w = e.getWindow();
        setWindowLocaton(w);
        setWindowSize(w);
      }

      void restore(WindowEvent e) {
        final Window w = e.getWindow();
        // Deferred to the event queue so it runs after the opening event is handled; the Thread
        // object serves only as the Runnable and is never started.
        SwingUtilities.invokeLater(new Thread(){
          public void run() {
            // Each dimension falls back to defSize when it is unset.
            w.setSize(getWindowSize(w, defSize));
            try {
              w.setLocation(getWindowLocation(w));
            } catch (ValueNotSetException ex) {
              // Reached when either coordinate is missing; the window is then centred on the
              // screen.
              w.setLocationRelativeTo( null );
            }
            w.validate();
          }
        });
      }
    };

    return windowListener;
  }

  public String getString(String key) throws ValueNotSetException {
    check(key);
    return getString(key, null);
  }

  public String getString(String key, String def) {
    return prefs.get(key, def);
  }

  public void setString(String key, String value) {
    prefs.put(key, value);
  }

  public int getInt(String key) throws ValueNotSetException {
    check(key);
    return prefs.getInt(key, 0);
  }

  public int getInt(String key, int def) {
    return prefs.getInt(key, def);
  }

  public void setInt(String key, int value) {
    prefs.putInt(key, value);
  }

  public long getLong(String key) throws ValueNotSetException {
    check(key);
    return prefs.getLong(key, 0L);
  }

  public long getLong(String key, long def) {
    return prefs.getLong(key, def);
  }

  public void setLong(String key, long value) {
    prefs.putLong(key, value);
  }

  public boolean getBoolean(String key) throws ValueNotSetException {
    check(key);
    // The key exists after check, so true is only a fallback.
    return prefs.getBoolean(key, true);
  }

  public boolean getBoolean(String key, boolean def) {
    return prefs.getBoolean(key, def);
  }

  public void setBoolean(String key, boolean value) {
    prefs.putBoolean(key, value);
  }

  public void check(String key) throws ValueNotSetException {
    if (! exist(key))
      throw new ValueNotSetException(key);
  }

  /**
   * Compares every key of the node by equals; a backing-store failure counts as not set, so the
   * strict getters then throw ValueNotSetException.
   */
  public boolean exist(String key) {
    String[] keys = null;
    try {
      keys = prefs.keys();
      for (int i=0; i<keys.length; i++)
        if (keys[i].equals(key))
          return true;
      return false;
    } catch (BackingStoreException e) {
       return false;
    }
  }


  public void setIsDemo(boolean isDemo) {
    this.isDemo = isDemo;
  }

  public boolean isDemo() {
    return isDemo;
  }
}
