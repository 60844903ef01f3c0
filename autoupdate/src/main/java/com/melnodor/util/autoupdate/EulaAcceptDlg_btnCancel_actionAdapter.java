/*
 * Forwards Decline button clicks to btnCancel_actionPerformed on the EulaAcceptDlg given at
 * construction.
 */
package com.melnodor.util.autoupdate;

import java.awt.event.ActionEvent;

class EulaAcceptDlg_btnCancel_actionAdapter implements java.awt.event.ActionListener {
  private EulaAcceptDlg adaptee;
  EulaAcceptDlg_btnCancel_actionAdapter(EulaAcceptDlg adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnCancel_actionPerformed(e);
  }
}
