package com.wm.distman.install;

import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
* Launch utilities that are to be shared across classes
*/
public class DistManLaunchUtils {
    private boolean install;
    private String[] argv;
    private ResourceBundle rb;

    public DistManLaunchUtils(boolean install, String[] argv) {
        this.argv = argv;
        this.install = install;
    }

    public void setResourceBundle(ResourceBundle rb) {
        this.rb = rb;
    }

    public ResourceBundle getResourceBundle() {
        return rb;
    }

    /**
    * Parse the command-line arguments, and extract the named flags and their
    *   args.  If no arg is specified for a switch, return that switch's value
    *   as a blank string ("").
    */
    Map extractArgs(String[] argv) {
        // Hashtable rejects null keys and values, so a flag given without an argument is stored as
        // "". A repeated flag keeps only its last value, e.g. "-a x -a y" gives {-a=y}.
        Hashtable ht = new Hashtable();

        if (argv == null) {
            return ht;
        }

        int argvIndex = 0;
        while (argvIndex < argv.length) {
            String var = null;
            String val = "";
            if (argv[argvIndex].startsWith("-")) {
                var = argv[argvIndex];
                argvIndex++;

                // Any token that starts with "-" is taken as the next flag, never as a value. So
                // "-a -b x" gives {-a="", -b=x}, and a value that begins with a dash cannot be
                // passed.
                if (argvIndex<argv.length && !argv[argvIndex].startsWith("-")){
                    val = argv[argvIndex];
                    argvIndex++;
                }
                ht.put(var, val);
            }
            else {
                //
                // skip args not in "-flag" format, example: "foo" in
                //   "foo -bar"
                //
                argvIndex++;
            }
        }
        return ht;
    }

    /**
    * Retrieve the argument stored against the passed switch
    */
    String getSwitch(Map argsHash, String var) {
        // Returns null when the switch is absent and "" when it was given without an argument.
        return (String)argsHash.get(var);
    }

    /**
    * Return if the passed switch is on the command-line
    */
    boolean isSwitch(Map argsHash, String var) {
        // A switch given with no value still counts as present, because it is stored as "".
        String val = getSwitch(argsHash, var);
        if (val == null) {
            return false;
        }
        return true;
    }

    /**
    * Special case.  If these are true, you APPEAR to be doing an install, but
    *   you are really doing something else.  Therefore, they should be
    *   treated like -uninstall.
    */
    boolean forceUninstall(Map argsHash) {

        if ((isSwitch(argsHash, "-readUninstallScript")) ||
            (isSwitch(argsHash, "-writeUninstallScript")) ||
            (isSwitch(argsHash, "-editUninstallScript"))) {
            return true;
        }
        else {
            return false;
        }

    }

    boolean isConsole(Map argsHash) {

        // On Windows an interactive install is never treated as console, even when -console was
        // given.
        if ((isWindows() == true) && (isInteractiveInstall(argsHash) == true)){
            return false;
        }

        //
        // If this is explicitly set from the command line, we always consider
        //    ourselves running in the console.
        //
        if (isSwitch(argsHash, "-console")) {
            //
            // Mark the JVM headless up front, except on Windows
            //
            if (isWindows() == false) {
                // Set before any AWT class is touched, so that later GUI calls fail fast instead
                // of waiting for a display.
                System.setProperty ( "java.awt.headless", "true" );
            }
            return true;
        }
        //
        // If this is not an explicitly specified flag, and we are not on a
        //    Windows platform, we will do a test to determine if we are
        //    really going to be running on the console.  This can be
        //    overridden using the -console command line argument.
        //
        else if (isWindows() == true) {
            return false;
        }

        // The Toolkit probe runs on its own thread. join() waits with no timeout, so a slow
        // Toolkit start delays the launcher by the same amount.
        HeadlessTester ht = new HeadlessTester();
        ht.start();
        try {
            ht.join();  // so we are guaranteed to have the return value.
        }
        catch (InterruptedException ie) {
        }
        if (ht.getHeadless() == true) {
            System.setProperty ( "java.awt.headless", "true" );
            return true;
        }

        return false;
    }

