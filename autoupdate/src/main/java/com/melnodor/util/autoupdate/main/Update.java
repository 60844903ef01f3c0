/*
 * Opens the update dialog for a host application window, either directly through proceed or from a
 * shared menu item whose click calls proceed. The window's runtime type, JFrame or JDialog, picks
 * which UpdateDialog constructor runs, and the second proceed also passes a CheckForUpdateFrame on
 * to it.
 */
package com.melnodor.util.autoupdate.main;

import com.melnodor.util.autoupdate.autoupdate.UpdateDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

public class Update {
  /**
   * Shared by all callers: it is made on the first call and reused after that.
   */
  private static JMenuItem item;


  public static JMenuItem getJMenuItemStartingUpdater(final Window parent){
    // Later calls return the cached item, whose listener keeps the window given on the first call;
    // their own parent argument is ignored.
    if(item==null){
      item = new JMenuItem();
      item.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          if(parent!=null){
            System.out.println("Parent Frame is found");
            proceed(parent);
          }else{
            // A null parent fails only when the item is clicked, not when it is created.
            throw new NullPointerException("Can not find parent frame");
          }
        }
      });
    }
    return item;
  }

  public static void proceed(Window appFrame){
    if(appFrame==null){
      throw new NullPointerException("appFrame is null");
    }
    UpdateDialog updateDialog = null;
    // A window that is neither a JFrame nor a JDialog gets no dialog and no exception.
    if(appFrame instanceof JFrame){
      updateDialog = new UpdateDialog((JFrame)appFrame);
    }
    if(appFrame instanceof JDialog){
      updateDialog = new UpdateDialog((JDialog)appFrame);
    }
    if(appFrame == null){
      throw new NullPointerException("JFrame or JDialog only accepted");
    }
  }

  public static void proceed(Window appFrame,CheckForUpdateFrame checkForUpdateFrame){
    if(appFrame==null){
      throw new NullPointerException("appFrame is null");
    }
    UpdateDialog updateDialog = null;
    if(appFrame instanceof JFrame){
      updateDialog = new UpdateDialog((JFrame)appFrame,checkForUpdateFrame);
    }
    if(appFrame instanceof JDialog){
      updateDialog = new UpdateDialog((JDialog)appFrame,checkForUpdateFrame);
    }
    if(appFrame == null){
      throw new NullPointerException("JFrame or JDialog only accepted");
    }
  }


}
