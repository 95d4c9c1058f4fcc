package com.wm.distman.install;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;

/**
 * Enter in the username field moves on to the password field; Enter in the
 * password field presses the Next button.
 */
public class UserPassWizardPanelKeyListener extends KeyAdapter {

    private Component target;
    private boolean pressTarget;
    private IInstallerAccess installerAccess;

    /**
     * @param target      the component Enter leads to
     * @param pressTarget true to press target (a button), false to move the focus to it
     */
    public UserPassWizardPanelKeyListener(Component target, boolean pressTarget) {
        this.target = target;
        this.pressTarget = pressTarget;
    }

    /** For the Next button of the installer window: the window makes a new one for each panel it shows. */
    public UserPassWizardPanelKeyListener(IInstallerAccess installerAccess, Component target, boolean pressTarget) {
        this(target, pressTarget);
        this.installerAccess = installerAccess;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        e.consume();
        if (installerAccess != null) {
            target = installerAccess.getNextButton();
        }
        if (pressTarget && target instanceof AbstractButton) {
            DebugLog.println("UPWPKL> Enter presses " + ((AbstractButton) target).getText());
            ((AbstractButton) target).doClick();
        } else {
            target.requestFocusInWindow();
        }
    }
}
