/*
 * Runs a modal wizard that asks a server for updates to the installed version. The user picks an
 * update and a download mirror, and the wizard downloads and verifies the file, then launches an
 * installer and exits. Construction drives the whole flow: init builds the UI, reads the current
 * version from the working directory, checks permissions and registration, and starts a
 * CheckerThread. That thread posts registration data, reads an update descriptor and hands the
 * result to setInfo. Next and Back move through three steps tracked in currentStep: step 2 starts
 * a DownloadProcess thread and step 3 starts the installer. Both worker threads share the widgets,
 * the progress counters and the downloadProcess flags with the event thread.
 */
package com.melnodor.util.autoupdate.autoupdate;

import com.melnodor.util.autoupdate.AutoupdaterPreferences;
import com.melnodor.util.autoupdate.AutoupdaterProperties;
import com.melnodor.util.autoupdate.EulaAcceptDlg;
import com.melnodor.util.autoupdate.NetworkSettingsConfuguratorDlg;
import com.melnodor.util.autoupdate.Version;
import com.melnodor.util.autoupdate.checkSumFinder;
import com.melnodor.util.autoupdate.ego;
import com.melnodor.util.autoupdate.main.CheckForUpdateFrame;
import com.melnodor.util.pref.IPreferences;
import com.icygen.register.RegisterDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;

/**
 * Every constructor makes the dialog modal and ends in init, which may show it, so construction
 * blocks until the user closes the wizard or the startup checks refuse to open it.
 */
public class UpdateDialog extends JDialog {
  /**
   * startInstallerProccess resolves the Windows launcher name against the working directory.
   */
  private static final String EXECUTABLE_WINDOWS = "winUpdate.exe";
  private static final String EXECUTABLE_MAC = "linUpdate.sh";
  private static final String EXECUTABLE_LINUX = "linUpdate.sh";
  
  
 /**
  * Every user-visible string comes from this bundle by key, so a key missing from the bundle
  * throws MissingResourceException at the call that asks for it.
  */
 static ResourceBundle res = java.util.ResourceBundle.getBundle("com.melnodor.util.autoupdate.autoupdate.Res");
  
  ImageIcon leftImage = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/image.png"));
  ImageIcon melnodorImage= new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/header_big.png"));
  private ImageIcon updateIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/update.png"));
  private ImageIcon mirrorIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/mirror.png"));
  private ImageIcon nextIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/next_off.png"));
  private ImageIcon nextIconOver = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/next_on.png"));
  private ImageIcon nextIconDisabled = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/next_dis.png"));
  private ImageIcon backIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/previous_off.png"));
  private ImageIcon backIconOver = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/previous_on.png"));
  private ImageIcon backIconDisabled = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/previous_dis.png"));
  private ImageIcon cancelIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/close.png"));
  private ImageIcon cancelIconOver = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/close_over.png"));
  
  private ImageIcon cancelIconDisabled = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/close_dis.png"));
  
  private ImageIcon networkConfigIcon = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/network.png"));
  private ImageIcon networkConfigIconOver = new ImageIcon(getClass().getResource("/com/melnodor/util/autoupdate/images/network_over.png"));


  /**
   * The singleton preferences supply the administrator, registration, network and proxy values
   * read by checkForRights and CheckerThread.
   */
  private AutoupdaterPreferences prefs = AutoupdaterPreferences.getInstance(); 
  /**
   * Holds the last descriptor passed to setInfo; it is null when no server answer could be parsed.
   */
  private AvailabelUpdateInfo info;
  /**
   * Its toString is matched against each update's from field; it stays null if reading the version
   * in init throws.
   */
  private Version currentVersion;

  /**
   * setInfo appends the updates that apply to currentVersion here; the list's size decides whether
   * the no-updates message appears.
   */
  private ArrayList availableUpdates = new ArrayList();
  /**
   * Shown while CheckerThread runs; its cancel state decides in init whether the wizard itself is
   * shown.
   */
  private WaitingDialog waitingDialog = new WaitingDialog(this);
  /**
   * Created on each download attempt, including retries; setVisible(false) and step 3 of Next read
   * its flags.
   */
  private DownloadProcess downloadProcess;
  /**
   * Working directory at startup; Version reads the installed version from this folder.
   */
  private File target;
  

  
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel panelCenter = new JPanel();
  JPanel panelSouth = new JPanel();
  JLabel lblImage = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel panelFirst = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JScrollPane scrollAvailableUpdates = new JScrollPane();

  /**
   * The anonymous subclass returns its own renderer from getCellRenderer, so items always draw
   * with type-specific icons. The model starts as UpdaterListModel, but setListData replaces it
   * with a different model, and setInfo has to cope with that.
   */
  JList listAvailableUpdates = new JList(new UpdaterListModel()){
	  UpdatesCellRenderer ren = new UpdatesCellRenderer(); 
	  
	  public ListCellRenderer getCellRenderer() {
		return ren;
	}
	  
  };
  
  
  JScrollPane scrollAvailableMirrors = new JScrollPane();
  /**
   * Same renderer arrangement as the update list; its items are Address objects, and selecting one
   * enables Next.
   */
  JList listMirrors = new JList(new UpdaterListModel()){
	  UpdatesCellRenderer ren = new UpdatesCellRenderer();
	  public ListCellRenderer getCellRenderer() {
			return ren;
		}
  };
  JButton btnConfig = new JButton();
  JButton btnCancel = new JButton();
  JButton btnBack = new JButton();
  JButton btnNext = new JButton();
  JLabel lblNorth = new JLabel();
  FlowLayout flowLayout1 = new FlowLayout();
  JLabel lblInfoText = new JLabel();
  JPanel panelDownload = new JPanel();
  JPanel panelWest = new JPanel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JScrollPane scollTxtDownloadInfo = new JScrollPane();
  JTextPane textAreaDownloadMessages = new JTextPane();
  JLabel lblDownloadInfo = new JLabel();
  JProgressBar progressDownload = new JProgressBar();
  /**
   * DownloadProcess writes these counters: progress counts bytes read and total is the expected
   * byte count, with -1 until a download sets it.
   */
  float progress = 0, total = -1;



