/*
 * Forwards selection changes of the list it is attached to into the
 * listAvailableUpdates_valueChanged method of its UpdateDialog.
 */
package com.melnodor.util.autoupdate.autoupdate;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class UpdateDialog_listAvailableUpdates_listSelectionAdapter implements ListSelectionListener
{
  private UpdateDialog adaptee;

  UpdateDialog_listAvailableUpdates_listSelectionAdapter(UpdateDialog adaptee)
  {
    this.adaptee = adaptee;
  }
  public void valueChanged(ListSelectionEvent e)
  {
    adaptee.listAvailableUpdates_valueChanged(e);
  }
}
