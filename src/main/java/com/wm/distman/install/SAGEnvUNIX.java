package com.wm.distman.install;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is used to manage the information about installations
 * of the Distributed Manager which have already been installed.
 * <p/>
 * It works based off of a SAGconf.xml file.  The structure of this file is the following:
 * <pre>
 *    &lt;sagconf&gt;
 *       &lt;environment id="1"&gt;
 *          &lt;path&gt;/opt/SAG/DistManager/Universal/build99&lt;/path&gt;
 *       &lt;/environment&gt;
 *       &lt;environment id="2"&gt;
 *          &lt;path&gt;/opt/SAG/DistManager/Universal/build100&lt;/path&gt;
 *       &lt;/environment&gt;
 *       &lt;sagpref&gt;
 *          &lt;httpProxy&gt;
 *             &lt;host&gt;proxy.example&lt;/host&gt;
 *             &lt;port&gt;80&lt;/port&gt;
 *             &lt;user&gt;proxyuser&lt;/user&gt;
 *          &lt;/httpProxy&gt;
 *          &lt;socksProxy&gt;
 *             &lt;host&gt;proxy.example&lt;/host&gt;
 *             &lt;port&gt;1080&lt;/port&gt;
 *          &lt;/socksProxy&gt;
 *          &lt;lastServerURL&gt;
 *             &lt;url&gt;https://sdc.example:31051/DistribManager/civb117/ul-11108-linux-gtk-x86_64&lt;/url&gt;
 *          &lt;/lastServerURL&gt;
 *          &lt;lastInstallDir id="1"&gt;
 *             &lt;url&gt;https://sdc.example:31051/DistribManager/civb117/ul-11108-linux-gtk-x86_64&lt;/url&gt;
 *             &lt;path&gt;/opt/SAG_117&lt;/path&gt;
 *          &lt;/lastInstallDir&gt;
 *       &lt;/sagpref&gt;
 *    &lt;/sagconf&gt;
 * </pre>
 */


public class SAGEnvUNIX {

  /**
   * Keyed by install path, so each path appears once. The value is the environment id attribute,
   * or "-1" when the file had none.
   */
  private Map<String,String> installsMap;  // key:  path (String), value:  id (String)
  /**
   * Keyed by server URL base. The value is the install directory last used with that server. It is
   * filled from lastInstallDir entries and written back under sagpref.
   */
  private Map<String,String> lastInstallMap;  // map from url to last Install Directory
  private URL lastServerURL;
  private NetworkProxy lastProxy;

