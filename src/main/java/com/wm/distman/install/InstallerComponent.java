package com.wm.distman.install;

/**
 * Data structure holding component information
 * 
 */
public class InstallerComponent {

    /** Full component name */
    public String fullName;

    /** Jar this component lives in */
    public String jar;

    /** Modules that are a part of this component */
    public PropertySet modules = new PropertySet();

    /**
     * Constructor.
     * 
     * @param fullName the component full name
     */
    public InstallerComponent(String fullName) {
        this.fullName = fullName;
        this.jar = null;
    }

    /**
     * Set the jar for this component.
     * 
     * @param prop a package info record
     */
    public void setJar(String prop) {

        // Keeps the text after the first '='. For example, "pkg=foo.jar" gives "foo.jar". With no
        // '=', indexOf returns -1 and the whole string is kept.
        int index = prop.indexOf('=');

        this.jar = prop.substring(index + 1);
    }

} // end of class
