/*
 * Stores serialized objects under string keys in two files in the temporary folder, named after
 * the header: header.index holds a TreeMap from key to record_, header.content holds the values
 * appended one after another. getCache hands out one instance per header from the static Caches
 * map. Every operation first calls open, which loads the index once per path; put appends the
 * value and rewrites the whole index, while get answers from the weak ready map when it can, else
 * seeks to the stored offset and deserializes through the STORED filter.
 */
package com.melnodor.util.autoupdate.autoupdate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.zip.CRC32;

public class Cache implements Map,Serializable
{
  static ResourceBundle res=ResourceBundle.getBundle("com.melnodor.util.autoupdate.autoupdate.Res");

  String header=null;
  /**
   * Path without extension, set by open; clear resets it so the next call reopens.
   */
  transient String currentFile="";
  transient RandomAccessFile objects=null;
  transient Map map=null;

  /**
   * Values put or read in this run, held with weak keys.
   */
  transient WeakHashMap ready=new WeakHashMap();


  private Cache()
  {

  }

  private Cache(String _header)
  {
    this();
    header=_header;
    p("Creating "+header);
  }

  public static Map Caches=new TreeMap();
  /**
   * Repeated calls with the same header return the same instance.
   */
  public static Cache getCache(String _header)
  {
    Cache c=(Cache)Caches.get(_header);
    if(c!=null)
    {
      c.p("Reusing "+_header);
      return c;
    }

    c=new Cache(_header);
    Caches.put(_header,c);
    return c;
  }

  /**
   * Checks only the index, so an expired entry still counts here while get returns null for it.
   */
  public boolean containsKey(Object key)
  {
    try
    {
      open();
      return map.containsKey(key);
    }
    catch(Exception exc)
    {
      err(exc);
      return false;
    }
  }

  public Set keySet()
  {
    try
    {
      open();
      return map.keySet();
    }
    catch(Exception ex)
    {
      err(ex);
      return null;
    }
  }

  /**
   * Each value gets a fresh ObjectOutputStream at the end of the content file, so every record
   * starts with its own stream header and get can open a new ObjectInputStream at its offset.
   * Replacing a key restarts its age and points it at the new copy; the old bytes stay, so the
   * file only grows.
   */
  public synchronized Object put(String key,Object v)
  {
    try
    {
      open();

      record_ entry=(record_)map.get(key);

      if(entry==null)
      {
        entry=new record_();
        entry.pos=objects.length();
        map.put(key,entry);
        p("Adding "+key);
      }
      else
      {
        p("Repleacing "+key+", aged "+entry.age()+" days");
        entry.New();
        entry.pos=objects.length();
      }

      objects.seek(objects.length());

      ObjectOutputStream ow=new ObjectOutputStream(new raOutputStream(objects));
      ow.writeObject(v);
      saveMap();
    }
    catch(IOException io)
    {
      io.printStackTrace();
      // An I/O error mentioning "Bad file" wipes the whole cache through clear.
      if(io!=null&&io.getMessage()!=null&&io.getMessage().indexOf("Bad file")>=0)
        clear();
    }
    catch(Exception exc)
    {
      p("PROBLEM: Cannot put "+key);
      err(exc);
    }

    // Runs even when the write failed, so the value is still served from memory in this run.
    ready.put(key,v);

    return v;
  }

