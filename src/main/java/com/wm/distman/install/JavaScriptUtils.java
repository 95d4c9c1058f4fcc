package com.wm.distman.install;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Runs a proxy auto-config script (a wpad.dat file) through the JavaScript engine of
 * javax.script and calls its functions. The helper functions that such scripts call
 * (isPlainHostName, dnsDomainIs, isInNet, shExpMatch, ...) are defined before the script.
 * The script reaches no Java class: dnsResolve and myIpAddress are Java functions given to it.
 */
public class JavaScriptUtils {

    private static final String PAC_FUNCTIONS =
        "var engine, context;\n" // hides the engine and its context, which lead to Java classes
        + "function isPlainHostName(host) { return host.indexOf('.') < 0; }\n"
        + "function dnsDomainIs(host, domain) {\n"
        + "  return host.length >= domain.length && host.substring(host.length - domain.length) == domain; }\n"
        + "function localHostOrDomainIs(host, hostdom) { return host == hostdom || hostdom.indexOf(host + '.') == 0; }\n"
        + "function isResolvable(host) { return dnsResolve(host) != null; }\n"
        + "function dnsDomainLevels(host) { return host.split('.').length - 1; }\n"
        + "function shExpMatch(str, shexp) {\n"
        + "  var re = shexp.replace(/[.+^${}()|\\[\\]\\\\]/g, '\\\\$&').replace(/\\*/g, '.*').replace(/\\?/g, '.');\n"
        + "  return new RegExp('^' + re + '$').test(str); }\n"
        + "function ipv4ToInt(ip) { var p = ip.split('.'); return (p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3]; }\n"
        + "function isInNet(host, pattern, mask) {\n"
        + "  var ip = /^\\d+\\.\\d+\\.\\d+\\.\\d+$/.test(host) ? host : dnsResolve(host);\n"
        + "  if (ip == null) return false;\n"
        + "  var m = ipv4ToInt(mask);\n"
        + "  return (ipv4ToInt(ip) & m) == (ipv4ToInt(pattern) & m); }\n";

    private ScriptEngine engine;

    /**
     * Creates a JavaScript engine that has evaluated the helper functions and the script.
     * On failure no engine is kept and later calls return null.
     */
    public void createJavaScriptEngine(String script) {
        // The class filter refuses every Java class name, so the script cannot look up Java
        // classes.
        engine = new NashornScriptEngineFactory().getScriptEngine(className -> false);
        if (engine == null) {
            DebugLog.println("JSU> no JavaScript engine available");
            return;
        }
        // The script calls these as plain functions. dnsResolve gives null when the host has no
        // IPv4 address.
        engine.put("dnsResolve", (Function<String, String>) JavaScriptUtils::dnsResolve);
        engine.put("myIpAddress", (Supplier<String>) JavaScriptUtils::myIpAddress);
        try {
            engine.eval(PAC_FUNCTIONS);
            engine.eval(script);
        } catch (Exception e) {
            DebugLog.println("JSU> cannot evaluate the script: " + e);
            // Dropped so that no half-evaluated script is called later.
            engine = null;
        }
    }

    /** @return the result of the script function, or null if it cannot be called */
    public Object invokeJavaScriptFunction(String name, Object[] args) {
        if (engine == null) {
            return null;
        }
        try {
            return ((Invocable) engine).invokeFunction(name, args);
        } catch (Exception e) {
            DebugLog.println("JSU> call of " + name + " failed: " + e);
            return null;
        }
    }

    /** @return the first IPv4 address of host, or null */
    private static String dnsResolve(String host) {
        try {
            for (InetAddress a : InetAddress.getAllByName(host)) {
                // Only IPv4, because isInNet splits the address into four dotted parts.
                if (a instanceof Inet4Address) return a.getHostAddress();
            }
        } catch (Exception e) { }
        return null;
    }

    private static String myIpAddress() {
        // Falls back to loopback when the local host name cannot be resolved.
        try { return InetAddress.getLocalHost().getHostAddress(); } catch (Exception e) { return "127.0.0.1"; }
    }
}
