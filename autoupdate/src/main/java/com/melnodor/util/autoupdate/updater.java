/*
 * Applies an update pack to the installation folder the process starts in. The
 * AutoupdaterProperties of that folder give the locale and the pack's path, and
 * versionInfo.verifyVersion checks the pack against the installed version. Every zip entry but the
 * version header is then written over the target, the files the header lists are deleted, and the
 * new major and minor numbers are stored in product.properties. A progress frame advances one step
 * per zip entry and per deletion and enables its Done button at the end; echo writes to the
 * console and to that frame, so frame must exist before the first echo.
 */
package com.melnodor.util.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The installer, started with java -jar autoupdate2.jar in the installation folder: installs the
 * update pack that autoupdate.properties names, removes the files it lists and sets the new version.
 */
public class updater {

    final File target;
    final AutoupdaterProperties props;
    FrameInstallApplication frame;

    public updater(File _target) {
	target = _target;
	props = new AutoupdaterProperties(target);
    }

    public static void main(String[] argv) {
	try {
	    new updater(new File(System.getProperty("user.dir"))).go();
	}
	catch(Exception ex) {
	    ex.printStackTrace();
	    // A failure prints its trace and ends the JVM with status 1.
	    System.exit(1);
	}
    }

    public void go() throws Exception {
	Locale.setDefault(props.getLocale());
	frame = FrameInstallApplication.create();
	File pack = new File(props.getUpdateArchive());
	// The version check comes before any write, so a refused pack leaves the folder as it was.
	versionInfo vi = versionInfo.verifyVersion(pack, target);

	ZipFile zip = new ZipFile(pack);
	int count = 0;
	// The maximum counts the header entry too; it still advances count before being skipped. For
	// example, two files plus the header and one deletion give a maximum of 4, and the bar ends
	// exactly on 4.
	frame.getProgressInstallBar().setMaximum(zip.size() + vi.getDelete().size());
	for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
	    ZipEntry ze = (ZipEntry) e.nextElement();
	    frame.getProgressInstallBar().setValue(++count);
	    if (ze.getName().equals(versionInfo.VHEADER))
		continue;
	    File f = new File(target, ze.getName());
	    echo("writing " + f.getAbsolutePath());
	    // Entries may lie in folders the installation does not have yet, such as docs/added.txt.
	    f.getParentFile().mkdirs();
	    InputStream in = zip.getInputStream(ze);
	    OutputStream out = new FileOutputStream(f);
	    in.transferTo(out);
	    out.close();
	    in.close();
	}
	zip.close();

	for (Iterator i = vi.getDelete().iterator(); i.hasNext(); ) {
	    File f = new File(target, (String) i.next());
	    echo("deleting " + f.getAbsolutePath());
	    f.delete();
	    frame.getProgressInstallBar().setValue(++count);
	}

	// a pack never holds product.properties (Exclude.not), so the new version is set here
	File pf = new File(target, "product.properties");
	Properties p = new Properties();
	InputStream in = new FileInputStream(pf);
	p.load(in);
	in.close();
	// Major and minor come from the pack's target version; all other keys already in the file are
	// loaded and stored again unchanged.
	p.setProperty("product.version.major", Integer.toString(vi.to.getMajor()));
	p.setProperty("product.version.minor", Integer.toString(vi.to.getMinor()));
	OutputStream out = new FileOutputStream(pf);
	p.store(out, "PROGRAM PROPERTIES FILE");
	out.close();

	frame.bDone.setEnabled(true);
    }

    void echo(String s) {
	System.out.println(s);
	frame.echo(s);
    }
}
