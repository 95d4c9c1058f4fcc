package com.wm.distman.install;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CheckConnectWizardPanel extends GenericInstallerWizardPanel implements IInstallerWizardPanel {

  /*
   * GUI layout commands. For quick layout of GridBagLayout constraints
   * as bits that adjust row, adjust column, adjust anchor, etc.
   */
  private static final int UP       = 0x0002;
  /**
   * Bit flags for adjustConstraints, combined with '|'.
   */
  private static final int RIGHT    = 0x0004;
  private static final int LEFT     = 0x0008;
  private static final int DOWN     = 0x0010;
  private static final int RESETX   = 0x0020;
  private static final int RESETY   = 0x0040;
  private static final int INDENT1  = 0x0080;
  private static final int INDENT2  = 0x0100;
  private static final int INDENT3  = 0x0200;
  private static final int NOINDENT = 0x0400;
  private static final int NONE     = 0x0800;
  private static final int HOR      = 0x1000;
  private static final int BOTH     = 0x2000;
  private static final int XONE     = 0x4000;
  private static final int XREMAIN  = 0x8000;
  private static final int YONE     = 0x10000;
  private static final int YREMAIN  = 0x20000;
  private static final int XZERO    = 0x40000;
  private static final int XUNO     = 0x80000;
  private static final int YZERO    = 0x100000;
  private static final int YUNO     = 0x200000;
  private static final int N        = 0x400000;
  private static final int NW       = 0x800000;
  private static final int NE       = 0x1000000;
  private static final int S        = 0x2000000;
  private static final int SW       = 0x4000000;
  private static final int SE       = 0x8000000;
  private static final int W        = 0x10000000;
  private static final int E        = 0x20000000;

  protected AutoDetectProxyThread adp;
  protected List autoProxies = null;
  /**
   * The position of the next autoproxy for the auto-detect button to apply.
   */
  protected int autoProxiesIndex = 0;

  private CommandLineArgs cla;

  /* GUI widgets and labels */
  private JCheckBox proxyBox;
  private JCheckBox sslBox;
  private DMButton autoDetectButton;

  private JRadioButton httpButton;
  private JLabel httpHostLabel;
  private JTextField httpHostField;
  private JLabel httpPortLabel;
  private JTextField httpPortField;
  private JLabel httpUserLabel;
  private JTextField httpUserField;
  private JLabel httpPasswordLabel;
  private JPasswordField httpPasswordField;

  private JRadioButton socksButton;
  private JLabel socksHostLabel;
  private JTextField socksHostField;
  private JLabel socksPortLabel;
  private JTextField socksPortField;

  protected String progressText;
  private DMLabel progressLabel;
  
  private Font defaultBoldFont;

  private Hashtable disableHash;
  private Insets insets6;
  
  private String conUseProxy;
  private String conHttpHost;
  private String conHttpPort;
  private String conHttpUser;
  private String conHttpPass;
  private String conSocksHost;
  private String conSocksPort;

  /**
   * Proxy values from an earlier install, used only as field and prompt defaults.
   */
  private String lastHttpHost = null;
  private String lastHttpPort = null;
  private String lastHttpUser = null;
  private String lastSocksHost = null;
  private String lastSocksPort = null;
  
  /**
   * Set when the console user chooses back, so that installOkToContinue skips the test.
   */
  private boolean goBack;
 
  /**
   * Once true, the server info is not loaded again for later pings.
   */
  private boolean downloadedServerInfo = false;
  
  private String oldPingTimeOut = null;

  /**
   * Compared against the new value on every change to decide whether ping results must be reset.
   */
  private NetworkProxy currentProxy;

  // don't read environment variables for the proxy settings if we set them and rerun
  private boolean readProxyEnvironment;

  // each prod URL gets tested for proxies only once
  private HashSet autoProxyURLSet;

  private HashSet consoleMessagesSet;

  /**
   * Null until the console user has answered, or until the default from userSSL is taken.
   */
  private Boolean consoleSSL;

  // silent proxy settings
  private String silentProxyHttpHost;
  private String silentProxyHttpPort;
  private String silentProxySocksHost;
  private String silentProxySocksPort;

  /**
   * Used to connect to product servers and obtain server-related configuration
   * information.
   */
  private InstallerServers2 is2;

  /////////////////////////////////////////////////////////////////////////////////
  // IInstallerWizardPanel ABSTRACT methods
  /////////////////////////////////////////////////////////////////////////////////

  public boolean isConsoleEnabled() {
    return true;
  }
 
  public boolean isSilentEnabled() {
    return true;
  }

  /**
   * Reports the HTTP proxy host only while HTTP is the chosen type in the current mode, otherwise
   * null. In the GUI an empty field gives "".
   */
  public String getSilentProxyHttpHost() {
    String result = null;
    if (consoleInstall) {
      if (conUseProxy != null && conUseProxy.equals("http")) {
        result = conHttpHost;      	
      }
    } else {
      if (httpButton != null && httpButton.isSelected() && httpHostField != null) {
        result = httpHostField.getText();
      }    	
    }
    return result;
  }
  /**
   * Only stored here. It is applied by setProxyFromScript during the first installInit.
   */
  public void setSilentProxyHttpHost(String aProxyHttpHost) {
    DebugLog.println("CCWP> *** Setting silent ProxyHttpHost to: " + aProxyHttpHost);
    silentProxyHttpHost = aProxyHttpHost;
  }

  public String getSilentProxyHttpPort() {
    String result = null;
    if (consoleInstall) {
      if (conUseProxy != null && conUseProxy.equals("http")) {
        result = conHttpPort;      	
      }
    } else {
      if (httpButton != null && httpButton.isSelected() && httpPortField != null) {
        result = httpPortField.getText();
      }    	
    }
    return result;
  }
  public void setSilentProxyHttpPort(String aProxyHttpPort) {
    DebugLog.println("CCWP> *** Setting silent ProxyHttpPort to: " + aProxyHttpPort);
    silentProxyHttpPort = aProxyHttpPort;
  }
 
  public String getSilentProxySocksHost() {
    String result = null;
    if (consoleInstall) {
      if (conUseProxy != null && conUseProxy.equals("socks")) {
        result = conSocksHost;      	
      }
    } else {
      if (socksButton != null && socksButton.isSelected() && socksHostField != null) {
        result = socksHostField.getText();
      }    	
    }
    return result;
  }
  public void setSilentProxySocksHost(String aProxySocksHost) {
    DebugLog.println("CCWP> *** Setting silent ProxySocksHost to: " + aProxySocksHost);
    silentProxySocksHost = aProxySocksHost;
  }

  public String getSilentProxySocksPort() {
    String result = null;
    if (consoleInstall) {
      if (conUseProxy != null && conUseProxy.equals("socks")) {
        result = conSocksPort;      	
      }
    } else {
      if (socksButton != null && socksButton.isSelected() && socksPortField != null) {
        result = socksPortField.getText();
      }    	
    }
    return result;
  }
  public void setSilentProxySocksPort(String aProxySocksPort) {
    DebugLog.println("CCWP> *** Setting silent ProxySocksPort to: " + aProxySocksPort);
    silentProxySocksPort = aProxySocksPort;
  }
 
  /**
   * Install panel is disabled when performing an image reader install or a revert install.
   * @see com.wm.distman.install.IInstallerWizardPanel#isInstallPanelEnabled()
   */
  public boolean isInstallPanelEnabled() {
    // No proxy for image reader
    if (installerAccess.isImageReaderInstall()) {
      return false;
    }
    //  No proxy for revert
    if (installerAccess.isRevertInstall()) {
      return false;
    }
    return true;
  }

  public boolean isUninstallPanelEnabled() {
    return false;
  }

  /**
   * The console sets the proxy and the SSL preference before the test. The GUI syncs the SSL
   * preference with the checkbox before the test. Only an interactive console install then waits
   * for the user to choose next, back or exit.
   */
  public boolean installExecute() {

    goBack = false;
    ClientLog.println("CCWP> installExecute");

    if (consoleInstall) {

      setProxy();
      proxyToData();

      // ask user to confirm SSL setting
      System.out.println("");
      // The first answer defaults from userSSL. Later visits keep the answer given before.
      if (consoleSSL == null) {
        consoleSSL = userSSL();
      }        
      if (installerAccess.isInteractiveInstall()) {
        // The default answer follows the current SSL setting.
        int sslResponse = Console.YesNoQuery(msg("CheckConnectWizardPanel.consoleSslText"), (consoleSSL.booleanValue() == true) ? Console.YES : Console.NO);
        consoleSSL = (sslResponse == Console.YES) ? Boolean.TRUE : Boolean.FALSE;
        ClientLog.println("CCWP> console: setting consoleSSL to " + consoleSSL.booleanValue());
      }
      CommonConnect.setSSLPref(consoleSSL);

    } else {
      // User may have changed the state of the SSL checkbox, so make sure
      // the SSL pref and the checkbox are in synch right now
      CommonConnect.setSSLPref(userSSL());
      sslBox.setSelected(userSSL());
    }

    checkConnectivity();

    // console requires an answer now

    if (consoleInstall && installerAccess.isInteractiveInstall()) {
      return interactWithConsole();
    } else {
      return true;
    }

  }

  /*
   * Returns true if connections could be verified. 
   */
  private boolean checkConnectivity() {

    // A return of -1 from pingServers (the URL base host does not resolve) is not reported here,
    // because pingServers has already shown its own message, and it counts as failure.
    String urlBase = calculateURLBase();  

    int numSuccess = 0;

    if (urlBase != null) {

      numSuccess = pingServers();
      if (numSuccess != -1) {
        reportProxySuccessStatus(numSuccess);
      }

      return numSuccess > 0;

    } else {

      // do we have the server info already?
      boolean alreadyGotServerInfo = downloadedServerInfo;

      // any server responds?
      numSuccess = pingServers();
    	
      if (numSuccess < 1) {
        reportProxySuccessStatus(numSuccess);
        return false;
      }

      // we just now built the server info?
      if (!alreadyGotServerInfo && downloadedServerInfo) {      
        // now we have the server info, so ping again

        // at this point numSuccess > 0.

        numSuccess = pingServers();
        reportProxySuccessStatus(numSuccess);
        if (numSuccess < 1) {
          return false;
        }
      }
      
      reportProxySuccessStatus(numSuccess);
      if (numSuccess< 1) {
        return false;
      }

    }

    return true;

  }

  /**
   * A panel with no proxy chosen falls back to DIRECT, and the data is then refreshed from it.
   */
  private void setProxy() {
    NetworkProxy newProxy = dataToProxy();
    if (newProxy == null) {
      newProxy = NetworkProxy.DIRECT;
    }

    setCurrentProxy(newProxy);
    proxyToData();
  }

  /**
   * An HTTP host from the script wins even if its port is empty. A SOCKS proxy needs both a host
   * and a port. If neither applies, the current proxy is left unchanged.
   */
  private void setProxyFromScript() {
    NetworkProxy newProxy = null;

    if (!isEmpty(silentProxyHttpHost)) {
      newProxy = new NetworkProxy(2, silentProxyHttpHost, silentProxyHttpPort);
    }

    if (newProxy == null) {
      if (!isEmpty(silentProxySocksHost) && !isEmpty(silentProxySocksPort)) {
        newProxy = new NetworkProxy(1, silentProxySocksHost, silentProxySocksPort);
      }
    }

    if (newProxy != null) {
      setCurrentProxy(newProxy);
      proxyToData();
    }
  }


  private boolean isEmpty(String aString) {
    return ((aString == null) || (aString.trim().equals("")));
  }

  /**
   * The later checks override the earlier ones, so EnvHTTP wins over DefSocks, and DefSocks wins
   * over DefHTTP. If all three are DIRECT, the current proxy is left unchanged.
   */
  private void setProxyFromEnvironment() {
    NetworkProxy newProxy = null;

    if (!NetworkProxy.DefHTTP.equals(NetworkProxy.DIRECT)) {
      newProxy = NetworkProxy.DefHTTP;
    }

    if (!NetworkProxy.DefSocks.equals(NetworkProxy.DIRECT)) {
      newProxy = NetworkProxy.DefSocks;
    }

    if (!NetworkProxy.EnvHTTP.equals(NetworkProxy.DIRECT)) {
      newProxy = NetworkProxy.EnvHTTP;
    }

    if (newProxy != null) {
      setCurrentProxy(newProxy);
      proxyToData();
    }
  }

  /*
   * Starts test pings against url or all production servers if url is null.
   * returns the number of successful pings.
   * A return value of -1 indicates the url was bad.
   * A return value of 0 indicates the ping failed.
   * A return value greater than 0 indicates the ping succeeded.  
   */
  private int pingServers() {

    // A URL base from the command line, DSConnect or the script is tested alone: -1 if its host
    // does not resolve, otherwise 0 or 1. Without a URL base, all production servers are pinged.
    // The first time one of them answers, the server info is loaded and the servers are pinged
    // again, and the count from that second ping is returned.
    String urlBase = calculateURLBase();  

    if (urlBase != null) {

      URL url = DistManUtils.buildURL(urlBase, "CheckConnectWizardPanel_resolveHost");

      // does the url host resolve?
      boolean problem = false;
      if (url == null) {
        problem = true;
      } else {
        try {
          setPingTimeOut();
          // Only name resolution is tested here. The ping through the proxy follows below.
          InetAddress.getByName(url.getHost()).getHostAddress();
        } catch (UnknownHostException uhe) {
          DebugLog.debug(12, "CCWP> error trying to resolve host " + url.getHost() + ", exception is: " + uhe.toString());
          problem = true;
        }
      }
      restorePingTimeOut();
      
      if (problem) {
        // Without a usable URL, the raw command-line URL base is shown in place of a host.
        setStatusMsg(msg("CheckConnectWizardPanel.cannotResolveHost", url != null ? url.getHost() : cla.getURLBase() ));
        return -1;
      }

      long pingTime = is2.pingServer(currentProxy, urlBase);
      if (pingTime == -1) {
        return 0;
      } else {
        return 1;
      }
    }

    ClientLog.println("CCWP> ping production servers");

    setStatusMsg();

    setPingTimeOut();
    long[] pingTimes = is2.pingServers(currentProxy, true);
    restorePingTimeOut();

    int numSuccess = 0;

    if (pingTimes == null) {
      return 0;
    }

    for (int i = 0; i < pingTimes.length; i++) {
      // A ping time of -1 marks a server that did not answer.
      if (pingTimes[i] > -1) {
        numSuccess++;
      }
    }

    if (numSuccess == 0) {
      return 0;
    }
    
    // success, but no server info?
    if (downloadedServerInfo) {
      return numSuccess;
    }
                
    ClientLog.println("CCWP> loadServerInfo");
    boolean jarSuccess = is2.loadServerInfo(currentProxy);

    // If the server info cannot be loaded, the panel reports no connection even though some
    // servers answered.
    if (jarSuccess) {
      downloadedServerInfo = true;
      
      setPingTimeOut();
      pingTimes = is2.pingServers(currentProxy, true);
      restorePingTimeOut();
      
      if (pingTimes == null) {
        return 0;
      }
      
      numSuccess = 0;
      for (int i = 0; i < pingTimes.length; i++) {
        if (pingTimes[i] > -1) {
          numSuccess++;
        }
      }

      return numSuccess;
    } else {
      return 0;
    }

  }

  private void setStatusMsg() {
    if (currentProxy == null || currentProxy.equals(NetworkProxy.DIRECT)) {
      if (calculateURLBase() != null) {
        setStatusMsg(msg("CheckConnectWizardPanel.checkingText1"));
      } else {
        setStatusMsg(msg("CheckConnectWizardPanel.checkingText21"));
      }
    } else if (currentProxy.equals(NetworkProxy.DefHTTP)) {
      setStatusMsg(msg("CheckConnectWizardPanel.checkingText3"));
    } else if (currentProxy.equals(NetworkProxy.DefSocks)) {
      setStatusMsg(msg("CheckConnectWizardPanel.checkingText4"));
    } else if (currentProxy.equals(NetworkProxy.EnvHTTP)) {
      setStatusMsg(msg("CheckConnectWizardPanel.checkingText5"));
    }
    else
    {
    	
    	setStatusMsg(msg("CheckConnectWizardPanel.checkingText22",currentProxy.toString()));
    }
  }

  /**
   * Loops until the user picks next (returns true) or back (returns false and sets goBack). Exit
   * ends the process. Any choice that changes the proxy triggers a new connectivity test.
   */
  private boolean interactWithConsole() {

    while (true) {

      NetworkProxy existingProxy = currentProxy;

      System.out.println("");

      String dText = msg("CheckConnectWizardPanel.dText");
      String aText = msg("CheckConnectWizardPanel.aText");
      String hText = msg("CheckConnectWizardPanel.hText");
      String sText = msg("CheckConnectWizardPanel.sText");
      String nText = msg("DistManConsole.nText");
      String bText = msg("DistManConsole.bText");

      Vector choicesVec = new Vector();
      Vector descriptionsVec = new Vector();
      Vector hiddenChoicesVec = new Vector();

      // D choice (do not use proxy) if there is -something- to disable
      if (NetworkProxy.getActive() != null && !NetworkProxy.getActive().equals(NetworkProxy.DIRECT)) {
        choicesVec.add(dText);
        descriptionsVec.add(msg("CheckConnectWizardPanel.doNotUseProxy"));
      }

      // A, automatic proxy detection
      choicesVec.add(aText);
      descriptionsVec.add(msg("CheckConnectWizardPanel.autoDetect"));

      // any autoproxies detected?
      if (autoProxies != null && !autoProxies.isEmpty()) {
        // put each non-direct one on the list as a numbered choice
        int elementCount = 0;
        NetworkProxy autoProxy;
        String proxyChoice;
        String proxyMsg;
        for (Iterator i = autoProxies.iterator(); i.hasNext(); ) {
          autoProxy = (NetworkProxy) i.next();
          if (autoProxy.getType() == 0) {
            continue;
          }
          elementCount++;
          proxyChoice = Integer.toString(elementCount);
          proxyMsg = msg("CheckConnectWizardPanel.autoProxyDescriptionText", autoProxy.toString());
          choicesVec.add(proxyChoice);
          descriptionsVec.add(proxyMsg);
        }
      }

      // H choice (http proxy)
      choicesVec.add(hText);
      descriptionsVec.add(msg("CheckConnectWizardPanel.httpText"));

      // S choice (socks proxy)
      choicesVec.add(sText);
      descriptionsVec.add(msg("CheckConnectWizardPanel.socksText"));

      // next is visible; exit and back are hidden choices

      // next
      choicesVec.add(msg("DistManConsole.nText"));
      descriptionsVec.add(msg("DistManConsole.nextBackExitText"));

      String xText = msg("DistManConsole.xText");

      hiddenChoicesVec.add(msg("DistManConsole.xText"));
      hiddenChoicesVec.add(msg("DistManConsole.bText"));

      // ask whether to use the auto proxy detection or continue with an HTTP or socks proxy
      String response = Console.ListQuery(null, msg("CheckConnectWizardPanel.consoleSelectText"), nText, choicesVec, descriptionsVec, hiddenChoicesVec, true);

      if (response.equalsIgnoreCase(dText)) {
        setCurrentProxy(NetworkProxy.DIRECT);
        proxyToData();
      } else if (response.equalsIgnoreCase(aText)) {
        // setup default autodetection message
        setStatusMsg(msg("CheckConnectWizardPanel.checkingText6"));
        if (autoProxyAvailable()) {
          detectProxies();
          
          // no thread is started when the URL cannot be used
          if (adp != null) {
            // Block the console until the detection thread ends, checking every 250 ms.
            while (adp.isAlive()) {
              DistManUtils.sleep(250);
            }
            autoProxies = adp.getProxies();

            adp = null;
          }
        }
        reportAutoProxiesStatus();
      } else if (response.equalsIgnoreCase(hText)) {
        proxyToData();
        interactWithConsoleConfig(true);
        setCurrentProxy(dataToProxy());
        commitChanges();
      } else if (response.equalsIgnoreCase(sText)) {
        proxyToData();
        interactWithConsoleConfig(false);
        setCurrentProxy(dataToProxy());
        commitChanges();
      } else if (response.equalsIgnoreCase(nText)) {
        return true;
      } else if (response.equalsIgnoreCase(bText)) {
        ClientLog.println("CCWP> return FALSE from installExecute");
        goBack = true;
        return false;
      } else if (response.equalsIgnoreCase(xText)) {
        Cleanup.exit(0);
      } else {
        // The numbers shown to the user count only the autoproxies whose type is not 0, so the
        // typed number has to be mapped back to a list index. Convert it to a zero-based index
        // first.
        int optionIndex = Integer.parseInt(response);
        optionIndex--;
        // the numbers count the non-direct proxies only
        for (int i = 0; i <= optionIndex; i++) {
          // Each type 0 entry at or before the target pushes the index one further, and the loop
          // bound grows with it. For example, with [type 0, A, B] and input "2": the index starts
          // at 1, the type 0 entry at 0 moves it to 2, and B is chosen.
          if (((NetworkProxy) autoProxies.get(i)).getType() == 0) {
            optionIndex++;
          }
        }
        setCurrentProxy((NetworkProxy) autoProxies.get(optionIndex));
        proxyToData();
        commitChanges();
      }

      // Clear the printed messages so that the outcome of this choice is shown even if the same
      // text appeared before.
      consoleMessagesSet.clear();
      // Retest only when the proxy really changed.
      if (!NetworkProxy.isSame(existingProxy, currentProxy)) {
        checkConnectivity();
      }

    }

  }

  /*
   * Asks user for HTTP or SOCKS proxy information.
   */
  private void interactWithConsoleConfig(boolean http) {
    // The host and port prompts repeat until the value is valid, and each invalid value shows an
    // error. The user's value from this session takes precedence. The proxy saved from an earlier
    // install is offered only when no value exists yet. The password is never taken from the
    // earlier install.
    String defaultHost;
    String defaultPort;
    String defaultUser;

    if (http) {

      // display default values, use stored http proxy previously as a default
      defaultHost = "";
      if (conHttpHost == null && lastHttpHost != null) {
        defaultHost = lastHttpHost;
      }
      defaultPort = "";
      if (conHttpPort == null && lastHttpPort != null) {
        defaultPort = lastHttpPort;
      }
      defaultUser = "";
      if (conHttpUser == null && lastHttpUser != null) {
        defaultUser = lastHttpUser;
      }

      // host is required
      do {
        conHttpHost = Console.TextQuery(msg("CheckConnectWizardPanel.httpButtonText"), msg("CheckConnectWizardPanel.hostLabel"), conHttpHost != null ? conHttpHost : defaultHost);
      } while (!isValidHost(conHttpHost));

      // port is required
      do {
        conHttpPort = Console.TextQuery(null, msg("CheckConnectWizardPanel.portLabel"), conHttpPort != null ? conHttpPort : defaultPort);
      } while (!isValidPort(conHttpPort));

      conHttpUser = Console.TextQuery(null, msg("CheckConnectWizardPanel.userLabel"), conHttpUser != null ? conHttpUser : defaultUser);
      conHttpPass = Console.PasswordQuery(null, msg("CheckConnectWizardPanel.passwordLabel"), conHttpPass != null ? conHttpPass : "");

      conUseProxy = "http";

    } else {

      // display default values, use stored socks proxy previously as a default
      defaultHost = "";
      if (conSocksHost == null && lastSocksHost != null) {
        defaultHost = lastSocksHost;
      }
      defaultPort = "";
      if (conSocksPort == null && lastSocksPort != null) {
        defaultPort = lastSocksPort;
      }

      // host is required
      do {
        conSocksHost = Console.TextQuery(msg("CheckConnectWizardPanel.socksButtonText"), msg("CheckConnectWizardPanel.hostLabel"), conSocksHost != null ? conSocksHost : defaultHost);
      } while (!isValidHost(conSocksHost));

      // port is required
      do {
        conSocksPort = Console.TextQuery(null, msg("CheckConnectWizardPanel.portLabel"), conSocksPort != null ? conSocksPort : defaultPort);
      } while (!isValidPort(conSocksPort));

      DebugLog.debug(19, "CCWP> user input for Socks proxy: " + conSocksHost + ":" + conSocksPort);

      conUseProxy = "socks";

    }

  }

  /////////////////////////////////////////////////////////////////////////////////
  // IInstallerWizardPanel OVERRIDEABLE methods
  /////////////////////////////////////////////////////////////////////////////////

  /**
   * Prepares the panel for installation by reading the last used proxy,
   * the command line proxies and, the first time, the environment and
   * script proxies.
   */
  protected boolean installInit() {

    // Runs each time the panel is entered. A SOCKS proxy from the command line is applied after
    // the HTTP one, so it becomes the current proxy and conUseProxy ends up as "socks".
    consoleMessagesSet = new HashSet();

    //retrieve stored values for http and socks proxies as defaults for the UI fields
    SAGEnv sage = new SAGEnv(DistMan.installerAccess);
    // The proxy from an earlier install is only offered as a default in the fields. It is never
    // made current here.
    NetworkProxy lastProxy = sage.getLastProxy();
    if (lastProxy != null) {
      if (lastProxy.getType() == 2) {
        lastHttpHost = lastProxy.getHost();
        lastHttpPort = lastProxy.getPort();
        lastHttpUser = lastProxy.getUser();
      }
      if (lastProxy.getType() == 1) {
        lastSocksHost = lastProxy.getHost();
        lastSocksPort = lastProxy.getPort();
      }
    }
  	
    cla = installerAccess.getCommandLineArgs();

    NetworkProxy httpProxy = cla.getHttpProxy();
    conUseProxy = null;
    if (httpProxy != null) {
      ClientLog.println("CCWP> httpProxy set with cla");
      setCurrentProxy(httpProxy);
      conUseProxy = "http";
      proxyToData();
    }

    NetworkProxy socksProxy = cla.getSocksProxy();
    if (socksProxy != null) {
      ClientLog.println("CCWP> socksProxy set with cla");
      setCurrentProxy(socksProxy);
      conUseProxy = "socks";
      proxyToData();
    }

    ClientLog.println("CCWP> installInit");
    is2 = new InstallerServers2(true);
    try {
      installerAccess.setInstallerServers2(is2);
    } catch (IllegalAccessException iae) {
      // nothing
    }

    // The environment and the script are read only on the first entry, and only when no
    // command-line proxy is set. The script is applied last, so its proxy wins over the
    // environment's.
    if (!readProxyEnvironment && !isProxySet()) {
      // first time user has seen screen, first time reading proxy
      // set a default proxy from one of the env. variables
      setProxyFromEnvironment();

      //check the script (is it possible to call both?)
      setProxyFromScript();
    }
    readProxyEnvironment = true;

    DebugLog.debug(19, "CCWP> init with httpProxy " + httpProxy + " and socksProxy " + socksProxy);

    return true;

  }

  /**
   * Going back skips validation and the connection test. The proxy is committed only if the test
   * succeeds.
   */
  public boolean installOkToContinue() {

    if (goBack) {
      ClientLog.println("CCWP> goBack is true");
      return true;
    }

    ClientLog.println("CCWP> installOkToContinue");

    if (!consoleInstall) {
      if (!validateGUIFields()) {
        return false;
      }
    }

    NetworkProxy newProxy = dataToProxy();

    // set current proxy to it
    setCurrentProxy(newProxy);

    setCursor(true);

    // do connection test
    boolean success = checkConnectivity();

    if (success) {
      commitChanges();
      setCursor(false);
      return true;
    } else {
      setCursor(false);
      return false;
    }

  }

  /**
   * The proxy shown is committed without a connection test. With no proxy button selected, nothing
   * changes.
   */
  public boolean installOkToPrevious() {

    NetworkProxy newProxy = dataToProxy();
    if (newProxy != null) {
      ClientLog.println(new String[] {"CCWP> installOkToPrevious set proxy to: ", newProxy.toString()});
      setCurrentProxy(newProxy);
      commitChanges(); // should cla and dsc have this proxy?
    }

    return true;
  }

  /**
   * Checks only the fields of the selected proxy type, and only while the proxy box is checked.
   */
  private boolean validateGUIFields() {

    //ensure that host and port fields have values when the selected button is not disabled
    if (proxyBox.isSelected()) {
      if (httpButton.isSelected()) {
        if (!isValidHost(httpHostField.getText())) {
          return false;
        }
        if (!isValidPort(httpPortField.getText())) {
          return false;
        }
        // A user name that is blank after trimming is rejected if a password was given or if the
        // name holds only spaces. For example, user "" with password "x" fails, user "  " fails,
        // and user "" with no password passes.
        if (httpUserField.getText().trim().length() == 0 && (httpPasswordField.getPassword().length > 0 || httpUserField.getText().length() > 0)) {
          DistManDialog.errorMessage(topPanel, msg("CheckConnectWizardPanel.proxyUserBad"));
          return false;
        }
      } else if (socksButton.isSelected()) {
        if (!isValidHost(socksHostField.getText())) {
          return false;
        }
        if (!isValidPort(socksPortField.getText())) {
          return false;
        }
      }
    }

    return true;
  }

  // Initialize all instance variables on the panel
  protected void installVarInit() {
    super.installVarInit();

    disableHash = new Hashtable();
    defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();

    adp = null;

    conUseProxy = null;
  }

  public boolean installSetupGUI() {
    int flags;
    ButtonEventHandler buttonHandler = new ButtonEventHandler();
    GridBagLayout gBL = new GridBagLayout();
    GridBagConstraints gBC = new GridBagConstraints();

    //Make an insets that is 6 pixels wide for all sides of the elements
    insets6 = new Insets(6, 6, 6, 6);
    installerAccess.getPanel().setLayout(gBL);

    /*
     * Set initial constraints
     */
    gBC.anchor = GridBagConstraints.NORTHWEST; //Top-left oriented
    gBC.fill = GridBagConstraints.HORIZONTAL; //Horizontal fill on the new ones
    gBC.gridx = GridBagConstraints.RELATIVE; //The first field will start out at NW and as we add more
    gBC.gridy = 0; //we will add to the right.
    gBC.gridwidth = GridBagConstraints.REMAINDER;//To the end of the line.
    gBC.gridheight = 1; //One gridfield high
    gBC.weightx = 0.0; //But not with default weight -- only explicitly set.
    gBC.weighty = 0.0; //Not vertical.
    gBC.insets = insets6; //Insets for any element

    //Add test ssl checkbox
    sslBox = makeCheckBox("CheckConnectWizardPanel.sslText", gBL, gBC, buttonHandler);
    CommonConnect.setSSLPref(userSSL());
    sslBox.setSelected(userSSL());
    
    // horizontal separator between the SSL checkbox and the proxy settings

    JSeparator sslSep = new JSeparator();
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, RESETX | DOWN);
    gBC.insets.top  -= 2;
    gBC.insets.bottom  += 6;
    addElement(sslSep, gBL, gBC);

    DMLabel text2Label = new DMLabel(msg("CheckConnectWizardPanel.proxyDescriptionTextGUI"));
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, RESETX | DOWN);
    gBC.insets.left += 2;
    gBC.insets.top  -= 6;
    
    addElement(text2Label, gBL, gBC);

    autoDetectButton = new DMButton(msg("CheckConnectWizardPanel.autoProxyLabel"));
    autoDetectButton.addActionListener(buttonHandler);
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.NONE;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 0.0;
    gBC.weighty = 0.0;
    gBC.insets = insets6;
    flags = RESETX | DOWN;
    adjustConstraints(gBC, flags);
    addElement(autoDetectButton, gBL, gBC);

    makeProxyBoxGUI(gBL, gBC);

    // create proxy components
    httpButton     = makeRadioButton("CheckConnectWizardPanel.httpButtonText", gBL, gBC, buttonHandler);
    httpHostLabel  = makeLabel("CheckConnectWizardPanel.hostLabel", gBL, gBC);
    httpHostField  = makeField(false, true, gBL, gBC);
    if ( lastHttpHost != null ){
                  httpHostField.setText(lastHttpHost);
                  }
    httpPortLabel  = makeLabel("CheckConnectWizardPanel.portLabel", gBL, gBC);
    httpPortField  = makeField(false, false, true, gBL, gBC);
    if ( lastHttpPort != null )
           httpPortField.setText(lastHttpPort);
    DebugLog.debug(19, "CCWP> http port field size: " + httpPortField.getSize());
    httpUserLabel  = makeLabel("CheckConnectWizardPanel.userLabel", gBL, gBC);
    httpUserField  = makeField(false, false, true, gBL, gBC);
    if ( lastHttpUser != null )
           httpUserField.setText(lastHttpUser);
    httpPasswordLabel = makeLabel("CheckConnectWizardPanel.passwordLabel", false, gBL, gBC);
    httpPasswordField = (JPasswordField) makeField(true, false, gBL, gBC);
    socksButton    = makeRadioButton("CheckConnectWizardPanel.socksButtonText", gBL, gBC, buttonHandler);
    socksHostLabel = makeLabel("CheckConnectWizardPanel.hostLabel", gBL, gBC);
    socksHostField = makeField(false, true, gBL, gBC);
    if ( lastSocksHost != null ) socksHostField.setText(lastSocksHost);  
    socksPortLabel = makeLabel("CheckConnectWizardPanel.portLabel", gBL, gBC);
    socksPortField = makeField(false, false, true, gBL, gBC);
    if ( lastSocksPort != null ) socksPortField.setText(lastSocksPort);
  
    progressLabel = new DMLabel(msg("CheckConnectWizardPanel.autoProxyTextEmpty"));
    progressLabel.setRequestFocusEnabled(false);
    progressLabel.setAlignmentX(0.5f);
    progressLabel.setFont(defaultBoldFont);
    makeAloneConstraints(gBC);
    flags = YUNO | INDENT1 | RESETX | DOWN;
    adjustConstraints(gBC, flags);
    gBC.insets.bottom = 0;
    addElement(progressLabel, gBL, gBC);

    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.BOTH;
    gBC.gridwidth = GridBagConstraints.REMAINDER;//To the end of the line.
    gBC.gridheight = 1; //One gridfield high
    gBC.weightx = 1.0; //Expand out as needed.
    gBC.weighty = 0.0; //Not vertical.
    gBC.insets = new Insets(0, 0, 0, 0);
    flags = RESETX | DOWN;
    adjustConstraints(gBC, flags);
    addElement(new DMPanel(), gBL, gBC);

    
    //Component resize listeners, one a field; each specifies a minimum size for its narrow field.
    httpPortField.addComponentListener(new ResizeListener());
    httpUserField.addComponentListener(new ResizeListener());
    httpPasswordField.addComponentListener(new ResizeListener());
    socksPortField.addComponentListener(new ResizeListener());

    // This overwrites the earlier-install defaults with the current proxy, if one is set, and it
    // sets the enable flags.
    proxyToData();

    disableElements();
    
    return true;
  }

  public boolean installSetupConsole() {

    
    // Both messages go through the print-once filter.
    setStatusMsg(msg("CheckConnectWizardPanel.proxyDescriptionTextConsole"));
    setStatusMsg(msg("CheckConnectWizardPanel.consoleGreeting"));

    // the rest is done in the execute method
    return true;
  }

  private void makeProxyBoxGUI(GridBagLayout gBL, GridBagConstraints gBC) {

    // make checkbox
    proxyBox = new JCheckBox(msg("CheckConnectWizardPanel.proxyText"));
    proxyBox.addItemListener(new CheckBoxListener());
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.NONE;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 0.0;
    gBC.weighty = 0.0;
    gBC.insets = insets6;
    adjustConstraints(gBC, RESETX | DOWN);
    addElement(proxyBox, gBL, gBC);
    
    // separator after the checkbox
    
    JSeparator sep2 = new JSeparator();
    gBC.anchor = GridBagConstraints.WEST;
    gBC.fill = GridBagConstraints.HORIZONTAL;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 0.0;
    gBC.weighty = 0.0;
    gBC.insets = insets6;
    addElement(sep2, gBL, gBC);

    
  }

  private JCheckBox makeCheckBox(String msgKey, GridBagLayout gBL, GridBagConstraints gBC, ButtonEventHandler buttonHandler) {

    JCheckBox cBox = new JCheckBox(msg(msgKey));
    cBox.addActionListener(buttonHandler);
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, NOINDENT | RESETX | DOWN);
    addElement(cBox, gBL, gBC);

    return cBox;
  }

  private JRadioButton makeRadioButton(String msgKey, GridBagLayout gBL, GridBagConstraints gBC, ButtonEventHandler buttonHandler) {

    JRadioButton rButton = new JRadioButton(msg(msgKey));
    rButton.addActionListener(buttonHandler);
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, INDENT1 | RESETX | DOWN);
    addElement(rButton, gBL, gBC);

    return rButton;
  }

  private JLabel makeLabel(String textKey, GridBagLayout gBL, GridBagConstraints gBC) {
    return makeLabel(textKey, true, gBL, gBC);
  }

  /**
   * With newline, the label starts a new row indented by 40. Without it, it follows the previous
   * cell on the same row.
   */
  private JLabel makeLabel(String textKey, boolean newline, GridBagLayout gBL, GridBagConstraints gBC) {
    //Constraints
    int flags;

    //Construct a JLabel
    JLabel label = new JLabel(msg(textKey));
    label.setRequestFocusEnabled(false);
    label.setAlignmentX(0.5f);

    //Set constraints
    gBC.anchor = GridBagConstraints.WEST; //Left-oriented
    gBC.fill = GridBagConstraints.NONE; //No fill
    gBC.gridwidth = 1;//Just one gridfield horizontally.
    gBC.gridheight = 1; //One gridfield high
    gBC.weightx = 0.0; //But not with default weight -- only explicitly set.
    gBC.weighty = 0.0; //Not vertical.
    gBC.insets = insets6; //Insets for any element

    if (newline == true) {
      flags = INDENT2 | RESETX | DOWN;
      adjustConstraints(gBC, flags);
    } else {
      flags = NOINDENT | RIGHT;
      adjustConstraints(gBC, flags);
    }

    addElement(label, gBL, gBC);

    return label;
  }

  private JTextField makeField(boolean password, boolean big, GridBagLayout gBL, GridBagConstraints gBC) {
    return makeField(password, big, false, gBL, gBC);
  }

  /**
   * A big field spans the rest of the row and fills it. A narrow field takes no extra width, so
   * ResizeListener is what keeps it from collapsing.
   */
  private JTextField makeField(boolean password, boolean big, boolean narrow, GridBagLayout gBL, GridBagConstraints gBC) {
    //Constraints
    int flags;

    //Construct a textfield
    JTextField field;
    if (password) {
      field = new JPasswordField(10);
    } else {
      field = new JTextField(10);
    }

    //Set constraints
    gBC.anchor = GridBagConstraints.WEST; //Left-oriented
    if (big) {
      gBC.gridwidth = GridBagConstraints.REMAINDER;
      gBC.fill = GridBagConstraints.HORIZONTAL;
    } else {
      gBC.gridwidth = 1;//Just one gridfield horizontally.
      gBC.fill = GridBagConstraints.NONE;
    }
    gBC.gridheight = 1; //One gridfield high
    gBC.weighty = 0.0; //Not vertical.
    if (narrow) {
      gBC.weightx = 0.0;
    } else {
      gBC.weightx = 1.0;
    }
    flags = NOINDENT | RIGHT;
    adjustConstraints(gBC, flags);

    //Add component
    addElement(field, gBL, gBC);

    return field;
  }

  /*
   * Console messages go to standard out (each only once), GUI messages
   * go to the progress label.
   */
  protected void setStatusMsg(String text) {
    // On the console each distinct text is printed only once until consoleMessagesSet is cleared,
    // and null is not printed. In the GUI the text goes to the progress label.
    DebugLog.debug(19, "CCWP> setStatusMsg (" + text + ")");
    if (consoleInstall) {
      if (text != null) {
        if (consoleMessagesSet.contains(text)) {
          return;
        } else {
          consoleMessagesSet.add(text);
        }
        System.out.println("");
        System.out.println(text);
      }
    } else {
      progressText = text;
      final String msgCopy = text;
      // the label must be set in the AWT thread
      synchronized (this) {
        // Already on the event dispatch thread, so the label can be set directly.
        if (SwingUtilities.isEventDispatchThread()) {
          if (progressLabel != null) {
            ClientLog.println("CCWP> set to " + msgCopy);
            progressLabel.setText(msgCopy);
          }
          return;
        }
        Runnable r = new Runnable() {
          public void run() {
            if (progressLabel != null) {
              ClientLog.println("CCWP> EQ set to " + msgCopy);
              progressLabel.setText(msgCopy);
            }
          }
        };
        // From any other thread the label update is queued to the event dispatch thread.
        EventQueue.invokeLater(r);
      }
    }
  }
 
  protected void detectProxies() {
    // A second call while a detection is still running stops that detection instead of starting
    // another one.
    if (adp != null) {
      if (adp.isAlive()) {
        adp.setDone(true);
        adp = null;
      }
      return;
    } else {
      if (!autoProxyAvailable()) {
        return;
      }

      String urlBase = calculateURLBase();
      
      if (urlBase == null) {
        
      	if (autoProxyURLSet == null) {
          // first time we've tried auto detection
          autoProxyURLSet = new HashSet();
        }

      	String[] serverURLS = is2.getServerURLS(true);
      	
      	// just once each
      	for (int i = 0; i < serverURLS.length; i++) {
          // Take the first server URL that has not yet been used for detection, and remember it,
          // so that repeated detections move through the servers in turn.
          if (!autoProxyURLSet.contains(serverURLS[i])) {
            autoProxyURLSet.add(serverURLS[i]);
            urlBase = serverURLS[i];
            break;
          }
      	}
      	// Every URL has been tried already, so start the round again with the first one.
      	if (urlBase == null) {
      	  // all were tried already, start over with the first one
          autoProxyURLSet.clear();
          autoProxyURLSet.add(serverURLS[0]);
          urlBase = serverURLS[0];
      	}
      }

      ClientLog.println("CCWP> launch AutoDetectProxyThread with " + urlBase);
      URL baseURL = null;
      try {
        baseURL = new URL(urlBase);
      } catch (MalformedURLException murle) {
        ClientLog.println("CCWP> cannot use URL " + urlBase + ": " + murle.toString());
      }
      // A malformed URL leaves adp null. Callers test for that before they wait on the thread.
      if (baseURL != null) {
        adp = new AutoDetectProxyThread(baseURL, progressLabel);
        adp.start();
      }
    }

  }

  /**
   * Precedence is the command-line or advanced options, then DSConnect, then the "ServerURL"
   * property of a silent script. Null means all production servers are used.
   */
  protected static String calculateURLBase() {

    ClientLog.println("CCWP> calculateURLBase");
    
    String urlBase;

    urlBase = DistMan.installerAccess.getCommandLineArgs().getURLBase();
    if (urlBase != null) {
      ClientLog.println("CCWP> calc server URL: url base is set already with command line or advanced options and is: " + urlBase);
      return urlBase;
    }
    
    DSConnect dsc = DistMan.installerAccess.getDSConnect();
    if (dsc != null) {
      urlBase = dsc.getURLBase();
      if (urlBase != null) {
        ClientLog.println("CCWP> calc server URL: url base is set already in DSConnect and is: " + urlBase);
        return urlBase;
      }
    }

    if (DistMan.installerAccess.isSilentInstall()) {
      SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
      if (sim != null) {
        Properties p = sim.getSilentProperties();
        urlBase = p.getProperty("ServerURL");
        if (urlBase != null) {
          ClientLog.println(new String[] {"CCWP> calc server URL: url base is set in the script and is: ", urlBase});
          return urlBase;
        }
      }
    }

    return null;
  }

  /**
   * Only null or "" are rejected. A host of spaces passes.
   */
  protected boolean isValidHost(String h) {
    if (h == null || h.equals("")) {
      DistManGUIUtils.displayError(msg("CheckConnectWizardPanel.proxyHostValuesBlank"));
      return false;
    } else {
      return true;
    }
  }

  /**
   * Accepts whole numbers from 0 to 65535 inclusive. Text with surrounding spaces, such as " 80",
   * does not parse and is rejected.
   */
  protected boolean isValidPort(String p) {
    if (p == null || p.equals("")) {
      DistManGUIUtils.displayError(msg("CheckConnectWizardPanel.proxyPortValuesBlank"));
      return false;
    } else {
      int v = -1;
      try {
        v = Integer.parseInt(p);
      } catch (NumberFormatException nfe) {
        DistManGUIUtils.displayError(msg("CheckConnectWizardPanel.proxyPortValuesInvalid"));
        return false;
      }
      if (v >= 0 && v <= 65535) {
        return true;
      } else {
        DistManGUIUtils.displayError(msg("CheckConnectWizardPanel.proxyPortValuesInvalid"));
        return false;
      }
    }
  }

  /**
   * Reads the flags from disableHash. Call it after every setDisabled change to update the
   * widgets.
   */
  private void disableElements() {
    // total disabling
    httpButton.setEnabled(!isDisabled("httpProxyTotal"));
    httpHostLabel.setEnabled(!isDisabled("httpProxy"));
    httpHostField.setEnabled(!isDisabled("httpProxy"));
    httpPortLabel.setEnabled(!isDisabled("httpProxy"));
    httpPortField.setEnabled(!isDisabled("httpProxy"));
    httpUserLabel.setEnabled(!isDisabled("httpProxy"));
    httpUserField.setEnabled(!isDisabled("httpProxy"));
    httpPasswordLabel.setEnabled(!isDisabled("httpProxy"));
    httpPasswordField.setEnabled(!isDisabled("httpProxy"));

    socksButton.setEnabled(!isDisabled("socksProxyTotal"));
    socksHostLabel.setEnabled(!isDisabled("socksProxy"));
    socksHostField.setEnabled(!isDisabled("socksProxy"));
    socksPortLabel.setEnabled(!isDisabled("socksProxy"));
    socksPortField.setEnabled(!isDisabled("socksProxy"));
  }

  /*
   * Updates the 'enabled' state of the dialog fields based on the click of a
   * check or radio button depending on whether http or socks was chosen and if
   * either was chosen at all. 
   */
  private void updateProxy(boolean http, boolean socks) {

    // The "Total" keys enable the radio buttons. The plain keys enable the labels and fields of
    // that type. Choosing neither type also unchecks the proxy box.
    if (http || socks) {
      setDisabled("socksProxyTotal", false);
      setDisabled("httpProxyTotal", false);
    }

    if (http) {
      socksButton.setSelected(false);
      setDisabled("httpProxy", false);
      setDisabled("socksProxy", true);
    }

    if (socks) {
      httpButton.setSelected(false);
      setDisabled("socksProxy", false);
      setDisabled("httpProxy", true);
    }

    if (!http && !socks) {
      setDisabled("socksProxy", true);
      setDisabled("httpProxy", true);
      setDisabled("socksProxyTotal", true);
      setDisabled("httpProxyTotal", true);
      socksButton.setSelected(false);
      httpButton.setSelected(false);
      proxyBox.setSelected(false);
    }

    disableElements();

  }

  /**
   * The flags are applied in a fixed order. Position moves come first. Then the indent flags each
   * replace the insets object: left 20, 40, 26 or 6. If several anchor, fill or size flags are
   * set, the one tested last wins. For example, RESETX | DOWN from gridx 3, gridy 4 gives gridx 0,
   * gridy 5.
   */
  private void adjustConstraints(GridBagConstraints gBC, int flags) {
    if ((flags & RESETX) != 0) {
      gBC.gridx = 0;
    }

    if ((flags & RESETY) != 0) {
      gBC.gridy = 0;
    }

    // UP and LEFT never move below row or column 0.
    if ((flags & UP) != 0) {
      if (gBC.gridy > 0) {
        gBC.gridy--;
      }
    }

    if ((flags & RIGHT) != 0) {
      gBC.gridx++;
    }

    if ((flags & LEFT) != 0) {
      if (gBC.gridx > 0) {
        gBC.gridx--;
      }
    }

    if ((flags & DOWN) != 0) {
      gBC.gridy++;
    }

    if ((flags & INDENT1) != 0) {
      gBC.insets = new Insets(6, 20, 6, 6);
    }

    if ((flags & INDENT2) != 0) {
      gBC.insets = new Insets(6, 40, 6, 6);
    }

    if ((flags & INDENT3) != 0) {
      gBC.insets = new Insets(6, 26, 6, 6);
    }

    if ((flags & NOINDENT) != 0) {
      gBC.insets = new Insets(6, 6, 6, 6);
    }

    if ((flags & N) != 0) {
      gBC.anchor = GridBagConstraints.NORTH;
    }

    if ((flags & NW) != 0) {
      gBC.anchor = GridBagConstraints.NORTHWEST;
    }

    if ((flags & NE) != 0) {
      gBC.anchor = GridBagConstraints.NORTHEAST;
    }

    if ((flags & S) != 0) {
      gBC.anchor = GridBagConstraints.SOUTH;
    }

    if ((flags & SW) != 0) {
      gBC.anchor = GridBagConstraints.SOUTHWEST;
    }

    if ((flags & SE) != 0) {
      gBC.anchor = GridBagConstraints.SOUTHEAST;
    }

    if ((flags & W) != 0) {
      gBC.anchor = GridBagConstraints.WEST;
    }

    if ((flags & E) != 0) {
      gBC.anchor = GridBagConstraints.EAST;
    }

    if ((flags & NONE) != 0) {
      gBC.fill = GridBagConstraints.NONE;
    }

    if ((flags & HOR) != 0) {
      gBC.fill = GridBagConstraints.HORIZONTAL;
    }

    if ((flags & BOTH) != 0) {
      gBC.fill = GridBagConstraints.BOTH;
    }

    if ((flags & XONE) != 0) {
      gBC.gridwidth = 1;
    }

    if ((flags & XREMAIN) != 0) {
      gBC.gridwidth = GridBagConstraints.REMAINDER;
    }

    if ((flags & YONE) != 0) {
      gBC.gridheight = 1;
    }

    if ((flags & YREMAIN) != 0) {
      gBC.gridheight = GridBagConstraints.REMAINDER;
    }

    if ((flags & XZERO) != 0) {
      gBC.weightx = 0;
    }

    if ((flags & XUNO) != 0) {
      gBC.weightx = 1.0;
    }

    if ((flags & YZERO) != 0) {
      gBC.weighty = 0;
    }

    if ((flags & YUNO) != 0) {
      gBC.weighty = 1.0;
    }
  }

  /*
   * A shortcut to adding elements to the dialog box. Calls setConstraint
   * for the component with the constraints object specified, and adds
   * the component to the dialog box.
   */
  private void addElement(Component comp, GridBagLayout gBL, GridBagConstraints gBC) {
    gBL.setConstraints(comp, gBC);
    installerAccess.getPanel().add(comp);
  }

  /*
   * Set constraints object up for a component alone on its row: anchor
   * NORTHWEST, gridwidth REMAINDER, horizontal fill and default insets.
   */
  private void makeAloneConstraints(GridBagConstraints gBC) {
    gBC.anchor = GridBagConstraints.NORTHWEST; //Top-left oriented
    gBC.gridwidth = GridBagConstraints.REMAINDER;//To the end of the line.
    gBC.gridheight = 1; //One gridfield high
    gBC.fill = GridBagConstraints.HORIZONTAL; //Horizontal fill.
    gBC.weighty = 0.0; //Not vertical.
    gBC.weightx = 1.0; //Expand if necessary.
    gBC.insets = insets6;
  }

  private void setDisabled(String elementName, boolean disabled) {
    DebugLog.debug(19, "CCWP> setDisabled " + elementName + "=" + disabled);
    disableHash.put(elementName, disabled);
  }

  /**
   * An empty field gives null so that callers see no value. Whitespace is kept as typed.
   */
  private String grabFieldText(JTextField field) {
    String fieldText = field.getText();
    if (fieldText != null && fieldText.equals("")) {
      fieldText = null;
    }
    return fieldText;
  };

  /**
   * A key that was never set counts as enabled.
   */
  private boolean isDisabled(String elementName) {

    Boolean bool = (Boolean) disableHash.get(elementName);
    DebugLog.debug(19, "CCWP> isDisabled " + elementName + "=" + bool);
    if (bool != null && bool.booleanValue()) {
      return true;
    }
    return false;

  }

  /////////////////////////////////////////////////////////////////////////////////
  // INNER CLASSES
  /////////////////////////////////////////////////////////////////////////////////
  protected class ButtonEventHandler implements ActionListener {

    /**
     * Any click first makes DIRECT the active proxy and stops running pings, so stale results are
     * not reused.
     */
    public void actionPerformed(ActionEvent evt) {

      Object source = evt.getSource();

      NetworkProxy.DIRECT.setAsActive();
      
      // make sure we stop retrying anything
      interruptPings();

      if (source == sslBox) {
        ClientLog.println("CCWP> setting SSL to " + sslBox.isSelected());
        CommonConnect.setSSLPref(sslBox.isSelected());
        // Checking or unchecking SSL runs the full validation and connection test at once.
        installOkToContinue(); // result is not checked
      } else if (source == httpButton) {
        // The radio buttons are not grouped. If a click left the button unselected, select it
        // again so that it acts like a group member.
        if (!httpButton.isSelected()) {
          httpButton.setSelected(true);
        } else {
          updateProxy(true, false);
        }
      } else if (source == socksButton) {
        if (!socksButton.isSelected()) {
          socksButton.setSelected(true);
        } else {
          updateProxy(false, true);
        }
      } else if (source == autoDetectButton) {
        cycleProxies();
      }

    }

  };

  /**
   * Checking the proxy box with no type chosen selects HTTP. Unchecking it clears both types and
   * disables all proxy fields.
   */
  protected class CheckBoxListener implements ItemListener {

    public void itemStateChanged(ItemEvent evt) {

      Object source = evt.getItemSelectable();
      boolean checked = evt.getStateChange() == ItemEvent.SELECTED;
      
      if (source == proxyBox) {
        if (!httpButton.isSelected() && !socksButton.isSelected()) {
          httpButton.setSelected(true);
        }
        if (checked) {
          updateProxy(httpButton.isSelected(), socksButton.isSelected());
        } else {
          updateProxy(false, false);
        }
      }

      disableElements();

    }
  };

  /**
   * One instance is needed per field, because it remembers that field's first size.
   */
  protected static class ResizeListener implements ComponentListener {

    private static final int MINIMUM_WIDTH = 100;
    private static final int MINIMUM_HEIGHT = 16;
    
    private int initWidth = 0;
    private int initHeight = 0;
    
    public void componentHidden(ComponentEvent e) {
      // nothing to do here
    }

    public void componentMoved(ComponentEvent e) {
      // nothing to do here
    }

    public void componentResized(ComponentEvent e) {
      // A resize is checked the same way as the first show.
      componentShown(e);
    }

    /*
     * Keeps the component from shrinking beneath its initial size
     * (or the minimum size, if that was smaller).
     */
    public void componentShown(ComponentEvent e) {
      // The first event fixes the floor: the size seen then, but at least 100 x 16. For example, a
      // field first shown at 80 x 20 keeps a floor of 100 x 20. After that, any smaller size is
      // raised back to the floor.
      JComponent c = (JComponent)e.getComponent();
      Dimension cSize = c.getSize();
      DebugLog.debug(19, "CCWP.RL> cr comp: " + cSize);

      if (initWidth == 0) {
        // don't allow the width to go beneath the initial width of the field
        if (cSize.getWidth() >= MINIMUM_WIDTH) {
        initWidth = (int) cSize.getWidth();
        } else {
          initWidth = MINIMUM_WIDTH;
        }
      }
      
      if (initHeight == 0) {
        // don't allow the height to go beneath the initial height of the field
        if (cSize.getHeight() >= MINIMUM_HEIGHT) {
          initHeight = (int) cSize.getHeight();
        } else {
          initHeight = MINIMUM_HEIGHT;
        }
      }

      // still too small?
      if (cSize.getWidth() < initWidth || cSize.getHeight() < initHeight) {
        DebugLog.debug(19, "CCWP.RL> resize field, too small");

        Dimension newSize = new Dimension(cSize.getWidth() < initWidth ? initWidth : (int) cSize.getWidth(), cSize.getHeight() < initHeight ? initHeight : (int) cSize.getHeight());
        c.setMinimumSize(newSize);
        c.resize(newSize);
      }
    }
  };

  /**
   * Auto detection needs Java 1.6 or later. On an older VM a warning is shown and detection is
   * skipped.
   */
  private boolean autoProxyAvailable() {
    String javaVersion = System.getProperty("java.version");
    if (DistManUtils.compareVersions(javaVersion, "1.6") == -1) {
      DistManGUIUtils.displayWarning(msg("CheckConnectWizardPanel.autoProxyJVMWarning", "1.6", javaVersion));
      return false;
    }
    return true;
  }
  
  /**
   * Goes around robin on the found autoproxies. Used by the toggle
   * list on the Auto-detect button.
   * 
   */
  private void cycleProxies() {
    // the first go around, just toggle
    if (autoProxies != null && (autoProxiesIndex < autoProxies.size())) {
      // Each click on the auto-detect button applies the next detected proxy, including type 0
      // entries. After the last one, detection runs again, and the list restarts at index 0.
      setCurrentProxy((NetworkProxy) autoProxies.get(autoProxiesIndex));
      proxyToData();
      disableElements();
      autoProxiesIndex++;
      return;
    }
    
    // maybe we should redetect? ... or user could manually shut down the app?
    ClientLog.println("CCWP> cycleProxies: detectProxies");
    topPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (autoProxyAvailable()) {
      detectProxies();
      // no thread is started when the URL cannot be used
      if (adp != null) {
        // This waits on the calling thread until detection ends, polling every 250 ms.
        while (adp.isAlive()) {
          DistManUtils.sleep(250);
        }
        autoProxies = adp.getProxies();
        adp = null;
      }
    }
    if (autoProxies != null) {
      ClientLog.println("CCWP> cycleProxies: got " + autoProxies.size() + " proxies");
    }
    topPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    reportAutoProxiesStatus();

    // No proxy was found, so the current proxy stays as it was.
    if (autoProxies == null || autoProxies.size() == 0) {
      return;
    }
    
    // start over
    autoProxiesIndex = 0;
    setCurrentProxy((NetworkProxy) autoProxies.get(autoProxiesIndex));
    proxyToData();
    disableElements();
    autoProxiesIndex++;
  }

  /**
   * The message key depends on the mode and on whether zero, one or more proxies were found. Only
   * the plural form gets the count.
   */
  private void reportAutoProxiesStatus() {
    if (autoProxies == null || (autoProxies.size() == 0)) {
      setStatusMsg(msg(consoleInstall ? "CheckConnectWizardPanel.noProxiesFoundConsole" : "CheckConnectWizardPanel.noProxiesFoundGUI"));
    } else {
      if (autoProxies.size() == 1) {
        setStatusMsg(msg(consoleInstall ? "CheckConnectWizardPanel.proxyFoundConsole" : "CheckConnectWizardPanel.proxyFoundGUI"));
      } else {
        setStatusMsg(msg(consoleInstall ? "CheckConnectWizardPanel.proxiesFoundConsole" : "CheckConnectWizardPanel.proxiesFoundGUI", Integer.toString(autoProxies.size())));
      }
    }
  }
  
  /*
   * Resolves a host name against the DNS in its own thread, so that the
   * caller can give up waiting after a while.
   */
  private static class ResolveHostThread extends Thread {

    /**
     * Stays null until run finishes. The accessors are synchronized so that the polling thread
     * sees the value set by this thread.
     */
    private Boolean success  = null;

    private String hostName;

    /**
     * @param hostName the host name to resolve
     */
    public ResolveHostThread(String hostName) {
      this.hostName = hostName;
    }

    public void run() {
      try {
        InetAddress.getByName(hostName).getHostAddress();
      } catch (Exception e) {
        ClientLog.println("CCWP> could not resolve " +  hostName + " : " + e.toString());
        setSuccess(Boolean.FALSE);
        return;
      }
      setSuccess(Boolean.TRUE);
    }
    
    public synchronized void setSuccess(Boolean success) {
      this.success = success;
    }

    public synchronized Boolean getSuccess() {
      return success;
    }

  }
  
  /*
   * Reports success or failure of default ping. If we used a proxy, 
   * we also test to see if we can resolve the proxy host name against the DNS.
   */
  private void reportProxySuccessStatus(int numSuccess) {
    boolean withProxy = false;
    boolean success = false;
    String proxyString = null;

    if (isProxySet()) {
      withProxy = true;
      proxyString = currentProxy.toString();
    }

    if (numSuccess > 0) {
      success = true;
    }
    
    boolean proxyResolve = true;

    if (withProxy) {

      // does the proxy host name resolve?
      ResolveHostThread rht = new ResolveHostThread(currentProxy.getHost());
      int msec = 0;
      Boolean successHost = null;
      // wait up to 10 seconds for the resolution
      rht.start();
      // Poll the resolver every 250 ms for at most 10000 ms, which is 40 polls. On timeout the
      // thread keeps running and the proxy host counts as unresolved.
      while (true) {
        successHost = rht.getSuccess();
        if (successHost != null) {
          break;
        } else {
          // not done; wait before testing again
          try {
        	Thread.sleep(250);
          } catch (InterruptedException ie) {
            // won't happen
          }
          msec += 250;
          if (msec >= 10000) {
            // we will treat it as a failure (i.e. no resolve)
            // but let the thread run out
            break;
          }
        }
      }
      // A null result means the resolver did not finish in time, and it is reported the same as a
      // failed resolve.
      if (successHost != null && successHost.booleanValue()) {
        proxyResolve = true;
      } else {
        proxyResolve = false;
      }
    }

    StringBuffer sb = new StringBuffer();
    // The message key is built from parts. For example, a failed ping through a proxy whose host
    // does not resolve, in the GUI, gives
    // "CheckConnectWizardPanel.noSuccessWithProxyNoResolveGUI".
    sb.append("CheckConnectWizardPanel.");
    sb.append(success ? "success" : "noSuccess");
    sb.append(withProxy ? "WithProxy" : "WithoutProxy");
    if (withProxy && !proxyResolve) {
      sb.append("NoResolve");
    }
    sb.append(consoleInstall ? "Console" : "GUI");

    // Only the proxy variants take the proxy description as a message argument.
    if (withProxy) {
      setStatusMsg(msg(sb.toString(), proxyString));
    } else {
      setStatusMsg(msg(sb.toString()));
    }
  }

  /*
   * Temporarily reduce the timeout for ping server  
   */
  private void setPingTimeOut() {
    // we currently set this in CheckConnectWizardPanel, should set in DSConnect?
    oldPingTimeOut = System.getProperty("sun.net.client.defaultConnectTimeout");
    // This is a JVM-wide system property and affects every connection opened while it is set. Each
    // call must be paired with restorePingTimeOut after the ping.
    System.setProperty("sun.net.client.defaultConnectTimeout", Integer.toString(InstallerClientGlobals.PING_TIMEOUT));
  }
  
  /**
   * Put back the value saved by setPingTimeOut, or remove the property if it was not set before.
   */
  private void restorePingTimeOut() {
    if (oldPingTimeOut != null) {
      System.setProperty("sun.net.client.defaultConnectTimeout", oldPingTimeOut);
    } else {
      System.clearProperty("sun.net.client.defaultConnectTimeout");
    }
  }

  /**
   * When the proxy changes, ping times gathered through the old proxy are dropped and running
   * pings are stopped.
   */
  private void checkProxyChanged(NetworkProxy newProxy) {

    // An equal proxy does nothing, so repeated calls with the same proxy keep earlier ping
    // results.
    if (NetworkProxy.isSame(currentProxy, newProxy)) {
      return;
    }

    // started pinging the server with something new, always log
    ClientLog.println("CCWP> checkProxyChanged: proxy has changed from " + currentProxy + " TO: " + newProxy);
    Cleanup.printStackTrace("CCWP> ");

    if (is2 != null) {
      // and clear is2
      is2.interruptPings();
      is2.resetPingTimes();
    }

  }

  private boolean isProxySet() {
    if (currentProxy != null && !currentProxy.equals(NetworkProxy.DIRECT)) {
      return true;
    }
    return false;
  }

  private void proxyToData() {
    proxyToData(true);
  }

  private void proxyToData(boolean setFields) {
    if (consoleInstall) {
      proxyToDataConsole();
    } else {
      proxyToDataGUI(setFields);
    }
  }

  // current proxy to GUI
  private void proxyToDataGUI(boolean setFields) {

    // happens when called initially (set proxy) when GUI not open
    if (httpHostField == null) {
      return;
    }
    
    // With setFields false, only the buttons and enable flags follow the proxy, and typed text is
    // kept. Type 2 fills the HTTP fields. Any other non-DIRECT type fills the SOCKS fields.
    ClientLog.println("proxyToDataGUI for " + currentProxy + " setFields? " + setFields);

    boolean useHttpProxy = false;
    boolean useSocksProxy = false;

    if (isProxySet()) {

      if (currentProxy.getType() == 2) {
        useHttpProxy = true;
        String host     = currentProxy.getHost();
        String user     = currentProxy.getUser();
        String pass     = currentProxy.getPass();
        String port     = currentProxy.getPort();
        // only set text fields if instructed
        if (setFields) {
          httpHostField.setText(host == null ? "" : host);
          httpPortField.setText(port == null ? "" : port);
          httpUserField.setText(user == null ? "" : user);
          httpPasswordField.setText(pass == null ? "" : pass);
        }
      } else {
        useSocksProxy = true;
        String host     = currentProxy.getHost();
        String port     = currentProxy.getPort();
        if (setFields) {
          socksHostField.setText(host == null ? "" : host);
          socksPortField.setText(port == null ? "" : port);
        }
      }

    }

    if (useSocksProxy) {
      socksButton.setSelected(true);
      httpButton.setSelected(false);
    } else if (useHttpProxy) {
      socksButton.setSelected(false);
      httpButton.setSelected(true);
    }

    if (!useHttpProxy && !useSocksProxy) {
      setDisabled("socksProxy", true);
      setDisabled("httpProxy", true);
      setDisabled("socksProxyTotal", true);
      setDisabled("httpProxyTotal", true);
    } else {
      // Checking the box fires CheckBoxListener when its state changes.
      proxyBox.setSelected(true);
      setDisabled("socksProxy", useHttpProxy);
      setDisabled("httpProxy", useSocksProxy);
      setDisabled("socksProxyTotal", false);
      setDisabled("httpProxyTotal", false);
    }

    disableElements();

  }

  // current proxy to console data
  private void proxyToDataConsole() {

    // DIRECT or none clears the console choice but keeps the last host and port values, which are
    // then offered as defaults.
    if (!isProxySet()) {
      conUseProxy = null;
      return;
    }

    if (currentProxy.getType() == 2) {
      conUseProxy = "http";
      conHttpHost = currentProxy.getHost();
      conHttpPort = currentProxy.getPort();
      conHttpUser = currentProxy.getUser();
      conHttpPass = currentProxy.getPass();
    } else {
      ClientLog.println("CCWP> proxyToDataConsole: socks");
      conUseProxy = "socks";
      conSocksHost = currentProxy.getHost();
      conSocksPort = currentProxy.getPort();
    }

  }

  // proxy from the GUI widgets or the console data
  // new proxy only if one was chosen
  private NetworkProxy dataToProxy() {
    if (consoleInstall) {
      return dataToProxyConsole();
    } else {
      return dataToProxyGUI();
    }
  }

  // widget values from GUI
  // new proxy only if a button is selected
  private NetworkProxy dataToProxyGUI() {

    // happens when called initially (set proxy) when GUI not open
    if (httpHostField == null) {
      return null;
    }

    // Empty fields become null through grabFieldText. The password is always passed as a string,
    // even an empty one.
    if (httpButton.isSelected()) {
      return new NetworkProxy(2, grabFieldText(httpHostField), grabFieldText(httpPortField), grabFieldText(httpUserField), String.valueOf(httpPasswordField.getPassword()));
    } else if (socksButton.isSelected()) {
      return new NetworkProxy(1, grabFieldText(socksHostField), grabFieldText(socksPortField));
    }

    // no proxy button selected
    return null;

  }

  private NetworkProxy dataToProxyConsole() {

    // Null means no proxy was chosen, and callers treat that as DIRECT.
    if (conUseProxy == null) {
      return null;
    }

    if (conUseProxy.equals("http")) {
      return new NetworkProxy(2, conHttpHost, conHttpPort, conHttpUser, conHttpPass);
    } else if (conUseProxy.equals("socks")) {
      ClientLog.println(new String[] {"CCWP> dataToProxyConsole: ", conSocksHost, ",", conSocksPort});
      return new NetworkProxy(1, conSocksHost, conSocksPort);
    }

    return null;

  }

  /**
   * Makes the current proxy active and stores it in the command-line args and DSConnect. Only the
   * slot for the proxy's own type is overwritten. Both slots are cleared only for DIRECT.
   */
  private void commitChanges() {

    if (currentProxy == null) {
      // commitChanges needs a non-null proxy to make active.
      setCurrentProxy(NetworkProxy.DIRECT); // safety valve
    }
   
    currentProxy.setAsActive();

    DSConnect dsc = DistMan.installerAccess.getDSConnect();

    if (currentProxy.equals(NetworkProxy.DIRECT)) {
      cla.setHttpProxy(null);
      dsc.setHttpProxy(null);
      cla.setSocksProxy(null);
      dsc.setSocksProxy(null);
    }

    if (currentProxy.getType() == 2) {
      cla.setHttpProxy(currentProxy);
      dsc.setHttpProxy(currentProxy);
    } else if (currentProxy.getType() == 1) {
      cla.setSocksProxy(currentProxy);
      dsc.setSocksProxy(currentProxy);
    }
    
  }
  
  /**
   * Null becomes DIRECT, so currentProxy is never null after this. The change check must run
   * before the assignment, because it compares against the old proxy.
   */
  private void setCurrentProxy(NetworkProxy newProxy) {
    
    if (newProxy == null) {
      newProxy = NetworkProxy.DIRECT; // safety valve
    }

    ClientLog.println(new String[] {"CCWP> setCurrentProxy to ", newProxy.toString()});
    checkProxyChanged(newProxy);
    currentProxy = newProxy;
  }

  private void interruptPings() {
    is2.interruptPings();
    is2.resetPingTimes();
    if (!consoleInstall) {
      setStatusMsg(""); // blank out any status message until user tries to test
    }
  }
  
  /*
   * Returns true if SSL has been selected. False otherwise.
   */
  private boolean userSSL() {

    // SSL check box setting
    // If URL base entered on command line then it overrides the checkbox

    String urlBase = cla.getURLBase();
    ClientLog.println("CCWP> urlbase from clo is: " + urlBase);

    if (urlBase == null) {
      if (consoleInstall) {
        // On the console with no answer yet, the default is no SSL.
        if (consoleSSL == null) {
          return false;
        } else {
          return consoleSSL.booleanValue();
        }
      } else {
        return sslBox.isSelected();
      }
    }

    if (urlBase != null && (urlBase.startsWith("https"))) {
      return true;
    } else {
      return false;
    }
    
  }
  
  /*
   * Sets the busy or default cursor on the panel, GUI installs only.
   */
  private void setCursor(boolean busy) {
    if (installerAccess.isConsoleInstall()) {
      return;
    }
    
    if (installerAccess.getPanel() == null) {
      return;
    }
    
    installerAccess.getPanel().setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
  }

}
