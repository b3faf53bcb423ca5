package com.seldevia.web.formext.control.imaging;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.common.DocumentStreamingContent;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a singleton class used by IVF components to access values stored in the IVF configuration.
 * The IVF configuration holds:
 * <ul>
 * <li>Global IVF configuration parameters.</li>
 * <li>Image viewer providers with their parameters and parameter mappings.</li>
 * </ul>
 */
public class IvfConfigHelper extends IvfConfiguration implements Serializable
{
	/** 
	 * Return the shared IvfConfigHelper instance, loading the settings on first use.
	 */
	public static synchronized IvfConfigHelper
	getInstance()
	{
		// Check and create run under the class lock, so concurrent first callers build only one
		// instance. Settings are loaded before the instance is returned, so callers never see an
		// unloaded instance.
		if (s_ivfConfigSvc == null)
		{
			s_ivfConfigSvc = new IvfConfigHelper();
			s_ivfConfigSvc.retrieveIvfConfigSettings();
		}
		return s_ivfConfigSvc;
	}

	/**
	 * Called after a refresh; resets and reloads the cached configuration.
	 */
	public void onPostRefresh()
	{
		// Goes through the synchronized reset so a reload cannot interleave with another retrieve
		// on this instance.
		resetCachedIvfConfig();
	}

	/**
	 * Reset the cached Ivf Configuration elements.
	 */
	private synchronized void
	resetCachedIvfConfig()
	{
		super.reset();
		retrieveIvfConfigSettings();
	}

	/**
	 * Calls the APIs to read a configuration file, specifically the IVF Configuration file that is
	 * needed by IVF to point to the Image Viewer clients, etc. Can read from either 1) XML
	 * elements, or 2) Documentum docbase object. This method will iterate all the possible ways of
	 * getting the IVF configuration information and call the proper internal methods to load the
	 * configuration info based on the specified resource. The order in which this method checks for
	 * the IVF Configuration is as follows:
	 * <ol>
	 * <li>Read from docbase object.</li>
	 * <li>Read from XML element.</li>
	 * </ol>
	 */
	public synchronized void
	retrieveIvfConfigSettings()
	{
		// --- IVF: First try to get the IVF configuration file from the docbase ---
		try
		{
			// The docbase copy wins. Only a FileNotFoundException falls back to the config
			// service; any other failure propagates as WrapperRuntimeException and the config
			// service is not consulted.
			loadIvfConfigurationFromDocbase();
		}
		catch (FileNotFoundException e)
		{
			// If we do not get the IVF config file from docbase, then go to
			// the config service
			loadIvfConfigurationFromConfigService();
		}
	}

	/**
	 * Fetches the ivf configuration values from the configservice.
	 */
	private void
	loadIvfConfigurationFromConfigService()
	{
		// A null element (no IvfConfiguration node) adds no parameters or providers.
		IConfigElement elemIvfConfig = getIvfConfigurationElementFromXml();
		if (elemIvfConfig != null)
		{
			Iterator iter;
			IConfigElement configChild;
			String configName = null;
			String configValue = null;
			String description = null;

			// -- Retrieve the IVF config parameters ---
			iter = elemIvfConfig.getChildElements("ivfparam");
			// A repeated name overwrites the earlier value, because addIvfConfigParam updates an
			// existing entry.
			while (iter.hasNext())
			{
				configChild = (IConfigElement) iter.next();
				configName = configChild.getChildValue("name");
				configValue = configChild.getChildValue("value");
				description = configChild.getChildValue("description");
				addIvfConfigParam(configName, configValue, description);
			}

			// -- Retrieve the viewer providers ---
			IConfigElement providers = elemIvfConfig.getChildElement("ViewerProviders");
			// providers is used without a null check, so a ViewerProviders element must exist
			// whenever IvfConfiguration does.
			iter = providers.getChildElements("ViewerProvider");
			String providerName = null;
			String paramName = null;
			String paramVal = null;
			String desc = null;
			while (iter.hasNext())
			{
				// Get the provider
				configChild = (IConfigElement) iter.next();
				providerName = configChild.getAttributeValue("name");
				// An existing provider is reused, so two ViewerProvider elements with the same
				// name merge their params and mappings into one object.
				ViewerProvider viewerProvider = getProvider(providerName);
				if (viewerProvider == null)
				{
					viewerProvider = new ViewerProvider(providerName);
					addProvider(providerName, viewerProvider);
				}

				// Now find the parameters for this provider
				IConfigElement paramChild;
				Iterator iter2 = configChild.getChildElements("param");
				while (iter2.hasNext())
				{
					paramChild = (IConfigElement) iter2.next();
					paramName = paramChild.getChildValue("name");
					paramVal = paramChild.getChildValue("value");
					desc = paramChild.getChildValue("description");
					viewerProvider.addParam(paramName, paramVal, desc);
				}

				// For each provider add param mappings
				iter2 = configChild.getChildElements("param-mapping");
				while (iter2.hasNext())
				{
					paramChild = (IConfigElement) iter2.next();
					paramName = paramChild.getChildValue("name");
					paramVal = paramChild.getChildValue("value");
					desc = paramChild.getChildValue("description");
					viewerProvider.addParamMapping(paramName, paramVal, desc);
				}
			}
		}
	}

