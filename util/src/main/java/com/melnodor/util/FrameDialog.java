/*
 * Shows a message or component above OK and Cancel buttons and stores in option which one ended
 * the window. With a Frame parent the window is a modal JDialog, whose setVisible call blocks
 * until quit disposes it. With any other parent it is a JFrame, and setContent instead waits on
 * the window's monitor until quit disposes it and calls notifyAll. The constructor shows the
 * window through setContent when a message is given, so the static show returns only after a
 * choice. With a null message the caller fills the window and shows it later by calling
 * setContent.
 */
package com.melnodor.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class FrameDialog {
  static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.Res");
  public final static int
      OK_OPTION = 1,
      CANCEL_OPTION = 0;
  /**
   * Stays CANCEL_OPTION unless OK is clicked; closing the window also records cancel.
   */
  int option = CANCEL_OPTION;
  private Component parent;
  Window win;

  public static int show( Component parent,
                                 String title,
                                 Object message,
                                 Image iconImage) {
    // Blocks inside the constructor until the user chooses, then reads the option that quit
    // stored.
    return new FrameDialog( parent, title, message, iconImage).option;
  }

  JButton btnOK = new JButton();
  Container content;
  JPanel pnlMain = new JPanel(new BorderLayout());
  JPanel pnlButtons = new JPanel();


  public FrameDialog( Component parent,
                             String title,
                             Object message,
                             Image iconImage) {
    this.parent = parent;
    // Only a Frame can own the modal JDialog; a null or non-frame parent gets an unowned JFrame,
    // and only that frame gets the icon.
    if (parent instanceof Frame) {
      win = new JDialog( (Frame) parent, title, true);
      content = ( (JDialog) win).getContentPane();
      ( (JDialog) win).getRootPane().setDefaultButton(btnOK);
    }
    else {
      win = new JFrame(title);
      content = ( (JFrame) win).getContentPane();
      ( (JFrame) win).setIconImage(iconImage);
      ( (JFrame) win).getRootPane().setDefaultButton(btnOK);
    }
    // Closing from the title bar also goes through quit, so the JFrame wait is released and the
    // result is cancel.
    win.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        quit(CANCEL_OPTION);
      }
    });

    btnOK.setText(res.getString("OK"));
    btnOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quit(OK_OPTION);
      }
    });

    JButton btnCancel = new JButton();
    pnlButtons.add(btnOK);

    btnCancel.setText(res.getString("Cancel"));
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quit(CANCEL_OPTION);
      }
    });
    pnlButtons.add(btnCancel);

    content.add(pnlButtons, BorderLayout.SOUTH);

    // Sides of 10 suit a component; setContent replaces this with a wider border when it shows
    // text.
    pnlMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 3, 10));
    content.add(pnlMain, BorderLayout.CENTER);

    // With a null message nothing is shown until the caller runs setContent itself.
    if (message != null) {
      setContent(message);
    }
  }

  public void setContent(Object message) {
    // A component is placed as given; anything else is shown through its toString in a read-only
    // transparent text area, so a null here throws.
    if (message instanceof Component) {
      pnlMain.add( (Component) message, BorderLayout.CENTER);
    }
    else {
      JTextArea txa = new JTextArea();
      txa.setOpaque(false);
      txa.setEditable(false);
      txa.setText(message.toString());
      pnlMain.add(txa, BorderLayout.CENTER);
      pnlMain.setBorder(BorderFactory.createEmptyBorder(15, 20, 3, 20));
    }

    // Equal button widths have to be set before pack, because pack sizes the window from preferred
    // sizes.
    dress(pnlButtons);
    win.pack();

    if (win instanceof JFrame)
      ((JFrame)win).setResizable(false);
    if (win instanceof JDialog)
      ((JDialog)win).setResizable(false);
    win.setLocationRelativeTo(parent);
    win.setVisible(true);
    // A JFrame is not modal, so block until quit() notifies
    if (win instanceof JFrame) {
      try {
        synchronized (win) {
          // The wait must run off the event thread, otherwise the OK and Cancel events that call
          // quit never run and the wait never ends. quit disposes the window before it notifies,
          // so a choice made before this point ends the wait at once.
          while (win.isDisplayable())
            win.wait();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public int getOption() {
    return option;
  }

  /**
   * For a JDialog the dispose ends the modal setVisible; for a JFrame the notifyAll wakes the wait
   * loop in setContent. The same option is returned.
   */
  public int quit(int option) {
    this.option = option;
    win.dispose();
    if (win instanceof Frame)
      synchronized (win) {
        win.notifyAll();
      }
    return option;
  }

  public Window getWindow() {
    return win;
  }

  /**
   * For the dialog this is its owner frame.
   */
  public Container getParent() {
    return win.getParent();
  }

  /**
   * Buttons added here before setContent is called also get the common width from dress.
   */
  public Container getButtonsPanel() {
    return pnlButtons;
  }

  // Gives all components of the container the width of the widest one
  public static void dress(Container target) {
    int count = target.getComponentCount();
    int w = 0;
    // Example: OK with a preferred width of 60 and Cancel with 75 give w = 75, and both buttons
    // are then set to 75 wide with their own heights. Components that are not JComponents still
    // count toward w but keep their size.
    for (int i = 0; i < count; i++)
      w = Math.max(w, target.getComponent(i).getPreferredSize().width);
    for (int i = 0; i < count; i++)
      if (target.getComponent(i) instanceof JComponent) {
        JComponent c = (JComponent) target.getComponent(i);
        c.setPreferredSize(new Dimension(w, c.getPreferredSize().height));
      }
  }
}
