/*
 * Forwards action events from the button it is attached to into the btnNext_actionPerformed method
 * of its UpdateDialog.
 */
package com.melnodor.util.autoupdate.autoupdate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateDialog_btnNext_actionAdapter implements ActionListener
{
  private UpdateDialog adaptee;

  UpdateDialog_btnNext_actionAdapter(UpdateDialog adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.btnNext_actionPerformed(e);
  }
}
