/*
 * Listens to a dialog's window events and its two buttons, and records whether button1 was the one
 * that closed it. When the window opens, it gives a button keyboard focus and shrinks the content
 * panel if it would not fit on the screen. Callers read button1Pressed() after the dialog has been
 * hidden.
 */
package com.wm.distman.install;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class StringListDialogEventHandler extends WindowAdapter implements ActionListener
{
  /**
   * Stays false unless closeDialog(true) runs; closing the window or pressing button2 leaves it
   * false.
   */
  protected boolean          button1Pressed;
  protected DMButton         button1;
  protected DMButton         button2;
  protected JDialog          dialog;
  protected JPanel           dialogPanel;

  public StringListDialogEventHandler(DMButton button1,DMButton button2,JDialog dialog,JPanel dialogPanel)
  {
    this.button1      = button1;
    this.button2      = button2;
    this.dialog       = dialog;
    this.dialogPanel  = dialogPanel;
  }

  public boolean button1Pressed()
  {
    return button1Pressed;
  }

  public void windowOpened(WindowEvent e)
  {
    // button2 gets focus when both buttons exist; button1 only when button2 is null.
    if (button2 != null) {
      button2.requestFocus();
    }
    else if (button1 != null) {
      button1.requestFocus();
    }

    DebugLog.println("SLDEH> min size, dialog: " + dialog.getMinimumSize());
    DebugLog.println("SLDEH> pref size, dialog: " + dialog.getPreferredSize());
    DebugLog.println("SLDEH> size, dialog: " + dialog.getSize());

    DebugLog.println("SLDEH> min size, dialogPanel: " + dialogPanel.getMinimumSize());
    DebugLog.println("SLDEH> pref size, dialogPanel: " + dialogPanel.getPreferredSize());
    DebugLog.println("SLDEH> size, dialogPanel: " + dialogPanel.getSize());

    // The panel's current size is capped at the screen size minus 200 pixels in each dimension.
    // For example, on a 1280x1024 screen a 1400x600 panel becomes 1080x600. The capped size then
    // becomes its preferred and maximum size before repacking.
    Dimension d = dialogPanel.getSize();
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension screenSize = tk.getScreenSize();

    boolean resize = false;

    if (d.getWidth() > screenSize.getWidth() - 200.0) {
      DebugLog.println("SLDEH> dialog too wide");
      d.setSize(screenSize.getWidth() - 200.0,d.getHeight());
      resize = true;
    }

    if (d.getHeight() > screenSize.getHeight() - 200.0) {
      DebugLog.println("SLDEH> dialog too tall");
      d.setSize(d.getWidth(), screenSize.getHeight() - 200.0);
      resize = true;
    }

    if (resize) {
      DebugLog.println("SLDEH> resize dialog, too big");
      dialogPanel.setPreferredSize(d);
      dialogPanel.setMaximumSize(d);
      dialog.pack();
      dialog.pack();
    }
  }

  /**
   * Hides the dialog and drops the reference to it, so dialog is null afterwards.
   */
  public void closeDialog(boolean button1Pressed)
  {
    DebugLog.println("SLDEH> closeDialog (" + button1Pressed + ")");
    this.button1Pressed = button1Pressed;
    dialog.hide();
    dialog = null;
  }

  public void windowClosing(WindowEvent e)
  {
    closeDialog(false);
  }

  public void actionPerformed(ActionEvent evt)
  {
    Object source = evt.getSource();

    // Sources other than the two buttons are ignored.
    if (source == button2) {
      closeDialog(false);
    }

    if (source == button1) {
      closeDialog(true);
    }
  }
}
