package com.wm.distman.install;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Create a panel that lists the tasks to be done in an install and
 * indicates which task is currently being done.
 */
public class TaskListDisplay extends GenericClientSide {

  /** access to installer data */
  private IInstallerAccess installerAccess;

  /** index of the current task; -1 means nothing marked */
  private int taskIndex;

  /** index into the task rules and keys for the current install mode */
  private int rulesIndex;
  
  /** rules indicating how a panel class name maps to a task */
  private String taskRules[][];

  /** strings that correspond to tasks available to be displayed */
  private String taskKeys[][];

  /**  
   * Used to determine when to clear cache 
   * We assume the same panel set unless the panel manager's change index changes
   */
  private int lastChangeIndex;

  /** cache some panel info */
  private Map taskCacheMap;

  /** arrow marking the active task */
  private ImageIcon activeArrow = null;

  /** arrow marking the other tasks */
  private ImageIcon inactiveArrow = null;

  /** 
   * Rules should be evaluated from the top to the bottom 
   * They check to see if currentIndex matches or exceeds a certain condition determined
   * by the panel class name on that rule line and the index of that name.
   */ 
  private final String TASK_RULES[][] = {

    /** for installs */
    {
    "<com.wm.distman.install.CheckConnectWizardPanel", "None",
    "<=com.wm.distman.install.CheckConnectWizardPanel", "Proxy",
    "<=com.wm.distman.install.UserPassWizardPanel", "Authenticate",
    "<=com.wm.distman.install.DLInitFilesProgressPanel", "Directory",
    "<=com.wm.distman.custominstall.InstallDirWizardPanel", "Directory",
    "<=com.wm.distman.custominstall.DLJarsProgressPanel", "Products",
    "<com.wm.distman.custominstall.LangPackSelectWizardPanel", "Products",
    "=com.wm.distman.custominstall.LangPackSelectWizardPanel", "Languages",
    "<=com.wm.distman.custominstall.LicenseAgreeWizardPanel", "License",
    "<com.wm.distman.custominstall.ReadyWizardPanel", "Configure",
    "=com.wm.distman.custominstall.ReadyWizardPanel", "Confirm",
    "<com.wm.distman.custominstall.FinishedWizardPanel", "Install",
    "=com.wm.distman.custominstall.FinishedWizardPanel", "Clear"},

    /** for installs from read image file */
    {
    "<com.wm.distman.custominstall.InstallDirWizardPanel", "None",          // skip auth & wait
    "=com.wm.distman.custominstall.InstallDirWizardPanel", "Directory",
    "<=com.wm.distman.install.DLInitFilesProgressPanel", "Directory",
    "<=com.wm.distman.custominstall.DLJarsProgressPanel", "Products",
    "<com.wm.distman.custominstall.LangPackSelectWizardPanel", "Products",
    "=com.wm.distman.custominstall.LangPackSelectWizardPanel", "Languages",
    "<=com.wm.distman.custominstall.LicenseAgreeWizardPanel", "License",
    "<com.wm.distman.custominstall.ReadyWizardPanel", "Configure",
    "=com.wm.distman.custominstall.ReadyWizardPanel", "Confirm",
    "<com.wm.distman.custominstall.FinishedWizardPanel", "Install",
    "=com.wm.distman.custominstall.FinishedWizardPanel", "Clear"},

    /** for uninstalls */
    {
    "=com.wm.distman.install.WelcomeWizardPanel", "None",
    "<=com.wm.distman.install.DLInitFilesProgressPanel", "None",
    "<com.wm.distman.custominstall.ComponentSelectWizardPanel", "None",
    "=com.wm.distman.custominstall.ComponentSelectWizardPanel", "Products",
    "<com.wm.distman.custominstall.LangPackSelectWizardPanel", "Products",
    "=com.wm.distman.custominstall.LangPackSelectWizardPanel", "Languages",
    "<com.wm.distman.custominstall.ReadyWizardPanel", "Options",
    "=com.wm.distman.custominstall.ReadyWizardPanel", "Confirm",
    "<=com.wm.distman.custominstall.CopyFilesProgressPanel", "Uninstall",
    ">=com.wm.distman.custominstall.FinishedWizardPanel", "Clear"},
    };

