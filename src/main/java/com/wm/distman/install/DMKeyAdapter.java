/*
 * Moves keyboard focus on Tab, with Shift+Tab going to the previous component and Tab to the next.
 * The event is consumed only when that target is non-null, so a null target leaves the key to
 * normal handling.
 */
package com.wm.distman.install;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

public class DMKeyAdapter extends KeyAdapter
{
    private JComponent prevFocus = null;
    private JComponent nextFocus = null;

    public DMKeyAdapter(JComponent nextFocus, JComponent prevFocus){
        this.prevFocus = prevFocus;
        this.nextFocus = nextFocus;
    }

    @Override
    public void keyPressed(KeyEvent event){
        // The key code or the key character alone is enough to treat the event as Tab.
        if(event.getKeyCode() == KeyEvent.VK_TAB || 
           event.getKeyChar() == '\t') {
            // check to see if the shiftkey was also pressed
            if((event.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK){
                if(prevFocus != null){
                        prevFocus.requestFocus();
                        event.consume();
                }
            } else {
                if(nextFocus != null){
                    nextFocus.requestFocus();
                    event.consume();
                }
            }
        }
    }
}
