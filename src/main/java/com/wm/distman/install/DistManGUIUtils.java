package com.wm.distman.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Swing helpers: message boxes (asked or printed through Console on the
 * console or in a headless JVM), component tree debugging and layout
 * fix-ups, images, look and feel.
 */
public class DistManGUIUtils {

    public static void displayError(String message) {
        showMessage(null, message, DMOptionPane.ERROR_MESSAGE, 0);
    }

    public static void displayWarning(String message) {
        showMessage(null, message, DMOptionPane.WARNING_MESSAGE, 0);
    }

    /** An information box; message is a String or a Component. */
    public static void displayMessage(Object message) {
        showMessage(null, message, DMOptionPane.INFORMATION_MESSAGE, 0);
    }

    /**
     * A yes/no question.
     *
     * @param defaultResponse Console.YES or Console.NO
     * @return Console.YES (1) or Console.NO (0)
     */
    public static int displayYesNo(String message, int defaultResponse) {
        if (InstallerDialog.useConsole()) {
            return Console.YesNoQuery(message, defaultResponse);
        }
        int answer = DMOptionPane.showConfirmDialog(null, message, null, DMOptionPane.YES_NO_OPTION,
                defaultResponse == Console.YES ? DMOptionPane.YES_OPTION : DMOptionPane.NO_OPTION,
                DMOptionPane.QUESTION_MESSAGE, null, 0);
        return answer == DMOptionPane.YES_OPTION ? Console.YES : Console.NO;
    }

    /**
     * A confirmation with optionType "yes_no" or "ok_cancel" over parent
     * (null: none).
     *
     * @return 0 for yes/OK, else NO_OPTION (1), CANCEL_OPTION (2) or CLOSED_OPTION (-1)
     */
    public static int confirmDialog(Object message, Component parent, String optionType) {
        boolean okCancel = "ok_cancel".equals(optionType);
        if (InstallerDialog.useConsole()) {
            int action = InstallerDialog.consoleMessage(message, DMOptionPane.QUESTION_MESSAGE,
                    okCancel ? new int[] {1, 2} : new int[] {4, 5});
            return (action == 1 || action == 4) ? 0 : (okCancel ? DMOptionPane.CANCEL_OPTION : DMOptionPane.NO_OPTION);
        }
        return DMOptionPane.showConfirmDialog(parent, message, null,
                okCancel ? DMOptionPane.OK_CANCEL_OPTION : DMOptionPane.YES_NO_OPTION,
                DMOptionPane.QUESTION_MESSAGE, null, 0);
    }

    /** An OK message box of a DMOptionPane message type, closed after millisecs when not 0. */
    static void showMessage(Component parent, Object message, int messageType, int millisecs) {
        if (InstallerDialog.useConsole()) {
            InstallerDialog.consoleMessage(message, messageType, new int[] {1});
        } else {
            DMOptionPane.showConfirmDialog(parent, message, null, DMOptionPane.DEFAULT_OPTION, messageType, null, millisecs);
        }
    }

    /**
     * Prepares a dialog message: a text area of no set width (a DMLabel) is
     * laid out as its text, a string of 80 characters or more becomes a
     * wrapped text area, a scroll pane is kept within the screen and scrolled
     * back to its start.
     */
    public static Object adjustMessage(Object message) {
        if (message instanceof DMTextArea && ((DMTextArea) message).getColumns() == 0) {
            message = ((DMTextArea) message).getText();
        }
        if (message instanceof String && ((String) message).length() >= 80) {
            String text = (String) message;
            DMTextArea area = new DMTextArea(text);
            area.setRows(text.length() / 80 + 1);
            area.setColumns(80);
            area.setEditable(false);
            return area;
        }
        if (message instanceof JScrollPane) {
            JScrollPane sp = (JScrollPane) message;
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension size = sp.getPreferredSize();
            if (size.width + 100 > screen.width || size.height + 150 > screen.height) {
                sp.setPreferredSize(new Dimension(Math.min(size.width, screen.width - 100),
                        Math.min(size.height, screen.height - 150)));
            }
            sp.getViewport().addChangeListener(new ScrollPaneResetListener());
        }
        return message;
    }

