/*
 * Window shown during installation, with a header logo, a side image, an "Installing" label, a
 * progress bar and a Done button that ends the program. create builds the window, gives it a fixed
 * size, centres it and makes it visible; callers then drive progress through
 * getProgressInstallBar. The Done button starts disabled. Window events go to an empty handler, so
 * the frame does not react to its own close button.
 */
package com.melnodor.util.autoupdate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class FrameInstallApplication extends JFrame {
    static ResourceBundle res =ResourceBundle.getBundle("com.melnodor.util.autoupdate.Res");
    JLabel             lbMajor = new JLabel();
    JPanel             paneSouth = new JPanel();
    JButton            bDone = new JButton();
    JScrollPane        jScrollPane1 = new JScrollPane();
    /**
     * Vertical scroll bar of jScrollPane1, fetched once while the fields initialize.
     */
    JScrollBar         bar = jScrollPane1.getVerticalScrollBar();
    JTextPane          taMinor = new JTextPane();
    int                nl = 0;
    int                limit = 2000;
    int                lc = 0;
    BorderLayout borderLayout1 = new BorderLayout();
    FlowLayout    flowLayout1 = new FlowLayout();
    JPanel        jPanel2 = new JPanel();
    BorderLayout  borderLayout2 = new BorderLayout();
    JPanel        panelImage = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel        labelImage = new JLabel();
    JPanel        panelCenter = new JPanel();
    BorderLayout  borderLayout3 = new BorderLayout();
    JPanel        panelMain = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JProgressBar  progressInstall = new JProgressBar();
    JPanel        panelNorth = new JPanel();
    JLabel labelLogo = new JLabel();
    GridBagLayout gridBagLayout3 = new GridBagLayout();

    /**
     * The three Done button images load from the classpath during field initialization, before the
     * constructor runs jbInit.
     */
    private ImageIcon doneIcon =         new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/finish_off.png")  );
    private ImageIcon doneIconOver =     new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/finish_on.png")   );
    private ImageIcon doneIconDisabled =     new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/finish_dis.png")   );


    /**
     * Layout errors are only printed, so a partly built frame can still result.
     */
    public FrameInstallApplication() {
        try {
            jbInit();
            decorateButtons();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


   private void decorateButtons(){

     // The normal image serves as both the default and the selected icon; the other two images
     // cover the rollover and disabled states.
     bDone.setIcon( doneIcon  );
     bDone.setSelectedIcon( doneIcon );
     bDone.setRolloverEnabled(true);
     bDone.setRolloverIcon(doneIconOver);
     bDone.setDisabledIcon(doneIconDisabled);

   }

    /**
     * Shows the window on its own, with no install work behind it.
     */
    public static void main(String[] args) {
    	create();
    }


    public void setHeaderText(String msg) {
    }

    private void jbInit() throws Exception {

      setIconImage( new ImageIcon( getClass().getResource("/com/melnodor/util/autoupdate/images/update.png") ) .getImage() );

      this.setResizable(false);
      // Makes the bar paint its percentage text over itself.
      progressInstall.setStringPainted(true);
      this.setHeaderText( res.getString("Preparing"));
      this.setTitle(res.getString("Installing_"));
      this.getContentPane().setLayout(borderLayout1);
      lbMajor.setText(res.getString("Installing_"));
      // Starts disabled, so the window cannot be closed through Done until something enables the
      // button.
      bDone.setEnabled(false);
      bDone.setToolTipText(res.getString( "Close_the_updater") );
      bDone.setText(res.getString("Done"));
      bDone.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          bDone_actionPerformed(e);
        }
      });
      paneSouth.setLayout(flowLayout1);
      taMinor.setFont(new Font("Dialog", Font.PLAIN, 12));
      taMinor.setText(res.getString("Starting_"));
      paneSouth.setBorder(BorderFactory.createEtchedBorder());
      jPanel2.setLayout(borderLayout2);
      flowLayout1.setAlignment(FlowLayout.RIGHT);
      panelImage.setPreferredSize(new Dimension(120, 255));
      panelImage.setLayout(gridBagLayout1);
      labelImage.setBorder(BorderFactory.createLoweredBevelBorder());
      labelImage.setText("");
      panelCenter.setLayout(borderLayout3);
      panelMain.setLayout(gridBagLayout2);
      progressInstall.setMinimumSize(new Dimension(10, 24));
      progressInstall.setPreferredSize(new Dimension(148, 24));
      panelNorth.setLayout(gridBagLayout3);
      labelLogo.setText("");
      this.getContentPane().add(paneSouth, BorderLayout.SOUTH);
      paneSouth.add(bDone, null);
      jPanel2.add(lbMajor, BorderLayout.SOUTH);
      jScrollPane1.getViewport().add(taMinor, null);
      this.getContentPane().add(panelImage, BorderLayout.WEST);
      // The side image sits centred and unstretched in its own grid-bag cell.
      panelImage.add(labelImage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      labelImage.setIcon(new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/image.png")));
      this.getContentPane().add(panelCenter, BorderLayout.CENTER);
      panelCenter.add(jPanel2, BorderLayout.NORTH);
      panelCenter.add(panelMain, BorderLayout.CENTER);
      this.getContentPane().add(panelNorth, BorderLayout.NORTH);
      panelNorth.add(labelLogo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      // Weight 1.0 with horizontal fill lets the progress bar stretch across the centre panel; it
      // is anchored to the top, with a 15-pixel gap below and 10 on the right.
      panelMain.add(progressInstall, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 15, 10), 0, 0));
      labelLogo.setIcon(new ImageIcon(getClass().getResource( "/com/melnodor/util/autoupdate/images/header_big.png")));
    }


	/**
	 * Callers set the minimum, maximum and value on this bar to report install progress.
	 */
	public JProgressBar getProgressInstallBar(){
			return	progressInstall;
	}




    public static FrameInstallApplication create() {
        FrameInstallApplication frame= new FrameInstallApplication();

        //Set window size explicitly
        frame.setSize(new Dimension(665, 370));
        // validate frame layout
        frame.validate();
        // Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // The size is clamped to the screen before centering; 665x370 on a 1024x768 screen lands
        // at (179, 199).
        if ( frameSize.height > screenSize.height ) {
          frameSize.height = screenSize.height;} if ( frameSize.width > screenSize.width ) {
          frameSize.width = screenSize.width;}
        frame.setLocation((screenSize.width - frameSize.width) /2, (screenSize.height - frameSize.height) /2);

        //finally show the window
        frame.setVisible(true);

        //return reference to the window
        return frame;
    }



    void bDone_actionPerformed(ActionEvent e) {
        // Ends the whole JVM with status 0, not just this window.
        System.exit(0);
    }

/**
 * Does not call super, so neither the JFrame default close handling nor any registered
 * WindowListener receives window events, and the title-bar close button does nothing.
 */
public  void processWindowEvent(WindowEvent e) {
	
}

  public void echo(String s){	
	
  }

}
