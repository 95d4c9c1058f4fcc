/*
 * Loads a class by name on its own thread, can initialize it, and can also fetch its declared
 * methods. Results are stored in fields during run and read through the getters, so callers start
 * the thread and join it before reading. Before run finishes, or after a failed lookup, both
 * getters return null.
 */
package com.wm.distman.install;

import java.lang.reflect.Method;

public class GetClassThread extends Thread {

    private String name;
    private boolean initialize;
    private ClassLoader loader;
    private Class theClass;

    private boolean getMethods;
    private Method[] methods;


    public GetClassThread(String name, boolean initialize, ClassLoader loader, boolean getMethods) {
        this.name = name;
        this.initialize = initialize;
        this.loader = loader;
        this.theClass = null;

        this.getMethods = getMethods;
        this.methods = null;
    }

    public GetClassThread(String name, boolean initialize, ClassLoader loader) {
        this(name, initialize, loader, false);
    }


    public void run() {
        try {
            this.theClass = Class.forName(this.name, this.initialize, this.loader);
        } catch ( ClassNotFoundException cnfe ) {
            DebugLog.println("GCT> ClassNotFoundException: " + cnfe.getMessage());
        }

        if (getMethods && theClass != null) {
            try {
                // A RuntimeException here is logged and leaves methods null, while theClass stays
                // set.
                methods = theClass.getDeclaredMethods();
            } catch ( RuntimeException rte ) {
                DebugLog.println("GCT> RuntimeException : " + rte.getMessage());
            }
        }
    }

    public Class getTheClass() {
        return theClass;
    }

    public Method[] getDeclaredMethods() {
        return methods;
    }


}
