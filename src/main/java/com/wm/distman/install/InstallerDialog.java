/*
 * Shows the installer's modal messages, yes/no questions, button choices and a file or folder
 * chooser, either as a Swing dialog or, when useConsole is true, through Console prompts. Each
 * public static entry point checks useConsole first; on the GUI side, action codes become labels
 * through BUTTON_KEYS, then the five-argument showMessage builds the dialog on the event thread
 * and shows it. actionPerformed stores the pressed button's code in buttonsAction and disposes the
 * dialog, and the caller reads getButtonsAction once showMessage returns. build fills the buttons
 * and actions arrays that actionPerformed reads, so it must run before any button can fire.
 */
package com.wm.distman.install;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

/**
 * The installer's own modal message dialog. On the console (or in a headless
 * JVM) the static methods ask or print through Console instead.
 * <p>
 * Button action codes: 0 none/closed, 1 OK, 2 Cancel, 3 Retry, 4 Yes, 5 No.
 * Props keys of displayMessage: parent (Frame), icon (Icon), title (String),
 * timeout (Integer, ms, 0 = none), mType ("error", "information", "warning",
 * "question", "plain"), buttonTypes (int[] of action codes), buttonFocus
 * (Integer action code).
 */
public class InstallerDialog extends DMDialog implements ActionListener {

    /**
     * Indexed by action code, so codes[i] picks BUTTON_KEYS[codes[i]]; slot 0 is null because code
     * 0 means no button, and a buttonTypes code above 5 would index past the end.
     */
    private static final String[] BUTTON_KEYS = {null, "DistMan.OKButton", "DistMan.cancelButton",
        "DistMan.retryButton", "DistMan.yesButton", "DistMan.noButton"};

    /**
     * Stays 0 when the dialog closes some way other than a button, such as the window's close box.
     */
    private int buttonsAction = 0;
    /**
     * Parallel to actions: buttons[i] reports actions[i]; both are set only by build.
     */
    private JButton[] buttons;
    private int[] actions;

    public InstallerDialog() {
        this(null);
    }

    /**
     * Only the static show methods create dialogs this way, passing the owner they resolved.
     */
    private InstallerDialog(Frame parent) {
        super(parent, null, true);
    }

    /** @return the action code of the button that closed the dialog, 0 when none did. */
    public int getButtonsAction() {
        return buttonsAction;
    }

    public void actionPerformed(ActionEvent e) {
        // Matches the event source by identity; if no button matches, buttonsAction keeps its
        // value, but the dialog is still disposed.
        for (int i = 0; i < buttons.length; i++) {
            if (e.getSource() == buttons[i]) {
                buttonsAction = actions[i];
            }
        }
        DebugLog.println("IDLG> button action " + buttonsAction);
        // Disposing ends the modal setVisible(true) call in showMessage, which then hands this
        // dialog back to the caller.
        dispose();
    }

    /**
     * @return the size that a dialog text area needs for text: at most about
     *         80 characters wide, as high as the wrapped lines.
     */
    public Rectangle calcTextRectangle(String text) {
        DMTextArea area = new DMTextArea(text == null ? "" : text);
        FontMetrics fm = area.getFontMetrics(area.getFont());
        int width = 0;
        // Splits on newlines and keeps the pixel width of the widest line.
        StringTokenizer st = new StringTokenizer(area.getText(), "\n");
        while (st.hasMoreTokens()) {
            width = Math.max(width, fm.stringWidth(st.nextToken()));
        }
        // The cap is the smaller of 80 'n' widths and three quarters of the screen width; with a
        // 7-pixel 'n' on a 1920-pixel screen this is min(560, 1440) = 560.
        int maxWidth = Math.min(80 * fm.charWidth('n'), Toolkit.getDefaultToolkit().getScreenSize().width * 3 / 4);
        // Adds 4 pixels of slack; a 300-pixel line gives 304, while a 900-pixel line is cut to the
        // cap, e.g. 560.
        width = Math.min(width + 4, maxWidth);
        // Setting the width first, with an unbounded height, makes the preferred height that of
        // the text laid out at this width.
        area.setSize(width, Short.MAX_VALUE);
        return new Rectangle(0, 0, width, area.getPreferredSize().height);
    }

