package com.wm.distman.install;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

/**
 * Makes a label act like a link: a click, Enter or Space opens the URL in a
 * browser, and the cursor turns into a hand over the label. Subclasses
 * override the events to do something else than open a URL.
 */
public class LabelURLListener implements MouseListener, KeyListener {

    protected IInstallerAccess installerAccess;
    protected Component parent;
    protected URL url;

    public LabelURLListener(IInstallerAccess installerAccess, Component parent, URL url) {
        this.installerAccess = installerAccess;
        this.parent = parent;
        this.url = url;
    }

    /** Opens the URL with BrowserLauncher, or BrowserControl when that finds no browser. */
    protected void openURL() {
        if (url == null) {
            return;
        }
        DebugLog.println("LURL> open " + url);
        try {
            if (BrowserLauncher.displayURL(url.toString()) != 0) {
                BrowserControl.displayURL(url.toString());
            }
        } catch (Exception e) {
            DebugLog.println("LURL> cannot open " + url + ": " + e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        e.consume();
        openURL();
    }

    public void mouseEntered(MouseEvent e) {
        e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
        e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
            e.consume();
            openURL();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
