/*
 * JProgressBar subclass in which every constructor calls setDefaults after the superclass
 * constructor, so on Windows the minimum and preferred heights become at least 14 pixels while the
 * widths stay as computed.
 */
package com.wm.distman.install;

import java.awt.Dimension;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

public class DMProgressBar extends JProgressBar
{
    protected void setDefaults ()
    {
        if (DistManUtils.isAnyWindows ()) {
            Dimension minDim = getMinimumSize ();
            Dimension prefDim = getPreferredSize ();
            // For example, a minimum size of 10x12 becomes 10x14, and heights of 14 or more are
            // left alone. Once set, these sizes are fixed and no longer recomputed from the look
            // and feel.
            if (minDim.getHeight () < 14) {
                ClientLog.println ("DMPB> adjust min progress bar height to 14");
                setMinimumSize (new Dimension ( (int) minDim.getWidth (), 14));
            }
            if (prefDim.getHeight () < 14) {
                ClientLog.println ("DMPB> adjust pref progress bar height to 14");
                setPreferredSize (new Dimension ( (int) prefDim.getWidth (), 14));
            }
        }
    }

    /**
     * The no-argument constructor relies on the implicit JProgressBar() call before applying the
     * height floor.
     */
    public DMProgressBar ()
    {
        setDefaults ();
    }

    public DMProgressBar (BoundedRangeModel newModel)
    {
        super (newModel);
        setDefaults ();
    }

    public DMProgressBar (int orient)
    {
        super (orient);
        setDefaults ();
    }

    public DMProgressBar (int min,
            int max)
    {
        super (min, max);
        setDefaults ();
    }

    public DMProgressBar (int orient,
            int min,
            int max)
    {
        super (orient, min, max);
        ClientLog.println ("DMPB> new progress bar");
        setDefaults ();
    }
}
