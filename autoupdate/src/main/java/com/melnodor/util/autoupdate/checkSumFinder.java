/*
 * Fingerprints a file by streaming it once through both Adler-32 and CRC-32, and returns
 * "adlerHex.crcHex.byteCount". Two files give the same string only when both checksums and the
 * length agree.
 */
package com.melnodor.util.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

public class checkSumFinder {
    
    public static String checkSum(File src) {
    
	try {
	    Adler32 adler = new Adler32();
	    CRC32 crc = new CRC32();
	    long bytes = 0;
	    FileInputStream in = new FileInputStream(src);
	    byte[] buf = new byte[8000];
	    while (true) {
		int n = in.read(buf);
		if (n <= 0) break;
		adler.update(buf,0,n);
		crc.update(buf,0,n);
		bytes +=n;
	    }
	    in.close();
	    return 
		Long.toHexString(adler.getValue()) +"." +
		Long.toHexString(crc.getValue()) +"." +
		bytes;
	}
	catch(Exception ex) {
	    ex.printStackTrace();
	    System.exit(1);
	    throw new Error();
	}
    }


    public static void main(String[] args) {

	System.out.println(checkSum(new File("D:\\projects\\SVN_PROJECTS\\EXAMPLESOFT_UPDATE\\sources\\2.14\\ime\\IME.jar")));
	System.out.println(checkSum(new File("C:\\Program Files\\Examplesoft\\IM Manager\\IME.jar")));

    }



}
