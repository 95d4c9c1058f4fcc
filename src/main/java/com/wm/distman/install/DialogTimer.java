/*
 * Closes a Swing dialog after a delay: once started, the thread sleeps the given milliseconds and
 * then disposes the dialog.
 */
package com.wm.distman.install;

import javax.swing.JDialog;

public class DialogTimer extends Thread{
    
    protected int millisecs;
    protected JDialog dialog;

    public DialogTimer( int millisecs, JDialog dialog){
        this.millisecs = millisecs;
        this.dialog = dialog;
    }

    public void run(){
        DistManUtils.sleep(millisecs);
        dialog.dispose();
    }
    
}
