/*
 * Provides a Swing form for producing an update release. The user picks the old and new
 * installation directories, an output jar and a configuration file, and enters file servers,
 * release notes, news and icon URLs. Proceed saves these entries and runs generator on a
 * background thread, streaming its messages into the log area. It then shows the version range,
 * size and checksum of the output jar and hands the form to updateGenerator.updateRelease. The
 * paths and the server and icon text are kept in the "generator_options" cache, restored by the
 * constructor and saved again on Proceed, Exit or window close.
 */
package com.melnodor.util.autoupdate.generate;

import com.melnodor.util.autoupdate.JFile;
import com.melnodor.util.autoupdate.Version;
import com.melnodor.util.autoupdate.autoupdate.Cache;
import com.melnodor.util.autoupdate.checkSumFinder;
import com.melnodor.util.autoupdate.generator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This is a Swing front end for autoupdate.generator.
 * It builds the update jar from the old and new installation
 * and then updates the release configuration file.
 */

public class frmGenerator extends JFrame {

	/**
	 * Choosers for the old and new installation and the output jar; jbInit restricts the first two
	 * to directories and the third to files.
	 */
	JFile jOld = new JFile();
	JFile jNew = new JFile();
	JFile jOutput = new JFile();
	JPanel jPanel1 = new JPanel();
	JButton bGo = new JButton();
	JLabel jLabel1 = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea taMessage = new JTextArea();
	JButton bExit = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	JLabel jLabel2 = new JLabel();
	JTextArea taRelNotes = new JTextArea();
	JTextArea lbServers = new JTextArea();
	JTextArea taServers = new JTextArea();
	JScrollPane jScrollPane2 = new JScrollPane();
	JScrollPane jScrollPane3 = new JScrollPane();
	/**
	 * New files are allowed here, so the first release can create the configuration file.
	 */
	JFile jConfig = new JFile();
	JPanel jPanel3 = new JPanel();
	JLabel jLabel3 = new JLabel();
	/**
	 * taLength, taChecksum, taTo and taFrom are read-only and hold placeholders until a run fills
	 * them.
	 */
	JTextField taLength = new JTextField();
	JLabel jLabel5 = new JLabel();
	JTextField taChecksum = new JTextField();
	JTextField taTo = new JTextField();
	JLabel jLabel6 = new JLabel();
	JTextField taFrom = new JTextField();
	JLabel jLabel7 = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel4 = new JLabel();
	JScrollPane jScrollPane4 = new JScrollPane();
	JTextArea taNews = new JTextArea();
	JLabel jLabel8 = new JLabel();
	JScrollPane jScrollPane5 = new JScrollPane();
	JTextArea taxIcons = new JTextArea();

