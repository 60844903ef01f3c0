/*
 * Shows a modal information dialog with localized HTML text from the Res bundle, an info icon on
 * the west side and one button in the south panel that disposes the dialog. The four constructors
 * differ only in owner type and in whether the button reads Close or Continue; each runs jbInit,
 * which lays out the dialog, sets the text and centers it, then decorateButtons, which adds the
 * images. setDisplayLegalInformationText can then swap the main text for the legal notice.
 */
package com.melnodor.util.autoupdate.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class InfoDialog extends JDialog {

  /**
   * Loaded once per class; a key missing from the bundle makes getString throw, which the
   * constructors catch and print.
   */
  static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.main.Res");

  private ImageIcon cancelIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/autoupdate/images/finish_off.png"));
  private ImageIcon cancelIconOver = new ImageIcon(this.getClass().getResource("/com/melnodor/util/autoupdate/images/finish_on.png"));
  private ImageIcon infoIcon = new ImageIcon(this.getClass().getResource("/com/melnodor/util/autoupdate/images/alert_info.gif"));

  /**
   * True labels the button Close; false labels it Continue.
   */
  private boolean closeButtonText;

  /**
   * Setup errors are only printed, so the dialog is still built, possibly without some of its
   * parts.
   */
  public InfoDialog(JFrame parent,boolean closeButtonText){
    super(parent,true);
    this.closeButtonText = closeButtonText;
    try{
      jbInit();
      decorateButtons();
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * The pane's content type is already text/html, so the legal notice is rendered as HTML.
   */
  public void setDisplayLegalInformationText(){
    txtInfo.setText(res.getString("Info_text_legal_notice"));
  }
  public InfoDialog(JDialog parent,boolean closeButtonText){
    super(parent,true);
    this.closeButtonText = closeButtonText;
    try{
      jbInit();
      decorateButtons();
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * Owner-only constructors always use the Close label.
   */
  public InfoDialog(JFrame parent){
    super(parent,true);
    this.closeButtonText = true;
    try{
      jbInit();
      decorateButtons();
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  public InfoDialog(JDialog parent){
    super(parent,true);
    this.closeButtonText = true;
    try{
      jbInit();
      decorateButtons();
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  private void decorateButtons(){

    btnOk.setIcon(cancelIcon);
    btnOk.setSelectedIcon(cancelIcon);
    btnOk.setRolloverEnabled(true);
    // The finish_on image is shown while the pointer is over the button.
    btnOk.setRolloverIcon(cancelIconOver);

    lblICon.setIcon(infoIcon);
  }

  private void jbInit() throws Exception{
    this.setSize(350,380);
    this.setResizable(false);
    this.setTitle(res.getString("Information"));
    this.getContentPane().setLayout(borderLayout1);
    panelSouth.setBorder(BorderFactory.createEtchedBorder());

    btnOk.setText(closeButtonText?res.getString("Close"):res.getString("Continue"));
    btnOk.addActionListener(new InfoDialog_btnOk_actionAdapter(this));
    txtInfo.setEditable(false);
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(txtInfo);

    this.getContentPane().add(panelSouth, BorderLayout.SOUTH);
    panelSouth.add(btnOk);

    this.getContentPane().add(jPanel1,BorderLayout.WEST);
    jPanel1.add(lblICon);

    // The content type is set before setText so that the bundle text is parsed as HTML rather than
    // shown raw.
    txtInfo.setContentType("text/html");
    txtInfo.setText(res.getString("Info_text_main"));

     //Center the window
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = this.getSize();
      if (frameSize.height > screenSize.height) {
        frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
        frameSize.width = screenSize.width;
      }
      this.setLocation((screenSize.width - frameSize.width) / 2,
                       (screenSize.height - frameSize.height) / 2);

  }

  /**
   * Field initializers run before the constructor body, so these components exist when jbInit uses
   * them.
   */
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextPane txtInfo = new JTextPane();
  JPanel panelSouth = new JPanel();
  JButton btnOk = new JButton();


  JPanel jPanel1 = new JPanel();


  JLabel lblICon = new JLabel();
  public void btnOk_actionPerformed(ActionEvent e){
    // Closing the modal dialog lets the caller's setVisible(true) return.
    dispose();
  }
}
