/*
 * Collects the username and password for an install and, when a server chooser is available, lets
 * the user pick a product family and a release. It then maps the release to a server URL and
 * stores everything as install variables. isInstallPanelEnabled caches the server list (is2) and
 * the command-line arguments (cla), which later methods dereference, so it must run first.
 * installInit and installSetupGUI show or build the widgets. installExecute applies command-line
 * switches and runs console prompts, and installOkToContinue validates the input and records it
 * through setUserPass and setServerData. Shared state includes currentFamily, currentSuiteVersion,
 * the parallel version arrays and prevServerChooser, which decides when the server lists are
 * rebuilt.
 */
package com.wm.distman.install;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.im.InputContext;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* The <code>UserPassWizardPanel</code> class is used by the InstallWizard
* to get the user's username and password.  As a wizard panel
* it extends <code>GenericInstallerWizardPanel</code>
*
*/

public class UserPassWizardPanel extends GenericInstallerWizardPanel implements ListSelectionListener {

	//FIELDS
	protected DMTextField	 	usernameField;
	protected DMPasswordField 	passwordField;
	protected DMLabel 	serverDescription;
	protected JLabel	productsLabel;
	protected JLabel    releaseLabel;
	protected DMLabel 	descriptionLabel;
	private DMLabel 	progressLabel;
	/**
	 * productsList shows the family display strings and versionList shows the release display
	 * strings of the current family. Index i in each list lines up with index i of the matching
	 * array.
	 */
	private JList productsList, versionList;
	private JPanel borderPanel1, borderPanel2;
    /**
     * Set the first time selectDefaults resizes borderPanel2, so the minimum-size calculation
     * happens at most once per panel instance.
     */
    private boolean borderPanel2Adjusted = false;
	protected JCheckBox sslBox;
	/**
	 * These hold the working credentials and URL. They can come from the silent setters, stored
	 * install variables, the -user and -pass switches, or the widgets, and installOkToContinue
	 * commits the final values.
	 */
	protected String username, password, serverURLString;
	/**
	 * Answers from the interactive console prompts in installExecute; installOkToContinue reads
	 * them only for interactive console installs.
	 */
	protected String consoleUsername,consolePassword;
	/**
	 * families and familyDisplays are parallel arrays sorted by display string in
	 * initServerSuiteVersions; getFamilyIndex searches families.
	 */
	private String currentFamily, families[], familyDisplays[];
	/**
	 * Remembered version index per family, in the same order as families; valueChanged saves into
	 * it and restores from it when the user switches families.
	 */
	private int defaultVersionIndexes[];
	/**
	 * Parallel arrays of internal release ids and their display strings: all releases on a console
	 * install, otherwise only the releases of currentFamily.
	 */
	protected String serverSuiteVersions[], serverSuiteDisplayVersions[];
	/**
	 * Highest release count of any family, used by selectDefaults to give the version list enough
	 * height for the largest family.
	 */
	private int largestDisplayVersionCount;
	protected String currentSuiteVersion;
	/**
	 * manageSSLOption and the SSL checkbox row act only when this is true; sslChecked holds the
	 * wanted protocol, https when true.
	 */
	protected boolean sslOption = false;
	protected boolean sslChecked = false;
	/**
	 * 0-based release index chosen in the console table; setServerData uses it instead of the list
	 * selection on console installs.
	 */
	protected int consoleSuiteVersionIndex;
	private CommandLineArgs cla;
	/**
	 * Compared with the current isServerChooserAvail result in installExecute; the server lists
	 * are rebuilt only when availability has changed since the panel was last left.
	 */
	private boolean prevServerChooser = false; //Set in installOkToPrevious() and installOkToContinue()
	private InstallerServers2 is2;

	public String getSilentUsername ()
	{
		return username;
	}

	/**
	 * On a non-interactive console install, installOkToContinue exits with status 1 unless both
	 * the username and the password have been set, here or from stored install variables.
	 */
	public void setSilentUsername (String username)
	{
		this.username = username;
	}

	public String getSilentPassword ()
	{
		return password;
	}

	public void setSilentPassword (String password)
	{
		this.password = password;
	}

	public String getSilentServerURL ()
	{
		return serverURLString;
	}

	/**
	 * A non-null URL set here makes isServerChooserAvail return false for edit-script installs.
	 */
	public void setSilentServerURL (String serverURLString)
	{
		DebugLog.println ("UPWP> setSilentServerURL = " + serverURLString);
		this.serverURLString = serverURLString;
	}

	@Override
	public boolean isUninstallPanelEnabled ()
	{
		return false;
	}

	@Override
	public boolean isInstallPanelEnabled ()
	{
		// Besides answering whether the panel is enabled, this caches is2 and cla for the rest of
		// the class; isServerChooserAvail calls cla.getURLBase() without a null check.
		is2 = installerAccess.getInstallerServers2();
		if (is2 == null) // no server list available from the installer
			is2 = new InstallerServers2(true);

		cla = installerAccess.getCommandLineArgs();

		// disable the user/password panel for image reader and revert installs
		if (!installerAccess.isImageReaderInstall()
			&&
			!installerAccess.isRevertInstall())
			return true;
		else
			return false;
	}

	@Override
	public boolean isConsoleEnabled ()
	{
		return true;
	}

	@Override
	public boolean isSilentEnabled ()
	{
		return true;
	}

	@Override
	public boolean installInit ()
	{
		// A non-null versionList means the chooser widgets were built earlier, so they only need
		// their visibility switched.
		if (isServerChooserAvail()) {
        	DebugLog.println ("UPWP> II: isServerChooserAvail: true");
			// If the server chooser components were never built,
			// force the GUI to be generated again.
			if (!(versionList == null)) {
        		DebugLog.println ("UPWP> setVisible true");
				serverDescription.setVisible (true);
				productsLabel.setVisible (true);
				releaseLabel.setVisible (true);
				productsList.setVisible (true);
				versionList.setVisible (true);
				borderPanel1.setVisible (true);
				borderPanel2.setVisible (true);
				sslBox.setVisible (true);
				// Invalidating and then validating the installer panel makes the layout account
				// for the components that were just made visible again.
				installerAccess.getPanel().invalidate();
				installerAccess.getPanel().validate();
			} else {
                DebugLog.println ("UPWP> setGUI false");
				guiCreated = false;
			}
		} else {
			DebugLog.println ("UPWP> II: isServerChooserAvail: false");
			// When the chooser is not available the widgets are only hidden, not removed, so they
			// can be shown again on a later visit.
			if (!(versionList == null)) {
        		DebugLog.println ("UPWP> setVisible false");
				serverDescription.setVisible (false);
				productsLabel.setVisible (false);
				releaseLabel.setVisible (false);
				productsList.setVisible (false);
				versionList.setVisible (false);
				borderPanel1.setVisible (false);
				borderPanel2.setVisible (false);
				sslBox.setVisible (false);
			}
		}

    	// Credentials stored by setUserPass on an earlier pass replace the current values, so
    	// going back and returning to this panel shows what was last accepted. If access is
    	// refused, the current values stay.
    	try {
			String storedUsername =
				(String) installerAccess.getInstallVar(
					"com/wm/distman/install/username");
			if (storedUsername != null) {
				username = storedUsername;
			}
			String storedPassword =
				(String) installerAccess.getInstallVar(
					"com/wm/distman/install/password");
			if (storedPassword != null) {
				password = storedPassword;
			}
		} catch (IllegalAccessException iae) {
		}

		return true;
	}

