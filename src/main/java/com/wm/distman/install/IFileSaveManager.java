/*
 * Collects String save-rule patterns and returns rules for a pattern as a raw Vector.
 */
package com.wm.distman.install;

import java.util.Vector;

public interface IFileSaveManager {

    public void addSaveRule(String pattern);

    public Vector getSaveRules(String pattern);

}