	public frmGenerator() {
		try {
			jbInit();
			// The layout is built before the cached values are applied; each key is applied only
			// when present, so a first run keeps the defaults set in jbInit.
			Cache c = Cache.getCache("generator_options");

			String o = (String) c.get("old");
			String n = (String) c.get("new");
			String t = (String) c.get("output_jar");
			String file_servers =
					(String) c.get("file_servers");
			String config_file =
					(String) c.get("config_file");
			String xicons =
					(String) c.get("xicons");
			if (o != null)
				jOld.setFileName(o);
			if (n != null)
				jNew.setFileName(n);
			if (t != null)
				jOutput.setFileName(t);
			if (file_servers != null)
				taServers.setText(file_servers);
			if (config_file != null)
				jConfig.setFileName(config_file);
			if (xicons != null)
				taxIcons.setText(xicons);
		} catch (Exception e) {
			// A failure in layout or cache loading is only printed; the frame is still returned,
			// possibly without restored values.
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// gridBagLayout2 is declared further down, but all field initializers run before the
		// constructor body, so it is already set when jbInit runs.
		this.getContentPane().setLayout(gridBagLayout2);
		bGo.setText("Proceed");
		bGo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bGo_actionPerformed(e);
			}
		});
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText(
				"Note: .bat, .sh,  jre/ , Log/ and Cache/ , autoupdate/ and autoupdate.jar will be ignored");
		jOld.setText("Old installation");
		jNew.setText("New installation");
		jOutput.setText("Output file");
		taMessage.setText("");
		taMessage.setRows(3);
		bExit.setText("Exit");
		bExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bExit_actionPerformed(e);
			}
		});
		jPanel1.setLayout(borderLayout1);
		jScrollPane1.setAutoscrolls(true);
		jLabel2.setRequestFocusEnabled(true);
		jLabel2.setText("Release notes:");
		taRelNotes.setFont(new Font("Dialog", Font.PLAIN, 12));
		taRelNotes.setText("Minor fixes");
		taRelNotes.setLineWrap(true);
		taRelNotes.setRows(2);
		taRelNotes.setTabSize(8);
		taRelNotes.setWrapStyleWord(true);
		lbServers.setFont(new Font("SansSerif", Font.PLAIN, 11));
		lbServers.setOpaque(false);
		lbServers.setText(
				"File servers (one per line, include url and path but not the file name). Separate optional icon url by comma. These icons will be resized to 60x20.");
		lbServers.setLineWrap(true);
		lbServers.setWrapStyleWord(true);
		taServers.setFont(new Font("Dialog", Font.PLAIN, 12));
		taServers.setText("");
		taServers.setLineWrap(true);
		taServers.setRows(2);
		jConfig.setText("Configuration file (will be created of updated)");
		jConfig.setAllowNew(true);
		borderLayout1.setHgap(4);
		jLabel3.setText("Release file size");
		jLabel5.setText("Checksum");
		taChecksum.setEditable(false);
		taChecksum.setText("will compute");
		taLength.setEditable(false);
		taLength.setText("will compute");
		taTo.setEditable(false);
		taTo.setText("will check");
		jLabel6.setText("to");
		taFrom.setEditable(false);
		taFrom.setText("will check");
		jLabel7.setText("From");
		jPanel3.setLayout(gridBagLayout1);
		jLabel4.setText("Latest news");
		taNews.setFont(new Font("Dialog", Font.PLAIN, 12));
		taNews.setRows(3);
		jLabel8.setText(
				"Additional icon url's (one per line). Icons will be resized to 125x37. Separate optional clickable  hyperlink by comma.");
		taxIcons.setFont(new Font("Dialog", Font.PLAIN, 12));
		taxIcons.setRows(2);
		// All parts sit in one column, one row each from 0 to 14; only the log pane in row 13 has
		// vertical weight, so it takes any extra height when the window grows.
		this.getContentPane().add(jOld,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(4, 4, 0, 4), 0, 0));
		this.getContentPane().add(jNew,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 0, 0));
		this.getContentPane().add(jOutput,
				new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 0, 0));
		this.getContentPane().add(jConfig,
				new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 0, 0));
		this.getContentPane().add(jPanel1,
				new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 40, 0));
		// Button row: Proceed on the left, Exit on the right, and the note on ignored files
		// beneath.
		jPanel1.add(bGo, BorderLayout.WEST);
		jPanel1.add(jLabel1, BorderLayout.SOUTH);
		jPanel1.add(bExit, BorderLayout.EAST);
		this.getContentPane().add(lbServers,
				new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 4, 0, 4), 0, 0));
		this.getContentPane().add(jScrollPane2,
				new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 0, 0));
		this.getContentPane().add(jLabel2,
				new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 4, 0, 4), 444, 0));
		jScrollPane2.getViewport().add(taServers, null);
		this.getContentPane().add(jScrollPane3,
				new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 0, 0));
		this.getContentPane().add(jLabel4,
				new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 4, 0, 4), 455, 0));
		this.getContentPane().add(jScrollPane4,
				new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 512, 0));
		this.getContentPane().add(jLabel8,
				new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 4, 0, 4), -38, 0));
		this.getContentPane().add(jScrollPane5,
				new GridBagConstraints(0, 12, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 512, 0));
		jScrollPane5.getViewport().add(taxIcons, null);
		jScrollPane4.getViewport().add(taNews, null);
		jScrollPane3.getViewport().add(taRelNotes, null);
		this.getContentPane().add(jScrollPane1,
				new GridBagConstraints(0, 13, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 0, 0));
		this.getContentPane().add(jPanel3,
				new GridBagConstraints(0, 14, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 4, 0, 4), 74, 0));
		// Result row, left to right: from version, to version, size, then checksum; the checksum's
		// weight of 3.0 gives it three times the spare width of each other field.
		jPanel3.add(jLabel7,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 0), 0, 0));
		jPanel3.add(taFrom,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		jPanel3.add(jLabel6,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 0), 0, 0));
		jPanel3.add(taTo,
				new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		jPanel3.add(jLabel3,
				new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 0), 0, 0));
		jPanel3.add(taLength,
				new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		jPanel3.add(jLabel5,
				new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 0), 0, 0));
		jPanel3.add(taChecksum,
				new GridBagConstraints(7, 0, 1, 1, 3.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 0), 0, 0));
		jScrollPane1.getViewport().add(taMessage, null);
		jOld.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jOld.setAllowNew(false);
		jNew.setAllowNew(false);
		jNew.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jOutput.setSelectionMode(JFileChooser.FILES_ONLY);
		jOutput.setAllowNew(true);
	}

	/**
	 * Lets the anonymous thread hand this form to updateRelease.
	 */
	final frmGenerator THIS = this;
	GridBagLayout gridBagLayout2 = new GridBagLayout();

	// Generates delta jar and config file for the new Release
	void bGo_actionPerformed(ActionEvent e) {
		// Disabled so a second run can't start during this one; the thread re-enables it at its
		// end, whether the run succeeded or threw.
		bGo.setEnabled(false);
		// Settings are saved before the run starts, so the entries survive even if generation
		// fails.
		saveSettings();
		Thread t = new Thread() {
			public void run() {
				try {
					generator g = new generator(jOld.getFile(), jNew.getFile(),
							jOutput.getFile()) {
						// nl is the character offset where the next line begins, lc the number of
						// lines shown, and limit the line count after which the area is cleared.
						int nl = 0;
						int limit = 2000;
						int lc = 0;
						JScrollBar bar = jScrollPane1.getVerticalScrollBar();

						// Each message becomes one line, and the caret is placed at that line's
						// start so the log scrolls to it. E.g. for "abc" then "de", nl goes 0 → 4
						// → 7, leaving the caret at 4. Once more than 2000 lines are shown, the
						// next message first clears the area and resets both counters, so at most
						// 2001 lines are held.
						public void echo(String s) {
							if (lc > limit) {
								taMessage.setText("");
								nl = 0;
								lc = 0;
							}
							taMessage.append(s + "\n");
							taMessage.setCaretPosition(nl);
							nl += s.length() + 1;
							lc++;

						}
					};
					// The fields below are filled only after this returns, since size and checksum
					// are read from the finished output file.
					g.go();
					// From and to come from Version objects built on each installation directory.
					taFrom.setText(
							new Version(jOld.getFile()).toString());
					taTo.setText(new Version(jNew.getFile()).toString());
					File out = jOutput.getFile();
					taLength.setText(Long.toString(out.length()));
					taChecksum.setText(checkSumFinder.checkSum(out));
					taMessage.append(
							"Updating " + jConfig.getFile().getAbsolutePath() + "..");
					// The configuration file is updated last, after size and checksum are shown,
					// with the whole form passed so updateRelease can read its fields.
					updateGenerator.updateRelease(THIS);
					taMessage.append(" done.");
				} catch (Exception ex) {
					// The stack trace is written into the log area, so the user sees why the run
					// stopped without a console.
					StringWriter s = new StringWriter();
					PrintWriter w = new PrintWriter(s);
					ex.printStackTrace(w);
					w.close();
					taMessage.append(s.toString());
				}
				bGo.setEnabled(true);
			}
		};
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	/**
	 * Writes the same six keys the constructor reads back; the four paths are stored as absolute
	 * paths.
	 */
	private void saveSettings() {
		Cache c = Cache.getCache("generator_options");
		c.put("old", jOld.getFile().getAbsolutePath());
		c.put("new", jNew.getFile().getAbsolutePath());
		c.put("output_jar",
				jOutput.getFile().getAbsolutePath());
		c.put("file_servers", taServers.getText());
		c.put("config_file",
				jConfig.getFile().getAbsolutePath());
		c.put("xicons", taxIcons.getText());
	}

	public static void main(String[] args) {

		System.out.println("Update generator");
		frmGenerator frame = new frmGenerator();
		// The 640x640 frame is clamped to the screen and centred; on a 1280x1024 screen it lands
		// at (320, 192).
		frame.setSize(new Dimension(640, 640));
		frame.setTitle("Creating installation");
		frame.validate();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		frame.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);
	}

	/**
	 * Closing the window saves the settings and ends the JVM, just as Exit does.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			saveSettings();
			System.exit(0);
		}

	}

	void bExit_actionPerformed(ActionEvent e) {
		saveSettings();
		System.exit(0);
	}

	void bDebug_actionPerformed(ActionEvent e) {
		// Prints to standard output whatever updateGenerator.generateUpdate builds from this form,
		// without running generator or touching the result fields.
		System.out.println(updateGenerator.generateUpdate(this));
	}

}
