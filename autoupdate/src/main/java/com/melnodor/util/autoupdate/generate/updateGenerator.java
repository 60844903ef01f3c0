/*
 * Builds an XML entry for one software update from the generator form's fields and merges it into
 * the update-listing file on disk. generateUpdate writes the update element with its from/to
 * versions, size, checksum, escaped release notes with a release date, one address per server line
 * and a release-date element. updateRelease either creates a new file holding the header, updates
 * root, announcement and that entry, or reads the existing file, replaces or inserts the
 * announcement, and splices the new entry in right after the announcement's closing tag.
 * writeIcons turns icon lines into icon elements, skipping URLs already held by an
 * AvailabelUpdateInfo that readOldInfo loads from the config file.
 */
package com.melnodor.util.autoupdate.generate;

import com.melnodor.util.autoupdate.autoupdate.AvailabelUpdateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

public class updateGenerator{

  /**
   * From/to, size and checksum are written exactly as typed; only the release notes pass through
   * text().
   */
  public static String generateUpdate(frmGenerator frame) {
    StringWriter result = new StringWriter();
    PrintWriter xml = new PrintWriter(result);

    // get notes, from/to, checksum, and file-length from the form
    String from = (frame.taFrom.getText());
    String to = (frame.taTo.getText());
    String size = frame.taLength.getText();
    String checksum = (frame.taChecksum.getText());

    Calendar c = Calendar.getInstance();
    // Calendar months start at zero, hence the +1 so that the third month prints as 3.
    String date = ". Released " +
        c.get(Calendar.YEAR) +
        "." + (c.get(Calendar.MONTH) + 1) + "." +
        c.get(Calendar.DAY_OF_MONTH) + ".";


    xml.println("\n <update from='" + from + "' to='" + to +
                "'\n" +
                "     size='" + size + "' checksum='" + checksum + "'>\n");

    xml.println("    <about>" + text(frame.taRelNotes.
                                 getText()) + date +
                "</about>\n");

    writeAddresses(frame, xml);

    // Same calendar instant as the about text, but ordered day/month/year.
    String releaseDate = c.get(Calendar.DAY_OF_MONTH) + "/" +
        (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);

    xml.println("<releasedate>" + releaseDate + "</releasedate>");

    xml.println(" </update>");
    xml.close();
    // Every single quote becomes a double quote, so from='1.0' is output as from="1.0";
    // apostrophes inside the notes are turned into double quotes as well.
    return result.toString().replace('\'','"');
  }

