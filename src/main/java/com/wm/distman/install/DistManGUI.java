package com.wm.distman.install;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.TextAttribute;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Manages the UI pieces of the installation or uninstallation. Subclass of {@link com.wm.distman.install.DistMan}.
 */
public class DistManGUI extends DistMan {
    
    // Frame
    JFrame mainFrame = null;
    // Top Components
    protected DMPanel topPanel;
    protected GridBagLayout contentGBL;
    protected GridBagConstraints contentGBC;
    protected Container contentPane;
    // The footer and banner panels get new name because they change. 
    // They need to be known to other parts of the system that don't know
    // about the dynamic nature of them, so they need a common name.
    protected DMPanel currentFooterPanel;
    protected DMPanel currentBannerPanel;
    protected DMButton cancelButton;
    protected DMButton prevButton;
    protected DMButton nextButton;
    protected DMButton finishButton;
    private DMButton defaultsButton;
    protected JSeparator seperatorBar;
    protected DMProgressBar progressBar;
    protected DMLabel bannerLabel;
    protected DMLabel footerLabel;
    // Threading
    protected PanelThread panelThread;
    protected boolean panelBusy;
    // Event handling
    protected DistManEventHandler eventHandler;
    // Reused layout mangers
    protected GridBagLayout gBL;
    protected GridBagConstraints gBC;
    // Images used 
    protected ImageIcon bannerImageInstall = null;
    protected ImageIcon bannerImageUninstall = null;
    protected ImageIcon titleBarIcon = null;
    private DMPanel lastAddedPanel = null;
    private JLabel lastBannerImageLabel = null;
    private DMButton lastCancelButton = null;
    private DMButton lastPrevButton = null;
    private DMButton lastDefaultsButton = null;
    private DMButton lastNextButton = null;
    private DMButton lastFinishButton = null;
    private DMProgressBar lastProgressBar = null;
    private DMLabel lastFooterLabel = null;
    private JSeparator lastSeperatorBar = null;
    private Canvas lastEmptySpace = null;
    private JPanel lastTaskListPanel = null;
    private TaskListDisplay tld = null;

    /**
     * Shows the main frame of the installation or uninstallation.
     */
    @Override
    public void start() {
        // Closing the window does not dispose it. It goes through windowClosing, so the cancel
        // prompt and the disabled-cancel rule apply.
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainFrame.show();
    } // start()

    /**
     * @param isInstaller <code>true</code> if an installation, <code>false</code> if an uninstallation.
     * @param cla Command-line arguments.
     */
    public DistManGUI (boolean isInstaller, CommandLineArgs cla) {
        super(isInstaller, cla);
        DistManGUIUtils.setLookAndFeel();

        // Set before the first panel is shown, so Next and Previous clicks that arrive during
        // startup are ignored.
        panelBusy = true;
        mainFrame = new JFrame();
        
        tld = new TaskListDisplay(DistMan.getInstallerAccess());

        // The images must load before the icon is set below; a missing title bar image makes
        // getImage() throw here.
        loadWebmethodsImages();
        
        // Fill in main frame information
        mainFrame.setIconImage(titleBarIcon.getImage());
        if(isInstaller){
            mainFrame.setTitle(DistManUtils.msg(resourceBundle, "DistMan.installMainTitle"));
        }
        else{
            mainFrame.setTitle(DistManUtils.msg(resourceBundle, "DistMan.uninstallMainTitle"));
        }
        // Width and height come from install variables as decimal strings. A missing or
        // non-numeric value makes Integer.valueOf throw NumberFormatException and the frame is
        // never built.
        String defaultWidth = (String) installerAccess.getInstallVar("distman/install/width");
        String defaultHeight = (String) installerAccess.getInstallVar("distman/install/height");
        mainFrame.setSize(Integer.valueOf(defaultWidth).intValue(), Integer.valueOf(defaultHeight).intValue());

        // Set the content pane for future adding.
        contentPane = mainFrame.getContentPane();
        
        // For clarity we start our frame off with no panels.
        currentFooterPanel = null;

        // Kick off the silent auto dismiss if needed
        startSilentDialogTerminator();

        /*  hook up ability to control background thread  */
        panelThread = new PanelThread();
        panelThread.setInstaller(isInstaller);
        panelThread.setDistMan(this);
        // Must be set before start(). As a daemon, the panel thread does not keep the JVM alive on
        // its own.
        panelThread.setDaemon(true);

        /*  GUI action event ability  */
        eventHandler = new DistManEventHandler();
        mainFrame.addWindowListener(eventHandler);
        
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
        GraphicsDevice gd = ge.getDefaultScreenDevice(); 
        GraphicsConfiguration gc = gd.getDefaultConfiguration(); 
        Rectangle screenSize = gc.getBounds(); 
        // Read after setSize, so the centering uses the configured size.
        Dimension windowSize = mainFrame.getSize();  

        // The window is centred on the default screen's bounds. For example, a 1920x1080 screen at
        // origin 0,0 and an 800x600 window give x = (1920 - 800) / 2 = 560 and y = (1080 - 600) /
        // 2 = 240.
        int winPosX = screenSize.x + (screenSize.width - windowSize.width) / 2;
        int winPosY = screenSize.y + (screenSize.height - windowSize.height) / 2;

        // A window larger than the screen gives a negative position. It is clamped to 0 so the
        // title bar stays reachable.
        if (winPosX < 0) {
          winPosX = 0;
        }
        if (winPosY < 0) {
          winPosY = 0;
        }

        mainFrame.setLocation(winPosX, winPosY);

        // Setup top panel and it's gridbaglayout
        topPanel = new DMPanel();
        topPanel.setLayout(new BorderLayout());
        DebugLog.println("DMG> topPanel is " + topPanel.hashCode());
        contentGBL = new GridBagLayout();

        // Set the content pane's layout, and add the top panel
        contentPane.setLayout(contentGBL);
        DebugLog.println("DMG> very top gridbaglayout is " + contentGBL.hashCode());

        // Layout the top panel
        contentGBC = new GridBagConstraints();
        contentGBC.anchor = GridBagConstraints.NORTHWEST;
        contentGBC.fill = GridBagConstraints.BOTH;
        contentGBC.gridx = 0;
        // Row 1 holds the installer panels. Row 0 is kept for the banner and row 2 for the footer,
        // both added in initPanels.
        contentGBC.gridy = 1;
        contentGBC.gridwidth = GridBagConstraints.REMAINDER;
        contentGBC.gridheight = 1;
        contentGBC.weightx = 1.0;
        // Only this row has vertical weight, so the installer panel takes all extra height. The
        // banner and footer rows use weighty 0.
        contentGBC.weighty = 1.0;
        contentGBC.insets = new Insets(0, 0, 0, 0);
        contentGBL.setConstraints(topPanel, contentGBC);
        contentPane.add(topPanel);

        // Start up the background thread
        panelThread.start();
    } // DistManGUI(boolean, CommandLineArgs)
    
    /**
     * Load the WebMethods image objects we need.
     */
    public void loadWebmethodsImages() {
        // Resources are loaded through the runtime class's loader, so a subclass's loader is used.
        ClassLoader classLoader = this.getClass().getClassLoader();
        // Image paths come from the client resource bundle, not the main resource bundle.
        ResourceBundle rb = installerAccess.getClientResourceBundle();
        bannerImageInstall = DistManGUIUtils.loadImage(classLoader, DistManUtils.msg(rb, "DistMan.installBannerImage"));
        bannerImageUninstall = DistManGUIUtils.loadImage(classLoader, DistManUtils.msg(rb, "DistMan.uninstallBannerImage"));
        titleBarIcon = DistManGUIUtils.loadImage(classLoader, DistManUtils.msg(rb, "DistMan.iconImage"));
    } // loadWebmethodsImages()
    
