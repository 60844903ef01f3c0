/*
 * Test helpers for the autoupdate tests: they lay out installations on disk, run a small HTTP
 * server that answers late, and drive Swing windows from a thread other than the one a modal
 * dialog blocks. until polls a condition for about 20 seconds. showing and press build on it,
 * waiting for a window or an enabled button before they act, and find walks the component tree
 * depth-first.
 */
package com.melnodor.util.autoupdate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Installations on disk and a hand on the windows that the code under test opens. */
public class TestKit {

  /** Writes product.properties with the version and the files given as name, content pairs. */
  public static File installation(File dir, String version, String... files) throws Exception {
    // "1.0" splits into major 1 and minor 0; a version without a dot fails at v[1].
    String[] v = version.split("\\.");
    write(new File(dir, "product.properties"),
        "product.name=ADVM\nproduct.version.major=" + v[0] + "\nproduct.version.minor=" + v[1] + "\n");
    // files holds name and content pairs, so it must have an even length.
    for (int i = 0; i < files.length; i += 2)
      write(new File(dir, files[i]), files[i + 1]);
    return dir;
  }

  public static void write(File f, String text) throws Exception {
    // Creates parent folders such as lib/ before writing.
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
  }

  /** A server that answers every request with the body, sent a moment after its headers; returns its host. */
  public static String lateServer(final String body) throws Exception {
    // Bound to the loopback address on a free port, with a queue of 50 pending connections.
    final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread() {
      public void run() {
        try {
          while (true) {
            Socket s = server.accept();
            DataInputStream in = new DataInputStream(s.getInputStream());
            int length = 0;
            // Header lines are read up to the blank line that ends them, keeping Content-Length.
            // That many body bytes are then consumed, so the request is read in full before the
            // answer goes out.
            for (String line = in.readLine(); line.length() > 0; line = in.readLine())
              if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring("content-length:".length()).trim());
            in.readFully(new byte[length]);
            OutputStream out = s.getOutputStream();
            // Content-Length uses body.length(), the character count, which matches the byte count
            // for the ASCII bodies the tests pass.
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n").getBytes());
            out.flush();
            // The 300 ms gap between headers and body is what the slow-server tests exercise: a
            // reader that stops when no bytes are ready at once gets an empty body.
            Thread.sleep(300);
            out.write(body.getBytes());
            s.close();
          }
        } catch (Exception ex) {
        }
      }
    };
    // As a daemon, the endless accept loop never keeps the JVM alive; any exception ends the
    // thread.
    t.setDaemon(true);
    t.start();
    return "127.0.0.1:" + server.getLocalPort();
  }

  /** Runs the steps on a thread of their own, beside a test thread that a modal window blocks. */
  public static <T> FutureTask<T> background(Callable<T> steps) {
    FutureTask<T> task = new FutureTask<T>(steps);
    // The task starts at once, and the caller collects its result later with get.
    new Thread(task).start();
    return task;
  }

  public static void until(Callable<Boolean> condition) throws Exception {
    // 400 polls, 50 ms apart, give about 20 seconds. The condition is checked once more after the
    // loop, so its last state decides.
    for (int i = 0; i < 400 && !condition.call(); i++)
      Thread.sleep(50);
    if (!condition.call())
      throw new AssertionError("timed out");
  }

  public static <T extends Window> T showing(final Class<T> type) throws Exception {
    final Window[] found = new Window[1];
    until(new Callable<Boolean>() {
      public Boolean call() {
        for (Window w : Window.getWindows())
          if (type.isInstance(w) && w.isShowing())
            found[0] = w;
        return found[0] != null;
      }
    });
    return type.cast(found[0]);
  }

  /** Presses the enabled button with this text in the newest showing window; returns its message. */
  public static String press(final String button) throws Exception {
    final AbstractButton[] found = new AbstractButton[1];
    final String[] message = new String[1];
    until(new Callable<Boolean>() {
      public Boolean call() {
        for (Window w : Window.getWindows()) {
          AbstractButton b = w.isShowing() ? find(w, AbstractButton.class, button) : null;
          if (b != null && b.isEnabled()) {
            found[0] = b;
            JOptionPane pane = find(w, JOptionPane.class, null);
            // The message comes from the option pane in the same window, or is empty when there is
            // none.
            message[0] = pane == null ? "" : String.valueOf(pane.getMessage());
          }
        }
        return found[0] != null;
      }
    });
    // After a short pause the click is queued on the event thread, where Swing components are
    // meant to be touched; press returns without waiting for the click to run.
    Thread.sleep(100);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        found[0].doClick();
      }
    });
    return message[0];
  }

  public static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      // A given text is compared with the button text through a cast to AbstractButton, so callers
      // that look for any other type pass null.
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
        return type.cast(child);
      if (child instanceof Container) {
        T inner = find((Container) child, type, text);
        if (inner != null)
          return inner;
      }
    }
    return null;
  }
}