	@Override
	public boolean installSetupGUI ()
	{
		DebugLog.println ("UPWP> installSetupGUI");
		// Every component is removed and rebuilt on each call. The chooser widgets are created
		// before the layout code below, because borderPanel1 takes its background from
		// versionList.
		installerAccess.getPanel().removeAll();
		GridBagLayout gBL = new GridBagLayout();
		GridBagConstraints gBC = new GridBagConstraints();

	serverDescription =
			new DMLabel (DistManUtils.msg(installerAccess.
					getClientResourceBundle(),
				"UserPassWizardPanel.serverDescriptText"));

        if (isServerChooserAvail()) {
            DebugLog.println ("UPWP> installSetupGUI: add server chooser");

            // This must run before updateVersionList and selectDefaults, which read families,
            // familyDisplays and serverSuiteDisplayVersions.
            initServerSuiteVersions();


            versionList = new JList();
            // Force single selection, for ListSelectionListener interface
            versionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            versionList.setLayoutOrientation(JList.VERTICAL);
            versionList.setVisibleRowCount(-1);

            productsList = new JList();
            // Force single selection, for ListSelectionListener interface
            productsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            productsList.setLayoutOrientation(JList.VERTICAL);
            productsList.setVisibleRowCount(-1);
            // Only the products list has a listener; the chosen release is read straight from
            // versionList when the user continues.
            productsList.addListSelectionListener(this);

            sslBox = new JCheckBox(msg("UserPassWizardPanel.sslCheckBox"));

            // On the first build borderPanel2 is still null, so selectDefaults skips its
            // minimum-size adjustment here.
            updateVersionList(true);
            selectDefaults();
        }

        // Init mode reads the protocol of the command-line URL base into sslChecked and the
        // checkbox. It runs after sslBox is created so the checkbox can be updated, and it does
        // nothing when sslOption is false.
        manageSSLOption(true);

		productsLabel =
			new JLabel (DistManUtils.msg(installerAccess.
                  getClientResourceBundle(),
            "UserPassWizardPanel.productsLabel"));
		DistManUtils.setDefaultFont (false, productsLabel);

		releaseLabel =
			new JLabel (DistManUtils.msg(installerAccess.
                  getClientResourceBundle(),
            "UserPassWizardPanel.platformLabel"));
		DistManUtils.setDefaultFont (false, releaseLabel);

		descriptionLabel =
			new DMLabel (DistManUtils.
				msg(installerAccess.getClientResourceBundle(),
				    "UserPassWizardPanel.userPassDescriptText"));
		DistManUtils.setDefaultFont (false, descriptionLabel);

		// With the chooser shown, the description text is replaced by its production variant.
		if (isServerChooserAvail()) {
			descriptionLabel.setText
				(DistManUtils.
					msg(installerAccess.getClientResourceBundle(),
					"UserPassWizardPanel.userPassProductionDescriptText"));
			}

		JLabel usernameLabel =
			new JLabel (DistManUtils.msg(installerAccess.
			getClientResourceBundle(),
				"UserPassWizardPanel.usernameLabel"));

		DistManUtils.setDefaultFont (false, usernameLabel);


		JLabel passwordLabel =
			new JLabel (DistManUtils.
				msg(installerAccess.getClientResourceBundle(),
                	"UserPassWizardPanel.passwordLabel"));
		DistManUtils.setDefaultFont (false, passwordLabel);

		// 30 is the default size for the length of username/password text
		// fields
		int usernameFieldWidth = 30;
		// The width comes from the resource bundle as a column count. For example "40" gives 40
		// columns, while a missing or non-numeric value keeps 30.
		String usernameFieldWidthString = DistManUtils.
			msg(installerAccess.getClientResourceBundle(),
				"UserPassWizardPanel.usernameTextWidth");
			if (usernameFieldWidthString != null) {
			try {
				usernameFieldWidth =
					Integer.parseInt(usernameFieldWidthString);
			} catch (NumberFormatException nfe) {
			} // Just use the default if there are problems
		}
		int passwordFieldWidth = 30;
		String passwordFieldWidthString = DistManUtils.
			msg(installerAccess.getClientResourceBundle(),
				"UserPassWizardPanel.passwordTextWidth");
		if (passwordFieldWidthString != null) {
			try {
				passwordFieldWidth =
					Integer.parseInt(passwordFieldWidthString);
			} catch (NumberFormatException nfe) {
			} // Just use the default if there are problems
		}

		usernameField = new DMTextField (username, usernameFieldWidth);
		usernameField.setRequestFocusEnabled(true);

    // Input methods stay enabled for the username on Linux
    if (!DistManUtils.isLinux())
       usernameField.enableInputMethods(false);

		// Fixing the minimum size at the preferred size stops GridBagLayout from shrinking the
		// field to nothing when space is short.
		usernameField.setMinimumSize (usernameField.getPreferredSize());

		// Turning off input-method composition means typed characters reach the field directly.
		// Input methods that cannot do this throw UnsupportedOperationException, which is ignored.
		try {
			InputContext icUID = usernameField.getInputContext ();
			if (icUID!=null && icUID.isCompositionEnabled())
				icUID.setCompositionEnabled (false); 
			else
				DebugLog.println("**** UserPassWizardPanel, Either usernameField.getInputContext() returned null, or CompositionEnabled is false.");
		} catch (UnsupportedOperationException uoe) {
			// the input method does not support turning composition off
		} catch (Exception e) {
			DebugLog.println(10, e.getLocalizedMessage());
		}

		passwordField = new DMPasswordField (password, passwordFieldWidth);
		passwordField.setEchoChar ('*');

		passwordField.enableInputMethods(false);

		// The username field's preferred size is used here, so both fields get the same minimum
		// size even if their configured widths differ.
		passwordField.setMinimumSize (usernameField.getPreferredSize());

		// The username field's listener is given the password field; the password field's listener
		// is given the Next button with the flag true. What each key does is defined in
		// UserPassWizardPanelKeyListener.
		usernameField.addKeyListener (
			new UserPassWizardPanelKeyListener (passwordField, false));

		passwordField.addKeyListener (
			new UserPassWizardPanelKeyListener (installerAccess,
							    installerAccess.getNextButton(),
							    true));

		try {
			InputContext icPASS=passwordField.getInputContext ();
			if (icPASS!=null && icPASS.isCompositionEnabled())
				icPASS.setCompositionEnabled (false);
			else
				DebugLog.println("**** UserPassWizardPanel, Either passwordField.getInputContext() returned null, or CompositionEnabled is false.");
		} catch (UnsupportedOperationException uoe) {
			// the input method does not support turning composition off
		} catch (Exception e) {
			DebugLog.println(10, e.getLocalizedMessage());
		}

		// One constraints object is reused for every component, so a value set for one component
		// carries over to the next unless it is reset. For example, the ipadx and ipady of 6 set
		// for the list panels stay in force until the SSL row sets them back to 0.
		topPanel.setLayout (gBL);

	gBC.gridx = 0;
	gBC.gridy = 0;

	// Chooser rows: the server description spans row 0, and row 1 holds the products label, the
	// products list, the release label and the version list in columns 0 to 3.
	if (isServerChooserAvail()) {
		// Server Description
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx = 1.0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (6, 6, 6, 6);
		gBL.setConstraints (serverDescription, gBC);
		topPanel.add (serverDescription);

		// Products Label
		gBC.anchor = GridBagConstraints.NORTHEAST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 0;
		gBC.gridy++;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.weightx = 0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (6, 20, 6, 6);
		gBL.setConstraints (productsLabel, gBC);
		topPanel.add (productsLabel);

		// productsList placed inside a border, with that border
        //  same color and type as other fields
        borderPanel1 = new JPanel();
        // The list panels borrow the username field's border and the list background, so the
        // framed lists look like the text fields.
        borderPanel1.setBorder(usernameField.getBorder());
        borderPanel1.add(productsList);
        Color listColor = versionList.getBackground();
        borderPanel1.setBackground(listColor);
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridx++;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.ipadx = 6;
        gBC.ipady = 6;
        gBC.insets = new Insets (6, 6, 6, 6);
        gBL.setConstraints (borderPanel1, gBC);
        topPanel.add (borderPanel1);

		// Versions Label
		gBC.anchor = GridBagConstraints.NORTHEAST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx++;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.weightx = 0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (0, 6, 0, 0);
		gBL.setConstraints (releaseLabel, gBC);
		topPanel.add (releaseLabel);

		// versionList placed inside a border, with that border
        //  same color and type as other field
        borderPanel2 = new JPanel();
        borderPanel2.setLayout( new BorderLayout() );
        borderPanel2.setBorder(usernameField.getBorder());
        // In the WEST region the list keeps its natural width and stays left-aligned inside its
        // frame.
        borderPanel2.add(versionList, BorderLayout.WEST);
        borderPanel2.setBackground(listColor);
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridx++;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.ipadx = 6;
        gBC.ipady = 6;
        gBC.insets = new Insets (6, 6, 6, 6);
        gBL.setConstraints (borderPanel2, gBC);
        topPanel.add (borderPanel2);

		}

		// row labeled 'descriptionLabel'
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.gridx = 0;
		gBC.gridy++;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx = 1.0;
		gBC.weighty = 0.0;
		// The top inset of 18 separates the credentials block from the chooser rows above it.
		gBC.insets = new Insets (18, 6, 6, 6);
		gBL.setConstraints (descriptionLabel, gBC);
		topPanel.add (descriptionLabel);

		// row labeled 'usernameLabel' and 'usernameField'
		gBC.anchor = GridBagConstraints.NORTHEAST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 0;
		gBC.gridy++;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.weightx = 0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (6, 20, 6, 6);
		gBL.setConstraints (usernameLabel, gBC);
		topPanel.add (usernameLabel);
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 1;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx = 0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (6, 6, 6, 6);
		gBL.setConstraints (usernameField, gBC);
		topPanel.add (usernameField);

		// row labeled 'passwordLabel' and 'passwordField'
		gBC.anchor = GridBagConstraints.NORTHEAST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 0;
		gBC.gridy++;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.weightx = 0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (6, 20, 6, 6);
		gBL.setConstraints (passwordLabel, gBC);
		topPanel.add (passwordLabel);
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 1;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx = 0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (6, 6, 16, 6);
		gBL.setConstraints (passwordField, gBC);
		topPanel.add (passwordField);

        // Constraints are set for the checkbox either way, and gridy still advances, but the
        // checkbox is added only when sslOption is true.
        if (isServerChooserAvail()) {
		    gBC.anchor = GridBagConstraints.NORTHWEST;
		    gBC.fill = GridBagConstraints.NONE;
		    gBC.gridx = 0;
		    gBC.gridy++;
		    gBC.gridwidth = GridBagConstraints.REMAINDER;
		    gBC.gridheight = 1;
		    gBC.weightx = 0.0;
		    gBC.weighty = 0.0;
		    gBC.ipadx = 0;
		    gBC.ipady = 0;
		    gBC.insets = new Insets (6, 6, 6, 6);
		    gBL.setConstraints (sslBox, gBC);
			if (sslOption)
		    	topPanel.add (sslBox);
        }

		// Starts empty; ProgressThread writes the wait message here if the server lists take more
		// than a second to load.
		progressLabel = new DMLabel();
		progressLabel.setText("");
		progressLabel.setFont(InstallerDefaultResources.getDefaultBoldFont());
		// row labeled 'progressLabel'
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.gridx = 0;
		gBC.gridy++;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx = 0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (6, 6, 6, 6);
		gBL.setConstraints (progressLabel, gBC);
		topPanel.add (progressLabel);

		// an "empty" panel that always occupies all "remaining" space in
		// the panel
		// this is what keeps the other components from compressing
		// themselves lower than their preferred sizes
		DMPanel dummyPanel = new DMPanel();
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.BOTH;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.gridy++;
		gBC.weightx = 1.0;
		gBC.weighty = 1.0;
		gBC.insets = new Insets (0, 0, 0, 0);
		gBL.setConstraints (dummyPanel, gBC);
		topPanel.add (dummyPanel);


		return true;
	}

