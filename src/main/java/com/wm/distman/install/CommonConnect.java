/*
 * Wraps one HttpURLConnection for the installer. init adjusts the URL scheme to the ssl flag,
 * installs a JVM-wide accept-all cookie manager, opens the connection, activates the given proxy
 * (or DIRECT when none is given) and applies its authorization, sets keep-alive and one-hour
 * defaults for zero timeouts, and for https installs the installer trust manager's socket factory.
 * Callers may then doPOST, connect and getInputStream. getInputStream turns each network failure
 * into a localized DSConnectException, records it in lastException, then drains the error stream
 * and disconnects. setSSl and setURL rerun init, which opens a fresh connection.
 */
package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class CommonConnect {
    /**
     * The connection opened by init; each rerun of init replaces it, so a reference obtained
     * earlier from getURLConnection may no longer be the one in use.
     */
    private HttpURLConnection huc;
    private URL url;
    private NetworkProxy np;
    private boolean ssl;
    /**
     * Set by init when the trust manager cannot be installed and by getInputStream on any caught
     * failure; getInputStream clears it first, so it is null after a successful read.
     */
    private Exception lastException;

    /**
     * Default ssl flag for the constructors that take no ssl argument; it is shared by all
     * instances and affects only objects built after it changes.
     */
    private static boolean sslPref;

    public CommonConnect(URL url, NetworkProxy np) throws java.io.IOException {
        init(url, np, sslPref);
    }

    public CommonConnect(URL url, NetworkProxy np, boolean ssl) throws java.io.IOException {
        init(url, np, ssl);
    }

    public CommonConnect(String urlString, NetworkProxy np) throws MalformedURLException, java.io.IOException {
        init(new URL(urlString), np, sslPref);
    }

    public CommonConnect(String urlString, NetworkProxy np, boolean ssl) throws MalformedURLException, java.io.IOException {
        init(new URL(urlString), np, ssl);
    }

    private void init(URL url, NetworkProxy np, boolean ssl) throws java.io.IOException {
        this.np = np;
        this.ssl = ssl;

        url = adjustURL(url, ssl);
        this.url = url;

        String proxyString = null;

        if (np != null) {
            proxyString = np.toString();
        }

        // A new CookieManager with a new in-memory store is installed process-wide on every init,
        // so cookies gathered through an earlier manager are no longer sent.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        ClientLog.println("CC> url.openConnection () to " + url.toExternalForm() + " with proxy " + proxyString);
        // openConnection does not contact the server; the network is reached later, by connect,
        // getInputStream or doPOST's getOutputStream.
        huc = (HttpURLConnection) url.openConnection();

        // The proxy is activated only when it is not already active, so repeated inits with the
        // same proxy leave it as it is.
        if (np != null && !np.isActive()) {
            ClientLog.println("CC> make this proxy the system one");
            np.setAsActive();
        }

        if (np != null) {
            np.applyAuthorization(huc);
        }

        // A null proxy is treated like DIRECT, so without a proxy the direct route is made active.
        if ((np == null || np.equals(NetworkProxy.DIRECT)) && !NetworkProxy.DIRECT.isActive()) {
            ClientLog.println("CC> use no proxy");
            NetworkProxy.DIRECT.setAsActive();
        }

        huc.setRequestProperty("Connection", "Keep-Alive");

        int checkTimeout = huc.getConnectTimeout();
        // In HttpURLConnection a zero timeout means wait forever; it is replaced by 3600 * 1000 =
        // 3,600,000 ms (one hour), and nonzero timeouts are left unchanged.
        if (checkTimeout == 0) {
            ClientLog.println("CC> ConnectTimeout set to 0 set to an hour");
            huc.setConnectTimeout(3600 * 1000);
        }

        checkTimeout = huc.getReadTimeout();
        if (checkTimeout == 0) {
            ClientLog.println("CC> ReadTimeout set to 0 set to an hour");
            huc.setReadTimeout(3600 * 1000);
        }

        if (huc instanceof HttpsURLConnection) {
            ClientLog.println("CC> https link");

            HttpsURLConnection hsurc = (HttpsURLConnection) huc;

            // A failure here does not stop init; the connection keeps its default SSL socket
            // factory and the exception is kept in lastException.
            try {
                InstallerTrustManager itm = new InstallerTrustManager();
                itm.setSSLSocketFactory(hsurc);
            } catch (Exception e) {
                // not fatal; the failure is only logged and recorded
                ClientLog.println("CC> exception while trying to add trust manager: " + e.toString());
                lastException = e;
            }

        }

    } // CommonConnect.init ()

    /**
     * Makes the connection and rethrows any exceptions. It does not do any parsing of the returned data.
     */
    public void connect() throws SSLException, NoRouteToHostException, UnknownHostException, SocketTimeoutException, ConnectException,
            FileNotFoundException, UnsupportedEncodingException, IOException {
        String proxyString = null;

        if (np != null) {
            proxyString = np.toString();
        }

        ClientLog.println("CC> URLConnection.connect () to " + url.toExternalForm() + " with proxy " + proxyString);
        huc.connect();
    }

    public int getResponseCode() throws java.io.IOException {
        return huc.getResponseCode();
    }

    public String getResponseMessage() throws java.io.IOException {
        return huc.getResponseMessage();
    }

    public void doPOST(String data) throws java.io.IOException {
        // The whole string is form-encoded, so "a b&c" is sent as "a+b%26c"; the body carries this
        // encoded text even though the declared type is text/plain.
        String dataEncoded = URLEncoder.encode(data, "UTF-8");

        // if dataEncoded is null, use the unencoded data

        if (dataEncoded == null) {
            DebugLog.println("CC> doPOST: URL encoded returned null for " + data);
            dataEncoded = data;
        }

        ClientLog.println("CC> huc.setDoOutput (true)");
        // These flags and the method must be set before getOutputStream, because the connection
        // can no longer be reconfigured once it is open.
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setRequestMethod("POST");

        ClientLog.println("CC> huc.setRequestionProperty Content-type text/plain");
        huc.setRequestProperty("Content-Type", "text/plain");

        ClientLog.println("CC> huc.setRequestionProperty Content-Length " + Integer.toString(dataEncoded.length()));
        // The encoded text holds only ASCII characters, so its char count equals the number of
        // bytes written and the Content-Length is right.
        huc.setRequestProperty("Content-Length", Integer.toString(dataEncoded.length()));

        ClientLog.println("CC> huc.getOutputStream ()");
        OutputStreamWriter osr = new OutputStreamWriter(huc.getOutputStream());

        ClientLog.println("CC> writing " + dataEncoded.length() + " bytes IN POST operation: " + dataEncoded);
        try {
            osr.write(dataEncoded);
            osr.flush();
        } finally {
            ClientLog.println("CC> osr.close");
            // Closing the writer also closes the request stream, which ends the body before any
            // response is read.
            osr.close();
        }

    } // CommonConnect.doPOST ()

    public InputStream getInputStream() throws DSConnectException {

        ResourceBundle rb = DistMan.installerAccess.getClientResourceBundle();
        InputStream is = null;
        String msg = null;

        // Cleared so that the finally block reacts only to a failure raised during this call.
        lastException = null;

        try {
            DebugLog.println("CC> huc.getInputStream");
            is = huc.getInputStream();

        } catch (java.net.MalformedURLException mue) {
            DebugLog.println("DSC> MalformedURLException on new URL: " + mue.toString());
            // This case is only logged and recorded, not rethrown, so the method returns null
            // after the finally block has drained and disconnected.
            lastException = mue;

        } catch (SSLException ssle) {
            ClientLog.println("CC> getInputStream SSLException: " + ssle.toString());

            // The SSL failure message depends on whether the host is one of the fixed production
            // hosts; the SSL error text is passed into both messages.
            if (isProductionServer()) {
                msg = DistManUtils.msg(rb, "DSConnect.sslFailedProduction", ssle.getLocalizedMessage());

            } else {
                msg = DistManUtils.msg(rb, "DSConnect.sslFailedLocal", ssle.getLocalizedMessage());
            }

            lastException = ssle;
            throw new DSConnectException(msg);

        } catch (NoRouteToHostException nre) {

            DebugLog.println("CC> getInputStream NoRouteToHostException: " + nre.toString());
            lastException = nre;

            throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.cannotFindHost"));

        } catch (UnknownHostException uhe) {
            DebugLog.println("CC> getInputStream UnknownHostException: " + uhe.toString());
            lastException = uhe;
            throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.cannotFindHost"));

        } catch (ConnectException ce) {
            ClientLog.println("CC> getInputStream ConnectException: " + ce.toString());

            // With ssl set, the message omits the exception text; without ssl it includes it.
            if (isSSL()) {
                msg = DistManUtils.msg(rb, "DSConnect.connectionFailedSSL");

            } else {
                msg = DistManUtils.msg(rb, "DSConnect.connectionFailedNoSSL", ce.toString());
            }

            lastException = ce;
            throw new DSConnectException(msg);

        } catch (FileNotFoundException fe) {

            DebugLog.println("CC> getInputStream FileNotFoundException: " + fe.toString());

            if (isProductionServer()) {

                // a 404 from a production server is reported as a connection failure
                msg = DistManUtils.msg(rb, "DSConnect.connectionFailedNoSSL", fe.toString());
            } else {

                // HttpURLConnection throws FileNotFoundException for a 404 or 410 status, so for
                // other hosts the message points at a missing server path.
                msg = DistManUtils.msg(rb, "DSConnect.pathToCgiNotFoundLocal", fe.toString());
            }

            lastException = fe;
            throw new DSConnectException(msg);

        } catch (IOException ioe) {

            ClientLog.error("IOException: ", ioe.toString());
            lastException = ioe;

            String responseMessage = null;

            try {
                // Reading the status line can fail again; that second failure is ignored and only
                // an obtained message is logged.
                responseMessage = huc.getResponseMessage();

            } catch (java.io.IOException ioe2) {
                responseMessage = null;
            }

            if (responseMessage != null) {
                ClientLog.error(responseMessage);
            }

            // any other I/O failure is treated as fatal
            throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.fatalInternalError", ioe.toString()));

        } finally {

            // on error, drain the error stream and disconnect
            if (lastException != null) {
                // finally also runs on success, but lastException is null then; after a failure
                // the error body is logged as errors and the connection is disconnected, so this
                // object cannot be reused without setURL or setSSl.
                readErrorStreamAndDisconnect(huc, true, true);
            }
        }

        ClientLog.println("CC> initialized the input stream");
        // The caller owns the returned stream and can release it through close.
        return is;
    } // CommonConnect.getInputStream ()

    public String getContentType() {
        ClientLog.println("CC> huc.getContentType: " + huc.getContentType());
        return huc.getContentType();
    }

    public int getContentLength() {
        ClientLog.println("CC> huc.getContentLength: " + huc.getContentLength());
        return huc.getContentLength();
    }

    /**
     * Close the input stream (if open).
     */
    public void close() throws java.io.IOException {

        ClientLog.println("CC> close ()");

        // getDoInput is true by default for HttpURLConnection; if the response status was an
        // error, getInputStream throws IOException here instead of returning.
        if (huc.getDoInput()) {
            InputStream is = huc.getInputStream();

            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Tell if given url is a production server (wminstall, sdc, or sdc-hq).
     *
     * @param urlString String to parse into a URL.
     * @return True if a production server.
     */
    public static boolean isProductionServer(String urlString) {

        if (urlString == null) {
            // Null and unparseable strings count as non-production.
            return false;
        }

        URL tmpURL = null;

        try {
            tmpURL = new URL(urlString);

        } catch (Exception e) {
            ClientLog.println("CC> exception " + e.getClass().getName() + " in iosProductionServer: " + e.toString());
            return false;
        }

        return isProductionServer(tmpURL);
    }

    /**
     * Tell if given url is a production server (wminstall, sdc, or sdc-hq).
     *
     * @param testURL URL to check if a production server.
     * @return True if a production server.
     */
    public static boolean isProductionServer(URL testURL) {

        if (testURL == null) {
            return false;
        }

        // The host must exactly match one of three fixed names; scheme, port and path are ignored,
        // so a different port still matches but a subdomain does not.
        final String host = testURL.getHost();
        final String[] productionMachines = { "wminstall.webmethods.com", "sdc.softwareag.com", "sdc-hq.softwareag.com" };

        for (int i = 0; i < productionMachines.length; ++i) {
            if (host.equals(productionMachines[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tell if this object represents a production server (wminstall, sdc, or sdc-hq).
     * 
     * @return True if a production server.
     */
    public boolean isProductionServer() {
        // The stored url is turned back into a string and parsed again by the static overload.
        return isProductionServer(url.toExternalForm());
    }

    public boolean isSSL() {
        return ssl;
    }

    public void setSSl(boolean ssl) throws IOException {

        // init runs only when the flag actually changes; it rewrites the scheme and opens a new
        // connection, and the old one is not disconnected here.
        if (this.ssl != ssl) {
            this.ssl = ssl;
            init(url, np, ssl);
        }
    }

    public static void setSSLPref(boolean sslPref) {
        CommonConnect.sslPref = sslPref;
    }

    public static boolean getSSLPref() {
        return sslPref;
    }

    public void setURL(URL url) throws IOException {

        // init adjusts the scheme again, so the stored url can differ from the argument; for
        // example an https argument with ssl false is stored as http.
        this.url = url;
        init(url, np, ssl);
    }

    public URL getURL() {
        return url;
    }

    public HttpURLConnection getURLConnection() {
        return huc;
    }

    /**
     * Adjust the protocol of the given url to the ssl flag. An http url is switched to https when ssl is set, an https url is switched to http when
     * ssl is not set. Otherwise, leave as is.
     *
     * @param url URL to modify.
     * @param ssl Whether the url should use https.
     * @return Passed in url if its protocol already matches, otherwise a url with the adjusted protocol.
     * @throws MalformedURLException if the adjusted url cannot be built
     */
    public static URL adjustURL(URL url, boolean ssl) throws MalformedURLException {

        String proto = url.getProtocol();

        if (proto.equals("http") && (ssl == true)) {
            ClientLog.println("CC> setting SSL (http -> https) on " + url.toExternalForm());
            // getFile keeps the path and query but not the fragment; a port of -1 stays -1, so
            // each scheme then uses its own default port.
            url = new URL("https", url.getHost(), url.getPort(), url.getFile());
        }

        if (proto.equals("https") && (ssl == false)) {
            ClientLog.println("CC> turning off SSL (https -> http) on " + url.toExternalForm());
            url = new URL("http", url.getHost(), url.getPort(), url.getFile());
        }

        return url;
    }

    /** Return the exception raised by the most recent action. */
    public Exception getLastException() {
        return lastException;
    }

    /** Read and log the connection error stream (not the data stream). */
    public static void readErrorStreamAndDisconnect(HttpURLConnection huc, boolean error, boolean disconnect) {

        ClientLog.println("CC> readErrorStreamAndDisconnect");

        if (huc == null) {
            return;
        }

        // getErrorStream returns null when the server sent no error body, and then only the
        // disconnect step runs.
        InputStream es = huc.getErrorStream();
        BufferedReader br = null;

        if (es != null) {
            try {
                br = new BufferedReader(new InputStreamReader(es));

                String line = null;

                while ((line = br.readLine()) != null) {
                    // The error flag only picks the log level for each line of the body.
                    if (error) {
                        ClientLog.error("CC> ", line);

                    } else {
                        ClientLog.warning("CC> ", line);
                    }
                }

            } catch (java.io.IOException ioe) {
                ClientLog.error("CC> could not buffer error stream: ", ioe.toString());
            } finally {
                DistManUtils.safeClose(br);
            }
        }

        if (disconnect) {
            ClientLog.println("CC> huc.disconnect");
            huc.disconnect();
        }

    } // CommonConnect.readErrorStreamAndDisconnect ()

} // CommonConnect
