/*
 * Forwards each ActionEvent it receives, unchanged, to radioDirectConnection_actionPerformed on
 * the dialog passed to the constructor, so the handling logic stays in that dialog.
 */
package com.melnodor.util.autoupdate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NetworkSettingsConfuguratorDlg_radioDirectConnection_actionAdapter implements ActionListener {
    private NetworkSettingsConfuguratorDlg adaptee;

    NetworkSettingsConfuguratorDlg_radioDirectConnection_actionAdapter(NetworkSettingsConfuguratorDlg adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.radioDirectConnection_actionPerformed(e);
    }
}
