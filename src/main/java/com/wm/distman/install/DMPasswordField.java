/*
 * JPasswordField subclass whose three constructors forward their text and column arguments
 * unchanged to the matching JPasswordField constructors.
 */
package com.wm.distman.install;

import javax.swing.JPasswordField;

public class DMPasswordField extends JPasswordField
{
    public DMPasswordField ()
    {
        super ();
    }

    public DMPasswordField (String text)
    {
        super (text);
    }

    public DMPasswordField (String text,
            int columns)
    {
        super (text, columns);
    }
}