  /** 
   * Task strings in display order, per install mode
   */
  private final String TASK_KEYS[][] = {

    /** for installs */
    {
    "Proxy",
    "Authenticate",
    "Directory",
    "Products",
    "Languages",
    "License",
    "Configure",
    "Confirm",
    "Install" },

    /** for installs from read image file */
    {
    "Directory",
    "Products",
    "Languages",
    "License",
    "Configure",
    "Confirm",
    "Install" },

    /** for uninstalls */
    {
    "Products",
    "Languages",
    "Options",
    "Confirm",
    "Uninstall" }

  };
   
  /**
   * constructs a new instance of the task list display.
   *
   * @see com.wm.distman.install.IInstallerAccess
   */
  public TaskListDisplay(IInstallerAccess installerAccess) {

    this.installerAccess = installerAccess;

    // Set the default overridable task rules and keys
    taskRules = TASK_RULES;
    taskKeys = TASK_KEYS;
   
    // Initialize 
    lastChangeIndex = -1;   
    taskIndex = -1;
    taskCacheMap = new HashMap();

    // Determine current rule base
    rulesIndex = calculateRulesIndex();

    // Print information
    if (rulesIndex == 2) {
      ClientLog.println("TLD> init for uninstall");
    } else if (rulesIndex == 1) {
      ClientLog.println("TLD> init for read image"); 	
    } else {
      ClientLog.println("TLD> init for install");
    }

    // Load the task images, if there are any
    loadImages();
    
  }
   
  /**
   * Index 0 is install, 1 is install from a read image, and 2 is uninstall. This must match the
   * row order of both rule and key tables. The uninstall check comes first, so a non-installer
   * never gets the image rules.
   */
  private int calculateRulesIndex() {
    // Which set of task rules and keys applies?
    if (installerAccess.isInstaller() == false) {
      return 2;
    } else if (installerAccess.isImageReaderInstall()) {
      ClientLog.println("TLD> init for read image");
      return 1;
    } else {
      return 0;
    }
  }
   
  private void loadImages() {
   ClassLoader classLoader = this.getClass().getClassLoader();
   activeArrow = DistManGUIUtils.loadImage(classLoader,DistManUtils.msg(installerAccess.getResourceBundle(),"TaskListDisplay.activeArrowImage"));
   inactiveArrow = DistManGUIUtils.loadImage(classLoader,DistManUtils.msg(installerAccess.getResourceBundle(),"TaskListDisplay.inactiveArrowImage"));
  }
   
  /**
   * No range check. -1 makes createTaskListPanel return an empty panel. -2, or any value outside
   * the key list, shows every task as inactive.
   */
  public void setTaskIndex(int taskIndex) {
    this.taskIndex = taskIndex;
  }
    
