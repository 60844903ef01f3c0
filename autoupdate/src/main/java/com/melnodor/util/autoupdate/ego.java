package com.melnodor.util.autoupdate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ResourceBundle;

/**
 * Supports location of our (or parent) jar within the CLASSPATH.
 */

public class ego {
   /**
    * Loaded when the class initializes; a missing bundle makes that initialization fail.
    */
   static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.Res");


    /**
     * Yields the enclosing jar file when updater.class is loaded from a jar; otherwise yields the
     * classpath root folder.
     */
    public static String getMyJar() {
	return file(updater.class.getResource("updater.class"));
    }
    
    public static String file(URL _u) {
	URL u = _u;
	String up = u.toExternalForm();
	String uab = null;
	boolean jar = up.indexOf(".jar!") > 0 || up.startsWith("jar:");
	if (jar) {
	    try {
		// Resolving "/" against a jar URL gives the archive root, e.g. "jar:file:/a/x.jar!/",
		// whose file part "file:/a/x.jar!/" then loses its trailing "!/".
		u = new  URL(u, "/");
		uab = u.getFile();
		if (uab.endsWith("!/"))
		    uab = uab.substring(0,uab.length()-2);
	    }
	    catch(java.lang.Exception exc) {
		exc.printStackTrace();
	    }
	}
	else {
	    uab = up;
	}
	
	// now reflect on uab
	if (uab.startsWith("file:"))
	    uab = uab.substring("file:".length()+1);
	
	// Stripping "file:" plus one more character also drops the leading slash, giving "C:/a/x.jar"
	// on Windows. When that path does not exist, the URL-decoded text with the slash restored is
	// tried, so "%20" becomes a space.
	java.io.File library = new java.io.File(uab);

	if (!library.exists()) {
	    try {
	      library = new java.io.File("/" + URLDecoder.decode(uab, "UTF-8"));
	    }
	    catch(UnsupportedEncodingException ex) {
		library = new java.io.File("/" + uab, "UTF-8");
	    }
	}

	// For a loose class file, climbs five levels from com/melnodor/util/autoupdate/updater.class
	// to reach the classpath root.
	if (!jar) library = library.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();

	// A missing result is only reported; the path is still returned.
	if (!library.exists())
	    System.out.println("PANIC: no library " + library.getAbsolutePath() + " as from " + _u.toExternalForm());

	return  library.getAbsolutePath();
    }

}