    /**
     * Framework for handling GUI events. 
     */
    protected class DistManEventHandler
        implements ActionListener, WindowListener {
      
        /**
         * Does nothing.
         * @param e The ensuing window event.
         */
        @Override
        public void windowActivated(WindowEvent e) { }
      
        /**
         * Takes various actions if the GUI window is closed.
         * @param e The ensuing window event.
         */
        @Override
        public void windowClosed(WindowEvent e) { 
          // Store the cancel off
          DistMan.installerAccess.setInstallVar("com/wm/distman/custominstall/userCancel", "true");
          // Closing the frame records a user cancel before exiting.
          Cleanup.exit();
        }
      
        /**
         * Invokes clean-up because user cancelled.
         * @param e The ensuing window event.
         */
        @Override
        public void windowClosing(WindowEvent e) {
          // If the cancel button is disabled we don't do anything, unless this is the first or last panel.
          if (DistManGUI.this.cancelButton != null && !DistManGUI.this.cancelButton.isEnabled()
                  && !DistManGUI.this.lastPanel && !DistManGUI.this.firstPanel) {
            return;
          }
          cancelInstall();
        } // windowClosing(WindowEvent)
        
        /**
         * Does nothing.
         * @param e The ensuing window event.
         */
        @Override
        public void windowDeactivated(WindowEvent e) { }
      
        /**
         * Does nothing.
         * @param e The ensuing window event.
         */
        @Override
        public void windowDeiconified(WindowEvent e) { }
        
        /**
         * Does nothing.
         * @param e The ensuing window event.
         */
        @Override
        public void windowIconified(WindowEvent e) { }
        
        /**
         * Does nothing.
         * @param e The ensuing window event.
         */
        @Override
        public void windowOpened(WindowEvent e) { }
        
        /**
         * <p>Decides what action to take based upon which GUI element was used.</p>
         * 
         * <p>Invokes cancellation on a cancel button click.
         * Invokes normal clean-up on a finish button click.
         * Moves to the next wizard panel if the next button was clicked.
         * Moves to the previous wizard panel if the previous button was clicked.</p>
         * 
         * @param evt The ensuing action event.
         */
        @Override
        public void actionPerformed(ActionEvent evt) {
          Object source = evt.getSource();
          if(source == cancelButton){
              cancelInstall();
              return;
          }
          if(source == finishButton){
            DebugLog.println("DMG> Finish Button event");
            // Finish only acts on a wizard panel, and only exits when that panel accepts.
            // Otherwise the click does nothing.
            if(currentInstallerPanelStore.type == InstallerPanelStore.WIZARD_PANEL){
                IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel)currentInstallerPanelStore.installerPanel;
                if(isInstaller()){
                    if(wizardPanel.installOkToContinue()){
                        Cleanup.exit();
                    }
                }
                else{
                    if(wizardPanel.uninstallOkToContinue()){
                        // Every branch exits. For a full Windows uninstall that is not an edit
                        // script install, the frame is hidden first.
                        if (DistManUtils.isAnyWindows()) {
                                    if(DistMan.installerAccess.isFullUninstall() && !DistMan.installerAccess.isEditScriptInstall()){ 
                                        mainFrame.setVisible(false);
                                        Cleanup.exit();
                                    } else {
                                        Cleanup.exit();
                                    }
                                    
                                } else {
                                    Cleanup.exit();
                                }           
                    }
                }
            }
            return;
          }
          // Next and Previous are dropped unless the panel thread is parked waiting and no panel
          // is being set up. Cancel and Finish are handled above these checks, so they still work
          // while a panel is busy.
          if (!panelThread.isWaiting()){
              DebugLog.println("DMG> still waiting on panel thread, ignore click");
              return;
          }
          else if (panelBusy){
              DebugLog.println("DMG> still building the GUI, ignore click");
              return;
          }
          if(source == nextButton){
              DebugLog.println("DMG> Next button pressed");
              if(currentInstallerPanelStore.type == InstallerPanelStore.WIZARD_PANEL){
                  IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel)currentInstallerPanelStore.installerPanel;
                  DebugLog.println("DMG> Calling okToContinue () on " + wizardPanel);
                  // allowNext starts true, so if the panel's check throws, the error dialog is
                  // shown and the wizard still moves forward.
                  boolean allowNext = true;
                  try{
                    if(isInstaller()){
                      allowNext = wizardPanel.installOkToContinue();                
                    }
                    else{
                      allowNext = wizardPanel.uninstallOkToContinue();               
                    }
                  }
                  catch (Exception e){
                      StringListDialog.showStringListDialog(mainFrame, new String[] { e.getClass().getName(), 
                                                                                      DistManUtils.versionIdent(installerAccess), 
                                                                                      currentInstallerPanelStore.canonicalName, 
                                                                                      currentInstallerPanelStore.className }, e, false);
                  }
                  ClientLog.println(new String[] { "DMG> okToContinue () returned ", Boolean.toString(allowNext) });
                  if(allowNext){
                    // 1 moves forward; 361 uses 0 to move back one panel.
                    DistManGUI.this.nextInstallerPanel(1);              
                  }
              }          
          }
          else if(source == prevButton){
            boolean allowPrev = true;
            try {
              allowPrev = checkOkToPrevious(currentInstallerPanelStore);
            }
            catch(Exception e){
                StringListDialog.showStringListDialog(mainFrame, 
                    new String[] { e.getClass().getName(), 
                            DistManUtils.versionIdent(installerAccess),
                            currentInstallerPanelStore.canonicalName, 
                            currentInstallerPanelStore.className }, e, false);
            }
            if(allowPrev){
              DistManGUI.this.nextInstallerPanel(0);              
            }
          }
        } // actionPerformed(ActionEvent)
        
        /**
         * Confirms with user, and performs clean-up if confirmed.
         */
        protected void cancelInstall(){
            DebugLog.println("DMG> Cancel Button event");
            // Cancel listeners hear "cancel" before the prompt is shown, and "cancelAborted" once
            // the prompt is over without an exit.
            if (DistMan.installerAccess != null
                    && DistMan.installerAccess.getCancelListeners() != null) {
                Enumeration e = DistMan.installerAccess.getCancelListeners()
                        .elements();
                while (e.hasMoreElements()) {
                    InstallerExitListener iel = (InstallerExitListener) e
                            .nextElement();
                    iel.installerExiting("cancel");
                }
            }
            // Give user chance to cancel
            if (DistMan.installerAccess != null) {
                String prompt = null;
                if (isInstaller) {
                    prompt = DistManUtils.msg(DistMan.installerAccess
                            .getClientResourceBundle(), "DistMan.cancelPrompt");
                } else {
                    prompt = DistManUtils
                            .msg(DistMan.installerAccess
                                    .getClientResourceBundle(),
                                    "DistMan.cancelUninstallPrompt");
                }
                // Only the answer value 4 records the cancel and exits. Any other answer falls
                // through to the cancelAborted notifications.
                if (InstallerDialog.yesNoQuestion(prompt) == 4) {
                    DistMan.installerAccess.setInstallVar(
                            "com/wm/distman/custominstall/userCancel", "true");
                    Cleanup.exit();
                }
            }
            if (DistMan.installerAccess != null
                    && DistMan.installerAccess.getCancelListeners() != null) {
                Enumeration e = DistMan.installerAccess.getCancelListeners()
                        .elements();
                while (e.hasMoreElements()) {
                    InstallerExitListener iel = (InstallerExitListener) e
                            .nextElement();
                    iel.installerExiting("cancelAborted");
                }
            }
          }
      
    } // inner class DistManEventHandler 
    
    /**
     * Get insets from webMethods installer defaults.
     * 
     * @param name Object name to get insets for.
     * @return The insets for the given name.
     */
    protected Insets grabInsets(String name) {
        return InstallerDefaultResources.fetchInsets(name);
    } // grabInsets(String)

    /**
     * Used to get the panel back to a known state where we don't accidentally do 
     * something we didn't intend to do.
     *
     * @param gBC The constraints to set to the new default constraints.
     */
    protected void defaultConstraints (GridBagConstraints gBC) { 
      // Set the constraints to things we are used to.
      gBC.gridx = GridBagConstraints.RELATIVE;
      gBC.gridy = GridBagConstraints.RELATIVE;
      gBC.gridwidth = 1;
      gBC.gridheight = 1;
      gBC.weightx = 0.0;
      gBC.weighty = 0.0;
      gBC.anchor = GridBagConstraints.CENTER;
      gBC.fill = GridBagConstraints.NONE;
      gBC.insets = new Insets(0,0,0,0);
      gBC.ipadx = 0;
      gBC.ipady = 0;
    } // defaultConstraints(GridBagConstraints)

   /**
    * Instantiate a new footerPanel.
    */
   protected void newFooterPanel () {
     // The old footer is taken out of the content pane first; otherwise each rebuild would leave
     // another panel in row 2.
     if (currentFooterPanel != null) {
       contentPane.remove(currentFooterPanel);
     }
     currentFooterPanel = new DMPanel();
   } // newFooterPanel()

   /**
    * Instantiate a new bannerPanel.
    */
   protected void newBannerPanel () {
     // The old banner is taken out of the content pane first; otherwise each rebuild would leave
     // another panel in row 0.
     if (currentBannerPanel != null) {
       contentPane.remove(currentBannerPanel);
     }
     currentBannerPanel = new DMPanel();
     currentBannerPanel.setForeground(InstallerDefaultResources.getBannerForeground());
     currentBannerPanel.setBackground(InstallerDefaultResources.getBannerBackground());
     // Minimum and preferred size are the same, which fixes the banner at 634x72 in a row with
     // weighty 0.
     currentBannerPanel.setMinimumSize(new Dimension(634, 72));
     currentBannerPanel.setPreferredSize(new Dimension(634, 72));
   } // newBannerPanel()
   
   /**
    * Call the methods to add the components we need to the 
    * banner region of our interface.
    *
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addBanner(GridBagLayout gBL, GridBagConstraints gBC) {
        // Order matters: the image resets the shared constraints before the link reuses them, and
        // the task list takes row 1.
        addBannerImage(gBL, gBC);
        addAboutLink(gBL, gBC);
        addTaskList(gBL, gBC);
        addBannerLabel(gBL, gBC);
    } // addBanner(GridBagLayout, GridBagConstraints)
   
   /**
    * Adds the underlined about link to the banner panel.
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   private void addAboutLink (GridBagLayout gBL, GridBagConstraints gBC){
        // The banner panel is the listener's parent; the hand cursor is set on it while the
        // pointer is over the link.
        AboutLinkListener l = new AboutLinkListener(installerAccess, currentBannerPanel);
        JLabel aboutLink;
        if(isInstaller){
            aboutLink = new JLabel(DistManUtils.msg(resourceBundle, "DistMan.aboutInstallerText"));
        }
        else{
            aboutLink = new JLabel(DistManUtils.msg(resourceBundle, "DistMan.aboutUninstallerText"));
        }
        
        //Attach underline attribute to label
        HashMap fAttrib = new HashMap();
        fAttrib.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        Font aFont = InstallerDefaultResources.fetchFont("DistMan.aboutInstallerFont");
        aFont = aFont.deriveFont(fAttrib);
        aboutLink.setFont(aFont);
        aboutLink.setForeground(Color.WHITE);
        //add mouse and key listener
        aboutLink.setFocusable(true);
        aboutLink.addKeyListener(l);
        aboutLink.addMouseListener(l);
        
        // Constraints
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.anchor = GridBagConstraints.SOUTHEAST;
        gBC.insets = new Insets(0, 0, 11, 7);
        gBL.setConstraints(aboutLink, gBC);
        currentBannerPanel.add(aboutLink, gBC);
        // Z-order 0 paints the link above the banner image that shares its cell.
        currentBannerPanel.setComponentZOrder(aboutLink, 0);
   } // addAboutLink(GridBagLayout, GridBagConstraints)

   /**
    * Add the banner image to the banner panel.
    *
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addBannerImage (GridBagLayout gBL, GridBagConstraints gBC) { 
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);
     // create a label with the image we want.  Set the parent colors to the
     // banner colors.
     JLabel bannerImageLabel = null;
     if(isInstaller){
         bannerImageLabel = new JLabel(bannerImageInstall);
     }
     else{
         bannerImageLabel = new JLabel(bannerImageUninstall);
     }
     bannerImageLabel.setForeground(InstallerDefaultResources.getBannerForeground());
     bannerImageLabel.setBackground(InstallerDefaultResources.getBannerBackground());
     
     // Setup the constraints for the layout for the label with the 
     // image in it.
     gBC.anchor = GridBagConstraints.WEST;
     gBC.gridx = 0;  // first column
     gBC.gridy = 0;  // first row
     gBC.gridheight = 1;
     gBC.weightx = 1.0;
     gBC.insets = grabInsets("DistMan.bannerImageInsets");
     gBL.setConstraints(bannerImageLabel, gBC);
     if(lastBannerImageLabel != null){
         currentBannerPanel.remove(lastBannerImageLabel);
     }
     currentBannerPanel.add(bannerImageLabel, gBC);
     lastBannerImageLabel = bannerImageLabel;
   } // addBannerImage(GridBagLayout, GridBagConstraints)

   /**
    * Add the task list panel for the current installer panel to the banner panel.
    * 
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addTaskList(GridBagLayout gBL, GridBagConstraints gBC){
       // Set the constraints to things we are used to.
       defaultConstraints(gBC);
       
       if(lastTaskListPanel != null){
           currentBannerPanel.remove(lastTaskListPanel);
       }
       
       // The task list is built for the current installer panel, so a store must already be set.
       // The banner is rebuilt for every panel.
       lastTaskListPanel = tld.createTaskListPanel(currentInstallerPanelStore.installerPanel);
 
       // Setup the constraints for the layout of the task list panel.
       gBC.anchor = GridBagConstraints.WEST;
       gBC.fill = GridBagConstraints.HORIZONTAL;
       gBC.gridx = 0;  // first column
       gBC.gridy = 1;  // second row
       gBC.gridheight = 1;
       gBC.weightx = 1.0;
       gBC.weightx = 0.0d; 
       gBC.insets = InstallerDefaultResources.fetchInsets("DistMan.taskListInsets");
       gBL.setConstraints(lastTaskListPanel, gBC);
       // 634 matches the banner panel's fixed width.
       lastTaskListPanel.setMinimumSize(new Dimension(634, 31));
       lastTaskListPanel.setPreferredSize(new Dimension(634, 31));
       // The constraints were registered with setConstraints above, so a plain add is enough.
       currentBannerPanel.add(lastTaskListPanel); // Constraints were already set on the layout with setConstraints().
   } // addTaskList()
    
   /**
    * Creates the banner label; it is not added to the banner panel.
    * 
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addBannerLabel (GridBagLayout gBL, GridBagConstraints gBC) {
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);
     // The banner label is created here but not placed in the banner. It reaches the panels
     // through installerAccess.setBannerLabel.
     bannerLabel = new DMLabel();
   } // addBannerLabel(GridBagLayout, GridBagConstraints)

   /**
    * Add the cancel button to the footer panel.
    *
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addCancelButton (GridBagLayout gBL, GridBagConstraints gBC) { 
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);
     // Create new button, add it's action listener, via
     // an inner class.
     cancelButton = new DMButton(DistManUtils.msg(resourceBundle, "DistMan.cancelButton"));
     cancelButton.addActionListener(eventHandler);
     // getInputMap() is the when-focused map, so Enter activates only the focused button. The
     // forwarded event's source is this button, which lets the event handler tell the buttons
     // apart by source.
     cancelButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cancel");
     cancelButton.getActionMap().put("cancel",  new AbstractAction(){
          @Override
          public void actionPerformed(ActionEvent e) {
            eventHandler.actionPerformed(e);
            }
        });
     // Buttons are recreated on every rebuild, so installerAccess must be given the new instance
     // each time.
     installerAccess.setCancelButton(cancelButton);
     // Setup the layout for the button.
     gBC.anchor = GridBagConstraints.EAST;
     gBC.weightx = 0.0;
     // The right inset of 6 applies because cancel is always the last button in the row.
     gBC.insets = new Insets(2,6,6,6);
     gBL.setConstraints(cancelButton, gBC);
     if(lastCancelButton != null){
         currentFooterPanel.remove(lastCancelButton);
     }
     currentFooterPanel.add(cancelButton);
     lastCancelButton = cancelButton;
   } // addCancelButton(GridBagLayout, GridBagConstraints)
  
   /**
    * This method will add the previous button (as embedded class variable) and the requisite
    * event handler for the wPG Installer Wizard.
    * 
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addPrevButton (GridBagLayout gBL, GridBagConstraints gBC) {
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);
     prevButton = new DMButton(DistManUtils.msg(resourceBundle, "DistMan.prevButton"));
     prevButton.addActionListener(eventHandler);
     prevButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "prev");
     prevButton.getActionMap().put("prev",  new AbstractAction(){
          @Override
          public void actionPerformed(ActionEvent e) {
            eventHandler.actionPerformed(e);
            }
        });
     installerAccess.setPrevButton(prevButton);
     // Setup the layout for the button.
     gBC.anchor = GridBagConstraints.EAST;
     gBC.weightx = 0.0;
     gBC.insets = new Insets(2,6,6,0);
     gBL.setConstraints(prevButton, gBC);
     if(lastPrevButton != null){
         currentFooterPanel.remove(lastPrevButton);
     }
     currentFooterPanel.add(prevButton);
     lastPrevButton = prevButton;
   } // addPrevButton(GridBagLayout, GridBagConstraints)

   /**
    * Adds the restore defaults button to the footer panel. The button starts out invisible.
    * 
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addRestoreDefaultsButton (GridBagLayout gBL, GridBagConstraints gBC) {
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);
     ClientLog.println("DMG> add invisible restore defaults button");
     defaultsButton = new DMButton(DistManUtils.msg(resourceBundle, "DistMan.restoreDefaultsButton"));   
     defaultsButton.addActionListener(eventHandler);
     defaultsButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "defaults");
     defaultsButton.getActionMap().put("defaults",  new AbstractAction(){
          @Override
          public void actionPerformed(ActionEvent e) {
            // as a click, so that every listener of the button hears it
            ((DMButton) e.getSource()).doClick();
            }
        });
     // Starts hidden; the button becomes visible only when something calls setVisible(true) on it.
     defaultsButton.setVisible(false);
     installerAccess.setRestoreDefaultsButton(defaultsButton);

     // Setup the layout for the button.
     gBC.anchor = GridBagConstraints.WEST;
     gBC.weightx = 0.0;
     gBC.insets = new Insets(2,6,6,0);
     gBL.setConstraints(defaultsButton, gBC);
     if(lastDefaultsButton != null){
         currentFooterPanel.remove(lastDefaultsButton);
     }
     currentFooterPanel.add(defaultsButton);
     lastDefaultsButton = defaultsButton;
   } // addRestoreDefaultsButton(GridBagLayout, GridBagConstraints)

   /**
    * This method will add the next button (as embedded class variable) and the requisite
    * event handler for the wPG Installer Wizard.
    * 
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addNextButton (GridBagLayout gBL, GridBagConstraints gBC) {
     DebugLog.println("DMG> addNextButton");
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);
     // Crete the button and add an event listner
     nextButton = new DMButton(DistManUtils.msg(resourceBundle, "DistMan.nextButton"));
     installerAccess.setNextButton(nextButton);
     nextButton.addActionListener(eventHandler);
     nextButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
     nextButton.getActionMap().put("next",  new AbstractAction(){
              @Override
              public void actionPerformed(ActionEvent e) {
                eventHandler.actionPerformed(e);
                }
            });

     gBC.anchor = GridBagConstraints.EAST;
     gBC.weightx = 0.0;
     gBC.insets = new Insets(2,6,6,0);
     gBL.setConstraints(nextButton, gBC);
     if(lastNextButton != null){
         currentFooterPanel.remove(lastNextButton);
     }
     currentFooterPanel.add(nextButton);
     lastNextButton = nextButton;
   } // addNextButton(GridBagLayout, GridBagConstraints)

   /**
    * Places a Finish button in the bottom bar of the webMethods Installer
    * Wizard.  See <code>addCancelButton() or addPrevButton()</code> for an similar method to this method.
    * 
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    * @param addBorder <code>true</code> if the button is the last one in the row and gets a right inset.
    */
   protected void addFinishButton (GridBagLayout gBL, GridBagConstraints gBC, boolean addBorder) {
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);
     finishButton = new DMButton(DistManUtils.msg(resourceBundle, "DistMan.finishButton"));
     installerAccess.setFinishButton(finishButton);
     finishButton.addActionListener(eventHandler);
     finishButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finish");
     finishButton.getActionMap().put("finish",  new AbstractAction(){
              @Override
              public void actionPerformed(ActionEvent e) {
                eventHandler.actionPerformed(e);
                }
            });

     gBC.anchor = GridBagConstraints.EAST;
     gBC.weightx = 0.0;
     // A 6 pixel right inset matches the cancel button's edge when finish ends the row.
     if(addBorder){
         gBC.insets = new Insets(2,6,6,6);
     }
     else{
         gBC.insets = new Insets(2,6,6,0);
     }
     gBL.setConstraints(finishButton, gBC);
     if(lastFinishButton != null){
         currentFooterPanel.remove(lastFinishButton);
     }
     currentFooterPanel.add(finishButton);
     lastFinishButton = finishButton;
   } // addFinishButton(GridBagLayout, GridBagConstraints, boolean)

   /**
    * Add a progress bar to the footer panel.
    *
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addProgressBar (GridBagLayout gBL, GridBagConstraints gBC) {
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);
     // The range is 0 to 100. The bar's model clamps larger values, so a group total above 100
     // shows as full.
     progressBar = new DMProgressBar(SwingConstants.HORIZONTAL,0,100);
     progressBar.setValue(0);
     
     gBC.anchor = GridBagConstraints.WEST;
     gBC.fill = GridBagConstraints.HORIZONTAL;
     gBC.weightx = 1.0;
     // REMAINDER ends the footer row. The progress bar, footer label and separator each get their
     // own row, and the buttons start a new row below them.
     gBC.gridwidth = GridBagConstraints.REMAINDER; // takes up entire row for alignment
     gBC.insets = new Insets(2,6,2,6);
     
     gBL.setConstraints(progressBar, gBC);
     if(lastProgressBar != null){
         currentFooterPanel.remove(lastProgressBar);
     }
     currentFooterPanel.add(progressBar);
     lastProgressBar = progressBar;
   } // addProgressBar(GridBagLayout, GridBagConstraints)

   /**
    * Adds a label to the footer of the wPG Installer Wizard.
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
   protected void addFooterLabel(GridBagLayout gBL, GridBagConstraints gBC) {
     // Set the constraints to things we are used to.
     defaultConstraints(gBC);

     footerLabel = new DMLabel();
         
     gBC.anchor = GridBagConstraints.WEST;
     gBC.fill = GridBagConstraints.HORIZONTAL;
     gBC.weightx = 1.0;
     gBC.gridwidth = GridBagConstraints.REMAINDER; // takes up entire row
     gBC.insets = new Insets(2,2, 2, 2);
     gBL.setConstraints(footerLabel, gBC);
     if(lastFooterLabel != null){
         currentFooterPanel.remove(lastFooterLabel);
     }
     currentFooterPanel.add(footerLabel);
     lastFooterLabel = footerLabel;
   } // addFooterLabel(GridBagLayout, GridBagConstraints)

   /**
    * Adds a horizontal separator to the footer panel.
    * @param gBL The gridbaglayout used to layout the object.
    * @param gBC The gridbagconstraints used to add the object.
    */
    protected void addSeparator(GridBagLayout gBL, GridBagConstraints gBC ){
        // Set the constraints to things we are used to.
        defaultConstraints(gBC);
        seperatorBar = new JSeparator(SwingConstants.HORIZONTAL);
        seperatorBar.setName("seperatorBar");
        seperatorBar.setRequestFocusEnabled(false);
        
        gBC.anchor = GridBagConstraints.NORTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weightx = 1.0;
        gBC.insets = new Insets(4,2,4,2);

        gBL.setConstraints(seperatorBar, gBC);
        if(lastSeperatorBar != null){
            currentFooterPanel.remove(lastSeperatorBar);
        }
        currentFooterPanel.add(seperatorBar);
        lastSeperatorBar = seperatorBar;
    } // addSeparator(GridBagLayout, GridBagConstraints)
    
    /**
     * Adds an empty spacer in front of the footer buttons.
     * @param gBL The gridbaglayout used to layout the object.
     * @param gBC The gridbagconstraints used to add the object.
     */
    protected void addEmptySpace(GridBagLayout gBL, GridBagConstraints gBC){
        // Set the constraints to things we are used to.
        defaultConstraints(gBC);
        //Add empty space
        Canvas emptySpace = new Canvas();
        gBC.anchor = GridBagConstraints.CENTER;
        // The empty space takes all extra width, which pushes the buttons after it to the right
        // edge.
        gBC.weightx = 1.0;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.insets = new Insets(6,6,6,0);
        gBL.setConstraints(emptySpace, gBC);
        if(lastEmptySpace != null){
            currentFooterPanel.remove(lastEmptySpace);
        }
        currentFooterPanel.add(emptySpace);
        lastEmptySpace = emptySpace;
    } // addEmptySpace(GridBagLayout, GridBagConstraints)

   /**
    * Initalize our panels.  Note that in this version of the code drop and 
    * start over.
    * 
    * @param bannerPanel <code>true</code> if this is a banner panel.
    */
   protected void initBannerFooterPanels (boolean bannerPanel) {
     // Initialize our footer and banner with new layouts, kill the old objects.
     if (bannerPanel) {
       // Only the footer is always rebuilt; the banner is replaced only when asked for.
       newBannerPanel();
     }
     newFooterPanel();

   } // initBannerFooterPanels(boolean)
   
   /**
    * Adds a progress bar, footer label, separator and buttons as needed for how this panel works.
    * @param gBL The gridbaglayout used to layout the objects.
    * @param gBC The gridbagconstraints used to add the objects.
    * @param addProgressBar <code>true</code> to add a progress bar.
    * @param addFooterLabel <code>true</code> to add a footer label.
    * @param addSeparator <code>true</code> to add a separator.
    * @param addPrevButton <code>true</code> to add a previous button.
    * @param addNextButton <code>true</code> to add a next button.
    * @param addCancelButton <code>true</code> to add a cancel button.
    * @param addFinishButton <code>true</code> to add a finish button.
    */
   protected void addFooterPanelElements(GridBagLayout gBL, GridBagConstraints gBC,
           boolean addProgressBar, boolean addFooterLabel, boolean addSeparator,
           boolean addPrevButton, boolean addNextButton, boolean addCancelButton,
           boolean addFinishButton ){
       if (addProgressBar) {
           addProgressBar(gBL,gBC);
       }
       if (addFooterLabel) {
           addFooterLabel(gBL,gBC);
       }
       if (addSeparator){
           addSeparator(gBL,gBC);
       }

       // The hidden restore defaults button exists only in wizard panel footers.
       if (currentInstallerPanelStore.type == InstallerPanelStore.WIZARD_PANEL){
           addRestoreDefaultsButton(gBL, gBC);
       }    
       // Components are added in order with relative grid positions, so the button row reads left
       // to right: restore defaults, empty space, previous, next, finish, cancel.
       addEmptySpace(gBL, gBC);
       if(addPrevButton){
           addPrevButton(gBL, gBC);
       }
       if(addNextButton){
           addNextButton(gBL, gBC);
       }
       if(addFinishButton){
           // Finish gets the right-hand inset only when it is the last button, with no cancel
           // after it.
           if(addCancelButton){
               addFinishButton(gBL, gBC, false);
           }
           else{
               addFinishButton(gBL, gBC, true);
           }
       }
       if(addCancelButton){
           addCancelButton(gBL, gBC);
       }
       
   } // addFooterPanelElements(GridBagLayout, GridBagConstraints, boolean, boolean, boolean, boolean, boolean, boolean, boolean)

   /**
    * Actually add the banner and footer panel and their needed children, resulting
    * in a displayable layout.
    * 
    * @param bannerPanel <code>true</code> if this is a banner panel,
    * which needs to be displayed, too.
    * @param progressBar <code>true</code> if the panel should display a progress bar.
    * @param footerLabel <code>true</code> if the panel should display a footer label.
    * @param separator <code>true</code> if the panel should display a separator.
    * @param prevButton <code>true</code> if the panel should display a previous button.
    * @param nextButton <code>true</code> if the panel should display a next button.
    * @param cancelButton <code>true</code> if the panel should display a cancel button.
    * @param finishButton <code>true</code> if the panel should display a finish button.
    */
   protected void initPanels (boolean bannerPanel, boolean progressBar,
           boolean footerLabel, boolean separator,
           boolean prevButton, boolean nextButton, 
           boolean cancelButton, boolean finishButton) { 
     // Now call the routines above to get entries added
     // to our banner.
     initBannerFooterPanels(bannerPanel);

     GridBagLayout gBL = new GridBagLayout();
     GridBagConstraints gBC = new GridBagConstraints();

     // The banner has its own layout and constraints, so the banner and footer setups cannot
     // disturb each other's constraints.
     GridBagLayout gBLBanner = new GridBagLayout();
     GridBagConstraints gBCBanner = new GridBagConstraints();    

     if (bannerPanel) {
         currentBannerPanel.setLayout(gBLBanner);
         addBanner(gBLBanner, gBCBanner);
     }
     currentFooterPanel.setLayout(gBL);
     addFooterPanelElements(gBL, gBC, progressBar, footerLabel, separator,
             prevButton, nextButton, cancelButton, finishButton);


     // Now drop them back into the contentPane.
     if (bannerPanel) {
       // contentGBC is shared with the top panel and footer setup, so every field is set again
       // here. The banner goes in row 0 with no vertical weight.
       contentGBC.anchor = GridBagConstraints.WEST;
       contentGBC.fill = GridBagConstraints.HORIZONTAL;
       contentGBC.gridx = 0;
       contentGBC.gridy = 0;
       contentGBC.gridwidth = GridBagConstraints.REMAINDER;
       contentGBC.gridheight = 1;
       contentGBC.weightx = 1.0;
       contentGBC.weighty = 0.0;
       contentGBC.insets = new Insets(0,0,0,0);
       contentGBL.setConstraints(currentBannerPanel, contentGBC);
       contentPane.add(currentBannerPanel);
     }

     // Layout the footer panel
     contentGBC.anchor = GridBagConstraints.SOUTH;
     contentGBC.fill = GridBagConstraints.HORIZONTAL;
     contentGBC.gridx = 0;
     contentGBC.gridy = 2;
     contentGBC.gridwidth = GridBagConstraints.REMAINDER;
     contentGBC.gridheight = 1;
     contentGBC.weightx = 1.0;
     contentGBC.weighty = 0.0;
     contentGBC.insets = new Insets(0,0,0,0);
     contentGBL.setConstraints(currentFooterPanel, contentGBC);
     contentPane.add(currentFooterPanel);

     // Set the panels just added to display
     if (bannerPanel) {
       currentBannerPanel.setVisible(true);
     }
     currentFooterPanel.setVisible(true);
     // Validate after adding so the content pane lays out the new banner and footer.
     contentPane.validate();
   } // initPanels(boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
   
   /**
    * Footer with previous, next and cancel buttons.
    * @param bannerPanel <code>true</code> if a banner panel.
    */
   protected void setCancelPrevNextPanel (boolean bannerPanel) { 
     DebugLog.println("DMG> setCancelPrevNextPanel");
     initPanels(bannerPanel, false, true, true, true, true, true, false);
   } // setCancelPrevNextPanel(boolean)

   /**
    * Footer with next and cancel buttons, no previous button.
    * @param bannerPanel <code>true</code> if a banner panel.
    */
   protected void setCancelNextPanel (boolean bannerPanel) { 
     DebugLog.println("DMG> setCancelNextPanel");
     initPanels(bannerPanel, false, true, true, false, true, true, false);
   } // setCancelNextPanel(boolean)

   /**
    * Footer with only the cancel button.
    * @param bannerPanel <code>true</code> if a banner panel.
    */
   protected void setCancelPanel (boolean bannerPanel) { 
     DebugLog.println("DMG> setCancelPanel");
     initPanels(bannerPanel, false, true, true, false, false, true, false);
   } // setCancelPanel(boolean)
   
   /**
    * Footer with the finish button, plus the cancel button for an edit script install.
    * @param bannerPanel <code>true</code> if a banner panel.
    */
   protected void setFinishPanel (boolean bannerPanel) { 
     DebugLog.println("DMG> setFinishPanel");
     // Cancel appears next to Finish only for an edit script install.
     initPanels(bannerPanel, false, true, true, false, false, 
                installerAccess.isEditScriptInstall(), 
                true);
   } // setFinishPanel(boolean)

   /**  
    * Set the panels up to display the DMProgressBar instead.
    * @param bannerPanel <code>true</code> if a banner panel.
    */
   protected void setProgressBarPanel (boolean bannerPanel) { 
     DebugLog.println("DMG> setProgressBarPanel");
     initPanels(bannerPanel, true, true, true, false, false, true, false);
   } // setProgressBarPanel(boolean)
  
   /**
    * Starts, once, the thread that ends a non-interactive run showing an error dialog
    * after the script error seconds (-1: never).
    */
   private void startSilentDialogTerminator() {
        // Runs only for non-interactive runs with a set error timeout (-1 means none), and only if
        // no terminator exists yet. That lets both the constructor and every panel change call
        // this safely.
        if (DistMan.installerAccess != null
            && !DistMan.installerAccess.isInteractiveInstall()
            && DistMan.installerAccess.getScriptErrorSeconds() != -1
            && DistMan.installerAccess.getSilentDialogTerminator() == null) {
            DebugLog.println("DMGUI> launching SilentDialogTerminator");
            SilentDialogTerminator sdt = new SilentDialogTerminator(DistMan.installerAccess.getScriptErrorSeconds());
            try {
                DistMan.installerAccess.setSilentDialogTerminator(sdt);
            } catch (IllegalAccessException iae) {
                DebugLog.println("DMGUI> " + iae);
            }
            sdt.start();
        }
   }

   /**
    * Called internally to the class from the thread object to 
    * update our view with the next installer panel to present the
    * user.  Wizard, action/progress, progress group and condition panels
    * each have different display requirements for what is shown along
    * the bottom.
    * 
    * @param panelDirection 1 to move forward, 0 to move backward.
    */
   @Override
   void nextInstallerPanel(int panelDirection) {
        silentBackwardsCheck(panelDirection);
        // the Advanced Options dialog may have made the run silent
        startSilentDialogTerminator();
        firstPanel = true;
        lastPanel = false;
        boolean keepGoing = true;
        // Each pass moves one panel. The loop ends when a wizard, action or progress group panel
        // reports it has been displayed, or at the non-interactive end-stage return below.
        while (keepGoing) {
            // The task list highlight follows the panel being left, before the next panel is
            // fetched.
            if (tld != null && currentInstallerPanelStore != null) {
                tld.setTaskIndex(currentInstallerPanelStore.installerPanel);
            }
            
            // In a non-interactive install, validate the current wizard panel before moving on.
            if (!installerAccess.isInteractiveInstall() && currentInstallerPanelStore != null) {
                // A non-interactive run validates the panel it is leaving. A refusal or an
                // exception ends the run with status 1.
                if (currentInstallerPanelStore.type == InstallerPanelStore.WIZARD_PANEL && panelIsEnabledCheck()) {
                    IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel)currentInstallerPanelStore.installerPanel;
                    DebugLog.println("DMG> GO installOkToContinue call on" + currentInstallerPanelStore.className);
                    try {
                        if (isInstaller()) {
                            if (!wizardPanel.installOkToContinue()) {
                                Cleanup.exit(1);
                            }
                        } else if (!wizardPanel.uninstallOkToContinue()) {
                            Cleanup.exit(1);
                        }
                    } catch (Exception e) {
                        StringListDialog.showStringListDialog(mainFrame, new String[] { e.getClass().getName(),
                                                                                        DistManUtils.versionIdent(installerAccess),
                                                                                        currentInstallerPanelStore.canonicalName,
                                                                                        currentInstallerPanelStore.className}, e, false);
                        Cleanup.exit(1);
                    }
                }
            }
            DebugLog.println("DMG> 1> revert install? " + installerAccess.isRevertInstall());
            DebugLog.println("DMG> 2> current panel last panel? " + installerPanelManager.currentInstallerPanelIsLast());
            DebugLog.println("DMG> 3> current panel stage is InstallEnd? " + ((currentInstallerPanelStore != null && currentInstallerPanelStore.stage == InstallerPanelStore.INSTALLEND_STAGE)? "true" : "false" ));
            
            // A revert install exits as soon as it reaches the last panel of the install end
            // stage.
            if(installerAccess.isRevertInstall() &&
                    installerPanelManager.currentInstallerPanelIsLast() &&
                    currentInstallerPanelStore != null &&
                    currentInstallerPanelStore.stage == InstallerPanelStore.INSTALLEND_STAGE){
                DebugLog.println("DMG> exiting because this is a revert install and we hit the last panel");
                Cleanup.exit();
            }
            
            // A non-interactive install stops at the last panel of the installer end stage.
            if (!installerAccess.isInteractiveInstall() 
                && installerPanelManager.currentInstallerPanelIsLast() 
                && currentInstallerPanelStore != null 
                && currentInstallerPanelStore.stage == InstallerPanelStore.INSTALLEND_STAGE) {
                DebugLog.println("DMG> waiting for installer to exit");
                return;
            }
            ClientLog.println(new String[] { "DMG> GO forward? ", 
                                             Integer.toString(panelDirection) });
    
            // Collect the silent options of the panel we are leaving and hide it.
            if (currentInstallerPanelStore != null && currentInstallerPanelStore.panel != null) {
                if (silentInstallManager == null) {
                    silentInstallManager = installerAccess.getSilentInstallManager();
                }
                DebugLog.println("DMG> SIM: " + silentInstallManager);
                // Silent options are read from the panel being left before it is hidden and
                // replaced.
                panelGetSilentOptions();
                currentInstallerPanelStore.panel.setVisible(false);
            }
        
            if (grabNextPanel(panelDirection)) {
                if(!panelIsEnabledCheck()){
                    DebugLog.println("DMG> panelIsEnabledCheck failed, skip");
                    // A disabled panel is skipped in the same direction without being shown.
                    continue;
                }
                if (currentInstallerPanelStore.panel == null) {
                    // A panel container is created on demand, so installerAccess.setPanel never
                    // receives null for it.
                    currentInstallerPanelStore.panel = new DMPanel();
                }
    
                // Now decide what to do based on what type of panel we 
                // are visit the panel.
                switch(currentInstallerPanelStore.type){
                case InstallerPanelStore.WIZARD_PANEL:
                    DebugLog.println("DMG> WIZARD PANEL");
                    // Leaving a progress group through any other panel type resets the group.
                    // Returning to a group then recalculates the unit size and starts progress at
                    // 0.
                    inProgressGroup = false;
                    keepGoing = displayWizardPanel(firstPanel, lastPanel);
                    break;
                case InstallerPanelStore.ACTION_PANEL:
                case InstallerPanelStore.PROGRESS_PANEL:
                    DebugLog.println("DMG> ACTION/PROGRESS PANEL");
                    inProgressGroup = false;
                    keepGoing = displayActionPanel();
                    break;
                case InstallerPanelStore.PROGRESSGROUP_PANEL:
                    DebugLog.println("DMG> PROGRESS GROUP PANEL");
                    keepGoing = displayProgressGroupPanel();
                    break;
                case InstallerPanelStore.CONDITION_PANEL:
                    DebugLog.println("DMG> CONDITION PANEL");
                    inProgressGroup = false;
                    // A condition panel shows nothing. It only sets the direction for the next
                    // pass of the loop: true goes forward, false goes back one panel.
                    if (executeConditionPanel()) {
                        panelDirection = 1;   // go forward
                    } else {
                        panelDirection = 0; // jump back one panel
                    }
                    // Do not need a new panel for this
                    keepGoing = true;
                    break;
                }
            }
        }
   } // nextInstallerPanel(int)

   
   /**
    * Display the incoming wizard panel.
    * 
    * @param firstPanel <code>true</code> if this is the first panel.
    * @param lastPanel <code>true</code> if this is the last panel.
    * @return <code>false</code> if the panel has been displayed, <code>true</code> to move on.
    */
   protected boolean displayWizardPanel (boolean firstPanel, boolean lastPanel) {
     // The return is inverted: false means the panel is now shown, true means the caller should
     // move on.
     boolean keepGoing = false;
     // Cast to type for interface in here again, as documented no better place to hide that.
     IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel)currentInstallerPanelStore.installerPanel;
     installerAccess.setPanel(currentInstallerPanelStore.panel);
     newBannerPanel();
     
     // The first panel has no previous button.
     if (firstPanel) {
         setCancelNextPanel(true);
     } 
                  
     // A NoGoBackType panel shows the previous button, but disabled.
     else if (DistManUtils.flagEnabled(currentInstallerPanelStore.flags, "NoGoBackType") && !lastPanel) {
         setCancelPrevNextPanel(true);
         installerAccess.getPrevButton().setEnabled(false);
     } 
     
     else if  (lastPanel) {
         // Set the panel up for the last panel
         setFinishPanel(true);
     }
     
     // If this is not the first, last or need to do NoGoBackType path then we are a general case traveler.
     else {
         setCancelPrevNextPanel(true);
     }
     
     // The footer label is hidden for wizard panels.
     footerLabel.setVisible(false);
     
     // Used for actions and progress panels.
     installerAccess.setProgressBar(null);
     // Only a GUI install hands the footer controls to the installer access.
     if(!isConsoleInstall){
         installerAccess.setPrevButton(prevButton);
         installerAccess.setNextButton(nextButton);
         installerAccess.setFooterLabel(footerLabel);
         installerAccess.setBannerLabel(bannerLabel);
     }
     mainFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     try{
        if(isInstaller()){
            DebugLog.println("DMG> installSetupUI begin");
            // panelBusy is cleared only when setup returns normally. If setup throws, it stays
            // true and later Next and Previous clicks are ignored.
            panelBusy = true;
            try {
                keepGoing = wizardPanel.installSetupUI();
            }
            finally {
                mainFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            panelBusy = false;
            DebugLog.println("DMG> installSetupUI end");
        }
        else{
            DebugLog.println("DMG> uninstallSetupUI begin");
            panelBusy = true;
            try {
                keepGoing = wizardPanel.uninstallSetupUI();
            }
            finally {
                mainFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            panelBusy = false;
            DebugLog.println("DMG> uninstallSetupUI end");
        }
     }
     catch (Exception e){
         mainFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         StringListDialog.showStringListDialog(mainFrame, new String[] { e.getClass().getName(), 
                                                                         DistManUtils.versionIdent(installerAccess), 
                                                                         currentInstallerPanelStore.canonicalName, 
                                                                         currentInstallerPanelStore.className }, e, false);
         keepGoing = false;
     }
     // Resets the cursor on every path, including the exception path.
     mainFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
     if (keepGoing && !isConsoleInstall) {
         if (currentInstallerPanelStore.panel != null) {
             DebugLog.println("DMG> " + currentInstallerPanelStore.className + " has " + currentInstallerPanelStore.panel.getComponentCount() + " children");
             // A wizard panel whose setup returned true but added no components counts as not
             // displayed, so the loop moves on to the next panel.
             if (currentInstallerPanelStore.panel.getComponentCount() == 0) {
                 keepGoing = false;
             }
         }
     }
     // Help keyboard transition from panel to panel.
     if (nextButton != null) {
         nextButton.requestFocus();
     }
     else if (finishButton != null) {
         finishButton.requestFocus();
     }

     
     // Commit panel
     if (keepGoing) {
         if (!isConsoleInstall) {
             // Only one installer panel is in the top panel at a time. The previous one is removed
             // before the new one takes the centre.
             if(lastAddedPanel != null){
                 topPanel.remove(lastAddedPanel);
             }
             topPanel.add(currentInstallerPanelStore.panel);
             DistManGUIUtils.fixPanelGUI(currentInstallerPanelStore.installerPanel, contentPane);
             currentInstallerPanelStore.panel.setVisible(true);
             contentPane.validate();
             lastAddedPanel = currentInstallerPanelStore.panel;
            DistManGUIUtils.labelComponentTree(contentPane, currentInstallerPanelStore.className);
            DistManGUIUtils.debugComponentTree(contentPane);
         }

         /*  tell thread to move on, if it's already blocked  */
         panelThread.setCurrentInstallerPanelStore(currentInstallerPanelStore);
    
         /*  wake up the waiting panel thread  */
         synchronized(panelThread){
            panelThread.notify();
         }
         
         return false;
     }
     else {
         return true;
     }
   } // displayWizardPanel(boolean, boolean)

   /**
    * Displays the current action or progress panel with a progress bar in the footer
    * and hands it to the panel thread.
    * 
    * @return <code>false</code> if the panel has been displayed, <code>true</code> to move on.
    */
   protected boolean displayActionPanel(){
       DebugLog.println("DMG> displayActionPanel");
       boolean keepGoing = false;
       
       IInstallerActionPanel actionPanel = (IInstallerActionPanel)currentInstallerPanelStore.installerPanel;
       
       installerAccess.setPanel(currentInstallerPanelStore.panel);
       newBannerPanel();
       setProgressBarPanel(true);
       // Action panels receive the progress bar, but no navigation buttons, because prev and next
       // are set to null.
       installerAccess.setProgressBar(progressBar);
       
       installerAccess.setPrevButton(null);
       installerAccess.setNextButton(null);
       installerAccess.setFooterLabel(footerLabel);
       installerAccess.setBannerLabel(bannerLabel);
       try{
           if(isInstaller()){
               DebugLog.println("DMG> actionPanel.installSetupUI start");
               panelBusy = true;
               keepGoing = actionPanel.installSetupUI();
               panelBusy = false;
               DebugLog.println("DMG> actionPanel.installSetupUI done");
               
           }
           else{
               panelBusy = true;
               keepGoing = actionPanel.uninstallSetupUI();
               panelBusy = false;
           }
       }
       catch(Exception e){
           StringListDialog.showStringListDialog(mainFrame, new String[] { e.getClass().getName(), 
                                                                           DistManUtils.versionIdent(installerAccess), 
                                                                           currentInstallerPanelStore.canonicalName, 
                                                                           currentInstallerPanelStore.className }, e, false);
           keepGoing = false;
       }
       if (keepGoing) {
           if(lastAddedPanel != null){
               topPanel.remove(lastAddedPanel);
           }
           topPanel.add(currentInstallerPanelStore.panel, BorderLayout.CENTER);
           DistManGUIUtils.fixPanelGUI(currentInstallerPanelStore.installerPanel, contentPane);
           currentInstallerPanelStore.panel.setVisible(true);
           contentPane.validate();
           lastAddedPanel = currentInstallerPanelStore.panel;
           DistManGUIUtils.labelComponentTree(contentPane, currentInstallerPanelStore.className);
           DistManGUIUtils.debugComponentTree(contentPane);

           /*  Tell the background thread to go ahead...  */
           panelThread.setProgressBar(progressBar);
           panelThread.setCurrentInstallerPanelStore(currentInstallerPanelStore);
           
           /*  wake up the waiting panel thread  */
           synchronized (panelThread) {
               DebugLog.println("DMG> action panel notify");
               panelThread.notify();
           }
           
           return false;
           
       } else { // Can't keep going so return true
           return true;
       }
   } // displayActionPanel()
   
   /**
    * Called in the case that the incoming panel is a ProgressGroup panel type.
    * On entering a progress group the size of one work unit on the progress bar
    * is calculated; after each panel the progress bar position is advanced by the
    * panel's work units.
    * 
    * @return <code>true</code> if the installer should continue on to the next panel, <code>false</code> if the panel has been displayed.
    */
   protected boolean displayProgressGroupPanel(){
       int panelWorkUnits = 0;
       double workUnitPerProgress = 0;
       boolean retVal = false;
       
       DebugLog.println("DMG> We have hit a PG Panel");

       IInstallerProgressGroupPanel progressPanel = (IInstallerProgressGroupPanel)currentInstallerPanelStore.installerPanel;

       installerAccess.setPanel(currentInstallerPanelStore.panel);
       
       newBannerPanel();
       
       // Get the work units from the panels we are using and 
       // assign them.
       try{
           if(isInstaller()){
               panelWorkUnits = progressPanel.getInstallWorkUnits();
           }
           else{
               panelWorkUnits = progressPanel.getUninstallWorkUnits();
           }
       }
       catch(Exception e){
           StringListDialog.showStringListDialog(mainFrame, new String[] { e.getClass().getName(), 
                                                                           DistManUtils.versionIdent(installerAccess), 
                                                                           currentInstallerPanelStore.canonicalName, 
                                                                           currentInstallerPanelStore.className }, e, false);
           // By setting work units to 0 we should skip it in the count.
           panelWorkUnits = 0;
       }
       DebugLog.println("DMG> Panel work units: "+ Integer.valueOf(panelWorkUnits));

       // If this was not a progress group panel before then setup some useful
       // calculation values
       if(!inProgressGroup){
           DebugLog.println("Calculate progressbar update increment size");
           numWorkUnits = calculateWorkUnits();
           workProgressGroupUnitSize = calculateProgressGroupUnitSize(numWorkUnits);
           inProgressGroup = true;
           progressBarProgress = 0;
           DebugLog.println("DMG> workProgressGroupUnitSize is " + Double.valueOf(workProgressGroupUnitSize));

       }

       // runtime progress panel stuff
       boolean keepGoing = false;
       setProgressBarPanel(true);
       // Shows the total progress from the group's earlier panels when this panel's footer is
       // rebuilt.
       progressBar.setValue(progressBarProgress);
       installerAccess.setProgressBar(progressBar);
       installerAccess.setPrevButton(null);
       installerAccess.setNextButton(null);
       installerAccess.setFooterLabel(footerLabel);
       installerAccess.setBannerLabel(bannerLabel);
       try{
           // Call the setup Routine to kickoff the actoin
           if(isInstaller()){
               panelBusy = true;
               keepGoing = progressPanel.installSetupUI();
               panelBusy = false;
           }
           else{
               panelBusy = true;
               keepGoing = progressPanel.uninstallSetupUI();
               panelBusy = false;
           }
       }
       catch(Exception e){
           StringListDialog.showStringListDialog(mainFrame, new String[] { e.getClass().getName(), 
                                                                           DistManUtils.versionIdent(installerAccess), 
                                                                           currentInstallerPanelStore.canonicalName, 
                                                                           currentInstallerPanelStore.className }, e, false);
           keepGoing = false;
       }
       if (keepGoing) {
           if(lastAddedPanel != null){
               topPanel.remove(lastAddedPanel);
           }
           topPanel.add(currentInstallerPanelStore.panel, BorderLayout.CENTER);
           DistManGUIUtils.fixPanelGUI(currentInstallerPanelStore.installerPanel, contentPane);
           currentInstallerPanelStore.panel.setVisible(true);
           contentPane.validate();
           lastAddedPanel = currentInstallerPanelStore.panel;
           DistManGUIUtils.labelComponentTree(contentPane, currentInstallerPanelStore.className);
           DistManGUIUtils.debugComponentTree(contentPane);
           // Hand the unit size to the thread before waking it, so it can move the bar by this
           // panel's units.
           panelThread.setProgressGroupUnitSize(workProgressGroupUnitSize);
           panelThread.setProgressBar(progressBar);
           panelThread.setCurrentInstallerPanelStore(currentInstallerPanelStore);
           
           /*  wake up the waiting panel thread  */
           DebugLog.println("DMG> panelThread notify");
           synchronized (panelThread){
               panelThread.notify();
           }
           retVal = false;
       }
       else { // Can't keep going so return true
           retVal = true;
       }
       
       // Progress for this group panel is added after the bar was set, so the bar shows where this
       // panel starts. The advance happens even when the panel is skipped or its work units failed
       // to load. For example, a unit size of 2.5 and 7 work units give 17.5, which the int cast
       // truncates to 17. Each panel is truncated on its own, so three panels worth 0.6 each add
       // nothing.
       double panelWorkUnitsDouble = Integer.valueOf(panelWorkUnits).doubleValue();
       // Set start point for this progress timing group
       double groupIncrement = panelWorkUnitsDouble * workProgressGroupUnitSize;
       // Stuff the progress bar.
       progressBarProgress = progressBarProgress + (int)groupIncrement;
       return retVal;   
   } // displayProgressGroupPanel()
   
   
   
   /**
    * Call the condition panel implementing class's install/uninstall execute method.
    * 
    * @return <code>true</code> to go forward, <code>false</code> to go back one panel.
    */
   protected boolean executeConditionPanel(){
       boolean retVal;
       
       IInstallerConditionPanel conditionPanel = (IInstallerConditionPanel)currentInstallerPanelStore.installerPanel;
       
       installerAccess.setPanel(currentInstallerPanelStore.panel);
       
       try{
           // Run the condition
           if(isInstaller()){
               retVal = conditionPanel.installExecute();
           }
           else{
               retVal = conditionPanel.uninstallExecute();
           }
       }
       catch(Exception e){
           StringListDialog.showStringListDialog(mainFrame, new String[] { e.getClass().getName(), 
                                                                           DistManUtils.versionIdent(installerAccess), 
                                                                           currentInstallerPanelStore.canonicalName, 
                                                                           currentInstallerPanelStore.className }, e, false);
           // A condition that throws is treated as true, so the wizard keeps going forward rather
           // than jumping back.
           retVal = true;
       }
       return retVal;
   } // executeConditionPanel()

   private void testDialog () {
     Component topComponent = null;
     JPanel dialogPanel = new DMPanel();
     GridBagLayout gBL = new GridBagLayout();
     GridBagConstraints gBC = new GridBagConstraints();
     dialogPanel.setLayout(gBL);
     DMLabel questionLabel = new DMLabel("snargle warfle blarfle goop blergh glooply fleeply garply bar far zippy good?");
     topComponent = new DMLabel("noobly flooby oobly garple zhizzly fizzly izzle bloop bloop bloop bloop bloop blerp");
     gBC.gridx = 0;
     gBC.gridy = 0;
     gBC.gridwidth = GridBagConstraints.REMAINDER;
     gBC.gridheight = 1;
     gBC.fill = GridBagConstraints.BOTH;
     gBC.weightx = 1.0f;
     gBC.weighty = 1.0f;
     gBC.insets = new Insets(6,6,6,6);
     gBL.setConstraints(topComponent, gBC);
     dialogPanel.add(topComponent);
     gBC.gridx = 0;
     gBC.gridy = 1;
     gBC.gridwidth = GridBagConstraints.REMAINDER;
     gBC.gridheight = 1;
     gBC.fill = GridBagConstraints.HORIZONTAL;
     gBC.weightx = 1.0f;
     gBC.weighty = 0.0f;
     gBC.insets = new Insets(6,6,6,6);
     gBL.setConstraints(questionLabel, gBC);
     dialogPanel.add(questionLabel);
     
     String[] options = {"yes", "no"};

     Frame[] tempFrame = Frame.getFrames();    
     DMOptionPane.showOptionDialog(tempFrame.length > 0 ? tempFrame[0] : null, 
                                              dialogPanel,
                                              "title",
                                              DMOptionPane.YES_NO_OPTION,
                                              DMOptionPane.WARNING_MESSAGE,
                                              null,     //do not use a custom Icon
                                              options,  //the titles of buttons
                                              options[0]); //default button title
   } // testDialog()
  
   /**
    * Inner class to handle click on "aboutInstaller" string in banner panel.
    */
   private static class AboutLinkListener
       extends LabelURLListener {
       
       /**
        * @param inAccess Install access.
        * @param inParent Incoming parent.
        */
       public AboutLinkListener(IInstallerAccess inAccess, Component inParent){
           super(inAccess, inParent, null);
       }
       
       /**
        * Launches the about dialog.
        * @param mEvent The mouse event.
        */
       @Override
       public void mouseClicked(MouseEvent mEvent){
           mEvent.consume();
           launchAboutDialog();
       }
       /**
        * Changes cursor when entering the screen area for the about text.
        * @param mEvent The mouse event.
        */
       @Override
       public void mouseEntered(MouseEvent mEvent){
           mEvent.consume();
           parent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
       }
       /**
        * Changes cursor when exiting the screen area for the about text.
        * @param mEvent The mouse event.
        */
       @Override
       public void mouseExited(MouseEvent mEvent){
           mEvent.consume();
           parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
       }
       /**
        * Launches the about dialog if enter or space is pressed.
        * @param kEvent The key event.
        */
       @Override
       public void keyPressed(KeyEvent kEvent){
           // Both key code and key character are checked, so Enter and Space work whichever the
           // platform fills in.
           if(kEvent.getKeyCode() == KeyEvent.VK_ENTER || kEvent.getKeyChar() == '\n' ||
              kEvent.getKeyCode() == KeyEvent.VK_SPACE || kEvent.getKeyChar() == ' '){
               kEvent.consume();
               launchAboutDialog();
           }
       }
       
       /**
        * Launches the about dialog, unless not interactive install, in which
        * case does nothing.
        */
       private void launchAboutDialog(){
           // Non-interactive runs never open the about dialog.
           if(installerAccess.isInteractiveInstall()){
               AboutInstallerDialog aid = new AboutInstallerDialog();
               aid.showDialog(parent);
           }
       }
   } // inner class AboutLinkListener
   
   /**
    * Used to determine whether this is an invocation of DistManGUI
    * install core or uninstall core.
    * @return <code>true</code> if an installer, <code>false</code> if an uninstaller.
    */
   boolean isInstaller(){
       // Requires currentInstallerPanelStore to be set. Before that, the code uses the isInstaller
       // field instead.
       return currentInstallerPanelStore.installerAccess.isInstaller();
   } // isInstaller()

} // class DistManGUI
