/*
 * Modal dialog that shows license text in a read-only plain-text pane with Accept and Decline
 * buttons. Accept sets the accepted flag and closes the dialog; Decline or closing the window
 * leaves the flag false. Because the dialog is modal, a caller shows it and reads isAccepted once
 * that call returns.
 */
package com.melnodor.util.autoupdate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class EulaAcceptDlg extends JDialog {
  static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.Res");
  /**
   * Set only by btnAccept_actionPerformed, so it stays false for every other way of closing.
   */
  private boolean accepted = false;

  /**
   * Builds the layout with no owner, title or text.
   */
  public EulaAcceptDlg() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  public EulaAcceptDlg(JDialog parent, String eulaText) {
    // Modal, so showing the dialog blocks the caller until the dialog is disposed.
    super(parent, res.getString("Licence_Agreement"), true);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    txtEula.setText(eulaText);
    try {
      // Moves the caret to the start so the view opens at the top of the text; any failure is
      // ignored.
      txtEula.setCaretPosition(0);
    }catch(Exception ex1) {}
  }

  private void jbInit() throws Exception {

    this.setSize(640, 480);
    this.setResizable(false);
    this.getContentPane().setLayout(borderLayout1);
    labelImage.setText("");
    labelImage.setIcon(new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/header_small.jpg")));
    txtEula.setText("");
    txtEula.setContentType("text/plain");
    txtEula.setEditable(false);
    jScrollPane1.setBorder(BorderFactory.createLoweredBevelBorder());
    // The buttons reach this dialog through adapter classes that forward to the matching
    // *_actionPerformed method.
    btnAccept.addActionListener(new EulaAcceptDlg_btnAccept_actionAdapter(this));
    btnCancel.addActionListener(new EulaAcceptDlg_btnCancel_actionAdapter(this));
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(txtEula);
    btnAccept.setText("Accept");
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    btnCancel.setText("Decline");
    jPanel1.add(btnAccept);
    jPanel1.add(btnCancel);

     // Center the window
     Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
     // The size is clamped to the screen before centering so the offsets never go negative;
     // 640x480 on a 1280x1024 screen is placed at (320, 272).
     Dimension frameSize =  this.getSize();
     if (frameSize.height > screenSize.height) {
       frameSize.height = screenSize.height;
     }
     if (frameSize.width > screenSize.width) {
       frameSize.width = screenSize.width;
     }
     this.setLocation( (screenSize.width - frameSize.width) /2,(screenSize.height - frameSize.height) / 2);
  }

  public boolean isAccepted() {
    return accepted;
  }

  /**
   * These field initializers run before any constructor body, so jbInit can use the components
   * even though they are declared later.
   */
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel labelImage = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  JButton btnAccept = new JButton();
  JButton btnCancel = new JButton();
  JTextPane txtEula = new JTextPane();

  public void btnAccept_actionPerformed(ActionEvent e) {
    accepted = true;
    this.dispose();
  }

  public void btnCancel_actionPerformed(ActionEvent e) {
    this.dispose();
  }
}
