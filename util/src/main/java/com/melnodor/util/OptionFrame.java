/*
 * Shows a message in a read-only text area above one OK button, and the constructor itself does
 * not return until the window is gone. Both OK and the title-bar close call quit, which disposes
 * the frame and calls notifyAll on it, ending the constructor's wait loop. Any exception during
 * setup or the wait is printed, and the constructor then returns.
 */
package com.melnodor.util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class OptionFrame extends JFrame {
  static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.Res");
  JPanel jPanel1 = new JPanel();
  JButton btnOK = new JButton();
  JTextArea txa = new JTextArea();

  public OptionFrame(String message, String title) {
    // In this form no icon is set.
    this(message, title, null);
  }

  public OptionFrame(String message, String title, Image iconImage) {
    super(title);
    try {
      // Needed so processWindowEvent receives window events even though no listener is registered.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      this.setIconImage(iconImage);
      jbInit(message);
      pack();
      setLocationRelativeTo(null);
      setVisible(true);
      // Block until quit() notifies
      synchronized (this) {
        // quit disposes the window before it notifies, so a close before this point ends the wait
        // at once; calling from the event thread would block forever.
        while (isDisplayable())
          wait();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OptionFrame() {
    this("", "");
  }

  private void jbInit(String message) throws Exception {
    btnOK.setText(res.getString("OK"));
    btnOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quit();
      }
    });

    txa.setOpaque(false);
    txa.setEditable(false);
    txa.setBorder(BorderFactory.createEmptyBorder(15, 20, 3, 20));
    txa.setText(message);

    getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(btnOK, null);
    getContentPane().add(txa, BorderLayout.CENTER);
    // Pressing Enter triggers OK.
    getRootPane().setDefaultButton(btnOK);
  }

  // Closing the window releases the waiting constructor
  protected void processWindowEvent(WindowEvent e) {
    // The closing event is not passed on to JFrame, so the frame's default close operation does
    // not run; quit disposes the frame instead.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      quit();
    }
    else
      super.processWindowEvent(e);
  }

  /**
   * Synchronized because notifyAll needs the frame's monitor, the same one the constructor waits
   * on.
   */
  synchronized void quit() {
    dispose();
    notifyAll();
  }
}