    /**
    *  Determine the java major/minor DistManMain was compiled for
    */
    int[] calcMajMin() {
        // Callers rely on {-1, -1} meaning the version could not be read. Any exception from
        // reading the class file ends up here.
        int[] retVal = new int[2];
        retVal[0] = -1;
        retVal[1] = -1;

        try {
            retVal = calcMajMinInternal();
        }
        catch (Exception e) {}

        return retVal;
    }

    /**
     * Reads the header of DistManMain.class from the system classpath. Layout: a 4-byte magic,
     * then a u2 minor, then a u2 major. That is why index 1 is filled before index 0: a class with
     * major 52 and minor 0 yields {52, 0}.
     */
    int[] calcMajMinInternal()
    throws IOException {
        int[] retVal = new int[2];
        retVal[0] = -1;
        retVal[1] = -1;

        DataInputStream dis = null;
        String dotClassPath = "com.wm.distman.install.DistManMain";
        String slashClassPath = dotClassPath.replace('.', '/');

        StringBuffer sb = new StringBuffer(slashClassPath);
        sb.append(".class");

        InputStream is = ClassLoader.getSystemResourceAsStream(sb.toString());

        if (is == null) {
            return retVal;
        }
        dis = new DataInputStream(is);

        try {
            int magicNumber = dis.readInt();
            // Any other leading int means the resource is not a class file, so {-1, -1} is
            // returned.
            if (magicNumber != 0xcafebabe) return retVal;
            retVal[1] = dis.readUnsignedShort();
            retVal[0] = dis.readUnsignedShort();
        } finally {
            dis.close();
        }
        return retVal;
    }

    /**
    * Given the command-line sw, find the language and country.
    *   Then obtain the bundle of messages for the language specified (or the
    *   default language if not found) and country
    */
    ResourceBundle getBundle(Map argsHash) {
        // -country is ignored unless -language is also given.
        Locale customLocale  = null;
        ResourceBundle rb = null;

        String lang = getSwitch(argsHash, "-language");
        String country = getSwitch(argsHash, "-country");
        if (lang != null) {
            if (country != null) {
                customLocale = new Locale(lang, country);
            }
            else {
                customLocale = new Locale(lang);
            }
        }
        if (customLocale != null) {
            try {
                rb = ResourceBundle.getBundle(
                        "com.wm.distman.install.InstallerClientMessages",
                        customLocale);
            }
            catch (Exception e) {
            }
        }
        // Falls back to the default locale's bundle when the requested locale yields none.
        if (rb == null ) {
            try {
                rb = ResourceBundle.getBundle(
                        "com.wm.distman.install.InstallerClientMessages");
            }
            catch (Exception e) {
            }
        }
        if (rb == null ) {
            try {
                rb = ResourceBundle.getBundle(
                        "com.wm.distman.install.InstallerClientMessages",
                        customLocale);
            }
            catch (Exception e) {
            }
        }
        // May be null when every lookup fails; checkJVM aborts on null.
        return rb;
    }

    /**
    * Returns whether this is a normal interactive install: NOT one of the
    *   special flag-based types (Uninstall, dumpProductTree, etc)
    */
    boolean isInteractiveInstall(Map argsHash) {
        // Only these three flags mark a non-interactive run. Other script flags still count as
        // interactive here.
        if (isSwitch(argsHash, "-readUninstallScript") ||
            isSwitch(argsHash, "-readScript") ||
            isSwitch(argsHash, "-dumpProductTree")) {
            return false;
        }
        return true;
    }

    public String defaultTitle(boolean install) {
        return msg(rb,
                install ? "DistMan.installMainTitle" :
                "DistMan.uninstallMainTitle");
    }