  /**
   * setTaskIndex accepts the current panel and determines which task this panel falls under
   */
  public void setTaskIndex(IInstallerPanel currentPanel) {
      
    // Make sure this is valid input
    if (currentPanel == null) {
      return;
    }
    
    // The mode is recomputed on every call, and a mode change drops the cached mappings made under
    // the old rules.
    int newRulesIndex = calculateRulesIndex();
    
    // Clear the internal structure if rulesIndex changes
    if (newRulesIndex != rulesIndex) {
      ClientLog.println("TLD> install mode changed, update task list info");

      resetInternal();
      rulesIndex = newRulesIndex;
    }
      
    String className = currentPanel.getClass().getName();
    ClientLog.println(new String[]{"TLD> calling setTaskIndex for panel ",className});
      
    InstallerPanelManager ipm = null;
    try {
      ipm = installerAccess.getInstallerPanelManager();
    } catch (IllegalAccessException iae) {
      // treated as no panel manager below
    }
    if (ipm == null) {
      return; // no panel manager available
    }
      
    int currentIndex = ipm.findClassIndex(className);

    int currentChangeIndex = ipm.getChangeIndex();
    
    // If we don't match the panel set changed, and the cache is stale
    if (currentChangeIndex != lastChangeIndex) {
      ClientLog.println(new String[] {
        "TLD> panel change index ",
        Integer.toString(currentChangeIndex),
        " does not match ",
        Integer.toString(lastChangeIndex),
        " clear task index cache"
      });
      resetInternal();
      lastChangeIndex = currentChangeIndex;
    }
      
    // Do we have this cached?
    Integer cachedTaskIndex = (Integer) taskCacheMap.get(new Integer(currentIndex));
    
    // return if we do or otherwise continue with a task set computation
    if (cachedTaskIndex != null) {
      // Cached values include the -1 and -2 results, so those are not recomputed either.
      setTaskIndex(cachedTaskIndex.intValue());
      return;
    }
    
    // Look into the rules array and decide if the currently registered panels will determine what task this panel is.
    
    String rules[] = taskRules[rulesIndex];
    String tasks[] = taskKeys[rulesIndex];
      
    // Defaults used when the rule set is empty
    String action = "Clear";
    // An empty rule row leaves these defaults, which produce task index -2.
    String rule = "dummy";
   
    // Rules come in pattern/task pairs. An odd trailing entry is ignored: with 25 entries, i runs
    // 0, 2, ..., 22.
    for (int i=0; i <= rules.length - 2; i += 2) {
      
      // Get the rule and recommended task
      rule = rules[i];
      action = rules[i + 1];
      
      // For each rule, determine if its class name is registered and whether or not its index corresponds with the current one
      String ruleClassName;

      // The two-character operators are stripped first, so "<=X" yields class X rather than "=X".
      if (rule.startsWith(">=") || rule.startsWith("<=")) {
        ruleClassName = rule.substring(2);
      } else {
        ruleClassName = rule.substring(1);
      }
      
      // The shown code treats -1 as a panel that is not registered. A rule naming such a panel
      // never matches, and scanning continues with the next rule.
      int ruleClassIndex = ipm.findClassIndex(ruleClassName);
      
      ClientLog.println(new String[]{"TLD> rule ",rule," has class ",ruleClassName," which has index ",Integer.toString(ruleClassIndex)," current panel index is ",Integer.toString(currentIndex), " and resulting action would be ",action});
      
      // If it's there, accept it, else continue scanning the rule set 
      if ( (ruleClassIndex != -1) && 
        ( (rule.startsWith(">=") && (currentIndex >= ruleClassIndex)) ||
          (rule.startsWith("<=") && (currentIndex <= ruleClassIndex)) ||
          (rule.startsWith("<") && (currentIndex < ruleClassIndex)) ||
          (rule.startsWith(">") && (currentIndex > ruleClassIndex)) ||
          (rule.startsWith("=") && (currentIndex == ruleClassIndex)) ) ) {
              // the first matching rule decides the task
              break;
      }      

    }  
    
    // If no rule matched, action still holds the last pair's action, which is "Clear" in all three
    // default rows. An action missing from the key list, such as "None", leaves -1. Duplicate keys
    // resolve to the last match.
    int calcTaskIndex = -1;
    
    if (action.equals("Clear")) {
      calcTaskIndex = -2;
    } else {
      for (int i = 0; i < tasks.length; i++) {
        if (tasks[i].equals(action)) {
          calcTaskIndex = i;
        }
      }
    }
    
    ClientLog.println(new String[] {"TLD> className ",className," maps to task string ",action," rule ",rule," index ",Integer.toString(calcTaskIndex)});
    
    // Save the answer...
    taskCacheMap.put(new Integer(currentIndex),new Integer(calcTaskIndex));
    
    // Set the index based on tasks
    setTaskIndex(calcTaskIndex);
  }
    
  /** this determines which one of the tasks is the current one */
  public int getTaskIndex() {
    return taskIndex;
  }
   
  /** this sets the task name keys, one list per install mode */
  public void setTaskKeys(String taskKeys[][]) {
    this.taskKeys = taskKeys;
    // Cached indexes point into the previous key lists, so they are discarded.
    resetInternal();
  }
   
  /** this gets the task name keys, one list per install mode */
  public String[][] getTaskKeys() {
    return taskKeys;
  }

