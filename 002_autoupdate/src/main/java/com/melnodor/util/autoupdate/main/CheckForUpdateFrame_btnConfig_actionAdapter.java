package com.melnodor.util.autoupdate.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards config button clicks to the frame's handler.
 */
class CheckForUpdateFrame_btnConfig_actionAdapter implements ActionListener {
  private CheckForUpdateFrame adaptee;
  CheckForUpdateFrame_btnConfig_actionAdapter(CheckForUpdateFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnConfig_actionPerformed(e);
  }
}