    String textDialog(boolean console,
                      boolean install,
                      String text,
                      String defaultText,
                      String consolePrompt,
                      int    style) {
        if (console) {
            // Blank line to separate the text from previous output
            System.out.println("");
            System.out.println(text);
            String userInput = getInput(consolePrompt);
            // An empty line, or a failed read, takes the default text.
            if ((userInput == null) || (userInput.equals(""))) {
                return defaultText;
            }
            return userInput;
        }
        Frame [] tempFrames = Frame.getFrames();
        // The first existing frame becomes the dialog parent, or there is none when no frame
        // exists yet.
        Frame parentFrame = (tempFrames.length > 0 ? tempFrames[0] : null);
        // Returns null when the dialog is cancelled; checkJVM treats null like an empty answer and
        // exits.
        return (String)JOptionPane.showInputDialog(parentFrame,
                                    formatDialogText(text),
                                    defaultTitle(install),
                                    style,
                                    null,
                                    null,
                                    defaultText);
    }

    void okDialog(boolean console,
                      boolean install,
                      String text,
                      int    style) {
        if (console) {
            // Blank line to separate the text from previous output
            System.out.println("");
            System.out.println(text);
            getInput(msg(getResourceBundle(), "Console.enterToContinue"));
            return;
        }
        Frame [] tempFrames = Frame.getFrames();
        Frame parentFrame = (tempFrames.length > 0 ? tempFrames[0] : null);
        JOptionPane.showMessageDialog(parentFrame,
                                    formatDialogText(text),
                                    defaultTitle(install),
                                    style);
    }

    /**
     * Wraps a dialog text of 80 or more characters in a JTextArea.
     *
     * @return text or a JTextArea
     */
    private Object formatDialogText(String text) {
        if (text == null)
            return null;
        // Strings under 80 characters are shown as they are. Longer ones get a wrapping area with
        // length/80+1 rows, e.g. 170 characters gives 3 rows of 80 columns.
        if (text.length() < 80)
            return text;
        int rows = (text.length() / 80) + 1;
        JTextArea tArea = new JTextArea(text, rows, 80);
        tArea.setLineWrap(true);
        tArea.setEditable(false);

        return tArea;
    }    
    
    private String getInput(String promptString) {
        if (promptString != null) {
            System.out.println("");
            System.out.print(promptString);
        }
        // A single read of at most 1024 bytes. Longer input stays in System.in for the next
        // reader. trim() removes both the newline and the unused zero bytes, since NUL is below
        // U+0020.
        byte[] choice = new byte[1024];
        try {
            System.in.read(choice);
        }
        catch (IOException ex) {}
        return new String(choice).trim();
    }

    /**
    * Convenience overload without variables
    */
    String msg(ResourceBundle rb, String key) {
        // A null args array returns the raw string, so quotes and braces in it are not treated as
        // MessageFormat syntax.
        return msg(rb, key, (String [])null);
    }

    /**
    * Convenience overload with a single variable
    */
    String msg(ResourceBundle rb, String key, String var) {
        return msg(rb, key, new String[]{var});
    }

    /**
    * Look up the key in the resource bundle, and return the resource definition
    *   with the optional variable embedded.  If the variable is null, then do
    *   not process for variable embedding.
    */
    String msg(ResourceBundle rb, String key, String [] args) {
        try {
            if (args == null) {
                return rb.getString(key);
            }
            // With args present, single quotes and {n} placeholders in the resource follow
            // MessageFormat rules.
            return MessageFormat.format(rb.getString(key), (Object[])args);
        }
        catch (MissingResourceException mre) {
            // A missing key is reported through the missingResourceError message, with the key as
            // its argument.
            return msg(rb, "DistManUtils.missingResourceError", key);
        }
    }