	@Override
	public boolean installExecute ()
	{

		// Command-line -user and -pass values override anything stored; the text fields are
		// updated only when there is a GUI.
		String userCmdLine = installerAccess.getCommandLineSwitch("user");
		String passCmdLine = installerAccess.getCommandLineSwitch("pass");

		if (userCmdLine != null) {
			username = userCmdLine;
			if (!consoleInstall)
				usernameField.setText(username);
		}

		if (passCmdLine != null) {
			password = passCmdLine;
			if (!consoleInstall)
				passwordField.setText(password);
		}

		// Next and Previous stay disabled while the server data may still be loading; the last
		// block of this method enables them again.
		if (!consoleInstall) {
			DistManGUIUtils.
				updateGenericComponent (null, new Boolean(false),
							   	installerAccess.getNextButton());
			DistManGUIUtils.
				updateGenericComponent (null, new Boolean(false),
							   installerAccess.getPrevButton());
		}

		// The thread shows the wait message only if setStopThread(true) has not been called within
		// its one-second delay.
		ProgressThread pt  = new ProgressThread (installerAccess,
												 progressLabel);
		pt.start();

		/*
		 * Interactive console install: choose the server first,
		 * then query the username and password.
		 */
		if (consoleInstall && installerAccess.isInteractiveInstall()) {
			// Example: on a first visit with the chooser available, true differs from the initial
			// false, so the lists are loaded and the user picks a release. On a later visit with
			// unchanged availability, the release prompt is skipped and the earlier choice is
			// kept.
			if (isServerChooserAvail() != prevServerChooser) {
				initServerSuiteVersions();
				selectDefaults();
				pt.setStopThread(true);
				getConsoleServers();
			}
			pt.setStopThread(true);
			// The SSL state is taken again from the command-line URL, and the root warning is
			// shown before the credential prompts. The current username and password are offered
			// as defaults.
			manageSSLOption(true);
            displayRootWarning();
			System.out.println("") ;
			System.out.println(msg("UserPassWizardPanel.userPassDescriptText"));
			consoleUsername = Console.TextQuery(msg("UserPassWizardPanel.userPassComfortTextCONS"),
				msg("UserPassWizardPanel.usernameLabel"),
				username);
			consolePassword = Console.PasswordQuery(null,
				msg("UserPassWizardPanel.passwordLabel"),
				password);
		} else if (consoleInstall && isServerChooserAvail()) {
			// an unattended console run (-dumpProductTree) takes the first release
			initServerSuiteVersions();
			pt.setStopThread(true);
		}

		if (!consoleInstall) {

			// The GUI path rebuilds the lists and selections only when chooser availability has
			// changed, as in the console branch.
			if (isServerChooserAvail() != prevServerChooser) {
				ClientLog.println("UPWP> reset info");
				initServerSuiteVersions();
				updateVersionList(true);
				selectDefaults();
			}

		    // Let third-party userPassWizardPanelKeyListener handle NEXT
			usernameField.requestFocus();
		}

		// Stops the wait message, clears the progress label and enables both navigation buttons
		// again.
		if (!consoleInstall) {
			pt.setStopThread(true);
			DistManGUIUtils.
				updateGenericComponent (new String(""), null,
						progressLabel);
			DistManGUIUtils.
				updateGenericComponent (null, new Boolean(true),
						installerAccess.getNextButton());
			DistManGUIUtils.
				updateGenericComponent (null, new Boolean(true),
						installerAccess.getPrevButton());
		}
		return true;
	}

