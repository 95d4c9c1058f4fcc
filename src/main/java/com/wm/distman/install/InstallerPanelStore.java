/*
 * Describes one installer panel: its class, its type, the install stage at which it shows,
 * ordering hints relative to other panels, a property bitmask and a flag string. Static helpers
 * convert types and stages between int codes and names by walking parallel arrays in which a code
 * and its name share an index. The two arrays of each pair must therefore stay the same length and
 * order. toString uses these conversions to build a one-line summary.
 */
package com.wm.distman.install;

/**
 * Class containing information about installer panels
 *
 */
public class InstallerPanelStore {

    // The panel types
    public static final int WIZARD_PANEL = 1;
    /**
     * Type codes start at 1, and 0 is what the string lookups return for an unknown name, so 0
     * must stay unused as a real code.
     */
    public static final int ACTION_PANEL = 2;
    public static final int PROGRESS_PANEL = 3;
    public static final int PROGRESSGROUP_PANEL = 4;
    public static final int CONDITION_PANEL = 5;

    // This panels installer main stage
    // Indicates when in the installation process display should show
    public static final int BOOTSTRAP_STAGE     = 1;
    public static final int PREPRODSELECT_STAGE     = 2;
    public static final int PRODSELECT_STAGE     = 3;
    public static final int OBS_PRODSELECT_STAGE     = 4;
    public static final int OBS_POSTPRODSELECT_STAGE     = 5;
    public static final int OBS_PREFILECOPY_STAGE     = 6;
    public static final int OBS_FILECOPY_STAGE     = 7;
    public static final int OBS_POSTFILECOPY_STAGE     = 8;
    public static final int OBS_INSTALLEND_STAGE    = 9;
    public static final int POSTPRODSELECT_STAGE = 10;
    public static final int PREFILECOPY_STAGE = 11;
    public static final int FILECOPY_STAGE = 12;
    public static final int POSTFILECOPY_STAGE = 13;
    public static final int INSTALLEND_STAGE = 14;

    // Panel properties bitmask entries
    public static final int NOGOBACK_BIT = 1;  // Panel is of no type that users can go back from
    public static final int STATIC_BIT = 2;  // Panel is static

    public DMPanel panel = null;
    public IInstallerPanel installerPanel = null;
    public IInstallerAccess installerAccess = null;
    public boolean enabled = false;
    public String className = null;
    public String resourceBundleName = null;
    public String canonicalName = null;
    public String beforeClass = null;
    public String rightBeforeClass = null;
    public String afterClass = null;
    public String rightAfterClass = null;
    public double rankBias = 0;
    /**
     * Tested bit by bit with props & bit > 0, so props 3 marks a panel as both no-go-back and
     * static.
     */
    public int props = 0;
    public int type = 0;
    public int stage = 0;
    /**
     * Read by isFlagType through DistManUtils.scalarToArray; null means the panel has no flags.
     */
    public String flags = null;

    // Initialize the stage constants
    public static int[] stages() {
        // Each call builds a fresh array, so a caller that edits the result affects no other
        // caller; index i here matches index i in stageStrings.
        int[] stages = {BOOTSTRAP_STAGE, PREPRODSELECT_STAGE, PRODSELECT_STAGE,
                        OBS_PRODSELECT_STAGE, OBS_POSTPRODSELECT_STAGE,
                        OBS_PREFILECOPY_STAGE, OBS_FILECOPY_STAGE,
                        OBS_POSTFILECOPY_STAGE, OBS_INSTALLEND_STAGE,
                        POSTPRODSELECT_STAGE, 
                        PREFILECOPY_STAGE, FILECOPY_STAGE, 
                        POSTFILECOPY_STAGE, INSTALLEND_STAGE};
        return stages;
    }

    // Initialize the string version of the stages
    public static String[] stageStrings() {
        // The order must match stages(): position 9 is PostProdSelect because POSTPRODSELECT_STAGE
        // is the tenth entry there.
        String[] stageStrings = {"Bootstrap", "PreProdSelect", "ProdSelect",
                                 "ObsProdSelect", "ObsPostProdSelect",
                                 "ObsPreFileCopy", "ObsFileCopy",
                                 "ObsPostFileCopy", "ObsInstallEnd",
                                 "PostProdSelect", "PreFileCopy",
                                 "FileCopy", "PostFileCopy", "InstallEnd"};
        return stageStrings;
    }

    // Initialize the types constants
    public static int[] types() {
        // Index-aligned with typeStrings(); for example, index 2 pairs PROGRESS_PANEL (3) with
        // InstallerProgressPanel.
        int[] types = {WIZARD_PANEL, ACTION_PANEL, PROGRESS_PANEL, PROGRESSGROUP_PANEL, CONDITION_PANEL};
        return types;
    }