  /**
   * Method that obtains information from an XML file with similar information to a
   * SAGEnvUNIX object and adds the installations to a Map<String,String> based on that information.
   *
   * An example of what the XML file can look like:
   * <pre>
   *  &lt;sagconf&gt;
   *   &lt;environment id="2"&gt;
   *    &lt;path&gt;C:\SAG\DistributedManager\Universal\build92&lt;/path&gt;
   *   &lt;/environment&gt;
   *   &lt;environment id="1"&gt;
   *    &lt;path&gt;C:\SAG\DistributedManager\Universal\build100&lt;/path&gt;
   *   &lt;/environment&gt;
   *  &lt;/sagconf&gt;
   * </pre>
   *
   * @param xmlFile the File object to read in
   * @param checkDir boolean indicating whether to check if the install directories exist
   * @param overwrite boolean indicating whether to overwrite existing map entries with new information
   * @throws ParserConfigurationException if a DocumentBuilder could not be created.
   * @throws SAXException when an error occurs reading the XML file
   * @throws IOException when an error occurs reading the XML file
   */
  public void readXML(File xmlFile, boolean checkDir, boolean overwrite) throws ParserConfigurationException, SAXException, IOException {

    // A null file returns before the installs map exists. A missing or empty file returns after it
    // is created, leaving an empty map.
    if (xmlFile == null)
      return;

    if (installsMap == null)
      installsMap = new HashMap<String,String>();

    if (! xmlFile.exists()) {
      ClientLog.println(new String[] { "SAGEU> ", xmlFile.getAbsolutePath(), " does not exist" });
      return;
    }

    if (xmlFile.length() == 0) {
      ClientLog.println(new String[] { "SAGEU> ", xmlFile.getAbsolutePath(), " has size 0" });
      return;
    }

    ClientLog.println(new String[] { "SAGEU> read in ", xmlFile.getAbsolutePath() });

    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities
    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbFactory.setExpandEntityReferences(false);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

    Document doc = dBuilder.parse(xmlFile);
    // Merges adjacent text nodes, so getTextContent on a path gives one joined string.
    doc.getDocumentElement().normalize();

    Element rootElement = doc.getDocumentElement();
    ClientLog.println(new String[] { "SAGEU> rootNode: ", rootElement.getNodeName() });

    // make sure we can handle a <sagconf> root element
    NodeList sList = doc.getElementsByTagName("sagconf");
    if (sList == null)
      return;

    ClientLog.println("SAGEU> XML file with <sagconf> element found");
    // Only the first sagconf element is used, and only its direct children are scanned.
    Node sNode = sList.item(0);

    NodeList eList = sNode.getChildNodes();
    if (eList == null)
      return;

    for (int eCounter = 0; eCounter < eList.getLength(); eCounter++) {
      Node eNode = eList.item(eCounter);

      // Skips whitespace text and comments between elements.
      if (eNode.getNodeType() != Node.ELEMENT_NODE)
        continue;

      // here is where we can support new elements
      if (eNode.getNodeName().equalsIgnoreCase("sagpref"))
        readSAGPref(eNode);

      // A sagpref element has already been read above and is skipped here. Any other element name
      // is ignored.
      if (! eNode.getNodeName().equalsIgnoreCase("environment"))
        continue;

      Element e = (Element)eNode;
      // getAttribute gives "" when id is absent. That becomes "-1", the only id whose entry the
      // bms check below can drop.
      String id = e.getAttribute("id");
      if (id == null || id.length() == 0)
        id = "-1";

      NodeList pList = e.getElementsByTagName("path");
      // Only the first path descendant of the environment counts.
      String path = pList.item(0).getTextContent();

      ClientLog.println(new String[] { "SAGEU> path: ", path, " ID: ", id });

      if (path == null)
        continue;

      // only write to it if the key does not exist or we want to overwrite
      if (installsMap.containsKey(path) && (! overwrite))
        continue;

      // drop install dirs whose bms dir is gone, but only for entries with ID -1
      File bmsDirFile = bmsDir(path);
      // Dropping also needs checkDir. With checkDir false, every entry that has a path is kept,
      // even if its directory is gone.
      if (! bmsDirFile.exists() && checkDir && "-1".equals(id)) {
        ClientLog.println(new String[] { "SAGEU> bms dir: ", bmsDirFile.getAbsolutePath(), " no longer exists, remove install dir ", path });
        continue;
      }

      // With overwrite true, a later entry for the same path replaces the id. With false, the
      // first one seen stays.
      installsMap.put(path, id);
    }

  }

  /**
   * Builds <installDir>/install/bms with the platform separator, e.g. /opt/SAG_117 gives
   * /opt/SAG_117/install/bms.
   */
  private File bmsDir(String installDir) {
    StringBuilder sb = new StringBuilder();
    sb.append(installDir);
    sb.append(File.separator);
    sb.append("install");
    sb.append(File.separator);
    sb.append("bms");

    return new File(sb.toString());
  }

  /**
   * Sets lastServerURL, adds to lastInstallMap and reassigns lastProxy on every call. lastProxy
   * becomes null when neither proxy has any field.
   */
  private void readSAGPref(Node spNode) {

    NodeList eList = spNode.getChildNodes();
    if (eList == null)
      return;

    ClientLog.println(new String[] { "SAGEU> readSAGPref on ", spNode.getNodeName() });

    String httpProxyHost, httpProxyPort, httpProxyUser, socksProxyHost, socksProxyPort, lastServer;
    List<String> lastInstallDirList;

    // for the last Server used
    lastServer = getNodeTextContent(spNode, "lastServerURL", "url");
    if (lastServer != null) {
      try {
        // A malformed URL is only logged, and lastServerURL keeps its previous value.
        lastServerURL = new URL(lastServer);
      } catch (MalformedURLException murle) {
        ClientLog.warning("SAGEU> cannot create URL from ", lastServer, " : ", murle.getMessage());
      }
    }

    // get the last proxy used
    httpProxyHost = getNodeTextContent(spNode, "httpProxy", "host");
    httpProxyPort = getNodeTextContent(spNode, "httpProxy", "port");
    httpProxyUser = getNodeTextContent(spNode, "httpProxy", "user");

    socksProxyHost = getNodeTextContent(spNode, "socksProxy", "host");
    socksProxyPort = getNodeTextContent(spNode, "socksProxy", "port");

    // get the last install dirs used with urls
    lastInstallDirList = getNodeTextContents(spNode, new String[] { "lastInstallDir" }, new String[] { "url", "path" });

    // Entries are added to any existing map, so reading a second file merges rather than replaces.
    if (lastInstallMap == null)
      lastInstallMap = new HashMap<String,String>();
    listToMap(lastInstallDirList, lastInstallMap);

    ClientLog.println(new String[] { "SAGEU> hProxyHost: ", httpProxyHost, " hProxyPort: ", httpProxyPort, " hProxyUser: ", httpProxyUser,
                                     " sProxyHost: ", socksProxyHost, " sProxyPort: ", socksProxyPort });

    // make a NetworkProxy, if we can create one

    if (httpProxyHost != null || httpProxyPort != null || httpProxyUser != null) {
      lastProxy = new NetworkProxy(2, httpProxyHost, httpProxyPort, httpProxyUser, null);
    } else if (socksProxyHost != null || socksProxyPort != null) {
      lastProxy = new NetworkProxy(1, socksProxyHost, socksProxyPort, null, null);
    } else {
      lastProxy = null;
    }
  }

