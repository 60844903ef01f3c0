/*
 * A modal dialog that asks an update server whether newer versions of the installed product exist,
 * lists the updates that start from the current version, and lets the user open network settings,
 * launch the updater or close. The constructor picks a path from the stored preferences. On a
 * first run it shows an info dialog, turns the startup check on and runs a check. Otherwise, when
 * the startup check is on, it shows a modal progress dialog whose opening starts a background
 * thread. That thread POSTs product details, parses the URL-encoded reply, reads an update
 * description from the first returned URL that works, and hands it to setInfo. The flags
 * checkFinished, canceled and willInstall record the outcome for code that reads them after the
 * constructor returns.
 */
package com.melnodor.util.autoupdate.main;

import com.melnodor.util.autoupdate.AutoupdaterPreferences;
import com.melnodor.util.autoupdate.NetworkSettingsConfuguratorDlg;
import com.melnodor.util.autoupdate.autoupdate.AvailabelUpdateInfo;
import com.melnodor.util.autoupdate.components.HelpButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class CheckForUpdateFrame extends JDialog {

   /**
    * All labels and messages come from keys in this bundle, which is loaded once for the class;
    * asking for a missing key throws MissingResourceException.
    */
   static ResourceBundle res = ResourceBundle.getBundle(
   "com.melnodor.util.autoupdate.main.Res");

   /**
    * Icons are loaded from classpath resources when each dialog is built; most buttons get a pair,
    * a normal icon and a rollover icon.
    */
   ImageIcon icon = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/image.png"));
   /**
    * Drawn beside every real update row by the list renderer; cancelIcon below also marks plain
    * status rows there.
    */
   ImageIcon frameIcon = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/update.png"));
   private ImageIcon cancelIcon = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/close.png"));
   private ImageIcon cancelIconOver = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/close_over.png"));
   private ImageIcon saveIcon = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/save.png"));
   private ImageIcon saveIconOver = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/save_over.png"));
   private ImageIcon helpIcon = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/help.png"));
   private ImageIcon helpIconOver = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/help_over.png"));
   private ImageIcon testIcon = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/finish_off.png"));
   private ImageIcon testIconOver = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/finish_on.png"));
   private ImageIcon networkConfigIcon = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/network.png"));
   private ImageIcon networkConfigIconOver = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/network_over.png"));
   private ImageIcon lounchIcon = new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/world.png"));

   /**
    * Shared preferences object, read and written both on the Swing side and by the checker thread.
    */
   AutoupdaterPreferences prefs = AutoupdaterPreferences.getInstance();
   BorderLayout borderLayout1 = new BorderLayout();
   JPanel panelCenter = new JPanel();
   JPanel panelSouth = new JPanel();
   JButton btnInstallNow = new JButton();
   JButton btnSave = new JButton();
   JButton btnCancel = new JButton();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JPanel jPanel3 = new JPanel();
   JPanel jPanel4 = new JPanel();
   JCheckBox chkEnableFeature = new JCheckBox();
   FlowLayout flowLayout1 = new FlowLayout();
   JPanel panelWest = new JPanel();
   JPanel jPanel6 = new JPanel();
   GridBagLayout gridBagLayout2 = new GridBagLayout();
   BorderLayout borderLayout2 = new BorderLayout();
   JLabel lblImage = new JLabel();
   JTextArea jTextArea1 = new JTextArea();
   BorderLayout borderLayout3 = new BorderLayout();
   JPanel jPanel1 = new JPanel();
   BorderLayout borderLayout4 = new BorderLayout();
   JScrollPane jScrollPane1 = new JScrollPane();
   /**
    * <code>JList</code> of available updates.
    */
   JList listUpdates = new JList();
   TitledBorder titledBorder1 = new TitledBorder(res.getString("Available_Updates"));
   JButton btnConfig = new JButton();
   HelpButton btnHelp = new HelpButton("check_frame.html");
   /**
    * True means no check is pending; the constructor presets it from the preferences, and every
    * failure, cancel or close path sets it.
    */
   private boolean checkFinished = false;
   /**
    * Modal dialog with an indeterminate bar, shown while a startup check runs; hiding it releases
    * the constructor that opened it.
    */
   private JDialog progressDlg;

   /**
    * Gives each button its normal and rollover icon; the selected icon equals the normal one, and
    * the install button only gets a normal icon.
    */
   private void decorateButtons() {

      btnSave.setIcon(saveIcon);
      btnSave.setSelectedIcon(saveIcon);
      btnSave.setRolloverEnabled(true);
      btnSave.setRolloverIcon(saveIconOver);

      btnCancel.setIcon(cancelIcon);
      btnCancel.setSelectedIcon(cancelIcon);
      btnCancel.setRolloverEnabled(true);
      btnCancel.setRolloverIcon(cancelIconOver);

      btnHelp.setIcon(helpIcon);
      btnHelp.setSelectedIcon(helpIcon);
      btnHelp.setRolloverEnabled(true);
      btnHelp.setRolloverIcon(helpIconOver);

      btnConfig.setIcon(networkConfigIcon);
      btnConfig.setSelectedIcon(networkConfigIcon);
      btnConfig.setRolloverEnabled(true);
      btnConfig.setRolloverIcon(networkConfigIconOver);

      btnInstallNow.setIcon(lounchIcon);

   }

   /**
    * The constructor does all of the showing and checking, so building the dialog against a fresh
    * frame is enough to run it.
    */
   public static void main(String[]s) {

      new CheckForUpdateFrame(new JFrame());
   }

   /**
    *
    * @param parent JFrame
    */
   public CheckForUpdateFrame(JFrame parent) {

      // The second argument makes this dialog modal, so setVisible(true) on it blocks the caller
      // until it is hidden or disposed.
      super(parent, true);

      mainParentFrame = parent;
      // When the startup check was configured but switched off, no check will run, so the flag
      // starts true; with the check on, it stays false until a result or failure sets it.
      if (prefs.isAutoCheckConfigured())
         checkFinished = !prefs.autoCheckForUpdateAtStartup();

      // Closing this dialog from its title bar marks the check canceled and finished, so that
      // setInfo drops any result that arrives later. It must exist before buildWaitingDialog,
      // which fills it.
      progressDlg = new JDialog(parent, true) {
         protected void processWindowEvent(WindowEvent e) {
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
               CheckForUpdateFrame.this.setCanceled(true);
               CheckForUpdateFrame.this.setCheckFinished(true);
            }
            super.processWindowEvent(e);
         }
      };
      // Build order: jbInit creates the layout and listeners, buildWaitingDialog fills
      // progressDlg, and decorateButtons adds icons. Any exception is only printed, so the dialog
      // can be left partly built.
      try {
         jbInit(); //build the interface
         buildWaitingDialog();
         decorateButtons(); //add some icons
         chkEnableFeature.setSelected(prefs.autoCheckForUpdateAtStartup());
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }

      // Becomes true only on the first-run path below, which later shows this dialog.
      boolean show = false;
      //if this is a first startup
      if (!prefs.isAutoCheckConfigured()) {
         // The info dialog is not modal, so the constructor carries on while it is open.
         InfoDialog dlg = new InfoDialog(parent, false);
         dlg.setVisible(true);
         show = true;
         chkEnableFeature.setEnabled(true);
         // On a first run the startup check is switched on and saved before the checkbox is
         // refreshed from the stored value.
         prefs.setAutoCheckForUpdateAtStartup(true);
         prefs.saveProperties();
         chkEnableFeature.setSelected(prefs.autoCheckForUpdateAtStartup());
      }
      else {
         //if we had configured auto update at startup
         if (prefs.autoCheckForUpdateAtStartup()) {
            //perform a check once the progress dialog shows, so that its end hides it
            progressDlg.addWindowListener(new WindowAdapter() {
               // Runs once the modal progress dialog is on screen, so the thread that later hides
               // it cannot hide it before it has appeared.
               public void windowOpened(WindowEvent e) {
                  new OnlineUpdateChecker().start();
               }
            });
            // Blocks here because progressDlg is modal, until the checker or the Cancel button
            // hides it; this dialog itself is shown only by setInfo when a matching update exists.
            progressDlg.setVisible(true);
         }
      }

      if (show) { //first startup
         // doClick runs btnConfig_actionPerformed at once; since this dialog is not visible yet,
         // the settings dialog is parented to the main frame when one was given.
         if (!prefs.isNetworkSettingsConfigured())
            btnConfig.doClick(); //network settins were not set
         // Read again after the settings dialog, because the user may have set the network options
         // there.
         if (prefs.isNetworkSettingsConfigured()) {
            //if the network settings were configured perform a check
            listUpdates.setListData(new String[]{res.getString(
               "Checking_for_updates_")});
            // The thread starts before setVisible, because setVisible blocks on this modal dialog
            // while the list shows the placeholder text.
            new OnlineUpdateChecker().start();
            setVisible(true); //shows
         }
         else {
            // Without network settings no check runs, so callers are told at once that nothing is
            // pending.
            setCheckFinished(true); //dont wait for user to configure
         }
      }

   }

   /**
    * Checks for update..blocks until finished with process
    *
    * @return CheckForUpdateFrame
    */
   public static CheckForUpdateFrame checkForUpdate(JFrame parent) {

      // All the work happens in the constructor, which returns only after the modal dialogs it
      // opens are hidden or disposed; callers then read isCheckFinished, isCanceled and the other
      // flags.
      return new CheckForUpdateFrame(parent);
   }

   /**
    * Lays out the progress bar above a Cancel button in a one-column grid, then packs and centres
    * the progress dialog.
    */
   private void buildWaitingDialog() {

      JButton cancelButton = new JButton(res.getString("Cancel"));
      JProgressBar progressBar = new JProgressBar();
      progressBar.setString(res.getString("Checking_for_updates"));
      progressBar.setStringPainted(true);
      progressBar.setIndeterminate(true);
      progressDlg.getContentPane().setLayout(new GridBagLayout());
      progressDlg.getContentPane().add(progressBar,
                                       new GridBagConstraints(0, 0, 1, 1, 0.0,
         0.0
         , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                              new Insets(5, 5, 5, 5), 0, 0));

      progressDlg.getContentPane().add(cancelButton,
                                       new GridBagConstraints(0, 1, 1, 1, 0.0,
         0.0
         , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                              new Insets(5, 5, 5, 5), 0, 0));
      // Hiding the dialog releases the constructor blocked on it, and the canceled flag makes
      // setInfo ignore the checker thread's result, since the thread itself goes on running.
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            progressDlg.setVisible(false);
            setCanceled(true);
            setCheckFinished(true);
         }
      });

      // Packing must come before reading the size. The size is clamped to the screen and the free
      // space is halved; for example, a 300x80 dialog on a 1920x1080 screen is placed at (810,
      // 500).
      progressDlg.pack();
      Dimension screenSize;
      Dimension frameSize;
      screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      frameSize = progressDlg.getSize();
      if (frameSize.height > screenSize.height) {
         frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
         frameSize.width = screenSize.width;
      }
      progressDlg.setLocation( (screenSize.width - frameSize.width) / 2,
                              (screenSize.height - frameSize.height) / 2);
   }

   /**
    * Fixed 550x314 layout: an image panel on the west; a centre column with the info text in row
    * 0, the update list in row 1 (taking the extra height) and the checkbox in row 2; and a button
    * row on the south.
    */
   private void jbInit() throws Exception {

      setSize(550, 314);
      setResizable(false);
      setTitle(res.getString("melnodor_Live_Update"));
      getContentPane().setLayout(borderLayout1);

      panelSouth.setBorder(BorderFactory.createEtchedBorder());

      btnCancel.setText(res.getString("Cancel"));

      btnCancel.addActionListener(new
                                  CheckForUpdateFrame_btnCancel_actionAdapter(this));

      panelCenter.setLayout(gridBagLayout1);

      jPanel3.setBorder(BorderFactory.createEtchedBorder());
      jPanel3.setMinimumSize(new Dimension(477, 60));
      jPanel3.setPreferredSize(new Dimension(477, 60));
      jPanel3.setLayout(borderLayout3);
      jPanel4.setBorder(BorderFactory.createEtchedBorder());
      jPanel4.setLayout(flowLayout1);
      chkEnableFeature.setText(res.getString(
         "Check_for_new"));
      chkEnableFeature.addActionListener(new
         CheckForUpdateFrame_chkEnableFeature_actionAdapter(this));
      flowLayout1.setAlignment(FlowLayout.LEFT);
      panelWest.setLayout(gridBagLayout2);
      jPanel6.setBorder(BorderFactory.createEtchedBorder());
      jPanel6.setLayout(borderLayout2);
      lblImage.setIcon(icon);
      // Painted with the button background and not editable, so the wrapped info text reads like a
      // label.
      jTextArea1.setBackground(UIManager.getColor("Button.background"));
      jTextArea1.setMinimumSize(new Dimension(473, 60));
      jTextArea1.setPreferredSize(new Dimension(473, 60));
      jTextArea1.setEditable(false);
      jTextArea1.setMargin(new Insets(2, 2, 2, 2));
      jTextArea1.setText(res.getString("Info_text"));
      jTextArea1.setLineWrap(true);
      jTextArea1.setWrapStyleWord(true);
      jPanel1.setBorder(titledBorder1);
      jPanel1.setLayout(borderLayout4);
      btnInstallNow.addActionListener(new
                                      CheckForUpdateFrame_btnInstallNow_actionAdapter(this));
      btnConfig.setText(res.getString("Configure"));
      btnConfig.addActionListener(new CheckForUpdateFrame_btnConfig_actionAdapter(this));
      btnSave.addActionListener(new CheckForUpdateFrame_btnSave_actionAdapter(this));
      btnHelp.setText(res.getString("Help"));
      getContentPane().add(panelSouth, BorderLayout.SOUTH);
      btnSave.setText(res.getString(
         "Save"));
      panelSouth.add(btnConfig, null);
      panelSouth.add(btnInstallNow, null);
      panelSouth.add(btnHelp, null);
      panelSouth.add(btnCancel, null);
      getContentPane().add(panelCenter, BorderLayout.CENTER);
      jPanel4.add(chkEnableFeature, null);
      getContentPane().add(panelWest, BorderLayout.WEST);
      panelWest.add(jPanel6, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
         , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(5, 5, 5, 5), 0,
         0));
      jPanel6.add(lblImage, BorderLayout.NORTH);
      panelCenter.add(jPanel4, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
         , GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                                                      new Insets(5, 0, 5, 5), 0,
         0));
      panelCenter.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 1.0, 2.0
         , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                      new Insets(0, 0, 0, 5), 0,
         0));
      jPanel1.add(jScrollPane1, BorderLayout.CENTER);
      jScrollPane1.getViewport().add(listUpdates, null);
      // The renderer handles both update entries and plain status strings such as the checking and
      // no-updates messages.
      listUpdates.setCellRenderer(new UpdatesListCellRender());
      panelCenter.add(jPanel3, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
         , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                                      new Insets(5, 0, 5, 5), 0,
         0));
      jPanel3.add(jTextArea1, BorderLayout.CENTER);
      btnInstallNow.setText(res.getString("Lounch_Updater"));

      // Get screen dimensions
      Dimension screenSize;
      Dimension frameSize;

      // Same centring as the progress dialog: 550x314 on a 1024x768 screen gives a location of
      // (237, 227).
      screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      frameSize = getSize();
      if (frameSize.height > screenSize.height) {
         frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
         frameSize.width = screenSize.width;
      }
      setLocation( (screenSize.width - frameSize.width) / 2,
                  (screenSize.height - frameSize.height) / 2);

   }

   /**
    * Configure the dialog with information about available updates
    *
    * @param aui AvailabelUpdateInfo
    */
   public void setInfo(AvailabelUpdateInfo aui) {
      // Called from the checker thread. After a cancel it only marks the check finished and leaves
      // the window alone.
      if (isCanceled()) {
         setCheckFinished(true);
         return;
      }

      // The install button stays disabled unless at least one update matching the current version
      // is found below.
      progressDlg.setVisible(false);
      btnInstallNow.setEnabled(false);

      // With no update info, because no candidate URL produced any, it returns here without
      // touching checkFinished.
      if (aui == null) {

         return;
      }

      //collect the updates that apply to the current version
      Vector updates = new Vector();
      // An empty update list also falls through with checkFinished unchanged.
      if (aui.updates.size() > 0) {

         for (int i = 0; i < aui.updates.size(); i++) {
            AvailabelUpdateInfo.Update update = (AvailabelUpdateInfo.Update) aui.updates.get(i);
            //check the current version
            if (update.from.equals(prefs.getVersion())) {
               updates.add(update);
               btnInstallNow.setEnabled(true);
            }
         }

         //there is update for this version
         if (updates.size() > 0) {
            System.out.println("updates.size() " + updates.size());
            // The list holds the matching update objects, drawn by UpdatesListCellRender;
            // setVisible then blocks the checker thread on this modal dialog.
            listUpdates.setListData(updates);
            setVisible(true);

         }
         else {
            //we can not use information for the current version
            //but we have no updates available for this version
            if (isVisible()) {
               // The list is replaced only when the dialog is already showing, which is the
               // first-run path; after a silent startup check the dialog stays hidden.
               listUpdates.setListData(new String[]{
                  res.getString("No_updates_available")});
               btnCancel.setText(res.getString("Close"));
            }
            setCheckFinished(true);
         }
      }

   }

   /**
    * A single label is reused for every row: each call resets its text and icon and returns it.
    */
   class UpdatesListCellRender
      extends JLabel
      implements ListCellRenderer {

      public UpdatesListCellRender() {
      }

      public Component getListCellRendererComponent(JList list,
         Object value,
         int index,
         boolean isSelected,
         boolean cellHasFocus) {

         // isSelected and cellHasFocus are not used, so every row is drawn in black with no
         // selection colours.
         setForeground(Color.BLACK);

         try {
            // A status string fails this cast with ClassCastException, and a null value fails on
            // the field access, so both end in the catch branch below.
            AvailabelUpdateInfo.Update update = (AvailabelUpdateInfo.Update)
               value;
            // The bundle pattern gets the source version as {0} and the target version as {1}; an
            // update from 1.2 to 1.3 fills them with those two strings.
            setText(MessageFormat.format(res.getString("Update_from_"),
                                         new String[]{update.from, update.to}));
            setIcon(frameIcon);
         }
         catch (Exception ex) { //not an update, e.g. a status message
            setIcon(cancelIcon); //set a cancel icon
            if (value != null) {
               setText(value.toString()); //show the plain text
            }
         }

         return this;
      }

   }

   //UPDATE CHECKING SECTION

   class OnlineUpdateChecker
      extends Thread {

      /**
       * Not a daemon thread, so the JVM does not exit while a check is still running.
       */
      public OnlineUpdateChecker() {
         setDaemon(false);
      }

      public void run() {
         checkForUpdateMain();
      }

   }

   /**
    * Runs on the checker thread. It reads the settings once, POSTs to the update script, parses
    * the reply and tries each returned URL, then hands the result to setInfo. Every path ends by
    * hiding the progress dialog.
    */
   private void checkForUpdateMain() throws HeadlessException {
      try {
         btnInstallNow.setEnabled(false);
         String melnoDorHostName = prefs.getHostName();
         boolean hasProxy = prefs.useProxyServer();
         String proxy = prefs.getProxyServerAddress();
         int proxyPort = prefs.getProxyServerPort();
         String registeredEmail = prefs.getProductRegisteredEmail();
         System.out.println("registeredEmail found -->" + registeredEmail);
         boolean proxyAuth = prefs.hasProxyAuthentification();
         // The script address is built from the stored host name over plain HTTP.
         String scriptURL = "http://" + melnoDorHostName +
            "/autoupdate/update.php";
         String productName = prefs.getProductName();

         try {
            AvailabelUpdateInfo availableUpdateInfo = null;
            System.out.println("autoupdate scriptURL -->" + scriptURL);

            URL server = new URL(scriptURL);

            // The proxy is set through JVM-wide system properties, so it applies to every later
            // HTTP connection in the process, not just this one.
            if (hasProxy) {

               Properties systemProperties = System.getProperties();
               systemProperties.setProperty("http.proxyHost", proxy);
               systemProperties.setProperty("http.proxyPort",
                                            Integer.toString(proxyPort));
               systemProperties.put("proxySet", "true");

               //using authentificated proxy?
               if (proxyAuth) {
                  // The default authenticator is also process-wide; it answers proxy challenges
                  // with the stored user name and password.
                  Authenticator.setDefault(new
                     SimpleAuthenticator(prefs.getProxyUserName(),
                                         prefs.getProxyPassWord()));
               }
            }

            HttpURLConnection connection =
               (HttpURLConnection) server.openConnection();

            // Writing to the output stream makes the request a POST, and getOutputStream opens the
            // connection, so an unknown host shows up here and is handled by the outer catch.
            connection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(connection.
               getOutputStream());

            // The fields are joined as name=value pairs separated by &.
            String content = "action=check_for_update" +
               "&registration_email=" + registeredEmail +
               "&product_name=" + productName +
               "&version=" + prefs.getVersion() +
               "&os_name=" + System.getProperty("os.name") +
               "&serial=" + prefs.getSerial();

            content = URLDecoder.decode(content, "UTF-8");
            //the serial is masked in the log
            System.out.println("POST CONTENT\n" +
               content.substring(0, content.lastIndexOf("&serial=")) + "&serial=***");

            // writeBytes sends one byte per char, the low eight bits of each.
            dos.writeBytes(content);
            dos.flush();
            dos.close();

            // Holds the whole response body once it has been read.
            byte[]b = null;
            try {
               // getInputStream sends the request and reads the status; an HTTP error status is
               // raised as an IOException and handled below.
               InputStream in = connection.getInputStream();
               //read the whole response, available() may report less
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               // Reads 4096-byte chunks until the stream reports -1.
               byte[] chunk = new byte[4096];
               int read;
               try {
                  while ((read = in.read(chunk)) != -1) {
                     buffer.write(chunk, 0, read);
                  }
               }
               finally {
                  in.close();
               }
               b = buffer.toByteArray();

            }
            catch (ConnectException ex2) { //server can not be reached
               // Error pop-ups appear only when this dialog is visible; during a silent startup
               // check, a failure is recorded only through checkFinished.
               if (isVisible()) {
                  JOptionPane.showMessageDialog(this,
                                                res.getString("Can_not_retrieve_info_from"),
                                                res.getString("Error"),
                                                JOptionPane.ERROR_MESSAGE);
               }
               setCheckFinished(true);
               return;
            }
            catch (IOException ex2) {
               ex2.printStackTrace();
               //seems we did not logged in
               if (connection.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH) {
                  if (isVisible()) {
                     JOptionPane.showMessageDialog(this,
                        res.getString("Wrong_proxy_settings"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                     NetworkSettingsConfuguratorDlg dlgConfig = new
                        NetworkSettingsConfuguratorDlg(this, false);
                     dlgConfig.setVisible(true);
                  }
               }
               setCheckFinished(true);
               return;
            }

            Hashtable resultValues = convertQueryString(new String(b));

            String message = (String) resultValues.get("message");

            System.out.println("RETURNED MESSAGE -->" + message);

            // This return does not set checkFinished; the finally block still hides the progress
            // dialog.
            if (message == null) {

               if (isVisible()) {
                  JOptionPane.showMessageDialog(this,
                                                res.getString("Invalid_responce_from_server"),
                                                res.getString("Error"),
                                                JOptionPane.ERROR_MESSAGE);
               }
               return;
            }

            // The check runs only while this dialog is visible; when it is hidden, a reply other
            // than email_ok goes on to the URL step.
            if (! (message.equalsIgnoreCase("email_ok")) && isVisible()) {
               JOptionPane.showMessageDialog(this,
                                             res.getString("Can_not_validate"),
                                             res.getString("Error"),
                                             JOptionPane.ERROR_MESSAGE);
               return; //the server did not return a correct answer
            }

            String[] returnedUrls = null;

            try {
               // A single url key is stored as a String, so this cast throws and it is wrapped in
               // a one-element array. With no url key at all, the array stays null and the length
               // read below throws into the outer catch.
               returnedUrls = (String[]) resultValues.get("url");
            }
            catch (ClassCastException ex) { //only one url
               returnedUrls = new String[1];
               returnedUrls[0] = (String) resultValues.get("url");

            }
            // All URLs are parsed before any is tried, so one malformed entry ends the whole check
            // through the outer catch.
            URL[] realURLs = new URL[returnedUrls.length];
            for (int i = 0; i < realURLs.length; i++) {
               realURLs[i] = new URL(returnedUrls[i]);
            }
            // Candidates are tried in order, and the first that readAutoUpdateInfo reads stops the
            // loop. A failed candidate still sets checkFinished, so if A fails and B succeeds, B's
            // info is used while the flag is already true.
            for (int i = 0; i < realURLs.length; i++) {
               try {
                  connection = (HttpURLConnection) realURLs[i].openConnection();

                  InputStream urlInStream = connection.getInputStream();
                  try {
                     availableUpdateInfo = AvailabelUpdateInfo.
                        readAutoUpdateInfo(urlInStream);
                  }
                  finally {
                     urlInStream.close();
                  }
                  break; //the first good candidate is enough
               }
               catch (Exception ex) { //not a good candidate

                  // Errors of these kinds show the retrieval message when the dialog is visible;
                  // any other exception type is only printed.
                  if ( (ex instanceof SocketException) ||
                      (ex instanceof IllegalArgumentException) ||
                      (ex instanceof FileNotFoundException) ||
                      (ex instanceof ProtocolException) ||
                      (ex instanceof IOException)) {

                     if (isVisible()) {

                        JOptionPane.showMessageDialog(this,
                           res.getString("Can_not_retrieve_info_from"),
                           res.getString("Error"),
                           JOptionPane.ERROR_MESSAGE);

                     }
                  }
                  ex.printStackTrace();
                  setCheckFinished(true);
               }
            }

            if (availableUpdateInfo != null) { //dump for debug
               availableUpdateInfo.dump();
            }

            // Also receives null when every candidate failed, in which case setInfo just hides the
            // progress dialog.
            setInfo(availableUpdateInfo);

         }
         catch (UnknownHostException ex) { //we can not connect to site

            // An unknown host is named in the message: the proxy when one is used, otherwise the
            // update host. The user is then offered the network settings.
            if (isVisible()) {
               JOptionPane.showMessageDialog(this,
                  MessageFormat.format(res.getString("There_is_network_problem"),
                                       new String[]{hasProxy ? proxy :
                                       melnoDorHostName}),
                  res.getString("Error"), JOptionPane.ERROR_MESSAGE);

               //perhaps network is not configured
               NetworkSettingsConfuguratorDlg dlgConfig = new
                  NetworkSettingsConfuguratorDlg(this, false);
               dlgConfig.setVisible(true);
               if (dlgConfig.isConfirmed()) {
                  // When the new settings are confirmed, the whole check runs again on this
                  // thread; the nested run handles the finished flag, so this one returns at once.
                  checkForUpdateMain();
                  return;
               }

            }
            setCheckFinished(true);

         }
         progressDlg.setVisible(false);
      }
      catch (Exception ex) {
         ex.printStackTrace();
         progressDlg.setVisible(false);
         setCheckFinished(true);

      } finally {
         // Runs on every exit, including the early returns above, so a constructor waiting on the
         // modal progress dialog is always released.
         progressDlg.setVisible(false);
      }

   }

   /**
    * The main window closing listener
    *
    * @param e WindowEvent
    */
   protected void processWindowEvent(WindowEvent e) {
      // Closing without installing marks the check finished and clears the first-run preference;
      // after the install button, willInstall is set, so this reset is skipped.
      if (e.getID() == WindowEvent.WINDOW_CLOSED || e.getID() == WindowEvent.WINDOW_CLOSING) {
         if (!willInstall) {
            setCheckFinished(true);
            prefs.setFirstRun(false);
         }
      }
      super.processWindowEvent(e);
   }

   /**
    * Parses a query string into a table; values of a repeated key
    * are collected in a String[]
    * @param url the query string
    * @return the table, or null if the text is malformed
    */
   public static final Hashtable convertQueryString(String url) {
      // Splits name=value pairs separated by &. Each pass finds the next = after the last one and
      // the next & after the last one. For a=1&b=2 this gives a→1 and b→2. Empty text, or text
      // with no =, returns null.
      int start_name = 0;
      int end_name = 0;
      int end_value = 0;
      Hashtable out_hash;
      //set when no more delimiter chars are found
      boolean end_found;

      out_hash = new Hashtable();
      end_found = false;

      while (!end_found) {
         try {
            //find the = chat
            end_name = url.indexOf("=", end_name + 1);
            //find the & char
            end_value = url.indexOf("&", end_value + 1);

            //if not found we exited from form
            if (end_value == -1 || end_name == -1) {
               // For the last pair, the value runs to the end of the text.
               end_found = true;
               end_value = url.length(); //get till end
            }
            //get the name
            String key = url.substring(start_name, end_name);
            //extract the value
            String value = url.substring(end_name+1 , end_value);
            //update the start name
            start_name = end_value + 1;

            //try to add in the hashtable
            if (out_hash.containsKey(key)) {
               // A repeated key grows its entry: for url=A&url=B&url=C the value goes from A to
               // {A,B} to {A,B,C}.
               Object o = out_hash.get(key);
               if (o instanceof String) {
               String[] newValue = new String[]{(String) o, value};
               out_hash.put(key, newValue);
            } else {
               if (o instanceof String[]) {
                  String[] oldContents = (String[])o;
                  String[] newValue = new String[oldContents.length + 1];
                  // The new array is one longer than the old one, so reading the last index fails
                  // and the catch fills that slot with the new value.
                  for (int i = 0; i < newValue.length; i++) {
                     try {
                     newValue[i] = oldContents[i];
                     }catch (Exception ex) {
                        newValue[i] = value;
                     }
                  }
                  out_hash.put(key,newValue);
               }
            }
            }
            else
               out_hash.put(key, value);
         }
         catch (StringIndexOutOfBoundsException e) {
            // Any bad substring range makes the whole result null rather than a partial table.
            System.out.println("Error DEBUG --> Wrong char in URL Text");
            return null;
         }
      }
      return out_hash;
   }

   /**
    * Kept so that the settings dialog and the updater can be parented to the main frame.
    */
   private JFrame mainParentFrame;
   /**
    * Set from the progress dialog's Cancel button or close box; setInfo reads it to drop late
    * results.
    */
   private boolean canceled = false;

   /**
    * willInstall is set before dispose so the close handling in processWindowEvent skips its
    * reset; the parent frame and this dialog are then passed to Update.proceed.
    */
   public void btnInstallNow_actionPerformed(ActionEvent e) {
      willInstall = true;
      dispose();

      Update.proceed(mainParentFrame,this);

   }

   /**
    * Closes the dialog only; the close handling in processWindowEvent then marks the check
    * finished.
    */
   public void btnSave_actionPerformed(ActionEvent e) {
      dispose();
   }

   /**
    * Before this dialog is shown (the first-run doClick path), the settings dialog is parented to
    * the main frame; otherwise, or when no frame was given, it is parented to this dialog.
    */
   public void btnConfig_actionPerformed(ActionEvent e) {
      if (!isVisible() && mainParentFrame != null) {
         NetworkSettingsConfuguratorDlg dlg = new
            NetworkSettingsConfuguratorDlg(mainParentFrame, false);
         dlg.setVisible(true);
      }
      else {
         NetworkSettingsConfuguratorDlg dlg = new
            NetworkSettingsConfuguratorDlg(this, false);
         dlg.setVisible(true);
      }
   }

   /**
    * Marks the check finished and clears the first-run preference before disposing.
    */
   public void btnCancel_actionPerformed(ActionEvent e) {
      setCheckFinished(true);
      prefs.setFirstRun(false);
      dispose();
   }

   /**
    * Each toggle is saved to the preferences at once.
    */
   public void chkEnableFeature_actionPerformed(ActionEvent e) {
      prefs.setAutoCheckForUpdateAtStartup(chkEnableFeature.isSelected());
      prefs.saveProperties();
   }

   /**
    * Gives the same stored credentials for every challenge; a null password throws
    * NullPointerException when a challenge arrives.
    */
   public static class SimpleAuthenticator
      extends Authenticator {
      private String username, password;

      public SimpleAuthenticator(String username, String password) {
         this.username = username;
         this.password = password;
      }

      protected PasswordAuthentication getPasswordAuthentication() {
         return new PasswordAuthentication(username, password.toCharArray());
      }

   }

   /**
    * True only after the install button was pressed; it stops the close handling from marking the
    * check finished.
    */
   private boolean willInstall = false;

   /**
    * Return the status of the process
    * @return boolean
    */
   public boolean isCheckFinished() {
      // True once no check is pending: after a result, failure, cancel or close.
      return checkFinished;
   }

   /**
    *Was the update canceled?
    * @return boolean
    */
   public boolean isCanceled() {
      // True after the progress dialog was cancelled or closed.
      return canceled;
   }

   /**
    * Will the register dialog be launched
    * @return boolean
    */
   public boolean isWillStartRegistrator() {
      // Only changed through setWillStartRegistrator; nothing else in this class sets it.
      return willStartRegistrator;
   }

   /**
    * Sets the flag of process
    * @param checkFinished boolean
    */
   public void setCheckFinished(boolean checkFinished) {
      this.checkFinished = checkFinished;
   }

   /**
    * Sets the cancel flag
    * @param canceled boolean
    */
   public void setCanceled(boolean canceled) {
      this.canceled = canceled;
   }

   /**
    * Sets the register dialog open or not
    * @param willStartRegistrator boolean
    */
   public void setWillStartRegistrator(boolean willStartRegistrator) {
      this.willStartRegistrator = willStartRegistrator;
   }

   private boolean willStartRegistrator = false;

}

/**
 * btnInstallNow action listener
 */
class CheckForUpdateFrame_btnInstallNow_actionAdapter
   implements java.awt.event.ActionListener {
   CheckForUpdateFrame adaptee;

   /**
    * Each adapter keeps the dialog and forwards its event to the matching handler method there.
    */
   CheckForUpdateFrame_btnInstallNow_actionAdapter(CheckForUpdateFrame adaptee) {
      this.adaptee = adaptee;
   }

   /**
    * Forwards the click to btnInstallNow_actionPerformed.
    */
   public void actionPerformed(ActionEvent e) {
      adaptee.btnInstallNow_actionPerformed(e);
   }

}

/**
 * ButtonCancel.action performed listener
 */
class CheckForUpdateFrame_btnCancel_actionAdapter
   implements java.awt.event.ActionListener {
   CheckForUpdateFrame adaptee;

   CheckForUpdateFrame_btnCancel_actionAdapter(CheckForUpdateFrame adaptee) {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e) {
      // Forwards the click to btnCancel_actionPerformed.
      adaptee.btnCancel_actionPerformed(e);
   }

}

class CheckForUpdateFrame_btnSave_actionAdapter
   implements ActionListener {
   CheckForUpdateFrame adaptee;

   CheckForUpdateFrame_btnSave_actionAdapter(CheckForUpdateFrame
                                             adaptee) {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e) {
      // Forwards the click to btnSave_actionPerformed.
      adaptee.btnSave_actionPerformed(e);
   }

}

class CheckForUpdateFrame_btnConfig_actionAdapter
   implements java.awt.event.ActionListener {
   CheckForUpdateFrame adaptee;

   CheckForUpdateFrame_btnConfig_actionAdapter(CheckForUpdateFrame adaptee) {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e) {
      // Forwards the click to btnConfig_actionPerformed.
      adaptee.btnConfig_actionPerformed(e);
   }

}

/**
 * ChkEnableFeature.action performed listener
 */
class CheckForUpdateFrame_chkEnableFeature_actionAdapter
   implements java.awt.event.ActionListener {
   private CheckForUpdateFrame adaptee;

   CheckForUpdateFrame_chkEnableFeature_actionAdapter(
      CheckForUpdateFrame adaptee) {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e) {
      // Forwards the checkbox toggle, which saves the new startup setting.
      adaptee.chkEnableFeature_actionPerformed(e);
   }

}
