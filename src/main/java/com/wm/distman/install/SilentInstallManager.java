/*
 * Reads a silent-install script from a local file or URL into a Properties store, lets installer
 * panels push values into it or pull values from it by reflection, and writes the store back as a
 * properties file. Read mode loads the script in the constructor, then applies -scriptVar
 * command-line overrides on top. Panels expose public setSilentX and getSilentX methods, and the
 * text after the prefix is matched to property names. Script lines without '=' name further files
 * or URLs to include, whose properties are merged with the inline ones. Every panel, load and
 * write operation works on the one shared silentProperties object.
 */
package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*-----------------------------------------------------------------------------*
 *                                                                             *
 *-------My Class Description---------------------------------------------------*
 *                                                                             *
 *  This class handles the details on getting what values need to be written,   *
 *  and writing and reading the silent installation script to/from the file     *
 *  system.                                                                    *
 *                                                                             *
 *-----------------------------------------------------------------------------*/
public class SilentInstallManager {
    /**
     * Source of the script: a filesystem path, or a URL when it contains "://". Null or empty
     * means nothing is loaded.
     */
    protected String readFilename;
    /**
     * Target path for writeScript. If it is set when initReadMode runs, an unreadable read file is
     * skipped quietly instead of being reported.
     */
    protected String writeFilename;

    /**
     * Shared store of script values. It is replaced whole on each load, filled by
     * getSilentPanelOptions and -scriptVar overrides, and read by setSilentPanelOptions and
     * writeScript.
     */
    protected Properties silentProperties;
    /**
     * Null unless a mode constructor set it, as with the two-name constructor. It decides which
     * name setSilentFilename and getSilentFilename touch.
     */
    Boolean readMode;
    
    /**
     * Compiled once in initRE, which every working constructor calls before loading, because
     * processSilentProperties and insertOverrides rely on these patterns.
     */
    private Pattern emptyLineRE;
    private Pattern commentLineRE;
    /**
     * Matches a value holding a '%' followed by two letters or digits anywhere, for example
     * "a%20b", which marks it for URL decoding.
     */
    private Pattern urlEncodedRE;
  	/**
  	 * Captures the text before and after a $NAME$ reference. The greedy first group makes the last
  	 * reference on a line match first.
  	 */
  	private Pattern envRefRE;

    /**
     * Set to true once any included file or URL is opened while processing a script. Processing
     * never clears it.
     */
    private boolean isCombinedScript;
    


    //-------------------------------------------------------------------------
    public SilentInstallManager(boolean readMode, String silentFilename) {
        // Defaults to exiting the program when the script can't be read.
        this(readMode, silentFilename, true);
    }

    //-------------------------------------------------------------------------
    public SilentInstallManager(boolean readMode, String silentFilename, boolean exitOnError) {
        // Starts empty so that insertOverrides has a target even when no script is read or loading
        // fails.
        silentProperties = new Properties();
        this.readMode = readMode;
        initRE();
        if (readMode) {
            this.readFilename = silentFilename;
            initReadMode(exitOnError);
        } else {
            this.writeFilename = silentFilename;
            initWriteMode();
        }
        // Runs after loading, so -scriptVar values replace script values that have the same key.
        insertOverrides();
    }
    
    /**
     * Read-and-write form: it loads from one name and keeps the other for writeScript, leaving
     * readMode null.
     */
    public SilentInstallManager (String readFilename, String writeFilename) {
        this.silentProperties = new Properties();
        this.initRE();

        this.readFilename = readFilename;
        // Both names are set before loading, so initReadMode sees writeFilename and tolerates a
        // missing read file, which allows a new script to be created.
        this.writeFilename = writeFilename;
        
        this.initReadMode(true);
        this.insertOverrides();
        this.initWriteMode();
    }
    

