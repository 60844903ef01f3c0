package com.melnodor.util.autoupdate.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards cancel button clicks to the frame's handler.
 */
class CheckForUpdateFrame_btnCancel_actionAdapter implements ActionListener {
  private CheckForUpdateFrame adaptee;
  CheckForUpdateFrame_btnCancel_actionAdapter(CheckForUpdateFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}
