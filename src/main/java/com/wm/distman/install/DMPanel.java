/*
 * JPanel subclass whose four constructors pass their arguments straight to the matching JPanel
 * constructors and add no behavior of their own.
 */
package com.wm.distman.install;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class DMPanel extends JPanel
{
    public DMPanel ()
    {
        super ();
    }

    public DMPanel (boolean isDoubleBuffered)
    {
        super (isDoubleBuffered);
    }

    public DMPanel (LayoutManager layout)
    {
        super (layout);
    }

    public DMPanel (LayoutManager layout,
            boolean isDoubleBuffered)
    {
        super (layout, isDoubleBuffered);
    }
}