    //-------------------------------------------------------------------------
    private void initRE() {
        this.emptyLineRE = Pattern.compile("^\\s*$");
        // Used with lookingAt, so only the start of the line must match; any line whose first
        // non-blank character is '#' counts as a comment.
        this.commentLineRE = Pattern.compile("^\\s*#");
        this.urlEncodedRE = Pattern.compile(".*%[A-Z0-9a-z][A-Z0-9a-z].*");
      	this.envRefRE = Pattern.compile("(.*)\\$([A-Z0-9a-z_]+)\\$(.*)");
    }

    //-------------------------------------------------------------------------
    protected void initReadMode(boolean exitOnError) {
        // Diagnostic only: it logs a stack trace when installer access isn't set yet, and loading
        // continues either way.
        if (DistMan.installerAccess == null) {
            Cleanup.printStackTrace("SIM> ");
        }
        // No script name means no load, and the existing properties stay as they are.
        if (this.readFilename == null || this.readFilename.equals("")) {
            return;
        }
        // A name containing "://" is opened as a URL; anything else is treated as a local path.
        if (this.readFilename.indexOf("://") == -1)  {
            File silentFile = new File(this.readFilename);
            if (!silentFile.canRead()) {
                // With a write target set, a missing read file is expected, so nothing is loaded
                // and no error is shown.
                if (this.writeFilename != null) return;
                // Without exitOnError the unreadable file is still opened below. The IOException
                // that follows is swallowed, and the properties stay unchanged.
                if (exitOnError) {
                    this.displayError(DistManUtils.msg (DistManUtils.resourceBundle, "SilentInstallManager.readSilentFileError", this.readFilename));
                    Cleanup.exit(1);
                }
            }
            
            try {
                DebugLog.println("SIM> load up silent props from " + silentFile.getAbsolutePath());
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(silentFile);
                    // Replaces silentProperties with the processed contents, so values set earlier
                    // are discarded.
                    this.loadSilentProperties(fis);
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            } catch (IOException io) {
                if (exitOnError) {
                    this.displayError(DistManUtils.msg (DistManUtils.resourceBundle,"SilentInstallManager.readSilentFileIOError", this.readFilename, io.getLocalizedMessage()));
                    Cleanup.exit(1);
                }
            }
        } else {
            DebugLog.println ("SIM> reading in URL: " + this.readFilename);
            try {
                URL silentURL = new URL (this.readFilename);
                InputStream urlStream = silentURL.openStream();
                try {
                    this.loadSilentProperties(urlStream);
                } finally {
                    urlStream.close();
                }
            } catch (Exception e) {
                if (exitOnError) {
                    this.displayError(DistManUtils.msg (DistManUtils.resourceBundle,"SilentInstallManager.readSilentURLError", this.readFilename,e.getLocalizedMessage()));
                    Cleanup.exit(1);
                }
            }

        }
    }

    //-------------------------------------------------------------------------
    protected void initWriteMode() {
        // do nothing
    }
    
    /**
     * Replaces the shared store outright; later panel and write calls use the given object.
     */
    public void setSilentProperties(Properties silentProperties) {
        this.silentProperties = silentProperties;
    }

    public Properties getSilentProperties () {
        return this.silentProperties;
    }
    
    /**
     * When readMode is null, both names change together. Otherwise only the name for the current
     * mode changes, and nothing is reloaded in either case.
     */
    public void setSilentFilename (String silentFilename) {
        if (this.readMode == null) {
            this.readFilename = silentFilename;
            this.writeFilename = silentFilename;
            return;
        }
        
        if (this.readMode) {
            this.readFilename = silentFilename;
        } else  {
            this.writeFilename = silentFilename;
        }
    }
    
    /**
     * Returns null in read-and-write mode, since there is no single name to return.
     */
    public String getSilentFilename() {
        if (this.readMode == null) {
            return null;
        }
        
        return this.readMode ? this.readFilename : this.writeFilename;
    }

    //-------------------------------------------------------------------------
    protected boolean checkForStringClass(Class classes) {
        // Wraps a single class, such as a return type, so that it goes through the same check as a
        // parameter list.
        return this.checkForStringClasses(new Class[] { classes });
    }
    