	public boolean installOkToPrevious() {
        // Recording availability here lets the next installExecute skip rebuilding the lists when
        // nothing has changed.
        prevServerChooser = isServerChooserAvail();
		return true;
	}

	@Override
	public boolean installOkToContinue ()
	{
		// Read username, password obtained by this panel
		// If "" or null then warn
		String newUsername = null;
		String newPassword = null;
		// Where the credentials come from depends on the mode. Interactive console uses the prompt
		// answers. Non-interactive console uses the values set earlier and exits with status 1 if
		// either is null. The GUI reads the widgets.
		if (consoleInstall) {
			if (installerAccess.isInteractiveInstall()) {
				newUsername = consoleUsername;
				newPassword = consolePassword;
			} else {
				newUsername = username;
				newPassword = password;
				if ((newUsername == null) || (newPassword == null )) {
					System.out.println(
							DistManUtils.msg(installerAccess.
								getClientResourceBundle(),
								"UserPassWizardPanel.invalidScriptFile"));
					Cleanup.exit (1);
				}
			}
		} else {
			newUsername = usernameField.getText ();
			// getPassword returns a char array, which is turned into a String to match the other
			// sources.
			newPassword = new String (passwordField.getPassword ());
			// the release can be deselected (ctrl-click): ask for one
			if (isServerChooserAvail() && versionList.getSelectedIndex() < 0) {
				DistManGUIUtils.displayWarning (msg("UserPassWizardPanel.serverDescriptText"));
				return false;
			}
		}

		// An empty username is rejected but an empty password is accepted; only a null password
		// fails. Interactive installs show a warning and stay here, while other installs report an
		// error and exit with status 1.
		if ((newUsername == null) || (newUsername.equals (""))
			|| (newPassword == null)) {
			String msg = DistManUtils.
				msg(installerAccess.getClientResourceBundle(),
				"UserPassWizardPanel.blankUsernameError");
			if (installerAccess.isInteractiveInstall()) {
				DistManGUIUtils.displayWarning (msg);
				return false;
			} else {
				DistManGUIUtils.displayError (msg);
				Cleanup.exit (1);
			}
		}

		// The values are committed only after validation. They are then stored, the server data is
		// applied, and chooser availability is recorded for the next visit.
		password = newPassword;
		username = newUsername;
		setUserPass (username, password);

		setServerData();

        displayRootWarning();

		prevServerChooser = isServerChooserAvail();

		return true;
	}

	/**
	 * These keys are the ones installInit reads, so the accepted credentials are restored when the
	 * user returns to this panel.
	 */
	protected void setUserPass (String newUsername, String newPassword) {
		// Now set distman/username and distman/password accordingly
		try {
			installerAccess.setInstallVar (
				"com/wm/distman/install/username",
				newUsername,
				0);

			installerAccess.setInstallVar (
				"com/wm/distman/install/password",
				newPassword,
				0);
		} catch (IllegalAccessException iae) {
			// nothing useful can be done here
		}
	}