    /**
    * If the Java version currently running the launcher is not sufficient to
    *   run the client, relaunch with another JVM or prompt the user and exit.
    */
    boolean checkJVM() {
        // The bundle must be loaded before anything else, because every later message comes from
        // it.
        Map argsHash = extractArgs(argv);
        boolean console = isConsole(argsHash);

        //
        // obtain a correct language resource bundle
        //
        ResourceBundle rb = getBundle(argsHash);
        if (rb == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("ABORT: Cannot find resources in ");
            sb.append("com.wm.distman.install.InstallerClientMessages");
            System.err.println(sb.toString());
            System.exit(1);
        }
        setResourceBundle(rb);

        //
        // get the Java Minor/Major version required by the client
        //
        int [] majMinClient = calcMajMin();
        if (majMinClient[0] == -1) {
            StringBuffer sb = new StringBuffer();
            sb.append("ABORT: Cannot determine java version of ");
            sb.append("com.wm.distman.install.DistManMain");
            System.err.println(sb.toString());
            System.exit(1);
        }

        //
        // get the Java Minor/Major version whose JVM is running the launcher
        //
        String jvmMajMin = System.getProperty("java.class.version");
        // java.class.version looks like "52.0". The cast keeps only the major, e.g. 52, so the
        // client's minor version never affects the checks below.
        double jvmMajMinDouble = Double.parseDouble(jvmMajMin);
        int jvmMaj = (int)jvmMajMinDouble;

        //
        // pick up javahome and java version from JVM running the launcher
        //
        String jvmJavaHome = System.getProperty("javahome");
        if (jvmJavaHome == null) {
            jvmJavaHome = System.getProperty("java.home");
        }
        String jvmVersion = System.getProperty("java.version");

        // Probe mode: prints "SUCCESS " plus the data model (e.g. "SUCCESS 64") and exits 0, or
        // prints "FAILURE" and exits 1. It never returns.
        if (isSwitch(argsHash, "-checkJVM")) {
            if (jvmMaj >= majMinClient[0]) {
                System.out.print("SUCCESS ");
                System.out.println(System.getProperty("sun.arch.data.model"));
                System.exit(0);
            }
            else {
                System.out.println("FAILURE");
                System.exit(1);
            }
        }

        if (jvmMaj >= majMinClient[0]) {
            return true;
        }

        // Required version text for the messages, e.g. "52.0".
        StringBuffer majMinBuf = new StringBuffer();
        majMinBuf.append(majMinClient[0]);
        majMinBuf.append(".");
        majMinBuf.append(majMinClient[1]);

        // Let's check if -javaHome has been specified
        String javaHome = getSwitch(argsHash, "-javaHome");
        if (javaHome != null && (!javaHome.equals(""))) {
            // A successful launch ends this process with the child's exit code. Control only gets
            // past this call when the executable is missing or exec fails.
            launchClient(install, console, argv, javaHome);
        }
        String installDir = getSwitch(argsHash, "-installDir");
        if (installDir != null) {
            // Hint file: <installDir>/install/etc/jvmhint.prop, read for the property jvmHint.
            StringBuffer sb = new StringBuffer(installDir);
            sb.append(File.separator);
            sb.append("install");
            sb.append(File.separator);
            sb.append("etc");
            sb.append(File.separator);
            sb.append("jvmhint.prop");

            File jvmHintFile = new File(sb.toString());
            String javaHomeHint = null;
            if (jvmHintFile.exists()) {
                try (FileInputStream in = new FileInputStream(new File(sb.toString()))) {
                    Properties p = new Properties();
                    p.load(in);
                    javaHomeHint = p.getProperty("jvmHint");
                }
                catch (IOException ioe) {
                }
            }
            // An unreadable hint file leaves javaHomeHint null, so it is skipped rather than
            // deleted.
            if (javaHomeHint != null) {
                // Let's try that one
                if (!launchClient(install, console, argv, javaHomeHint)) {
                    // the hint is no good anymore
                    jvmHintFile.delete();
                }
            }
        }

        //
        // If this was anything other than a plain interactive DistMan install,
        //    or a non-revert console install, bail with an informative
        //    message.
        //
        if (!isInteractiveInstall(argsHash) || (!isRevertInstall(argsHash) && console && install) ) {
            String msg = msg(getResourceBundle(),
                                    "DistManInstallMain.relaunchNoJavaHome",
                                        new String[] { jvmJavaHome,
                                                jvmVersion,
                                                jvmMajMin,
                                                majMinBuf.toString() });
            if ((javaHome != null) && (!javaHome.equals(""))) {
                msg = msg(getResourceBundle(),
                                        "DistManInstallMain.relaunchBadJavaHome",
                                            new String[] { jvmJavaHome,
                                                    jvmVersion,
                                                    jvmMajMin,
                                                    majMinBuf.toString(),
                                                    javaHome });
            }
            // For console installs this message replaces both of the ones above.
            if (console && install) {
                msg = msg(getResourceBundle(),
                                    "DistManInstallMain.relaunchConsoleInstall",
                                        new String[] { jvmJavaHome,
                                                jvmVersion,
                                                jvmMajMin,
                                                majMinBuf.toString() });
            }
            System.err.println(msg);
            System.exit(1);
        }


        // Keep asking for an alternative java home until one launches
        String altJavaHome = null;
        // Each answer is tried as a java home. A successful launch exits with the child's code,
        // and an empty or cancelled answer exits 1, so the loop ends only through System.exit.
        do {
            String msg = msg(getResourceBundle(),
                "DistManInstallMain.relaunchJavaHomeText",
                new String[] { jvmJavaHome,
                    jvmVersion,
                    jvmMajMin,
                    majMinBuf.toString() });
            String consolePrompt = msg(getResourceBundle(),
                    "DistManInstallMain.altJavaPrompt");

            if ((javaHome != null) && (!javaHome.equals(""))) {
                msg = msg(getResourceBundle(),
                    "DistManInstallMain.relaunchJavaHomeSetText",
                    new String[] {
                        jvmJavaHome,
                        jvmVersion,
                        jvmMajMin,
                        majMinBuf.toString(),
                        javaHome });
                consolePrompt = msg(getResourceBundle(),
                    "DistManInstallMain.altJavaWithDefaultPrompt", javaHome);
            }

            altJavaHome = textDialog(console,
                                     install,
                                     msg,
                                     (javaHome == null) ? "" : javaHome,
                                     consolePrompt,
                                     JOptionPane.QUESTION_MESSAGE);

            if ((altJavaHome == null) || (altJavaHome.equals(""))) {
                System.exit(1);
            }
            javaHome = altJavaHome;
            launchClient(install, console, argv, javaHome);
        }
        while (altJavaHome != null);
        return false;
    }

