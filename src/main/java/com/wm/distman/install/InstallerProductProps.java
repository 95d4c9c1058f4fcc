package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The tree of products read from the install properties (install.prop), as the installer
 * server serves them and as an install image carries them in its first entry.
 * <p>
 * The text is read line by line. A line <code>##.Product.&lt;id&gt;.##</code> names a product;
 * its id is the path of its node, e.g. <code>e2ei/11/WIR_9.7/Installer</code>. Other lines starting
 * with '#' and blank lines are skipped. Any other line <code>&lt;node&gt;/&lt;name&gt;=&lt;value&gt;</code>
 * sets the property &lt;name&gt; of the node &lt;node&gt;, a path of names separated by '/'.
 * The jars of a product are the nodes <code>&lt;product&gt;/jars/&lt;jar&gt;</code>; the other children
 * of a product are its components, and the children of a component are its build modules.
 */
public class InstallerProductProps {

    private static final String PRODUCT_START = "##.Product.";
    private static final String PRODUCT_END = ".##";

    private Vector products = new Vector();
    /** node path to Hashtable of properties */
    private Hashtable props = new Hashtable();
    /** node path to Vector of child node names, in the order of the text */
    private Hashtable children = new Hashtable();

    public void initInstallerProductProps(String text) {
        try {
            read(new BufferedReader(new StringReader(text)));
        } catch (IOException ioe) {
            // a StringReader does not fail
        }
    }

    /** reads the install properties from the stream, as UTF-8 text, and closes it */
    public void initInstallerProductProps(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            read(br);
        } finally {
            br.close();
        }
    }

    private void read(BufferedReader br) throws IOException {
        products.clear();
        props.clear();
        children.clear();
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.startsWith(PRODUCT_START) && line.endsWith(PRODUCT_END)) {
                String product = line.substring(PRODUCT_START.length(), line.length() - PRODUCT_END.length());
                if (!products.contains(product)) {
                    products.add(product);
                }
                addNode(product);
                continue;
            }
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            int slash = eq < 0 ? -1 : line.lastIndexOf('/', eq);
            if (slash <= 0) {
                DebugLog.println("IPP> skip line " + line);
                continue;
            }
            setProp(line.substring(0, slash), line.substring(slash + 1, eq), line.substring(eq + 1));
        }
        DebugLog.println("IPP> read " + products.size() + " products");
    }

    /** @return the ids of the products of the install properties, or null if there are none */
    public String[] getRemoteProducts() {
        if (products.isEmpty()) {
            return null;
        }
        return (String[]) products.toArray(new String[products.size()]);
    }

    /** @return the names of the jars of the product, or null if it has none */
    public String[] getJars(String product) {
        return toArray((Vector) children.get(product + "/jars"));
    }

    /**
     * @return the names of the child nodes of the node, or null if it has none;
     *         the jars of a product are not among them (see getJars)
     */
    public String[] getChildren(String path) {
        Vector kids = (Vector) children.get(path);
        if (kids != null && products.contains(path) && kids.contains("jars")) {
            kids = new Vector(kids);
            kids.remove("jars");
        }
        return toArray(kids);
    }

    /** @return the last name of the node path */
    public String getNodeName(String path) {
        return DistManUtils.getNodeName(path);
    }

    /** @return the path of the node the given number of levels above, or null if there is none */
    public String getParent(String path, int levels) {
        for (int i = 0; i < levels; i++) {
            int slash = path.lastIndexOf('/');
            if (slash < 0) {
                return null;
            }
            path = path.substring(0, slash);
        }
        return path;
    }

    public String getProp(String path, String name) {
        Hashtable nodeProps = (Hashtable) props.get(path);
        return nodeProps == null ? null : (String) nodeProps.get(name);
    }

    public void setProp(String path, String name, String value) {
        addNode(path);
        Hashtable nodeProps = (Hashtable) props.get(path);
        if (value == null) {
            nodeProps.remove(name);
        } else {
            nodeProps.put(name, value);
        }
    }

    /** adds the node and its ancestors to the tree */
    private void addNode(String path) {
        if (props.containsKey(path)) {
            return;
        }
        props.put(path, new Hashtable());
        int slash = path.lastIndexOf('/');
        if (slash > 0) {
            String parent = path.substring(0, slash);
            addNode(parent);
            Vector kids = (Vector) children.get(parent);
            if (kids == null) {
                kids = new Vector();
                children.put(parent, kids);
            }
            kids.add(path.substring(slash + 1));
        }
    }

    private static String[] toArray(Vector v) {
        if (v == null || v.isEmpty()) {
            return null;
        }
        return (String[]) v.toArray(new String[v.size()]);
    }
}