  // assumes that there is only one element for each "path"
  // lastNodeName indicates the element that has to be there and will be searched for in node hierarchy
  private List<String> getNodeTextContents(Node rootNode, String[] path, String[] lastNodeNames) {
    // Depth-first search where each stack entry is the chain of nodes from rootNode down. A chain
    // matches when it is one longer than path and each element in it after the root has the
    // matching name. Non-element nodes in the chain pass the name check. Below a match nothing is
    // searched. Siblings are pushed in document order and popped last-first, so matches come out
    // in reverse document order.
    List<String> retList = new ArrayList<String>();

    if (rootNode == null)
      return retList;

    if (lastNodeNames == null)
      return retList;

    // a Stack of List<Node>
    Stack<List<Node>> nodeStack = new Stack<List<Node>>();

    // initial list
    List<Node> nodeList = new ArrayList<Node>();
    nodeList.add(rootNode);

    nodeStack.push(nodeList);
    while (! nodeStack.empty()) {
      nodeList = nodeStack.pop();

      Node lastNode = nodeList.get(nodeList.size() - 1);

      boolean match = true;
      // With a null path the root itself matches, so only its children are read.
      if (path != null && path.length != (nodeList.size() - 1))
        match = false;

      // match against the path
      if (path != null && match) {
        for (int i = 0; i < path.length; i++) {
          String pathElement = path[i];
          Node nodeElement = nodeList.get(i+1);

          if ((nodeElement.getNodeType() == Node.ELEMENT_NODE) && (! pathElement.equals(nodeElement.getNodeName()))) {
            match = false;
            break;
          }
        }
      }

      if (match) {

        String[] values = new String[lastNodeNames.length];
        for (int i = 0; i < values.length; i++)
          values[i] = null;

        NodeList childList = lastNode.getChildNodes();
        for (int k = 0; k < lastNodeNames.length; k++)
          for (int j = 0; j < childList.getLength(); j++) {
            Node eNode = childList.item(j);

            // The first child with each name wins. Names compare case-sensitively.
            if (eNode.getNodeName().equals(lastNodeNames[k])) {
              values[k] = eNode.getTextContent();
              break;
            }
          }

        // if all are null, don't add
        boolean allNull = true;
        // A match is skipped only when every requested child is missing. Partial matches add
        // nulls, so the list stays in groups of lastNodeNames.length.
        for (int i =  0; i < values.length; i++)
          if (values[i] != null) {
            allNull = false;
            break;
          }

        if (! allNull)
          for (int i = 0; i < values.length; i++)
            retList.add(values[i]);

      } else {
        // not a match, put children on the stack
        NodeList childList = lastNode.getChildNodes();
        for (int i = 0; i < childList.getLength(); i++) {
          Node eNode = childList.item(i);

          // Each child gets its own copy of the chain, so sibling branches never share a list.
          List<Node> childNodeList = new ArrayList<Node>(nodeList);
          childNodeList.add(eNode);
          nodeStack.add(childNodeList);
        }
      }
    }

    return retList;
  }

  /**
   * Walks path one element child at a time from parentNode, taking the first child with each name,
   * and returns the text of the last step. For example, ("httpProxy", "port") under sagpref
   * returns "80". Returns null if a step is missing or path is empty.
   */
  private String getNodeTextContent(Node parentNode, String... path) {

    if (parentNode == null)
      return null;

    if (path == null)
      return null;

    NodeList eList = parentNode.getChildNodes();
    if (eList == null)
      return null;

    int pathIndex = 0;
    boolean foundNode = false;
    while (pathIndex < path.length) {
      foundNode = false;

      for (int i = 0; i < eList.getLength(); i++) {
        Node eNode = eList.item(i);

        if (eNode.getNodeType() != Node.ELEMENT_NODE)
          continue;

        if (eNode.getNodeName().equals(path[pathIndex])) {
          pathIndex++;

          if (pathIndex == path.length) {
            return eNode.getTextContent();
          }

          eList = eNode.getChildNodes();
          foundNode = true;
          break;
        }
      }

      if (foundNode == false)
        return null;
    }

    return null;
  }

