package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.wm.distman.install.InstallerClientGlobals;

/**
 * Stand-in for the installer server (the DistribManager behind the production URLs) that the DistMan
 * client talks to, for runs and tests on one machine. It listens on 127.0.0.1:PORT, over HTTP, or over
 * HTTPS with -ssl (the client's SSL choice keeps the port), and serves from its data folder:
 * <pre>
 * GET  /serverinfo.jar                 the server info jar (InstallerServers2.loadServerInfo): entry
 *                                      serverinfo.properties = data/serverinfo.properties with each
 *                                      server's "path" turned into the "url" of that path on this server
 * Below the base path B of each server of data/serverinfo.properties (server/REL/NAME/path=B):
 * GET  B                               200: the ping (ServersQueryThread)
 * GET  B/session                       200 "session=ID": a new session
 * POST B/login?session=ID              body: URL-encoded as a whole "user=U&amp;pass=P", U and P URL-encoded;
 *                                      200 "authenticated" when data/users.properties holds U=P, else 403
 * GET  B/props?session=ID              the install properties: data/install.prop plus, for each node that
 *                                      names a served file, its size (compressed_size for a build module),
 *                                      md5, sha256 (lowercase hex) and, for a jar, timestamp (seconds)
 * GET  B/files/NAME?session=ID         the file NAME: data/files/NAME, or the installer jar
 * </pre>
 * Props and files need an authenticated session (403 otherwise); unknown paths give 404. The served
 * file of jar node PRODUCT/jars/J is J.jar; that of build module PRODUCT/COMP/BM is the install image's
 * entry name: the node three levels up, then BM, with ',' for '/', plus ".zip".
 * The installer jar is compiled at start from the Java sources that data/installer.properties names
 * ("sources", relative to the data folder) against the running class path, and served as its "jar".
 * With -ssl the key pair comes from the file "keystore" of the working directory (the client's trusted
 * keystore, InstallerClientGlobals.TRUSTED_KEYSTORE), made with keytool when missing.
 * <p>
 * Usage: java -cp target/test-classes:target/DistMan.jar standin.InstallerServer PORT [DATADIR] [-ssl]
 */
public class InstallerServer {

    private final File dataDir;
    private final boolean ssl;
    private final Properties users = new Properties();
    private final Map<String, byte[]> builtFiles = new HashMap<String, byte[]>();
    private final Map<String, Boolean> sessions = new ConcurrentHashMap<String, Boolean>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final List<String> basePaths = new ArrayList<String>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private byte[] serverInfoJar;
    private byte[] installProps;

    /** Read the data, build the installer jar and start serving on 127.0.0.1:port (0: any free port). */
    public InstallerServer(int port, File dataDir, boolean ssl) throws Exception {
        this.dataDir = dataDir;
        this.ssl = ssl;
        users.putAll(load("users.properties"));
        Properties installer = load("installer.properties");
        builtFiles.put(installer.getProperty("jar"), buildJar(new File(dataDir, installer.getProperty("sources"))));
        installProps = buildInstallProps();

        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (ssl) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        Properties info = load("serverinfo.properties");
        Properties served = new Properties();
        for (String key : info.stringPropertyNames()) {
            String value = info.getProperty(key);
            if (key.startsWith("server/") && key.endsWith("/path")) {
                final String base = value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
                if (!basePaths.contains(base)) {
                    basePaths.add(base);
                    server.createContext(base, exchange -> serve(exchange, base));
                }
                served.setProperty(key.substring(0, key.length() - "path".length()) + "url", getURL() + base);
            } else {
                served.setProperty(key, value);
            }
        }
        serverInfoJar = jar(Collections.singletonMap("serverinfo.properties", store(served)));
        server.createContext("/serverinfo.jar", exchange -> respond(exchange, 200, serverInfoJar, "application/java-archive"));
        server.setExecutor(executor);
        server.start();
        log("serving " + dataDir + " at " + getURL() + " under " + basePaths);
    }

