/*
 * Static entry points for the installer's message, confirm, input and option dialogs, where each
 * call creates a fresh DMOptionPane that holds that call's arguments and result. Every message,
 * confirm and retry/cancel call goes through displayInstallerDialog, which packs the title,
 * timeout, message type, button codes and focused button into a property table for
 * InstallerDialog. It then maps the button action that InstallerDialog reports back to the
 * JOptionPane-style option values declared below. Input and option calls instead show a standard
 * JOptionPane, directly when already on the Swing event thread and otherwise through
 * SwingUtilities.invokeAndWait, so the caller blocks until the user answers. The anonymous
 * Runnables read their arguments from instance fields and write their answer to them, so the
 * private helpers copy every argument into a field first.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DMOptionPane {

    // Option Types

    public static final int DEFAULT_OPTION = -1;
    /**
     * These values equal JOptionPane's constants of the same names, so callers may pass either
     * class's constants; the overloads below mix JOptionPane.DEFAULT_OPTION and this class's
     * DEFAULT_OPTION interchangeably.
     */
    public static final int YES_NO_OPTION = 0;
    public static final int YES_NO_CANCEL_OPTION = 1;
    public static final int OK_CANCEL_OPTION = 2;
    /**
     * This option type has no JOptionPane counterpart and only makes sense on the
     * displayInstallerDialog path, where getButtonsForOptionType turns it into a Retry button
     * (code 3) and a Cancel button (code 2).
     */
    private static final int RETRY_CANCEL_OPTION = 3;
    /**
     * These are result values; YES_OPTION and OK_OPTION share 0, so optionToAction must look at
     * the option type to decide which button 0 refers to.
     */
    public static final int YES_OPTION = 0;
    public static final int NO_OPTION = 1;
    public static final int CANCEL_OPTION = 2;
    public static final int OK_OPTION = 0;
    /**
     * This is the same value as DEFAULT_OPTION, and it is what actionToOption returns for action 0
     * or any code it does not recognise.
     */
    public static final int CLOSED_OPTION = -1;
    /**
     * actionToOption returns this only for action code 3, and showRetryCancelDialog converts it to
     * OK_OPTION before any caller sees it.
     */
    private static final int RETRY_OPTION = 3;

    // Message Types

    public static final int ERROR_MESSAGE = 0;
    /**
     * mapMessageType turns these into the strings "error", "information", "warning" and "question"
     * for the installer dialog.
     */
    public static final int INFORMATION_MESSAGE = 1;
    public static final int WARNING_MESSAGE = 2;
    public static final int QUESTION_MESSAGE = 3;
    /**
     * PLAIN_MESSAGE matches no case in mapMessageType, so it reaches the default branch and
     * becomes "plain".
     */
    public static final int PLAIN_MESSAGE = -1;

    // Instance Variables

    private int dialogIntResponse;
    private Object dialogObjectResponse;
    private String dialogStringResponse;

    /**
     * These are copies of the current call's arguments that the anonymous Runnables read. Every
     * public method builds a new instance, so two calls never share them.
     */
    private Component parentComponentArg;
    private Object messageArg;
    private String titleArg;
    private int optionTypeArg;
    private int messageTypeArg;
    private Icon iconArg;
    private Object[] selectionValuesArg;
    private Object initialSelectionValueArg;
    private Object[] optionsArg;
    private Object initialValueArg;

    public static int showConfirmDialog (Component parentComponent,
            Object message)
    {
        // With DEFAULT_OPTION, getButtonsForOptionType yields only {1}, so this overload shows a
        // single OK button. A null title is replaced by the localized installer main title.
        return new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                message,                                                      // message
                null,                                                         // title
                JOptionPane.DEFAULT_OPTION,                                   // optionType
                JOptionPane.YES_OPTION,                                       // defaultOption
                PLAIN_MESSAGE,                                                // messageType
                null,                                                         // icon
                0);                                                           // millisecs
    }

    public static int showConfirmDialog (Component parentComponent,
            Object message,
            String title,
            int optionType)
    {
        // The default option YES_OPTION (0) focuses OK when optionType is OK_CANCEL_OPTION or
        // DEFAULT_OPTION, and Yes for the other known types.
        return new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                message,                                                      // message
                title,                                                        // title
                optionType,                                                   // optionType
                JOptionPane.YES_OPTION,                                       // defaultOption
                PLAIN_MESSAGE,                                                // messageType
                null,                                                         // icon
                0);                                                           // millisecs
    }

    public static int showRetryCancelDialog (Component parentComponent,
            Object message,
            String title,
            int optionType)
    {
        // The optionType argument of this method is not forwarded. RETRY_CANCEL_OPTION gives
        // buttons {3, 2}, and RETRY_OPTION as the default makes optionToAction return 3, so Retry
        // has the focus.
        int option = new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                                                                 message,           // message
                                                                 title,             // title
                                                                 RETRY_CANCEL_OPTION, // optionType
                                                                 RETRY_OPTION,      // defaultoption
                                                                 QUESTION_MESSAGE,  // messageType
                                                                 null,              // icon
                                                                 0);                // millisecs
        // Retry maps through action 3 and RETRY_OPTION to OK_OPTION (0). Cancel (action 2,
        // CANCEL_OPTION) and any other outcome, including -1, become NO_OPTION (1).
        return option == RETRY_OPTION ? OK_OPTION : NO_OPTION;
    }

    public static int showConfirmDialog (Component parentComponent,
            Object message,
            String title,
            int optionType,
            int messageType,
            Icon icon)
    {
        // This is the same as the four-argument overload but lets the caller choose the message
        // type and icon; the icon enters the property table only when it is non-null.
        return new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                message,                                                      // message
                title,                                                        // title
                optionType,                                                   // optionType
                JOptionPane.YES_OPTION,                                       // defaultOption
                messageType,                                                  // messageType
                icon,                                                         // icon
                0);                                                           // millisecs
    }

    public static int showConfirmDialog (Component parentComponent,
            Object message,
            String title,
            int optionType,
            int messageType,
            Icon icon,
            int millisecs)
    {
        // A non-zero millisecs value is stored under "timeout" in the property table, while the
        // shorter overloads always pass 0.
        return new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                message,                                                      // message
                title,                                                        // title
                optionType,                                                   // optionType
                JOptionPane.YES_OPTION,                                       // defaultOption
                messageType,                                                  // messageType
                icon,                                                         // icon
                millisecs);                                                   // millisecs
    }

    public static int showConfirmDialog (Component parentComponent,
            Object message,
            String title,
            int optionType,
            int defaultOption,
            int messageType,
            Icon icon,
            int millisecs)
    {
        // defaultOption is turned into the focused button's action code by optionToAction. For
        // example, NO_OPTION (1) gives 5, which focuses the No button.
        return new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                message,                                                      // message
                title,                                                        // title
                optionType,                                                   // optionType
                defaultOption,                                                // defaultOption
                messageType,                                                  // messageType
                icon,                                                         // icon
                millisecs);                                                   // millisecs
    }

    private String inputDialog (Object message)
    {
        messageArg = message;
        // On the event thread the dialog is shown inline, because calling invokeAndWait from that
        // thread would throw.
        if (SwingUtilities.isEventDispatchThread ()) {
           dialogStringResponse = JOptionPane.showInputDialog (messageArg);
        } else {
            try {
                // invokeAndWait blocks this thread until the modal dialog closes and run() has
                // stored the text.
                SwingUtilities.invokeAndWait (new Runnable () {
                   public void run ()
                   {
                       dialogStringResponse = JOptionPane.showInputDialog (messageArg);
                   }
                });
            } catch (InterruptedException ie) {
                // Both failures are only logged. The method then returns whatever the field holds,
                // which stays null on this fresh instance if run() never assigned it.
                DebugLog.println ("DMOptionPane.inputDialog (): " + ie.getMessage ());
            } catch (InvocationTargetException ite) {
                DebugLog.println ("DMOptionPane.inputDialog (): " + ite.getMessage ());
            }
        }
        // A cancelled standard input dialog also yields null, so callers see null for both cancel
        // and failure.
        return dialogStringResponse;
    }

    public static String showInputDialog (Object message)
    {
        // The message passes through DistManGUIUtils.adjustMessage before being shown, unlike the
        // confirm path, which adjusts only non-String messages.
        return new DMOptionPane ().inputDialog (DistManGUIUtils.adjustMessage (message));
    }

    private String inputDialog (Component parentComponent,
            Object message)
    {
        // This follows the same thread handling as the one-argument inputDialog, with the parent
        // component also copied into a field for the Runnable.
        parentComponentArg = parentComponent;
        messageArg = message;
        if (SwingUtilities.isEventDispatchThread ()) {
           dialogStringResponse = JOptionPane.showInputDialog (parentComponentArg,
                   messageArg);
        } else {
            try {
                SwingUtilities.invokeAndWait (new Runnable () {
                   public void run ()
                   {
                       dialogStringResponse = JOptionPane.showInputDialog (parentComponentArg,
                               messageArg);
                   }
                });
            } catch (InterruptedException ie) {
                DebugLog.println ("DMOptionPane.inputDialog (): " + ie.getMessage ());
            } catch (InvocationTargetException ite) {
                DebugLog.println ("DMOptionPane.inputDialog (): " + ite.getMessage ());
            }
        }
        return dialogStringResponse;
    }

    public static String showInputDialog (Component parentComponent,
            Object message)
    {
        // JOptionPane positions the input dialog relative to parentComponent.
        return new DMOptionPane ().inputDialog (parentComponent, DistManGUIUtils.adjustMessage (message));
    }

    private Object inputDialog (Component parentComponent,
            Object message,
            String title,
            int messageType,
            Icon icon,
            Object[] selectionValues,
            Object initialSelectionValue)
    {
        // All seven arguments are copied into fields because the Runnable below reads them from
        // there.
        parentComponentArg = parentComponent;
        messageArg = message;
        titleArg = title;
        messageTypeArg = messageType;
        iconArg = icon;
        selectionValuesArg = selectionValues;
        initialSelectionValueArg = initialSelectionValue;
        if (SwingUtilities.isEventDispatchThread ()) {
           // With a non-null selectionValues array, JOptionPane offers a choice among those values
           // and returns the selected one; otherwise it returns the typed String. Either way it
           // returns null on cancel.
           dialogObjectResponse = JOptionPane.showInputDialog (parentComponentArg,
                                                   messageArg,
                                                   titleArg,
                                                   messageTypeArg,
                                                   iconArg,
                                                   selectionValuesArg,
                                                   initialSelectionValueArg);
        } else {
            try {
                SwingUtilities.invokeAndWait (new Runnable () {
                   public void run ()
                   {
                       dialogObjectResponse = JOptionPane.showInputDialog (parentComponentArg,
                                                               messageArg,
                                                               titleArg,
                                                               messageTypeArg,
                                                               iconArg,
                                                               selectionValuesArg,
                                                               initialSelectionValueArg);
                   }
                });
            } catch (InterruptedException ie) {
                // Failures are only logged, and the returned object is then whatever
                // dialogObjectResponse held at that point.
                DebugLog.println ("DMOptionPane.inputDialog (): " + ie.getMessage ());
            } catch (InvocationTargetException ite) {
                DebugLog.println ("DMOptionPane.inputDialog (): " + ite.getMessage ());
            }
        }
        return dialogObjectResponse;
    }

    public static Object showInputDialog (Component parentComponent,
            Object message,
            String title,
            int messageType,
            Icon icon,
            Object[] selectionValues,
            Object initialSelectionValue)
    {
        // The message is adjusted here, while title, icon and selection values are passed through
        // unchanged.
        return new DMOptionPane ().inputDialog (parentComponent,
                DistManGUIUtils.adjustMessage (message),
                title,
                messageType,
                icon,
                selectionValues,
                initialSelectionValue);
    }

    public static void showMessageDialog (Component parentComponent,
            Object message)
    {
        // The return value is discarded. This overload shows one OK button under the default
        // installer title with a plain message type.
        new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                                                    message,           // message
                                                    null,              // title
                                                    JOptionPane.DEFAULT_OPTION, // optionType
                                                    JOptionPane.YES_OPTION, // defaultOption
                                                    PLAIN_MESSAGE,     // messageType
                                                    null,              // icon
                                                    0);                // millisecs
    }

    public static void showMessageDialog (Component parentComponent,
            Object message,
            String title,
            int messageType)
    {
        // This passes this class's DEFAULT_OPTION, which has the same value as
        // JOptionPane.DEFAULT_OPTION above, so it again yields a single OK button.
        new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                                                    message,           // message
                                                    title,             // title
                                                    DEFAULT_OPTION,    // optionType
                                                    JOptionPane.YES_OPTION, // defaultOption
                                                    messageType,       // messageType
                                                    null,              // icon
                                                    0);                // millisecs
    }

    public static void showMessageDialog (Component parentComponent,
            Object message,
            String title,
            int messageType,
            Icon icon)
    {
        // The icon is forwarded here and goes into the property table only when it is not null.
        new DMOptionPane ().displayInstallerDialog (parentComponent,   // parentComponent
                                                    message,           // message
                                                    title,             // title
                                                    DEFAULT_OPTION,    // optionType
                                                    JOptionPane.YES_OPTION, // defaultOption
                                                    messageType,       // messageType
                                                    icon,              // icon
                                                    0);                // millisecs
    }

    private int optionDialog (Component parentComponent,
            Object message,
            String title,
            int optionType,
            int messageType,
            Icon icon,
            Object[] options,
            Object initialValue)
    {
        // The arguments are stored for the Runnable just as in inputDialog. options and
        // initialValue let the caller supply custom button objects and the initially selected one.
        parentComponentArg = parentComponent;
        messageArg = message;
        titleArg = title;
        optionTypeArg = optionType;
        messageTypeArg = messageType;
        iconArg = icon;
        optionsArg = options;
        initialValueArg = initialValue;
        if (SwingUtilities.isEventDispatchThread ()) {
           // JOptionPane returns the index of the chosen entry in options, or CLOSED_OPTION when
           // the dialog is closed; with null options it returns the standard option values
           // instead.
           dialogIntResponse = JOptionPane.showOptionDialog (parentComponentArg,
                                                             messageArg,
                                                             titleArg,
                                                             optionTypeArg,
                                                             messageTypeArg,
                                                             iconArg,
                                                             optionsArg,
                                                             initialValueArg);
        } else {
            try {
                SwingUtilities.invokeAndWait (new Runnable () {
                   public void run ()
                   {
                       dialogIntResponse = JOptionPane.showOptionDialog (parentComponentArg,
                                                                         messageArg,
                                                                         titleArg,
                                                                         optionTypeArg,
                                                                         messageTypeArg,
                                                                         iconArg,
                                                                         optionsArg,
                                                                         initialValueArg);
                   }
                });
            } catch (InterruptedException ie) {
                // The log text names confirmDialog even though it comes from optionDialog, so
                // search for that name when tracing these messages.
                DebugLog.println ("DMOptionPane.confirmDialog (): " + ie.getMessage ());
            } catch (InvocationTargetException ite) {
                DebugLog.println ("DMOptionPane.confirmDialog (): " + ite.getMessage ());
            }
        }
        return dialogIntResponse;
    }

    public static int showOptionDialog (Component parentComponent,
            Object message,
            String title,
            int optionType,
            int messageType,
            Icon icon,
            Object[] options,
            Object initialValue)
    {
        // Unlike the confirm overloads, this path uses a plain JOptionPane on the event thread
        // rather than InstallerDialog.
        return new DMOptionPane ().optionDialog (parentComponent,
                DistManGUIUtils.adjustMessage (message),
                title,
                optionType,
                messageType,
                icon,
                options,
                initialValue);
    }

    private int displayInstallerDialog (Component parentComponent,
            Object message,
            String title,
            int optionType,
            int defaultOption,
            int messageType,
            Icon icon,
            int millisecs)
    {
        // A null title falls back to the localized "DistMan.installMainTitle" string from the
        // client resource bundle.
        if (title == null) {
            title = DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
                    "DistMan.installMainTitle");
        }

        // Strings are passed through as they are, and every other non-null message is first handed
        // to DistManGUIUtils.adjustMessage.
        if ( (message != null) && ( ! (message instanceof String)) ) {
            message = DistManGUIUtils.adjustMessage (message);
        }

        parentComponentArg = parentComponent;
        messageArg = message;
        titleArg = title;
        optionTypeArg = optionType;
        messageTypeArg = messageType;
        iconArg = icon;

        // The nearest Frame ancestor, if any, becomes the dialog's parent.
        Frame parent = getFrameForComponent (parentComponent);
        Hashtable<String, Object> propHash = new Hashtable<String, Object> ();
        // Hashtable rejects null values with a NullPointerException, so parent and icon are added
        // only when they exist.
        if (parent != null) {
            propHash.put ("parent", parent);
        }
        if (icon != null) {
            propHash.put ("icon", icon);
        }
        propHash.put ("title", title);
        // The autoboxed Integer millisecs goes under "timeout". Every overload here passes 0
        // except the two that take a millisecs argument.
        propHash.put ("timeout", millisecs);
        propHash.put ("mType", mapMessageType (messageType));
        // For example, YES_NO_CANCEL_OPTION stores {4, 5, 2}, and a default option of 0 stores
        // buttonFocus 4.
        propHash.put ("buttonTypes", getButtonsForOptionType (optionType));
        propHash.put ("buttonFocus", optionToAction (defaultOption, optionType));

        InstallerDialog dialog;

          // The type is tested again after adjustMessage. A Component is shown as itself, any
          // other object by its toString(), and a String or null through the String overload.
          if ( (message != null) && ( ! (message instanceof String)) ) {
            if (message instanceof Component) {
                dialog = InstallerDialog.displayMessage ((Component) message,
                        parent,
                        propHash);
            } else {
                dialog = InstallerDialog.displayMessage (message.toString (),
                        parent,
                        propHash);
            }
        } else {
            dialog = InstallerDialog.displayMessage ((String) message,
                    parent,
                    propHash);
        }

        // This converts the pressed button's action code into an option value; for example, action
        // 5 (No) returns NO_OPTION, 1.
        dialogIntResponse = actionToOption (dialog.getButtonsAction ());
        return dialogIntResponse;
    }

    // Button action codes: 1 = OK, 2 = cancel, 3 = retry, 4 = yes, 5 = no.
    private int[] getButtonsForOptionType (int optionType)
    {
        int[] result;
        // The array order is the button order. DEFAULT_OPTION and any unknown type fall to the
        // default branch and get a single OK button, {1}.
        switch (optionType) {
            case OK_CANCEL_OPTION:
                result = new int[] {1, 2};
                break;
            case YES_NO_OPTION:
                result = new int[] {4, 5};
                break;
            case YES_NO_CANCEL_OPTION:
                result = new int[] {4, 5, 2};
                break;
            case RETRY_CANCEL_OPTION:
                result = new int[] {3, 2};
                break;
            default:
                result = new int[] {1};
        }
        return result;
    }

    /**
     * This converts the int message type into the string stored under "mType". Anything outside
     * the four known types, including PLAIN_MESSAGE, becomes "plain".
     */
    private String mapMessageType (int messageType)
    {
        String result;
        switch (messageType) {
            case ERROR_MESSAGE:
                result = "error";
                break;
            case INFORMATION_MESSAGE:
                result = "information";
                break;
            case WARNING_MESSAGE:
                result = "warning";
                break;
            case QUESTION_MESSAGE:
                result = "question";
                break;
            default:
                result = "plain";
        }
        return result;
    }

    /**
     * This is the inverse of the button codes. Yes (4) and OK (1) both become 0, so the option
     * type the caller chose tells them apart. Action 0 and any unlisted code leave the result at
     * -1.
     */
    private int actionToOption (int action)
    {
        int option = DEFAULT_OPTION;
        switch (action) {
            case 0:
                break;
            case 4:
                option = YES_OPTION;
                break;
            case 5:
                option = NO_OPTION;
                break;
            case 2:
                option = CANCEL_OPTION;
                break;
            case 1:
                option = OK_OPTION;
                break;
            case 3:
                option = RETRY_OPTION;
                break;
        }
        return option;
    }

    /**
     * This translates a default option into the button code to focus.
     */
    private int optionToAction (int option, int optionType)
    {
        int result = DEFAULT_OPTION;
        switch (option) {
            case 0:
                // Option 0 means OK or Yes, so the option type decides: DEFAULT_OPTION and
                // OK_CANCEL_OPTION focus OK (1), while YES_NO_OPTION and YES_NO_CANCEL_OPTION
                // focus Yes (4).
                if ( (optionType == DEFAULT_OPTION) || (optionType == OK_CANCEL_OPTION) ) {
                    result = 1;
                } else {
                    result = 4;
                }
                break;
            case 1:
                result = 5;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                // Options outside 0 to 3 leave the result at -1, which is then stored as
                // buttonFocus.
                result = 3;
                break;
        }
        return result;
    }

    /**
     * This climbs the parent chain recursively and returns the first Frame, which may be the
     * argument itself. It returns null for a null argument or when no Frame ancestor exists.
     */
    private Frame getFrameForComponent (Component parentComponent)
    {
        if (parentComponent == null) {
            return null;
        }
        if (parentComponent instanceof Frame) {
            return (Frame) parentComponent;
        }
        return getFrameForComponent (parentComponent.getParent ());
    }

}
