package com.wm.distman.install;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The switches of the command line, "-name [value]". Every switch is kept by
 * its name without the "-" (a switch without value as "true"), every value
 * of a repeatable switch such as -scriptVar in a list, and the ones the
 * client acts on as typed values:
 * -readScript / -readUninstallScript FILE, -writeScript / -writeUninstallScript FILE,
 * -editScript / -editUninstallScript FILE and -writeImageScript FILE (read and
 * write the same script), -readImage FILE, -url URL, -httpProxy HOST:PORT,
 * -socksProxy HOST:PORT, -loadJar PATHS, -cacheImages PATHS, -32bit,
 * -fakePlatform CODE.
 */
public class CommandLineArgs {

    private Hashtable switches = new Hashtable();
    private Hashtable multiSwitches = new Hashtable();

    private String silentFilename;
    private String recordFile;
    private String imageFile;
    private String urlBase;
    private String loadJar;
    private String cacheImages;
    private boolean install32Bit;
    private NetworkProxy httpProxy;
    private NetworkProxy socksProxy;

    public CommandLineArgs(boolean install, String[] argv) {
        int i = 0;
        while ((argv != null) && (i < argv.length)) {
            String arg = argv[i++];
            if (!arg.startsWith("-") || (arg.length() < 2)) {
                DebugLog.println("CLA> skip argument " + arg);
                continue;
            }
            String value = "true";
            if ((i < argv.length) && !argv[i].startsWith("-")) {
                value = argv[i++];
            }
            String name = arg.substring(1);
            DebugLog.println("CLA> switch -" + name);
            setSwitch(name, value);
            addMultiSwitch(name, value);
        }

        silentFilename = pick(install, "readScript", "readUninstallScript");
        recordFile = pick(install, "writeScript", "writeUninstallScript");
        String editFile = pick(install, "editScript", "editUninstallScript");
        if (editFile == null) {
            editFile = getSwitch("writeImageScript");
        }
        if (editFile != null) {
            silentFilename = editFile;
            recordFile = editFile;
        }
        imageFile = getSwitch("readImage");
        urlBase = getSwitch("url");
        loadJar = getSwitch("loadJar");
        cacheImages = getSwitch("cacheImages");
        install32Bit = (getSwitch("32bit") != null) && !"false".equals(getSwitch("32bit"));
        httpProxy = proxy(2, getSwitch("httpProxy"));
        socksProxy = proxy(1, getSwitch("socksProxy"));
    }

    // the switch of this run's kind (install or uninstall) first
    private String pick(boolean install, String installName, String uninstallName) {
        String first = getSwitch(install ? installName : uninstallName);
        return (first != null) ? first : getSwitch(install ? uninstallName : installName);
    }

    // "host:port" or "host"
    private NetworkProxy proxy(int type, String hostPort) {
        if (hostPort == null) return null;
        int colon = hostPort.lastIndexOf(':');
        if (colon == -1) return new NetworkProxy(type, hostPort, null);
        return new NetworkProxy(type, hostPort.substring(0, colon), hostPort.substring(colon + 1));
    }

    public String getSwitch(String name) {
        return (String) switches.get(name);
    }

    /**
     * Sets a switch; a null value removes it.
     */
    public void setSwitch(String name, String value) {
        if (value == null) switches.remove(name);
        else switches.put(name, value);
    }

    /**
     * All values given for a switch, null when there are none.
     */
    public List getMultiSwitch(String name) {
        return (List) multiSwitches.get(name);
    }

    public synchronized void addMultiSwitch(String name, String value) {
        Vector values = (Vector) multiSwitches.get(name);
        if (values == null) {
            values = new Vector();
            multiSwitches.put(name, values);
        }
        values.add(value);
    }

    public void deleteMultiSwitch(String name) {
        multiSwitches.remove(name);
    }

    public void deleteMultiSwitch(String name, String value) {
        Vector values = (Vector) multiSwitches.get(name);
        if (values != null) values.remove(value);
    }

    /** the script to read, null if none */
    public String getSilentFilename() {
        return silentFilename;
    }

    public void setSilentFilename(String silentFilename) {
        this.silentFilename = silentFilename;
    }

    /** the script to write, null if none */
    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isImageReaderInstall() {
        return imageFile != null;
    }

    public String getLoadJar() {
        return loadJar;
    }

    public String getURLBase() {
        return urlBase;
    }

    public void setURLBase(String urlBase) {
        this.urlBase = urlBase;
    }

    public NetworkProxy getHttpProxy() {
        return httpProxy;
    }

    public void setHttpProxy(NetworkProxy httpProxy) {
        this.httpProxy = httpProxy;
    }

    public NetworkProxy getSocksProxy() {
        return socksProxy;
    }

    public void setSocksProxy(NetworkProxy socksProxy) {
        this.socksProxy = socksProxy;
    }

    public String getCacheImages() {
        return cacheImages;
    }

    public void setCacheImages(String cacheImages) {
        this.cacheImages = cacheImages;
    }

    public boolean is32BitInstall() {
        return install32Bit;
    }

    public void set32BitInstall(boolean install32Bit) {
        this.install32Bit = install32Bit;
    }

    /** platform code to use instead of the real one: the switch -fakePlatform */
    public String getFakePlatform() {
        return getSwitch("fakePlatform");
    }
}
