package com.melnodor.util.autoupdate;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter of JFile: folders and the names that end with the given extension.
 */
public class typeFilter extends FileFilter {
  private String extension;
  private String description;

  public typeFilter(String extension, String description) {
    this.extension = extension;
    this.description = description;
  }

  public boolean accept(File f) {
    // Folders always pass so the user can browse into them; the suffix test is case sensitive and
    // needs no dot.
    return f.isDirectory() || f.getName().endsWith(extension);
  }

  public String getDescription() {
    return description;
  }
}
