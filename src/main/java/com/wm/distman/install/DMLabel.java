/*
 * A DMTextArea used as a label. Every constructor makes it read-only and non-focusable and applies
 * the default font after the superclass constructor runs.
 */
package com.wm.distman.install;

// Non-editable, non-focusable text area used as a label
public class DMLabel extends DMTextArea
{
    private boolean isFocusable;

    private void setDefaults() {
        setEditable(false);
        setFocusable(false);
        DistManUtils.setDefaultFont(false, this);
    }

    public DMLabel() {
        super();
        setDefaults();
    }
    
    public DMLabel(String text) {
        super(text);
        setDefaults();
    }

    public DMLabel(String text, int alignment) {
        super(text);
        setDefaults();
    }

    @Override
    public boolean isFocusTraversable() {
        return super.isFocusTraversable();
    }
}