  /** this sets a list of rules to be applied to filter a panel to a task */
  public void setTaskRules(String taskRules[][]) {
    this.taskRules = taskRules;
    // Cached mappings came from the previous rules, so they are discarded.
    resetInternal();
  }
   
  /** this gets the task rules, indexed to use the same format as getTaskKeys */
  public String[][] getTaskRules() {
    return taskRules;
  }

  /**
   * Creates and returns a schematic of tasks to be completed during installation 
   */
  public JPanel createTaskListPanel(IInstallerPanel currentPanel) {
    setTaskIndex(currentPanel);
    return createTaskListPanel();
  }

  /**
   * Creates and returns a schematic of tasks to be completed during installation.
   */
  public JPanel createTaskListPanel() {
    JPanel retPanel = new JPanel();
  
    retPanel.setBackground(InstallerDefaultResources.getBannerBackground());
    retPanel.setForeground(InstallerDefaultResources.getBannerForeground());
  
    GridBagLayout gBL = new GridBagLayout();
    GridBagConstraints gBC = new GridBagConstraints();
  
    retPanel.setLayout(gBL);
  
    retPanel.setMinimumSize(InstallerDefaultResources.fetchDimension("DistMan.taskListDimension"));
  
    // This is to set up the line of tasks
    gBC.gridwidth = 1;
    gBC.gridheight = GridBagConstraints.REMAINDER;
    gBC.fill = GridBagConstraints.HORIZONTAL;

    gBC.anchor = GridBagConstraints.WEST;
    gBC.weightx = 1.0;
    gBC.weighty = 0;
    // gridx is incremented before each label is placed, so the first task lands in column 0.
    gBC.gridx = -1;
    gBC.gridy = 0;

    gBC.insets = new Insets(0,0,0,0);

    // Only -1 yields an empty panel. A value of -2 still draws every task, all of them inactive.
    if (taskIndex == -1) {
      return retPanel;
    }

    // The replacement tables passed to setTaskKeys must still have a row for every mode index.
    String tasks[] = taskKeys[rulesIndex];
  
    for (int i = 0; i < tasks.length; i++) {
  
      StringBuffer keyBuf = new StringBuffer("TaskListDisplay.display");
      keyBuf.append(tasks[i]);
      // The resource key is the prefix plus the task string, for example
      // "TaskListDisplay.displayProxy".
      String taskString = msg(keyBuf.toString());

      gBC.gridx++;

      JLabel taskLabel = new JLabel(taskString);

      boolean isWindows = DistManUtils.isAnyWindows();

      taskLabel.setFont(InstallerDefaultResources.getDefaultBoldFont());

      // The size is fixed from the bold measurement, so a label keeps its width whether it is
      // active (bold) or inactive (plain).
      Dimension minDim = taskLabel.getMinimumSize(); // measured with the bold font
  
      if (i == taskIndex) {
        taskLabel.setFont(InstallerDefaultResources.getDefaultBoldFont());
        taskLabel.setForeground(InstallerDefaultResources.getTaskListActiveForeground());
        if (isWindows) {
          taskLabel.setIcon(activeArrow);
        }
      } else {
        taskLabel.setFont(InstallerDefaultResources.getDefaultFont());
        taskLabel.setForeground(InstallerDefaultResources.getTaskListForeground());
        if (isWindows) {
          taskLabel.setIcon(inactiveArrow);
        }
      }
  
      if (isWindows) {
        taskLabel.setIconTextGap(1);
      }
  
      taskLabel.setMinimumSize(minDim);
      taskLabel.setPreferredSize(minDim);
  
      taskLabel.setBackground(InstallerDefaultResources.getBannerBackground());
  
      // The last label takes the rest of the row.
      if (i == tasks.length - 1) {
        gBC.gridwidth = GridBagConstraints.REMAINDER;
      }
      gBL.setConstraints(taskLabel,gBC);
      retPanel.add(taskLabel);
    }
  
    DistManGUIUtils.debugComponentTree(retPanel);

    return retPanel;
  }

  /**
   * Only the cache is cleared; lastChangeIndex and taskIndex keep their values.
   */
  private void resetInternal() {
    taskCacheMap.clear();
  }
}
