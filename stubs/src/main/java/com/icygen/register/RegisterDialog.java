/*
 * STAND-IN for the outside registration component, which this project can't have.
 * startRegistrator only tells the user that registration is not available here; it registers
 * nothing and never marks the product registered.
 */
package com.icygen.register;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class RegisterDialog {
  private final Window parent;

  public RegisterDialog(JFrame parent) {
    this.parent = parent;
  }

  public RegisterDialog(JDialog parent) {
    this.parent = parent;
  }

  public void startRegistrator() {
    JOptionPane.showMessageDialog(parent, "Registration is not available in this build.",
        "Registration", JOptionPane.INFORMATION_MESSAGE);
  }
}