    /**
     * Tests the java temp folder by writing and reading a jar file.
     * 
     * @return true if the temp folder can handle the creation and reading of new jars
     */
    boolean checkJavaTemp() {
        String sTmpDir = System.getProperty("java.io.tmpdir");
        if (sTmpDir == null) {
            System.err.println( "Java temporary folder is null!" );
            return false;
        }
        String jarTestString = "Test java temp folder for write/read access!";
        String testFileName = "test.txt";
        
        File tmpDir = new File(sTmpDir);
        File fJar = null;
        JarOutputStream jout = null;
        try {
            // Uses a unique file name in java.io.tmpdir so that concurrent runs do not collide.
            fJar = File.createTempFile( "testSagInstallerJar", ".jar", tmpDir );
            FileOutputStream fout = new FileOutputStream(fJar);
            jout = new JarOutputStream(fout);
            JarEntry entry = new JarEntry( testFileName );
            jout.putNextEntry(entry);
            jout.write(jarTestString.getBytes());
            jout.flush();
        } catch(IOException e) {
            System.err.println( "Cannot write to java temporary folder \"" + sTmpDir + "\"" );
            return false;
        } finally {
            if ( jout != null ) {
                try {
                    jout.close();
                } catch( IOException ioe ) {
                    System.err.println("DMLU> failed to close the OutputStream");
                }
            }
        }                 
        
        JarFile jFile = null;
        BufferedReader reader = null;
        try {
            jFile = new JarFile(fJar);
            JarEntry entry = jFile.getJarEntry(testFileName);
            InputStream is = jFile.getInputStream(entry);
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String line = reader.readLine();
            // The entry must hold exactly the test string on one line; a second line also fails
            // the check.
            if( ( ( line != null ) && ( !line.equals(jarTestString) ) ) || ( reader.readLine() != null ) ) {
                System.err.println("Wrong content of the test file in the test jar! The file may be corrupted.");
                return false;
            }
        } catch( IOException e ) {
            System.err.println( "Cannot read from java temporary folder \"" + sTmpDir + "\"" );
            return false;
        } finally {
            if( reader != null ) {
                try {
                    reader.close();
                } catch( IOException ioe ) {
                    System.err.println("DMLU> failed to close the Reader");
                }
            }
            if( jFile != null ) {
                try {
                    jFile.close();
                } catch( IOException ioe ) {
                    System.err.println("DMLU> failed to close the JarFile");
                }
            }
        }

        // A jar that cannot be deleted also counts as a failed test.
        if ( !fJar.delete() ) {
            System.err.println( "Cannot delete the test jar file!" );
            return false;
        }
        
        return true;
    }

