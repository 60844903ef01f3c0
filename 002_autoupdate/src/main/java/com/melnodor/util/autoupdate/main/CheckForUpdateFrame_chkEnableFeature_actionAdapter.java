package com.melnodor.util.autoupdate.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards enable-feature checkbox actions to the frame's handler.
 */
class CheckForUpdateFrame_chkEnableFeature_actionAdapter implements ActionListener {
  private CheckForUpdateFrame adaptee;
  CheckForUpdateFrame_chkEnableFeature_actionAdapter(CheckForUpdateFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.chkEnableFeature_actionPerformed(e);
  }
}
