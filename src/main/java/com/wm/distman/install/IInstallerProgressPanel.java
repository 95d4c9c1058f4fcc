/*
 * Adds no methods, giving action panels a distinct progress panel type.
 */
package com.wm.distman.install;

public interface IInstallerProgressPanel extends IInstallerActionPanel {

}