	/**
	 * URL precedence: a command-line URL base wins. Otherwise, with the chooser, the fastest URL
	 * for the selected release is used. Otherwise serverURLString is kept as set, for example by
	 * setSilentServerURL.
	 */
	protected void setServerData () {

		if (cla.getURLBase() != null) {
			serverURLString = cla.getURLBase();
			ClientLog.println (new String[] { "UPWP> CLA override serverURLString with ", serverURLString });
		}
		else if (isServerChooserAvail()) {
			int i;
			// installOkToContinue has already refused a GUI continue with no selection, so the
			// list index is not negative here.
			if (installerAccess.isConsoleInstall())
				i = consoleSuiteVersionIndex;
			else
				i = versionList.getSelectedIndex();

			currentSuiteVersion = serverSuiteVersions[i];
			DebugLog.println ("UPWP> currentSuiteVersion == " + currentSuiteVersion);
			serverURLString = is2.getFastestURLString (currentSuiteVersion);
		}
		DebugLog.println ("UPWP> serverURLString == " + serverURLString);

		String setting = null;
		try {
			// The URL base reaches DSConnect before the early return, so it is applied even when
			// no chooser was used.
			installerAccess.getDSConnect().setURLBase (serverURLString);

			if (!isServerChooserAvail())
				return;


			// The suite and version install variables are read from the server that is2 assigns to
			// the chosen release; they are written only when the chooser is available.
			String server = is2.getServer(currentSuiteVersion);
			String suite = is2.getProperty(currentSuiteVersion, server, "suite");
			String version = is2.getProperty(currentSuiteVersion, server, "version");

			setting = "distman/install/suite";
			installerAccess.setInstallVar (setting, suite);
			DebugLog.println ("UPWP> Setting " + setting + " to: " + suite);

			setting = "distman/install/version";
			installerAccess.setInstallVar (setting, version);
			DebugLog.println ("UPWP> Setting " + setting + " to: " + version);

			setting = "distman/install/base";
			installerAccess.setInstallVar (setting, serverURLString);
			DebugLog.println ("UPWP> Setting " + setting + " to: " + serverURLString);

		} catch (IllegalAccessException iae) {
			DebugLog.println (0,
				"IllegalAccessException in UserPassWizardPanel while setting " +
				setting + ": " + iae);
		}

		// Runs after DSConnect has the new URL, so the checkbox choice can rewrite that URL's
		// protocol.
		manageSSLOption (false);
	}


	/**
	 * The chooser is hidden for an edit-script install that already has a URL, a silent non-edit
	 * install, a command-line URL base, or an image-reader install. The result is computed on
	 * every call, so it can change once serverURLString or cla changes.
	 */
	protected boolean isServerChooserAvail() {
		ClientLog.println (new String[] {
			"UPWP> isServerChooserAvail cla.URL: ",
			cla.getURLBase(),
			" serverURLString: ",
			serverURLString,
			" si: " ,
			Boolean.toString(installerAccess.isSilentInstall()),
			" ei: ",
			Boolean.toString(installerAccess.isEditScriptInstall()),
			" ri: ",
			Boolean.toString(installerAccess.isImageReaderInstall())
		});

	    DebugLog.println ("AIPT> cla object: " + cla.hashCode());

		if (installerAccess.isEditScriptInstall()
            && serverURLString != null)
			return false;

		if (installerAccess.isSilentInstall()
            && !installerAccess.isEditScriptInstall())
			return false;

		if (cla.getURLBase() != null)
			return false;

		if(installerAccess.isImageReaderInstall())
			return false;

		DebugLog.println ("UPWP> isServerChooserAvail: YES");
		return true;
	}


	protected void initServerSuiteVersions()
	{
		// Console installs list the releases of every family from the no-argument lookups and
		// return early; family data is only needed for the GUI lists.
		serverSuiteVersions = is2.getServerSuiteVersions();
		serverSuiteDisplayVersions = is2.getServerSuiteDisplayVersions();

		if (installerAccess.isConsoleInstall()) {
			// Don't need anything below
			return;
		}

		// The family arrays are cloned so the sort below reorders only these copies and not the
		// arrays is2 returned.
		families = is2.getFamilies().clone();
		familyDisplays = is2.getFamilyDisplayStrings().clone();
		// Example: families with 3, 5 and 2 releases leave largestDisplayVersionCount at 5.
		largestDisplayVersionCount = 0;
		for (int i=0; i<families.length; i++) {
			String ssv[] = is2.getServerSuiteVersions(families[i]);
			for (int j=0; j< ssv.length; j++)
			ClientLog.println (new String[] {
				"UPWP> fam: "  , families[i] , " ssv: " , ssv[j] });
			if (ssv.length > largestDisplayVersionCount) {
				ClientLog.println (new String[] {
					"UPWP> family ", families[i],
					" has ", Integer.toString(ssv.length),
					" server suite versions, make it the max" });
				largestDisplayVersionCount = ssv.length;
			}
		}

		// Set Default for currentFamily
		currentFamily = "webMethods";
		// make sure default version indexes for each family point to 0
		defaultVersionIndexes = new int[families.length];
		for (int i=0; i<defaultVersionIndexes.length; i++)
			defaultVersionIndexes[i] = 0;

		// Sort familyDisplays and then families
		List<String> familyDisplayList = new ArrayList<String>();;
		for (int i=0; i<familyDisplays.length; i++) {
			familyDisplayList.add(familyDisplays[i]);
		}

		// The display strings are sorted with the default locale's Collator. families is then
		// rebuilt from the sorted display strings so index i still names the same family in both
		// arrays.
		Collections.sort(familyDisplayList, Collator.getInstance());
		familyDisplays = familyDisplayList.toArray(new String[0]);
		for (int i=0; i<families.length; i++) {
			families[i] = is2.familyDisplayStringToFamily(familyDisplayList.get(i));
		}


		// The GUI starts by showing only the releases of the default family.
		serverSuiteVersions = is2.getServerSuiteVersions (currentFamily);
		serverSuiteDisplayVersions =
			is2.getServerSuiteDisplayVersions (currentFamily);
	}