  // just put entries in alternating order into the map
  private void listToMap(List<String> theList, Map<String,String> theMap) {
    // Even positions are keys and odd positions are values. A pair with either side null is
    // skipped, and a trailing unpaired entry is ignored. A repeated key keeps the later value.
    int count = 0;
    String var = null, val = null;

    for (Iterator<String> i = theList.iterator(); i.hasNext(); ) {
      if (count % 2 == 0)
        var = i.next();
      else {
        val = i.next();

        if (var != null && val != null)
          theMap.put(var, val);
      }

      count++;
    }
  }

  /**
   * method that writes out the installations and preferences in an XML format
   * to a destination passed in.  The XML file will be written out to create an
   * XML structure similar to:
   * <pre>
   *    &lt;sagconf&gt;
   *       &lt;environment id="1"&gt;
   *          &lt;path&gt;/opt/SAG/DistManager/Universal/build99&lt;/path&gt;
   *       &lt;/environment&gt;
   *       &lt;environment id="2"&gt;
   *          &lt;path&gt;/opt/SAG/DistManager/Universal/build100&lt;/path&gt;
   *       &lt;/environment&gt;
   *       &lt;sagpref&gt;
   *          &lt;lastServerURL&gt;
   *             &lt;url&gt;https://sdc.example:31051/DistribManager/civb117/ul-11108-linux-gtk-x86_64&lt;/url&gt;
   *          &lt;/lastServerURL&gt;
   *          &lt;httpProxy&gt;
   *             &lt;host&gt;proxy.example&lt;/host&gt;
   *             &lt;port&gt;8080&lt;/port&gt;
   *          &lt;/httpProxy&gt;
   *          &lt;lastInstallDir id='1'&gt;
   *             &lt;url&gt;https://sdc.example:31051/DistribManager/civb117/ul-11108-linux-gtk-x86_64&lt;/url&gt;
   *             &lt;path&gt;/opt/SAG_117&lt;/path&gt;
   *          &lt;/lastInstallDir&gt;
   *       &lt;/sagpref&gt;
   *    &lt;/sagconf&gt;
   * </pre>
   * @param xmlFile the destination XML file to write out to.  The XML file will overwrite one
   * currently there.
   * @throws ParserConfigurationException in the case that the document builder is not configured properly
   * @throws TransformerException  in the case that there are problems transforming the document
   */