    // Initialize the string version of the types
    public static String[] typeStrings() {
        String[] typeStrings = {"InstallerWizardPanel", "InstallerActionPanel",
                                "InstallerProgressPanel",
                                "InstallerProgressGroupPanel",
                                "InstallerConditionPanel"};
        return typeStrings;
    }

    public boolean isNoGoBackType() {
        return ((props & NOGOBACK_BIT) > 0 );
    }

    public boolean isStaticType() {
        return ((props & STATIC_BIT) > 0 );
    }

    public static int stringToInstallerPanelStage(String stageString) {
        int[] stages = stages();
	    String[] stageStrings = stageStrings();
        int i = 0;

        // A linear, case-sensitive search: "FileCopy" stops at index 11 and returns 12. With no
        // match, i ends equal to the array length, which the check below turns into 0. A null
        // argument matches nothing, since equals(null) is false.
        for (i = 0; i < stages.length; i++) {
        	if (stageStrings[i].equals(stageString)) {
         		break;
         	}
        }

        if (i < stages.length) {
            return stages[i];
        }

        return 0;
     }

     public static String InstallerPanelStageToString(int stage) {
         int[] stages = stages();
         String[] stageStrings = stageStrings();
         int i = 0;

         // The same walk, but matching by code; an unknown code such as 0 gives null, which
         // toString then prints as the text null.
         for (i = 0; i < stages.length; i++) {
             if (stages[i] == stage) {
                 break;
            }
         }

         if (i < stages.length) {
             return stageStrings[i];
         }

         return null;
     }

     public static int stringToInstallerPanelType(String typeString) {
         int[] types = types();
         String[] typeStrings = typeStrings();
         int i = 0;

         // Only the full type names match, so "InstallerWizardPanel" gives 1 and "WizardPanel"
         // gives 0.
         for (i = 0; i < types.length; i++) {
             if (typeStrings[i].equals(typeString)) {
                 break;
             }
         }

         if (i < types.length) {
             return types[i];
         }

         return 0;
    }

    public static String InstallerPanelTypeToString(int type) {
        int[] types = types();
        String[] typeStrings = typeStrings();
        int i = 0;

        for (i = 0; i < types.length; i++) {
            if (types[i] == type) {
                break;
            }
        }

        if (i < types.length) {
             return typeStrings[i];
        }

        return null;
    }

    /**
     * Example: className X, type 1, stage 12, props 1, enabled, beforeClass A, afterClass B and
     * rankBias 0 give "X: InstallerWizardPanel FileCopy NoGoBackType ENABLED <before: A,after: B>
     * rankbias:0.0".
     */
    public String toString() {
       StringBuffer buf = new StringBuffer();
       buf.append(className + ":");
       buf.append(" " + InstallerPanelTypeToString(type));
       buf.append(" " + InstallerPanelStageToString(stage));
       if (isNoGoBackType()) {
           buf.append(" NoGoBackType");
       }

       if (isStaticType()) {
           buf.append(" StaticType");
       }

       if (enabled) {
           buf.append(" ENABLED");
       } else {
           buf.append(" DISABLED");
       }

       // Records whether an ordering hint has been written yet, so the first hint opens with " <"
       // and later ones are joined by commas; the closing > appears only if some hint was written.
       boolean beforeAfterProps = false;
       if (beforeClass != null) {
           buf.append(" <before: " + beforeClass);
           beforeAfterProps = true;
       }

       if (rightBeforeClass != null) {
           if (!beforeAfterProps) {
               buf.append(" <");
           } else {
               buf.append(",");
           }
           buf.append("rBefore: " + rightBeforeClass);
           beforeAfterProps = true;
       }

       if (afterClass != null) {
           if (!beforeAfterProps) {
              buf.append(" <");
           } else {
              buf.append(",");
           }
           buf.append("after: " + afterClass);
           beforeAfterProps = true;
       }

       if (rightAfterClass != null) {
           if (!beforeAfterProps) {
              buf.append(" <");
           } else {
               buf.append(",");
           }
           buf.append("rAfter: " + rightAfterClass);
           beforeAfterProps = true;
       }

       if (beforeAfterProps) {
           buf.append(">");
       }

       buf.append(" rankbias:" + rankBias);

       return buf.toString();
    }

    public boolean isFlagType(String checkFlag) {
       // With no flag string, every check returns false.
       if (flags == null) return false;

       // The string is parsed again on each call, and each element is compared by exact,
       // case-sensitive equals.
       String[] flagTypes = DistManUtils.scalarToArray(flags);
       for (int i = 0; i < flagTypes.length; i++) {
            if (flagTypes[i].equals(checkFlag)) {
               return true;
            }
        }

        return false;
    }
}
