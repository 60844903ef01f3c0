/*
 * Shows a button that opens a modal dialog with the text of a help file, loaded through FileUtil
 * from the folder of the default locale's language. The dialog renders the text as HTML, RTF or
 * plain text according to the file name's extension. The file can be changed later through
 * setFileName.
 */
package com.melnodor.util.autoupdate.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class HelpButton extends JButton {
	private static String path = "/com/melnodor/util/autoupdate/txt/";
	private static String lang = "en";
	private String file;

	private ImageIcon cancelIcon = new ImageIcon(
			getClass().getResource("/com/melnodor/util/autoupdate/images/close.png"));
	private ImageIcon cancelIconOver = new ImageIcon(
			getClass().getResource("/com/melnodor/util/autoupdate/images/close_over.png"));
	/**
	 * Supplies the localized "Close" and "Help" strings; it is loaded once at class
	 * initialization, so a missing bundle makes the class fail to load.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.autoupdate.Res");

	public HelpButton(String file) {
		this.file = file;
		// Each new button overwrites the shared static language with the default locale's language
		// code, so a value given to setLang before construction is replaced.
		lang = Locale.getDefault().getLanguage().toLowerCase();
		System.out.println("HelpButton --> " + lang);
		addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showDialog();
			}
			
		});
	}

	/**
	 * Sets the path of the directory (within jar) for the language specific
	 * files
	 */
	public static void setPath(String path) {
		HelpButton.path = path;
	}

	/**
	 * Set language, viz. en, fr, de, etc. used to look up the help file
	 */
	public static void setLang(String lang) {
		HelpButton.lang = lang;
	}

	private Frame getParentFrame() {
		return JOptionPane.getFrameForComponent(this);
	}

	/**
	 * Shows the dialog with the file content
	 */
	public synchronized void showDialog() {
		JDialog dlg = new JDialog(getParentFrame(), true);
		JTextPane info = new JTextPane();
		dlg.getContentPane().add(new JScrollPane(info), BorderLayout.CENTER);
		JPanel bp = new JPanel();
		dlg.getContentPane().add(bp, BorderLayout.SOUTH);
		// A null file becomes an empty name, which falls through to plain text; FileUtil then
		// returns its "not specified" message.
		String fn = file == null ? "" : file.toLowerCase();
		if (fn.endsWith(".html") || fn.endsWith(".htm")) {
			info.setContentType("text/html");
		} else if (fn.endsWith(".rtf")) {
			info.setContentType("text/rtf");
		} else {
			info.setContentType("text/plain");
		}
		info.setEditable(false);
		// FileUtil keeps its own static language, so it is set here before loading, or the text
		// would come from whatever language was last set there.
		FileUtil.setLang(lang);
		info.setText(FileUtil.getStringFromFile(file));
		info.setBackground(SystemColor.info);
		info.setCaretPosition(0);
		JButton btnClose = new JButton(res.getString("Close"));
		btnClose.setIcon(cancelIcon);
		btnClose.setRolloverEnabled(true);
		btnClose.setRolloverIcon(cancelIconOver);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.dispose();
			}

		});
		bp.add(btnClose);
		Dimension ps = new Dimension(350, 250);
		dlg.setTitle(res.getString("Help"));
		dlg.setSize(ps);

		// Clamp to the screen, then centre; e.g. the 350x250 dialog on a 1920x1080 screen lands at
		// (785, 415).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = dlg.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		dlg.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		// Because the dialog is modal, this call blocks until Close disposes it.
		dlg.setVisible(true);
	}

	public String getFileName() {
		return file;
	}

	public void setFileName(String file) {
		this.file = file;
	}

}
