package com.wm.distman.install;

import java.io.File;

/**
   DistMan Installer
  
   A ISudoActionsManager is a manager that constructs and manages
   sudo actions, and then, when the installation time 
   comes to run sudo actions, manages call the actions appropriately
   to provide the necessary interface.
   <p>
   This also contains methods for getting the script files used for the 
   preinstall, postinstall and preuninstall scripts and the files
   that hold their messages.
 */

public interface ISudoActionsManager {

    /**
       Add a action that is to be run as root but one that doesn't have
       anything to undo

       @param        sudoAction the command to execute
       @param        name name of the action to report if there is an error
       @param        actWithSudo true if this command needs sudo rights to be run
       @exception    IllegalArgumentException if the action can't be added
     */
    void addScript(String name, boolean actWithSudo, String[] sudoAction)
	throws IllegalArgumentException;

    /**
       Add a sudo action to the list of actions to perform.
       Add the pair of actions (the one to do, and the undo 
       of the doer) to the list of actions to perform as a 
       single unit. If one fails, then all preceding actions
       are rolled back.

       @param        actWithSudo if true then this command needs to be performed as root
       @param        sudoAction the command to execute
       @param        sudoUndo the corresponding undo command
       @param        name name of the action to report on failure
       @exception    IllegalArgumentException if the command can't be executed
     */
    void addActionsPair(String name, boolean actWithSudo, String[] sudoAction, String[] sudoUndo)
	throws IllegalArgumentException;

    /**
       Add a check to be performed (without undo) before an update

       @param        name name of the action to report if there is an error
       @param        checkAction the check command to execute
       @exception    IllegalArgumentException if the check can't be added
     */
    void addPreUpdateCheck(String name, String[] checkAction)
	throws IllegalArgumentException;

    /**
       Add an action to be performed (without undo) after an update

       @param        name name of the action to report if there is an error
       @param        updateAction the command to execute
       @exception    IllegalArgumentException if the action can't be added
     */
    void addPostUpdateAction(String name, String[] updateAction)
	throws IllegalArgumentException;



    /**
       Get a list of the sudo actions associated with this
       sudoActionsManager.

       @return	an array of the ISudoAction instances managed by this manager.
    */
    ISudoAction[] getSudoActions();

    /**
       Get the file associated with the preinstall script
    */
    File getPreInstallScriptFile();

    /**
       Get the file associated with the postinstall script
    */
    File getPostInstallScriptFile();

    /**
       Get the file associated with the preuninstall script
    */
    File getPreUninstallScriptFile();

    /**
       Get the file that holds the messages for the preinstall script
    */
    File getPreInstallLogFile();

    /**
       Get the file that holds the messages for the postinstall script
    */
    File getPostInstallLogFile();

    /**
       Get the file that holds the messages for the preuninstall script
    */
    File getPreUninstallLogFile();

}
