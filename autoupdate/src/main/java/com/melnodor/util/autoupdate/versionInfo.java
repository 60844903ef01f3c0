/*
 * Describes an update pack as the version it upgrades from, the version it produces and a set of
 * files to delete, stored as java.beans XML in the zip entry named by VHEADER. writeTo encodes the
 * object into that entry. readFrom finds the entry, checks every element and attribute of its XML
 * against the WRITTEN list through checkWritten, and only then decodes it. verifyVersion runs the
 * pre-install checks around readFrom and reports each failure through error, which shows a dialog
 * and throws, so a returned result means all checks passed.
 */
package com.melnodor.util.autoupdate;

// Version information stored in an update pack zip-file

public class versionInfo
{
  static java.util.ResourceBundle res = java.util.ResourceBundle.getBundle("com.melnodor.util.autoupdate.Res");

  static final String VHEADER = "versionInformation.aupService.xml";
  /**
   * These are the mask values for getVersionNumber; any other mask ends in the "Can not extract
   * version number" exception.
   */
  static public final int MAJOR_NUMBER = 1;
  static public final int MINOR_NUMBER = 2;

  /**
   * Returns the major or minor number the Version already holds. The version string only has to
   * contain a dot after its first character, so "1.2" passes while ".2" or "12" throw "Invalid
   * version syntax".
   */
  public int getVersionNumber(Version v, int mask)
      throws Exception
  {
    String version = v.getVersion();
    if (version == null)
        throw new Exception("Versio is not setted in Version object");
    System.out.println("Version found for getVersionNumber " + version);
    int i = version.indexOf(".");
    if (i > 0) {
      switch (mask) {
      case MAJOR_NUMBER:
        return v.getMajor();
      case MINOR_NUMBER:
        return v.getMinor();
      }
    }
    else throw new Exception("Invalid version syntax");
    throw new Exception("Can not extract version number");

  }

  public Version from;
  public Version to;
  /**
   * The XML sees this set as the property "delete" through getDelete and setDelete.
   */
  public java.util.TreeSet deleteFiles = new java.util.TreeSet();

  public versionInfo(){}

  public versionInfo(Version _from, Version _to)
  {
     from = _from;
     to = _to;
  }

  public void writeTo(java.util.zip.ZipOutputStream zo) throws java.io.IOException
  {
      java.util.zip.ZipEntry ze = new java.util.zip.ZipEntry(VHEADER);
      zo.putNextEntry(ze);
      // XMLEncoder.close also closes zo, so this must be the last entry written to the zip.
      java.beans.XMLEncoder xenc = new java.beans.XMLEncoder(zo);
      xenc.writeObject(this);
      xenc.close();
  }


    public static versionInfo readFrom(java.io.File update)
            throws Exception
    {
        java.util.zip.ZipEntry ze = null;
        java.io.FileInputStream fi = new java.io.FileInputStream(update);
        java.util.zip.ZipInputStream zi = new java.util.zip.ZipInputStream(
                                               new java.io.BufferedInputStream(
                                               fi));
        try {
        // Entries are scanned in order and only the first one named VHEADER is decoded; a zip
        // without it yields null.
        while (true) {
            ze = zi.getNextEntry();
            if (ze == null)
                break;
            if (ze.getName().equals(VHEADER)) {
                // The bytes are buffered so the same XML can be checked first and decoded
                // afterwards.
                byte[] xml = zi.readAllBytes();
                checkWritten(xml);
                java.beans.XMLDecoder dec = new java.beans.XMLDecoder(new java.io.ByteArrayInputStream(xml));
                return (versionInfo)dec.readObject();
            }
        }
        return null;
        } finally {
        fi.close();
        }
    }

    /**
     * What writeTo writes: the decoder is handed only our two classes, their properties and
     * public fields, the set's add and references between these objects.
     */
    static final java.util.List WRITTEN = java.util.Arrays.asList(new String[] {
        "java class=java.beans.XMLDecoder", "object class=" + versionInfo.class.getName(),
        "object class=" + Version.class.getName(), "void class=" + versionInfo.class.getName(),
        "void class=" + Version.class.getName(), "void method=getField", "void method=get",
        "void method=set", "void method=add", "void property=from", "void property=to",
        "void property=delete", "void property=version", "void property=major",
        "void property=minor", "java", "string", "int"});

