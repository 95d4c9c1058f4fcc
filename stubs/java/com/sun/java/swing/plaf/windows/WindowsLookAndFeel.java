/*
 * Stands in for the Windows JDK's com.sun.java.swing.plaf.windows.WindowsLookAndFeel,
 * which exists only in Windows JDKs, so that InstallerLookAndFeel (its subclass)
 * compiles and loads off Windows. It is plain Metal.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
