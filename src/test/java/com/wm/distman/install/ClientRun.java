package com.wm.distman.install;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.InstallerServer;

/**
 * Starts the client in a JVM of its own, the way a user starts it, types the given input and collects
 * what it prints; and starts the stand-in installer server for the runs that need one.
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
        cmd.add("-Duser.home=" + (dir != null ? dir : new File("target")).getAbsolutePath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (dir != null) pb.directory(dir);
        final Process p = pb.start();
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Thread reader = new Thread() {
            public void run() {
                try {
                    InputStream in = p.getInputStream();
                    byte[] b = new byte[4096];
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
            for (String line : input == null ? new String[0] : input.split("(?<=\n)")) {
                int size = -1;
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
            os.close();
        } catch (Exception e) { }
        ClientRun r = new ClientRun();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
            r.exitCode = -999;
        } else {
            r.exitCode = p.exitValue();
        }
        reader.join(5000);
        synchronized (buf) { r.out = buf.toString("UTF-8"); }
        return r;
    }

    public static ClientRun console(String input, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        all[0] = "-console";
        System.arraycopy(args, 0, all, 1, args.length);
        return run(null, input, INSTALL, all);
    }

    /** The stand-in installer server on a free port, serving stubs/server/data. */
    public static InstallerServer server() throws Exception {
        return new InstallerServer(0, new File("stubs/server/data"), false);
    }

    public String toString() {
        return "exit " + exitCode + ":\n" + out;
    }
}
