/*
 * Shows a list of strings, optionally followed by a throwable's stack trace, either printed to the
 * console or placed in a read-only, line-wrapped text area inside a scroll pane.
 * showStringListDialog picks a parent frame and turns null entries into blank lines. When a
 * throwable is given, it appends the stack trace and registers an installer error. It then hands
 * the list as a vector to displayStringListDialog. That method builds the scroll pane through
 * getStringListScrollPane, can add an error text beneath it, and shows a yes/no, OK/cancel or
 * warning dialog, returning true only for yes or OK.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class displays a scrolling dialog containing a string list
 * (java.lang.String[]).
 */
public class StringListDialog
{
  protected static DMButton button1;
  protected static DMButton button2;

  protected static boolean button1Pressed;
  protected static boolean button2Pressed;

  public static JScrollPane getStringListScrollPane(String stringList[], Throwable e, boolean modal)
  {
    /**
     * If a throwable was passed, convert it to a string and append it to the stringList.
     */
    String fullStringList[] = stringList;

    // The stack trace becomes one extra trailing element; a null list with a throwable yields a
    // one-element array holding just the trace.
    if (e != null) {
      Vector v= DistManUtils.arrayToVector(stringList);
      if (v == null) {
        v = new Vector();
      }
      CharArrayWriter w = new CharArrayWriter();
      e.printStackTrace(new PrintWriter(w));
      v.add(w.toString());
      fullStringList = DistManUtils.vectorToArray(v);
    }

    // With a null list and no throwable, nothing is printed or built and the caller gets null.
    if (fullStringList == null) {
      return null;
    }

    // Every element but the last is printed, with null elements as blank lines; the last element
    // becomes the prompt for Console.OkQuery, so {"a","b"} prints "a" and asks "b". Console mode
    // always returns null.
    if (DistMan.installerAccess.isConsoleInstall())
    {
      System.out.println();
      for (int i=0; i < fullStringList.length - 1; i++)
      {
        if (fullStringList[i] == null)
        {
          System.out.println("");
          continue;
        }
        System.out.println(fullStringList[i]);
      }
      // Get user input on question
      Console.OkQuery(fullStringList.length > 0 ? fullStringList[fullStringList.length - 1] : null);
      return null;
    }

    StringBuffer stringBuf = new StringBuffer();

    DMTextArea textArea = new DMTextArea(true, true);

    textArea.setEditable(false);
    textArea.setLineWrap(true);

    JScrollPane errorPane = new JScrollPane(textArea);

    // Elements are joined with the platform line separator and no trailing separator, so {"a","b"}
    // becomes "a" + separator + "b".
    for (int i=0; i < fullStringList.length; i++) {
      if (i == 0) {
        stringBuf.append(fullStringList[i]);
      }
      else {
        stringBuf.append(DistManUtils.getLineSeparator() + fullStringList[i]);
      }
    }

    DebugLog.println("SLD> Simplified scrollpane");

    textArea.setText(stringBuf.toString());

    return errorPane;
  }

  public static void showStringListDialog(Component c, String stringList[])
  {
    showStringListDialog(c, stringList, null, true);
  }

  public static void showStringListDialog(Component c,String stringList[],Throwable e)
  {
    boolean modal = false;

    if (e == null) {
      modal = true;
    }
    showStringListDialog(c,stringList,e,true);
  }

  public static void showStringListDialog(Component c,String stringList[],Throwable e,boolean modal)
  {
    // In console mode the list and any trace go through getStringListScrollPane, which prints them
    // and asks the query; no dialog is shown and no error is registered.
    if (DistMan.installerAccess.isConsoleInstall())
    {
      getStringListScrollPane(stringList, e, modal);

      return;
    }
    Frame parentFrame;

    if (c instanceof Frame) {
      parentFrame = (Frame)c;
    }
    else {
      // Fall back to the first existing frame, if any
      Frame tempFrames[] = Frame.getFrames();
      parentFrame = (tempFrames.length > 0) ? tempFrames[0] : null;
    }

    // Null entries are replaced in the caller's own array, so the caller sees "" afterwards.
    if ((stringList != null) && (stringList.length > 0)) {
      // Replace all null Strings in array with "" (blank line)
      for (int i=0; i < stringList.length; i++) {
        if (stringList[i] == null) {
          stringList[i] = "";
        }
      }
    }
    Vector v= DistManUtils.arrayToVector(stringList);
    if (v == null) {
      v = new Vector();
    }
    // The trace is appended, logged, and the whole list, with a line separator after every entry,
    // is registered as an InstallerError when installer access exists.
    if (e != null) {
      CharArrayWriter w = new CharArrayWriter();
      e.printStackTrace(new PrintWriter(w));
      v.add(w.toString());
      DebugLog.println("SLD> StringListDialog called with an exception");
      DebugLog.println("SLD> "+w.toString());

      StringBuffer errBuf = new StringBuffer();
      for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
          String errString = (String)en.nextElement();
          errBuf.append(errString).append(DistManUtils.getLineSeparator());

      }
      InstallerError ie = new InstallerError("WIR",0,errBuf.toString());
      if (DistMan.installerAccess!=null) DistMan.installerAccess.registerError(ie);
      errBuf=null;
    }

