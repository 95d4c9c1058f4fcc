/*
 * A JButton set to the default font from DistManUtils that can take over Tab navigation.
 * setFocusControl stores the next and previous components, attaches a DMKeyAdapter that moves
 * focus to them, and makes isManagingFocus return true. Until that call, isManagingFocus returns
 * false.
 */
package com.wm.distman.install;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

// Adds focus management to JButton
public class DMButton extends JButton
{
    protected JComponent nextFocus = null;
    protected JComponent prevFocus = null;
    private boolean managingFocus = false;

    protected void setDefaults() {
        DistManUtils.setDefaultFont(false, this);
    }

    public DMButton() {
        super();
        setDefaults();
    }

    public DMButton(Icon icon) {
        super(icon);
        setDefaults();
    }

    public DMButton(String text) {
        super(text);
        setDefaults();
    }

    public DMButton(String text, Icon icon) {
        super(text, icon);
        setDefaults();
    }

    /**
     * Each call attaches another DMKeyAdapter without removing earlier ones.
     */
    public void setFocusControl(JComponent nextFocus, JComponent prevFocus)
    {
        this.nextFocus = nextFocus;
        this.prevFocus = prevFocus;
        managingFocus = true;
        addKeyListener(new DMKeyAdapter(nextFocus, prevFocus));
    }

    @Override
    public boolean isManagingFocus()
    {
        return managingFocus;
    }
}
