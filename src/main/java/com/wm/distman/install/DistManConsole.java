package com.wm.distman.install;

import java.util.List;
import java.util.Vector;

/**
 * Console driver for installer and uninstaller panels: prompts on stdin and stdout instead of
 * showing Swing panels.
 */
public class DistManConsole extends DistMan {

    // Console stuff
    protected ConsoleProgressBar consoleProgressBar = null;
    protected ProgressUpdater progressUpdater = null;

    public DistManConsole (boolean isInstaller, CommandLineArgs cla) {
        super(isInstaller, cla);
    }

    // entry point for distman
    public void start() {
        nextInstallerPanel(1); // next panel
    }

    // Panel directions: 0 = previous, 1 = next, 2 = stay/top
    void nextInstallerPanel (int panelDirection) {
        firstPanel = true;
        lastPanel = false;

        boolean keepGoing = true;
        while (keepGoing) {
            silentBackwardsCheck(panelDirection);

            // remove listeners for the restoreDefaults event
            removeRestoreDefaultsListeners();
            
            ClientLog.println(new String[]{"DMC> grabNextPanel direction ", Integer.toString(panelDirection)});
            // continue keeps panelDirection, so an unavailable or disabled panel is passed over in
            // the direction being travelled.
            if (!grabNextPanel(panelDirection)) continue;
            ClientLog.println(new String[]{"DMC> after grabNextPanel panel is ", currentInstallerPanelStore.className});

            // check if panel is enabled, if not skip
            if (!panelIsEnabledCheck()) continue;

            switch (currentInstallerPanelStore.type) {
            case InstallerPanelStore.ACTION_PANEL:
                ClientLog.println("DMC> CONSOLE ACTION PANEL");
                // Any non-group panel ends a progress group, so the next group panel starts a
                // fresh bar and work-unit count.
                inProgressGroup = false;
                if (displayActionProgressPanelConsole(false)) {
                    panelDirection = 1;
                } else {
                    panelDirection = 0;
                }
                ClientLog.println(new String[]{"DMC> action panel goFoward? ", Integer.toString(panelDirection)});

                break;

            case InstallerPanelStore.PROGRESS_PANEL:
                DebugLog.println("DMC> CONSOLE PROGRESS PANEL");
                inProgressGroup = false;
                if (displayActionProgressPanelConsole(true)) {
                    panelDirection = 1;
                } else {
                    panelDirection = 0;
                }
                ClientLog.println(new String[]{"DMC> progress panel goForward? ", Integer.toString(panelDirection)});

                break;

            // inProgressGroup is deliberately left alone so consecutive group panels share one
            // bar.
            case InstallerPanelStore.PROGRESSGROUP_PANEL:
                DebugLog.println("DMC> CONSOLE PROGRESS GROUP PANEL");
                if (displayProgressGroupPanelConsole()) {
                    panelDirection = 1;
                } else {
                    panelDirection = 0;
                }
                ClientLog.println(new String[]{"DMC> progress group panel goForward? ", Integer.toString(panelDirection)});

                break;

            case InstallerPanelStore.CONDITION_PANEL:
                DebugLog.println("DMC> CONSOLE CONDITION PANEL");
                inProgressGroup = false;
                if (executeConditionPanel()) {
                    panelDirection = 1;
                } else {
                    panelDirection = 0;
                }
                ClientLog.println(new String[]{"DMC> condition panel goForward? ", Integer.toString(panelDirection)});

                break;

            case InstallerPanelStore.WIZARD_PANEL:
                ClientLog.println(new String[]{"DMC> CONSOLE WIZARD PANEL: ", currentInstallerPanelStore.className});
                inProgressGroup = false;
                // skip the modes (options) prompt for non-interactive installs, or for
                // installer panels in a revert install

                InstallerPanelManager iPM = installerAccess.getInstallerPanelManager();
                boolean skipModes = ((!installerAccess.isInteractiveInstall()) ||
                                     (installerAccess.isRevertInstall() && iPM.isInstallerPanel(currentInstallerPanelStore)));

                // Edit-script mode overrides the non-interactive and revert rules, but the
                // per-panel Skip flags below override it again.
                if (installerAccess.isEditScriptInstall()){
                    //default modes should show in edit script
                    ClientLog.println("DMC> edit script install, skip modes is true");
                    skipModes = false;
                }

                if (isInstaller && currentInstallerPanelStore.isFlagType("SkipInstallConsoleOptions")){
                    DebugLog.println("DMC> "+currentInstallerPanelStore.className+
                                     " has SkipInstallConsoleOptions true, skip modes true");
                    skipModes = true;
                }
                if (!isInstaller && currentInstallerPanelStore.isFlagType("SkipUninstallConsoleOptions")){
                    DebugLog.println("DMC> "+currentInstallerPanelStore.className+
                                     " has SkipUninstallConsoleOptions true, skip modes true");
                    skipModes = true;
                }

                DebugLog.println("DMC> skip modes is "+skipModes);
                if (displayWizardPanelConsole()){
                    DebugLog.println("DMC> wizard panel returned true, skip modes is "+skipModes);
                    if (skipModes) {
                        panelDirection = 1; // always reset to next if skip modes
                        ClientLog.println("DMC> skip modes true, so after wizard panel we reset to NEXT_PANEL always");
                    } else  {

                        // Repeats the prompt until the user picks next or top, or picks back and
                        // the panel allows it.
                        loop: while (true) { //repeat options if goBack criteria fails
                            // get directions on where to go from options and check in case GoBack disabled
                            panelDirection = displayOptionsConsole();
                            // 'x' and 'f' call Cleanup.exit() and still return here, so the exit
                            // code is the only signal to stop the whole driver.
                            if ( Cleanup.getExitCode() != null ) return; // user called Cleanup.exit()
                            ClientLog.println(new String[]{"DMC> options panelDirection: ",Integer.toString(panelDirection)});

                            if (panelDirection == 1 ||
                                panelDirection == 2) break;

                            if (panelDirection == 0 &&
                                checkOkToPrevious(currentInstallerPanelStore)) break;

                            // going back is not allowed here, ask again
                            panelDirection = 2;
                            ClientLog.println("DMC> checkOkToPrevious failed repeat");
                        }
                        // Leaves the switch, not only the prompt loop.
                        break;
                    }
                } else {
                    ClientLog.println("DMC> displayWizardPanelConsole returned false, go back");
                    panelDirection = 0; // go back
                }

                break;
            }

            // Check to see if scriptNoExit is enabled. If so this overrides the scriptError counts, which can cause
            // immediate exiting
            boolean scriptNoExit = false;
            String scriptNoExitSwitch = installerAccess.getCommandLineSwitch("scriptNoExit");
            if ((null != scriptNoExitSwitch) && "true".equals(scriptNoExitSwitch)) {
                scriptNoExit = true;
            }

            // a stored script error delay of -1 with registered errors also keeps the installer from exiting
            int delaySeconds  = installerAccess.getScriptErrorSeconds();
            int numErrors = Cleanup.numErrorsRegistered();

            // A delay of -1 acts like scriptNoExit only once at least one error is registered.
            if ((delaySeconds == -1) && (numErrors > 0)) {
                scriptNoExit = true;
            }
            

            // In a non-interactive installation at the last panel (stage 14), stay here and
            // wait for the installer to exit
            if ( !installerAccess.isInteractiveInstall() &&
                 installerPanelManager.currentInstallerPanelIsLast()
                 && (null != currentInstallerPanelStore) && (!scriptNoExit) && (currentInstallerPanelStore.stage == InstallerPanelStore.INSTALLEND_STAGE)) {
                // Returns without Cleanup.exit(); the installer is expected to exit on its own
                // from this final stage.
                DebugLog.println("DMC> waiting for installer to exit");
                return;
            }

            // check if we've hit the last panel and exit if necessary
            if (panelDirection == 1 && installerPanelManager.currentInstallerPanelIsLast()) {
                
                // if in unattended mode then run optionsConsole to allow user to view console logs
                if (!(installerAccess.isInteractiveInstall()) && installerAccess.isSilentInstall() &&  scriptNoExit){
                    // Silent mode is switched off so the prompt is really shown, letting an
                    // unattended run with scriptNoExit be reviewed before exiting.
                    installerAccess.setSilentInstall(false);
                    displayOptionsConsole();
                    // stop if the user chose to exit
                    if ( Cleanup.getExitCode() != null )
                        return;
                }
                
                DebugLog.println(10, "DMC> Last panel reached, exiting!");

                // keepGoing is cleared explicitly because the code above shows Cleanup.exit() can
                // return.
                Cleanup.exit();
                keepGoing = false;
            }

            // check if we've been asked to update a PanelGroup's silent options
            if (keepGoing) {
                // Skipped after exit so no panel work runs once shutdown has begun.
                panelGetSilentOptions();
            }

        } // while (keepGoing)

    } // nextInstallerPanel

