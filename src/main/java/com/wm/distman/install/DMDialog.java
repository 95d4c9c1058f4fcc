package com.wm.distman.install;

import java.awt.Frame;
import java.awt.im.InputContext;

import javax.swing.JDialog;

/** This is a JDialog that causes the dialog to share the InputContext with the
  * parent.
  */  
public class DMDialog extends JDialog
{
    
    @Override
    public InputContext getInputContext()
    {
        // Uses the parent's input context, so the dialog and its owner share one input method.
        return getParent().getInputContext();
    }
    
    public DMDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
    }
}
