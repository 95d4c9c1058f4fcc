package com.wm.distman.install;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Runs a proxy auto-config script (a wpad.dat file) through the JavaScript engine of
 * javax.script and calls its functions. The helper functions that such scripts call
 * (isPlainHostName, dnsDomainIs, isInNet, shExpMatch, ...) are defined before the script.
 */
public class JavaScriptUtils {

    private static final String PAC_FUNCTIONS =
        "var InetAddress = Java.type('java.net.InetAddress');\n"
        + "var Inet4Address = Java.type('java.net.Inet4Address');\n"
        + "function isPlainHostName(host) { return host.indexOf('.') < 0; }\n"
        + "function dnsDomainIs(host, domain) {\n"
        + "  return host.length >= domain.length && host.substring(host.length - domain.length) == domain; }\n"
        + "function localHostOrDomainIs(host, hostdom) { return host == hostdom || hostdom.indexOf(host + '.') == 0; }\n"
        + "function dnsResolve(host) {\n"
        + "  try { var a = InetAddress.getAllByName(host);\n"
        + "    for (var i = 0; i < a.length; i++) { if (a[i] instanceof Inet4Address) return String(a[i].getHostAddress()); }\n"
        + "  } catch (e) {}\n"
        + "  return null; }\n"
        + "function isResolvable(host) { return dnsResolve(host) != null; }\n"
        + "function myIpAddress() {\n"
        + "  try { return String(InetAddress.getLocalHost().getHostAddress()); } catch (e) { return '127.0.0.1'; } }\n"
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
        engine = new ScriptEngineManager().getEngineByName("javascript");
        if (engine == null) {
            DebugLog.println("JSU> no JavaScript engine available");
            return;
        }
        try {
            engine.eval(PAC_FUNCTIONS);
            engine.eval(script);
        } catch (Exception e) {
            DebugLog.println("JSU> cannot evaluate the script: " + e);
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
}
