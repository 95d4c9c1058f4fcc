package com.wm.distman.install;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Base64;

/**
 * A way to reach the network: direct (type 0), through a SOCKS proxy (type 1) or through an HTTP
 * proxy (type 2), with host, port and, for HTTP, an optional user and password. Proxies are equal
 * when all their values are. The active proxy is the one set as the JVM's proxy (setAsActive).
 */
public class NetworkProxy {

    private static final String[] PROXY_PROPERTIES = { "http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "socksProxyHost", "socksProxyPort" };

    public static final NetworkProxy DIRECT = new NetworkProxy(0, null, null);

    /** HTTP proxy from the JVM's http.proxyHost/http.proxyPort at start, else DIRECT. */
    public static final NetworkProxy DefHTTP = fromProperties(2, "http.proxyHost", "http.proxyPort");

    /** SOCKS proxy from the JVM's socksProxyHost/socksProxyPort at start, else DIRECT. */
    public static final NetworkProxy DefSocks = fromProperties(1, "socksProxyHost", "socksProxyPort");

    /** HTTP proxy from the environment variable http_proxy (or HTTP_PROXY), else DIRECT. */
    public static final NetworkProxy EnvHTTP = fromEnvironment();

    private static NetworkProxy active;

    private int type;
    private String host;
    private String port;
    private String user;
    private String pass;

    public NetworkProxy(int type, String host, String port) {
        this(type, host, port, null, null);
    }

    public NetworkProxy(int type, String host, String port, String user, String pass) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
    }

    private static NetworkProxy fromProperties(int type, String hostProperty, String portProperty) {
        String host = System.getProperty(hostProperty);
        if (host == null || host.trim().length() == 0) {
            return DIRECT;
        }
        return new NetworkProxy(type, host.trim(), System.getProperty(portProperty));
    }

    private static NetworkProxy fromEnvironment() {
        String env = System.getenv("http_proxy");
        if (env == null || env.trim().length() == 0) {
            env = System.getenv("HTTP_PROXY");
        }
        if (env == null || env.trim().length() == 0) {
            return DIRECT;
        }
        env = env.trim();
        try {
            URL url = new URL(env.indexOf("://") == -1 ? "http://" + env : env);
            String user = null, pass = null;
            String userInfo = url.getUserInfo();
            if (userInfo != null) {
                int colon = userInfo.indexOf(':');
                user = colon == -1 ? userInfo : userInfo.substring(0, colon);
                pass = colon == -1 ? null : userInfo.substring(colon + 1);
            }
            return new NetworkProxy(2, url.getHost(), url.getPort() == -1 ? null : Integer.toString(url.getPort()), user, pass);
        } catch (java.net.MalformedURLException mue) {
            DebugLog.println("NP> cannot use http_proxy " + env + ": " + mue.toString());
            return DIRECT;
        }
    }

    public int getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    public static synchronized NetworkProxy getActive() {
        return active;
    }

    public boolean isActive() {
        return equals(getActive());
    }

    /**
     * Make this proxy the JVM's proxy: sets (or, for DIRECT, clears) the http(s).proxyHost/Port and
     * socksProxyHost/Port system properties that every new connection reads.
     */
    public void setAsActive() {
        synchronized (NetworkProxy.class) {
            for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
                System.clearProperty(PROXY_PROPERTIES[i]);
            }
            if (type == 2) {
                setProperty("http.proxyHost", host);
                setProperty("http.proxyPort", port);
                setProperty("https.proxyHost", host);
                setProperty("https.proxyPort", port);
            } else if (type == 1) {
                setProperty("socksProxyHost", host);
                setProperty("socksProxyPort", port);
            }
            active = this;
        }
        DebugLog.println("NP> active proxy is now " + toString());
    }

    private static void setProperty(String name, String value) {
        if (value != null && value.trim().length() > 0) {
            System.setProperty(name, value.trim());
        }
    }

    /** Add the Basic proxy credentials to the connection, for an HTTP proxy with a user. */
    public void applyAuthorization(HttpURLConnection huc) {
        if (type != 2 || user == null || user.length() == 0) {
            return;
        }
        String credentials = user + ":" + (pass == null ? "" : pass);
        huc.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(Charset.forName("UTF-8"))));
    }

    /** True when both are null or both hold the same values. */
    public static boolean isSame(NetworkProxy a, NetworkProxy b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean equals(Object o) {
        if (!(o instanceof NetworkProxy)) {
            return false;
        }
        NetworkProxy np = (NetworkProxy) o;
        return type == np.type && DistManUtils.safeEquals(host, np.host) && DistManUtils.safeEquals(port, np.port)
                && DistManUtils.safeEquals(user, np.user) && DistManUtils.safeEquals(pass, np.pass);
    }

    public int hashCode() {
        return type + (host == null ? 0 : host.hashCode()) + (port == null ? 0 : port.hashCode());
    }

    public String toString() {
        if (type == 0) {
            return "DIRECT";
        }
        String where = (user == null || user.length() == 0 ? "" : user + "@") + host + (port == null ? "" : ":" + port);
        return (type == 1 ? "SOCKS " : "HTTP ") + where;
    }
}
