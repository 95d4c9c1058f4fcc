/*
 * Loads installer jars, given as streams, byte arrays or files, into a URL class loader whose
 * class path grows as jars are added. Stream and byte inputs are first written to temp files, then
 * the File form of addJar2 may swap in a -loadJar override, checks class versions against the
 * running JVM for compatible jars, and calls addFile, which scans class entries, warns about
 * classes already visible with a different CRC or size, and appends the jar's URL. Per-jar
 * bookkeeping is spread over several hashtables keyed by jar name or File. Jar bytes are not kept
 * in memory but reread from disk through readJarFile, which shares the scratch buffer buf with the
 * writers and addFile.
 */
package com.wm.distman.install;

import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class InstallerClassLoader 
  extends URLClassLoader
{
  static URL [] dummyURL;

  protected int currentByte = 0;
  protected String currentFile = null;
  /**
   * ActionListeners called by updateListeners; removeListener drops them by identity.
   */
  protected Vector listeners;

  /*
   * the hashtable holds the timestamp of each jar loaded into
   * this install instance, by jar name
   */
  protected Hashtable jarTable; 

  /*
   * the hashtable holds a JarByteStorage for each jar loaded during
   * this install instance, by jar name
   */
  protected Hashtable jarByteTable; 

  /*
   * the hashtable holds the File objects by jar name
   */
  protected Hashtable jarFileTable;

  /*
   * the hashtable holds the jarName by File objects
   */
  protected Hashtable fileJarTable;

  /*
   * the hashtable holds the File objects by jar name
   */
  protected Hashtable diskJarTable;

  /*
   * access to the installer, kept by the class loader
   */
  protected IInstallerAccess ia;
  /**
   * Scratch buffer reused by both writeJarFile variants' stream copy, readJarFile and addFile's
   * resource comparison, so its contents only matter within a single call.
   */
  protected byte[] buf;
  /**
   * Chunk size in bytes for every read into buf, and the initial capacity of readJarFile's output
   * stream.
   */
  protected final int BUF_SIZE = 16384;
  protected Hashtable java4Hash;
  protected File java4File;
  protected JarFile java4JarFile;

  /**
   * Filled lazily by checkJarClassVersion from java.class.version; the int holds only the integer
   * part, for example "52.0" gives 52, or -1 when the property does not parse.
   */
  private String javaClassVersion;
  private int    javaClassVersionInt;
  /**
   * Built once, on the first loadJarFile call that sees a -loadJar argument; maps a jar's base
   * name without ".jar" to the override File.
   */
  private Hashtable loadJarHash;
  /**
   * Records every class entry addFile scans in a compatible jar under its dotted class name;
   * getLoadedZipEntries reads it back.
   */
  private HashArray classHash;
  /**
   * Static, so shared by every instance: the jar files that have already had their URL added to
   * some loader, used by preventDoubleDipping to detect a repeat.
   */
  private static Set<File> fileLoadedSet;
  /**
   * Class name to the jar file name that first supplied a class not already visible to this
   * loader; used to name the earlier jar in addFile's mismatch warning.
   */
  private Map<String, String> classJarMap;

  public InstallerClassLoader(ClassLoader parent) {
    // The class path starts with only the jar from DistManUtils.createDummyJar; real jars are
    // appended later by addFile through addURL.
    super(
        new URL[] {DistManUtils.createDummyJar()}, parent
    );
    init();
  }

  public InstallerClassLoader() {
    super(
        new URL[] {DistManUtils.createDummyJar()}, Thread.currentThread().getContextClassLoader()
    );
    init();
  }

  public InstallerClassLoader(IInstallerAccess ia) {
    super(
        new URL[] {DistManUtils.createDummyJar()}, Thread.currentThread().getContextClassLoader()
    );
    // Kept here, but the jar-loading methods below use the static DistMan.installerAccess instead
    // of this field.
    this.ia = ia;
    init();
  }

  /**
   * Every constructor calls this; the tables, buffer and maps must exist before any jar is added.
   */
  private void init() {
    listeners = new Vector();
    jarTable = new Hashtable();
    jarByteTable = new Hashtable();
    fileJarTable = new Hashtable();
    jarFileTable = new Hashtable();
    diskJarTable = new Hashtable();
    buf = new byte[BUF_SIZE];
    classHash = new HashArray();
    classJarMap = new HashMap();
  }

  public void addListener(ActionListener aL) {
    listeners.add(aL);
  }

  public void removeListener(ActionListener aL) {
    Enumeration e = listeners.elements();
    while (e.hasMoreElements()) {
      if (e.nextElement() == aL) {
        listeners.remove(aL);
      }
    }
  }
  
  public int getCurrentByte() {
    return(currentByte);
  }
  
  public String getCurrentFile() {
    return(currentFile);
  }

  /**
   * Each listener receives a null event, so it gets nothing from the argument itself.
   */
  protected void updateListeners() {
    Enumeration e = listeners.elements();
    while (e.hasMoreElements()) {
      ((ActionListener)e.nextElement()).actionPerformed(null);
    }
  }

  public int jarTimeStamp(String jarName) {
    Integer i = (Integer)jarTable.get(jarName);
    // -1 means the jar name was never recorded by a successful addJar2.
    if (i == null) return(-1);
    return(i.intValue());
  }

  /*
   * This is used to get the file pointers for the jar files 
   * loaded into this install instance
   */
  public Hashtable getJarFileTable(){
    // Returns the live table, so changes made by callers affect this loader's duplicate check.
    return jarFileTable;
  }

  protected void writeJarFile(File jarFile, InputStream jarStream)
    throws IOException
  {
    DebugLog.println("ICL> new writeJarFile "+jarFile.getAbsolutePath());
    // create a jis for this stream so that we can
    // use it as a buffer of sorts

    InputStream jis = new BufferedInputStream(jarStream);

    BufferedOutputStream bos = new BufferedOutputStream(
        new FileOutputStream(jarFile)
    );

    try {
      int bytesRead = 0;
      // read returns -1 only at end of stream; a zero-length read just loops again.
      while ((bytesRead = jis.read(buf, 0, BUF_SIZE)) > -1) {
        bos.write(buf, 0, bytesRead);
      }
    }
    finally {
      jis.close();
      bos.close();
    }
    ClientLog.println("ICL> writeJarFile size of jar is "+jarFile.length());
  }

  public void addJar2(InputStream jarStream, String jarName,
      int timestamp, boolean compatible
  ) throws IOException {
    DebugLog.println("ICL> (addJar2 #2) : load up "+jarName);
    DistManUtils.logMemoryUsage();

    // An incompatible jar is still written and recorded; the flag only decides whether its URL is
    // added.
    if (!compatible) {
      DebugLog.println("ICL> not compatible");
    }

    File jarFile = null;
    // Temp files go through the installer's TempFilesUtils when one is set, otherwise into the JVM
    // default temp directory.
    TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
    if (tfu == null) {
      jarFile = File.createTempFile("jar", ".jar");
    }
    else {
      jarFile = tfu.createTempFile("jar", ".jar");
    }
    try {
      writeJarFile(jarFile, jarStream);
      // The temp copy is both marked for JVM exit deletion and registered with the installer for
      // deletion.
      jarFile.deleteOnExit();
      DistMan.installerAccess.registerDeleteFile(jarFile);
      addJar2(jarFile, jarName, timestamp, compatible);
    }
    catch (IOException ioe) {
      String msg = 
        DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),
            "InstallerClassLoader.jarException",
            ioe.getLocalizedMessage(),
            jarFile.getAbsolutePath());
      throw new IOException(msg);
    }

  }
 
  public void addJar2(File jarFile, String jarName,
      int timestamp, boolean compatible
  ) throws IOException {
    // A -loadJar override may replace the file before anything else happens, so the tables record
    // the override rather than the given file.
    jarFile = loadJarFile(jarFile, jarName);
    try {
      DebugLog.println("ICL> (addJar2 #3) : load up "+jarName+" from "+
          jarFile.getAbsolutePath());
      DistManUtils.logMemoryUsage();

      // Duplicates are detected by jar name, not by file; a second jar under the same name is
      // silently ignored.
      if (jarFileTable.get(jarName) != null) {
        DebugLog.println("ICL> "+jarName+ " already loaded in, don't load it in again");
        return;
      }

      boolean success = false;
      if (compatible) {
        // When the version check fails the jar is neither added nor recorded, and no exception is
        // thrown; checkJarClassVersion has already registered an installer warning.
        if (checkJarClassVersion(jarFile)) {
          success = true;
          addFile(jarFile, true);
          DistManUtils.logMemoryUsage();
        }
      }
      else {
        success = true;
        addFile(jarFile, false);
      }

      // The four tables are filled together, only after addFile returns without error.
      if (success) {
        jarFileTable.put(jarName, jarFile);
        fileJarTable.put(jarFile, jarName);
        jarByteTable.put(jarName, new JarByteStorage(this, jarFile));
        // Autoboxed to Integer, which jarTimeStamp unboxes.
        jarTable.put(jarName, timestamp);
      }
    }
    catch (Exception e) { 
      String msg = 
        DistManUtils.msg(
            DistMan.installerAccess.getClientResourceBundle(),
            "InstallerClassLoader.jarException2",
            e.getLocalizedMessage(), jarName, jarFile.getAbsolutePath()
        );
      throw new IOException(msg);
    }
  }

  // ........................................................................
  // determine if the memory left is running low

  protected boolean lowMemory() {
    long freeMemory = Runtime.getRuntime().freeMemory();
    long totalMemory = Runtime.getRuntime().totalMemory();
    long usedMemory = totalMemory - freeMemory;
    long minMemoryExpected = 64 * 1024 * 1024;

    // Total is raised to at least 64 MB; for example total 32 MB with 10 MB free gives used 22 MB
    // and 64 - 22 = 42 MB, so not low, while total 128 MB with 4 MB free gives 128 - 124 = 4 MB,
    // below 5 MB, so low.
    totalMemory = totalMemory > minMemoryExpected ? totalMemory : minMemoryExpected;

    // if the difference between the total memory (at least 64mb)
    // and the used memory is less than 5mb then assume a low
    // memory condition

    if ((totalMemory - usedMemory) < (1024 * 1024 * 5)) {
      DebugLog.println("ICL> Low memory detected ...");
      return true;
    }
    else {
      return false;
    }
  }

  // ------------------------------------------------------------------------
  // holds a jar file and reads its bytes from disk on demand

  public static class JarByteStorage {
    InstallerClassLoader loader;
    File jarFile;

    public JarByteStorage(byte[] b) {
      // intentionally does nothing, the bytes are read from the file
    }

    public JarByteStorage(InstallerClassLoader l, File f) {
      this.loader = l;
      this.jarFile = f;
    }

    public void setBytes(byte[] b) {
      // intentionally does nothing, the bytes are read from the file
    }
    public byte[] getBytes() {
      try {
        return(this.loader.readJarFile(this.jarFile));
      }
      catch (IOException io) {
        DebugLog.println(1, "ICL> IO Exception in InstallerClassLoader.JarByteStorage: getBytes (), file " + this.jarFile.getName() + ":" + io);
        return (null);
      }
    }
    public void setJarFile(File f) { 
      this.jarFile = f;               
    }
    public File getJarFile() {
      return this.jarFile;
    }
    public void setInstallerClassLoader(InstallerClassLoader l){
      this.loader = l;
    }
    public InstallerClassLoader getInstallerClassLoader(){
      return this.loader;
    }
  }

  // ........................................................................
  // this is a method to debug the contents of the jarByteTable hashtable 

  protected void debugPrintJarByteTable() {
    DebugLog.println("ICL> jarByteTable now contains:");
    Enumeration e = jarByteTable.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      DebugLog.println("ICL> key: " + key);
    }
  }

  // ........................................................................
  // this is a tool used to debug the contents of a jar file

  public void debugJarFileContents(File jarFile) throws IOException {
    // With compatible false, addFile opens and walks the entries but logs, records and adds
    // nothing.
    addFile(jarFile, false);
  }

  /*
   * Scans the class entries of the jar, warns about classes that were
   * already loaded with different contents, and when compatible adds
   * the jar to the class path of this loader.
   */

  private void addFile( File jarFile, boolean compatible)
    throws IOException
  {
    JarFile jFile = null;
    ClientLog.println(new String[]{"ICL> addFile ",Integer.toString(hashCode())});
    // Classes first supplied by this jar; merged into classJarMap only after the URL has been
    // added.
    Map<String, String> jarMap = new HashMap<String, String>();

    try {
      jFile = new JarFile(jarFile);
      Enumeration e = jFile.entries();
    
      while (e.hasMoreElements()) {
        JarEntry je = (JarEntry)e.nextElement();
        if (compatible) {
          ClientLog.println(
              new String[] {
                  "ICL> entry: ",
                  je.getName(),
                  " (size ",
                  Long.toString(je.getSize()),
                  ")"
              }
          );
        }
        String name = je.getName();

        if (name.endsWith(".class") && compatible) {
          // Strips the six characters of ".class" and turns separators into dots, so
          // "com/x/A.class" becomes "com.x.A".
          String cName = name.substring(0, name.length() - 6);
          cName = cName.replace('/', '.');
          cName = cName.replace('\\', '.');

          classHash.add(cName, je);

          // The lookup searches the parent and the URLs already added, so a non-null stream means
          // a class of this name is already visible before this jar joins the path.
          InputStream is = getResourceAsStream(name);

          if (is == null) {
            // Only the first jar to supply a class is remembered; later jars never overwrite the
            // entry.
            if (classJarMap.get(cName) == null) {
              jarMap.put(cName, jarFile.getName());
            }
          }
          else {

            ZipEntry loadedZE = null;
            try {
              // The returned entry describes the already-visible bytes; its CRC and size are
              // compared below with this jar's entry.
              loadedZE = DistManUtils.inputStreamZipEntry(cName, is, buf);
            }
            catch (IOException ioe) {
              ClientLog.println(
                  new String[] {
                      "ICL> IO Exception while reading in ",
                      name,
                      ioe.getMessage()
                  }
              );
            }
            is = null;

            if (loadedZE != null) {
              // A mismatch is only logged; since URLs are searched in the order they were added,
              // the earlier copy of the class still wins.
              if (loadedZE.getCrc() != je.getCrc() || loadedZE.getSize() != je.getSize()) {
                String jarName = classJarMap.get(cName);
                ClientLog.warning(
                    "ICL> class ",
                    cName, 
                    " in jar ",
                    jarFile.getName(),
                    " was previously loaded from jar ",
                    jarName,
                    " into the class",
                    " loader with size ",
                    Long.toString(loadedZE.getSize()),
                    " and CRC32 ",
                    DistManUtils.padString(Long.toHexString(loadedZE.getCrc()), 8),
                    " versus what we are attempting",
                    " to load (size ",
                    Long.toString(je.getSize()),
                    " and CRC32 ",
                    DistManUtils.padString(Long.toHexString(je.getCrc()), 8),
                    ")"
                );
              }
            }
          }

        }
      }
    }
    finally {
      // The jar is closed before its URL is added.
      if (jFile != null) {
        try {
          jFile.close();
        }
        catch (IOException ioe2) {
          // ignore
        }
      }
    }

    if (compatible) {
      ClientLog.println(
          new String[] {
              "ICL> Calling addURL ... addJar2 (File ",
              jarFile.getName(),
              ") hashCode: ",
              Integer.toString(hashCode())
          }
      );

      // May return a copy at a new temp path when this file was already added to a loader.
      jarFile = this.preventDoubleDipping(jarFile);

      // setDefaultUseCaches changes the JVM-wide default for later URLConnections, not just this
      // one, so subsequent jar URL reads avoid cached connections.
      jarFile.toURL().openConnection().setDefaultUseCaches(false);
      addURL(jarFile.toURL());

      Set keySet = jarMap.keySet();
      Iterator i = keySet.iterator();
      while (i.hasNext()) {
        String key = (String)i.next();
        classJarMap.put(key, jarMap.get(key));
      }
    }

  }

  public List getLoadedZipEntries(String name) {
    return classHash.get(name);
  }

  public Hashtable getJarByteTable() {
    return(this.jarByteTable);
  }

  public byte[] getJar(String jarName) {
    try {
      return(getJar2(jarName));
    }
    catch(IOException io) {
      DebugLog.println(0, "ICL> WARNING: getJar2 io exception: " + io);
      return(null);
    }
  }

  public byte[] getJar2(String jarName) 
    throws IOException
  {
    if (jarName == null) return null;
    // An unknown jar name yields a null File, which readJarFile turns into a null result.
    return readJarFile((File)jarFileTable.get(jarName));
  }

  public void removeJar(String jarName) {
    if (jarByteTable != null) {
      // Only the byte storage entry is dropped; jarFileTable still holds the name, so addJar2
      // keeps treating the jar as loaded.
      jarByteTable.remove(jarName);
    }
  }

  protected void writeJarFile(File jarFile, byte [] b) 
    throws IOException 
  {
    FileOutputStream fos = null;
    try {
      DebugLog.println("ICL> old writeJarFile");
      // Overwrites any existing content of the file.
      fos = new FileOutputStream(jarFile);
      fos.write(b);
    } finally {
      if (fos != null) {
        fos.close();
      }
    }
  }

  /**
   * Reads the whole file into memory in BUF_SIZE chunks; the output stream grows past its initial
   * capacity as needed. A null file yields null.
   */
  public byte [] readJarFile(File jarFile) 
    throws IOException 
  {
    if (jarFile == null) return null;
    BufferedInputStream bis = 
      new BufferedInputStream(new FileInputStream(jarFile));
    ByteArrayOutputStream baos = 
      new ByteArrayOutputStream(BUF_SIZE);

    try {
      int bytesRead = 0;
      while ((bytesRead = bis.read(buf, 0, BUF_SIZE)) > -1) {
        baos.write(buf, 0, bytesRead);
      }
    }
    finally {
      bis.close();
    }
    baos.close();
    return(baos.toByteArray());
  }
  
  public void addJar(byte[] jar, String jarName, int timestamp) {
    // Defaults to compatible, so the jar is version-checked and added to the class path.
    addJar(jar, jarName, timestamp, true);
  }

  public void addJar(byte[] jar, String jarName, 
      int timestamp, boolean compatible) {
    try {
      DebugLog.println("ICL> addJar ("+jarName+")");
      addJar2(jar, jarName, timestamp, compatible);
    } catch (IOException io) {
      DebugLog.println(0,
          "ICL> WARNING: io exception: " + io);
    }
  }

  /**
   * Unlike the stream variant, the temp file is not registered with the installer for deletion and
   * write errors are not rewrapped here.
   */
  public void addJar2(byte[] jar, String jarName, 
      int timestamp, boolean compatible)
    throws IOException
  {
    DebugLog.println("ICL> old addJar2");
    DebugLog.println("ICL> InstallerClassLoader: load up "+jarName);
    if (!compatible) {
      DebugLog.println("ICL> InstallerClassLoader: NOT COMPAT");
    }

    File jarFile = null;
    TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
    if (tfu == null) {
      jarFile = File.createTempFile("jar", ".jar");
    }
    else {
      jarFile = tfu.createTempFile("jar", ".jar");
    }

    writeJarFile(jarFile, jar);
    jarFile.deleteOnExit();

    addJar2(jarFile, jarName, timestamp, compatible);
  }

  /**
   * Returns false at the first class entry whose major version exceeds the JVM's, for example 55
   * against java.class.version "52.0", after registering a warning. Entries too short to hold a
   * header or without the class magic count as -1 and pass; an unparsable JVM version passes every
   * jar. IOExceptions are logged and rethrown.
   */
  private boolean checkJarClassVersion(File theFile) throws IOException {
    
    if (javaClassVersion == null) {
      javaClassVersionInt = -1;
      javaClassVersion = System.getProperty("java.class.version");
      try {
        double d = Double.parseDouble(javaClassVersion);
        javaClassVersionInt = (int)d;
      }
      catch (NumberFormatException nfe) {
        // ignore
      }
    }
    if (javaClassVersionInt == -1) {
      ClientLog.println("ICL> InstallerClassLoader doesn't understand the java.class.version of "
          +javaClassVersion+
          " skip checking jars for incompatible version");
      return true;
    }
    
    ClientLog.println(
        new String[] {
            "ICL> InstallerClassLoader checking file ",
            theFile.getAbsolutePath(),
            " with size ",
            Long.toString(theFile.length()),
            " for java compatiblity problems with this JVM"
        }
    );
    
    JarFile jarFile = null;
    DataInputStream dis = null;
    try {
      jarFile = new JarFile(theFile);
      Enumeration e = jarFile.entries();
      
      while (e.hasMoreElements()) {
        JarEntry jE = (JarEntry)e.nextElement();
        if (!jE.getName().endsWith(".class")) {
          continue;
        }
        int maj = -1;
        try {
          dis = new DataInputStream(jarFile.getInputStream(jE));
          maj = getMajorVersion(dis);
        }
        catch (EOFException eofe) {
          // ignore
        }
        dis = null;
        if (maj > javaClassVersionInt) {
          StringBuffer sb = new StringBuffer();
          sb.append("ICL> The InstallerClassLoader cannot load up the jar ");
          sb.append(theFile.getAbsolutePath());
          sb.append(" because it contains the class file ");
          sb.append(jE.getName());
          sb.append(" which has a java class version of ");
          sb.append(Integer.toString(maj));
          sb.append(" and the JVM version ");
          sb.append(System.getProperty("java.vm.version"));
          sb.append(" running this installer only supports class versions of ");
          sb.append(javaClassVersion);
          sb.append(" and below");
          
          InstallerError ie = new InstallerError("WIR",InstallerError.WARNING,sb.toString());
          DistMan.installerAccess.registerError(ie);
          return false;
        }
      }
      return true;
    }
    catch (IOException ioe) {
      ClientLog.warning("ICL> IOException checking file ", theFile.getAbsolutePath(), " : ",ioe.getMessage());
      throw ioe;
    }
    finally {
      if (jarFile != null) {
        try {
          jarFile.close();
        }
        catch (IOException ioe2) {
          // ignore
        }
      }
      
      if (dis != null) {
        try {
          dis.close();
        }
        catch (IOException ioe2) {
          // ignore
        }
      }
    }
  }
  
  /**
   * The header is a 4-byte magic, then unsigned 16-bit minor and major versions; the stream is
   * closed after a successful read but left open when the magic does not match.
   */
  private int getMajorVersion(DataInputStream dis)
      throws IOException
  {
    int magicNumber = dis.readInt();
    // class file magic number
    if (magicNumber != 0xCAFEBABE) {
      return -1;
    }
    // skip the minor version
    dis.readUnsignedShort();
    int maj = dis.readUnsignedShort();
    dis.close();
    return maj;
  }

  public File getDummyJarFile() {
    // Returns Cleanup's static field, not a per-loader file.
    return Cleanup.dummyJarFile;
  }
  
  public File loadJarFile(File jarFile, String jarName) {
    IInstallerAccess installerAccess = DistMan.installerAccess;
    CommandLineArgs cla = null;
    if (installerAccess != null) {
      cla = installerAccess.getCommandLineArgs();
    }
    // Without installer access, command line arguments or a -loadJar value, the given file is used
    // unchanged.
    if (cla == null) {
      return jarFile;
    }
    String loadJar = cla.getLoadJar();
    if (loadJar == null) {
      return jarFile;
    }
    if (loadJarHash == null) {
      ClientLog.println("ICL> loadJarFile setup loadJarHash because loadJar set to: "
          +loadJar);
      loadJarHash = new Hashtable();
      
      // Each listed path that exists contributes either itself or every file directly inside it,
      // whatever its name; only a ".jar" suffix is stripped from the key, and a later file with
      // the same base name replaces an earlier one.
      String[] loadJars = DistManUtils.scalarToArray2(loadJar);
      for (int i=0; i<loadJars.length; i++) {
        ClientLog.println("ICL> loadJarFile :: "+loadJars[i]);
        File loadJarFile = new File(loadJars[i]);
        Vector jarFilesVec = new Vector();
        if (!loadJarFile.exists()) {
          ClientLog.println("ICL> loadJarFile:"+loadJars[i]+" does not exist skip");
        }
        else {
          if (loadJarFile.isDirectory()) {
            File[] dirFiles = loadJarFile.listFiles();
            if (dirFiles != null) {
              for (int j=0; j<dirFiles.length; j++) {
                jarFilesVec.add(dirFiles[j]);
              }
            }
          }
          else {
            jarFilesVec.add(loadJarFile);
          }
          
          Enumeration e = jarFilesVec.elements();
          while (e.hasMoreElements()) {
            File jarHashFile = (File)e.nextElement();
            String name = jarHashFile.getName();
            if (name.endsWith(".jar")) {
              name = name.substring(0, name.length()-4);
            }
            ClientLog.println("ICL> loadJarFile: hash add "+name+
                " which points to "+jarHashFile.getAbsolutePath());
            loadJarHash.put(name, jarHashFile);
          }
        }
      }
    }

    // For example, -loadJar naming a directory holding core.jar gives key "core", so a jar named
    // "core" loads that file instead.
    File newJarFile = (File)loadJarHash.get(jarName);
    if (newJarFile == null) {
      ClientLog.println("ICL> loadJarFile: "+jarName+" was not found in -loadJar");
      return jarFile;
    }
    ClientLog.println("ICL> loadJarFile: load up "+newJarFile.getAbsolutePath());
    return newJarFile;
  }

  public List getPackagesList() {
    return null;
  }

  /**
   * The first time a File is seen it is returned unchanged. On a repeat a new TempFilesUtils is
   * created and installed on the installer access, so later temp files use it too, the JNI
   * initialized flag is cleared, and the jar is copied under its original name into that new
   * location, whose path is returned.
   */
  private File preventDoubleDipping(File jarFile)
      throws IOException
  {
     
    if (fileLoadedSet == null) {
      fileLoadedSet = new HashSet();
    }
    if (!fileLoadedSet.contains(jarFile)) {
      fileLoadedSet.add(jarFile);
      return jarFile;
    }
    File oldJarFile = jarFile;
    ClientLog.println(
       new String[] {
           "ICL> trying to load ",
           jarFile.getAbsolutePath(),
           " twice, create a new temp dir"
       }
    );
    
      TempFilesUtils tfu = new TempFilesUtils(DistMan.installerAccess);
      DistMan.installerAccess.setTempFilesUtils(tfu);
      GenericFactory.setJNILibraryInitialized(false);
      
      jarFile = tfu.nameFile(jarFile.getName());
      
    DistManUtils.copyFile(oldJarFile, jarFile, true);
    return jarFile;
  }
}