	/**
	 * Does nothing without the chooser. valueChanged passes false so the products list is not
	 * reloaded while its own selection is being handled.
	 */
	protected void updateVersionList (boolean updateProductsList)
	{
		if (!isServerChooserAvail())
			return;

		ClientLog.println ("UPWP> updateVersionList");

		if (updateProductsList) {
			productsList.setListData(familyDisplays);
		}
		// setListData clears the list's selection, so callers select an entry again afterwards.
		versionList.setListData(serverSuiteDisplayVersions);

	}

	/**
	 * Chooses the initial release and family selections. Returns true only when the one-time size
	 * adjustment below changed borderPanel2's minimum size.
	 */
	protected boolean selectDefaults() {

		if (!isServerChooserAvail())
			return false;

		// Console installs have no lists; an unset release becomes the first one.
		if (installerAccess.isConsoleInstall()) {
			if (currentSuiteVersion == null) {
				/* pick the first in the list */
				currentSuiteVersion = serverSuiteVersions[0];
			}
			return false;
		}

		int currentFamilyIndex = getFamilyIndex (currentFamily);

		// If no version was chosen yet, use the family's default version.
		if (currentSuiteVersion == null)
			currentSuiteVersion =
				serverSuiteVersions[defaultVersionIndexes[currentFamilyIndex]];

		if (installerAccess.isConsoleInstall()) {
			return false;
		}

		for (int i=0; i<serverSuiteVersions.length;i++) {
			if (serverSuiteVersions[i].equals(currentSuiteVersion)) {
	            ClientLog.println(new String[] {
					"UPWP> setVersionList to suite ",
					currentSuiteVersion
				});
				versionList.setSelectedIndex(i);
			}
		}

		// The release is selected before the family. If selecting the family changes productsList,
		// valueChanged saves the release index as the family default, reloads the versions and
		// selects that index again, so the choice survives.
		for (int i=0; i<(families.length);i++) {
			// families and family display version should be
			// at the same index, so it doesn't matter which we use
			if (families[i].equals(currentFamily))	 {
	            ClientLog.println(new String[] {
					"UPWP> setProductsList to family ",
					currentFamily
				});
				productsList.setSelectedIndex(i);
			}
		}

		// Redefine the minimum size after we have selected the default

		boolean retVal = false;
		// Sizes the version frame once so it fits every family. Example: preferred width 120,
		// current family's longest string 10 characters and another family's 15 gives width 120 ×
		// 15 / 10 = 180. Preferred height 40 with 2 releases shown and a largest family of 5 gives
		// height 5 / 2 × 40 = 100.
		if (borderPanel2 != null && borderPanel2Adjusted == false) {
		    borderPanel2Adjusted = true;
			int currentFamilyLongest = -1;
			int stringLongest = -1;
			for (int i=0; i < families.length; i++) {
				String displayStrings[] = is2.getServerSuiteDisplayVersions(families[i]);
				int longest = -1;
				for (int j=0; j< displayStrings.length; j++) {
					if (displayStrings[j].length() > longest) {
						longest = displayStrings[j].length();
                		ClientLog.println (new String[] { "UPW> longestString for ",
															families[i],
															" is now ", displayStrings[j],
															": ", Integer.toString(longest) });
					}
				}
				if (families[i].equals(currentFamily)) {
					currentFamilyLongest = longest;
				} else {
					if (longest > stringLongest)
						stringLongest = longest;
				}
			}
		    Dimension prefDim = borderPanel2.getPreferredSize();
			Dimension minDim = new Dimension(prefDim);
            ClientLog.println (new String[] { "UPWP> currentFamilyLongest: ",
												Integer.toString(currentFamilyLongest),
												" longest: ", Integer.toString(stringLongest) });
			if (stringLongest > currentFamilyLongest) {
				ClientLog.println (new String[] { "UPWP> old width: ",
												Double.toString(minDim.getWidth()) });
				int newWidth = (int) ((float) minDim.getWidth()*
						((float) stringLongest / (float) currentFamilyLongest));
				minDim = new Dimension(newWidth, (int) prefDim.getHeight());
				ClientLog.println (new String[] { "UPWP> new width: ",
												Double.toString(minDim.getWidth()) });
				retVal = true;
			}
			if (serverSuiteVersions.length < largestDisplayVersionCount) {
				ClientLog.println (new String[] { "UPWP> default server suite versions has count of ",
												Integer.toString(serverSuiteVersions.length),
												" and largest is ",
												Integer.toString(largestDisplayVersionCount),
												" adjust minimum dimension" });
				int newHeight = (int) ((float) largestDisplayVersionCount/
						(float) serverSuiteVersions.length * minDim.getHeight());
				ClientLog.println (new String[] { "UPWP> old height: ",
												Double.toString(minDim.getHeight()) });
				minDim = new Dimension((int) minDim.getWidth(), newHeight);
				ClientLog.println (new String[] { "UPWP> new height: ",
												Double.toString(minDim.getHeight()) });
				retVal = true;
			}
			borderPanel2.setMinimumSize(minDim);
			// revalidate makes the layout apply the new minimum size.
			topPanel.revalidate();
		}
		return retVal;
	}


	/**
	 * Maps currentSuiteVersion to its index (the last match wins, 0 when nothing is chosen yet),
	 * shows the paged table 10 rows at a time, then stores the chosen release. With sslOption it
	 * also asks about SSL, defaulting to the current sslChecked.
	 */
	protected void getConsoleServers() {
		String message = DistManUtils.msg(installerAccess.
					getClientResourceBundle(),
			"UserPassWizardPanel.consoleVersionDescriptText");

		if (currentSuiteVersion == null)
			consoleSuiteVersionIndex = 0;
		else {
			for (int i=0;i<serverSuiteVersions.length;i++)
				if (serverSuiteVersions[i].equals (currentSuiteVersion))
					consoleSuiteVersionIndex = i;
		}

		consoleSuiteVersionIndex =
			displayConsoleTable (message, serverSuiteDisplayVersions,
								consoleSuiteVersionIndex,
								null, 10);

	    // With no hidden responses passed, displayConsoleTable does not return -1, so the index
	    // refers to an entry in the list.
	    currentSuiteVersion  = serverSuiteVersions [consoleSuiteVersionIndex];

		if (sslOption) {
			int ssl = Console.YesNoQuery(msg ("UserPassWizardPanel.enableSSLConsoleText"),
								(sslChecked?Console.YES:Console.NO));

			if (ssl == Console.YES)
				sslChecked = true;
			else
				sslChecked = false;
		}
	}

