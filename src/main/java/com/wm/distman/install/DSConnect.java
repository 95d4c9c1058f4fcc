package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The session with an installer server. Below the URL base B the server answers:
 * <pre>
 * GET  B                              200: the ping
 * GET  B/session                      200, body "session=ID": opens a session (state GOT_SESSIONID)
 * POST B/login?session=ID             body "user=U&amp;pass=P" (values URL-encoded, then the whole body
 *                                     again by CommonConnect.doPOST); 200: authenticated (state
 *                                     AUTHENTICATED), 403: wrong user or password (BadUserPassException)
 * GET  B/props?session=ID             200: the install properties as UTF-8 text
 * GET  B/files/NAME?session=ID        200: the installer file NAME, with its Content-Length
 * </pre>
 * A 403 on an authenticated request means the session is gone or refused: BadUserPassException.
 * Downloads report progress to the change listeners and the run's DownloadStats, and go into the
 * install image when the add-to-image switch is on.
 */
public class DSConnect implements IDSConnect {

    public static final String INSTALL_PROPS_ENTRY = "install.prop";

    private String urlBase;
    private String username;
    private String password;
    private String sessionId;
    private String imagePlatform;
    private NetworkProxy httpProxy;
    private NetworkProxy socksProxy;
    private int connectState = INITIAL;
    private boolean addToImage;
    private Exception lastException;
    private Vector listeners = new Vector();
    private Vector cachedImages = new Vector();

    private CommonConnect propsConnect;
    private ByteArrayOutputStream propsBytes;
    private String installProps;
    private DSConnectStreamInfo streamInfo;

    public DSConnect() {
    }

    public String getURLBase() {
        return urlBase;
    }

    public void setURLBase(String urlBase) {
        // This runs before the assignment so that the old value is compared with the new one.
        changed(this.urlBase, urlBase);
        this.urlBase = urlBase;
    }

    /** A session is for one server, user and password: a change of one of them needs a new login. */
    private void changed(String oldValue, String newValue) {
        // Nothing is dropped before the first connect, or when the value set equals the current
        // one.
        if (connectState != INITIAL && !DistManUtils.safeEquals(oldValue, newValue)) {
            resetConnectState(INITIAL);
        }
    }

    /** The HTTP proxy to use; one proxy is used at a time, so a proxy set drops the SOCKS proxy. */
    public void setHttpProxy(NetworkProxy httpProxy) {
        this.httpProxy = httpProxy;
        // A null proxy leaves the other proxy as it is.
        if (httpProxy != null) {
            socksProxy = null;
        }
    }

    public NetworkProxy getHttpProxy() {
        return httpProxy;
    }

    /** The SOCKS proxy (or DIRECT) to use; a proxy set drops the HTTP proxy. */
    public void setSocksProxy(NetworkProxy socksProxy) {
        this.socksProxy = socksProxy;
        if (socksProxy != null) {
            httpProxy = null;
        }
    }

    public NetworkProxy getSocksProxy() {
        return socksProxy;
    }

    private NetworkProxy getProxy() {
        return httpProxy != null ? httpProxy : socksProxy;
    }

    public int getConnectState() {
        return connectState;
    }

    /** Set the state; back to INITIAL drops the session and the install properties read in it. */
    public void resetConnectState(int newConnectState) {
        ClientLog.println("DSC> connect state " + connectState + " -> " + newConnectState);
        // Only a reset to INITIAL closes the open streams. Other states just replace the number.
        if (newConnectState == INITIAL) {
            closeOpenConnects();
            sessionId = null;
            installProps = null;
        }
        connectState = newConnectState;
    }

    public void setUsername(String username) {
        changed(this.username, username);
        this.username = username;
    }

