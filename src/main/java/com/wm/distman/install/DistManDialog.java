package com.wm.distman.install;

import java.awt.Component;
import java.util.Hashtable;

/**
 * Message and confirmation dialogs over a parent component; on the console
 * (or in a headless JVM) they are asked or printed through Console.
 */
public class DistManDialog {

    /**
     * @param optionType "yes_no" or "ok_cancel"
     * @return 0 for yes/OK, else NO_OPTION (1), CANCEL_OPTION (2) or CLOSED_OPTION (-1)
     */
    public static int confirmDialog(Component parent, Object message, String optionType) {
        return DistManGUIUtils.confirmDialog(message, parent, optionType);
    }

    public static void errorMessage(Component parent, String message) {
        DistManGUIUtils.showMessage(parent, message, DMOptionPane.ERROR_MESSAGE, 0);
    }

    public static void warningMessage(Component parent, Object message) {
        DistManGUIUtils.showMessage(parent, message, DMOptionPane.WARNING_MESSAGE, 0);
    }

    public static void warningMessage(String message) {
        DistManGUIUtils.displayWarning(message);
    }

    /**
     * @param settings "timeout": milliseconds (a String or an Integer) after
     *                 which the dialog closes by itself
     */
    public static void informationMessage(Component parent, String message, Hashtable settings) {
        Object timeout = settings.get("timeout");
        int millisecs = timeout == null ? 0 : Integer.parseInt(timeout.toString());
        DistManGUIUtils.showMessage(parent, message, DMOptionPane.INFORMATION_MESSAGE, millisecs);
    }
}