    /** A pack comes from outside, and the XML decoder would create any class and call any method. */
    static void checkWritten(byte[] xml) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        // Rejecting DOCTYPE keeps entity declarations and external DTDs out of the parse.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        org.w3c.dom.NodeList all = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml))
                                    .getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            org.w3c.dom.NamedNodeMap a = all.item(i).getAttributes();
            String tag = all.item(i).getNodeName();
            // Elements without attributes are matched by tag alone, such as string or int values.
            if (a.getLength() == 0 && !WRITTEN.contains(tag))
                throw new Exception("Not an update pack's version information: " + tag);
            for (int j = 0; j < a.getLength(); j++) {
                String name = a.item(j).getNodeName();
                // Each attribute becomes a key such as "object
                // class=com.melnodor.util.autoupdate.Version", which must appear exactly in
                // WRITTEN; an object of any other class fails here.
                String key = tag + " " + name + "=" + a.item(j).getNodeValue();
                // id and idref let the encoder refer to one object several times. They are
                // accepted on every tag except the root java element, whose only free attribute is
                // its version.
                boolean reference = (name.equals("id") || name.equals("idref")) && !tag.equals("java");
                if (!WRITTEN.contains(key) && !key.startsWith("java version=") && !reference)
                    throw new Exception("Not an update pack's version information: " + key);
            }
        }
    }

  public static versionInfo verifyVersion(java.io.File update, java.io.File target)
      throws Exception
  {
     if (!update.exists())
         error("Update file "+ update.getAbsolutePath()+ " is not present.");

     if  (!update.isFile())
         error("Update file must be a file");

     if (!target.exists())
         error("Target folder does not exist!");

     // error always throws, so reaching this line means the update file and the target exist.
     versionInfo vi = readFrom(update);
     Version v = null;
     try { v = new Version(target,true); } catch (Exception ex) { error(ex.getMessage()); }
     if (vi==null || vi.from ==null)
         error("Version information missing in "+ update.getName()+ ". \n" +
                            "This is not a valid update. If you can, report this bug.");
     // A target already at vi.to is accepted as well as one at vi.from.
     if (!vi.from.equals(v) && !vi.to.equals(v)) {
         String msg = "Sorry, but this service pack if for version "+
                      vi.from.version +".\n"+
                      "The target version is "+ v.version+".";
         error(msg);
     }
     return vi;

  }

  public static void error (String msg)
      throws Exception
  {
      System.err.println(msg);
      javax.swing.JOptionPane.showMessageDialog (null, msg+ "\nThe installation is cancelled.", "Fatal error" ,javax.swing.JOptionPane.ERROR_MESSAGE) ;
      // The exception carries no message because the text has already gone to stderr and to the
      // dialog.
      throw new Exception();
  }

  /**
   *
   * Getter of from field
   *
   * @return Version
   */

  public Version getFrom() {
    return from;
  }

  /**
   *
   * Getter of to field
   *
   * @return Version
   */

  public Version getTo() {
    return to;
  }

  /**
   *
   * Setter of from field
   *
   * @param v Version
   */

  public void setFrom(Version v) {
      from = v;
      // XMLDecoder sets the "from" property through this setter, so decoded versions also get
      // computeIntegerVersion; a null v throws NullPointerException here.
      from.computeIntegerVersion();
  }

  /**
   *
   * Setter of to field
   *
   * @param v Version
   */

  public void setTo(Version v) {
      to = v;
      // Decoding the "to" property runs this setter the same way as setFrom.
      to.computeIntegerVersion();
  }

  /** Sets the list of files to delete on removal.
   * @param files new list of files.
   */
  public void setDelete(java.util.TreeSet files) {
      this.deleteFiles = files;
  }
  /**
   * Returns the list of files to delete on removal.
   * @return returns the list of files to delete on removal
   */
  public java.util.TreeSet getDelete() {
      return deleteFiles;
  }

 }
