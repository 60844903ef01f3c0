/*
 * A modal settings dialog where the user picks a direct or proxy connection, enters optional proxy
 * credentials and chooses whether updates are checked at startup, all kept in the shared
 * AutoupdaterPreferences. Each constructor builds the layout in jbInit, sets the button icons and
 * then loads the stored values through fillFormFields. When nothing is configured yet, Save starts
 * disabled. A successful Test, run on a background thread that posts to the update script on the
 * configured host while a TestDialog shows, enables it; switching connection type or a failed test
 * disables it again. Save checks the proxy fields, writes every value to the preferences, sets
 * confirmed and disposes. Cancel and closing the window warn when nothing has been configured.
 */
package com.melnodor.util.autoupdate;

import com.melnodor.util.autoupdate.components.HelpButton;
import com.melnodor.util.autoupdate.main.CheckForUpdateFrame.SimpleAuthenticator;
import com.melnodor.util.autoupdate.main.TestDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NetworkSettingsConfuguratorDlg extends JDialog {

	/**
	 * Every label, title and message comes from this bundle, loaded once when the class
	 * initialises; ResourceBundle.getString throws MissingResourceException for an absent key, so
	 * a missing entry fails while the fields are being built.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.Res");

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel panelCenter = new JPanel();
	JPanel panelSouth = new JPanel();
	JButton btnCancel = new JButton();
	JButton btnSave = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel panelConnectionType = new JPanel();
	JRadioButton radioProxy = new JRadioButton();
	JRadioButton radioDirectConnection = new JRadioButton();
	TitledBorder titledBorder1 = new TitledBorder(res.getString("Connection_type"));
	JPanel panelProxySettings = new JPanel();
	TitledBorder titledBorder2 = new TitledBorder(res.getString("Proxy_configuration"));
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JTextField txtProxyServer = new JTextField();
	JTextField txtProxyServerPort = new JTextField();
	JLabel labelProxyIP = new JLabel();
	JLabel labelProxyPort = new JLabel();
	/**
	 * Shared preferences singleton, set here so jbInit can already read it in the JFrame
	 * constructor, which calls getInstance again only afterwards; only Save and Cancel write to
	 * it.
	 */
	AutoupdaterPreferences prefs = AutoupdaterPreferences.getInstance();
	ButtonGroup radioGroup = new ButtonGroup();
	JPanel panelProxyAuth = new JPanel();
	TitledBorder titledBorder3 = new TitledBorder(res.getString("Proxy"));
	JCheckBox chkProxyIsSecure = new JCheckBox();
	JTextField txtProxyUserName = new JTextField();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JPasswordField txtProxyPassword = new JPasswordField();
	JLabel lblProxyUserName = new JLabel();
	JLabel lblProxyPassword = new JLabel();
	private ImageIcon cancelIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/close.png"));
	private ImageIcon cancelIconOver = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/close_over.png"));
	private ImageIcon saveIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/save.png"));
	private ImageIcon saveIconOver = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/save_over.png"));
	private ImageIcon helpIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/help.png"));
	private ImageIcon helpIconOver = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/help_over.png"));
	private ImageIcon testIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/finish_off.png"));
	private ImageIcon testIconOver = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/finish_on.png"));
	/**
	 * Becomes true only in btnSave_actionPerformed; Cancel and closing the window leave it false.
	 */
	private boolean confirmed = false;
	JButton btnTest = new JButton();
	JPanel jPanel1 = new JPanel();
	JCheckBox chkCheckNewVersions = new JCheckBox();
	TitledBorder titledBorder4 = new TitledBorder(res.getString("Startup_options"));
	FlowLayout flowLayout1 = new FlowLayout();
	/**
	 * Decides both whether the startup-options panel is laid out and whether Cancel leaves the
	 * auto-check preference unchanged.
	 */
	private boolean showConfigStartup = false;
	HelpButton btnHelp = new HelpButton("net_config.html");

	public NetworkSettingsConfuguratorDlg(JDialog parent, boolean showConfigStartup) {
		super(parent, res.getString("Connection"), true);
		this.showConfigStartup = showConfigStartup;
		try {
			prefs = AutoupdaterPreferences.getInstance();
			jbInit();
			// Must come after jbInit, because jbInit clears Save's selected icon and this puts it
			// back.
			decorateButtons();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Outside the try, so stored values are loaded even if building the layout threw.
		fillFormFields(); 
	}
	
	public NetworkSettingsConfuguratorDlg(JFrame parent, boolean showConfigStartup) {
		super(parent, res.getString("Connection"), true);
		this.showConfigStartup = showConfigStartup;
		try {			
			jbInit();
			prefs = AutoupdaterPreferences.getInstance();
			decorateButtons();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		fillFormFields(); 
	}
	
	private void decorateButtons() {
		btnSave.setIcon(saveIcon);
		btnSave.setSelectedIcon(saveIcon);
		btnSave.setRolloverEnabled(true);
		btnSave.setRolloverIcon(saveIconOver);
		
		btnCancel.setIcon(cancelIcon);
		btnCancel.setSelectedIcon(cancelIcon);
		btnCancel.setRolloverEnabled(true);
		btnCancel.setRolloverIcon(cancelIconOver);
		
		btnTest.setIcon(testIcon);
		btnTest.setSelectedIcon(testIcon);
		btnTest.setRolloverEnabled(true);
		btnTest.setRolloverIcon(testIconOver);
		
		btnHelp.setIcon(helpIcon);
		btnHelp.setSelectedIcon(helpIcon);
		btnHelp.setRolloverEnabled(true);
		btnHelp.setRolloverIcon(helpIconOver);
	}

	/**
	 * Accepts an insertion only when the inserted chunk on its own parses as an int. Typing 8, 0,
	 * 8, 0 builds "8080" one digit at a time, while "a" or a single "-" is rejected, and so is a
	 * pasted "99999999999", which overflows int.
	 */
	class IntegerNumberDocument extends PlainDocument {

		/**
		 * Posted through invokeLater, so the message appears after the rejected edit has returned
		 * rather than during the document insertion.
		 */
		Runnable errorMessage = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(NetworkSettingsConfuguratorDlg.this,
						res.getString("Please_enter_only"));
			}
		};

		public void insertString(int offset, String text, AttributeSet attributes)
				throws BadLocationException {
			// A null insertion is dropped without any message.
			if (text == null)
				return;
			try {
				Integer.parseInt(text);
				super.insertString(offset, text, attributes);
			} catch (NumberFormatException ex) {
				SwingUtilities.invokeLater(errorMessage);
			}
		}
	}  

   /**
    * Copies the stored settings into the controls and sets the enabled state of each panel to
    * match the stored connection type.
    */
   private void fillFormFields() {
	   if (prefs.isNetworkSettingsConfigured()) {
		   if (prefs.useProxyServer()) {
			   radioProxy.setSelected(true);
			   //enable/show proxy server info
			   panelCenter.setEnabled(true);
			   setComponentEnabled(panelProxySettings, true);
			   
			   boolean proxyAuth= prefs.hasProxyAuthentification();
			   chkProxyIsSecure.setSelected(proxyAuth);
			   setComponentEnabled(panelProxyAuth, proxyAuth);
			   
			   // Stored credentials are loaded only when authentication is on, so the name and
			   // password fields keep their empty start values otherwise.
			   if (proxyAuth) {
				   txtProxyUserName.setText(prefs.getProxyUserName());
				   txtProxyPassword.setText(prefs.getProxyPassWord());
			   }
		   } else {
			   radioDirectConnection.setSelected(true);
			   setComponentEnabled(panelProxySettings, false);
		   }
		   // Address and port are filled in both connection cases, so switching to proxy later
		   // shows the stored values; a stored port of 0 appears as "0".
		   txtProxyServer.setText(prefs.getProxyServerAddress());
		   int proxyServerPort = prefs.getProxyServerPort();
		   txtProxyServerPort.setText(Integer.toString(proxyServerPort)); 
		   
		   chkCheckNewVersions.setSelected(prefs.autoCheckForUpdateAtStartup());
	   } else {
		   // With nothing configured yet, the startup check defaults to on, the proxy panel is
		   // greyed out and Save stays disabled until a test succeeds.
		   chkCheckNewVersions.setSelected(true);
		   setComponentEnabled(panelProxySettings, false);
		   btnSave.setEnabled(false);
	   }
   }
	
   /**
    * Recursively sets the enabled flag on the component and all of its descendants. Each child is
    * cast to JComponent, so every nested child must be one or the cast throws ClassCastException.
    */
   private void setComponentEnabled(JComponent comp, boolean enabled) {
	   comp.setEnabled(enabled);
	   for (int i=0; i<comp.getComponentCount(); i++) {
		   JComponent c = (JComponent) comp.getComponent(i);
		   setComponentEnabled(c, enabled); 
	   }
   }
	
	private void jbInit() throws Exception {
		// Fixed 450x510 size, which the centering at the end of this method relies on.
		this.setSize(450,510);
		this.setResizable(false);
		// On first use Test stays off until a connection type is picked, because both radio
		// handlers enable it.
		if (!prefs.isNetworkSettingsConfigured()) {
			btnTest.setEnabled(false);
		}
		radioDirectConnection.setFocusPainted(false);
        radioProxy.setFocusPainted(false);

		// Installed before any text is set, so the port loaded later by fillFormFields also passes
		// through the integer filter.
		txtProxyServerPort.setDocument(new IntegerNumberDocument());
		radioDirectConnection.addActionListener
				(new NetworkSettingsConfuguratorDlg_radioDirectConnection_actionAdapter(this));
		radioProxy.addActionListener
				(new NetworkSettingsConfuguratorDlg_radioProxy_actionAdapter(this));
		btnSave.addActionListener(new NetworkSettingsConfuguratorDlg_btnSave_actionAdapter(this));
		btnCancel.addActionListener
				(new NetworkSettingsConfuguratorDlg_btnCancel_actionAdapter(this));
		panelProxyAuth.setBorder(titledBorder3);
		panelProxyAuth.setMinimumSize(new Dimension(119, 80));
		panelProxyAuth.setPreferredSize(new Dimension(119, 80));
		panelProxyAuth.setLayout(gridBagLayout3);
		chkProxyIsSecure.setText(res.getString("Proxy_server_requires"));
		chkProxyIsSecure.addActionListener
			(new NetworkSettingsConfuguratorDlg_chkProxyIsSecure_actionAdapter(this));
		txtProxyUserName.setText("");
		txtProxyPassword.setText("");
		lblProxyUserName.setText(res.getString("User_name_"));
		lblProxyPassword.setText(res.getString("Password_"));
		panelProxySettings.setMinimumSize(new Dimension(237, 250));
		panelProxySettings.setPreferredSize(new Dimension(276, 250));
		panelCenter.setMinimumSize(new Dimension(292, 400));
		panelCenter.setPreferredSize(new Dimension(316, 400));
		btnTest.setText(res.getString("Test"));
		btnTest.addActionListener(new NetworkSettingsConfuguratorDlg_btnTest_actionAdapter(this));
		jPanel1.setBorder(titledBorder4);
		jPanel1.setLayout(flowLayout1);
		chkCheckNewVersions.setText(res.getString("Check_for_new_v"));
		flowLayout1.setAlignment(FlowLayout.LEFT);
		btnHelp.setText(res.getString("Help"));

		// The group keeps the two radios mutually exclusive. On first use neither is selected
		// until the user clicks one.
		radioGroup.add(radioDirectConnection);
		radioGroup.add(radioProxy);
		getContentPane().setLayout(borderLayout1);
		panelSouth.setBorder(BorderFactory.createEtchedBorder());
		btnCancel.setText(res.getString("Cancel"));
		btnSave.setSelectedIcon(null);
		btnSave.setText(res.getString("Save"));
		panelCenter.setLayout(gridBagLayout1);
		radioProxy.setText(res.getString("Using_proxy_server"));
		radioDirectConnection.setText(res.getString("Direct_connection"));
		panelConnectionType.setBorder(titledBorder1);
		panelProxySettings.setEnabled(false);
		panelProxySettings.setBorder(titledBorder2);
		panelProxySettings.setLayout(gridBagLayout2);
		txtProxyServer.setText("");
		txtProxyServerPort.setText("");
		labelProxyIP.setText(res.getString("Proxy_server_ip_or"));
		labelProxyPort.setText(res.getString("Proxy_server_port_"));
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(panelSouth, BorderLayout.SOUTH);
		panelSouth.add(btnSave);
		panelSouth.add(btnTest);
		panelSouth.add(btnCancel);
		panelSouth.add(btnHelp);
		panelConnectionType.setLayout(new GridBagLayout());
		panelConnectionType.add(radioDirectConnection,
								new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 20), 0, 0));
		panelConnectionType.add(radioProxy,
								new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 10, 20), 0, 0));
		panelProxySettings.add(labelProxyPort,
							   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
		panelProxySettings.add(txtProxyServer,
							   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
		, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 0, 0));
		panelProxySettings.add(txtProxyServerPort,
							   new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
		, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 0, 0));
		panelProxySettings.add(labelProxyIP,
							   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 5), 0, 0));
		panelProxySettings.add(panelProxyAuth,
							  new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
		, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 20, 20), 0, 0));
		panelProxyAuth.add(txtProxyPassword, 
						   new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
		, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 20), 0, 0));
		panelProxyAuth.add(txtProxyUserName, 
						   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
		, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 20), 0, 0));
		panelProxyAuth.add(lblProxyUserName, 
						   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 0, 10), 0, 0));
		panelProxyAuth.add(lblProxyPassword,
						   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 10, 10), 0, 0));
		panelProxySettings.add
			(chkProxyIsSecure, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 20, 0, 0), 0, 0));
		jPanel1.add(chkCheckNewVersions);
		// A weighty of 3.0 gives this panel most of the spare height: 3 of 5 shares when the
		// startup panel is present, 3 of 4 without it.
		panelCenter.add(panelProxySettings, new GridBagConstraints(0, 2, 1, 1, 0.0, 3.0
			 ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(10, 20, 10, 20), 0, 0));
		panelCenter.add(panelConnectionType, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 20), 0, 0));
		// Without this panel the startup checkbox is never shown, yet fillFormFields still sets it
		// and Save still stores its value.
		if (showConfigStartup) {
			panelCenter.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 20, 10, 20), 0, 0));
		}
	   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	   Dimension frameSize = this.getSize();
	   if (frameSize.height > screenSize.height) {
	     frameSize.height = screenSize.height;
	   }
	   if (frameSize.width > screenSize.width) {
	     frameSize.width = screenSize.width;
	   }
	   // Clamped to the screen, then centred: on a 1920x1080 screen the dialog goes to
	   // (1920-450)/2 = 735 and (1080-510)/2 = 285.
	   this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

   }
	/**
	 * Method when will be perform action from radioDirectConnection.
	 * @param e ActionEvent
	 */
	public void radioDirectConnection_actionPerformed(ActionEvent e) {
		// Changing the connection type invalidates any earlier test, so Save waits for a new
		// successful Test.
		setComponentEnabled(panelProxySettings, false);
		btnSave.setEnabled(false);
		btnTest.setEnabled(true);
	}

	/**
	 * Method when will be perform action from radioProxy.
	 * @param e ActionEvent
	 */
	public void radioProxy_actionPerformed(ActionEvent e) {
		btnSave.setEnabled(false);
		btnTest.setEnabled(true);
		setComponentEnabled(panelProxySettings, true);
		// The authentication panel follows the checkbox. If it is ticked, the stored credentials
		// replace anything typed but not yet saved.
		boolean proxyAuth= chkProxyIsSecure.isSelected();
		setComponentEnabled(panelProxyAuth, proxyAuth);

		if (proxyAuth) {
			   txtProxyUserName.setText(prefs.getProxyUserName());
			   txtProxyPassword.setText(prefs.getProxyPassWord());
		   }
	}

	/**
	 * The three checks apply only to the proxy choice. A direct connection saves at once, storing
	 * the proxy fields unchecked along with it.
	 */
	public void btnSave_actionPerformed(ActionEvent e) {
		if (radioProxy.isSelected()) {
			if (txtProxyServer.getText() == null || txtProxyServer.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog
					(this, res.getString("Please_fill_proxy"),
					 res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// The port filter accepts only digit chunks but does not forbid an empty field, so
			// emptiness is checked here.
			if (txtProxyServerPort.getText() == null || txtProxyServerPort.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog
					(this, res.getString("Please_fill_proxy1")
						, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (chkProxyIsSecure.isSelected() &&
				(txtProxyUserName.getText() == null || txtProxyUserName.getText().trim().length() == 0)) {
				JOptionPane.showMessageDialog
					(this, res.getString("Please_fill_proxy2")
					 , res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		prefs.setUseProxyServer(radioProxy.isSelected());
		prefs.setProxyServerAddress(txtProxyServer.getText());
		try {
			// Only whole chunks are filtered, so the field text can still fail to parse: "99999"
			// typed twice gives "9999999999", which overflows int and is saved as port 0.
			prefs.setProxyServerPort(Integer.parseInt(txtProxyServerPort.getText()));	
		} catch (NumberFormatException ex) {
			prefs.setProxyServerPort(0);
		}
		prefs.setProxyUseAuthentification(chkProxyIsSecure.isSelected());
		prefs.setProxyUserName(txtProxyUserName.getText());
		// The password is turned into a String so the preferences can store it.
		prefs.setProxyPassWord(new String (txtProxyPassword.getPassword()));
		prefs.setAutoCheckForUpdateAtStartup(chkCheckNewVersions.isSelected());
		prefs.setProxyPropertiesDefined(true);
		prefs.saveProperties();
		setConfirmed(true);
		dispose();
	}
    
    /* (non-Javadoc)
	 * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
	 */
	public void processWindowEvent(WindowEvent e) {
        // On a close request the warning from checkConfiguration is shown first. Since that method
        // returns true, the close then proceeds.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
        	if(!checkConfiguration())
        		return;
    	}
        super.processWindowEvent(e);
    }

	/**
	 * Method when will be perform action from cancel button.
	 * Close this window.
	 * @param e ActionEven
	 */
	public void btnCancel_actionPerformed(ActionEvent e) {
		// When the startup panel is hidden, Cancel turns the startup update check off and saves it
		// at once, even though the other settings are discarded.
		if (!showConfigStartup) {
			prefs.setAutoCheckForUpdateAtStartup(false);
			prefs.saveProperties();
		} 
		if (checkConfiguration())
			dispose();
	}

	/**
	 * Warns when no network settings have been saved yet; closing is always allowed.
	 */
	private boolean checkConfiguration() throws HeadlessException {
		if (!prefs.isNetworkSettingsConfigured()) {
			JOptionPane.showMessageDialog(this, res.getString("Your_settings_not_saved"));
		}
		return true;
	}

	/**
	 * Method when will be perform action from chkProxyIsSecure.
	 * @param e ActionEvent
	 */
	public void chkProxyIsSecure_actionPerformed(ActionEvent e) {
		// Only the enabled state changes; the stored credentials are reloaded only through
		// radioProxy_actionPerformed.
		setComponentEnabled(panelProxyAuth, chkProxyIsSecure.isSelected());
	}
	

	/**
	 * @return Returns the confirmed.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * @param confirmed The confirmed to set.
	 */
	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	/**
	 * Sends a test POST through the settings currently in the form, not the saved ones, and
	 * enables Save only when the expected reply arrives.
	 */
	public void btnTest_actionPerformed(ActionEvent e) {
		final TestDialog dlg = new TestDialog(this);
		Runnable tester = new java.lang.Runnable(){
			public void run() {
				HttpURLConnection connection = null;
				try {
					String melnoDorHostName = prefs.getHostName();
					boolean hasProxy = radioProxy.isSelected();
					String proxy = txtProxyServer.getText();
					int proxyPort = 0;
					try {
						// An empty or unparsable port leaves proxyPort at 0, which is then set as
						// the proxy port property.
						proxyPort = Integer.parseInt(txtProxyServerPort.getText());
					} catch (NumberFormatException ex1) {
					}// do nothing
					
					boolean proxyAuth = chkProxyIsSecure.isSelected();
					// The proxy values go into JVM-wide system properties, and the Authenticator
					// is set as the process default. Both stay in force after the test, even when
					// the user later cancels, until a test of a direct connection clears them.
					if (hasProxy) {
						Properties systemProperties = System.getProperties();
						systemProperties.setProperty("http.proxyHost",proxy);
						systemProperties.setProperty("http.proxyPort",Integer.toString(proxyPort));
						systemProperties.put("proxySet", "true");
				 
						if (proxyAuth) {
							Authenticator.setDefault
							 (new SimpleAuthenticator
								(txtProxyUserName.getText(), new String(txtProxyPassword.getPassword()))
							 );	
						}
					} else {
						System.clearProperty("http.proxyHost");
						System.clearProperty("http.proxyPort");
						System.clearProperty("proxySet");
						Authenticator.setDefault(null);
					}
					// The target is the update script on the host taken from the preferences, over
					// plain http.
					String scriptURL = "http://" + melnoDorHostName + "/autoupdate/update.php";
					URL server = null;
				
					try {
						server = new URL(scriptURL);
					} catch (MalformedURLException mfe) {
					}
				   
			         // Opening the output stream turns the request into a POST carrying the
			         // form-style body below.
			         connection = (HttpURLConnection)server.openConnection ();
			         connection.setDoOutput (true);
			         DataOutputStream dos = new DataOutputStream (connection.getOutputStream());
			         String content = "action=test_connection";
			         	
			         // The body has no percent escapes or plus signs, so decoding leaves it
			         // unchanged.
			         content = URLDecoder.decode(content, "UTF-8");
			         System.out.println("POST CONTENT\n" + content);
			         // writeBytes keeps only the low byte of each char, which is exact for this
			         // ASCII body.
			         dos.writeBytes(content);
			         dos.flush(); dos.close();
			    
			         InputStream in = connection.getInputStream();
			         // read to the end, as a reply may still be arriving
			         byte[] data = in.readAllBytes();
			         in.close();
			    
			         String result = new String(data);
			         System.out.println("result " + result);
			         // The reply must match the expected literal as a whole, ignoring only case,
			         // so even a trailing newline from the server counts as a failure.
			         if (!result.equalsIgnoreCase("hello honey bunny")) {
			         	throw new ConnectException();
			         }    
				    
					dlg.setVisible(false);
					
					JOptionPane.showMessageDialog(NetworkSettingsConfuguratorDlg.this
							, res.getString("You_have_entered_correct"));
					// Save is enabled only on this path, so the settings cannot be saved until a
					// test against the form values has succeeded.
					btnSave.setEnabled(true);
				

				} catch (ConnectException ex2) {
					// This catch must come before the IOException one because ConnectException is
					// a subclass. Both a refused connection and a wrong reply end here.
					dlg.setVisible(false);
					JOptionPane.showMessageDialog(NetworkSettingsConfuguratorDlg.this
									, res.getString("Can_not_retrieve")
									, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					btnSave.setEnabled(false);
					return;
				} catch (IOException ex2) {
					dlg.setVisible(false);
					try {
						// After an IOException a 407 proxy-auth response gets its own message and
						// any other the generic error. If reading the status fails too, for
						// example when the connection is null, the generic error appears as well.
						if (connection.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH) {
							JOptionPane.showMessageDialog(NetworkSettingsConfuguratorDlg.this
								, res.getString("Proxy_settings_error")
								, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(NetworkSettingsConfuguratorDlg.this
								, res.getString("Can_not_retrieve")
								, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						}
					} catch (Exception ex) {
						dlg.setVisible(false);
						JOptionPane.showMessageDialog(NetworkSettingsConfuguratorDlg.this
											, res.getString("Can_not_retrieve")
											, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					}
					// After any I/O failure Save is disabled again, even if an earlier test had
					// enabled it.
					btnSave.setEnabled(false);
					return;	
				}  finally {
					// Runs on every path, including the early returns in the catches, so the
					// progress dialog is always hidden and any opened connection is released.
					dlg.setVisible(false);
					if (connection != null)
						connection.disconnect();
				}
			}
		};
		// The worker starts before the progress dialog is shown, and the worker itself hides that
		// dialog when it finishes.
		new Thread(tester).start();
		dlg.setVisible(true);
	}

	
}
