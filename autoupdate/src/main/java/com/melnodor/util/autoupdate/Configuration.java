/*
 * Holds an applicable version, a target version and download locations as public fields; get
 * returns a new instance with all three still null.
 */
package com.melnodor.util.autoupdate;

import java.io.File;
import java.net.URL;

public class Configuration {

	public String applies_to_version = null;
	public String upgrades_to_version = null;
	public URL[] locations = null;

	public Configuration() {
	}

	public static Configuration get(File from) throws Exception {
		Configuration c = new Configuration();
		
		return c;
	}

	

}
