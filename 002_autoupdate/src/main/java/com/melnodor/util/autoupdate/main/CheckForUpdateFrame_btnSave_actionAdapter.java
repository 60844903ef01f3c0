package com.melnodor.util.autoupdate.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards save button clicks to the frame's handler.
 */
class CheckForUpdateFrame_btnSave_actionAdapter implements ActionListener {
  private CheckForUpdateFrame adaptee;
  CheckForUpdateFrame_btnSave_actionAdapter(CheckForUpdateFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnSave_actionPerformed(e);
  }
}