  /**
   * Started by checkForUpdate; its stoped flag is tested between network steps.
   */
  private CheckerThread chkThread;

/**
 * Owner given to the constructor, reused as the parent of the registration dialog.
 */
private Window mainParent;

// 1: choose update and mirror, 2: download, 3: install
private int currentStep = 1;
/**
 * Optional caller that is told when the check ends and whether registration should start; every
 * use tests it for null first.
 */
private CheckForUpdateFrame checkForUpdateFrame;


  
  /**
   * Modal over a dialog owner; init runs the whole check and may block here until the wizard
   * closes.
   */
  public UpdateDialog(JDialog parent) {
	  super(parent,true);
	  
	  this.mainParent = parent;
	  init();
  }
  
  public UpdateDialog(javax.swing.JFrame parent) {
	  super(parent,true);
	  this.mainParent = parent;
	  init();
  }
  
  /**
   * Like the frame constructor, but also reports the end of the check to the given caller.
   */
  public UpdateDialog(javax.swing.JFrame parent,CheckForUpdateFrame checkForUpdateFrame) {
	  super(parent,true);
	  this.mainParent = parent;
	  this.checkForUpdateFrame = checkForUpdateFrame;
	  
	  init();
  }
  
  public UpdateDialog(javax.swing.JDialog parent,CheckForUpdateFrame checkForUpdateFrame) {
	  super(parent,true);
	  this.mainParent = parent;
	  this.checkForUpdateFrame = checkForUpdateFrame;
	  
	  init();
}