    // calls UI of installer/uninstaller panel and returns true or false as
    // result of call
    protected boolean displayWizardPanelConsole () {
        boolean keepGoing = false;
        IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel) currentInstallerPanelStore.installerPanel;

        // check if we're uninstall or install mode
        try {
            if (isInstaller()) {
                ClientLog.println("DMC> installSetupUI");
                keepGoing = wizardPanel.installSetupUI();
            } else {
                ClientLog.println("DMC> uninstallSetupUI");
                keepGoing = wizardPanel.uninstallSetupUI();
            }
        } catch (Exception e) {
            String [] errArray = new String [] {e.getClass().getName(),
                                                DistManUtils.versionIdent(installerAccess),
                                                currentInstallerPanelStore.canonicalName,
                                                currentInstallerPanelStore.className };
            StringListDialog.showStringListDialog(null, errArray, e, false);

            keepGoing = false;
        }

        // don't bother with execute if set UI false
        if (!keepGoing) return true;
        // execute again while okToContinue is false; a non-interactive install goes back instead
        keepGoing = true;
        // Execute, then ask okToContinue; an interactive install repeats both until it is ok, a
        // non-interactive one goes back instead of looping. An exception is reported and ends the
        // loop going forward.
        while (keepGoing) {
            try {
                if (isInstaller()) {
                    ClientLog.println(new String[]{"DMG> Calling installExecute () on ", wizardPanel.toString()});
                    if (!wizardPanel.installExecute()) {
                        // execute failed, go back
                        return false;
                    }
                    ClientLog.println(new String[]{"DMG> Calling installOkToContinue () on ", wizardPanel.toString()});
                    keepGoing = !(wizardPanel.installOkToContinue());
                    ClientLog.println(new String[]{"DMC> okToContinue () returned ", Boolean.toString((!keepGoing))});

                    if (keepGoing && (!(installerAccess.isInteractiveInstall())))
                        return false;
                } else {
                    ClientLog.println(new String[]{"DMG> Calling uninstallExecute () on ", wizardPanel.toString()});
                    if (!wizardPanel.uninstallExecute()) {
                        // execute failed, go back
                        return false;
                    }
                    ClientLog.println(new String[]{"DMG> Calling uninstallOkToContinue () on ", wizardPanel.toString()});
                    keepGoing = !(wizardPanel.uninstallOkToContinue());
                    ClientLog.println(new String[]{"DMC> okToContinue () returned ", Boolean.toString((!keepGoing))});

                    if (keepGoing && (!(installerAccess.isInteractiveInstall())))
                        return false;
                }
            } catch (Exception e) {
                String [] errArray = new String [] {e.getClass().getName(),
                                                    DistManUtils.versionIdent(installerAccess),
                                                    currentInstallerPanelStore.canonicalName,
                                                    currentInstallerPanelStore.className };
                StringListDialog.showStringListDialog(null, errArray, e, false);
                keepGoing = false;
            }
        }
        return true;
    }

    /**
     * progress=true installs a new console progress bar before setup. Returns the execute result;
     * a false or failing setup, or a failing execute, moves forward.
     */
    protected boolean displayActionProgressPanelConsole (boolean progress) {
        boolean keepGoing = false;
        IInstallerActionPanel actionPanel = (IInstallerActionPanel) currentInstallerPanelStore.installerPanel;

        if (progress) {
            installerAccess.setConsoleProgressBar(new ConsoleProgressBar());
        }
        // check if we're uninstall or install mode
        try {
            if (isInstaller()) {
                keepGoing = actionPanel.installSetupUI();
            } else {
                keepGoing = actionPanel.uninstallSetupUI();
            }
        } catch (Exception e) {
            String [] errArray = new String [] {e.getClass().getName(),
                                                DistManUtils.versionIdent(installerAccess),
                                                currentInstallerPanelStore.canonicalName,
                                                currentInstallerPanelStore.className };
            StringListDialog.showStringListDialog(null, errArray, e, false);
            keepGoing = false;
        }

        if (keepGoing) {
            try {
                if (isInstaller()) {
                    return actionPanel.installExecute();
                } else {
                    return actionPanel.uninstallExecute();
                }
            } catch (Exception e) {
                String [] errArray = new String [] {e.getClass().getName(),
                                                    DistManUtils.versionIdent(installerAccess),
                                                    currentInstallerPanelStore.canonicalName,
                                                    currentInstallerPanelStore.className };
                StringListDialog.showStringListDialog(null, errArray, e, false);
            }
        }
        // Also reached after an execute exception, which is reported but not treated as going
        // back.
        return true;
    }

    /**
     * Returns the condition's execute result; an exception is reported and treated as true, so it
     * moves forward.
     */
    protected boolean executeConditionPanel () {
        IInstallerConditionPanel conditionPanel = (IInstallerConditionPanel) currentInstallerPanelStore.installerPanel;
        // check if we're uninstall or install mode
        try {
            if (isInstaller()) {
                return conditionPanel.installExecute();
            } else {
                return conditionPanel.uninstallExecute();
            }
        } catch (Exception e) {
            String [] errArray = new String [] {e.getClass().getName(),
                                                DistManUtils.versionIdent(installerAccess),
                                                currentInstallerPanelStore.canonicalName,
                                                currentInstallerPanelStore.className };
            StringListDialog.showStringListDialog(null, errArray, e, false);
        }
        return true;
    }

    // Progress group panels share one console progress bar, set up when
    // the first panel of the group is reached.
    protected boolean displayProgressGroupPanelConsole () {
        boolean goForward = true;
        DebugLog.println("DMC> We have hit a PG Panel");
        IInstallerProgressGroupPanel progressPanel = (IInstallerProgressGroupPanel) currentInstallerPanelStore.installerPanel;
        // we need to set this up for progress groups
        if (!inProgressGroup) {
            // should we show the bar or not?
            int numWorkUnits = calculateWorkUnits();
            DebugLog.println("Calculate progressbar update increment size: " + numWorkUnits);
            // With no work the panel is passed without setup, and inProgressGroup stays false, so
            // the next group panel recounts.
            if (numWorkUnits == 0) return true;
            // Progress runs from 0 to the group's total work units, one step per executed unit.
            progressUpdater = new ProgressUpdater(0, numWorkUnits);
            inProgressGroup = true;
            consoleProgressBar = new ConsoleProgressBar(0);
            consoleProgressBar.refresh(); // paint at 0
        }
        boolean keepGoing = false;
        // check if we're uninstall or install mode
        try {
            if (isInstaller()) {
                keepGoing = progressPanel.installSetupUI();
            } else {
                keepGoing = progressPanel.uninstallSetupUI();
            }
        } catch (Exception e) {
            String [] errArray = new String [] {e.getClass().getName(),
                                                DistManUtils.versionIdent(installerAccess),
                                                currentInstallerPanelStore.canonicalName,
                                                currentInstallerPanelStore.className };
            StringListDialog.showStringListDialog(null, errArray, e, false);
            keepGoing = false;
        }

        // don't bother with execute if set UI false
        if (keepGoing) {
            // execute while work units are left, execute returns true and no exception occurs
            int workUnitLoops = 1000; // guard against runaway loops
            // Stays 0 if setup fails, so the loop body runs once and ends.
            int workUnitsLeft = 0;
            do {
                try {
                    if (isInstaller()) {
                        workUnitsLeft = progressPanel.getInstallWorkUnits();
                        // Execute is called only while units remain; goForward keeps its last
                        // value otherwise.
                        if (workUnitsLeft > 0) {
                            goForward = progressPanel.installExecute();
                        }
                    } else {
                        workUnitsLeft = progressPanel.getUninstallWorkUnits();
                        if (workUnitsLeft > 0) {
                            goForward = progressPanel.uninstallExecute();
                        }
                    }
                } catch (Exception e) {
                    String [] errArray = new String [] {e.getClass().getName(),
                                                        DistManUtils.versionIdent(installerAccess),
                                                        currentInstallerPanelStore.canonicalName,
                                                        currentInstallerPanelStore.className };
                    StringListDialog.showStringListDialog(null, errArray, e, false);
                    // An exception ends the loop but leaves goForward as the last execute
                    // returned.
                    workUnitsLeft = 0;
                }

                if (workUnitsLeft > 0) {
                    // Add a linefeed so that the output is not on the same line
                    // as the progress indicator itself
                    System.out.println();
                    progressUpdater.addVal(1);
                    consoleProgressBar.refresh(progressUpdater.getProgress());
                }

                // Requires progressUpdater, created on the group's first panel; the early
                // zero-work return above keeps it from being reached while the group has none.
                ClientLog.println(new String[]{"DMC> Set progress bar to: ", Integer.toString(progressUpdater.getProgress())});
                workUnitLoops--;

            } while ((workUnitsLeft > 0) && goForward && (workUnitLoops > 0));

            if (workUnitLoops == 0) {
                DebugLog.println(1, "WARNING: progress panel " +
                                 currentInstallerPanelStore.className +
                                 " has exceeded 1000 loops, exiting out");
            }

        }
        // Add a linefeed up to the point this progress panel is finished.
        System.out.println();


        consoleProgressBar.refresh(progressUpdater.getProgress());
        return goForward;
    }

    /**
     * Returns 1 next, 0 back, 2 redisplay (top or restore defaults). After 'x' or 'f' it calls
     * Cleanup.exit() and returns 1; callers must check Cleanup.getExitCode().
     */
    int displayOptionsConsole () {
        String message = null;
        Vector possibleResponses = new Vector();
        Vector possibleDescriptions = new Vector();
        Vector hiddenResponses = new Vector();
        String response = null;
        String defaultResponse = null;

        ClientLog.println(new String[]{"DMC> optionsConsole current panel is ", currentInstallerPanelStore.className});

        String responseString = DistManUtils.msg(resourceBundle,"DistManConsole.selectText");
        // Create some strings since these are reused below
        String fString = DistManUtils.msg(resourceBundle,"DistManConsole.fText");
        String bString = DistManUtils.msg(resourceBundle,"DistManConsole.bText");
        String nString = DistManUtils.msg(resourceBundle,"DistManConsole.nText");
        String xString = DistManUtils.msg(resourceBundle,"DistManConsole.xText");
        String tString = DistManUtils.msg(resourceBundle,"DistManConsole.tText");
        String rString = DistManUtils.msg(resourceBundle,"DistManConsole.rText");

        // Get the string versions appropriate for the current panel
        String nextExitString = DistManUtils.msg(resourceBundle, "DistManConsole.nextExitText");
        // The menu descriptions are whole localized lines, so each option set has its own string
        // rather than being assembled from the letters.
        String nextBackExitString = DistManUtils.msg(resourceBundle, "DistManConsole.nextBackExitText");

        // Offer restoring the panel variables to their defaults when there are
        // generic update listeners for 'restoreDefaults' events.
        List rdlList = installerAccess.getGenericUpdateListeners("restoreDefaults");
        // The same check decides both the description text and whether 'r' is accepted, keeping
        // the text and the options in step.
        if (rdlList != null && !rdlList.isEmpty()) {
          nextExitString = DistManUtils.msg(resourceBundle, "DistManConsole.nextExitDefaultsText");
          nextBackExitString = DistManUtils.msg(resourceBundle, "DistManConsole.nextBackExitDefaultsText");
        }
          
        String finishString = DistManUtils.msg(resourceBundle, "DistManConsole.finishText");
        String finishExitString = DistManUtils.msg(resourceBundle, "DistManConsole.finishExitText");

        // first panel, or a panel that can't go back: only Next (plus hidden exit/top/restore)
        if (firstPanel || ((DistManUtils.flagEnabled(currentInstallerPanelStore.flags, "NoGoBackType")) && (!lastPanel))) {
            defaultResponse = nString;
            possibleResponses.add(nString);
            hiddenResponses.add(xString);
            hiddenResponses.add(tString);

            // add the option of restoring panel variables to their default values,
            // if we have any generic update event listeners available.
            if (rdlList != null && !rdlList.isEmpty()) hiddenResponses.add(rString);

            possibleDescriptions.add(nextExitString);

        } else {
            // The last panel offers finish as its default, with exit only in edit-script mode.
            if (lastPanel) {
                defaultResponse = fString;
                possibleResponses.add(fString);

                // edit script installs can also exit at the last panel
                if (installerAccess.isEditScriptInstall()) {
                    hiddenResponses.add(xString);
                    possibleDescriptions.add(finishExitString);
                } else {
                    possibleDescriptions.add(finishString);
                }
            } else {
                defaultResponse = nString;
                possibleResponses.add(nString);

                // back is always offered here
                hiddenResponses.add(bString);
                hiddenResponses.add(xString);

                hiddenResponses.add(tString);

                // add the option of restoring panel variables to their default values,
                // if we have any generic update event listeners available.
                if (rdlList != null && !rdlList.isEmpty()) hiddenResponses.add(rString);

                possibleDescriptions.add(nextBackExitString);

            } // else

        } // else basic options

        System.out.println();

        // Test the possible responses against the response
        response = Console.ListQuery(message,
                                     responseString,
                                     defaultResponse,
                                     possibleResponses,
                                     possibleDescriptions,
                                     hiddenResponses,
                                     true);

        // Compared in this order, so if two localized letters coincide the earlier branch wins.
        if ( response.equalsIgnoreCase (nString))
            {
                DebugLog.println("DMC> user entered 'n' (next)");
                return 1;
            }
        else if ( response.equalsIgnoreCase (bString))
            {
                DebugLog.println("DMC> user entered 'b' (back)");
                return 0;
            }
        // On exit, set the userCancel variable
        else if ( response.equalsIgnoreCase (xString))
            {
                DebugLog.println("DMC> user entered 'x' (exit)");
                // userCancel is set before Cleanup.exit() so the cancel is recorded before
                // shutdown starts.
                installerAccess.setInstallVar("com/wm/distman/custominstall/userCancel","true");
                Cleanup.exit();
            }
        else if ( response.equalsIgnoreCase (fString))
            {
                DebugLog.println("DMC> user entered 'f' (finish)");
                Cleanup.exit();
            }
        else
            if ( response.equalsIgnoreCase (tString))
                {
                    ClientLog.println ("DMC> user entered 't' (top)");
                    return 2;
                }
            else
                // 'r' restores the panels to their default values
                if ( response.equalsIgnoreCase(rString)) {
                    ClientLog.println("DMC> user entered 'r' (restore defaults)");
                    // Defaults are restored through the panel's listeners, then 2 redisplays the
                    // same panel with the restored values.
                    installerAccess.sendGenericUpdateEvent(new GenericUpdateEvent("restoreDefaults", -1, -1)); 
                    return 2;
                }

        // Otherwise continue with the next panel
        return 1;
    }

    /**
     * Uses the installerAccess of the current panel store, so currentInstallerPanelStore must be
     * set.
     */
    boolean isInstaller() {
        return currentInstallerPanelStore.installerAccess.isInstaller();
    }

    private void removeRestoreDefaultsListeners() {
        List listenerList = installerAccess.getGenericUpdateListeners("restoreDefaults");
        if (listenerList == null || listenerList.isEmpty()) return;

        // Remove event listeners from the list:
        GenericUpdateListener[] gulArray = (GenericUpdateListener[]) listenerList.toArray(new GenericUpdateListener[0]);
        for (int i = 0; i < gulArray.length; i++) { 
          installerAccess.removeGenericUpdateListener("restoreDefaults", gulArray[i]); 
        }
    }

}
