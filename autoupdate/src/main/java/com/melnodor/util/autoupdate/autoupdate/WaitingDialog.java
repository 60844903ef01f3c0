/*
 * Shows a modal wait window over a parent while another thread works, and records whether the user
 * gave up. Cancel, the window's close box and the worker's own setVisible(false) all end the wait
 * through the overridden setVisible, which sets finished and from then on refuses to show the
 * dialog. isCanceled tells whoever asks whether the user ended it. Because finished outlives the
 * hide, a worker that finishes before the caller's blocking setVisible(true) makes that call
 * return at once instead of waiting for a hide that already happened.
 */
package com.melnodor.util.autoupdate.autoupdate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal wait over its parent while a worker thread runs: a message, an indeterminate progress bar
 * and Cancel. The worker hides it when done; a wait that has ended, by the worker or by Cancel, is
 * not shown again, so the worker may finish before the caller shows it.
 */
public class WaitingDialog extends JDialog {
  static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.autoupdate.Res");

  JLabel lblMessage = new JLabel(res.getString("Please_wait"));
  JProgressBar progressBar = new JProgressBar();
  JButton btnCancel = new JButton(res.getString("Cancel"));
  /**
   * Each flag is written on one thread and read on another (the event thread and the worker), so
   * volatile makes every write visible without a lock.
   */
  private volatile boolean canceled = false;
  private volatile boolean finished = false;

  public WaitingDialog(Window parent) {
    // APPLICATION_MODAL makes setVisible(true) block its caller until the dialog is hidden, and
    // blocks input to the application's other windows meanwhile.
    super(parent, ModalityType.APPLICATION_MODAL);
    progressBar.setIndeterminate(true);
    getContentPane().setLayout(new GridBagLayout());
    getContentPane().add(lblMessage, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
    getContentPane().add(progressBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    getContentPane().add(btnCancel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });
    setSize(400, 140);
    setLocationRelativeTo(parent);
  }

  public void setMessage(String message) {
    lblMessage.setText(message);
  }

  public boolean isCanceled() {
    return canceled;
  }

  void cancel() {
    // The flag is set before the hide, so anything woken by the hide already sees canceled as
    // true.
    canceled = true;
    setVisible(false);
  }

  public void setVisible(boolean visible) {
    if (visible) {
      // A wait that has ended never reappears; otherwise a late show would block the caller with
      // nobody left to hide the dialog.
      if (!finished)
        super.setVisible(true);
      return;
    }
    // finished is set at once on the calling thread, so a setVisible(true) that arrives before the
    // queued hide runs is already refused.
    finished = true;
    // The worker calls this off the event thread, so the real hide is queued onto it.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        WaitingDialog.super.setVisible(false);
      }
    });
  }

  protected void processWindowEvent(WindowEvent e) {
    // Closing the window counts as Cancel and never reaches the default close handling.
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
      cancel();
    else
      super.processWindowEvent(e);
  }
}