    /** Lays out message, icon and buttons (labels[i] gives action code codes[i]). */
    private void build(Object message, Hashtable props, String[] labels, int[] codes) {
        String title = (String) props.get("title");
        setTitle(title != null ? title : defaultTitle());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel main = new JPanel(new BorderLayout(12, 12));
        main.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        Icon icon = (Icon) props.get("icon");
        String mType = (String) props.get("mType");
        // With no explicit icon, mType selects a look-and-feel icon such as
        // "OptionPane.warningIcon"; "plain" and a missing mType give none, and an unknown type
        // gives whatever UIManager returns, possibly null.
        if (icon == null && mType != null && !mType.equals("plain")) {
            icon = UIManager.getIcon("OptionPane." + mType + "Icon");
        }
        if (icon != null) {
            main.add(new JLabel(icon), BorderLayout.WEST);
        }

        Component body;
        // A component message is shown as it is; anything else becomes a read-only, unfocusable
        // text area sized by calcTextRectangle.
        if (message instanceof Component) {
            body = (Component) message;
        } else {
            String text = message == null ? "" : message.toString();
            DMTextArea area = new DMTextArea(text);
            area.setEditable(false);
            area.setFocusable(false);
            Rectangle r = calcTextRectangle(text);
            area.setPreferredSize(r.getSize());
            body = area;
            // Text taller than three fifths of the screen, e.g. over 648 pixels on a 1080-pixel
            // screen, goes into a scroll pane 30 pixels wider to leave room for the scroll bar.
            int maxHeight = Toolkit.getDefaultToolkit().getScreenSize().height * 3 / 5;
            if (r.height > maxHeight) {
                JScrollPane sp = new JScrollPane(area);
                sp.setPreferredSize(new Dimension(r.width + 30, maxHeight));
                body = sp;
            }
        }
        main.add(body, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
        buttons = new JButton[labels.length];
        // Keeps the caller's array itself, so actionPerformed returns the very codes the caller
        // passed.
        actions = codes;
        Object focus = props.get("buttonFocus");
        JButton focusButton = null;
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = new DMButton(labels[i]);
            buttons[i].addActionListener(this);
            buttonPanel.add(buttons[i]);
            // The first button is the fallback focus; a later button whose code equals buttonFocus
            // replaces it. For yesNoQuestion, codes {4, 5} with focus 4 leave Yes focused.
            if (focusButton == null || (focus instanceof Integer && ((Integer) focus).intValue() == codes[i])) {
                focusButton = buttons[i];
            }
        }
        main.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(main);

        // Collects all five standard button texts and, from the matching "...Mnemonic" message,
        // the first character of each; an empty mnemonic message would make charAt(0) throw.
        ResourceBundle rb = DistMan.installerAccess.getClientResourceBundle();
        String[] texts = new String[BUTTON_KEYS.length - 1];
        int[] mnemonics = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = DistManUtils.msg(rb, BUTTON_KEYS[i + 1]);
            mnemonics[i] = DistManUtils.msg(rb, BUTTON_KEYS[i + 1] + "Mnemonic").charAt(0);
        }
        DMOptionPaneExtended.addMnemonicsToButtons(this, texts, mnemonics);

