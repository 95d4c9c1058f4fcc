package com.wm.distman.install;

import java.awt.Component;
import java.net.URL;

/** The keyboard side of a link label: Enter or Space opens the URL. */
public class LabelURLKeyListener extends LabelURLListener {

    public LabelURLKeyListener(IInstallerAccess installerAccess, Component parent, URL url) {
        super(installerAccess, parent, url);
    }
}