  public void writeXML(File xmlFile) throws ParserConfigurationException, TransformerException {

    // An existing read-only file is only logged. Nothing is written and no exception is thrown.
    if (xmlFile.exists() && (! xmlFile.canWrite())) {
      ClientLog.warning("SAGEU> cannot write to ", xmlFile.getAbsolutePath());
      return;
    }

    ClientLog.println(new String[] { "SAGEU> write out XML file ", xmlFile.getAbsolutePath() });

    // The old file is removed before anything is built, so an exception below leaves no old
    // content at this path.
    if (xmlFile.exists())
      xmlFile.delete();

    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

    // root elements
    Document doc = docBuilder.newDocument();
    Element sagconfElement = doc.createElement("sagconf");
    doc.appendChild(sagconfElement);

    // write out the installs
    if (installsMap != null ) {
      // Output order follows HashMap iteration, not read or insertion order.
      for (Iterator<String> i = installsMap.keySet().iterator(); i.hasNext(); ) {
        String filename = i.next();
        String id = installsMap.get(filename);

        Element envElement = doc.createElement("environment");
        sagconfElement.appendChild(envElement);

        Attr envAttr = doc.createAttribute("id");
        envAttr.setValue(id);
        envElement.setAttributeNode(envAttr);

        Element pathElement = doc.createElement("path");
        pathElement.appendChild(doc.createTextNode(filename));
        envElement.appendChild(pathElement);

      }
    }

    // write out a sagpref element, for preferences
    Element sagprefElement = doc.createElement("sagpref");
    sagconfElement.appendChild(sagprefElement);

    // When dsc is null, no server URL, proxy or last install dir is written; only environments and
    // an empty sagpref are.
    DSConnect dsc = DistMan.installerAccess.getDSConnect();

    // server url
    if ((! DistMan.installerAccess.isImageReaderInstall()) && (dsc != null)) {
      String baseURL = dsc.getURLBase();
      ClientLog.println(new String[] {"SAGEU> write out baseURL ", baseURL, " as a preference" });

      if (baseURL != null) {
        Element serverURLElement = doc.createElement("lastServerURL");
        sagprefElement.appendChild(serverURLElement);

        Element urlElement = doc.createElement("url");
        urlElement.appendChild(doc.createTextNode(baseURL));
        serverURLElement.appendChild(urlElement);
      }
    }

    if (dsc != null) {
      NetworkProxy httpProxy = dsc.getHttpProxy();
      NetworkProxy socksProxy = dsc.getSocksProxy();

      String proxyString = "httpProxy";
      String host = null, port = null, user = null;
      // Only one proxy is written, and http wins over socks, as in readSAGPref. A user is written
      // only for http.
      if (httpProxy != null) {
        host = httpProxy.getHost();
        port = httpProxy.getPort();
        user = httpProxy.getUser();
      } else if (socksProxy != null) {
        proxyString = "socksProxy";
        host = socksProxy.getHost();
        port = socksProxy.getPort();
      }

      // Without a host no proxy element is written at all.
      if (host != null) {
        Element proxyElement = doc.createElement(proxyString);
        sagprefElement.appendChild(proxyElement);

        Element hostElement = doc.createElement("host");
        hostElement.appendChild(doc.createTextNode(host));
        proxyElement.appendChild(hostElement);

        Element portElement = doc.createElement("port");
        portElement.appendChild(doc.createTextNode(port));
        proxyElement.appendChild(portElement);

        if (user != null) {
          Element userElement = doc.createElement("user");
          userElement.appendChild(doc.createTextNode(user));
          proxyElement.appendChild(userElement);
        }

      }
    }


    // last install directory
    if ((! DistMan.installerAccess.isImageReaderInstall()) && (dsc != null)) {
      if (lastInstallMap == null)
        lastInstallMap = new HashMap<String,String>();

      String baseURL = dsc.getURLBase();
      String installDir = DistMan.installerAccess.getInstallDir();
      // The current server and install dir go into lastInstallMap itself, so writing also changes
      // the in-memory map.
      if (baseURL != null && installDir != null)
        lastInstallMap.put(baseURL, installDir);

      // Ids are renumbered 1..n on every write in map order. readSAGPref ignores them.
      int idCount = 1;  // equivalent to environment IDs scheme
      for (Iterator<String> i = lastInstallMap.keySet().iterator(); i.hasNext(); ) {
        String url = i.next();
        String path = lastInstallMap.get(url);

        Element lastInstallElement = doc.createElement("lastInstallDir");
        Attr envAttr = doc.createAttribute("id");
        envAttr.setValue(Integer.toString(idCount));
        lastInstallElement.setAttributeNode(envAttr);
        sagprefElement.appendChild(lastInstallElement);
        idCount++;

        Element urlElement = doc.createElement("url");
        urlElement.appendChild(doc.createTextNode(url));
        lastInstallElement.appendChild(urlElement);

        Element pathElement = doc.createElement("path");
        pathElement.appendChild(doc.createTextNode(path));
        lastInstallElement.appendChild(pathElement);

      }

    }

    // write the content into xml file
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = transformerFactory.newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    // This indent-amount key is read by the JDK's Apache-based transformer; without it INDENT adds
    // line breaks but possibly no spaces.
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    DOMSource source = new DOMSource(doc);
    StreamResult result = new StreamResult(xmlFile);

    transformer.transform(source, result);

  }

  public Map<String,String> getInstallations() {
    // Returns the live map, or null until readXML or setInstallations has run.
    return installsMap;
  }

  public void setInstallations(Map<String, String> installationsMap) {
    this.installsMap = installationsMap;
  }

  public NetworkProxy getLastProxy() {
    return lastProxy;
  }

  public void setLastProxy(NetworkProxy lastProxy) {
    this.lastProxy = lastProxy;
  }

  public Map<String, String> getLastInstallMap() {
    return lastInstallMap;
  }

  public void setLastInstallMap(Map<String, String> lastInstallMap) {
    this.lastInstallMap = lastInstallMap;
  }

  public URL getLastServerURL() {
    return this.lastServerURL;
  }

  public void setLastServerURL(URL lastServerURL) {
    this.lastServerURL = lastServerURL;
  }
}
