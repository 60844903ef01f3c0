/*
 * A Swing panel lays out a label, a path text field and a "..." button in one row, so the user can
 * type a file or directory path or browse for one. The button opens a JFileChooser that starts at
 * the current text and is shaped by the filter string and selection mode. The chosen absolute path
 * is written back through setFileName. Each setFileName call with a non-null value notifies
 * registered action listeners with a null event. allowNew, selectionMode and filterString are read
 * only when browsing, so changes take effect on the next click.
 */
package com.melnodor.util.autoupdate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JFile extends JPanel {
  /**
   * Supplies the localized suffix of the not-found message shown by the browse handler.
   */
  static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.Res");

    JLabel Label = new JLabel();
    JTextField jFile = new JTextField();
    JButton Browse = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    public JFile() {
        try {
            jbInit();
              } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        Label.setText("Label");
        Browse.setMargin(new Insets(2, 2, 2, 2));
        Browse.setText("...");
        Browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Browse_actionPerformed(e);
            }
        });
        this.setLayout(gridBagLayout1);
        // Only the text field in column 1 has weightx 1.0, so it absorbs all extra width while the
        // label and button keep their preferred widths.
        this.add(Label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 8), 0, 0));
        this.add(jFile, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(Browse, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * The event is never read, which is why choose can pass null. If the user cancels, the method
     * returns and the field stays unchanged.
     */
    void Browse_actionPerformed(ActionEvent e){
       String fileName = getFileName();
       JFileChooser chooser = new JFileChooser(fileName);

       // An empty filter string means no filter is set. Otherwise the same string is passed as
       // both typeFilter arguments.
       if (getFilterString().length() > 0){
          chooser.setFileFilter(new typeFilter(getFilterString(), getFilterString()));
       }

       chooser.setFileSelectionMode(getSelectionMode());

       int returnVal = chooser.showOpenDialog(null);
       if(returnVal !=JFileChooser.APPROVE_OPTION) {
           return;
       }

       String readFile = chooser.getSelectedFile().getAbsolutePath();
       File file = new File(readFile);

       // check existence
       if (!allowNew && !file.exists()){
          JOptionPane.showMessageDialog(null, file.getAbsolutePath() + res.getString("not_found_"));
          return;
       }

       // This is reached for a missing path only when allowNew is true, so a new directory is
       // created before it is stored.
       if (!file.exists() && getSelectionMode() == JFileChooser.DIRECTORIES_ONLY){
          file.mkdirs();
       }

       setFileName(file.getAbsolutePath());
    }

  public void choose(){
     Browse_actionPerformed(null);
  }

  /**
   * A path that exists is stored in absolute form. A missing one is kept as typed, so a missing
   * relative "conf" stays "conf". Listeners fire even if the text did not change.
   */
  public void setFileName(String newFile){
    if (newFile == null){
      return;
    }
    File f = new File(newFile);
    if (f.exists()){
        jFile.setText(f.getAbsolutePath());
    }else{
      jFile.setText(newFile);
    }
    fireActionPerformed(null);
  }

   private boolean allowNew = false;

   public File getFile(){
      return new File(jFile.getText());
   }

   public String getFileName(){
      return jFile.getText();
   }

   public void setText(String newText){
      Label.setText(newText);
   }

   public String getText(){
      return Label.getText();
   }

   public void setEnabled(boolean newEnabled){
     super.setEnabled(newEnabled);
      jFile.setEnabled(newEnabled);
      Label.setEnabled(newEnabled);
      Browse.setEnabled(newEnabled);
   }

   public boolean isEnabled(){
      return super.isEnabled();
   }

   //***************** File Selection

   private int selectionMode = JFileChooser.DIRECTORIES_ONLY;

   public void setSelectionMode(int newSelectionMode){
      selectionMode = newSelectionMode;
   }

   public int getSelectionMode(){
      return selectionMode;
   }

   private String filterString = "";

   public void setFilterString(String newFilterString){
      filterString = newFilterString;
   }

   public String getFilterString(){
      return filterString;
   }

   //********************Action Events

  /**
   * Remove a listener for action events from this component.
   */
  public synchronized void removeActionListener(ActionListener l) {
    // Copy-on-write: a new Vector replaces the field, so a dispatch already iterating the old one
    // is unaffected.
    if ((actionListeners != null) && actionListeners.contains(l)) {
        Vector v = (Vector) actionListeners.clone();
        v.removeElement(l);
        actionListeners = v;
    }
  }

  private transient Vector actionListeners;


  /**
   * Adds the specified action listener to receive
   * action events from this component.
   *
   * @param l the action listener
   */
  public synchronized void addActionListener(ActionListener l) {
    // Duplicates are ignored, so a listener registered twice is still called once per event.
    Vector v = actionListeners == null ? new Vector(2) : (Vector) actionListeners.clone();
    if (!v.contains(l)) {
        v.addElement(l);
        actionListeners = v;
    }
  }

  /**
   * Notifies all registered listeners with the given event.
   */
  protected void fireActionPerformed(ActionEvent e) {
      if (actionListeners == null) {
          return;
      } else {
            // The reference and the count are read once, so listeners added or removed during
            // dispatch take effect only on the next event.
            Vector listeners = actionListeners;
            int count = listeners.size();
          for (int i = 0; i < count; i++) {
                ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
          }
      }
  }

  /**
   * This is checked when browsing. It decides whether missing selections are rejected or accepted,
   * and in directory mode whether they are created.
   */
  public void setAllowNew(boolean allowNew)
  {
    this.allowNew = allowNew;
  }

  public boolean isAllowNew()
  {
    return allowNew;
  }

}