        // The focus button also becomes the default button, so Enter presses it. Focus is
        // requested only once the window has opened, because a request made before the dialog is
        // displayable does not take effect.
        if (focusButton != null) {
            getRootPane().setDefaultButton(focusButton);
            final JButton fb = focusButton;
            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    fb.requestFocusInWindow();
                }
            });
        }
        // Packs to the preferred sizes, then centres over the owner, or on the screen when there
        // is none.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** Builds and shows a dialog on the event thread; returns it once it is closed. */
    private static InstallerDialog showMessage(final Object message, Frame parent, final Hashtable props,
                                        final String[] labels, final int[] codes) {
        // A Frame under "parent" in props wins over the parent argument; with neither, the first
        // showing frame is used.
        if (props.get("parent") instanceof Frame) {
            parent = (Frame) props.get("parent");
        } else if (parent == null) {
            parent = defaultParent();
        }
        final Frame owner = parent;
        // A one-element array lets the Runnable hand the dialog it created back to this thread.
        final InstallerDialog[] result = new InstallerDialog[1];
        Runnable r = new Runnable() {
            public void run() {
                InstallerDialog d = new InstallerDialog(owner);
                result[0] = d;
                d.build(message, props, labels, codes);
                Object timeout = props.get("timeout");
                // Only a positive Integer timeout starts a timer; a missing, zero or non-Integer
                // value leaves the dialog open until a button or the window closes it.
                if (timeout instanceof Integer && ((Integer) timeout).intValue() > 0) {
                    new DialogTimer(((Integer) timeout).intValue(), d).start();
                }
                d.setVisible(true);
            }
        };
        DebugLog.println("IDLG> " + messageText(message));
        // Already on the event thread, the Runnable runs directly, since invokeAndWait must not be
        // called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException ie) {
                DebugLog.println("IDLG> " + ie);
            } catch (InvocationTargetException ite) {
                Cleanup.printStackTrace(ite.getTargetException(), "IDLG> ");
            }
        }
        // If the Runnable failed before creating a dialog, an unbuilt one is returned, so
        // getButtonsAction gives 0.
        return result[0] != null ? result[0] : new InstallerDialog(owner);
    }

    private static InstallerDialog showMessage(Object message, Frame parent, Hashtable props) {
        int[] codes = (int[]) props.get("buttonTypes");
        // Without buttonTypes the dialog has a single OK button (code 1).
        if (codes == null) {
            codes = new int[] {1};
        }
        String[] labels = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            labels[i] = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), BUTTON_KEYS[codes[i]]);
        }
        return showMessage(message, parent, props, labels, codes);
    }

    public static InstallerDialog displayMessage(String message, Frame parent, Hashtable<String, Object> props) {
        return showMessage(message, parent, props);
    }

    public static InstallerDialog displayMessage(Component message, Frame parent, Hashtable<String, Object> props) {
        return showMessage(message, parent, props);
    }

    /** A plain message with an OK button. */
    public static void displayMessage(String message) {
        plainMessage(message);
    }

    public static void displayMessage(Component message) {
        plainMessage(message);
    }

    private static void plainMessage(Object message) {
        if (useConsole()) {
            // On the console a plain message with the one OK code; in the GUI, empty props give
            // the default title, no icon and an OK button.
            consoleMessage(message, DMOptionPane.PLAIN_MESSAGE, new int[] {1});
        } else {
            showMessage(message, null, new Hashtable());
        }
    }

    /** @return 4 for Yes, 5 for No (0 when the dialog was closed otherwise). */
    public static int yesNoQuestion(String question) {
        // Yes is 4 and No is 5; on the console the answer is always one of them, while closing the
        // dialog gives 0.
        int[] codes = {4, 5};
        if (useConsole()) {
            return consoleMessage(question, DMOptionPane.QUESTION_MESSAGE, codes);
        }
        Hashtable props = new Hashtable();
        props.put("mType", "question");
        props.put("buttonTypes", codes);
        props.put("buttonFocus", Integer.valueOf(4));
        return showMessage(question, null, props).getButtonsAction();
    }

    /** @return the index of the button pressed, -1 when none was. */
    public static int buttonsMessage(String message, String[] buttonLabels) {
        if (useConsole()) {
            Vector numbers = new Vector();
            Vector descriptions = new Vector();
            for (int i = 0; i < buttonLabels.length; i++) {
                // The console lists the labels numbered from 1 and offers "1" as the default;
                // subtracting 1 turns the chosen number into an index.
                numbers.addElement(Integer.toString(i + 1));
                descriptions.addElement(buttonLabels[i]);
            }
            DebugLog.println("IDLG> " + message);
            return Integer.parseInt(Console.ListQuery(message, "", "1", numbers, descriptions)) - 1;
        }
        int[] codes = new int[buttonLabels.length];
        for (int i = 0; i < codes.length; i++) {
            // Codes start at 1 so that 0 still means no button; pressing the second of three
            // labels gives code 2 and returns 1, and closing the dialog gives -1.
            codes[i] = i + 1;
        }
        return showMessage(message, null, new Hashtable(), buttonLabels, codes).getButtonsAction() - 1;
    }

    /**
     * Lets the user choose a folder (or a file) starting at initialPath; on the
     * console the path is asked for with consoleLabel.
     *
     * @return the chosen path, null when the user cancelled
     */
    public static String fileChooser(String initialPath, boolean directoriesOnly, boolean mustExist,
                                     String consoleLabel) {
        if (useConsole()) {
            while (true) {
                String path = Console.TextQuery(null, consoleLabel, initialPath);
                // an empty answer keeps the initial path
                if (path.length() == 0 || path.equals(initialPath)) {
                    return initialPath;
                }
                String problem = pathProblem(new File(path), directoriesOnly, mustExist);
                if (problem == null) {
                    return path;
                }
                // An invalid path prints its problem and asks again.
                System.out.println(problem);
                System.out.println();
            }
        }
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(directoriesOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (initialPath != null && initialPath.length() > 0) {
            fc.setSelectedFile(new File(initialPath));
        }
        // The chooser reopens after each rejected choice, until an acceptable path is approved or
        // the user cancels and null is returned.
        while (fc.showOpenDialog(defaultParent()) == JFileChooser.APPROVE_OPTION) {
            String problem = pathProblem(fc.getSelectedFile(), directoriesOnly, mustExist);
            if (problem == null) {
                return fc.getSelectedFile().getPath();
            }
            DistManGUIUtils.displayError(problem);
        }
        return null;
    }

    private static String pathProblem(File f, boolean directoriesOnly, boolean mustExist) {
        // Without mustExist every path passes; with it, the path must exist and be a directory
        // exactly when directoriesOnly is set, so a files-only choice rejects a folder.
        if (!mustExist || (f.exists() && f.isDirectory() == directoriesOnly)) {
            return null;
        }
        return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),
                directoriesOnly ? "InstallerDialog.noSuchFolder" : "InstallerDialog.noSuchFile", f.getPath());
    }

    /** True when dialogs go to the console: a console install or a headless JVM. */
    static boolean useConsole() {
        // With no installer access, only a headless JVM sends messages to the console.
        return (DistMan.installerAccess != null && DistMan.installerAccess.isConsoleInstall())
            || GraphicsEnvironment.isHeadless();
    }

    /**
     * Shows a message on the console. One button: prints it (and waits for
     * Enter in an interactive run). Two or more: a yes/no question answered with
     * the first or the second code. A non-interactive run prints the message
     * and answers with the first code.
     *
     * @param messageType a DMOptionPane message type
     * @return the action code of the answer
     */
    static int consoleMessage(Object message, int messageType, int[] codes) {
        String text = messageText(message);
        DebugLog.println("IDLG> " + text);
        // A non-interactive run prints the message, prefixed for error, warning and information
        // types but not for plain or question, and answers with codes[0]; for a yes/no question
        // this is Yes.
        if (DistMan.installerAccess == null || !DistMan.installerAccess.isInteractiveInstall()) {
            String prefix = messageType == DMOptionPane.ERROR_MESSAGE ? InstallerClientGlobals.ERROR_PREPEND
                : messageType == DMOptionPane.WARNING_MESSAGE ? InstallerClientGlobals.WARNING_PREPEND
                : messageType == DMOptionPane.INFORMATION_MESSAGE ? InstallerClientGlobals.INFORMATION_PREPEND : null;
            System.out.println();
            System.out.println(prefix == null ? text : prefix + " " + text);
            return codes[0];
        }
        if (codes.length == 1) {
            Console.OkQuery(text);
            return codes[0];
        }
        // Yes is the default answer; only the first two codes are used.
        return Console.YesNoQuery(text, Console.YES) == Console.YES ? codes[0] : codes[1];
    }

    /** The text of a message: a string, or the texts of the labels and text components of a component. */
    private static String messageText(Object message) {
        // Non-components go through String.valueOf, so a null message gives "null".
        if (!(message instanceof Component)) {
            return String.valueOf(message);
        }
        Vector all = new Vector();
        all.addElement(message);
        // The root component and all its subcomponents are scanned; the non-empty texts of labels
        // and text components are joined with newlines.
        Component[] sub = DMOptionPaneExtended.getAllSubComponents((Component) message);
        for (int i = 0; i < sub.length; i++) {
            all.addElement(sub[i]);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < all.size(); i++) {
            Object c = all.elementAt(i);
            String t = c instanceof JLabel ? ((JLabel) c).getText()
                : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
            if (t != null && t.length() > 0) {
                sb.append(sb.length() > 0 ? "\n" : "").append(t);
            }
        }
        return sb.toString();
    }

    private static String defaultTitle() {
        // Requires DistMan.installerAccess; the title depends on whether this run installs or
        // uninstalls.
        return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),
                DistMan.installerAccess.isInstaller() ? "DistMan.installMainTitle" : "DistMan.uninstallMainTitle");
    }

    /** The first showing frame (the installer's main window), or null. */
    private static Frame defaultParent() {
        // Takes the first frame, in Frame.getFrames order, that is showing; null when none is.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].isShowing()) {
                return frames[i];
            }
        }
        return null;
    }
}
