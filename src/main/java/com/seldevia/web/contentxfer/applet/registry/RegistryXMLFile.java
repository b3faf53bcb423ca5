/*
 * Keeps registry-style keys and values in an XML file under the user's home directory. The file is
 * parsed into an element tree. Each backslash-separated key path segment is a nested element, and
 * each value is a string attribute on that element. Callers open a key with openKey, which reloads
 * the file if it changed on disk and then finds or creates the element path; they read or change
 * values on that current key and then call closeKey or closeFile, both of which write the whole
 * tree back to the file. The value and subkey methods, apart from the binary pair, throw
 * RegKeyException when no key is open.
 */
package com.seldevia.web.contentxfer.applet.registry;

import com.seldevia.web.contentxfer.applet.parser.DOMParser;
import com.seldevia.web.contentxfer.applet.parser.Document;
import com.seldevia.web.contentxfer.applet.parser.Element;
import com.seldevia.web.contentxfer.applet.parser.InputSource;
import com.seldevia.web.contentxfer.applet.parser.Node;
import com.seldevia.web.contentxfer.applet.parser.NodeList;
import com.seldevia.web.contentxfer.applet.parser.ParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class emulates the Windows registry by accessing an XML registry file
 *
 */

public class RegistryXMLFile extends Registry {
	// Constructors
	public RegistryXMLFile(String filename, String access) throws RegKeyException {
		super();
		log("RegistryXMLFile()");
		{
			// The registry always lives in a fixed subdirectory of the user's home directory;
			// mkdir creates only that last level, so the home directory itself must already exist.
			File regDir = new File(System.getProperty("user.home") + File.separator + "Documentum");
			if(!regDir.exists()) {
				regDir.mkdir();
			}
			else if (!regDir.isDirectory()) {
				log("Registry directory " + regDir.getAbsolutePath() + " exists but is not a directory");
				throw new RegKeyException(4096, "Error in path " + regDir.getAbsolutePath());
			}
			m_registryFile = new File(regDir.getAbsolutePath() + File.separator + REGISTRY_FILENAME);
			m_registryFileName = m_registryFile.getAbsolutePath();

		}
		// A missing file is first seeded with the emptyRegistry document, so loadRegistry has a
		// document to parse.
		if(!m_registryFile.exists()) {
			try {
				createNewRegistryFile(m_registryFile);
			} catch (IOException ioe) {
				throw new RegKeyException(ioe);
			}
		}
		loadRegistry();
	}


	/**
	 * Parses the whole file and replaces both m_document and m_root; it does not touch
	 * m_registryFileStamp, so callers that need the timestamp updated set it themselves, as
	 * reloadRegistry does.
	 */
	protected void loadRegistry() throws RegKeyException {
		try {
			DOMParser parser = new DOMParser();
			parser.parse(new InputSource(new FileInputStream(m_registryFile)));
			m_document = parser.getDocument();
			m_root = m_document.getDocumentElement();
		} catch (IOException ioe) {
			throw new RegKeyException(ioe);
		} catch (ParseException pe) {
			throw new RegKeyException(pe);
		}
	}

	protected void reloadRegistry() throws RegKeyException {
		// Reloads only when the file's modification time is newer than the last load or write
		// recorded here. The constructor leaves the stamp at 0 for an existing file, so the first
		// openKey parses that file a second time. A reload replaces the tree, so edits made since
		// the last writeFile give way to the file's contents.
		if(m_registryFileStamp < m_registryFile.lastModified()) {
			loadRegistry();
			m_registryFileStamp = m_registryFile.lastModified();
		}
	}

	public void closeFile() throws RegKeyException {
		log("**********");
		log("RegistryXMLFile.closeFile()");
		log("**********");
		writeFile();
	}

	public void openKey(String path) throws RegKeyException {
		log("RegistryXMLFile.openKey(): " + path);
		if(null != m_currentKey) {
		}
		reloadRegistry();
		// Missing path segments are created, so opening a key that does not exist yet makes it in
		// memory, and it reaches the file on the next write.
		m_currentKey = createPath(path);
	}

