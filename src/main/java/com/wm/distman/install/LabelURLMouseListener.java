package com.wm.distman.install;

import java.awt.Component;
import java.net.URL;

/** The mouse side of a link label: a click opens the URL, a hand cursor shows on hover. */
public class LabelURLMouseListener extends LabelURLListener {

    public LabelURLMouseListener(IInstallerAccess installerAccess, Component parent, URL url) {
        super(installerAccess, parent, url);
    }
}