    /**
     * True only for exactly one class that is String or String[]. For example, (String) and
     * (String[]) pass, while () and (String, String) fail.
     */
    protected boolean checkForStringClasses(Class[] classes) {
        if (classes == null) {
            return false;
        }
        
        if (classes.length != 1) {
            return false;
        }
        
        Class stringClass = null;
        try {
            stringClass = Class.forName("java.lang.String");
        } catch (ClassNotFoundException cnfe) { return false; }
        
        if (classes[0].isArray()) {
            Class componentClass = classes[0].getComponentType();
            if (componentClass.equals(stringClass)) {
                return true;
            }
        } else {
            if (classes[0].equals(stringClass)) {
                return true;
            }
        }
                
        return false;
    }
    
    //-------------------------------------------------------------------------
    protected String getMethodProp (String methodName, String startsWith) {
        // Returns the part after the prefix, for example "InstallDir" from "setSilentInstallDir"
        // with prefix "setSilent". It returns null when the prefix is absent, and an empty string
        // when the name equals the prefix.
        if (!methodName.startsWith(startsWith)) {
            return null;
        }
        return methodName.substring(startsWith.length());

    }

    //-------------------------------------------------------------------------
    protected Method[] scanMethods(IInstallerPanel panel, String startsWith,
                                   boolean stringParams, boolean stringReturn) {
        // Returns null rather than an empty array when there is no panel or no method qualifies,
        // and callers test for null.
        if (panel == null) {
            return null;
        }
        Class panelClass = panel.getClass();
        DebugLog.println(8, "SIM> Scan class: " + panelClass);
        // Only public methods are scanned, inherited ones included.
        Method panelMethods[] = panelClass.getMethods();
        Vector retVector = new Vector();
        
        for (int i = 0; i < panelMethods.length; i++) {
            String panelMethodName = panelMethods[i].getName();
            if (this.getMethodProp(panelMethodName, startsWith) != null) {
                DebugLog.println("SIM> Scan method prop: " + panelMethodName);
                boolean methodCheck = this.checkForStringClasses(panelMethods[i].getParameterTypes());
                // When stringParams is false the parameter check is skipped, so methods with any
                // parameters pass this step.
                if (!stringParams || methodCheck) {
                    boolean returnCheck = this.checkForStringClass(panelMethods[i].getReturnType());
                    // The return type is checked only when stringReturn is requested.
                    if (stringReturn && !returnCheck) {
                        DebugLog.println("SIM> Method doesn't have prop return");
                    } else {
                        retVector.add(panelMethods[i]);
                    }
                } else {
                    DebugLog.println("SIM> Method doesn't have prop parameters");
                }
            }
        }
        
        if (retVector.size() == 0) {
            return null;
        }
        
        Method retMethods[] = new Method[retVector.size()];
        for (int i = 0; i < retMethods.length; i++) {
            retMethods[i] = (Method) retVector.elementAt(i);
        }
        
        return retMethods;
    }
    
    //-------------------------------------------------------------------------
    public void setSilentPanelOptions(IInstallerPanel panel) {
        // Nothing is set when there is no store, as with the deprecated constructors.
        if (this.silentProperties == null) {
            return;
        }
        // Setters must take exactly one parameter, of type String or String[].
        Method methods[] = this.scanMethods(panel, "setSilent", true, false);
        
        if (methods == null) {
            return;
        }
        DebugLog.println(8, "SIM> setting silent panel options on " + panel);

        for (int i = 0; i < methods.length; i++) {
            String methodPropertyName = this.getMethodProp(methods[i].getName(), "setSilent");
            Class panelParameterTypes[] = methods[i].getParameterTypes();

            
            // Every property name is compared case-insensitively with the setter's suffix. Keys
            // "installdir" and "InstallDir" both reach setSilentInstallDir, and the setter runs
            // once per matching key.
            Enumeration e = silentProperties.propertyNames();
            while (e.hasMoreElements()) {
                String propertyName = (String) e.nextElement();
                if (!propertyName.equalsIgnoreCase(methodPropertyName)) {
                    continue;
                }
                String property = silentProperties.getProperty(propertyName);
                StringBuilder debugSB = new StringBuilder();
                debugSB.append("SIM> Set ").append(methodPropertyName);
                debugSB.append("=");
                // Values whose key contains "password" or "Password" are masked in the log.
                if (propertyName.indexOf("password") != -1 || propertyName.indexOf("Password") != -1) {
                    debugSB.append("????");
                } else {
                    debugSB.append(property);
                }
                ClientLog.println(debugSB.toString());
                // A String[] setter gets the value split by DistManUtils.scalarToArray; a String
                // setter gets it unchanged.
                if (panelParameterTypes[0].isArray()) {
                    DistManUtils.invokeMethod(methods[i].getName(), panelParameterTypes, panel, 
                                        new Object[] { DistManUtils.scalarToArray(property)});
                } else {
                    DistManUtils.invokeMethod(methods[i].getName(), panelParameterTypes, panel, 
                                        new Object[] { property });
                }
                                                
            }
        }
    }
    
