/*
 * Checked exception that carries only a message string and adds no fields.
 */
package com.wm.distman.install;

public class BadUserPassException extends Exception {
    public BadUserPassException( String ex ) {
        super(ex);
    }
}
