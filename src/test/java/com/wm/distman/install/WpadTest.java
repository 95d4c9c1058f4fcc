/*
 * Checks proxy auto-detection against loopback HTTP servers that play the wpad.dat host and an
 * HTTP proxy. detect serves a script and waits for AutoDetectQueryThread to finish on its own
 * thread. wpadHostsAsked runs AutoDetectProxyThread on the calling thread under a chosen host
 * name, routed through the proxy by http.proxyHost and http.proxyPort, and records each host it
 * asks for. The other tests call JavaScriptUtils and DistManUtils.compareVersions directly. Only
 * wpadHostsAsked changes shared static state (DistMan.installerAccess and the two proxy
 * properties), and its finally block restores it.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Proxy auto-detection. AutoDetectQueryThread fetches a wpad.dat (served here on loopback), evaluates
 * its FindProxyForURL for the server URL through JavaScriptUtils and offers the proxies it names.
 */
public class WpadTest {

    @Test
    public void scriptNamingTwoProxiesOffersBoth() throws Exception {
        String script = "function FindProxyForURL(url, host) {\n"
                      + "  if (url == 'http://sdc.example/dm/wm98' && host == 'sdc.example') return 'PROXY a:1; SOCKS b:2; DIRECT';\n"
                      + "  return 'DIRECT'; }\n";
        // The script's branch matches only when the thread passes the server URL and its host, so
        // the arguments are checked too; the PROXY entry comes first as type 2, the SOCKS entry
        // second as type 1, and DIRECT adds nothing.
        assertEquals(Arrays.asList(new NetworkProxy(2, "a", "1"), new NetworkProxy(1, "b", "2")), detect(script));
    }

    @Test
    public void directOnlyBrokenOrMissingScriptOffersNone() throws Exception {
        // A DIRECT-only answer, a script that fails when run (noSuchHelper is not defined) and a
        // 404 for wpad.dat each give an empty list, not null.
        assertEquals(Collections.emptyList(), detect("function FindProxyForURL(url, host) { return 'DIRECT'; }"));
        assertEquals(Collections.emptyList(), detect("function FindProxyForURL(url, host) { return noSuchHelper(host); }"));
        assertEquals(Collections.emptyList(), detect(null));
    }

    @Test
    public void pacHelpersThatRealScriptsCall() {
        JavaScriptUtils js = new JavaScriptUtils();
        js.createJavaScriptEngine("function FindProxyForURL(url, host) { return 'DIRECT'; }");
        // In the shExpMatch rows, '.', '(', ')' and '+' match only themselves, while '*' and '?'
        // are wildcards; the last isInNet row passes only if "localhost" is resolved to a 127
        // address before masking.
        Object[][] calls = {
            { true, "isPlainHostName", "www" }, { false, "isPlainHostName", "www.example.com" },
            { true, "dnsDomainIs", "www.example.com", ".example.com" }, { false, "dnsDomainIs", "www", ".example.com" },
            { true, "localHostOrDomainIs", "www", "www.example.com" }, { true, "localHostOrDomainIs", "www.example.com", "www.example.com" },
            { false, "localHostOrDomainIs", "home.example.com", "www.example.com" },
            { true, "shExpMatch", "http://www.example.com/people/ari/index.html", "*/ari/*" },
            { true, "shExpMatch", "a.b", "a?b" }, { false, "shExpMatch", "axb", "a.b" }, { true, "shExpMatch", "f(x)+1", "f(*)+?" },
            { true, "isInNet", "198.95.249.79", "198.95.0.0", "255.255.0.0" }, { false, "isInNet", "10.1.2.3", "198.95.0.0", "255.255.0.0" },
            { true, "isInNet", "200.1.2.3", "200.9.9.9", "255.0.0.0" }, { true, "isInNet", "localhost", "127.0.0.0", "255.0.0.0" },
            { 0, "dnsDomainLevels", "www" }, { 2, "dnsDomainLevels", "www.example.com" },
        };
        for (Object[] call : calls) {
            // Each row holds the expected value, then the function name, then its arguments, which
            // copyOfRange cuts off the row.
            Object result = js.invokeJavaScriptFunction((String) call[1], Arrays.copyOfRange(call, 2, call.length));
            if (result instanceof Number) result = ((Number) result).intValue();
            assertEquals(Arrays.toString(call), call[0], result);
        }
    }

