/*
 * Describes an environment by int ID, path string and persistence flag.
 */
package com.wm.distman.install;

public interface ISAGEnvironment {

    public int getID();
    public String getPath();

    public boolean isPersistent();
}