	/**
	 * Returns an IConfigElement for the config node for IvfConfiguration.
	 * 
	 * @return the element corresponding to the IvfConfiguration root node
	 */
	private IConfigElement
	getIvfConfigurationElementFromXml()
	{
		// Looked up once and cached. The field is transient, so after deserialization it is looked
		// up again. reset does not clear it, so a reload from the config service reuses this
		// element.
		if (m_elemIvfConfiguration == null)
		{
			String path = "IvfConfiguration";
			m_elemIvfConfiguration = ConfigService.getConfigLookup().lookupElement(path, Context.getSessionContext());
		}
		return m_elemIvfConfiguration;
	}

	/**
	 * Fetch the IVF configuration file that is needed by IVF to point to the Image Viewer clients,
	 * etc.
	 * 
	 * @throws FileNotFoundException if the configuration object does not exist in the docbase
	 */
	private void
	loadIvfConfigurationFromDocbase()
		throws FileNotFoundException
	{
		// The configuration object is read from a fixed docbase path ending in
		// IVF_CONFIG_FILENAME.
		String scsName = "/jdoe/" + IVF_CONFIG_FILENAME;
		IDfSessionManager smgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession dfcSession = null;

		try
		{
			// The session comes from the current docbase and is released in finally on every path,
			// including the not-found throw.
			dfcSession = smgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

			IDfSysObject sysObj = (IDfSysObject) dfcSession.getObjectByPath(scsName);
			if (sysObj == null)
			{
				// Signalled as FileNotFoundException so retrieveIvfConfigSettings switches to the
				// config service.
				throw new FileNotFoundException("Config File: " + scsName + " does not exist");
			}
			else
			{
				if (Trace.IMAGINGSERVICE)
					Trace.println("loadIvfConfigurationFromDocbase: Retrieved file " + scsName);

				DocumentStreamingContent content = new DocumentStreamingContent(sysObj);
				File formWebDocument = content.getFilePath((String) null, (String) null, null);
				// The handler parses in its constructor and closes the stream itself. The object
				// is created only for its effect on this helper.
				new ConfigurationFileHandler(new FileInputStream(formWebDocument), this);
			}
		}
		catch (FileNotFoundException x)
		{
			// caller falls back to the config service
			Trace.println("loadIvfConfigurationFromDocbase: " + x);
			// Caught ahead of the general handler so it reaches the caller unwrapped and the
			// fallback still happens.
			throw x;
		}
		catch (Exception e)
		{
			// severe error: log to error stream
			Trace.error("loadIvfConfigurationFromDocbase: " + e, e);
			// Once wrapped, the caller does not fall back to the config service.
			throw new WrapperRuntimeException(e);
		}
		finally
		{
			if (dfcSession != null)
				smgr.release(dfcSession);
		}
	}

	/**
	 * For processing the XML File
	 */
	class ConfigurationFileHandler extends DefaultHandler
	{
		/**
		 * Name, value and description keep the last text read and are not cleared between entries.
		 * An entry without a description therefore takes the previous entry's description.
		 */
		private String m_name = "";
		private String m_value = "";
		private String m_desc = "";
		private String m_providerName = null;
		private ViewerProvider m_currProvider = null;
		/**
		 * Collects text across several characters() calls, since SAX may split one text node into
		 * pieces.
		 */
		private StringBuffer m_charBuffer = new StringBuffer();
		private IvfConfigHelper m_config = null;

