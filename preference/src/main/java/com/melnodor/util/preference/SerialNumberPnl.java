/*
 * Builds a Swing panel of seven four-character text fields separated by dash labels, plus a button
 * that pastes a serial number from the system clipboard. Each field has its own MelnodorDocument,
 * which uppercases input, drops everything but A–Z and 0–9, keeps four characters and pushes the
 * excess, followed by the next field's current text, into the next field. One setText on the first
 * field can therefore spread a whole serial number across the row. The constructor fills the
 * fields from a dash-separated string, and getSerialNumber joins them back.
 */
package com.melnodor.util.preference;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>
 * Title: JPanel for data entry of serial numbers
 * </p>
 */
public class SerialNumberPnl  extends JPanel implements ActionListener {

	static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.preference.Res");
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Filled in the constructor; index i holds group i+1, which its document knows as level i+1.
   */
  JTextField[] jTextField = new JTextField[7];
  JButton btnPaste = new JButton();
  ImageIcon img = new ImageIcon(getClass().getResource("/com/melnodor/util/preference/paste.png"));
  /**
   * Never added to the panel; it only holds the clipboard text before that text is copied into the
   * first field.
   */
  txt t = new txt();

	public String getSerialNumber() {
		// Zero digits become the letter O, so a field holding "A0B1" comes back as "AOB1".
		return (jTextField[0].getText() + "-" + jTextField[1].getText() + "-" + jTextField[2].getText() + "-"
				+ jTextField[3].getText() + "-" + jTextField[4].getText() + "-" + jTextField[5].getText() + "-" +
				jTextField[6].getText()).replaceAll("0", "O");
	}

	public SerialNumberPnl(String serialNumber) {
    try {
    	// StringTokenizer skips empty tokens, so "AB--CD" fills only the first two fields.
    	StringTokenizer st = new StringTokenizer(serialNumber, "-");
      int i;
      for(i = 0; i < jTextField.length; i++) {
      	jTextField[i] = new JTextField();
      	jTextField[i].setDocument(new MelnodorDocument(i + 1));
      	jTextField[i].setPreferredSize(new Dimension(38, 20));
      	jTextField[i].setFont(new Font("Monospaced", Font.PLAIN, 11));
      }
      i = 0;
      while(st.hasMoreTokens()) {
      	// Each token goes through the field's document, so it is filtered and capped at four
      	// characters, with any excess spilled onward.
      	jTextField[i++].setText(st.nextToken());
      }
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    btnPaste.setToolTipText(res.getString("paste_from_clipboard"));
    btnPaste.setIcon(img);
    btnPaste.setMargin(new Insets(0, 0, 0, 0));
    btnPaste.setText("");
    btnPaste.addActionListener(this);
    for(int i = 0; i < jTextField.length; i++) {
    	// Fields take the even grid columns 0 to 12, the odd columns between them hold dash
    	// labels, and column 13 holds the paste button.
    	add(jTextField[i], new GridBagConstraints(i * 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    	if(i < jTextField.length - 1)	{
    		this.add(new JLabel("-"), new GridBagConstraints(i * 2 + 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
    	} else {
    		this.add(btnPaste, new GridBagConstraints(i * 2 + 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
    	}
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Clearing first means a clipboard without string content leaves every field empty.
    clearFields();
    t.setText("");
    try {
      Transferable content = getToolkit().getSystemClipboard().getContents(t);
      // Only string content is read.
      t.setText((String) content.getTransferData(DataFlavor.stringFlavor));
    } catch(Exception ex) {
    	System.out.println("Couldn't get contents in format: " + DataFlavor.stringFlavor.getHumanPresentableName() );
    }
    // The first field's document spreads the pasted text over the following fields
		jTextField[0].setText(t.getText());
  }

  private void clearFields() {
    for(int i = 0; i < jTextField.length; i++) {
    	jTextField[i].setText("");
    }
  }

  private class txt extends JTextField {
    public txt() {
      super();
    }

    public void processKeyEvent(KeyEvent ke) {
      super.processKeyEvent(ke);
    }
  }

	private class MelnodorDocument extends PlainDocument {
   int MAX = 4;
   int level = 0;

   public MelnodorDocument(int level) {
   	this.level = level;
   }

   public void insertString(int offs, String str, AttributeSet a) {
 		try
 		{
 			// interpret string
 			str = fix(str);

 			// text that fits in this field
  		String curString = (str.length() > MAX - offs) ? str.substring(0, MAX - offs) : str;
  		// text that overflows into the next field
  		String nextString = (str.length() > MAX - offs) ? str.substring(MAX - offs) : "";
  		if (offs <= 3) {
      	super.insertString(offs, curString, a);
   	}
   	// check append text
   	if (getLength() > 3) {
      	// Characters beyond the fourth, such as those left by an earlier overflow, join the carry
      	// text before they are removed from this field.
      	nextString = nextString + getText(MAX, getLength() - MAX);
      	super.remove(MAX, getLength() - MAX);
      	if (level < jTextField.length) {
        	// level is one-based, so jTextField[level] is the following field; its old text goes
        	// after the carry so existing characters shift right, and in the last field (level 7)
        	// the excess is dropped.
        	nextString = nextString + jTextField[level].getText();
        	jTextField[level].setText(nextString);
      	}
   	}
 		}
 		catch (BadLocationException e)
 		{
 		}
 		// For a ten-character paste at offset 0 in field 1, i=10, jumps=2 and of=2, so focus goes
 		// to the third field at caret 2; typing a fourth character (offs 3) gives jumps=1 and
 		// of=0, which advances to the next field.
 		int i = offs + str.length();
 		int jumps = i / MAX;
 		int of = i % MAX;
 		if ((jumps + level) < 8)
 		{
 			jTextField[jumps + level - 1].requestFocus();
 			jTextField[jumps + level - 1].setCaretPosition(of);
 		}
 		else
 		{
 			// A position past the seventh field leaves focus on the last field without moving its
 			// caret.
 			jTextField[6].requestFocus();
 		}
 }


/**
 * "ab-12 c" becomes "AB12C"; every character outside ASCII A–Z and 0–9 is first turned into a dash
 * and then removed.
 */
private String fix(String s) {
  //change to the chars accepted
  s = s.toUpperCase();
  for (int i = 0; i < s.length(); i++) {
    char ch = s.charAt(i);
    if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')) {
      continue;
    }
    else {
      s = s.replace(ch, '-');
    }
  }
  s = s.replaceAll("-", "");
  return s;
}
}

}
