/*
 * Keeps the updater's launch settings in autoupdate.properties inside a given directory. The
 * constructor loads the file if it exists. setAndSave records the Java path, jar, update archive,
 * uninstall flag and the default locale's language, then rewrites the file, and the getters read
 * those keys back.
 */
package com.melnodor.util.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class AutoupdaterProperties {

    
  private final static String fileName = "autoupdate.properties";

  private Properties properties= new Properties();
  
  private File 	  propertyFile ;
  
  /**
   * A missing file leaves the properties empty, and a failed load is only reported, so the getters
   * then return null or defaults.
   */
  public AutoupdaterProperties(File dir) { 
    
	  propertyFile = new File(dir,fileName);

	  if(propertyFile.exists()){
      
	      try {
          FileInputStream in = new FileInputStream(propertyFile);
          try { properties.load(in); } finally { in.close(); }
          System.out.println("autoupdater properties loaded from file ->"+propertyFile.getAbsolutePath());

        }
        catch (IOException ex) {
          System.err.println("error loading properties");
        }
      }

  }
  
  

  
  public    void setAndSave(String javaPath, String autoupdateJar, String updateArchive,boolean uninstall) throws IOException {

    // Only the language is stored, so a French Canada default is saved as "fr".
    Locale locale = Locale.getDefault();
    properties.setProperty("autupdate.java.path", javaPath);
    properties.setProperty("autupdate.jar", autoupdateJar);
    properties.setProperty("autupdate.archive", updateArchive);
    properties.setProperty("autoupdate.locale",locale.getLanguage());
    properties.setProperty("autupdate.uninstall", uninstall? "true":"false");
    // Rewrites the whole file with every current property, including any loaded earlier.
    FileOutputStream out = new FileOutputStream(propertyFile);
    try {
      properties.store(out, "Autoupdater configuration");
    }
    finally {
      out.close();
    }
  }

  
  
  public String getJavaPath() {
    return properties.getProperty("autupdate.java.path");
  }
  
  public Locale getLocale(){

    String locProperty =properties.getProperty("autoupdate.locale");
    if(locProperty !=null) {
        // Rebuilds a language-only Locale, so "de" gives Locale("de"); with no stored value, the
        // JVM default is used.
        Locale locale =  new Locale(locProperty);
        System.out.println("Locale found -- >" +locale);
        return locale;
    }
    
    return Locale.getDefault();

  }

  
  
  public String getAutoupdateJar() {
    return properties.getProperty("autupdate.jar");
  }
  
  public String getUpdateArchive() {
    return properties.getProperty("autupdate.archive");
  }

  public boolean isUninstaller( ) {
		// The constant comes first, so an absent key gives false instead of throwing.
		return "true".equals(properties.getProperty("autupdate.uninstall"));
  }
  
}
