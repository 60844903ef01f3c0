package com.melnodor.util.autoupdate.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards install-now button clicks to the frame's handler.
 */
class CheckForUpdateFrame_btnInstallNow_actionAdapter implements ActionListener {
  private CheckForUpdateFrame adaptee;
  CheckForUpdateFrame_btnInstallNow_actionAdapter(CheckForUpdateFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnInstallNow_actionPerformed(e);
  }
}