    boolean launchClient(
        boolean install,
        boolean console,
        String[] args,
        String javaHome) {

        Map argsHash = extractArgs(args);
        Vector cVector = new Vector();
        String javaExec = null;

        // Windows uses <javaHome>\bin\java.exe. Elsewhere <javaHome>/bin/java is tried first, then
        // <javaHome>/sh/java.
        if (isWindows()) {
           javaExec =
              new StringBuffer().append(javaHome).append(File.separator).
                 append("bin").append(File.separator).append("java.exe").
                 toString();
        }
        else {
           javaExec =
              new StringBuffer().append(javaHome).append(File.separator).
                 append("bin").append(File.separator).append("java").toString();
           if (!new File(javaExec).exists()) {
              javaExec =
                 new StringBuffer().append(javaHome).append(File.separator).
                    append("sh").append(File.separator).append("java").toString();
           }
        }
        if (!new File(javaExec).exists()) {
            return false;
        }

        cVector.add(javaExec);
        cVector.add("-Xmx512m");
        cVector.add("-classpath");
        // An install reuses the launcher's own classpath. An uninstall runs DistMan.jar from
        // <installDir>/install/jars instead.
        if (install) {
            cVector.add(System.getProperty("java.class.path"));
        }
        else {
            String uninstallDir = getSwitch(argsHash, "-installDir");
            cVector.add(
                new StringBuffer().append(uninstallDir).append(File.separator).
                    append("install").append(File.separator).append("jars").
                        append(File.separator).append("DistMan.jar").
                            toString());
        }
        cVector.add(install ? "com.wm.distman.install.DistManInstallMain" :
                    "com.wm.distman.install.DistManUninstallMain");
        // Drops -javaHome together with the argument that follows it, so the child does not see
        // the relaunch target. All other arguments keep their order.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-javaHome")) {
                i++;
            }
            else {
                cVector.add(args[i]);
            }
        }
        int retCode = 0;
        try {
            retCode = launchClient(console, cVector);
        }
        catch (IOException ioe) {
            return false;
        }
        // Exits with the child's exit code, so a successful launch never returns to the caller.
        System.exit(retCode);
        return true;
    }

    int launchClient(boolean console, Vector cVector)
    throws IOException {
        // Passing an array to exec keeps paths with spaces as single arguments.
        String [] args = new String[cVector.size()];

        for (int i=0; i<cVector.size(); i++) {
            args[i] = (String)cVector.elementAt(i);
        }

        try {
            Runtime rT = Runtime.getRuntime();
            Process p = rT.exec(args);
            // Both output streams are always drained so the child cannot block on a full pipe.
            // They are echoed only in console mode.
            StreamReader err = new StreamReader(p.getErrorStream(),
                                                console, false);
            StreamReader stdout = new StreamReader(p.getInputStream(),
                                                   console, true);

            // The stdin forwarder is not joined; it stays blocked on System.in until the caller's
            // System.exit.
            if (console) {
                StreamWriter stdin = new StreamWriter(p.getOutputStream());
                stdin.start();
            }
            err.start();
            stdout.start();
            err.join();
            stdout.join();

            // waitFor is called only after both streams have reached end of stream.
            return p.waitFor();
        }
        catch (InterruptedException ie) {
            // An interrupted wait is reported as exit code -1.
            return -1;
        }
    }

    /**
    * Reads input from STDIN, and forwards it to the child process.
    *   Is used only in the case of interactive (or console) installs.
    */
    public static class StreamWriter extends Thread {
        OutputStream os;
        StreamWriter(OutputStream os) {
            this.os = os;
        }
        public void run() {
            byte[] input = new byte[256];
            try {
                while (true) {
                    // Forwards whatever one read returns, up to 256 bytes, and stops at end of
                    // input.
                    int count = System.in.read(input);
                    if (count == -1) {
                        return;
                    }
                    os.write(input, 0, count);
                    os.flush();
                    System.out.println();
                }
            }
            catch (IOException io) {
            }
        }
    }

    /**
    * This is just to prevent stdout/stderr from blocking up on the
    * subordinate JVM.  If the subordinate JVM is to be interrogated
    * for a specific value, stdout will contain it.  If an installer bug
    * exists, or the subordinate JVM cannot be started or crashes in
    * some way, stderr may contain it.
    */
    public static class StreamReader extends Thread {
        InputStream is;
        boolean stdoutEcho;
        boolean echo;
        StreamReader(InputStream is, boolean echo, boolean stdoutEcho) {
            this.is = is;
            this.echo = echo;
            this.stdoutEcho = stdoutEcho;
        }

        public void run() {
            try {
                BufferedInputStream bis = new BufferedInputStream(is);
                // Copies one byte at a time so output is echoed as soon as it arrives; the
                // BufferedInputStream still reads the pipe in larger blocks.
                byte[] buf = new byte[1];

                while (bis.read(buf) != -1) {
                    if (echo) {
                        if (stdoutEcho) {
                            System.out.write(buf, 0, 1);
                        }
                        else {
                            System.err.write(buf, 0, 1);
                        }
                    }
                }
            }
            catch (IOException io) {
            }
        }
    }

    /**
    * Determine if we're running headless.  This involves creating a Toolkit,
    *   which can be a lengthy process on some platforms (with
    * java.awt.headless not set) - so do that in a thread.
    */
    public static class HeadlessTester extends Thread {
        private boolean headless = false;
        public void run() {
            // Starts as true so that any exception, or an Error ending the thread, leaves headless
            // true. Only a successful getScreenSize clears it.
            headless = true;
            try {
                Toolkit tk = Toolkit.getDefaultToolkit();
                tk.getScreenSize();  // fails when no display is available
            }
            catch (Exception he) {
                return;
            }
            headless = false;
        }

        public boolean getHeadless() {
            return headless;
        }
    }

    /**
    * Is this Windows?
    */
    boolean isWindows() {
        if (System.getProperty("os.name").startsWith("Windows")) {
            return true;
        }
        else {
            return false;
        }
    }

    boolean isRevertInstall(Map argsHash) {
       String installDir = getSwitch(argsHash, "-installDir");
       if (installDir == null || "".equals(installDir)) {
          return false;
       }
       // Revert install means <installDir>/install/products/products/ holds at least one .prop
       // file.
       File revertDir =
          new File(
             new StringBuffer().append(installDir).append(File.separator).
             append("install").append(File.separator).append("products").
             append(File.separator).append("products").append(File.separator).
             toString());
       if (revertDir.exists()) {
          // list() returns null when the path is not a readable directory.
          String[] contents = revertDir.list();
          if (contents != null) {
             for (int i = 0; i < contents.length; i++) {
                if (contents[i].endsWith(".prop")) {
                   return true;
                }
             }
          }
       }
       return false;
    }

    /**
    * adjustConsoleArgv adds the -console switch at the beginning of a
    *   command line so the client really thinks that it was run in a
    *   console environment.
    */
    String[] adjustConsoleArgv(String[] argv) {
        if (argv == null) {
            return null;
        }

        // An exact "-console" already present returns the same array unchanged.
        for (int i=0; i<argv.length; i++) {
            if ("-console".equals(argv[i])) {
                return argv;    // this was explicitly set by the user
            }
        }

        String [] newArgv = new String[argv.length+1];

        // -console goes first, and the original arguments follow in order.
        newArgv[0] = "-console";

        for (int i=0; i<argv.length; i++) {
            newArgv[i+1] = argv[i];
        }
        return newArgv;
    }
}
