package com.melnodor.util.autoupdate.main;

import com.melnodor.util.autoupdate.autoupdate.WaitingDialog;

import java.awt.Window;
import java.util.ResourceBundle;

/**
 * Shown while the network settings dialog tests the connection to the update server.
 */
public class TestDialog extends WaitingDialog {
  static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.main.Res");

  /**
   * The title and message are looked up in the default locale, as it stands when the dialog is
   * built.
   */
  public TestDialog(Window parent) {
    super(parent);
    setTitle(res.getString("Test"));
    setMessage(res.getString("Testing_connection"));
  }
}
