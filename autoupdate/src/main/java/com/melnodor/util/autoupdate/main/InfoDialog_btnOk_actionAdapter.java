/*
 * Forwards the OK button's action events to InfoDialog.btnOk_actionPerformed, which disposes the
 * dialog.
 */
package com.melnodor.util.autoupdate.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfoDialog_btnOk_actionAdapter implements ActionListener{
  private InfoDialog adaptee;
  InfoDialog_btnOk_actionAdapter(InfoDialog adaptee){
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e){
    adaptee.btnOk_actionPerformed(e);
  }
}