    public void getSilentPanelOptions(IInstallerPanel panel) {
        // Getters must return String or String[]. Their parameters aren't checked, and no
        // arguments are passed when they are invoked.
        Method methods[] = this.scanMethods(panel, "getSilent", false, true);

        if (methods == null) {
            return;
        }
        DebugLog.println(8, "SIM> getting silent panel options on " + panel);

        for (int i = 0; i < methods.length; i++) {
            String panelMethodName = methods[i].getName();
            String propName = this.getMethodProp(panelMethodName, "getSilent");
            Object result = DistManUtils.invokeMethod(panelMethodName, null, panel, null);

            // A null result leaves any existing property of that name untouched.
            if (result == null) {
                continue;
            }

            Class panelReturnClass = methods[i].getReturnType();
            String propVal = null;
            // Arrays are joined into one value by DistManUtils.arrayToScalar, so they fit in a
            // single property.
            if (panelReturnClass.isArray()) {
                propVal = DistManUtils.arrayToScalar((String[]) result);
            } else {
                propVal = (String) result;
            } 
            // Only a getter named exactly getSilentPassword is masked in the log.
            if (propName.equals("Password")){
                DebugLog.println(8,"SIM> Get "+propName+" = ???");
            } else{
               DebugLog.println(8,"SIM> Get "+propName+" = "+propVal); 
            }
            
            // The key keeps the exact case of the method suffix; for example, getSilentInstallDir
            // stores "InstallDir".
            this.silentProperties.setProperty(propName, propVal);
        }
    }
    

