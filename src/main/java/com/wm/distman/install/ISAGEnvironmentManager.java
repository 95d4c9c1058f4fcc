/*
 * Finds an environment by String or int ID, or returns all of them as an array.
 */
package com.wm.distman.install;

public interface ISAGEnvironmentManager {

    public ISAGEnvironment getEnvironment(String id);
    public ISAGEnvironment getEnvironment(int id);
    public ISAGEnvironment[] getEnvironments();

}