	public boolean isSubKey(String subKeyName) throws RegKeyException {
		log("RegistryXMLFile.isSubKey(): " + subKeyName);
		if(null == subKeyName) {
			Thread.dumpStack();
		}
		if(m_currentKey == null) throw new RegKeyException(4232);
		// Only a child element with that exact name counts; a value (attribute) with that name
		// does not.
		return(null != m_currentKey.getFirstChildElement(subKeyName));
	}

	public void deleteValue(String name) throws RegKeyException {
		log("RegistryXMLFile.deleteValue()");
		if(null != m_currentKey) {
			m_currentKey.removeAttribute(name);
		}
		else throw new RegKeyException(4232);
	}

	public void deleteSubKey(String subkey) throws RegKeyException {
		log("RegistryXMLFile.deleteSubKey()");
		if(null != m_currentKey) {
			// Removes the first child element with that name, together with everything beneath it;
			// a missing subkey is not an error.
			Element thisChild = m_currentKey.getFirstChildElement(subkey);
			if(null != thisChild) {
				m_currentKey.removeChild(thisChild);
			}
		}
		else throw new RegKeyException(4232);
	}

	public void deleteSubKeys() throws RegKeyException {

		log("RegistryXMLFile.deleteSubKeys()");
		if(null != m_currentKey) {
			NodeList children = m_currentKey.getChildNodes();
			// Walks backwards so that each removal leaves the indices still to visit unchanged;
			// every child node goes, not just elements, so the key keeps its values but loses all
			// subkeys.
			for(int i=children.getLength()-1;i>=0;i--) {
				m_currentKey.removeChild(children.item(i));
			}
		}
		else throw new RegKeyException(4232);

	}

	public void closeKey() throws RegKeyException {
		log("RegistryXMLFile.closeKey() ");
		// Each closeKey rewrites the whole file, even when nothing changed.
		m_currentKey = null;
		writeFile();
	}

	public Enumeration enumValues() throws RegKeyException {
		log("RegistryXMLFile.enumValues() ");
		if(null != m_currentKey) {
			Vector vValues = new Vector();
			// Each attribute of the current key becomes one EnumValue that holds the attribute's
			// name and its string data.
			Properties prop = m_currentKey.getAttrs();
			Enumeration enu = m_currentKey.getAttrs().propertyNames();
			while(enu.hasMoreElements()) {
				EnumValue enumVal = new EnumValue();
				String theKey = (String)enu.nextElement();
				enumVal.setValueName(theKey);
				enumVal.set(0, (String)prop.get(theKey));
				vValues.addElement(enumVal);
			}
			return(vValues.elements());
		}
		else throw new RegKeyException(4232);
	}

	public Enumeration enumSubKeys() throws RegKeyException {
		log("RegistryXMLFile.enumSubKeys()");
		Vector retVal = new Vector();
		if(null != m_currentKey) {
			log("Enumerating subKeys for " + m_currentKey.getNodeName());
			NodeList children = m_currentKey.getChildNodes();
			for(int i=0;i<children.getLength();i++) {
				Node thisNode = children.item(i);
				// element nodes only
				if(1 == thisNode.getNodeType()) {
					log("  adding Node name: " + thisNode.getNodeName());
					retVal.addElement(children.item(i).getNodeName());
				}
			}
			return(retVal.elements());
		}
		else throw new RegKeyException(4232);
	}

	public int getIntValue(String name) throws RegKeyException {
		log("RegistryXMLFile.getIntValue()");
		if(null != m_currentKey) {
			// A missing (read as "") or non-numeric attribute holds no integer value.
			try {
				// Example: the attribute "42" gives 42, while "4.2" or "abc" raises
				// RegKeyNoSuchValueException.
				return(new Integer(m_currentKey.getAttribute(name)).intValue());
			} catch (NumberFormatException nfe) {
				throw new RegKeyNoSuchValueException(name);
			}
		}
		else throw new RegKeyException(4232);
	}

