/*
 * Reads an XML description of available updates into plain objects. readAutoUpdateInfo creates an
 * instance and hands the stream to the read method inherited from xmlReader. processDocument takes
 * the first updates element, keeps its announcement and eula text, and passes each update child to
 * addUpdate. addUpdate builds an Update, puts its icon children into the icons set shared by all
 * updates, and gives its address children to addAddress for that update's own list.
 */
package com.melnodor.util.autoupdate.autoupdate;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AvailabelUpdateInfo extends xmlReader
{
  public AvailabelUpdateInfo()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  static ResourceBundle res=ResourceBundle.getBundle("com.melnodor.util.autoupdate.autoupdate.Res");

  public String Announcement="";
  public String eula="";
  /**
   * Update objects in document order; an update whose parsing failed is not added.
   */
  public ArrayList updates=new ArrayList();

  public static class Update
  {
    public String from;
    public String to;
    String about;

    ArrayList addresses=new ArrayList();
    TreeSet xicons=new TreeSet();
    /**
     * -1 marks an unknown size, which getSizeAsString turns into empty text.
     */
    long size=-1;
    String checksum=null;
    Date releaseDate;

    /**
     * Fills the Update_from pattern with from, to, the size text and the date as dd-MM-yyyy, or
     * the bracketed unknown text when no date was parsed.
     */
    public String toString()
    {
      SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");

      return MessageFormat.format(
               res.getString("Update_from"),from,to,
               getSizeAsString(size),
               releaseDate!=null?sdf.format(releaseDate):"["+res.getString("unknown")+"]");
    }
  }

  /**
   * Decimal units, integer division and strict comparisons: 2500000 gives "2 Mb", 1000000 gives
   * "1000 Kb", 1500 gives "1 Kb", 999 gives "999 bytes", and zero or less gives "".
   */
  private static String getSizeAsString(long size)
  {
    String s="";

    if(size>0)
      if(size>1000000L)
      {
        s=(size/1000000L)+" "+"Mb";
      }
      else if(size>1000L)
      {
        s=(size/1000L)+" "+"Kb";
      }
      else
      {
        s=size+" "+"bytes";
      }

    return s;
  }

  public static class Address
  {
    public URL url;
    public URL adIcon;
    public String adText;
    private AvailabelUpdateInfo availabelUpdateInfo;

    Update update;

    public String toString()
    {
      try
      {
        return url.toString();
      }
      catch(Exception ex)
      {
        return "";
      }

    }
    public boolean dirURLonIcon=false;

    public Update getUpdate()
    {
      return update;
    }

    public Address(AvailabelUpdateInfo info)
    {
      availabelUpdateInfo=info;
    }
    public AvailabelUpdateInfo getAvailableUpdateInfo()
    {
      return availabelUpdateInfo;
    }


  };

  /**
   * Ordered and deduplicated by icon URL text, so a later icon with the same URL is dropped and
   * the first entry keeps its update; every element needs a non-null adIcon.
   */
  public TreeSet icons=new TreeSet(
      new    Comparator()
      {
        public int compare(Object o1,Object o2)
        {
          Address a1=(Address)o1;
          Address a2=(Address)o2;
          return a1.adIcon.toExternalForm().compareTo
              (a2.adIcon.toExternalForm());
        }
      });


  public static AvailabelUpdateInfo readAutoUpdateInfo(InputStream s)
  {
    AvailabelUpdateInfo info=new AvailabelUpdateInfo();

    info.read(s);

    return info;
  }

  /**
   * Only the first updates element is read, and the document must have one because its children
   * are walked without a null check.
   */
  public void processDocument(Document d) throws Exception
  {
    int i;
    NodeList nupdates=null;

    NodeList L=d.getElementsByTagName("updates");
    Node update=L.item(0);
    Announcement=seek(update,"announcement/#text");
    if(Announcement!=null)
      Announcement=Announcement.trim();

    eula=seek(update,"eula/#text");
    if(eula!=null)
    {
      eula=eula.trim();
      System.out.println("eula");
    }


    nupdates=update.getChildNodes();
    for(i=0;i<nupdates.getLength();i++)
    {
      Node nupdate=nupdates.item(i);
      if(nupdate.getNodeName().equals("update"))
        addUpdate(nupdate);
    }
  }


  /**
   * One try covers the whole update, so a failure before updates.add, such as an invalid icon url,
   * drops the entire update.
   */
  void addUpdate(Node n)
  {
    try
    {
      int i;

      Update u=new Update();

      u.from=seek(n,"&from");
      u.to=seek(n,"&to");

      u.size=seekInt(n,"&size",-1);
      u.checksum=seek(n,"&checksum");

      u.about=seek(n,"about/#text");

      if(u.about!=null)
        u.about=u.about.trim();

      try
      {
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        // Expects dd/MM/yyyy, e.g. 05/03/2010; other text leaves releaseDate null.
        u.releaseDate=sdf.parse(seek(n,"releasedate/#text"));
      }
      catch (Exception dateEx)
      {
        System.err.println("ERROR SETTING RELEASE DAY FOR STRING "+seek(n,"releasedate/#text"));
      }

      NodeList in=n.getChildNodes();
      for(i=0;i<in.getLength();i++)
      {
        Node ni=in.item(i);
        if(ni.getNodeName().equals("icon"))
        {
          Address a=new Address(this);
          a.adIcon=new URL(seek(ni,"&url"));
          try
          {
            // A missing or bad hyperlink leaves url null but keeps the icon entry.
            a.url=new URL(seek(ni,"&hyperlink"));
          }
          catch(Exception urlEx)
          {
            ;
          }
          a.dirURLonIcon=true;
          a.update=u;
          u.xicons.add(String.valueOf(a.url));
          icons.add(a);
        }

      }


      updates.add(u);

      NodeList addrs=n.getChildNodes();
      for(i=0;i<addrs.getLength();i++)
      {
        Node addr=addrs.item(i);
        if(addr.getNodeName().equals("address"))
          addAddress(u,addr);
      }

    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }


  public void addAddress(Update u,Node n)
  {
    Address l=new Address(this);
    try
    {
      l.adText=seek(n,"#text");
      l.url=new URL(seek(n,"&url"));

      if(l.adText==null||l.adText.trim().length()==0)
      {
        l.adText=l.url.getHost();
      }

      String icon=seek(n,"&icon");
      if(icon!=null)
        l.adIcon=new URL(l.url,icon);
    }
    catch(Exception ex)
    {
    }

    if(l.url!=null)
    {
      l.update=u;
      u.addresses.add(l);
    }
  }

  public void dump()
  {
    System.out.println("Announcement: "+Announcement);
    System.out.println("Updates");
    int i;

    for(i=0;i<updates.size();i++)
    {
      Update e=(Update)updates.get(i);

      System.out.println(e);

      if(e.about!=null)
        System.out.println("  ("+e.about+")");

      int j;
      for(j=0;j<e.addresses.size();j++)
      {
        Object addr=e.addresses.get(j);
        System.out.println("        "+addr);
      }

    }

    Iterator iter=icons.iterator();
    while(iter.hasNext())
    {
      Object item=iter.next();
      System.out.println("    icon "+item);
    }
  }

  public static void main(String[] args)
  {
    try
    {
      InputStream s=
        new URL("http://updates.example/autoupdate/product_updates/ADVM/update.xml").openStream();

      AvailabelUpdateInfo info=AvailabelUpdateInfo.readAutoUpdateInfo(s);
      info.dump();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

  }

  private void jbInit() throws Exception
  {

  }

  public String getEula()
  {
    return eula;
  }

  public String getAnnouncement()
  {
    return Announcement;
  }

}
