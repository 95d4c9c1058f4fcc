package com.wm.distman.install;

/**
 * A failure to talk to the installer server; the message is the localized text shown to the user.
 */
public class DSConnectException extends Exception {
    public DSConnectException(String msg) {
        super(msg);
    }
}