	public void setIntValue(String name, int data) throws RegKeyException {
		log("RegistryXMLFile.setIntValue() " + name + "=" + data);
		if(null != m_currentKey) {
			// Stored as decimal text: for example, -7 becomes "-7", which getIntValue parses back.
			m_currentKey.setAttribute(name, "" + data);
		}
		else throw new RegKeyException(4232);
	}

	public String getStringValue(String name) throws RegKeyException {
		log("RegistryXMLFile.getStringValue(): " + name);
		if(null != m_currentKey) {
			String retVal = m_currentKey.getAttribute(name);
			log(" - returning: " + retVal);
			return(retVal);
		}
		else throw new RegKeyException(4232);
	}

	public void setStringValue(String name, String data) throws RegKeyException {
		log("RegistryXMLFile.setStringValue() " + name + "=" + data);
		if(null != m_currentKey) {
			m_currentKey.setAttribute(name, data);
		}
		else throw new RegKeyException(4232);
	}

	public byte[] getBinValue(String name) throws RegKeyException {
		log("RegistryXMLFile.getBinValue() NOT IMPLEMENTED");
		// Each call returns a new zero-length array whatever the name, and setBinValue stores
		// nothing.
		return(new byte[0]);
	}

	public void setBinValue(String name, byte[] abytesData) throws RegKeyException {
		log("RegistryXMLFile.setBinValue() NOT IMPLEMENTED");
	}

	public Hashtable hashValues() throws RegKeyException {
		log("RegistryXMLFile.hashValues()");
		if(null != m_currentKey) {
			Properties props = m_currentKey.getAttrs();
			Hashtable retVal = new Hashtable();
			Enumeration en = props.propertyNames();
			while(en.hasMoreElements()) {
				String thisKey = (String)en.nextElement();
				String thisValue = props.getProperty(thisKey);
				ValueInfo vi = new ValueInfo();
				// Every attribute is reported as REG_SZ because the file keeps all values as text;
				// ViewedObject.loadFromRegistry reads these back with asString.
				vi.set(ValueInfo.REG_SZ, thisValue);
				retVal.put(thisKey, vi);
			}
			return(retVal);
		}
		else throw new RegKeyException(4232);
	}


	private void createNewRegistryFile(File regFile) throws IOException {
		String fileData = "<registry>"
					+ "<common>"
					+ "<namedValue>"
					+ "<name>CheckoutDirectory</name>"
					+ "<value>C:\\Documentum\\checkout</value>"
					+ "<type>REG_SZ</type>"
					+ "</namedValue>"
					+ "<common>"
					+ "</registry>";
		FileOutputStream fos = new FileOutputStream(regFile);
		fos.write(emptyRegistry().getBytes("UTF8"));
		fos.close();
		// The new file holds the emptyRegistry document; recording its timestamp here keeps the
		// next openKey from parsing it again.
		m_registryFileStamp = m_registryFile.lastModified();
	}

	/** Writes the contents of the in memory XML document to the registry file.
	 *
	 */

	private void writeFile() {

		log("RegistryXMLFile.writeFile()");
		if(null == m_registryFile) {
			return;
		}
		synchronized(m_registryFile) {
			try {
				// The previous file is renamed to the .bak name, replacing any older backup,
				// before the new text is written, so the last saved contents remain in the backup.
				File backupFile = new File(m_registryFile.getAbsolutePath() + BACKUPFILE_EXTENSION);
				if(backupFile.exists()) backupFile.delete();
				m_registryFile.renameTo(backupFile);
				m_registryFile = new File(m_registryFileName);
				FileOutputStream fos = new FileOutputStream(m_registryFile);
				fos.write(print().getBytes("UTF8"));
				fos.close();
				log("RegistryXMLFile.writeFile(). File written");
				// Recording this write's modification time stops reloadRegistry from reading back
				// this instance's own output.
				m_registryFileStamp = m_registryFile.lastModified();
			} catch(IOException ioe) {
				log("RegistryXMLFile.writeFile() IOException: " + ioe);
			}
		}
	}

