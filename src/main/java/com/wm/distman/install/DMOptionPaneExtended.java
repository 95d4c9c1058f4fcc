/*
 * Shows a confirmation dialog built directly from a JOptionPane, plus helpers that give mnemonics
 * to buttons found anywhere in a component tree. A JScrollPane message is first capped to fit on
 * screen, and its viewport gets a ScrollPaneResetListener. After creating the dialog, the method
 * assigns localized mnemonics to the Yes, No, OK and Cancel buttons by matching their text, and
 * starts an optional DialogTimer. It then blocks on the modal dialog and reads the chosen value.
 * getAllSubComponents flattens the tree that addMnemonicsToButtons scans.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class DMOptionPaneExtended
{

    /**
     * Note that messageType comes before optionType here, which is the reverse of
     * DMOptionPane.showConfirmDialog; this matches the argument order of the JOptionPane
     * constructor.
     */
    public static int showConfirmDialog (Component parentComponent,
            Object message,
            String title,
            int messageType,
            int optionType,
            Icon icon,
            int millisecs)
    {
        JOptionPane pane = null;

        // We're adding some logic here to make sure that very large (larger than the screen
        // size) messages which are of a JScrollPane type object can be displayed in a
        // confirmation dialog.
        Toolkit tk = Toolkit.getDefaultToolkit ();
        Dimension screenSize = tk.getScreenSize ();
        boolean resize = false;
        if (message instanceof JScrollPane) {
            JScrollPane jSP = (JScrollPane) message;
            Dimension portSize = jSP.getViewport ().getViewSize ();
            // The preferred size is capped at 100 pixels narrower and 150 pixels shorter than the
            // screen. For example, on a 1280x1024 screen a 1300x500 view becomes 1180x500, because
            // 1400 exceeds 1280 while 650 does not exceed 1024.
            if ( (portSize.width + 100) > screenSize.width) {
                portSize.width = screenSize.width - 100;
                resize = true;
            }
            if ( (portSize.height + 150) > screenSize.height) {
                portSize.height = screenSize.height - 150;
                resize = true;
            }
            // The preferred size is changed only when a cap applied, so views that already fit
            // keep their natural layout.
            if (resize) {
                jSP.setPreferredSize (portSize);
            }

            //register a listener to reset the scrollbar to beginning
            JViewport jVP = jSP.getViewport ();
            jVP.addChangeListener (new ScrollPaneResetListener ());
        }

        if (icon == null) {
            pane = new JOptionPane (message, messageType, optionType);
        } else {
            pane = new JOptionPane (message, messageType, optionType, icon);
        }
        JDialog dialog = pane.createDialog (parentComponent, title);
        String[] text = {DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
            "DistMan.yesButton"),
            DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
            "DistMan.noButton"),
            DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
            "DistMan.OKButton"),
            DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
            "DistMan.cancelButton")};
        // Only the first character of each mnemonic string is used, so every one of these
        // resources must be non-empty or charAt(0) throws.
        int[] mnemonic = {(int) DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
            "DistMan.yesButtonMnemonic").charAt (0),
            (int) DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
            "DistMan.noButtonMnemonic").charAt (0),
            (int) DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
            "DistMan.OKButtonMnemonic").charAt (0),
            (int) DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
            "DistMan.cancelButtonMnemonic").charAt (0)};
        // The indices pair up, so the yes label gets the yes mnemonic and so on, and only buttons
        // whose text equals a label exactly are changed.
        addMnemonicsToButtons (dialog, text, mnemonic);
        // The timer is started before setVisible because the dialog from createDialog is modal, so
        // setVisible blocks until the dialog closes.
        if (millisecs != 0) {
            DialogTimer dT = new DialogTimer (millisecs, dialog);
            dT.start ();
        }

        dialog.setVisible (true);
        int result = -1;
        Object selectedValue = pane.getValue ();
        // When no button was chosen, for example because the dialog was closed or dismissed by the
        // timer, the value is not an Integer and the result stays -1, which equals CLOSED_OPTION.
        if (selectedValue != null && selectedValue instanceof Integer) {
            result = ( (Integer) selectedValue).intValue ();
        }
        return result;
    }

    public static void addMnemonicsToButtons (Component parentComponent,
            String[] text,
            int[] mnemonic)
    {
        // Every descendant is scanned, not just direct children, because the JOptionPane buttons
        // sit inside nested panels.
        Component[] component = getAllSubComponents (parentComponent);
        int count = component.length;
        for (int i = 0; i < count; ++i) {
            if (component[i] instanceof AbstractButton) {
                AbstractButton b = (AbstractButton) component[i];
                String btnText = b.getText ();
                // A button with null text is compared as "", so it matches only an empty label.
                if (btnText == null) {
                    btnText = "";
                }
                // mnemonic must have at least as many entries as text. If two labels are equal,
                // the later index is applied last and wins.
                for (int j = 0, textCount = text.length; j < textCount; ++j) {
                    if (btnText.equals (text[j])) {
                        b.setMnemonic (mnemonic[j]);
                    }
                }
            }
        }
    }

    public static Component[] getAllSubComponents (
        Component c)
    {
        // Descendants are collected in depth-first pre-order, and the root itself is never
        // included.
        Vector v = new Vector ();
        addSubComponentsToVector (c, v);
        int count = v.size ();
        Component[] children = new Component[count];
        for (int i = 0; i < count; ++i) {
            children[i] = (Component) v.elementAt (i);
        }
        v.removeAllElements ();
        return children;
    }

    private static void addSubComponentsToVector (Component c, Vector v)
    {
        if (c == null) {
            return;
        }
        // Non-container roots add nothing, so the result is an empty array.
        if (c instanceof Container) {
            Component[] children = ( (Container) c).getComponents ();
            for (int i = 0; i < children.length; ++i) {
                // Each child is added before its own children are visited, which keeps the
                // pre-order.
                v.addElement (children[i]);
                if (children[i] instanceof Container) {
                    addSubComponentsToVector (children[i], v);
                }
            }
        }
    }

    public static void main (String[] args)
    {
    }
}
