/*
 * Walks an old and a new folder tree side by side and prints where they differ. go starts at the
 * two roots. compareFolders pairs children that share a name and are both files or both folders,
 * and compareStructures sends each pair to recursion, to an entry-by-entry archive comparison or
 * to a byte comparison. Children present in only one tree are never visited. All output goes
 * through echo, whose counter limits how much is printed per item.
 */
package com.melnodor.util.autoupdate;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class comparator {

    /**
     * Compares only when there are exactly two arguments that both name existing folders; the
     * usage line is printed only when the argument count is wrong. The closing sleep keeps the
     * output visible for five seconds.
     */
    public static void main(String[] argv) {

	try {
	    if (argv.length == 2) {
		File f_old = new File(argv[0]);
		File f_new = new File(argv[1]);
		if (f_old.exists() && f_new.exists())
		    if (f_old.isDirectory() && f_new.isDirectory()) {
			comparator g = new comparator(f_old, f_new);
			g.go();
		    }
	    }
	    else {
		System.out.println("required parameters: old_version_folder new_version_folder output.jar");
	    }
	}
	catch(Exception ex) {
	    ex.printStackTrace();
	}
	
	try {
	    Thread.sleep(5000);
	}
	catch(java.lang.InterruptedException ex) {
	}
    }
    
    final File f_old;
    final File f_new;
    final File f_output;

    final String sf_old;
    final String sf_new;
    
    int echoCount = 0;
    /**
     * Scratch buffer reused for every archive entry; go is synchronized, so calls on one instance
     * run one at a time.
     */
    ByteArrayOutputStream bo = new ByteArrayOutputStream();

    public comparator(File _f_old, File  _f_new) {
	f_old = _f_old;
	f_new = _f_new;
	f_output = null;

	sf_old = f_old.getAbsolutePath();
	sf_new = f_new.getAbsolutePath();
    }



    /**
     * Prints the trace of any exception that escapes the walk and returns false; returns true
     * otherwise.
     */
    public synchronized boolean go() {

	try {
	    compareFolders(f_old, f_new);
	    return true;
	}
	catch(Exception ex) {
	    ex.printStackTrace();
	}
	return false;
    }


    void compareFolders(File f_old, File f_new) throws Exception {
	if (!f_old.exists()) {
	    echo(f_old.getAbsolutePath() + " is missing.");
	}
	if (!f_new.exists()) {
	    echo(f_new.getAbsolutePath() + " is missing.");
	}
	if (!f_new.exists() || !f_old.exists())
	    {
		return;
	    }
	assert(f_old.isDirectory() && f_new.isDirectory());

	File lo[] =  f_old.listFiles();
	File ln[] =  f_new.listFiles();


	// Each old child is checked against every new child by name, so the cost grows with the
	// product of the two counts. A pair goes on only when Exclude.not returns false for both
	// files.
	for(int i = 0; i < lo.length; i++) {

	    for(int j = 0; j < ln.length; j++) {
		if (lo[i].getName().equals(ln[j].getName())) 
		    if (lo[i].isDirectory() == ln[j].isDirectory()) {
			if (! Exclude.not(lo[i])) {
			    if (!Exclude.not(ln[j]))
				compareStructures(lo[i], ln[j]);
			}
		    }
	    }

	}
    }

    void compareStructures(File f_old, File f_new) throws Exception {
	echo("comparing " + f_old.getAbsolutePath());
	// Resetting here gives each compared item its own allowance of six full messages.
	echoCount = 0;
	assert(f_old.isDirectory() == f_new.isDirectory());
	if (f_old.isDirectory()) {
	    compareFolders(f_old, f_new);
	}
	else {
	    String name = f_old.getName().toLowerCase();
	    // Archives are detected by extension, ignoring case, so "LIB.JAR" counts.
	    if (name.endsWith(".jar") || name.endsWith(".zip")) {
		compareArchive(f_old, f_new);
	    }
	    else {
		compareFile(f_old, f_new);
	    }
	}
    }


    void compareFile(final File o, final File n) throws Exception {
	if (Exclude.not(o) || Exclude.not(n)) {
	    return;
	}

	if (!o.exists()) {
	    echo(o.getAbsolutePath() + " is missing.");
	}
	if (!n.exists()) {
	    echo(o.getAbsolutePath() + " is missing.");
	}
	if (!n.exists() || !o.exists())
	    {
		return;
	    }

	try {
	    // Different lengths are reported once and end the check. Equal lengths are read byte by
	    // byte, and every differing position produces a message, which echo throttles.
	    if (n.length() != o.length() ) {
		echo("    other size " + o.getAbsolutePath());
	    return ;
	    }
	    long i;
	    long len = n.length();
	    InputStream sn = new BufferedInputStream(new FileInputStream(n));
	    InputStream so = new BufferedInputStream(new FileInputStream(o));


	    for(i = 0; i < len; i++) {

		if (sn.read() != so.read()) {
		    echo(("    same length, but different content for " + o.getAbsolutePath()));
		}
	    }
	    sn.close();
	    so.close();
	}
	catch(IOException ex) {
	    ex.printStackTrace();
	}
    }



    void compareArchive(final  File o, final File n) throws Exception {
	if (Exclude.not(o) || Exclude.not(n)) {
	    return;
	}
	if (!o.exists()) {
	    echo(o.getAbsolutePath() + " is missing.");
	}
	if (!n.exists()) {
	    echo(o.getAbsolutePath() + " is missing.");
	}
	if (!n.exists() || !o.exists())
	    {
		return;
	    }
	// Both directions share one counter, so entries missing from either archive are reported
	// within a single limit.
	echoCount = 0;
	_compareArchive(o, n);
	_compareArchive(n, o);

    }

    /**
     * For each entry of o, reopens n and scans from its start for an entry with the same name,
     * then reads both entries fully into bo and compares the byte arrays. A name missing from n is
     * reported and the loop moves to o's next entry.
     */
    void _compareArchive(File o, File n) throws Exception {
	if (Exclude.not(o) || Exclude.not(n)) {
	    return;
	}

	int i;

	ZipInputStream zo = new ZipInputStream(new BufferedInputStream(new FileInputStream(o)));
	ZipEntry z;
    l1:
	while ((z = zo.getNextEntry()) != null) {
	    ZipInputStream zn = new ZipInputStream(new BufferedInputStream(new FileInputStream(n)));
	    ZipEntry zz;
	    while (true) {
		zz = zn.getNextEntry();
		if (zz == null) {
		    echo(z.getName() + " is not found in " + n.getAbsolutePath());
		    zn.close();
		    continue l1;
		}
		if (zz.getName().equals(z.getName())) {
		    // found
		    break;
		}
	    }

	    boolean attn = false;
	    // compare zo & zn
	    bo.reset();
	    while((i=zo.read()) >= 0) {
		bo.write(i);
	    }
	    byte[] bob;
	    bo.close();
	    bob = bo.toByteArray();

	    bo.reset();
	    while((i=zn.read()) >= 0)  {
		bo.write(i);
	    }
	    bo.close();
	    byte[] bon = bo.toByteArray();

	    if (!Arrays.equals(bob, bon)) {
		echo("Unequal content");
	    }
	    else {
		if (attn)
		    echo("Equal content.");
	    }
	    zn.close();
	}
	zo.close();
    }


    /**
     * Returns true at the first differing byte within len bytes; a read error is printed and gives
     * false.
     */
    boolean changed(InputStream sn, InputStream so, long len) {
	try {
	    for(long i = 0; i < len; i++) {
		if (sn.read() != so.read()) {
		    return true;
		}
	    }
	    return false;
	}
	catch(IOException ex) {
	    ex.printStackTrace();
	}
	return false;
    }

    /**
     * Messages 1 to 6 print in full, 7 to 19 print one '+' each, the 20th prints " and more ", and
     * later ones print nothing until the counter is reset.
     */
    void echo(String x) {
	echoCount++;
	if (echoCount < 7) {	    
	    System.out.println(x);
	}
	else {
	    if (echoCount < 20)
		System.out.print('+');
	    if (echoCount == 20)
		System.out.println(" and more ");
	}
    }

}
