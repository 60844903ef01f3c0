/*
 * Forwards each Test button click to btnTest_actionPerformed on the dialog it was built with,
 * which holds all the test logic.
 */
package com.melnodor.util.autoupdate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NetworkSettingsConfuguratorDlg_btnTest_actionAdapter implements ActionListener {
	private NetworkSettingsConfuguratorDlg adaptee;
	NetworkSettingsConfuguratorDlg_btnTest_actionAdapter(NetworkSettingsConfuguratorDlg adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnTest_actionPerformed(e);
	}
}