	/***
	 * @param banner text to be displayed above table
	 * @param displayStrings the Strings to list on a table
	 * @param defaultIndex the index of the String offered as default
	 * @param hiddenResponses hidden responses that are accepted but not listed
	 * @param rowsPerPage the number of rows to show at a time, not counting
	 *        the plus, minus and exit rows
	 * @return 0 based index of the value chosen,
	 * 		 return -1 if hidden response
	 */

	protected int displayConsoleTable(String banner, String[] displayStrings,
				int defaultIndex, String[] hiddenResponses, int rowsPerPage)
	{
		String response;
		int startRow = 0;

		String exitChar;
		// Each pass builds one page. Example with 23 strings and 10 rows per page: page one lists
		// 1 to 10 plus a jump to 11–20 of 23. After the plus response, startRow is 10 and the page
		// lists 11 to 20 with plus (21–23) and minus (1–10).
		while (true) {
			Vector responses = new Vector();
			Vector descriptions = new Vector();
			Vector hidden = null;

			if (hiddenResponses != null) {
				hidden = new Vector();
				for (int i=0; i < hiddenResponses.length; i++)
					hidden.add (hiddenResponses [i]);
			}
			for (int i=startRow; i< (startRow+rowsPerPage)
					&& i < displayStrings.length; i++) {
				// Response numbers are absolute and 1-based, so entry i is answered as i+1 on any
				// page.
				responses.add (Integer.toString(i+1));
				descriptions.add (displayStrings[i]);
			}

			String plusChar = DistManUtils.msg(installerAccess.
					getResourceBundle(), "Console.plusChar");
			String minusChar = DistManUtils.msg(installerAccess.
					getResourceBundle(), "Console.minusChar");
			exitChar = DistManUtils.msg(installerAccess.
					getResourceBundle(), "Console.exitChar");

			// see if we need to add plus or minus chars
			if (startRow + rowsPerPage < displayStrings.length) {
				responses.add (plusChar);
				int begin = startRow + 1 + rowsPerPage;
				int end = 0;
				// The last page's upper bound is clipped to the list length, as in 21–23 of 23.
				if (startRow + 2 * rowsPerPage > displayStrings.length)
					end = displayStrings.length;
				else
					end = startRow + 2 * rowsPerPage;
				descriptions.add(DistManUtils.msg(installerAccess.
					getResourceBundle(), "Console.jump",
					new Integer(begin).toString(),
					new Integer(end).toString(),
					new Integer(displayStrings.length).toString()));
			}

			// startRow is always a multiple of rowsPerPage, so this is non-zero on every page
			// after the first.
			if ((startRow/rowsPerPage) != 0) {
				responses.add (minusChar);
				descriptions.add(DistManUtils.msg(installerAccess.
					getResourceBundle(), "Console.jump",
					new Integer(startRow + -rowsPerPage + 1).toString(),
					new Integer(startRow).toString(),
					new Integer(displayStrings.length).toString()));
			}
			// Make sure we always add an exit char
			responses.add (exitChar);
			descriptions.add (DistManUtils.msg(installerAccess.
							getResourceBundle(), "Console.exitString"));

			response  = Console.ListQuery(banner,
					DistManUtils.msg(installerAccess.
							getClientResourceBundle(), "Console.response"),
					Integer.toString(defaultIndex+1), responses, descriptions,
					hidden, true);

			DebugLog.println ("RESPONSE == " + response);

			// Hidden responses match without regard to case and return -1 before any paging or
			// number handling.
			if (hiddenResponses != null) {
				for (int i=0; i < hiddenResponses.length; i++)
					if (response.equalsIgnoreCase (hiddenResponses [i]))
						return -1;
			}
			if (response.equalsIgnoreCase (plusChar)) {
				// get the next chunk of data, and display that
				startRow = startRow + rowsPerPage;
			} else if (response.equalsIgnoreCase (minusChar)) {
				startRow = startRow - rowsPerPage;
			} else // not a paging char, must be a valid choice
				break;
		}

		// The exit response ends the program through Cleanup.exit; any other non-paging answer is
		// treated as a 1-based number.
		if (response.equalsIgnoreCase (exitChar))
			Cleanup.exit();

		DebugLog.println ("RESPONSE == " + response);
		// Converts the 1-based answer back to a 0-based index; for example "3" returns 2.
		return (new Integer (response).intValue() - 1);
	}


	/**
	 * Resets the DSConnect state to INITIAL only when the URL base is changing and the connection
	 * has moved past INITIAL. An unchanged URL, no current URL, or a connection still at INITIAL
	 * leaves the state as it is.
	 */
	protected void switchServers (String newURLBase)
	{
		DSConnect dsc = null;
		try {
			dsc = installerAccess.getDSConnect();
		} catch (IllegalAccessException iae) {
			DebugLog.println (0,
				"IllegalAccessException in UserPassWizardPanel in switchServers : " + iae);
		}
		String oldURLBase = null;
		if (dsc != null)
			oldURLBase = dsc.getURLBase ();
		else
			DebugLog.println ("UPWP> DSConnect is <null>!");

		if (oldURLBase != null) {
			if (!oldURLBase.equals (newURLBase)) {
				if (dsc.getConnectState() != DSConnect.INITIAL) {
					DebugLog.println ("UPWP> Switching servers, ending old connection");
				} else
					return; // don't need to say we are switching connections
				DebugLog.println ("UPWP> Switching servers, resetting connection");
				dsc.resetConnectState(DSConnect.INITIAL);
			}
		}
	}

    private void displayRootWarning() {
        // The warning appears only with the chooser, when either of the two isRoot checks holds
        // and the chosen release compares as 7.1 or later (compareVersions not returning -1).
        if (isServerChooserAvail()) {
            if (DistManUtils.isRoot(true, false)
                || DistManUtils.isRoot(false, true)) {
                DebugLog.println("UPWP> check if " + currentSuiteVersion + " >= 7.1");
                if (DistManUtils.compareVersions (currentSuiteVersion, "7.1") != -1) {
                    DistManDialog.warningMessage(
                        DistManUtils.msg(installerAccess.getClientResourceBundle(),
                            "UserPassWizardPanel.rootWarning"));
                }
            }
        }
    }

	private boolean querySandboxes () {
        int msec = 0;
		int cycle = 0;
		if (installerAccess.isConsoleInstall())  {
			cycle = 2;
		}
        return true;
	}