	private String emptyRegistry() {
		String checkoutDirectory = System.getProperty("user.home") + File.separator + "Documentum" + File.separator + "Checkout";
		String userDirectory = System.getProperty("user.home") + File.separator + "Documentum";
		StringBuffer retVal = new StringBuffer();
		retVal.append("<registry>");
		// The seed document has one Common element whose two attributes point to a checkout
		// directory and the user directory under the home directory.
		retVal.append("<Common CheckoutDirectory=\"" + checkoutDirectory + "\" " + " UserDirectory=\"" + userDirectory + "\" />");
		retVal.append("</registry>");
		System.out.println("Registry initialization string: \n" + retVal.toString());
		return(retVal.toString());
	}

	private Element createPath(String path) {
		Element retVal = null;
		// StringTokenizer skips empty tokens, so "\Common\\ViewFiles" walks Common and then
		// ViewFiles, and an empty path returns m_root itself.
		StringTokenizer st = new StringTokenizer(path, "\\");
		Element currentNode = m_root;
		while(st.hasMoreElements()) {
			String nextPathElement = st.nextToken();
			Element nextChild = currentNode.getFirstChildElement(nextPathElement);
			if(null == nextChild) {
				// The new element is built with currentNode as its parent and becomes the starting
				// point for the next segment.
				Element newElement = new Element(currentNode, nextPathElement);
				currentNode = newElement;
			}
			else {
				currentNode = nextChild;
			}
		}
		retVal = currentNode;
		return(retVal);
	}

	private String print() {
		StringBuffer retVal = new StringBuffer();
		// Serializes m_root and all its descendants; only element nodes are written, so any text
		// between elements is dropped from the file.
		print(retVal, m_root);
		return(retVal.toString());
	}

	private void print(StringBuffer out, Node node) {
		int type = node.getNodeType();
		// element nodes only
		if(1 == type) {
			out.append("\n" + "<" + node.getNodeName() + " ");
			Properties atts = ((Element)node).getAttrs();
			Enumeration en = atts.propertyNames();
			while(en.hasMoreElements()) {
				String thisName = (String)en.nextElement();
				String thisValue = atts.getProperty(thisName);
				// A value is wrapped in single quotes unless it contains one, in which case double
				// quotes are used: for example, it's is written as "it's".
				String delimiter = "'";
				if(0 <= thisValue.indexOf(delimiter)) {
					delimiter = "\"";
				}
				out.append("\n  " + thisName + "=" + delimiter + thisValue + delimiter);
			}
			out.append(">");
			NodeList children = node.getChildNodes();
			for(int i=0;i<children.getLength();i++) {
				print(out, children.item(i));
			}
			out.append("\n" + "</" + node.getNodeName() + ">");
		}
	}

	private void log(String inStr) {
	}

	private static final String NEWFILE_EXTENSION = ".new";
	private static final String BACKUPFILE_EXTENSION = ".bak";
	private static final String TEMPFILE_EXTENSION = ".bak";
	private static final String REGISTRY_FILENAME = "registry.xml";

	private static final int CREATE_FILES = 1;
	private static final int CLEANUP_FILES = 3;

	private File m_registryFile = null;
	private String m_registryFileName = null;
	private Document m_document = null;
	private Element m_root = null;
	/**
	 * Element of the open key; it is null until openKey runs and again after closeKey.
	 */
	private Element m_currentKey = null;
	/**
	 * Modification time of the file as last loaded by reloadRegistry or written by this instance;
	 * it is 0 until then.
	 */
	private long m_registryFileStamp = 0;


	}