    @Test
    public void scriptReachesNoJavaClass() {
        JavaScriptUtils js = new JavaScriptUtils();
        js.createJavaScriptEngine("function FindProxyForURL(url, host) { return 'DIRECT'; }\n"
                                  + "function javaType() { return String(Java.type('java.lang.System')); }\n"
                                  + "function engineFactory() { return String(engine.getFactory()); }");
        // Neither Java.type nor an engine variable is reachable from the script, and a failed call
        // comes back as null rather than as an exception; the FindProxyForURL call that follows
        // shows the engine still answers.
        assertEquals(null, js.invokeJavaScriptFunction("javaType", new Object[0]));
        assertEquals(null, js.invokeJavaScriptFunction("engineFactory", new Object[0]));
        assertEquals("DIRECT", js.invokeJavaScriptFunction("FindProxyForURL", new Object[] { "http://a/", "a" }));
    }

    @Test
    public void hostWalkStopsBeforeRegistrySuffix() throws Exception {
        // The walk drops one leading label at a time and stops before a registry suffix, so
        // wpad.com.au and wpad.com are never asked; with pc1.sap.de, only wpad.sap.de is left.
        assertEquals(Arrays.asList("wpad.dept.example.com.au", "wpad.example.com.au"), wpadHostsAsked("pc1.dept.example.com.au"));
        assertEquals(Arrays.asList("wpad.dept.example.com", "wpad.example.com"), wpadHostsAsked("pc1.dept.example.com"));
        assertEquals(Arrays.asList("wpad.sap.de"), wpadHostsAsked("pc1.sap.de"));
    }

    @Test
    public void autoDetectionJvmCheckReadsJava17Versions() {
        // the panel refuses auto-detection when compareVersions(java.version, "1.6") is -1
        assertEquals(1, DistManUtils.compareVersions(System.getProperty("java.version"), "1.6"));
        // Java 9 and later versions start with the major number, so 17.0.21 must still rank above
        // 1.6.
        assertEquals(1, DistManUtils.compareVersions("17.0.21", "1.6"));
        assertEquals(-1, DistManUtils.compareVersions("1.5.0_22", "1.6"));
        // Parts compare as numbers, not as text: 9 is below 10. Missing parts count as zero, so 17
        // equals 17.0.0.
        assertEquals(-1, DistManUtils.compareVersions("17.0.9", "17.0.10"));
        assertEquals(0, DistManUtils.compareVersions("17", "17.0.0"));
    }

    /** The wpad hosts that AutoDetectProxyThread asks for (through a loopback proxy without wpad.dat) when the local host is named hostname. */
    private static List<String> wpadHostsAsked(String hostname) throws Exception {
        // Synchronized because the handler adds to the list on the server's threads while this
        // thread returns it.
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        HttpServer proxy = ClientRun.http();
        proxy.createContext("/", ex -> {
            // A request through a proxy carries the absolute URL, so its host is the wpad host
            // that the walk asked for.
            asked.add(ex.getRequestURI().getHost());
            // Every request misses with a 404 and no body, so the walk goes on through all its
            // candidates.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        InstallerAccess saved = DistMan.installerAccess;
        // The thread uses a fresh InstallerAccess; the finally block puts the original back for
        // the other tests.
        DistMan.installerAccess = new InstallerAccess();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(proxy.getAddress().getPort()));
        try {
            AutoDetectProxyThread walk = new AutoDetectProxyThread(new URL("http://sdc.example/dm/wm98"), null);
            Field pieces = AutoDetectProxyThread.class.getDeclaredField("hostPieces");
            pieces.setAccessible(true);
            // The private host labels replace those of the local host; for example,
            // pc1.dept.example.com.au becomes five labels.
            pieces.set(walk, hostname.split("\\."));
            // run() is called on this thread, so the walk is over when it returns.
            walk.run();
            assertTrue(walk.isDone());
            return asked;
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            DistMan.installerAccess = saved;
            proxy.stop(0);
        }
    }

    /** The proxies that AutoDetectQueryThread finds in the script (null: no wpad.dat) for the server URL. */
    private static List<?> detect(final String script) throws Exception {
        HttpServer wpad = ClientRun.http();
        wpad.createContext("/wpad.dat", ex -> {
            // A null script stands for a missing wpad.dat: a 404 with no body (length -1);
            // otherwise a 200 with the script's UTF-8 bytes.
            byte[] body = script == null ? new byte[0] : script.getBytes("UTF-8");
            ex.sendResponseHeaders(script == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        try {
            URL url = new URL("http://127.0.0.1:" + wpad.getAddress().getPort() + "/wpad.dat");
            AutoDetectQueryThread query = new AutoDetectQueryThread(url, new URL("http://sdc.example/dm/wm98"), new JavaScriptUtils());
            query.start();
            // The wait is bounded: if the thread is still busy after 60 seconds, the isDone check
            // fails the test instead of hanging.
            query.join(60000);
            assertTrue(query.isDone());
            return query.getProxies();
        } finally {
            wpad.stop(0);
        }
    }
}