  private void saveMap() throws Exception
  {
    ObjectOutputStream mw=
      new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(currentFile+".index"),8000));

    mw.writeObject(map);
    mw.flush();
    mw.close();
  }

  public synchronized Object get(String key)
  {
    long cp=-17,skip=-17;

    record_ entry=null;
    Object v=ready.get(key);

    if(v!=null)
      return v;

    try
    {
      open();

      entry=(record_)map.get(key);

      if(entry==null)
        return null;

      // Whole days: with an expiration time of 7, an entry 7.9 days old has age 7 and is read; at
      // 8 it is ignored but stays in the index.
      if(entry.age()>cacheExpirationTime)
      {
        p(key+" in "+header+" at "+currentFile+" has age "+entry.age()+" days. Too old, ignored.");
        return null;
      }

      cp=objects.getFilePointer();
      skip=entry.pos-cp;

      // Measured from wherever the last read left the pointer: at 100 with pos 350 it skips 250
      // bytes, at 400 it seeks back to 350.
      if(skip!=0)
      {
        if(skip>0&&skip<Integer.MAX_VALUE)
          objects.skipBytes((int)skip);
        else
          objects.seek(entry.pos);
      }

      ObjectInputStream ois=new ObjectInputStream(new raInputStream(objects));
      ois.setObjectInputFilter(STORED);

      v=ois.readObject();

      p(key+" aged "+entry.age()+" loaded");
    }
    catch(InvalidClassException exc)
    {
      p("Local class not compatible for "+key);
      String m=exc.getMessage();
      if(m!=null)
        p(m);
      return null;
    }
    catch(Exception ex)
    {
      if(entry!=null)
        p("PROBLEM: Cannot get "+key+" pos "+entry.pos);
      else
        p("R=null");
      err(ex);
      return null;
    }

    if(v!=null)
      p(v.getClass().getName());
    else
      p("NULL!!!");

    // empty arrays and collections count as a cache miss
    try
    {
      // Array.getLength throws for anything that is not an array, which sends non-arrays, null
      // included, to the Collection check.
      if(Array.getLength(v)==0)
      {
        p("Zero size array ignored for "+key);
        return null;
      }
    }
    catch(Exception exc)
    {
      if(v instanceof Collection)
      {
        try
        {
          if(((Collection)v).size()==0)
          {
            p("Zero size collection ignored for "+key);
            return null;
          }
        }
        catch(Exception collectionEx)
        {
          return v;
        }
      }
    }

    return v;

  }

  // The files lie in the shared temporary folder: only the classes of the index and plain
  // values are read back.
  static final ObjectInputFilter STORED=ObjectInputFilter.Config.createFilter(
      "java.lang.*;java.util.*;"+record_.class.getName()+";!*");

  /**
   * Returns at once when the index for temp folder plus header is already loaded. A missing index
   * starts an empty TreeMap; opening the content file read-write creates it if absent.
   */
  void open() throws Exception
  {
    // locate the temporary directory through a throwaway temp file
    File tf=File.createTempFile("aupTemporaryFile","b12345");
    File cf=tf.getParentFile();
    tf.delete();
    String fn=cf.getAbsolutePath();
    if(!fn.endsWith("/")&&!fn.endsWith("\\")&&!fn.endsWith(File.separator))
      fn=fn+File.separator;

    fn=fn+header;


    if(map!=null&&fn.equals(currentFile))
    {
      return;
    }

    File f_idx=new File(fn+".index");

    if(!f_idx.exists())
    {
      map=new TreeMap();
      p(" creating ");
    }
    else
    {
      FileInputStream ostream=null;
      try
      {
        ostream=new FileInputStream(f_idx);

        ObjectInputStream ois=new ObjectInputStream(ostream);
        ois.setObjectInputFilter(STORED);
        map=(Map)ois.readObject();
        ois.close();
        ostream.close();
      }
      catch(Exception exc)
      {
        System.out.println("Cant read "+f_idx.getAbsolutePath());
        exc.printStackTrace();

        // an unreadable index starts the cache afresh
        if(ostream!=null)
          ostream.close();

        map=new TreeMap();

        err(exc);
      }
    }


    File f_main=new File(fn+".content");
    objects=new RandomAccessFile(f_main,"rw");
    currentFile=fn;
  }


  /**
   * Creation time in milliseconds and byte offset of the value in the content file, -1 until put
   * sets it.
   */
  class record_ implements Serializable
  {
    long created;
    long pos;

    record_()
    {
      New();
      pos=-1;
    }

    int age()
    {
      long ag=System.currentTimeMillis()-created;
      // Truncated: 1.9 days count as 1.
      return (int)(ag/86400000); // age in days
    }

    void New()
    {
      created=System.currentTimeMillis();
    }

  }


  class _raInputStream extends InputStream
  {
    RandomAccessFile file=null;
    public _raInputStream(RandomAccessFile f)
    {
      file=f;
    }

    public int read() throws IOException
    {
      return file.read();
    }

    public int read(byte[]b) throws IOException
    {
      return read(b,0,b.length);
    }

    /**
     * readFully gives all len bytes or throws; near the end of file it rewinds and falls back to
     * InputStream's byte-by-byte read, which returns what remains or -1.
     */
    public int read(byte[] b,int off,int len) throws IOException
    {
      long pointer;
      pointer=file.getFilePointer();

      try
      {

        file.readFully(b,off,len);
        return len;
      }

      catch(Exception exc)
      {
        file.seek(pointer);
        return super.read(b,off,len);
      }

    }

  }
  class raInputStream extends InputStream
  {
    InputStream file=null;
    public raInputStream(RandomAccessFile f)
    {
      // The buffer may read past the current record, which is why get measures its skip from the
      // actual file pointer.
      file=new BufferedInputStream(new _raInputStream(f),1000);
    }

    public int read() throws IOException
    {
      return file.read();
    }

  }

  class raOutputStream extends OutputStream
  {
    RandomAccessFile file=null;
    public raOutputStream(RandomAccessFile f)
    {
      file=f;
    }

    public void write(int b) throws IOException
    {
      file.write(b);
    }

  }


  /**
   * Counts index entries, expired ones included.
   */
  public int size()
  {
    try
    {
      open();
      return map.size();
    }
    catch(Exception ex)
    {
      err(ex);
      return 0;
    }
  }

  public boolean isEmpty()
  {
    try
    {
      open();
      return map.size()==0;
    }
    catch(Exception ex)
    {
      err(ex);
      return true;
    }
  }

  public boolean containsValue(Object value)
  {
    throw new java.lang.UnsupportedOperationException(
      "Method containsValue() not yet implemented for " +
      getClass().getName()
    );
  }

  /**
   * The key leaves the memory map and the index; its bytes stay in the content file.
   */
  public Object remove(Object key)
  {
    Object v=get(key);
    ready.remove(key);
    try
    {
      open();
      map.remove(key);
      saveMap();
    }
    catch(Exception exc)
    {
      err(exc);
    }

    p("Removed "+key);
    return v;
  }

  public void putAll(Map t)
  {
    Iterator iter=t.keySet().iterator();

    while(iter.hasNext())
    {
      Object k=iter.next();
      put(k.toString(),t.get(k));
    }
  }

  /**
   * Deletes both files and forgets the path, so the next operation starts an empty index.
   */
  public void clear()
  {
    try
    {
      open();

      map.clear();
      ready.clear();
      objects.close();

      map=null;
      objects=null;

      File fm=new File(currentFile+".index");
      File fv=new File(currentFile+".content");

      if(fm.exists()||fv.exists())
      {
        fm.delete();
        fv.delete();

        p(header+" at "+currentFile+" DELETED.");
      }
    }
    catch(Exception exc)
    {
      err(exc);
    }

    currentFile="";
  }

  public Collection values()
  {
    throw new java.lang.UnsupportedOperationException(
      "Method values() not yet implemented for " +
      getClass().getName()
    );
  }

  public Set entrySet()
  {
    throw new java.lang.UnsupportedOperationException(
      "Method entrySet() not yet implemented for " +
      getClass().getName()
    );
  }

  /**
   * Comparing with null or a non-Cache prints a stack trace and gives false.
   */
  public boolean equals(Object o)
  {
    try
    {
      return header.equals(((Cache)o).header);
    }
    catch(Exception ex)
    {
      err(ex);
    }

    return false;
  }

  /**
   * Converts with toString, so a null key throws.
   */
  public Object get(Object key)
  {
    return get(key.toString());
  }

  public Object put(Object key,Object value)
  {
    return put(key.toString(),value);
  }

  public Object getget(String key)
  {
    return get(key);
  }

  public void putput(String key,Object ob)
  {
    put(key,ob);
  }

  public void p(String s)
  {
  }

  /**
   * Serialization writes null in place of any Cache, so each inner record_ goes into the index
   * without its enclosing cache.
   */
  Object writeReplace() throws ObjectStreamException
  {
    return null;
  }


  static CRC32 checksum=new CRC32();
  /**
   * CRC-32 of the string's default-charset bytes, using one shared checksum object.
   */
  public static long getSignature(String x)
  {
    checksum.reset();
    checksum.update(x.getBytes());
    return checksum.getValue();
  }

  public static void main(String[] args)
  {
    Cache c=Cache.getCache("Test");

    System.out.println("I1="+c.get("I1"));
    System.out.println("I2="+c.get("I2"));
    System.out.println("I3="+c.get("I3"));
    System.out.println("must not fine "+c.get("not present"));

    c.put("I1","III1 content");
    c.put("I2","III2 content");
    c.put("I3","III3 content");
    c.put("I2","III2Replaced content");

  }

  private void err(Exception exc)
  {
    exc.printStackTrace();
  }

  /**
   * In days; the default means nothing expires.
   */
  private int cacheExpirationTime=Integer.MAX_VALUE;

  public void setCacheExpirationTime(int cacheExpirationTime)
  {
    this.cacheExpirationTime=cacheExpirationTime;
  }

  public int getCacheExpirationTime()
  {
    return cacheExpirationTime;
  }

}