	/**
	 * Outside init mode, sslChecked takes the checkbox value on GUI installs. Both the
	 * command-line URL base and DSConnect's URL base are then rewritten to the matching protocol,
	 * each only when its protocol differs.
	 */
	private void manageSSLOption(boolean init) {

		if (!sslOption)
			return;

		ClientLog.println ("UPWP> manageSSLOption, init? " + init);

		if (init) {
			manageSSLOption (true, cla.getURLBase());
			return;
		}

		if (!installerAccess.isConsoleInstall()) {
			if (sslBox != null && sslBox.isSelected()) sslChecked = true;
			if (sslBox != null && !sslBox.isSelected()) sslChecked = false;
		}
		String newURLBase = manageSSLOption (false, cla.getURLBase());
		if (newURLBase != null) cla.setURLBase(newURLBase);

		newURLBase = null;
		try {
			newURLBase = manageSSLOption (false, installerAccess.getDSConnect().getURLBase());
		} catch (IllegalAccessException iae) {
			DebugLog.println(12,
				"UPWP> UserPassWizardPanel received an error trying to get the URL Base from DSConnect");
		}
		if(newURLBase != null) {
			try {
				installerAccess.getDSConnect().setURLBase(newURLBase);
			} catch (IllegalAccessException iae) {
				DebugLog.println(12,
					"UPWP> UserPassWizardPanel received an error trying to set the URL Base from DSConnect");
			}
		}
	}

	/**
	 * Returns null for a null URL, in init mode, or when the protocol already matches sslChecked;
	 * otherwise it returns the URL rebuilt with the same host, port and file.
	 */
	private String manageSSLOption(boolean init, String urlString) {
			if (urlString == null) return null;
			URL url;
			url = DistManUtils.buildURL (urlString, "manageSSLOption");
			String protocol = url.getProtocol();
			if (init) {
				ClientLog.println ("UPWP> manageSSLOption setting sslChecked to " + protocol.startsWith("https"));
				sslChecked = protocol.startsWith("https");
				if (!installerAccess.isConsoleInstall() && sslBox != null) {
					ClientLog.println ("UPWP> manageSSLOption setting sslBox selected to " + protocol.startsWith("https"));
					sslBox.setSelected (protocol.startsWith("https"));
				}
				return null;
			}

			// The protocol is compared as a prefix, so only an https URL counts as already using
			// SSL.
			if (protocol.startsWith("https") == sslChecked) return null;

			ClientLog.println ("UPWP> manageSSLOption: setting protocol to " + (sslChecked?"https" : "http"));
			ClientLog.println ("UPWP> old url is: " + urlString);
			URL newURL = null;
			try {
				newURL = new URL (sslChecked?"https" : "http", url.getHost(), url.getPort(), url.getFile());
			} catch (MalformedURLException murle) {
				DebugLog.println(12, "UPWP> MalformedURLException trying to set the new URL: " + murle);
				return null;
			}
			ClientLog.println ("UPWP> new url is: " + newURL.toExternalForm());
			return newURL.toExternalForm();
	}

	/**
	 * Waits one second, then shows the server wait message unless it has been told to stop.
	 * Console installs print the message; GUI installs set the label on the event dispatch thread.
	 */
	private static class ProgressThread extends Thread
	{
		private IInstallerAccess installerAccess;
		private DMLabel progressLabel;
		private boolean stopThread;
		private ProgressThread (IInstallerAccess installerAccess,
								DMLabel progressLabel)
		{
			this.installerAccess = installerAccess;
			this.progressLabel = progressLabel;
			stopThread = false;
		}
		/**
		 * Synchronized accessors make the stop flag set from installExecute's thread visible to
		 * this thread.
		 */
		public synchronized void setStopThread(boolean stopThread) {
			this.stopThread = stopThread;
		}
		public synchronized boolean getStopThread() {
			return this.stopThread;
		}
		@Override
		public void run() {
			try {
				Thread.sleep (1000); } catch (InterruptedException ie) {}
			// The flag is checked once after the delay; a stop request made later does not remove
			// a message already shown.
			if (getStopThread()) {
				return;
			}
			final String msg = DistManUtils.
				msg(installerAccess.getClientResourceBundle(),
					"UserPassWizardPanel.queryServerWaitText");
			if (installerAccess.isConsoleInstall()) {
				System.out.println ("");
				System.out.println (msg);
				System.out.println (""); }
			else {
				Runnable r =  new Runnable () {
					@Override
					public void run() {
						progressLabel.setText(msg);
					}
				};
				// invokeAndWait runs the label update on the Swing event thread and blocks this
				// thread until it finishes.
				try { EventQueue.invokeAndWait (r); }
				catch (InterruptedException ie) {}
				catch (InvocationTargetException ite) {}
			}
		}
	}

    // update which versions are shown depending on which family has been selected
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // setListData on productsList clears its selection and fires this listener with index -1,
        // which is ignored here.
        if (productsList.getSelectedIndex() < 0) {
            // Resetting under program control, which can occur before product field has been set.
            return;
        }

        ClientLog.println( "UPWP> valueChanged" );
        // set defaultVersionIndexes[prevProduct] index to
        // index of previous highlighted version
        int familyIndex =  getFamilyIndex(currentFamily);
        // Saves the outgoing family's selected release, which can be -1 when nothing is selected;
        // the check below turns -1 back into 0 when that family is shown again.
        defaultVersionIndexes[familyIndex] = versionList.getSelectedIndex();

        // Example: with release 2 selected under family A, switching to B stores 2 for A and shows
        // B's remembered index; returning to A selects release 2 again.
        currentFamily = families[productsList.getSelectedIndex()];
        ClientLog.println (new String[] { "UPWP> currentFamily for index ",   Integer.toString(productsList.getSelectedIndex()), " is now ", currentFamily });
        familyIndex =  getFamilyIndex(currentFamily);
        serverSuiteVersions = is2.getServerSuiteVersions (currentFamily);
        serverSuiteDisplayVersions = is2.getServerSuiteDisplayVersions (currentFamily);
        updateVersionList(false);
        if (defaultVersionIndexes[familyIndex] == -1)
            defaultVersionIndexes[familyIndex] = 0;
        ClientLog.println ( new String[] { "UPWP> setSelectedIndex for versionList to ",
                                           Integer.toString(defaultVersionIndexes[familyIndex])} );
        // currentSuiteVersion is not changed here; setServerData reads the selected index when the
        // user continues.
        versionList.setSelectedIndex(defaultVersionIndexes[familyIndex]);

    }

    /**
     * Linear search over families; a family that is not present maps to index 0.
     */
    private int getFamilyIndex (String family) {
        for (int i=0; i<families.length;i++) {
            if (families[i].equals(family)) return i;
        }
        // return index of first family
        return 0;
    }

}