		ConfigurationFileHandler(InputStream is, IvfConfigHelper config)
			throws WrapperRuntimeException
		{
			try
			{
				m_config = config;
				XMLReader parser = newSAXParser();
				parser.setContentHandler(this);
				// Any parse error surfaces as WrapperRuntimeException. The stream is closed in
				// finally either way.
				parser.parse(new InputSource(is));
			}
			catch (Exception e)
			{
				throw new WrapperRuntimeException(e);
			}
			finally
			{
				try
				{
					if (is != null)
						is.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		/**
		 * To handle start elements.
		 * 
		 * @param namespaceURI the Namespace URI, or the empty string if the element has no Namespace
		 *        URI or if Namespace processing is not being performed.
		 * @param localName the local name (without prefix), or the empty string if Namespace
		 *        processing is not being performed.
		 * @param rawName the qualified name (with prefix), or the empty string if qualified names are
		 *        not available.
		 * @param attrs the attributes attached to the element.
		 */
		public void startElement(String namespaceURI, String localName, String rawName, Attributes attrs)
			throws SAXException
		{
			// Interning lets the tag be compared with == against the string literals, which are
			// interned.
			String name = rawName.intern();
			// The buffer is cleared only when a name, value or description starts, so stray text
			// between other tags is dropped here.
			if (name == "name" || name == "value" || name == "description")
			{
				m_charBuffer.setLength(0);
			}
			else if (name == "ViewerProvider")
			{
				// This is the inner getProvider, which creates the provider if it is missing.
				// Nested param and param-mapping entries can then always find it by
				// m_providerName.
				m_providerName = attrs.getValue("name");
				m_currProvider = getProvider(m_providerName);
			}
		}

		/**
		 * To process the end of an element
		 * 
		 * @param namespaceURI the Namespace URI, or the empty string if the element has no
		 *        Namespace URI or if Namespace processing is not being performed.
		 * @param localName the local name (without prefix), or the empty string if Namespace
		 *        processing is not being performed.
		 * @param rawName the qualified name (with prefix), or the empty string if qualified names are
		 *        not available.
		 */
		public void endElement(String namespaceURI, String localName, String rawName)
			throws SAXException
		{
			String name = rawName.intern();
			if (name == "ivfparam")
			{
				m_config.addIvfConfigParam(m_name, m_value, m_desc);
			}

			else if (name == "param-mapping")
			{
				m_currProvider = m_config.getProvider(m_providerName);
				m_currProvider.addParamMapping(m_name, m_value, m_desc);
			}
			else if (name == "param")
			{
				m_currProvider = m_config.getProvider(m_providerName);
				m_currProvider.addParam(m_name, m_value, m_desc);
			}
			else if (name == "name")
			{
				// These fields are filled before the enclosing ivfparam, param or param-mapping
				// ends, and that end event consumes them.
				m_name = m_charBuffer.toString();
			}
			else if (name == "value")
			{
				m_value = m_charBuffer.toString();
			}
			else if (name == "description")
			{
				m_desc = m_charBuffer.toString();
			}
		}

		/**
		 * To get the characters from elements
		 * 
		 * @param ch the characters from the XML document
		 * @param start the start position in the array
		 * @param length the number of characters to read from the array
		 */
		public void characters(char[] ch, int start, int length)
			throws SAXException
		{
			m_charBuffer.append(ch, start, length);
		}

		/**
		 * Get a ViewerProvider for the specified name. Will create a new object if required.
		 * 
		 * @param provider the viewer provider name
		 */
		private ViewerProvider
		getProvider(String provider)
		{
			ViewerProvider vp = m_config.getProvider(provider);
			if (vp == null)
			{
				vp = new ViewerProvider(provider);
				m_config.addProvider(provider, vp);
			}
			return vp;
		}

		/**
		 * Returns a new <code>XMLReader</code>. Calls the following
		 * method with values <code>(false, false)</code> for the first and second parameters
		 * respectively, <code>(boolean ,boolean )</code>.
		 */
		public XMLReader
		newSAXParser()
			throws ParserConfigurationException, SAXException
		{
			// Non-validating and not namespace aware, so rawName carries the plain tag names
			// matched in startElement and endElement.
			return newSAXParser(false, false);
		}

		/**
		 * Returns a new <code>XMLReader</code>.
		 * 
		 * @param validation Turns validation on or off.
		 * @param namespaceAware Specifies whether or not the factory should be namespace aware.
		 * @return SAX parser.
		 */
		public XMLReader
		newSAXParser(boolean validation, boolean namespaceAware)
			throws ParserConfigurationException, SAXException
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(validation);
			factory.setNamespaceAware(namespaceAware);
			// With external general and parameter entities off, the parser does not load entity
			// content from outside the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return factory.newSAXParser().getXMLReader();
		}
	}

	/**
	 * Constructor: Hidden for SINGLETON
	 */
	private IvfConfigHelper()
	{
	}

	/* The instance of the service for this config service */
	private static IvfConfigHelper s_ivfConfigSvc = null;
	private transient IConfigElement m_elemIvfConfiguration = null;
	private boolean m_bUseDocbase = true;
	public static final String IVF_CONFIG_FILENAME = "ivf_config.xml";
}
