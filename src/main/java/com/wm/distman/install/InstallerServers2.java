package com.wm.distman.install;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * The installer servers: the ones to ping first come from the settings (install var
 * distman/install/servers, URLs separated by spaces or commas), the server info jar from
 * distman/install/serverInfoURL. The jar's entry serverinfo.properties names the families, their
 * releases (suite versions) and the servers of each release:
 * <pre>
 * families=webMethods,Terracotta
 * family/webMethods/display=webMethods Suite
 * family/webMethods/releases=9.8,9.7
 * release/9.8/display=webMethods 9.8 (October 2015)
 * release/9.8/servers=Local,Backup
 * server/9.8/Local/url=http://127.0.0.1:8080/dm/wm98
 * server/9.8/Local/suite=webMethods       (any further key, read with getProperty)
 * </pre>
 */
public class InstallerServers2 {

    private static final String SERVERS_VAR = "distman/install/servers";
    private static final String SERVER_INFO_VAR = "distman/install/serverInfoURL";
    private static final String SERVER_INFO_ENTRY = "serverinfo.properties";

    private Vector serverURLs = new Vector();
    private String serverInfoURL;
    private Properties info = new Properties();
    private Hashtable pingTimes = new Hashtable();
    private Vector pingThreads = new Vector();

    /** The server info downloaded in this run and the ping times of its servers: they hold for the run. */
    private static Properties downloadedInfo;
    private static Hashtable downloadedPingTimes;

    /**
     * @param useSettings true to take the servers to ping and the server info location from the
     *                    settings; false starts without servers.
     */
    public InstallerServers2(boolean useSettings) {
        if (!useSettings || DistMan.installerAccess == null) {
            return;
        }
        addServerURLs((String) DistMan.installerAccess.getInstallVar(SERVERS_VAR));
        serverInfoURL = (String) DistMan.installerAccess.getInstallVar(SERVER_INFO_VAR);
        if (downloadedInfo != null) {
            useInfo(downloadedInfo);
            pingTimes = downloadedPingTimes;
        }
        ClientLog.println("IS2> servers " + serverURLs + ", server info at " + serverInfoURL);
    }

    private void addServerURLs(String list) {
        if (list == null) {
            return;
        }
        StringTokenizer st = new StringTokenizer(list, " ,");
        while (st.hasMoreTokens()) {
            String url = st.nextToken();
            if (!serverURLs.contains(url)) {
                serverURLs.add(url);
            }
        }
    }

    /** Ping one URL base; returns the answer time in milliseconds, or -1 when it does not answer. */
    public long pingServer(NetworkProxy proxy, String urlBase) {
        long[] times = ping(proxy, new String[] { urlBase });
        return times[0];
    }

    /**
     * Ping all known servers at once and wait for them, at most InstallerClientGlobals.PING_TIMEOUT
     * milliseconds. Returns each server's time or -1, null when there is no server.
     *
     * @param again true pings servers that answered before again; false keeps their earlier time.
     */
    public long[] pingServers(NetworkProxy proxy, boolean again) {
        String[] urls = getServerURLS(true);
        if (urls.length == 0) {
            return null;
        }
        if (again) {
            return ping(proxy, urls);
        }
        long[] times = new long[urls.length];
        Vector toPing = new Vector();
        for (int i = 0; i < urls.length; i++) {
            times[i] = getPingTime(urls[i]);
            if (times[i] == -1) {
                toPing.add(urls[i]);
            }
        }
        ping(proxy, (String[]) toPing.toArray(new String[0]));
        for (int i = 0; i < urls.length; i++) {
            times[i] = getPingTime(urls[i]);
        }
        return times;
    }

