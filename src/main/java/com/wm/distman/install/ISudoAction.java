/*
 * Describes an action by an int type, a product ID, a command as a String array and a state-action
 * flag.
 */
package com.wm.distman.install;

public interface ISudoAction {

    /**
     * Int type codes 0 through 3, declared beside the int-valued getType.
     */
    public static final int TYPE_POST_INSTALL = 0;
    public static final int TYPE_PRE_UNINSTALL = 1;
    public static final int TYPE_PRE_UPDATE_CHECK = 2;
    public static final int TYPE_POST_UPDATE = 3;

    public int getType();
    public String getProductId();
    public String[] getExecCmd();

    public boolean isStateAction();
}
