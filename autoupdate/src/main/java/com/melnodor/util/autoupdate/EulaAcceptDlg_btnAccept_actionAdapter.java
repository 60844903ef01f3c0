/*
 * Forwards Accept button clicks to btnAccept_actionPerformed on the EulaAcceptDlg given at
 * construction.
 */
package com.melnodor.util.autoupdate;

import java.awt.event.ActionEvent;

class EulaAcceptDlg_btnAccept_actionAdapter implements java.awt.event.ActionListener {
  private EulaAcceptDlg adaptee;
  EulaAcceptDlg_btnAccept_actionAdapter(EulaAcceptDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnAccept_actionPerformed(e);
  }
}