  /**
   * Errors while building the UI are only printed, so the flow continues with a partly built
   * dialog. A failure while reading the version leaves currentVersion null. The wizard is shown
   * only when checkForRights passes and the waiting dialog was not canceled. Because the dialog is
   * modal, setVisible(true) returns only after it closes.
   */
  private void init() {
    try   {
      jbInit();
      decorateButtons();
    }
    catch(Exception ex)   {
      ex.printStackTrace();
    }
   
    try {
    	target = new File(System.getProperty("user.dir"));
        currentVersion = new Version(target);
    }   
    catch(Exception ex1)
    	{}
    
    if(checkForRights()){
    	checkForUpdate();
        
        if(!waitingDialog.isCanceled()){
        	setVisible(true);
        }
        
    }
 
    
  }

/**
 * Returns true only when the user answers Yes; the caller is then marked finished and the dialog
 * disposed. No leaves everything open and returns false, which processWindowEvent uses to drop the
 * close event.
 */
private boolean confirmClosing() throws HeadlessException {
	int result = JOptionPane.showConfirmDialog(this,res.getString("Are_you_sure_you_want1"),res.getString("Confirm"),JOptionPane.YES_NO_OPTION);
    if(result == JOptionPane.YES_OPTION){
    	if(checkForUpdateFrame != null){
    		checkForUpdateFrame.setCheckFinished(true);
    	}
    	dispose();
    	return true;
    }
	return false;
}

/**
 * Decides whether the check may start. A non-administrator gets a warning and false. A registered
 * product needs network settings: if they are missing, the settings dialog opens, and false is
 * returned when they are still missing afterwards. An unregistered product passes only on the
 * first run; otherwise the registration prompt decides, and it always yields false.
 */
private boolean checkForRights() {
	if(!prefs.isAdministrator()){
		JOptionPane.showMessageDialog(this,res.getString("Sorry_you_are_not"),res.getString("Warning"),JOptionPane.WARNING_MESSAGE);
		return false;
	}
		
	if(prefs.isProductRegistered()){
		if(!prefs.isNetworkSettingsConfigured()){
	    	 JOptionPane.showMessageDialog(this,res.getString("Please_configure_your"));
	    	 NetworkSettingsConfuguratorDlg dlgPrefs = new NetworkSettingsConfuguratorDlg(this, true);
			
			 dlgPrefs.setVisible(true);
			 if (!prefs.isNetworkSettingsConfigured()) {
				 return false;
	    	 }
		}
	}
	else if(!prefs.isFirstRun()){
		return showRegisterConfirmation();
	}
	

	return true;
}

/**
 * Splits name=value pairs joined by '&' into a Hashtable. For example, message=email_ok&url=a
 * gives message to email_ok and url to a. A repeated name maps to a String[] instead of a String.
 */
public Hashtable convertQueryString(String url) {
	int start_name = 0;
	int end_name = 0;
	int end_value = 0;
	Hashtable out_hash = new Hashtable();
	boolean end_found = false;

	while(!end_found){
		try {
			// The next '=' and the next '&' are searched independently, each from just past its
			// last position. A value containing '=' therefore gives a later key an invalid range,
			// and the whole parse returns null.
			end_name = url.indexOf("=",end_name + 1);
			end_value = url.indexOf("&",end_value + 1);
			// When either separator runs out, this is the last pair, and its value runs to the end
			// of the string.
			if((end_value == -1) || (end_name == -1)){
				end_found = true;
				end_value = url.length();
			}
			String key = url.substring(start_name ,end_name);
			String value = url.substring(end_name + 1,end_value);
			start_name = end_value + 1;

			// A repeated key turns the stored String into a String[]; for example,
			// url=x&url=y&url=z gives {x, y, z}. When the array grows, reading past the old
			// contents throws, and the catch stores the new value in the last slot.
			if(out_hash.containsKey(key)){
				Object o = out_hash.get(key);
				if(o instanceof String){
					String[] newValue = {(String)o, value};
					out_hash.put(key, newValue);
				}else if(o instanceof String[]){
					String[] oldContents = (String[])o;
					String[] newValue = new String[oldContents.length + 1];
					for(int i=0; i<newValue.length;i++){
						try {
							newValue[i] = oldContents[i];
						}catch(Exception ex){
							newValue[i] = value;
						}
					}
					out_hash.put(key, newValue);
				}
			}else{
				out_hash.put(key,value);
			}
		}
		catch (StringIndexOutOfBoundsException e) {
			System.out.println("Error DEBUG --> Wrong char in URL Text");
			return null;
		}
	}
	return out_hash;
	  }


/**
 * Always returns false, so checkForRights stops the update. The dialog is disposed on either
 * answer, and the finally block marks the caller finished even if the prompt throws. On Yes, the
 * caller is also told a registrator will start, and a RegisterDialog opens on the original owner.
 */
private boolean showRegisterConfirmation() {
	
	hideWorkingDialog();
	try{
	  int result = JOptionPane.showConfirmDialog(this,res.getString("To_download_must_register"),res.getString("Register_now"),JOptionPane.YES_NO_OPTION);
      if(result == JOptionPane.YES_OPTION){
      	
      	if(checkForUpdateFrame != null){
			checkForUpdateFrame.setCheckFinished(true);
			checkForUpdateFrame.setWillStartRegistrator(true);
		}
      	
      	dispose();
      	
          RegisterDialog dlg = null;
          
          // The constructors accept only JFrame and JDialog owners, so one of these two branches
          // builds the registration dialog.
          if(mainParent instanceof javax.swing.JFrame){
        	 dlg  = new RegisterDialog((javax.swing.JFrame)mainParent);
          }
          
          if(mainParent instanceof javax.swing.JDialog){
         	 dlg  = new RegisterDialog((javax.swing.JDialog)mainParent);
           }
          
          if(dlg != null){
              dlg.startRegistrator();
          }
      }
      else{
    	  if(checkForUpdateFrame != null){
			checkForUpdateFrame.setCheckFinished(true);
    	  }
    	  
      	dispose();
      }
	}
	finally{
		if(checkForUpdateFrame != null){
			checkForUpdateFrame.setCheckFinished(true);
		}
	}
	return false;
}

private void showWorkingDialogMessage(String message) {	
	waitingDialog.setMessage(message);
}

/**
 * Next and Back start disabled in jbInit and are toggled through the wizard, so they need disabled
 * icons; nothing disables the config button, so it has none.
 */
private void decorateButtons() {
	
	btnNext.setIcon(nextIcon);
	btnNext.setSelectedIcon(nextIcon);
	btnNext.setRolloverEnabled(true);
	btnNext.setRolloverIcon(nextIconOver);
	btnNext.setDisabledIcon(nextIconDisabled);
		
	
    btnBack.setIcon(backIcon);
    btnBack.setSelectedIcon(backIcon);
    btnBack.setRolloverEnabled(true);
    btnBack.setRolloverIcon(backIconOver);
    btnBack.setDisabledIcon(backIconDisabled);
    
    btnConfig.setIcon(networkConfigIcon);
    btnConfig.setSelectedIcon(networkConfigIcon);
    btnConfig.setRolloverEnabled(true);
    btnConfig.setRolloverIcon(networkConfigIconOver);
    
    btnCancel.setIcon(cancelIcon);
   btnCancel.setSelectedIcon(cancelIcon);
   btnCancel.setRolloverEnabled(true);
   btnCancel.setRolloverIcon(cancelIconOver);
    btnCancel.setDisabledIcon(cancelIconDisabled);
    
	}

/**
 * The thread starts before the waiting dialog is shown; CheckerThread hides that dialog on every
 * exit through its finally block.
 */
private void checkForUpdate() {


	chkThread = new CheckerThread();
	 chkThread.start();	 
	waitingDialog.setVisible(true);
	
}

/**
 * Throws IOException if dir is not a directory. Otherwise it reads the source into a buffer sized
 * by available(), using one read call, writes that buffer to dir/name, replacing any file of that
 * name, and returns the new file.
 */
private File copyFile(File source,File dir,String name) throws IOException {
	if(!dir.isDirectory()){
		throw new IOException("dir parameterur is not directory");
	}
	File destFile= new File(dir,name);
    
	FileInputStream fin = new FileInputStream(source);
	byte fileData[] = new byte[fin.available()];
	fin.read(fileData);
	fin.close();
	
	FileOutputStream fos = new FileOutputStream(new File(dir,name));
	fos.write(fileData);
	fos.flush();
	fos.close();
	System.out.println("returned copyfile ->  " + destFile.getAbsolutePath());
	return destFile;
	
	
}

/**
 * Both navigation buttons start disabled: selecting a mirror enables Next, and entering step 2
 * enables Back. panelFirst holds the info label and the two lists in rows 0 to 2. panelDownload,
 * with the message pane, info label and progress bar, is built now but only swapped into
 * panelCenter by btnNext_actionPerformed.
 */
private void jbInit() throws Exception {
    this.setTitle(res.getString("Melnodor_Autoupdater"));
    this.setSize(new Dimension(655, 360));
    this.setResizable(false);
    
    btnNext.setEnabled(false);
    btnBack.setEnabled(false);
    
    btnNext.setText(res.getString("Next"));
    btnCancel.setText(res.getString("Close"));
    btnConfig.setText(res.getString("Configure"));
    btnBack.setText(res.getString("Back"));
    lblInfoText.setText(res.getString("The_following_updates"));
    getContentPane().setLayout(borderLayout1);
    lblImage.setBorder(BorderFactory.createEtchedBorder());
    lblImage.setIcon(leftImage);
    panelCenter.setLayout(gridBagLayout1);
    panelFirst.setBorder(BorderFactory.createEtchedBorder());
    panelFirst.setLayout(gridBagLayout2);
    panelCenter.setBorder(null);
    panelSouth.setBorder(BorderFactory.createEtchedBorder());
    panelSouth.setLayout(flowLayout1);
    btnConfig.addActionListener(new UpdateDialog_btnConfig_actionAdapter(this));
    btnCancel.addActionListener(new UpdateDialog_btnCancel_actionAdapter(this));
    btnBack.addActionListener(new UpdateDialog_btnBack_actionAdapter(this));
    btnNext.addActionListener(new UpdateDialog_btnNext_actionAdapter(this));
    
    lblNorth.setBorder(BorderFactory.createEtchedBorder());
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    panelDownload.setBorder(BorderFactory.createEtchedBorder());
    panelDownload.setLayout(gridBagLayout3);
    scollTxtDownloadInfo.setBorder(null);
    textAreaDownloadMessages.setEditable(false);
    
    listMirrors.addListSelectionListener(new UpdateDialog_listMirrors_listSelectionAdapter(this));
  listAvailableUpdates.addListSelectionListener(new UpdateDialog_listAvailableUpdates_listSelectionAdapter(this));

      progressDownload.setMaximumSize(new Dimension(32767, 25));
    progressDownload.setMinimumSize(new Dimension(10, 25));
    progressDownload.setPreferredSize(new Dimension(148, 25));
    lblDownloadInfo.setMaximumSize(new Dimension(0, 25));
    lblDownloadInfo.setMinimumSize(new Dimension(0, 25));
    lblDownloadInfo.setPreferredSize(new Dimension(0, 25));
    getContentPane().add(panelCenter, BorderLayout.CENTER);
    getContentPane().add(panelSouth, BorderLayout.SOUTH);
    panelSouth.add(btnConfig, null);
    panelSouth.add(btnCancel, null);
    panelSouth.add(btnBack, null);
    panelSouth.add(btnNext, null);
    lblNorth.setIcon(melnodorImage);
    
    
    scrollAvailableUpdates.getViewport().add(listAvailableUpdates, null);
    scrollAvailableMirrors.getViewport().add(listMirrors, null);
    panelCenter.add(panelFirst,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    
    getContentPane().add(panelWest, BorderLayout.WEST);
    panelWest.add(lblImage, null);
   
    getContentPane().add(lblNorth, BorderLayout.NORTH);
    scollTxtDownloadInfo.getViewport().add(textAreaDownloadMessages, null);
    panelDownload.add(scollTxtDownloadInfo,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
    panelDownload.add(progressDownload,  new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    panelDownload.add(lblDownloadInfo,  new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(50, 5, 10, 5), 0, 0));
    panelFirst.add(scrollAvailableUpdates,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    panelFirst.add(scrollAvailableMirrors,  new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    panelFirst.add(lblInfoText,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The size is clamped to the screen before centering so the offsets are never negative; for
    // example, a 1024x768 screen puts the 655x360 dialog at (184, 204).
    Dimension frameSize = this.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    this.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height -
        frameSize.height) / 2);
  }



  /**
   * Manual entry point: it sets the default locale to France, then runs the full flow with a new,
   * never shown JFrame as owner.
   */
  public static void main(String[] args) {
java.util.Locale.setDefault(java.util.Locale.FRANCE);
  
    new UpdateDialog(new JFrame());
  }

  private void hideWorkingDialog() {
   waitingDialog.setVisible(false);
	
}

/**
 * setListData gets a separate Vector in the same order, so later changes to the source list do not
 * reach the JList.
 */
public Vector arrayListToVector(ArrayList list){
	    Vector result = new Vector();
	    for(int i = 0; i<list.size();i++) {
	    	result.add(list.get(i));
	    }
	    return result;
	    
}
  
/**
 * Fills both lists from a parsed descriptor and is called from CheckerThread. A null descriptor
 * shows the no-updates String in both lists and returns without touching availableUpdates and
 * without showing a message box.
 */
private synchronized void setInfo(AvailabelUpdateInfo _info){
	this.info = _info;

    if(_info == null){
  	  String[] noUpdates = {res.getString("_There_are_no_updates")};
  	  listAvailableUpdates.setListData(noUpdates);
  	  listMirrors.setListData(noUpdates);
  	  return;
    }

    getWidth();
    try {
    	((UpdaterListModel)listAvailableUpdates.getModel()).clearListModel();
        ((UpdaterListModel)listMirrors.getModel()).clearListModel();
    	
    }catch(ClassCastException ex) {
        // Reached when an earlier setListData has replaced the model, as after a no-updates
        // placeholder; clearing is then skipped.
        System.err.println("the list is empty, no updates so the model is not UpdaterListModel");
    }
    
    if(info.Announcement != null && info.Announcement.length() > 200){
    }

    Iterator iter = info.updates.iterator();
    boolean first = true;
    while(iter.hasNext()){
      AvailabelUpdateInfo.Update u = (AvailabelUpdateInfo.Update)iter.next();
      System.err.println("u.from -- > " + u.from);
      System.err.println("currentVersion.toString()--> " + currentVersion.toString());
      // Only updates whose from field equals the installed version string are offered; for
      // example, an update from 2.1 is kept only when currentVersion prints 2.1.
      if(u.from.equals(currentVersion.toString())){
        availableUpdates.add(u);
        ((UpdaterListModel)listAvailableUpdates.getModel()).addElement(u);
        System.out.println("updates.add(u) <-= here");
        // The first matching update fills the mirror list, so the user can choose a mirror and
        // press Next without first picking an update.
        if(first){
          first = false;
          // insert mirrors...
          listMirrors.setListData(arrayListToVector(u.addresses));
        }
      }
    }
    // With no match, both lists get a String placeholder, which makes the selection handlers
    // disable navigation. The message box is queued on the event thread.
    if(availableUpdates.size() == 0) {
    	hideWorkingDialog();
    	 String[] noUpdates = {res.getString("_There_are_no_updates")};
    	  listAvailableUpdates.setListData(noUpdates);
    	  listMirrors.setListData(noUpdates);
    	Runnable message = new Runnable() {

			public void run() {
				JOptionPane.showMessageDialog(UpdateDialog.this, MessageFormat.format(res.getString("There_is_still_no"), currentVersion.toString()));

			}

		};
    		SwingUtilities.invokeLater(message);
    }
    else {
    	// UpdaterListModel fires no change events, so the lists are revalidated and their UI
    	// reinstalled to make them read the model again.
    	listAvailableUpdates.validate();    	
        listMirrors.validate();
        listAvailableUpdates.updateUI();
        listMirrors.updateUI();
    }
    
   
}

/**
 * Unless uninstalling, the finished download must exist, or this throws before anything is copied.
 * It copies the file at ego.getMyJar() into the working directory as autoupdate2.jar, saves the
 * installer properties, then runs a command chosen for the operating system.
 */
private void startInstallerProccess(boolean uninstall) throws Exception {
	if(!uninstall){
		if(downloadProcess.result == null){
			throw new Exception("DEBUG : Downloaded file is null");
		}
		
	}

	File newUpdater;
	File userDir;
	File updater;

	updater = new File(ego.getMyJar());
	
	userDir = new File(System.getProperty("user.dir"));
	// The launched command on Linux and Mac runs this copy, not the file at ego.getMyJar().
	newUpdater = copyFile(updater,userDir,"autoupdate2.jar");

	AutoupdaterProperties props = new AutoupdaterProperties(userDir);
	
	
    String path = System.getProperty("java.home");
	// The saved values are the JRE bin folder, the copied jar, the downloaded file (empty when
	// uninstalling) and the uninstall flag.
	props.setAndSave(path + File.separator + "bin",newUpdater.getAbsolutePath(),(!uninstall)?downloadProcess.result.getAbsolutePath():"" ,uninstall);

	try{
		
	    IPreferences.getInstance();	    
        File execute = null;
	    String command = null;
	    
	    // Windows runs the launcher from the working directory, quoted so spaces survive. Linux
	    // runs the java under jre/bin, relative to the process's working directory. Mac runs java
	    // found on the PATH, with dock name and icon options.
	    if(IPreferences.IS_WINDOWS){
	    	System.out.println("Windows envoirment found");
	    	execute = new File(userDir,EXECUTABLE_WINDOWS);
	    	command = "\"" + execute.getAbsolutePath() + "\"";
	    		
	    }else if(IPreferences.IS_LINUX){
	    	System.out.println("Linux envoirment found");
	    	 execute = new File(userDir,"autoupdate2.jar");
		     command = "jre/bin/java -jar autoupdate2.jar";
	    	
	    }else if(IPreferences.IS_MAC){
	    	System.out.println("Macintosh envoirment found");
	    	execute = new File(userDir,"autoupdate2.jar");
		     command = "java -Xdock:name=\"Autoupdate\" -Xdock:icon=autoupdate.icns -jar autoupdate2.jar";
	    	
	    }
	    
	    // After exec returns, the JVM exits immediately. An unrecognized system leaves both values
	    // null, so only an error box appears and the dialog stays open; an IOException from exec
	    // is only printed.
	    if (execute != null && command != null){
            System.out.println("Executing command - > " + command);
	    	Runtime.getRuntime().exec(command);
		    System.exit(0);
	    }else{
	    	JOptionPane.showMessageDialog(this, "Error in finding your operation system executable " , "Error" , JOptionPane.ERROR_MESSAGE);
	    }
		
		
		
	}catch (IOException ex){
		ex.printStackTrace();
	}
    



}

/**
 * If the settings are still not configured after the settings dialog, the wizard is disposed.
 */
public void btnConfig_actionPerformed(ActionEvent e) {
	NetworkSettingsConfuguratorDlg dlgPrefs = new NetworkSettingsConfuguratorDlg(this, true);
	
	dlgPrefs.setVisible(true);
	 if (!prefs.isNetworkSettingsConfigured()) {
		 try{
			 dispose();
		 }catch(Exception ex){}
	 }
	
	
}

public void btnCancel_actionPerformed(ActionEvent e) {
	confirmClosing();
}

/**
 * Step 2 swaps the selection page back in and returns to step 1. Step 3 asks for confirmation
 * first, because a download already exists.
 */
public void btnBack_actionPerformed(ActionEvent e) {
	switch(currentStep) {
		case 2:
		    panelCenter.removeAll();
		    panelCenter.add(panelFirst,   new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
		            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
		    panelCenter.validate();
		    panelCenter.repaint();
		    btnBack.setEnabled(false);
		    btnNext.setText(res.getString("Next"));
		    currentStep--;
		    break;
		case 3:
		{
	       int result = JOptionPane.showConfirmDialog(this, res.getString("You_have_already"), "Confirm", JOptionPane.YES_NO_OPTION);
		   if(result == JOptionPane.YES_OPTION) {
			   currentStep--;
			   // Step 3 drops to 2 and recurses, so one confirmed click goes all the way back to
			   // the selection page.
			   btnBack_actionPerformed(e);
		   }
		   break;
		}
	}
	

}


/**
 * The early return ignores calls that would not change visibility. Hiding the wizard raises the
 * current download's stop flag, which the read loop checks before each chunk, so closing the
 * dialog ends a running transfer.
 */
public void setVisible(boolean visible) {
	if(isVisible() == visible) return;
   super.setVisible(visible);
   if(!visible && downloadProcess != null)
   try {
	System.err.println("INTERUPTING THE THREAD");
	downloadProcess.stop = true;
    }catch(Exception ex) {ex.printStackTrace();}
}

/**
 * Resets the download page to its pre-download text, with an empty label and zero progress; used
 * on entering step 2 and before a retry.
 */
private void initDownloadPanel() {
	textAreaDownloadMessages.setText(res.getString("Click_download_button1"));
	lblDownloadInfo.setText("");
	progressDownload.setString("");
	progressDownload.setValue(0);
}

/**
 * Step 1 swaps in the download page, step 2 starts the download, and step 3 checks the EULA and
 * launches the installer or retries the download.
 */
public void btnNext_actionPerformed(ActionEvent e) {
	
	switch(currentStep){
	case 1:
		// Without a selected mirror, the click does nothing and the step stays at 1.
		if(listMirrors.getSelectedValue() != null) {
		    panelCenter.removeAll();
		    panelCenter.add(panelDownload,   new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
		            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
		    panelCenter.validate();
		    panelCenter.repaint();
		    btnBack.setEnabled(true);
		    btnNext.setText(res.getString("Download"));
		    initDownloadPanel();
		    currentStep++;
		}
		break;
	case 2:
		try {
			// Any exception while creating or starting the thread leaves currentStep at 2, so the
			// click can be repeated.
			downloadProcess = new DownloadProcess((AvailabelUpdateInfo.Address)listMirrors.getSelectedValue());
		    downloadProcess.start();
		    currentStep++;			
		}catch(Exception ex1){ }
		
		break;
	case 3:
		 // success only means the transfer ended without an exception. A size or checksum mismatch
		 // still leaves result null, and the null check below handles that.
		 if(downloadProcess.success) {
			     String eula =((AvailabelUpdateInfo.Address)listMirrors.getSelectedValue()).getAvailableUpdateInfo().getEula();
			     EulaAcceptDlg dlg = new EulaAcceptDlg(this,eula);

			     // A null or blank EULA skips the acceptance dialog. A non-blank one must be
			     // accepted, or installation stops and the step stays at 3.
			     boolean mustAccept = eula != null && eula.trim().length() > 0;
			     if(mustAccept)  dlg.setVisible(true);

			     if((!dlg.isAccepted()) && mustAccept) {
			       JOptionPane.showMessageDialog(this, res.getString("Can_not_start"), "Error", JOptionPane.ERROR_MESSAGE);
			       break;
			     }
			     File downloadedFile = downloadProcess.result;
		    	 
			     if(downloadedFile == null) 
			    	 { System.out.println("NULL returned!!!");
			           break;}
			     
			     System.out.println("Closing the current application. Starting the installer.");
			     
			     File target = this.target;
			     File updater =  new File(ego.getMyJar());
			     String command = "java -jar \"" + updater.getAbsolutePath() + "\" " + 
		     		(target.getAbsolutePath() + " " + "\"" + downloadedFile.getAbsolutePath()) + "\"";
			     
			     String path = java.lang.System.getProperty("java.home");
			     if(path != null) {
			       command = path + java.io.File.separator + "bin" + java.io.File.separator + command;
			     }

                 try {		     
			                startInstallerProccess(false);
			     }catch(Exception ex) {
			    	 ex.printStackTrace();
			     }
		 }else {
			 // After a failed download, the page is reset and the step goes back to 2; the
			 // recursive call then starts a fresh DownloadProcess from the same mirror selection.
			 initDownloadPanel();
			 currentStep--;
			 btnNext_actionPerformed(e);
		 }
		break;
	}
}


/**
 * Next is enabled only while an Address is selected; the String placeholder makes the cast throw
 * and disables it.
 */
public void listMirrors_valueChanged(ListSelectionEvent e) {
	try{
       AvailabelUpdateInfo.Address address = ((AvailabelUpdateInfo.Address)listMirrors.getSelectedValue());
       btnNext.setEnabled(address!= null);
	}catch(Exception ex){
      btnNext.setEnabled(false);	
	}
}

/**
 * Clearing the update selection forces the wizard back to step 1 through the step-2 branch of
 * Back. Choosing an update reloads the mirrors from its addresses. The placeholder String makes
 * the cast throw and disables both buttons.
 */
public void listAvailableUpdates_valueChanged(ListSelectionEvent e) {
	try {
	   AvailabelUpdateInfo.Update update = (AvailabelUpdateInfo.Update)listAvailableUpdates.getSelectedValue();
	   if(update == null) {currentStep=2;btnBack_actionPerformed(null);}
	   else
		   listMirrors.setListData(arrayListToVector(update.addresses));
	}catch(ClassCastException ex) {
		btnNext.setEnabled(false);
		btnBack.setEnabled(false);
   } 
}

/**
 * A close the user does not confirm is dropped before super sees it. Every other event, including
 * a confirmed close, first records that the first run is over; from then on, checkForRights sends
 * an unregistered product to the registration prompt.
 */
public void processWindowEvent(WindowEvent e) {
  if((e.getID() == WindowEvent.WINDOW_CLOSING) && !confirmClosing()) return;
  prefs.setFirstRun(false);
  super.processWindowEvent(e);
}
  
/**
 * Keeps the default label rendering and only adds an icon by item type: mirrors, updates, and the
 * String placeholder, which gets the highlighted close icon.
 */
class UpdatesCellRenderer extends DefaultListCellRenderer {

  public Component getListCellRendererComponent(JList list,
      Object value,           // value to display
      int index,              // cell index
      boolean isSelected,     // is the cell selected
      boolean cellHasFocus)  {

     Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

     if(c instanceof JLabel) {

       JLabel comp = (JLabel)c;
       if(value instanceof AvailabelUpdateInfo.Address) {
         comp.setIcon(mirrorIcon);
       }
       if(value instanceof AvailabelUpdateInfo.Update) {
         comp.setIcon(updateIcon);
       }
       if(value instanceof String) {
           comp.setIcon(cancelIconOver);
         }


       }

     return c;
    
    }
  
  }



/**
 * A Vector-backed model that ignores listener registration. Adds and clears raise no
 * ListDataEvent, so the owning JList must be refreshed by hand, as setInfo does.
 */
class UpdaterListModel implements ListModel {
  private java.util.Vector elements = new java.util.Vector();
  public int getSize() {
    return elements.size();
  }

  public Object getElementAt(int index) {
    return elements.get(index);
  }

  public void addListDataListener(ListDataListener l) {
    
  }

  public void removeListDataListener(ListDataListener l) {
   
  }
  
  public void addElement(Object element) {
    elements.add(element);
  }
  
  public void clearListModel() {
    elements.removeAllElements();
  }
}


/**
 * Installed as the JVM-wide default when the proxy needs credentials; it answers every
 * authentication request with the same stored user name and password.
 */
class SimpleAuthenticator extends Authenticator {
  private String username;
  private String password;

  public SimpleAuthenticator(String username, String password) {
    this.username = username;
    this.password = password;
  }

  protected PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(username, password.toCharArray());
  }
}



  /**
   * Downloads one mirror's file on its own thread. Its public fields are the channel back to the
   * event thread: result holds the verified file or null, success marks a transfer that ended
   * without exception, and stop asks the read loop to end.
   */
  class DownloadProcess extends Thread {

	  public File result = null;
	  public boolean success = false;
	  public boolean stop = false;
	
	  final AvailabelUpdateInfo.Update update;
	  final AvailabelUpdateInfo.Address addr;
	
	  /**
	   * The Update is taken from the Address itself, so the expected size and checksum always
	   * belong to the chosen mirror.
	   */
	  DownloadProcess(AvailabelUpdateInfo.Address _addr) {
	  update = _addr.update;
	  addr = _addr;
	  }
	
	  public void run() {
	    result = download(update, addr);
	  }
	  
	
	  /**
	   * Derives a file name from the URL and writes the download into the temp folder, updating
	   * the message pane, label and progress bar after each chunk. It then verifies the length and
	   * checksum. It returns the file only when both match update.size and update.checksum;
	   * otherwise it deletes the file and returns null.
	   */
	  public synchronized File download(AvailabelUpdateInfo.Update update, AvailabelUpdateInfo.Address addr) {
		String downloadedFileName = addr.url.toExternalForm();
		 
		btnNext.setEnabled(false);
		btnBack.setEnabled(false);

		System.out.println("URL to download --> " + downloadedFileName);
		  
		// The name is the text after the last slash or backslash; for example, a path ending in
		// /files/patch.zip gives patch.zip. A URL with neither character uses a random number as
		// the name.
		int p = downloadedFileName.lastIndexOf('/');
		if(p < 0) p = downloadedFileName.lastIndexOf('\\');
		if(p < 0) downloadedFileName = "" + Math.random();
		else downloadedFileName = downloadedFileName.substring(p + 1);
		
		File td = null;
		
		// The temp folder is the parent of a freshly created temp file. If that fails, a temp
		// subfolder of the working directory is used, created when missing.
		try{
		    td = File.createTempFile(downloadedFileName,"").getParentFile();
		}catch(IOException ex) {
			File userDir = new File(System.getProperty("user.dir"));
			td = new File(userDir,"temp");
			System.err.println("Temp dir for download is now --> " + td.getAbsolutePath());
			if(!td.exists())
				if(td.mkdirs()) {
					System.err.println(td.getAbsolutePath() + " do not exists and was created");
				}
		}
		
		File f = new File(td,downloadedFileName);
		total = (int)update.size;
		 String nowDownloadingMessage = res.getString("Now_downloading_info");
		 String downloadingMessage = res.getString("Downloaded_info");
		// Sizes are shown in MiB, cut rather than rounded to two decimals; for example, 3000000
		// bytes gives 2.86102294921875 and then 2.86. A value with fewer decimals, such as 1.5,
		// makes substring throw and is kept as is.
		String updateSizeS = Double.toString((update.size / (1024.0 * 1024.0)));
		try{updateSizeS = updateSizeS.substring(0,updateSizeS.indexOf(".") + 3);   }catch(Exception ex1){}
		String messageText = MessageFormat.format(nowDownloadingMessage,update.from,update.to,updateSizeS);
			  
		textAreaDownloadMessages.setText(messageText);
		progress = 0;
			  
		String sze;
			  
		if(total > 0) sze = Float.toString(total); 
		else  sze = "";
			  
			  InputStream in = null;
			  FileOutputStream out = null;
			  try {
			    in = new BufferedInputStream(addr.url.openStream());
			    out = new FileOutputStream(f);
			    // Reads 200-byte chunks until read returns zero or less, or until stop is raised;
			    // each chunk advances progress and refreshes the label.
			    byte[] buf = new byte[200];
			    String sD1 = "";
			    String sD2 = Double.toString(Double.parseDouble(sze) / (1024 * 1024));
			    try{ sD2 = sD2.substring(0,sD2.indexOf(".") + 3); }catch(Exception ex3){}
			    
			    while (true) {
			      if(stop) {break;};
			      int n = in.read(buf);
			      if (n <= 0) break;   
			      out.write(buf, 0, n); 
			      progress += n;
			      sD1 = Double.toString(progress / (1024.0 * 1024.0));
			      try{
			    	sD1 = sD1.substring(0,sD1.indexOf(".") + 3);  
			      }catch(Exception ex2) {}
			      String dwText = MessageFormat.format(downloadingMessage, sD1 ,sD2);
			      lblDownloadInfo.setText(dwText);
			      // A percentage is set only when the size is known; for example, 150000 of
			      // 3000000 bytes gives 5.
			      if(total > 0)
			        progressDownload.setValue((int)((100 * progress) / total));
			  	    }
			    in.close();
			    out.flush();
			    out.close();
			    // This also runs after a stop request has broken the loop early; the length check
			    // below then rejects the partial file.
			    success = true;
			    progress++;
			  } catch (Exception ex) {
				ex.printStackTrace();
				String errorMessage = res.getString("Error_message_in_download");
				textAreaDownloadMessages.setText(textAreaDownloadMessages.getText() + "\n" + MessageFormat.format(errorMessage, ex.getLocalizedMessage()));
				progressDownload.setString(res.getString("Error_while"));
				progressDownload.setStringPainted(true);
			    success = false;
			    stop = true;
			  }finally {
				// The buttons come back on every outcome; the Next label tells whether a retry or
				// an install follows.
				try{ if(in != null) in.close(); if(out != null) out.close(); }catch(IOException ex4){}
				btnNext.setEnabled(true);
				btnBack.setEnabled(true);
				if(!success) 
					btnNext.setText(res.getString("Re_download"));
				else 
				    btnNext.setText(res.getString("Install_Update"));
			  }
			 
			  if(success) {
			    long size = f.length();
			    String checksum = checkSumFinder.checkSum(f);
			    // The file must match both the expected byte length and the checksum, compared
			    // ignoring case.
			    if((size == update.size) && checksum.equalsIgnoreCase(update.checksum)) {
			      String successMessage = res.getString("Download_success_message");
			    			 
			      textAreaDownloadMessages.setText(successMessage);
			      btnNext.setEnabled(true);
			      return f;
			    } else {
			    	textAreaDownloadMessages.setText(res.getString("The_file_size_or") + " " +
			    		                             res.getString("Required_size") + " "   +
			    		                             update.size + " " + ", checksum " + " " +
			    		                             update.checksum + ", "   +
			    		                             res.getString("Downloaded_size") + " " 
			    		                             + size + ", checksum " + checksum +
			    		                             res.getString("_Press_cancel_"));
			    	// The rejected file is deleted and Next disabled, leaving only Back or Close.
			    	f.delete();
			    	btnNext.setEnabled(false);
			    }
			   
			  }
			  else {f.delete();}
			  return null;
		}
	
	  
	}

	 /**
	  * Runs the server check off the event thread. It posts the registration data, requires
	  * message=email_ok in the reply, and then reads the first descriptor URL that parses. It
	  * reports every failure in a message box and always hides the waiting dialog when it ends.
	  */
	 class CheckerThread extends Thread{
	

		/**
		 * Set by stopWork; each check returns before the next network step or before setInfo
		 * touches the lists.
		 */
		private boolean stoped = false;
		
		public void run() {
			String melnoDorHostName = prefs.getHostName();
			boolean hasProxy = prefs.useProxyServer();
			String proxy = prefs.getProxyServerAddress();
			int proxyPort = prefs.getProxyServerPort();
			String registeredEmail = prefs.getProductRegisteredEmail();
            System.out.println("registeredEmail found -->" + registeredEmail);
			boolean proxyAuth = prefs.hasProxyAuthentification();
			
			 // The endpoint is built from the host preference over plain HTTP.
			 String scriptURL = "http://" + melnoDorHostName + "/autoupdate/update.php";
			 String productName = prefs.getProductName();
			 
		    
			try {             
				
				if(stoped) return;
				URL server = null;
				AvailabelUpdateInfo availableUpdateInfo = null;
				System.out.println("autoupdate scriptURL -->" + scriptURL);
				server = new URL(scriptURL);
			      
				// The proxy values go into JVM-wide system properties and the default
				// Authenticator, so they also apply to later URL connections in this process,
				// including the downloads.
				if(hasProxy) {
					
			        Properties systemProperties = System.getProperties();
			        systemProperties.setProperty("http.proxyHost",proxy);
			        systemProperties.setProperty("http.proxyPort",Integer.toString(proxyPort));
			        systemProperties.put("proxySet","true");

			        if(proxyAuth){
			          Authenticator.setDefault(new SimpleAuthenticator(prefs.getProxyUserName(),prefs.getProxyPassWord()));
			        }
			      }
				
			      
			      
			      if(stoped){return;}
			      
			      HttpURLConnection connection = (HttpURLConnection)server.openConnection();
			      // setDoOutput makes the request a POST carrying the form body written below.
			      connection.setDoOutput(true);
			      
			      DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			      String content =  "action=validate_registration&registration_email=" +
			      registeredEmail + "&product_name=" + productName + 
			      "&version=" + prefs.getVersion() + "&os_name=" + 
			      System.getProperty("os.name") +
			      "&serial=" + prefs.getSerial();
					
		
				content =  URLDecoder.decode(content,"UTF-8");

			      // the serial is left out of the log
			      System.out.println("POST CONTENT\n" + content.substring(0, content.indexOf("&serial=")) + "&serial=***");
			      dos.writeBytes(content);
			      dos.flush();
			      dos.close();
			      byte[] b = null;
			      // A ConnectException ends the check with an error box. For other read errors, an
			      // HTTP 407 reply shows a proxy error and opens the settings dialog, and
			      // confirming that dialog ends this thread without retrying.
			      try{
			    	  InputStream in = connection.getInputStream();
				      b = in.readAllBytes();
				      in.close();
				   	  if(stoped) return;
			      }catch(ConnectException ex2){
			    	  hideWorkingDialog();
				      JOptionPane.showMessageDialog(UpdateDialog.this,res.getString("Can_not_retrieve"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				      return;
				  }catch(IOException ex2) {
					  hideWorkingDialog();
					  synchronized(this) {					  
		                if (connection.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH){
		             	   JOptionPane.showMessageDialog(UpdateDialog.this,res.getString("Wrong_proxy"),"Error", JOptionPane.ERROR_MESSAGE);
		          	       
		         	       NetworkSettingsConfuguratorDlg dlgConfig = new NetworkSettingsConfuguratorDlg(UpdateDialog.this, true);
		     	           dlgConfig.setVisible(true);
		     	           
		     	           if(dlgConfig.isConfirmed()){
		     	        	  return;
		     	           }
		     	           
		                } 
					  }
				  }
			      
			      if(stoped) return;
			      // The reply body is parsed as a query string; its message value must equal
			      // email_ok, ignoring case, before any update data is read.
			      Hashtable resultValues = convertQueryString(new String(b));
			      
			      String message = (String)resultValues.get("message");
			      
			      System.out.println("RETURNED MESSAGE -->" + message);
			      
			      if(stoped) return;
			      
			      if(message == null){
			    	  hideWorkingDialog();
					  JOptionPane.showMessageDialog(UpdateDialog.this,res.getString("Invalid_responce_from"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					  return;
				  }
			      
			      if(!message.equalsIgnoreCase("email_ok")){
			    	  hideWorkingDialog();
					  JOptionPane.showMessageDialog(UpdateDialog.this,res.getString("Sorry_your_registratoion"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					  
			    	  return;
			      }

				  
				  if(stoped) return;
				  
			      // A single url key parses to a String, so the cast to String[] throws and the
			      // value is wrapped in a one-element array; repeated url keys already arrive as a
			      // String[].
			      String[] returnedUrls = null;
			      try {
			      returnedUrls = (String[])resultValues.get("url");
			      }catch(ClassCastException ex) {
			    	  returnedUrls= new String[1];
					  returnedUrls[0] = (String)resultValues.get("url");
			      }
			      
			      URL[] realURLs = new URL[returnedUrls.length];
			      
			      if(stoped) return;
			      
			      // All URLs are parsed before any is contacted, so one malformed entry throws
			      // into the outer catch and aborts the whole check.
			      for(int i = 0; i < realURLs.length;i++){
			    	  realURLs[i] = new URL(returnedUrls[i]);
			      }
			      
			      if(stoped) return;
			      
			      // Descriptor URLs are tried in the server's order. The first one that parses
			      // ends the loop; each failure shows an error box and moves on to the next.
			      for(int i = 0; i < realURLs.length;i++){
				   try{					   
					  showWorkingDialogMessage("<html><body>" + MessageFormat.format(res.getString("Reading_configuration"), realURLs[i]) + "</body></html>");
		              HttpURLConnection xmlConnection = (HttpURLConnection)realURLs[i].openConnection();
		              InputStream urlInStream = xmlConnection.getInputStream();
		              try{
		              availableUpdateInfo = AvailabelUpdateInfo.readAutoUpdateInfo(urlInStream);
		              }finally{ urlInStream.close(); }
		              break;
				  }catch(Exception ex) {
					  hideWorkingDialog();
				      if ((ex instanceof SocketException) ||
				    		  (ex instanceof IllegalArgumentException) ||
				    		  (ex instanceof FileNotFoundException) ||
				    		  (ex instanceof ProtocolException) || (ex instanceof IOException)){
				    
				        JOptionPane.showMessageDialog(UpdateDialog.this,res.getString("Can_not_retrieve"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);

				      }
				      ex.printStackTrace();
				  }
			    }

			      if(stoped) return;

				  if(availableUpdateInfo != null) {
					  availableUpdateInfo.dump();
				  }
				  if(stoped) return;
				  
				    // setInfo also runs with null when every descriptor failed, which shows the
				    // no-updates placeholder.
				    setInfo(availableUpdateInfo);
			} catch (Exception exception) {
				hideWorkingDialog();					
				JOptionPane.showMessageDialog(UpdateDialog.this,res.getString("Can_not_retrieve"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			    exception.printStackTrace();
				
			}finally{
				// The waiting dialog is hidden on every exit, including the early stoped returns.
				hideWorkingDialog();
			}

	}

		/**
		 * Only sets the flag; work already in a blocking read continues until the next check.
		 */
		public void stopWork() {
			stoped = true;
		}
	}


}