    /** http(s)://127.0.0.1:PORT of this server. */
    public String getURL() {
        return (ssl ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void log(String line) {
        System.out.println("IS> " + line);
    }

    private Properties load(String name) throws IOException {
        Properties p = new Properties();
        InputStream is = new FileInputStream(new File(dataDir, name));
        try {
            p.load(is);
        } finally {
            is.close();
        }
        return p;
    }

    private static byte[] store(Properties p) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        p.store(bos, "installer servers");
        return bos.toByteArray();
    }

    private static byte[] jar(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        JarOutputStream jos = new JarOutputStream(bos);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            jos.putNextEntry(new JarEntry(e.getKey()));
            jos.write(e.getValue());
            jos.closeEntry();
        }
        jos.close();
        return bos.toByteArray();
    }

    /** Compile the .java files under sources (class files for Java 8) and jar the classes and the other files. */
    private static byte[] buildJar(File sources) throws IOException {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            throw new IllegalStateException("no Java compiler in " + System.getProperty("java.home") + ": run on a JDK");
        }
        List<File> files = new ArrayList<File>();
        listFiles(sources, files);
        List<String> args = new ArrayList<String>(Arrays.asList("--release", "8", "-nowarn", "-classpath", System.getProperty("java.class.path")));
        File classes = Files.createTempDirectory("standin-installer").toFile();
        args.add("-d");
        args.add(classes.getPath());
        for (File f : files) {
            if (f.getName().endsWith(".java")) {
                args.add(f.getPath());
            }
        }
        if (javac.run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("the installer sources under " + sources + " do not compile");
        }
        Map<String, byte[]> entries = new java.util.TreeMap<String, byte[]>();
        List<File> built = new ArrayList<File>();
        listFiles(classes, built);
        for (File f : built) {
            entries.put(relative(classes, f), Files.readAllBytes(f.toPath()));
        }
        Files.walk(classes.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        for (File f : files) {
            if (!f.getName().endsWith(".java")) {
                entries.put(relative(sources, f), Files.readAllBytes(f.toPath()));
            }
        }
        log("built the installer jar from " + sources + ": " + entries.keySet());
        return jar(entries);
    }

