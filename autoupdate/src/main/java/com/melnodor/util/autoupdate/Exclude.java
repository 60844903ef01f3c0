/*
 * Decides whether a file is left out: scripts, names containing a tilde, .bak and .jbx files, two
 * named property files, and anything directly inside a folder named Log, Cache or jre. The file
 * name is lower-cased before the checks.
 */
package com.melnodor.util.autoupdate;

import java.io.File;
import java.util.ResourceBundle;

public class Exclude {

	static ResourceBundle res = ResourceBundle.getBundle("com.melnodor.util.autoupdate.Res");

	public static boolean not(File f) {
		String n = f.getName().toLowerCase();

		if (n.endsWith(".bat") || n.endsWith(".sh"))
				return true;

		if (n.indexOf("~") >= 0)//lower case
			return true;

		if (n.endsWith(".bak")) //lower case
			return true;
		if (n.endsWith(".jbx")) //lower case
			return true;

		if (n.equalsIgnoreCase( "product.properties"   ))
			return true;
		
		if (n.equalsIgnoreCase( "linuxURL.properties"   ))
			return true;
			
		File parent = f.getParentFile();
		if (parent != null) {
				// Folder names are matched case-sensitively, unlike the file name checks, so a
				// folder named "log" is not excluded.
				n = parent.getName();
				if (n.equals("Log"))
						return true;
				if (n.equals("Cache"))
						return true;
				if (n.equals("jre"))
					return true;
		}
		return false;
	}
}
