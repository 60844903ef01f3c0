package com.melnodor.util.autoupdate.components;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class FileUtil {
	/**
	 * Static, so every caller shares one base path and the last setPath wins; the value must end
	 * with "/" because the language code is appended directly.
	 */
	private static String path = "/com/melnodor/util/autoupdate/txt/";
	private static String lang = "en";

	/**
	 * Sets the path of the directory (within jar) for the language specific
	 * files
	 */
	public static void setPath(String path) {
		FileUtil.path = path;
	}

	/**
	 * Set language, viz. en, fr, de, etc. The language-specific directory
	 * below the path is searched in the jar
	 */
	public static void setLang(String lang) {
		FileUtil.lang = lang;
	}

	/**
	 * Load file from the language-specific directory in the jar
	 * 
	 * @param file
	 *             name of the file to load
	 * @return file content or error message if file was not found
	 */
	public static String getStringFromFile(String file) {
		if (file == null)
			return "The file is not specified!";
		StringBuffer txt = new StringBuffer();
		// A leading "/" on the file name is not doubled, and names without .html, .htm, .txt or
		// .rtf get ".txt" appended, e.g. path + "en" + "/" + "intro" gives ".../txt/en/intro.txt".
		String sUrl = path + lang + (file.startsWith("/") ? "" : "/") + file
				+ ((file.toLowerCase().endsWith(".html")
						|| file.toLowerCase().endsWith(".htm")
						|| file.toLowerCase().endsWith(".txt")
						|| file.toLowerCase().endsWith(".rtf"))
								? "" : ".txt");
		try {
			URL url = FileUtil.class.getResource(sUrl);
			BufferedReader bufin = new BufferedReader(
					new InputStreamReader(url.openStream(), "ISO-8859-1"));
			String s;
			while ((s = bufin.readLine()) != null) {
				txt.append(s);
				txt.append("\n");
			}
			bufin.close();
			System.out.println("txt-->" + txt);
		} catch (Exception ex) {
			// Any failure, including a resource missing from the jar, is returned as message text
			// instead of thrown, so callers always get a displayable string.
			return "Can\u0092t find \n'" + sUrl + "'!";
		}
		String text = txt.toString();
		// replace non ASCII chars with HTML Unicode for display; plain text and RTF keep them
		boolean html = sUrl.toLowerCase().endsWith(".html") || sUrl.toLowerCase().endsWith(".htm");
		for (char ch = 128; html && ch < 256; ch++) {
			text = text.replaceAll("" + ch, "&#" + (int) ch + ";");
		}
		System.out.println("TEXT ->" + text);

		return text;

	}
}