    private long[] ping(NetworkProxy proxy, String[] urls) {
        ServersQueryThread[] threads = new ServersQueryThread[urls.length];
        for (int i = 0; i < urls.length; i++) {
            try {
                threads[i] = new ServersQueryThread(proxy, new URL(urls[i]), true);
            } catch (MalformedURLException mue) {
                ClientLog.println("IS2> cannot ping " + urls[i] + ": " + mue.toString());
                continue;
            }
            pingThreads.add(threads[i]);
            threads[i].start();
        }
        long deadline = System.currentTimeMillis() + InstallerClientGlobals.PING_TIMEOUT;
        long[] times = new long[urls.length];
        for (int i = 0; i < urls.length; i++) {
            times[i] = -1;
            if (threads[i] == null) {
                continue;
            }
            try {
                threads[i].join(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException ie) {
                interruptPings();
            }
            pingThreads.remove(threads[i]);
            if (threads[i].isDone() && !threads[i].isProblem()) {
                times[i] = threads[i].getMillis();
                pingTimes.put(urls[i], Long.valueOf(times[i]));
            } else {
                threads[i].interrupt();
                pingTimes.remove(urls[i]);
            }
            ClientLog.println("IS2> ping " + urls[i] + ": " + times[i]);
        }
        return times;
    }

    /** Stop the pings that still run. */
    public void interruptPings() {
        Object[] threads = pingThreads.toArray();
        for (int i = 0; i < threads.length; i++) {
            ((Thread) threads[i]).interrupt();
        }
        pingThreads.clear();
    }

    /** Forget the ping times, so that every server counts as not answering until pinged again. */
    public void resetPingTimes() {
        pingTimes.clear();
    }

    private long getPingTime(String url) {
        Long time = (Long) pingTimes.get(url);
        return time == null ? -1 : time.longValue();
    }

    /**
     * Download the server info jar and read its families, releases and servers; the servers it
     * names join the servers to ping. Returns false when it cannot be had.
     */
    public boolean loadServerInfo(NetworkProxy proxy) {
        if (serverInfoURL == null) {
            ClientLog.println("IS2> no server info location in the settings (" + SERVER_INFO_VAR + ")");
            return false;
        }
        ServersQueryThread sqt;
        try {
            sqt = new ServersQueryThread(proxy, new URL(serverInfoURL), false);
        } catch (MalformedURLException mue) {
            ClientLog.println("IS2> bad server info location " + serverInfoURL + ": " + mue.toString());
            return false;
        }
        sqt.start();
        try {
            sqt.join();
        } catch (InterruptedException ie) {
            sqt.interrupt();
            return false;
        }
        if (sqt.isProblem() || sqt.getJarFile() == null) {
            ClientLog.println("IS2> could not download the server info from " + serverInfoURL);
            return false;
        }
        Properties newInfo = new Properties();
        try {
            JarFile jar = new JarFile(sqt.getJarFile());
            try {
                ZipEntry entry = jar.getEntry(SERVER_INFO_ENTRY);
                if (entry == null) {
                    ClientLog.println("IS2> server info jar has no " + SERVER_INFO_ENTRY);
                    return false;
                }
                InputStream is = jar.getInputStream(entry);
                newInfo.load(is);
                is.close();
            } finally {
                jar.close();
            }
        } catch (IOException ioe) {
            ClientLog.println("IS2> cannot read the server info jar: " + ioe.toString());
            return false;
        }
        useInfo(newInfo);
        downloadedInfo = newInfo;
        downloadedPingTimes = pingTimes;
        ClientLog.println("IS2> server info loaded: families " + info.getProperty("families") + ", servers " + serverURLs);
        return true;
    }

    /** Take the families, releases and servers of the server info; its servers join the servers to ping. */
    private void useInfo(Properties newInfo) {
        info = newInfo;
        String[] versions = getServerSuiteVersions();
        for (int i = 0; i < versions.length; i++) {
            String[] servers = list("release/" + versions[i] + "/servers");
            for (int j = 0; j < servers.length; j++) {
                addServerURLs(getProperty(versions[i], servers[j], "url"));
            }
        }
    }

    /** The non-empty values of the comma-separated list of the key. */
    private String[] list(String key) {
        String[] values = DistManUtils.scalarToArray2(info.getProperty(key));
        return values == null ? new String[0] : values;
    }

    /**
     * The server URLs.
     *
     * @param all true for every known server; false for those that answered the last ping.
     */
    public String[] getServerURLS(boolean all) {
        Vector v = new Vector();
        for (int i = 0; i < serverURLs.size(); i++) {
            String url = (String) serverURLs.get(i);
            if (all || getPingTime(url) != -1) {
                v.add(url);
            }
        }
        return (String[]) v.toArray(new String[0]);
    }

    public String[] getFamilies() {
        return list("families");
    }

    public String[] getFamilyDisplayStrings() {
        String[] families = getFamilies();
        for (int i = 0; i < families.length; i++) {
            families[i] = info.getProperty("family/" + families[i] + "/display", families[i]);
        }
        return families;
    }

    public String familyDisplayStringToFamily(String display) {
        String[] families = getFamilies();
        String[] displays = getFamilyDisplayStrings();
        for (int i = 0; i < families.length; i++) {
            if (displays[i].equals(display)) {
                return families[i];
            }
        }
        return null;
    }

    /** The suite versions (releases) of all families. */
    public String[] getServerSuiteVersions() {
        Vector v = new Vector();
        String[] families = getFamilies();
        for (int i = 0; i < families.length; i++) {
            String[] versions = getServerSuiteVersions(families[i]);
            for (int j = 0; j < versions.length; j++) {
                v.add(versions[j]);
            }
        }
        return (String[]) v.toArray(new String[0]);
    }

    public String[] getServerSuiteVersions(String family) {
        return list("family/" + family + "/releases");
    }

    public String[] getServerSuiteDisplayVersions() {
        return displayVersions(getServerSuiteVersions());
    }

    public String[] getServerSuiteDisplayVersions(String family) {
        return displayVersions(getServerSuiteVersions(family));
    }

    private String[] displayVersions(String[] versions) {
        for (int i = 0; i < versions.length; i++) {
            versions[i] = info.getProperty("release/" + versions[i] + "/display", versions[i]);
        }
        return versions;
    }

    /** The name of the server of the suite version that answered fastest (the first one when none answered). */
    public String getServer(String suiteVersion) {
        String[] servers = list("release/" + suiteVersion + "/servers");
        String fastest = null;
        long fastestTime = -1;
        for (int i = 0; i < servers.length; i++) {
            long time = getPingTime(getProperty(suiteVersion, servers[i], "url"));
            if (fastest == null || (time != -1 && (fastestTime == -1 || time < fastestTime))) {
                fastest = servers[i];
                fastestTime = time;
            }
        }
        return fastest;
    }

    /** The URL base of the fastest server of the suite version. */
    public String getFastestURLString(String suiteVersion) {
        String server = getServer(suiteVersion);
        return server == null ? null : getProperty(suiteVersion, server, "url");
    }

    public String getProperty(String suiteVersion, String server, String key) {
        return info.getProperty("server/" + suiteVersion + "/" + server + "/" + key);
    }
}