    public void setPassword(String password) {
        changed(this.password, password);
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getImagePlatform() {
        return imagePlatform;
    }

    public void setImagePlatform(String imagePlatform) {
        this.imagePlatform = imagePlatform;
    }

    public void setAddToImage(boolean addToImage) {
        this.addToImage = addToImage;
    }

    public boolean getAddToImage() {
        return addToImage;
    }

    public boolean isProductionServer() {
        return CommonConnect.isProductionServer(urlBase);
    }

    public Exception getLastException() {
        return lastException;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireChange() {
        // A copy, so a listener may add or remove listeners while it is notified.
        Object[] all = listeners.toArray();
        ChangeEvent event = new ChangeEvent(this);
        for (int i = 0; i < all.length; i++) {
            ((ChangeListener) all[i]).stateChanged(event);
        }
    }

    private static String msg(String key, String arg) {
        return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), key, arg);
    }

    /**
     * Open a request below the URL base (with the session id once there is one), POST the data when
     * given, and return the connection with its response stream ready.
     */
    private CommonConnect request(String path, String postData) throws BadUserPassException, DSConnectException {
        if (urlBase == null) {
            throw new DSConnectException(msg("DSConnect.noURLBase", path));
        }
        String url = urlBase + (urlBase.endsWith("/") ? "" : "/") + path + (sessionId == null ? "" : "?session=" + sessionId);
        CommonConnect cc;
        try {
            cc = new CommonConnect(url, getProxy());
        } catch (IOException ioe) {
            lastException = ioe;
            throw new DSConnectException(msg("DSConnect.fatalInternalError", ioe.toString()));
        }
        // The code stays -1 when the POST or the response code fails. That is never 403, so the
        // failure goes on to cc.getInputStream.
        int code = -1;
        try {
            if (postData != null) {
                cc.doPOST(postData);
            }
            code = cc.getResponseCode();
        } catch (IOException ioe) {
            // cc.getInputStream below reports the failure in the user's words
            lastException = ioe;
        }
        // The error body is read and the connection dropped before the reset. The reset drops the
        // session, so the next initialConnect opens a new one.
        if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            CommonConnect.readErrorStreamAndDisconnect(cc.getURLConnection(), true, true);
            resetConnectState(INITIAL);
            lastException = new BadUserPassException(msg("DSConnect.badUserPass", getUsername()));
            throw (BadUserPassException) lastException;
        }
        ClientLog.println("DSC> " + path + ": " + code);
        cc.getInputStream();
        return cc;
    }

    private static String readText(CommonConnect cc) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(cc.getURLConnection().getInputStream(), "UTF-8"));
        try {
            // Only the first line of the body is read, and null comes back for an empty body.
            return br.readLine();
        } finally {
            br.close();
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // A null user or password is sent as an empty value.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** Open a session (when there is none) and log in with the user and password. */
    public void initialConnect() throws BadUserPassException, DSConnectException {
        // Already logged in: no request is made.
        if (connectState == AUTHENTICATED) {
            return;
        }
        try {
            // A session already opened (GOT_SESSIONID) is reused for the login.
            if (connectState == INITIAL || sessionId == null) {
                String reply = readText(request("session", null));
                if (reply == null || !reply.startsWith("session=")) {
                    throw new DSConnectException(msg("DSConnect.fatalInternalError", "session: " + reply));
                }
                // For example, the reply "session=ab12 " gives the id "ab12".
                sessionId = reply.substring("session=".length()).trim();
                connectState = GOT_SESSIONID;
                ClientLog.println("DSC> got session " + sessionId + " from " + urlBase);
            }
            // The login body is read and dropped; a 403 throws before it is read.
            readText(request("login", "user=" + encode(getUsername()) + "&pass=" + encode(getPassword())));
        } catch (IOException ioe) {
            lastException = ioe;
            throw new DSConnectException(msg("DSConnect.fatalInternalError", ioe.toString()));
        }
        // The state and the listeners change only after the login request returned without a 403.
        connectState = AUTHENTICATED;
        ClientLog.println("DSC> authenticated as " + getUsername());
        fireChange();
    }

    /** Log in when needed and open the install properties; read them with readInstallPropsBytes. */
    public CommonConnect initInstallProps() throws IOException, BadUserPassException, DSConnectException {
        initialConnect();
        // A fresh buffer, so a second read does not append to the bytes of an earlier one.
        installProps = null;
        propsBytes = new ByteArrayOutputStream();
        propsConnect = request("props", null);
        return propsConnect;
    }

    /** Read the next part of the install properties; -1 at their end, when getInstallProps has them. */
    public int readInstallPropsBytes(CommonConnect connect) throws IOException {
        InputStream is = connect.getURLConnection().getInputStream();
        byte[] buffer = new byte[InstallerClientGlobals.BUF_SIZE];
        int n = is.read(buffer);
        // A read of 0 bytes is taken as the end too.
        if (n > 0) {
            propsBytes.write(buffer, 0, n);
        } else {
            is.close();
            propsConnect = null;
            // The text is decoded once from all the bytes, so a UTF-8 character split across two
            // reads decodes right.
            byte[] bytes = propsBytes.toByteArray();
            installProps = new String(bytes, "UTF-8");
            ClientLog.println("DSC> read " + bytes.length + " bytes of install properties");
            addImageEntry(INSTALL_PROPS_ENTRY, bytes);
            n = -1;
        }
        // Listeners hear of every read, the last one included.
        fireChange();
        return n;
    }

    /** The install properties text, read from the server when not read yet. */
    public String getInstallProps() throws IOException, BadUserPassException, DSConnectException {
        // Once read, the properties come from memory until a reset to INITIAL or initInstallProps
        // drops them.
        if (installProps == null) {
            CommonConnect cc = initInstallProps();
            while (readInstallPropsBytes(cc) != -1) {
            }
        }
        return installProps;
    }

    private void addImageEntry(String name, byte[] bytes) throws IOException {
        if (!addToImage || bytes == null) {
            return;
        }
        InstallImageWriter iiw = DistMan.installerAccess.getInstallImageWriter();
        if (iiw == null) {
            ClientLog.println("DSC> no image writer for " + name);
            return;
        }
        ClientLog.println("DSC> add " + name + " (" + bytes.length + " bytes) to the image");
        iiw.addEntry(name, bytes);
    }

    /**
     * Take the cached images (directories or image files) named on the Caching tab or the command line;
     * a text file lists them, one a line.
     */
    public void initCachedImages() {
        // This replaces the list of an earlier call.
        cachedImages.clear();
        CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();
        String list = cla == null ? null : cla.getCacheImages();
        String[] paths = list == null ? null : DistManUtils.scalarToArray(list);
        for (int i = 0; paths != null && i < paths.length; i++) {
            addCachedImage(new File(paths[i]), true);
        }
    }

    private void addCachedImage(File f, boolean textFileAllowed) {
        // A file that opens as a zip is an image; any other file is read as a list.
        if (textFileAllowed && f.isFile()) {
            try {
                new ZipFile(f).close();
            } catch (IOException notAnImage) {
                ClientLog.println("DSC> cached images listed in " + f);
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
                    for (String line; (line = br.readLine()) != null; ) {
                        if (line.trim().length() > 0) {
                            // A listed path is not read as a list again, so lists do not nest.
                            addCachedImage(new File(line.trim()), false);
                        }
                    }
                } catch (IOException ioe) {
                    ClientLog.println("DSC> cannot read " + f + ": " + ioe.toString());
                } finally {
                    DistManUtils.safeClose(br);
                }
                return;
            }
        }
        // Paths that do not exist are logged and not kept.
        if (f.exists()) {
            cachedImages.add(f);
        }
        ClientLog.println("DSC> cached image " + f + (f.exists() ? "" : " does not exist"));
    }

    private DSConnectStreamInfo openCached(String name) throws IOException {
        // The caches are searched in list order, and the first that holds the name wins.
        for (int i = 0; i < cachedImages.size(); i++) {
            File cache = (File) cachedImages.get(i);
            if (cache.isDirectory()) {
                File f = new File(cache, name);
                if (f.isFile()) {
                    ClientLog.println("DSC> " + name + " from cache " + cache);
                    return new DSConnectStreamInfo(name, new FileInputStream(f), f.length(), addToImage);
                }
            } else {
                // The zip stays open for the returned stream, and closing that stream closes the
                // zip.
                final ZipFile zip = new ZipFile(cache);
                ZipEntry entry = zip.getEntry(name);
                if (entry == null) {
                    // A zip without the entry is closed before the next cache is tried.
                    zip.close();
                    continue;
                }
                ClientLog.println("DSC> " + name + " from cached image " + cache);
                InputStream is = new FilterInputStream(zip.getInputStream(entry)) {
                    public void close() throws IOException {
                        zip.close();
                    }
                };
                // getSize is -1 when the zip does not record the size.
                return new DSConnectStreamInfo(name, is, entry.getSize(), addToImage);
            }
        }
        return null;
    }

    /**
     * Open the installer file of that name (as the install properties list it): from a cached image
     * when one holds it, else from the server. Read it with readFileStream.
     */
    public void openFileStream(String name) throws IOException {
        // Only one props or file stream is open at a time; the previous one is closed here.
        closeOpenConnects();
        streamInfo = openCached(name);
        if (streamInfo == null) {
            try {
                // The server is contacted only when no cache holds the file.
                initialConnect();
                CommonConnect cc = request("files/" + name, null);
                streamInfo = new DSConnectStreamInfo(name, cc.getURLConnection().getInputStream(),
                        getContentLength(cc, "Content-Length"), addToImage);
            } catch (BadUserPassException bupe) {
                // request already recorded this exception as lastException.
                throw new IOException(bupe.getMessage(), bupe);
            } catch (DSConnectException dsce) {
                lastException = dsce;
                throw new IOException(dsce.getMessage(), dsce);
            }
        }
        DownloadStats ds = DistMan.installerAccess.getDownloadStats();
        if (ds != null) {
            ds.setCurrentItem(name);
            // The size is -1 when the server sent no usable Content-Length.
            ds.setCurrentItemSize(streamInfo.getContentLength());
        }
    }

    /** The size the install properties give for the file being read (a number as text). */
    public void setCurrentItemSize(String currentItemSize) {
        DownloadStats ds = DistMan.installerAccess.getDownloadStats();
        // A null size is ignored. A size that is not a number is logged, and the previous size is
        // kept.
        if (ds != null && currentItemSize != null) {
            try {
                ds.setCurrentItemSize(Long.parseLong(currentItemSize.trim()));
            } catch (NumberFormatException nfe) {
                ClientLog.println("DSC> item size is not a number: " + currentItemSize);
            }
        }
    }

    /** Read from the open file stream; -1 at its end, when the stream is closed (and the file goes into the image). */
    public int readFileStream(byte[] bytes, int off, int bytesToRead) throws IOException {
        // A local copy, since the end of the stream sets streamInfo to null. This needs a stream
        // opened by openFileStream; with none, a NullPointerException is thrown.
        DSConnectStreamInfo info = streamInfo;
        int n = info.read(bytes, off, bytesToRead);
        if (n != -1) {
            DownloadStats ds = DistMan.installerAccess.getDownloadStats();
            if (ds != null) {
                ds.addBytes(n);
            }
        } else {
            info.close();
            streamInfo = null;
            ClientLog.println("DSC> read " + info.getBytesRead() + " bytes of " + info.getName());
            // The image entry is added only after the whole file was read.
            addImageEntry(info.getName(), info.getImageBytes());
        }
        fireChange();
        return n;
    }

    public DSConnectStreamInfo getDSConnectStreamInfo() {
        return streamInfo;
    }

    /** The value of the connection's header fieldName as a number, -1 when missing. */
    public long getContentLength(CommonConnect connect, String fieldName) {
        String value = connect.getURLConnection().getHeaderField(fieldName);
        try {
            // For example, " 1024 " gives 1024; a missing header or a value that is not a number
            // gives -1.
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /** Close the install properties and file streams that are still open. */
    public void closeOpenConnects() {
        try {
            if (propsConnect != null) {
                propsConnect.getURLConnection().disconnect();
            }
            if (streamInfo != null) {
                streamInfo.close();
            }
        } catch (IOException ioe) {
            ClientLog.println("DSC> closing: " + ioe.toString());
        }
        // The fields are cleared even when closing failed.
        propsConnect = null;
        streamInfo = null;
    }
}
