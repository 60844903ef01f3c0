/*
 * Holds a major.minor version number. It is read either from product.properties in a folder (keys
 * product.version.major and product.version.minor) or parsed from a string by setVersion. The raw
 * string and the two ints are stored separately: the folder constructor and setVersion fill both,
 * while setMajor and setMinor change only the ints. compareTo, equals and toString use only the
 * ints, and each setter prints the new value to standard output.
 */
package com.melnodor.util.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class Version implements Comparable {
    
    public String version = null;
    private int major;
    private int minor;

    public Version() {
    }

    public Version(File folder) throws Exception {
	this(folder, false);
    }
    

    /**
     * Throws if the folder is missing or is not a directory, if product.properties cannot be
     * opened, or if either key is absent or not an integer.
     */
    public Version(File folder, boolean prompt) throws Exception {
	if (!folder.exists() || !folder.isDirectory()) {
	    throw new Exception("Wrong folder for the version finder: " + folder);
	}

	FileInputStream fos = new FileInputStream(new File(folder, "product.properties"));

	Properties props = new Properties();
	props.load(fos);
	fos.close();

	String majorVersion = props.getProperty("product.version.major");
	String minorVersion = props.getProperty("product.version.minor");

	// Built before parsing, so a missing key gives text like "null.3" in the error below.
	version = majorVersion + "." + minorVersion;
	try {
	    setMinor(Integer.parseInt(minorVersion));
	    setMajor(Integer.parseInt(majorVersion));
	}
	catch(java.lang.NumberFormatException ex) {
	    throw new Exception("Wrong version " + version + " in " + new File(folder, "product.properties"));
	}
    }


    public static void _main(String[] argv)  {
	try {
	    Version v = new Version(new File("."));
	    System.out.println("Version " + v.version);
	}
	catch(Exception ex) {
	    ex.printStackTrace();
	}
    }

    public String getVersion() {
	return version;
    }

    public int getMajor() {
	return major;
    }

    public int getMinor() {
	return minor;
    }

    public void setVersion(String ver) {
	version = ver;
	computeIntegerVersion();
    }

    /**
     * Splits at the first dot only, so "2.14" gives major 2 and minor 14. For "3.1.0" the tail
     * "1.0" is not an integer and NumberFormatException is raised. Text with no dot raises
     * NullPointerException carrying the string.
     */
    public void computeIntegerVersion() {
	int dotIndex = version.indexOf(".");
	    if (dotIndex < 0) {
		throw new NullPointerException("error in version string --> " + version);
	    }
	int major = Integer.parseInt(version.substring(0,dotIndex)) ;
	int minor = Integer.parseInt(version.substring(dotIndex+1));
	setMajor(major);
	setMinor(minor);
    }


    public void setMajor(int major) {
	System.out.println("Major Version int -> " + major);
	this.major = major;
    }
    public void setMinor(int minor) {
	System.out.println("Monor Version int -> " + minor);
	this.minor = minor;
    }


    /**
     * Orders by major, then by minor; a non-Version argument fails the cast with
     * ClassCastException. For example, 11.9 against 1.99 gives 1, because 11 > 1 even though 99 >
     * 9.
     */
    public int compareTo(Object o) {
	Version v = (Version)o;
	if (getMajor() < v.getMajor())
	    return -1;
	if (getMajor() > v.getMajor())
	    return 1;
	if (getMajor() == v.getMajor()) {
	    if (getMinor() < v.getMinor())
		return -1;
	    if (getMinor() > v.getMinor())
		return 1;
	}
	return 0;
    }

    /**
     * Compares one version piece: text that is equal ignoring case gives 0. Otherwise the leading
     * numbers decide by their difference, then the remaining text decides lexically; "2b" against
     * "2a" gives a positive result.
     */
    int compareVersionNode(String xa, String xb) {
	if (xa.equalsIgnoreCase(xb))
	    return 0;
	
	int ia = getIntegerPart(xa);
	int ib = getIntegerPart(xb);
	String sa = getStringPart(xa);
	String sb = getStringPart(xb);
	if (ia != ib)
	    return ia-ib;
	return sa.compareTo(sb);
    }

    /**
     * Parses the leading digits, so "10a" gives 10; a piece that starts with a non-digit parses an
     * empty string and throws NumberFormatException.
     */
    int getIntegerPart(String x) {
	for(int i = 0; i < x.length(); i++) {
	    if (!Character.isDigit(x.charAt(i))) {
		return Integer.parseInt(x.substring(0,i));
	    }
	}
	return Integer.parseInt(x);
    }

    /**
     * Returns the text after the leading digits with all spaces removed, so "0 alpha b" gives
     * "alphab"; input made only of digits gives "".
     */
    String getStringPart(String x) {
	for(int i = 0; i < x.length(); i++) {
	    if (!Character.isDigit(x.charAt(i))) {
		return x.substring(i).trim().replaceAll(" ","");
	    }
	}
	return "";
    }

    
    /**
     * Equal whenever major and minor match, even if the raw strings differ; compareTo runs twice,
     * once for the printed trace.
     */
    public boolean equals(Object o) {
	System.out.println("    Version equals -- > "  + compareTo(o));
	return compareTo(o) == 0;
    }
    
    /**
     * Replaces each non-word character with an underscore, so "2.14 beta" becomes "2_14_beta".
     */
    public String getCleanName() {
	return version.replaceAll("\\W","_");
    }
    
    public static void main(String argv[]) {
	test("1.0.0",  "1.0.1");
	test ("1.0.0.1","1.0.0");
	test ("1.0a", "1.0");
	test ("1.0a", "1.0g");
	test ("11.9", "1.99");
	test ("1","2");
	test("3.1.0","3.1.0 alpha");
	test("3.1.0","3.1.1");
    }
    
    /**
     * Builds both versions through setVersion and checks that compareTo is antisymmetric; the
     * asserts run only when assertions are enabled with -ea.
     */
    static void test(String sa, String sb) {
	Version a = new Version();
	a.setVersion(sa);
	Version b = new Version();
	b.setVersion(sb);
	System.out.println(sa+".compareTo("+sb+") = "+a.compareTo(b));
	
	if (a.compareTo(b) < 0)
	    assert b.compareTo(a) > 0;
	if (a.compareTo(b) > 0)
	    assert b.compareTo(a) < 0;
	if (a.compareTo(b) == 0)
	    assert b.compareTo(a) == 0;
	
    }

    public String toString() {
	return "" + getMajor() + "." + getMinor();
    }

}