    /** Writes the component tree under root to the debug log (verbose level). */
    public static void debugComponentTree(Component root) {
        if (DebugLog.getDebugLevel() >= 19) {
            debugComponentTree(root, "");
        }
    }

    private static void debugComponentTree(Component c, String indent) {
        DebugLog.debug(19, "DMGU> " + indent + c.getClass().getName() + " name=" + c.getName()
                + " bounds=" + c.getX() + "," + c.getY() + "," + c.getWidth() + "x" + c.getHeight()
                + (c.isVisible() ? "" : " hidden"));
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                debugComponentTree(children[i], indent + "  ");
            }
        }
    }

    /**
     * Names the unnamed components under root after their place in the tree,
     * starting from panelName (the simple class name of root when null), e.g.
     * "UserPassWizardPanel/JPanel0/JLabel2".
     */
    public static void labelComponentTree(Container root, String panelName) {
        if (panelName == null) {
            panelName = root.getClass().getName();
        }
        panelName = panelName.substring(panelName.lastIndexOf('.') + 1);
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            String cls = children[i].getClass().getName();
            if (children[i].getName() == null) {
                children[i].setName(panelName + "/" + cls.substring(cls.lastIndexOf('.') + 1) + i);
            }
            if (children[i] instanceof Container) {
                labelComponentTree((Container) children[i], children[i].getName());
            }
        }
    }

    /**
     * Grows the components under c until they fill its space: starting at the
     * content pane of a window, each lone child gets at least the inner size
     * of its parent.
     */
    public static void enlargeContainer(Component c) {
        if (c instanceof RootPaneContainer) {
            c = ((RootPaneContainer) c).getContentPane();
        }
        Component top = c;
        while (c instanceof Container && ((Container) c).getComponentCount() == 1) {
            Container parent = (Container) c;
            Insets in = parent.getInsets();
            Component child = parent.getComponent(0);
            Dimension pref = child.getPreferredSize();
            int w = parent.getWidth() - in.left - in.right;
            int h = parent.getHeight() - in.top - in.bottom;
            if (pref.width < w || pref.height < h) {
                child.setPreferredSize(new Dimension(Math.max(pref.width, w), Math.max(pref.height, h)));
                DebugLog.println("DMGU> enlarge " + child.getClass().getName() + " to " + child.getPreferredSize());
            }
            c = child;
        }
        top.validate();
    }

    /**
     * Fix-ups after a wizard panel was added to the main window: when the
     * content no longer fits, the window grows (within the screen).
     */
    public static void fixPanelGUI(IInstallerPanel panel, Container contentPane) {
        Window w = SwingUtilities.getWindowAncestor(contentPane);
        Dimension pref = contentPane.getPreferredSize();
        Dimension size = contentPane.getSize();
        if (pref.width > size.width || pref.height > size.height) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            int width = Math.min(w.getWidth() + Math.max(0, pref.width - size.width), screen.width);
            int height = Math.min(w.getHeight() + Math.max(0, pref.height - size.height), screen.height);
            DebugLog.println("DMGU> " + panel.getClass().getName() + " needs " + pref + ", window grows to "
                    + width + "x" + height);
            w.setSize(width, height);
        }
    }

    /** @return the image resource at resourcePath of loader, or null when there is none. */
    public static ImageIcon loadImage(ClassLoader loader, String resourcePath) {
        URL url = loader.getResource(resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath);
        if (url == null) {
            DebugLog.println("DMGU> image not found: " + resourcePath);
            return null;
        }
        return new ImageIcon(url);
    }

    public static void setLookAndFeel() {
        DistManSetLAF.setLookAndFeel();
    }

    /**
     * Sets the text and/or the enabled state of c on the event thread; a null
     * argument leaves that property unchanged.
     */
    public static void updateGenericComponent(final String text, final Boolean enabled, final JComponent c) {
        Runnable r = new Runnable() {
            public void run() {
                if (text != null) {
                    if (c instanceof AbstractButton) {
                        ((AbstractButton) c).setText(text);
                    } else if (c instanceof JLabel) {
                        ((JLabel) c).setText(text);
                    } else if (c instanceof JTextComponent) {
                        ((JTextComponent) c).setText(text);
                    }
                }
                if (enabled != null) {
                    c.setEnabled(enabled.booleanValue());
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