    // No question, confirm flag or error key, so this shows a plain warning and the false result
    // is discarded.
    displayStringListDialog(false,false,v,null,parentFrame);
  }

  public static boolean displayStringListDialog(boolean isQuestion,
                                                boolean isConfirm,
                                                Vector stringVector,
						String errorKey,
						Frame f)
  {
    DebugLog.println("SLD> displayStringListDialog, " +
                       stringVector.size() + " items");

    // No throwable is passed here, because any stack trace is already an element of the vector.
    JScrollPane sPane = getStringListScrollPane(DistManUtils.vectorToArray(stringVector),null,false);
    Component dialogComp = sPane;

    // The scroll pane sits in row 0 and takes all spare space (weights 1.0). The error text from
    // errorKey sits in row 1 with weighty 0, so it keeps its preferred height.
    if (errorKey != null) {
      JPanel dialogPanel = new JPanel();
      GridBagLayout gBL = new GridBagLayout();
      GridBagConstraints gBC = new GridBagConstraints();

      dialogPanel.setLayout(gBL);

      gBC.anchor = GridBagConstraints.NORTHWEST;
      gBC.fill = GridBagConstraints.BOTH;
      gBC.gridx = 0;
      gBC.gridy = 0;
      gBC.gridwidth = GridBagConstraints.REMAINDER;	// spans all cells in a row
      gBC.gridheight = 1;	// one cell high
      gBC.weightx = 1.0;
      gBC.weighty = 1.0;
      gBC.insets = new Insets(6,6,6,6);
      gBL.setConstraints(sPane,gBC);
      dialogPanel.add(sPane,gBC);

      gBC.fill = GridBagConstraints.BOTH;
      gBC.gridy++;
      gBC.gridwidth = GridBagConstraints.REMAINDER;	// spans all cells in a row
      gBC.gridheight = GridBagConstraints.REMAINDER;	// last row
      gBC.weighty = 0;
      DMTextArea textArea = new DMTextArea(errorKey,true,false);
      gBL.setConstraints(textArea,gBC);
      dialogPanel.add(textArea,gBC);
      dialogComp = dialogPanel;
    }
    // An explicit frame f wins; otherwise the first frame from Frame.getFrames is used, or null
    // when none exists.
    Frame parentFrame = null;
    Frame tempFrames[] = Frame.getFrames();
    Frame tempFrame = null;
    if (tempFrames != null && tempFrames.length > 0) {
       tempFrame = tempFrames[0];
    }
    if (f != null)
    {
       parentFrame = f;
    }
    else
    {
       parentFrame = tempFrame;
    }

    // Ask for an answer only for questions and confirmations; otherwise just warn
    if (isQuestion || isConfirm)
    {
      int response = -1;

      // When both flags are true, isQuestion takes precedence and a yes/no dialog is shown; only
      // YES_OPTION returns true.
      if (isQuestion) {
        response = DistManDialog.confirmDialog(parentFrame,dialogComp,"yes_no");
        DebugLog.println("SLD> response: " + response);
        if (response == DMOptionPane.YES_OPTION) {
          return true;
        }
        else {
          return false;
        }
      }
      else if (isConfirm) {
        // Only OK_OPTION returns true; any other response gives false.
        response = DistManDialog.confirmDialog(parentFrame,dialogComp,"ok_cancel");
        DebugLog.println("SLD> response: " + response);
        if (response == DMOptionPane.OK_OPTION) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    else {
      DistManDialog.warningMessage(parentFrame,dialogComp);
      return false;
    }
    return false;
  }
}