    //-------------------------------------------------------------------------
    public void writeScript() {
        DebugLog.println("SIM> writeScript: " + this);
        FileOutputStream fos = null;
        try {
            File propFile = new File(this.writeFilename);

            // The old file is deleted first. If that fails, only a log line is written, and
            // opening the stream below truncates the file anyway.
            if (!propFile.delete()) {
                DebugLog.println ("SIM> cannot delete file: " + propFile.getName());
            }
            
            fos = new FileOutputStream(propFile);

            // Properties.store escapes keys and values and writes a timestamp comment line before
            // the entries.
            this.silentProperties.store(fos, null);
            fos.flush ();
        
        } catch (IOException ioe) {
            // Write errors are shown to the user but, unlike read errors, never exit.
            this.displayError(DistManUtils.msg (DistManUtils.resourceBundle,"SilentInstallManager.writeSilentFileIOError", this.writeFilename, ioe.getLocalizedMessage()));
        } finally {
        	if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					DebugLog.debug(19, "Can't close the output stream!");
				}
        }
    }

    //-------------------------------------------------------------------------
    protected void displayError(String errorMessage) {
        DistManGUIUtils.displayError(errorMessage);
    }

    

    
	//************************************************************************
    // Deprecated methods that do nothing
    //************************************************************************

    //-------------------------------------------------------------------------
    public SilentInstallManager(File scriptFile, String imageFileName) {
        // Leaves every field unset, including silentProperties, so setSilentPanelOptions returns
        // at once on such an object.
        DebugLog.println("SIM> WARNING: calling deprecated SilentInstallManager () constructor, does nothing");
    }
    
    //-------------------------------------------------------------------------
    public SilentInstallManager(String silentFilename) {
        DebugLog.println("SIM> WARNING: calling deprecated SilentInstallManager () constructor #2, does nothing");
    }

    //-------------------------------------------------------------------------
    public void writeToScript(IInstallerPanel panel) {
        DebugLog.println("SIM> WARNING: calling deprecated SilentInstallManager () method writeToScript (), does nothing");
    }
    
    public String escapeSlashes(String input) {
        DebugLog.println("SIM> WARNING: calling deprecated SilentInstallManager () method escapeSlashes (), does nothing");
        // Always returns null.
        return null;
    }
    
    
    
    //************************************************************************
    // Accessors for the script file names
    //************************************************************************
    
    public String getReadFilename() {
        return readFilename;
    }

    /**
     * Reloads the script only when the name actually changes; passing the current name again keeps
     * the loaded values.
     */
    public void setReadFilename(String readFilename) {
        if (this.readFilename == null && readFilename == null) {
            return;
        }
        // Going from no name to a name loads the script here, and the equality check below then
        // returns.
        if (this.readFilename == null) {
            this.readFilename = readFilename;
            this.initReadMode(true);
        }
        if (this.readFilename.equals(readFilename)) {
            return;
        }
        // Reloading replaces silentProperties entirely, so earlier -scriptVar overrides and panel
        // values aren't kept. A null name leaves the store unchanged, because initReadMode returns
        // early.
        this.readFilename = readFilename;
        this.initReadMode(true);
    }

    public String getWriteFilename() {
        return writeFilename;
    }

    public void setWriteFilename(String writeFilename) {
        // Takes effect on the next writeScript; no file is touched here.
        this.writeFilename = writeFilename;
    }
		
    /**
     * Loads the script from the provided @param is and stores the result in silentProperties.
     */
    
    private void loadSilentProperties(InputStream is) throws IOException {
		silentProperties = processSilentProperties(is);
    }
  
    /**
     * Builds the store from a script stream in one pass. Blank and '#' lines are dropped, $NAME$
     * environment references are substituted, and lines with '=' are buffered. Every other line is
     * read as the path or URL of another properties file. Buffered lines are loaded as one
     * Properties object whenever an include line is reached and again at the end, so the list
     * keeps source order for combineProperties.
     */
    public Properties processSilentProperties(InputStream is) throws IOException {

        List combinedPropList = new ArrayList();
        Properties combinedProperties = null;
        // Appended after each buffered line so that Properties.load sees separate lines.
        byte[] newLineBytes = (DistManUtils.getLineSeparator()).getBytes();

        int numProperties = 0;
        ByteArrayOutputStream baos = null;
        Properties p = null;

        String line = null;

        // Decodes the stream with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        while ((line = br.readLine()) != null) {
           
            Matcher emptyMatcher = this.emptyLineRE.matcher(line);
            if (emptyMatcher.matches()) {
                continue;
            }

            Matcher commentMatcher = this.commentLineRE.matcher(line);
            if (commentMatcher.lookingAt()) {
                continue;
            }
            
            // Repeats until no $NAME$ remains. For "a=$X$/$Y$", the greedy first group matches $Y$
            // on the first pass and $X$ on the next.
            while (true) {
				Matcher envRefMatcher = this.envRefRE.matcher(line);
				if (envRefMatcher.find()) {
					String pre = envRefMatcher.group(1);
					String env = envRefMatcher.group(2);
					// An unset variable is removed together with its dollar signs, leaving pre and
					// post joined.
					String val = System.getenv(env);
					
					String post = envRefMatcher.group(3);
					
					StringBuilder sb = new StringBuilder();
					sb.append(pre);
					if (val != null) {
			        	StringBuilder sb2 = new StringBuilder();
						// On Windows, backslashes in the value are doubled because Properties.load
						// treats a backslash as an escape. "C:\dir" becomes "C:\\dir" and loads
						// back as "C:\dir".
						if (DistManUtils.isAnyWindows()) {
				        	for (int i= 0; i < val.length(); i++) {
								char c = val.charAt(i);
								if (c == '\\') {
								    sb2.append("\\\\");
								} else {
								    sb2.append(c);
								}
				        	}
				        	val = sb2.toString();
						}
						sb.append(val);
					}
					sb.append(post);
					
					line = sb.toString();
					ClientLog.println (new String[] {"SIM> found reference to env variable ", env, " substitute to generate ", line});
					
				} else {
					break;
				}
            }
          	
            // Only '=' marks a property line; a line without one, even "key:value", is taken as an
            // include.
            if(line.indexOf("=")!=-1){
                
                if (baos == null) baos = new ByteArrayOutputStream();
                
                baos.write(line.getBytes());
                baos.write(newLineBytes);
                
                numProperties++;
                
                continue;
            } else {
                
                BufferedReader br2 = null;
                
                try {
                
                    // Inline lines gathered so far are loaded before the include, so they come
                    // ahead of the include's values in the merge.
                    if (baos != null) {
                        ClientLog.println("SIM> read in BAOS");
                        p =  new Properties();
                        p.load(new ByteArrayInputStream(baos.toByteArray()));
                        combinedPropList.add(p);
                        p = null;
                        
                        baos.close();
                        baos = null;
                    }
                    // As with the main script, "://" selects a URL over a file path.
                    if (line.indexOf("://") != -1) {
                        ClientLog.println( new String[] { "SIM> read URL line " , line} ); 
 
                        URL silentURL = new URL(line);
                        br2 = new BufferedReader(new InputStreamReader(silentURL.openStream()));
                        
                    } else {
                        File lineFile = new File (line);
                        
                        // A line that names no readable file is skipped without a warning.
                        if (lineFile.exists() && lineFile.canRead()) {
                        
                            ClientLog.println( new String[] { "SIM> read file line " , line} );

                            br2 = new BufferedReader (new FileReader(lineFile));
                        }
                    }
                    
                    if (br2 != null) {
                        p =  new Properties();
                        p.load(br2);
                        combinedPropList.add(p);
                        ClientLog.println ( new String[] {"SIM> set isCombinedScript to true: ", this.toString()});
                        this.isCombinedScript = true;
                        p = null;
                    }
                    
                } catch (MalformedURLException murle) {
                    // Bad URLs and read errors on an include only log a warning, and the remaining
                    // lines are still processed.
                    ClientLog.warning ("WARNING: MalformedIOException while processing ", line, " ignoring: ", murle.toString());
                    
                } catch (IOException ioe) {
                    ClientLog.warning("WARNING: IOException while processing ", line, " ignoring: ", ioe.toString());
                    
                } finally {
                    if (br2 != null) {
                        this.isCombinedScript = true;
                        br2.close();
                        br2 = null;
                    }
                }
            }
        }
        

        // Loads the inline lines that follow the last include, or all of them when there was no
        // include.
        if (baos != null) {
            ClientLog.println("SIM> 2 read in BAOS");
            p =  new Properties();
            p.load(new ByteArrayInputStream(baos.toByteArray()));
            combinedPropList.add(p);    
            p = null;
            
            baos.close();
            baos = null;
        }
               
        
        // An empty script yields an empty Properties object, not null.
        combinedProperties = this.combineProperties(combinedPropList);

        return combinedProperties;
        
    }
    
    /**
     * Folds the list in order into a fresh object, so earlier sources take precedence.
     */
    private Properties combineProperties (List combinedPropList) {
        Properties combinedProperties = new Properties();
        
        Iterator i = combinedPropList.iterator();
        while (i.hasNext()) {
            Properties listProperties = (Properties) i.next();
            this.combineProperties(combinedProperties, listProperties);            
        }
        
        return combinedProperties;
    }
    
    /**
     * Adds keys missing from existingProperties. For a key present in both, the existing value
     * stays, except InstallLocProducts and InstallProducts, whose lists are merged.
     */
    private void combineProperties (Properties existingProperties, Properties insertProperties) {
        Enumeration e = insertProperties.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String existVal = existingProperties.getProperty(key);
            String insertVal = insertProperties.getProperty(key);
            String combinedVal = null;
            
            if (existVal == null) {
                existingProperties.setProperty(key, insertVal);
                continue;
            }
            
            if ("InstallLocProducts".equals(key) || "InstallProducts".equals(key)) {
                combinedVal = this.combineValue(existVal, insertVal);
                existingProperties.setProperty(key, combinedVal);
            }
            
        }
        
        

    }

    
    /**
     * Merges two product lists by node name. Existing entries keep their order, then inserted
     * entries whose node name isn't already present are appended. If the existing value holds
     * products A and B and the inserted one holds B and C, the result holds A, B and C, with B's
     * existing entry. If either value gives a null array, the existing value is returned.
     */
    private String combineValue (String existVal, String insertVal) {
        String [] existArray = DistManUtils.scalarToArray2(existVal);
        String [] insertArray = DistManUtils.scalarToArray2(insertVal);
        
        String retVal = null;
        
        if (existArray == null) {
            return existVal;
        }
        if (insertArray == null) {
            return existVal;
        }
        
        HashSet existProductSet = new HashSet ();
        
        Vector combinedVec = new Vector();
        
        for (int i = 0; i < existArray.length; i++) {
			existProductSet.add(DistManUtils.getNodeName(existArray[i]));
			combinedVec.add(existArray[i]);
        }
        
        for (int i = 0; i < insertArray.length; i++) {
			String product = DistManUtils.getNodeName(insertArray[i]);
			
			if (!existProductSet.contains(product)) {
                combinedVec.add(insertArray[i]);
            }
        }
        
        retVal = DistManUtils.vectorToScalar(combinedVec);
        
        return retVal;
    }
    
    public boolean getCombinedScript () {
        return this.isCombinedScript;
    }

    /**
     * Lets callers set or clear the flag; processing only ever sets it.
     */
    public void setCombinedScript (boolean isCombinedScript) {
        this.isCombinedScript = isCombinedScript;
    }
    
    // extract variable settings from -scriptVar var=value on the command line
    // and insert them in the properties

    private void insertOverrides () {
        // DistMan.installerAccess must be set before any mode constructor runs, since it is used
        // here without a null check.
        List scriptVarList = DistMan.installerAccess.getCommandLineMultiSwitch("scriptVar");
        if (scriptVarList == null || scriptVarList.isEmpty()) {
            return;
        }
        
        ClientLog.println("SIM> process -scriptVar options");
        
        Iterator i = scriptVarList.iterator();
        while (i.hasNext()) {
            String varString = (String) i.next();
            // Each entry is split at its first '=', so "a=b=c" sets a to "b=c" and "a=" sets a to
            // an empty value.
            int equalsIndex = varString.indexOf("=");
            if (equalsIndex == -1) {
                ClientLog.warning ("SIM> ignore ", varString, " missing '='");
                continue;
            }
            String var = varString.substring(0, equalsIndex);
            String val = varString.substring(equalsIndex+1);
            
            if (val == null) {
                val = "";
            }
            // Values that look percent-encoded are URL-decoded with the default charset, so
            // "a%20b" becomes "a b"; URLDecoder also turns '+' into a space.
            Matcher urlEncodedMatcher = this.urlEncodedRE.matcher(val);
            if (urlEncodedMatcher.matches()) {
                String charsetString = Charset.defaultCharset().toString();
                String newVal = val;
                try {
                    newVal = URLDecoder.decode(val, charsetString);
                } catch (UnsupportedEncodingException uee) {
                    ClientLog.warning ("SIM> UnsupportedEncodingException ", uee.toString());
                }
                ClientLog.println ( new String[] { "SIM> URL decode (char set ",  charsetString, ") ", val, " to " , newVal});
                val = newVal;
                
            }
            ClientLog.println( new String[] { "SIM> set silent property ", var, "=", val});
            this.silentProperties.setProperty(var, val);
        }
        
    }
    
    
    
}
