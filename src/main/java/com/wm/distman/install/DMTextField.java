/*
 * Adds nothing to JTextField; its constructor passes the text and column count straight through.
 */
package com.wm.distman.install;

import javax.swing.JTextField;

public class DMTextField extends JTextField
{
    public DMTextField (String text,
            int columns)
    {
        super (text, columns);
    }
}