  /** Release notes and news go into the XML as text, so &, < and > are escaped. */
  static String text(String s) {
    // Ampersands are replaced first so the & of the entities added for < and > is not escaped a
    // second time.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }



  private static void writeAddresses(frmGenerator frame, PrintWriter xml) {
    // The tokenizer treats \r and \n as separators and skips empty tokens, so blank lines give no
    // address element.
    StringTokenizer addr = new StringTokenizer(frame.taServers.getText(), "\r\n");
    while(addr.hasMoreTokens()) {
      String url = addr.nextToken();
      String icon = null;
      int p;

      if (((p = url.indexOf(',')) >= 0)) {
        icon = url.substring(p+1).trim();
        url = url.substring(0, p).trim();
      }

      if (!url.endsWith("/")) {
        url = url + "/";
      }

      xml.print("    <address url='" + url + frame.jOutput.getFile().getName()+"' ");

      xml.println("/>");
    }
  }


  private static void writeIcons(frmGenerator frame , AvailabelUpdateInfo info, PrintWriter xml) {

    StringTokenizer icons = new StringTokenizer(frame.taxIcons.getText(), "\r\n");
    while(icons.hasMoreTokens()) {
      String icon = icons.nextToken();
      String hyperlink = null;
      int p;
      // A line is "icon, hyperlink"; a line with no comma leaves hyperlink null.
      if ((p = icon.indexOf(',')) >= 0) {
        hyperlink = icon.substring(p+1).trim();
        icon = icon.substring(0, p).trim();

        // Swap them if backwards...
        String hh = hyperlink.toLowerCase();
        if(hh.endsWith(".jpg") || hh.endsWith(".gif") || hh.endsWith(".png")) {
          hh = hyperlink;
          hyperlink = icon;
          icon = hh;
        }
      }
      try {


        // Filter icons already used
        boolean present = false;

        // The icon string is parsed as a URL only inside this loop, so with no existing icons
        // every line is written without being parsed.
        Iterator iter = info.icons.iterator();
        while(iter.hasNext()) {
          AvailabelUpdateInfo.Address a = (AvailabelUpdateInfo.Address)iter.next();
          // URLs are compared by their external string form, not by URL.equals.
          if(a.adIcon.toExternalForm().equals(new URL(icon).toExternalForm())) {
            present = true;
            break;
          }
        }

        if(!present) {
          xml.print("    <icon url='"+icon+"' ");

          if(hyperlink != null && hyperlink.trim().length() > 0) {
                xml.print("\n"+
                        "             hyperlink='"+hyperlink+"'");
          }

          xml.println("/>");
        }
      } catch(MalformedURLException ex1) {
        // A line whose icon cannot be parsed gets an XML comment instead of an icon element, and
        // processing goes on with the next line.
        xml.println("<!-- Malformed url "+hyperlink+", ignored -->");
      }
    }
  }


  /**
   * A missing config file gives a fresh, empty info; read errors are printed, and the info is
   * returned as far as it was filled.
   */
  private static AvailabelUpdateInfo readOldInfo(frmGenerator frame) {
    AvailabelUpdateInfo info = new AvailabelUpdateInfo();

    File configFile = frame.jConfig.getFile();
    if (configFile.exists()) {
      try {
        InputStream in = new BufferedInputStream(new FileInputStream(configFile));
        info.read(in);
        in.close();
      } catch (IOException ex){
        ex.printStackTrace();
      }
    }
    return info;
  }

  public static void updateRelease(frmGenerator g) throws IOException {
    String anStart = "<announcement>";
    String anEnd = "</announcement>";
    try {
      File f = g.jConfig.getFile();
      String write;
      // New file: XML header, updates root, the escaped news as the announcement, then this
      // update.
      if (!f.exists()) {
        write = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updates>\n "+
            anStart +
            "\n" +
            text(g.taNews.getText())+" "+
            anEnd +
            "\n" +
            generateUpdate(g) +
            "</updates>\n";
      } else {
        // The character buffer is sized from the file length in bytes; only the chars read are used.
        char c[] = new char[(int) f.length()];
        FileReader fr = new FileReader(f);
        int n = fr.read(c);
        fr.close();
        String old = new String(c, 0, n);
        String now = generateUpdate(g);
        String UTAG = "<updates>";
        int a = old.indexOf(anStart);
        if (a < 0) {
          // With no announcement yet, one is inserted right after the updates opening tag.
          a = old.indexOf(UTAG) + UTAG.length();
          write = old.substring(0, a) +
              anStart +
              text(g.taNews.getText()) +
              anEnd +
              old.substring(a);
        } else {
          // Everything between the opening and closing announcement tags is replaced, and the
          // closing tag and what follows are kept.
          int b = old.indexOf(anEnd, a);
          write = old.substring(0, a + anStart.length()) +
              text(g.taNews.getText()) +
              (old.substring(b));
        }
         // The new entry goes right after the first closing announcement tag, so it sits before
         // any update entries that already follow the announcement.
         int p = write.indexOf(anEnd) + anEnd.length();
         write = write.substring(0, p) + now +
             write.substring(p);
      }
      // The whole file is overwritten; PrintStream hides write errors, so checkError after close
      // is what reports a failed write.
      FileOutputStream out = new FileOutputStream(f);
      PrintStream p = new PrintStream(out);
      p.println(write);
      p.close();
      if (p.checkError())
        throw new IOException("Can not write " + f.getAbsolutePath());
    } catch (IOException ex) {
      // The error is printed and still passed on to the caller.
      ex.printStackTrace();
      throw ex;
    }
  }
}