    private static void listFiles(File dir, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                listFiles(f, files);
            } else {
                files.add(f);
            }
        }
    }

    private static String relative(File dir, File f) {
        return dir.toURI().relativize(f.toURI()).getPath();
    }

    /** The bytes of a served file, null when there is none of that name. */
    private byte[] file(String name) throws IOException {
        if (builtFiles.containsKey(name)) {
            return builtFiles.get(name);
        }
        File filesDir = new File(dataDir, "files").getCanonicalFile();
        File f = new File(filesDir, name).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(filesDir.getPath() + File.separator)) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    /** data/install.prop with the size, checksums and time of each served file it names. */
    private byte[] buildInstallProps() throws Exception {
        String text = new String(Files.readAllBytes(new File(dataDir, "install.prop").toPath()), "UTF-8");
        List<String> products = new ArrayList<String>();
        Set<String> nodes = new LinkedHashSet<String>();
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("##.Product.") && line.endsWith(".##")) {
                products.add(line.substring("##.Product.".length(), line.length() - ".##".length()));
            } else if (!line.startsWith("#") && line.indexOf('=') > 0) {
                String name = line.substring(0, line.indexOf('='));
                nodes.add(name.substring(0, Math.max(0, name.lastIndexOf('/'))));
            }
        }
        StringBuilder sb = new StringBuilder(text);
        for (String node : nodes) {
            for (String product : products) {
                if (!node.startsWith(product + "/")) {
                    continue;
                }
                String[] parts = node.substring(product.length() + 1).split("/");
                if (parts.length != 2) {
                    continue;
                }
                boolean isJar = parts[0].equals("jars");
                String[] all = node.split("/");
                String fileName = isJar ? parts[1] + ".jar"
                        : String.join(",", Arrays.copyOf(all, all.length - 3)) + "," + parts[1] + ".zip";
                byte[] bytes = file(fileName);
                if (bytes == null) {
                    log("no file " + fileName + " for " + node);
                    continue;
                }
                sb.append(node).append(isJar ? "/size=" : "/compressed_size=").append(bytes.length).append('\n');
                sb.append(node).append("/md5=").append(digest("MD5", bytes)).append('\n');
                sb.append(node).append("/sha256=").append(digest("SHA-256", bytes)).append('\n');
                if (isJar) {
                    sb.append(node).append("/timestamp=").append(System.currentTimeMillis() / 1000).append('\n');
                }
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static String digest(String algorithm, byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private SSLContext sslContext() throws Exception {
        File keystore = new File(InstallerClientGlobals.TRUSTED_KEYSTORE);
        String password = InstallerClientGlobals.TRUSTED_KEYSTORE_PASSWORD;
        if (!keystore.isFile()) {
            String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", password, "-keypass", password)
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make " + keystore.getAbsolutePath());
            }
            log("made the key pair in " + keystore.getAbsolutePath());
        }
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream is = new FileInputStream(keystore);
        try {
            ks.load(is, password.toCharArray());
        } finally {
            is.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange, String base) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rest = path.length() > base.length() ? path.substring(base.length()) : "/";
        String query = exchange.getRequestURI().getRawQuery();
        String session = query != null && query.startsWith("session=") ? query.substring("session=".length()) : null;
        log(exchange.getRequestMethod() + " " + path + (session == null ? "" : " session " + session));
        if (rest.equals("/")) {
            respond(exchange, 200, ("installer server " + base + "\n").getBytes("UTF-8"), "text/plain");
        } else if (rest.equals("/session")) {
            session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            sessions.put(session, Boolean.FALSE);
            respond(exchange, 200, ("session=" + session + "\n").getBytes("UTF-8"), "text/plain");
        } else if (rest.equals("/login") && session != null && sessions.containsKey(session)) {
            Map<String, String> fields = new HashMap<String, String>();
            String body = URLDecoder.decode(new String(readAll(exchange.getRequestBody()), "UTF-8"), "UTF-8");
            for (String field : body.split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    fields.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
                }
            }
            String user = fields.get("user");
            String pass = fields.get("pass");
            boolean ok = user != null && pass != null && pass.equals(users.getProperty(user));
            sessions.put(session, Boolean.valueOf(ok));
            log("login of " + user + (ok ? " accepted" : " refused"));
            respond(exchange, ok ? 200 : 403, (ok ? "authenticated\n" : "user or password refused\n").getBytes("UTF-8"), "text/plain");
        } else if (!rest.equals("/props") && !rest.startsWith("/files/") && !rest.equals("/login")) {
            respond(exchange, 404, ("no " + path + "\n").getBytes("UTF-8"), "text/plain");
        } else if (session == null || !Boolean.TRUE.equals(sessions.get(session))) {
            respond(exchange, 403, "no authenticated session\n".getBytes("UTF-8"), "text/plain");
        } else if (rest.equals("/props")) {
            respond(exchange, 200, installProps, "text/plain; charset=UTF-8");
        } else {
            byte[] bytes = file(URLDecoder.decode(rest.substring("/files/".length()), "UTF-8"));
            if (bytes == null) {
                respond(exchange, 404, ("no file " + rest + "\n").getBytes("UTF-8"), "text/plain");
            } else {
                respond(exchange, 200, bytes, "application/octet-stream");
            }
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<String>(Arrays.asList(args));
        boolean ssl = rest.remove("-ssl");
        if (rest.isEmpty()) {
            System.err.println("usage: standin.InstallerServer PORT [DATADIR] [-ssl]");
            System.exit(1);
        }
        new InstallerServer(Integer.parseInt(rest.get(0)), new File(rest.size() > 1 ? rest.get(1) : "stubs/server/data"), ssl);
    }
}
