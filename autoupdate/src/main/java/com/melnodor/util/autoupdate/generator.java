package com.melnodor.util.autoupdate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds an update pack: a zip of the files of the new installation that the old one lacks or
 * that differ from it, the files that the new one no longer has listed for deletion, and the
 * version header last. Exclude.not, a folder named autoupdate and autoupdate.jar are left out.
 */
public class generator {

    final File f_old;
    final File f_new;
    final File f_output;
    /**
     * Collects the from and to versions and the deleted file names; it is written into the zip
     * last.
     */
    final versionInfo info = new versionInfo();

    public generator(File _f_old, File _f_new, File _f_output) {
	f_old = _f_old;
	f_new = _f_new;
	f_output = _f_output;
    }

    /**
     * Synchronized so that one generator instance never writes its output twice at once.
     */
    public synchronized void go() throws Exception {
	info.from = new Version(f_old);
	info.to = new Version(f_new);
	ZipOutputStream zo = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(f_output)));
	// Entry names are relative to the installation root and use "/" separators, e.g. "lib/x.jar".
	addChanged(zo, f_new, "");
	listDeleted(f_old, "");
	// writeTo closes the stream, so the header comes last
	info.writeTo(zo);
	echo("Written " + f_output.getAbsolutePath());
    }

    /**
     * Applied to both trees, so an excluded file is neither added nor listed for deletion.
     */
    static boolean skip(File f) {
	return Exclude.not(f)
	    || (f.isDirectory() && f.getName().equals("autoupdate"))
	    || f.getName().equalsIgnoreCase("autoupdate.jar");
    }

    void addChanged(ZipOutputStream zo, File dir, String path) throws Exception {
	// dir must be an existing directory, because listFiles returns null otherwise.
	File ln[] = dir.listFiles();
	for(int i = 0; i < ln.length; i++) {
	    if (skip(ln[i]))
		continue;
	    String name = path + ln[i].getName();
	    if (ln[i].isDirectory()) {
		addChanged(zo, ln[i], name + "/");
	    }
	    else if (changed(new File(f_old, name), ln[i])) {
		echo("adding " + name);
		zo.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(ln[i]);
		in.transferTo(zo);
		in.close();
		zo.closeEntry();
	    }
	}
    }

    void listDeleted(File dir, String path) {
	File lo[] = dir.listFiles();
	for(int i = 0; i < lo.length; i++) {
	    if (skip(lo[i]))
		continue;
	    String name = path + lo[i].getName();
	    if (lo[i].isDirectory()) {
		listDeleted(lo[i], name + "/");
	    }
	    else if (!new File(f_new, name).isFile()) {
		echo("deleting " + name);
		info.deleteFiles.add(name);
	    }
	}
    }

    boolean changed(File o, File n) throws Exception {
	// A missing old file or a different length counts as changed without reading either file.
	if (!o.isFile() || o.length() != n.length())
	    return true;
	InputStream so = new BufferedInputStream(new FileInputStream(o));
	InputStream sn = new BufferedInputStream(new FileInputStream(n));
	// The new stream is passed before the old one.
	boolean changed = new comparator(f_old, f_new).changed(sn, so, n.length());
	so.close();
	sn.close();
	return changed;
    }

    public void echo(String x) {
	System.out.println(x);
    }
}
