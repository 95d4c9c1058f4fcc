package com.wm.distman.install;

import com.wm.g11n.text.LineBreakTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;

/**
 * A word-wrapping text area that takes its parent's background. It can also reshape the enclosing
 * dialog once that dialog is laid out.
 */
public class DMTextArea extends LineBreakTextArea
{
    /**
     * The parent is read on every call, so the color follows later parent changes. A detached area
     * uses its own background.
     */
    public Color getBackground ()
    {
        // make text area's bg color the same as parent component
        // (whatever that may be)
        if (getParent () != null) {
            return getParent ().getBackground ();
        }
        return super.getBackground ();
    }

    protected void setDefaults (boolean adjustDimension,
            boolean packAgain)
    {
        setLineWrap (true);
        setWrapStyleWord (true);
        // The listener is attached only when at least one flag is set.
        if (adjustDimension || packAgain) {
            adjustComponent (adjustDimension, packAgain);
        }
    }

    public DMTextArea ()
    {
        setDefaults (false, false);
    }

    public DMTextArea (boolean adjustDimension,
            boolean packAgain)
    {
        setDefaults (adjustDimension, packAgain);
    }

    public DMTextArea (String text)
    {
        setText (text);
        setDefaults (false, false);
    }

    public DMTextArea (String text,
            boolean adjustDimension,
            boolean packAgain)
    {
        setText (text);
        setDefaults (adjustDimension, packAgain);
    }

    private void adjustComponent (boolean adjustDimension,
            boolean packAgain)
    {
        if (adjustDimension) {
            DebugLog.println ("DMTA> adjustDimension");
        }
        if (packAgain) {
            DebugLog.println ("DMTA> packAgain");
        }
        addComponentListener (new DMTextAreaComponentListener (adjustDimension,
                packAgain));
    }

    /**
     * Acts on move and resize events until adjustedComponent is set. It stays registered after
     * that but does nothing more.
     */
    private static class DMTextAreaComponentListener implements ComponentListener
    {
        public boolean adjustedComponent = false;
        public boolean adjustDimension = false;
        public boolean packAgain = false;

        public DMTextAreaComponentListener (boolean adjustDimension,
                boolean packAgain)
        {
            this.adjustDimension = adjustDimension;
            this.packAgain = packAgain;
        }

        public void componentHidden (ComponentEvent e)
        {
            DebugLog.println ("DMTA> hide");
        }

        public void componentMoved (ComponentEvent e)
        {
            if ( !adjustedComponent) {
                adjustComponent (e);
            }
        }

        public void componentResized (ComponentEvent e)
        {
            if ( !adjustedComponent) {
                adjustComponent (e);
            }
        }

        public void componentShown (ComponentEvent e)
        {
            DebugLog.println ("DMTA> show");
        }

        /**
         * Walks up from the event's component to the first Window and makes any JDialog passed on
         * the way resizable. If the chain ends before a Window, it returns and tries again on the
         * next event.
         */
        private void adjustComponent (ComponentEvent e)
        {
            Component parent = e.getComponent ();
            JDialog jDialog = null;

            // Get to the top of the component tree.
            while (true) {
                DebugLog.println ("DMTA> component: " + parent.getClass ().getName ());
                if (parent instanceof JDialog) {
                    DebugLog.println ("DMTA> found my JDialog, making sure it can be resized");
                    // Make sure that it can be resized...
                    jDialog = (JDialog) parent;
                    jDialog.setResizable (true);
                }
                if (parent instanceof Window) {
                    DebugLog.println ("DMTA> found my window");
                    break;
                }
                if ( (parent = parent.getParent ()) == null) {

                    break;
                }
            } // bottom out at a Window or a null parent

            if (parent == null) {
                DebugLog.println ("DMTA> can't find window yet");
                return;
            }

            DistManGUIUtils.debugComponentTree (parent);

            // Windows that are not dialogs are left untouched, and adjustedComponent stays false.
            if (jDialog == null) {
                DebugLog.println ("DMTA> this is not a dialog, leave alone");
                return;
            }

            Component c = parent;
            // Packing marks the work as done, so with packAgain alone later events are ignored.
            if (packAgain) {
                if (c instanceof Window) {
                    DebugLog.println ("DMTA> packAgain");
                    Window w = (Window) c;
                    w.pack ();
                    adjustedComponent = true;
                }
            }

            // Grow the components until they fill the space that we have to work
            // with.
            DistManGUIUtils.enlargeContainer (c);

            // Only reshape the window when asked to.
            if ( !adjustDimension) {
                return;
            }

            // We take what are typically small portrait or square Windows and
            // reformat them to be more landscape, so we don't have to scroll
            // so much to read stuff.
            adjustedComponent = true;

            DebugLog.println ("DMTA> adjust dimension: W:" + c.getWidth () + ",H:" + c.getHeight ());

            Toolkit tk = Toolkit.getDefaultToolkit ();
            Dimension screenSize = tk.getScreenSize ();
            int screenWidth = screenSize.width;
            int screenHeight = screenSize.height;

            boolean validate = false;

            // Reshapes when the window is portrait, or wider or taller than 75% of the screen. For
            // example, 400x600 has area 240000 and square root about 489.9, giving 612x489.
            if ( (c.getHeight () > c.getWidth ()) ||
                    (c.getWidth () > (0.75 * screenSize.width)) ||
                    (c.getHeight () > (0.75 * screenSize.height))) {

                DebugLog.println ("DMTA> shorten w/h");
                // The common case. A window that is closer to square or portrait
                // than it is to being landscape. We take the sqrt of the area,
                // then widen, keeping the area about the same but changing the
                // geometry. This makes it easier to see long messages
                // without scrolling.
                double area = (double) c.getWidth () * (double) c.getHeight ();
                double sqrt = Math.sqrt (area);
                double newWidth = sqrt * 1.25;
                double newHeight = sqrt;
                // Each clamp applies only when the new value exceeds the screen, and then leaves a
                // 10 pixel margin.
                if (newWidth > screenSize.width) {
                    newWidth = screenSize.width - 10;
                }
                if (newHeight > screenSize.height) {
                    newHeight = screenSize.height - 10;
                }

                // Changed the height or width of our component.
                DebugLog.println ("DMTA> setSize W=" + newWidth + " H=" + newHeight);
                // The int casts truncate the fractions.
                c.setSize ( (int)newWidth, (int)newHeight);
                validate = true;
            }

            if (validate) {
                c.validate ();
            }
        }
    }
}
