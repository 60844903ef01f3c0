/*
 * Tests FrameDialog.show and OptionFrame by answering their blocking windows from a helper thread.
 * answer polls every 50 ms, up to 400 times, for a showing window of the given type. It then
 * clicks the named button on the event thread, or sends WINDOW_CLOSING when the name is null. With
 * a parent frame the choice comes from a JDialog, and OK, Cancel and closing are checked. A null
 * parent uses a JFrame, and OptionFrame's constructor must block until OK.
 */
package com.melnodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FrameDialogTest {

  /** Waits in the background for a showing window of the type, then presses its button or closes it. */
  static Thread answer(final Class<? extends Window> type, final String button) {
    Thread t = new Thread() {
      public void run() {
        try {
          for (int i = 0; i < 400; i++) {
            for (final Window w : Window.getWindows())
              if (type.isInstance(w) && w.isShowing()) {
                Thread.sleep(200);
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    if (button == null)
                      w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                    else
                      find(w, button).doClick();
                  }
                });
                // Returning after the first match means each helper answers exactly one window, so
                // a test starts a new helper before every show.
                return;
              }
            Thread.sleep(50);
          }
        } catch (InterruptedException ex) {
        }
      }
    };
    t.start();
    return t;
  }

  static AbstractButton find(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
        return (AbstractButton) child;
      // Searches depth-first and returns the first button with that text; a subtree that yields
      // null lets the loop go on to the next sibling.
      if (child instanceof Container && find((Container) child, text) != null)
        return find((Container) child, text);
    }
    return null;
  }

  @Test
  public void modalDialogOverAFrameReturnsTheChoice() {
    JFrame parent = new JFrame();
    answer(JDialog.class, "OK");
    assertEquals(FrameDialog.OK_OPTION, FrameDialog.show(parent, "Title", "Proceed?", null));
    answer(JDialog.class, "Cancel");
    assertEquals(FrameDialog.CANCEL_OPTION, FrameDialog.show(parent, "Title", "Proceed?", null));
    answer(JDialog.class, null);
    // Closing the dialog without a button counts as cancel.
    assertEquals(FrameDialog.CANCEL_OPTION, FrameDialog.show(parent, "Title", "Proceed?", null));
    parent.dispose();
  }

  @Test
  public void frameWithoutParentBlocksUntilClosed() {
    answer(JFrame.class, "OK");
    assertEquals(FrameDialog.OK_OPTION, FrameDialog.show(null, "Title", "Proceed?", null));
    answer(JFrame.class, null);
    assertEquals(FrameDialog.CANCEL_OPTION, FrameDialog.show(null, "Title", "Proceed?", null));
  }

  @Test
  public void optionFrameBlocksUntilOk() throws Exception {
    Thread t = answer(OptionFrame.class, "OK");
    OptionFrame f = new OptionFrame("Done", "Title");
    // The constructor returns only after OK is pressed, so join merely collects the helper, and
    // the disposed frame must be undisplayable.
    t.join();
    assertTrue(!f.isDisplayable());
  }
}
