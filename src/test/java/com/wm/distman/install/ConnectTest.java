/*
 * Tests the connection step of the installer, both on the console and in the window, plus
 * NetworkProxy. One installer server is started for the whole class, and its URL with /dm/wm98 is
 * the -url the tests pass. The console tests run the client in a JVM of its own through
 * ClientRun.console and look for texts fetched with msg, so they follow the client's own wording.
 * The window test drives a DistManGUI in this JVM through the Gui helpers. The NetworkProxy test
 * changes JVM-wide proxy properties and sets DIRECT again at its end.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.InstallerServer;

/**
 * The proxy and connection panel (CheckConnectWizardPanel) that Next on the Welcome panel shows, against
 * the stand-in server (LoginTest's login run passes it on the console); the checks of its proxy fields;
 * NetworkProxy's equality and activation.
 */
public class ConnectTest {
    /**
     * The window test points user.home at this folder, so whatever the client in this JVM keeps
     * under its home goes there and not into the real one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by every test and set once in startServer.
     */
    private static InstallerServer server;
    private static String base;

    /**
     * Runs once before all tests. ClientRun.server binds port 0, so the port comes from getURL.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ClientRun.server();
        base = server.getURL() + "/dm/wm98";
    }

    @AfterClass
    public static void stopServer() {
        // The console tests' client JVMs have all ended by now, since ClientRun.run waits for each
        // one.
        server.stop();
    }

    @Test
    public void nextIsRefusedWhenTheServerIsDown() throws Exception {
        // Binding port 0 and closing the socket at once gives a port that nothing listens on, so
        // the client's connection test is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The lines are typed one at a time, each once the client's output has stopped growing;
        // the run must still end with exit code 0.
        ClientRun r = ClientRun.console("n\nn\nn\nn\nx\n", "-url", "http://127.0.0.1:" + closed.getLocalPort() + "/dm/wm98");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.out.contains(msg("CheckConnectWizardPanel.noSuccessWithoutProxyConsole")));
        // Next stays on the panel, which asks again
        assertEquals(r.toString(), 2, r.out.split(Pattern.quote(msg("CheckConnectWizardPanel.consoleSslText")), -1).length - 1);
        // The refused Next never gets as far as the user and password panel.
        assertFalse(r.toString(), r.out.contains(msg("UserPassWizardPanel.userPassComfortTextCONS")));
    }

    @Test
    public void connectionTestGoesThroughAnHttpProxyOnLoopback() throws Exception {
        // the JDK sends localhost and 127.* direct: the server is named by this machine's name, and the
        // proxy sends every request on to 127.0.0.1
        String host = InetAddress.getLocalHost().getHostName();
        // Assume skips the test rather than failing it when the host name is a loopback one.
        Assume.assumeFalse(host.equals("localhost") || host.startsWith("127."));
        // A StringBuffer, because the proxy thread appends to it while this thread reads it; its
        // methods are synchronized.
        StringBuffer seen = new StringBuffer();
        ServerSocket proxy = proxy(seen);
        try {
            String url = "http://" + host + ":" + new URL(base).getPort() + "/dm/wm98";
            // h: HTTP proxy 127.0.0.1:PORT, user u (no password without a terminal); then on as above
            ClientRun r = ClientRun.console("n\nn\nh\n127.0.0.1\n" + proxy.getLocalPort() + "\nu\nn\nn\n\nx\n",
                                            "-url", url, "-user", "installer", "-pass", "secret");
            assertEquals(r.toString(), 0, r.exitCode);
            int passed = r.out.indexOf(msg("CheckConnectWizardPanel.successWithProxyConsole", "HTTP u@127.0.0.1:" + proxy.getLocalPort()));
            assertTrue(r.toString(), passed > 0);
            // tested as soon as it is entered: it can be turned off, before Next
            assertTrue(r.toString(), r.out.indexOf("d) " + msg("CheckConnectWizardPanel.doNotUseProxy"), passed) > 0);
            assertTrue(r.toString(), r.out.indexOf(msg("UserPassWizardPanel.userPassComfortTextCONS"), passed) > 0);
            // A request line in absolute form, with the full URL, shows the request went through
            // the proxy rather than straight to the server.
            assertTrue(seen.toString(), seen.indexOf("GET " + url + " HTTP/1.1\r\n") >= 0);
            assertTrue(seen.toString(), seen.indexOf("Proxy-Authorization: Basic dTo=\r\n") > 0); // "u:"
        } finally {
            // Closing the socket makes the proxy's accept throw, and because isClosed is then true
            // its loop ends.
            proxy.close();
        }
    }

    @Test
    public void badProxyInputIsRefusedInTheWindow() throws Exception {
        String home = System.getProperty("user.home");
        // The old value is saved first and restored in finally, since the property is JVM-wide.
        System.setProperty("user.home", tmp.getRoot().getPath());
        DistManGUI gui = Gui.open(true, "-url", base);
        try {
            // Next is clicked only once the window is idle; a click while a panel runs could be
            // lost.
            Gui.waitFor(() -> Gui.idle(gui));
            Gui.click(gui.nextButton);
            // the panel has run its connection test
            Gui.waitFor(() -> Gui.find(gui.mainFrame, Component.class, msg("CheckConnectWizardPanel.successWithoutProxyGUI")) != null && Gui.idle(gui));
            // The proxy checkbox is found by its label text. Clicking it shows the proxy fields
            // that the calls to next fill in.
            AbstractButton proxyBox = Gui.find(gui.mainFrame, AbstractButton.class, msg("CheckConnectWizardPanel.proxyText"));
            Gui.click(proxyBox);
            final List<JTextField> f = new ArrayList<JTextField>(); // HTTP host, port, user, password; SOCKS host, port
            // The text fields are taken in container order, and that order decides which value in
            // next goes into which field.
            for (Component c : proxyBox.getParent().getComponents()) {
                if (c instanceof JTextField) f.add((JTextField) c);
            }
            // next joins the texts of every message box, so equality means exactly one box was
            // shown, with just this text.
            assertEquals(msg("CheckConnectWizardPanel.proxyHostValuesBlank"), next(gui, f, "", "3128", "", ""));
            assertEquals(msg("CheckConnectWizardPanel.proxyPortValuesBlank"), next(gui, f, "prx", "", "", ""));
            String invalid = msg("CheckConnectWizardPanel.proxyPortValuesInvalid");
            // A port that is not a number, one above 65535 and a negative one are all refused with
            // the same text.
            assertEquals(invalid, next(gui, f, "prx", "31x8", "", ""));
            assertEquals(invalid, next(gui, f, "prx", "65536", "", ""));
            assertEquals(invalid, next(gui, f, "prx", "-1", "", ""));
            // A password given without a user is refused.
            assertEquals(msg("CheckConnectWizardPanel.proxyUserBad"), next(gui, f, "prx", "3128", "", "pw"));
            Gui.click(Gui.find(gui.mainFrame, AbstractButton.class, msg("CheckConnectWizardPanel.socksButtonText")));
            // The first four values clear the HTTP fields, so only the SOCKS host and its bad port
            // are checked.
            assertEquals(invalid, next(gui, f, "", "", "", "", "sox", "1080x"));
            // After every refused Next the panel is still shown.
            assertTrue("still on the panel", proxyBox.isShowing());
        } finally {
            // close disposes the window without ending the JVM that the test runs in.
            Gui.close(gui);
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void networkProxyEqualityAndActivation() {
        NetworkProxy http = new NetworkProxy(2, "prx", "3128", "u", "p");
        assertEquals(http, new NetworkProxy(2, "prx", "3128", "u", "p"));
        // Each candidate differs from http in exactly one value, or is DIRECT. Both directions are
        // checked, so equals must reject each one either way round.
        for (NetworkProxy other : new NetworkProxy[] { new NetworkProxy(1, "prx", "3128", "u", "p"), new NetworkProxy(2, "prx2", "3128", "u", "p"),
                new NetworkProxy(2, "prx", "3129", "u", "p"), new NetworkProxy(2, "prx", "3128", "v", "p"),
                new NetworkProxy(2, "prx", "3128", "u", null), NetworkProxy.DIRECT }) {
            assertFalse(other.toString(), http.equals(other) || other.equals(http));
        }
        // Type 0 with no host or port compares equal to DIRECT.
        assertEquals(NetworkProxy.DIRECT, new NetworkProxy(0, null, null));
        assertTrue(NetworkProxy.isSame(null, null));
        assertFalse(NetworkProxy.isSame(null, NetworkProxy.DIRECT) || NetworkProxy.isSame(NetworkProxy.DIRECT, null));
        // setAsActive sets JVM-wide system properties, so finally makes DIRECT active again and no
        // other test sees a proxy.
        try {
            http.setAsActive();
            // A new but equal instance reports active, so being active follows the values and not
            // the object.
            assertTrue(new NetworkProxy(2, "prx", "3128", "u", "p").isActive());
            // For type 2 the HTTP and HTTPS host and port are set, and the SOCKS ones are left
            // unset.
            assertEquals(Arrays.asList("prx", "3128", "prx", "3128", null, null), jvmProxy());
            // Making a SOCKS proxy active clears the HTTP and HTTPS values, and only
            // socksProxyHost and socksProxyPort remain.
            new NetworkProxy(1, "sox", "1080").setAsActive();
            assertFalse(http.isActive());
            assertEquals(Arrays.asList(null, null, null, null, "sox", "1080"), jvmProxy());
        } finally {
            NetworkProxy.DIRECT.setAsActive();
        }
        assertTrue(NetworkProxy.DIRECT.isActive());
        // Once DIRECT is active, all six properties are unset again.
        assertEquals(Collections.nCopies(6, null), jvmProxy());
    }

    // ===== helpers

    private static String msg(String key, String... args) {
        // Texts come from the client's own messages, so the asserts follow its wording; args are
        // handed on for the message.
        return DistManUtils.msg(null, key, args);
    }

    private static List<String> jvmProxy() {
        List<String> values = new ArrayList<String>();
        // The order here (HTTP, HTTPS, SOCKS, each host then port) is the order of the expected
        // lists in the test.
        for (String p : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "socksProxyHost", "socksProxyPort" }) {
            values.add(System.getProperty(p));
        }
        return values;
    }

    /** A plain HTTP proxy for GET requests: sends each to 127.0.0.1 at the port it names; keeps their heads. */
    private static ServerSocket proxy(final StringBuffer seen) throws Exception {
        // The proxy listens only on loopback, on a free port with a backlog of 50.
        final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                // It serves one connection at a time, and try-with-resources closes it after each
                // answer.
                try (Socket c = ss.accept()) {
                    // ISO-8859-1 maps each byte to one char, so header bytes are kept as they are.
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
                    String line = in.readLine(), head = "";
                    for (String h; (h = in.readLine()) != null && h.length() > 0; ) {
                        // Connection headers are dropped and the others, Proxy-Authorization among
                        // them, are kept. The forwarded request adds "Connection: close", so the
                        // server closes the socket after its answer and the copy loop ends.
                        if (!h.toLowerCase().matches("(proxy-)?connection:.*")) head += h + "\r\n";
                    }
                    seen.append(line).append("\r\n").append(head);
                    // Only the port of the absolute URL is used; the host part is ignored, and the
                    // request always goes to loopback.
                    URL u = new URL(line.split(" ")[1]);
                    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), u.getPort())) {
                        // getFile gives the path with any query, turning the request into the
                        // origin form a server expects.
                        s.getOutputStream().write(("GET " + u.getFile() + " HTTP/1.1\r\n" + head + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
                        InputStream from = s.getInputStream();
                        byte[] b = new byte[8192];
                        for (int n; (n = from.read(b)) > 0; ) c.getOutputStream().write(b, 0, n);
                    }
                } catch (Exception e) {
                    // on to the next connection
                }
            }
        });
        // A daemon thread, so a proxy still blocked in accept never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
        return ss;
    }

    /** Fills the proxy fields and clicks Next: the texts of the message boxes it shows, one per line. */
    private static String next(DistManGUI gui, final List<JTextField> fields, final String... values) throws Exception {
        // The fields are set on the event thread, and invokeAndWait makes sure they hold their new
        // texts before Next is clicked.
        SwingUtilities.invokeAndWait(() -> {
            // Values fill the fields in order; fields after the last value keep their text.
            for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        });
        // Next is answered with OK for every message box it opens.
        return String.join("\n", Gui.click(gui.nextButton));
    }
}
