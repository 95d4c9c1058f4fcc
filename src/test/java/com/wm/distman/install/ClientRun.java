package com.wm.distman.install;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import standin.InstallerServer;

/**
 * Starts the client in a JVM of its own, the way a user starts it, types the given input and collects
 * what it prints; and the servers the tests need: the stand-in installer server (its data, or a copy to
 * change; what it serves a user) and small HTTP servers.
 */
public class ClientRun {
    public static final String INSTALL = "com.wm.distman.install.DistManInstallMain";
    public static final String UNINSTALL = "com.wm.distman.install.DistManUninstallMain";

    public int exitCode;
    public String out = "";

    /** Runs mainClass with args in dir (null: the project folder), typing input; at most 120 seconds. */
    public static ClientRun run(File dir, String input, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The client's user.home is dir, so the state it saves stays in the test folder.
        cmd.add("-Duser.home=" + (dir != null ? dir : new File("target")).getAbsolutePath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        // Error output is merged into out in the order it was printed.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (dir != null) pb.directory(dir);
        final Process p = pb.start();
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Thread reader = new Thread() {
            public void run() {
                try {
                    InputStream in = p.getInputStream();
                    byte[] b = new byte[4096];
                    // Reads until end of stream. buf is locked because the typing loop reads its
                    // size meanwhile.
                    for (int n; (n = in.read(b)) > 0; ) {
                        synchronized (buf) { buf.write(b, 0, n); }
                    }
                } catch (Exception e) { }
            }
        };
        reader.start();
        // the console reads a whole buffer at a time: type each line once the client has stopped printing
        OutputStream os = p.getOutputStream();
        try {
            // The split keeps each line's newline: "a\nb\n" becomes "a\n" and "b\n".
            for (String line : input == null ? new String[0] : input.split("(?<=\n)")) {
                int size = -1;
                // Waits until the output stops growing for 150 ms, for at most 100 rounds (15
                // seconds) or until the process ends.
                for (int i = 0; i < 100 && p.isAlive(); i++) {
                    Thread.sleep(150);
                    synchronized (buf) {
                        if (buf.size() == size) break;
                        size = buf.size();
                    }
                }
                os.write(line.getBytes("UTF-8"));
                os.flush();
            }
            // Closing the stream gives the client end of input.
            os.close();
        } catch (Exception e) { }
        ClientRun r = new ClientRun();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
            // -999 marks a run that was killed after the time limit.
            r.exitCode = -999;
        } else {
            r.exitCode = p.exitValue();
        }
        // Bounded so that a stuck reader cannot hold up the test.
        reader.join(5000);
        synchronized (buf) { r.out = buf.toString("UTF-8"); }
        return r;
    }

    public static ClientRun console(String input, String... args) throws Exception {
        return console(null, input, args);
    }

    /** An install run on the console in dir (null: the project folder), typing input. */
    public static ClientRun console(File dir, String input, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        all[0] = "-console";
        System.arraycopy(args, 0, all, 1, args.length);
        return run(dir, input, INSTALL, all);
    }

    /** The stand-in installer server on a free port, serving stubs/server/data. */
    public static InstallerServer server() throws Exception {
        // Port 0 takes a free port.
        return new InstallerServer(0, new File("stubs/server/data"), false);
    }

    /**
     * A copy of the stand-in server's data in dir, with the sources of its installer in dir/src: to change,
     * then to serve with new InstallerServer(0, dir, false).
     */
    public static File serverData(File dir) throws Exception {
        copy(new File("stubs/server/data").toPath(), dir.toPath());
        copy(new File("stubs/installer").toPath(), dir.toPath().resolve("src"));
        Files.write(dir.toPath().resolve("installer.properties"), "jar=custominstall.jar\nsources=src\n".getBytes("UTF-8"));
        return dir;
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path f : (Iterable<Path>) all::iterator) {
                // Files.walk lists a folder before its contents, so each folder is created before
                // its files are copied.
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t);
            }
        }
    }

    /**
     * What the stand-in server at base serves the user installer once logged in through DSConnect: the
     * install properties (name null) or the installer file name.
     */
    public static byte[] download(String base, String name) throws Exception {
        // DSConnect runs against a fresh InstallerAccess. The test's own is restored even on
        // failure.
        InstallerAccess saved = DistMan.installerAccess;
        DistMan.installerAccess = new InstallerAccess();
        try {
            DSConnect dsc = new DSConnect();
            dsc.setURLBase(base);
            dsc.setUsername("installer");
            dsc.setPassword("secret");
            if (name == null) return dsc.getInstallProps().getBytes("UTF-8");
            dsc.openFileStream(name);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = dsc.readFileStream(b, 0, b.length)) != -1; ) file.write(b, 0, n);
            return file.toByteArray();
        } finally {
            DistMan.installerAccess = saved;
        }
    }

    /** A small HTTP server, started on a free loopback port, for the contexts the test creates; end it with stop(0). */
    public static HttpServer http() throws Exception {
        // Backlog 0 uses the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // each request on a thread of its own: a slow answer holds up no other
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            // Daemon threads, so they do not keep the JVM alive.
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http;
    }

    public String toString() {
        return "exit " + exitCode + ":\n" + out;
    }
}
