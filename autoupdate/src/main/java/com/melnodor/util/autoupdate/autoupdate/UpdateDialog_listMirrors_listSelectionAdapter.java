/*
 * Forwards selection changes of the list it is attached to into the listMirrors_valueChanged
 * method of its UpdateDialog.
 */
package com.melnodor.util.autoupdate.autoupdate;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class UpdateDialog_listMirrors_listSelectionAdapter implements ListSelectionListener
{
  private UpdateDialog adaptee;

  UpdateDialog_listMirrors_listSelectionAdapter(UpdateDialog adaptee)
  {
    this.adaptee = adaptee;
  }
  public void valueChanged(ListSelectionEvent e)
  {
    adaptee.listMirrors_valueChanged(e);
  }
}
