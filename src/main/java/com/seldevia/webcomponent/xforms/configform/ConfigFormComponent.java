/*
 * Shows a configuration form in an XForms control whose instance document is built in memory
 * rather than loaded from a stored object. On init, the instance is parsed either from XML in the
 * "configdata" argument or from the template's default instance; getFormTemplateId resolves that
 * template by name and stores its id back into the arguments. The sections of the parsed document
 * then receive appname, rolename and mode values from the arguments, updated in place or appended.
 * A static parser is shared and parsing is synchronized on it. Two string helpers wrap a tab
 * fragment into a full instance and extract the config_form body back out.
 */
package com.seldevia.webcomponent.xforms.configform;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.services.xforms.IWebFormTemplateService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.xerces_2_8_0.xml.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** 
 * Attends the display and processing of the config form.
 *  
 */
public class ConfigFormComponent extends XFormsComponent
{

	protected String m_configData = null;

	// static reusable components
	static protected DocumentBuilder m_builder = null;
	static protected XMLSerializer m_serializer = null;

	private final static String s_configTemplateName = "configtemplateName";
	private final static String s_configTemplateId = "configtemplateId";
	static final protected String s_configFormTag_Start = "<config_form>";
	static final protected String s_configFormTag_Name = "config_form";
	static final protected String s_configFormTag_End = "</config_form>";
	static final protected String s_AppName = "appname";
	static final protected String s_RoleName = "rolename";
	static final protected String s_Mode = "mode";
	private final static String s_configTabTag = "<tab>";


	/**
	 * Builds the shared parser once per class load with external general and parameter entities
	 * turned off. If configuration fails, the error is logged and m_builder stays null, so the
	 * later synchronized parse throws a NullPointerException.
	 */
	static
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities in parsed instance data
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			m_builder = factory.newDocumentBuilder();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			m_serializer = new XMLSerializer();
		}
		catch (ParserConfigurationException e)
		{
			DfLogger.error(null, "Failed to create XML parser.", null, e);
		}

	}


	@Override
	public void onInit(ArgumentList arguments) {
		super.onInit(arguments);

		// Any failure building the instance becomes an unchecked WrapperRuntimeException, so
		// initialization does not complete.
		try {
			loadConfigForm(arguments);
		} catch (Exception e) {
			throw new WrapperRuntimeException(e);
		}

	}

	/**
	 * loads the actual config form from Documentum.
	 * 
	 */
	public void loadConfigForm(ArgumentList arguments) throws DfException, ConfigServiceException
	{

		XForms xformControl = (XForms) getControl("xform1", XForms.class);


		// The control gets no object id; its content comes only from the document set on the next
		// line.
		xformControl.setObjectId(null);
		xformControl.setInstance(getFormInstance(arguments));


	}


	@Override
	protected IDfId getFormTemplateId(ArgumentList args)
	{

		IDfId configFormTemplateId = null;
		try {
			// Look up the config form template id by its name
			String templateName = args.get(s_configTemplateName);
			// Finds the template by the "configtemplateName" argument and writes its id under
			// "configtemplateId", which getFormInstance reads. If anything throws, the error is
			// traced, the argument is left unchanged and the returned value is null.
			configFormTemplateId = new DfId(TaskSpaceUtil.getFormIdByName(templateName));
			args.replace(s_configTemplateId, configFormTemplateId.getId());
		} catch (Exception e) {
			Trace.error(e.getMessage(), e);
			// Failed to get the form template;
		}

		return configFormTemplateId;

	}


	protected Document getFormInstance(ArgumentList arguments) throws DfException, ConfigServiceException
	{
		Document instance = null;
		ByteArrayInputStream inputStream = null;

		try {
			IWebFormTemplateService webFormTemplateService=(IWebFormTemplateService) DfClient.getLocalClient().newService(IWebFormTemplateService.class.getName(), getDfSession().getSessionManager());
			
			// May be null if no template id was stored; it is used only when configdata is absent
			// or empty.
			String formTemplateId = arguments.get(s_configTemplateId);
			String repoId = getDfSession().getDocbaseName();
			String formInstance = arguments.get("configdata");
			// Non-empty configdata takes precedence over the template, and its text is encoded as
			// UTF-8 before parsing.
			if (formInstance != null && formInstance.length()>0) {
				inputStream = new ByteArrayInputStream(formInstance.getBytes("UTF-8"));	
			}
			else {
				//Load default instance from formTemplate
				inputStream = webFormTemplateService.getDefaultInstanceContentFromTemplate(new DfId(formTemplateId), repoId);
			}

			// One DocumentBuilder is shared by every instance of this class, and JAXP builders are
			// not thread-safe, so parses are serialized on it.
			synchronized (m_builder)
			{
				instance = m_builder.parse(inputStream);
			}
			Element docElement=instance.getDocumentElement();
			NodeList nl=docElement.getChildNodes();
			boolean appNameAppended=false;
			boolean roleNameAppended= false;
			boolean modeNodeAppended = false;

			// For each element child of the root, scans its element children and sets the text of
			// those named appname, rolename or mode from the argument of the same name. An absent
			// argument leaves the element as it was.
			for(int i=0;i<nl.getLength();i++)
			{
				Node node=nl.item(i);		    			    					    

				if(node.getNodeType()==Node.ELEMENT_NODE)
				{ 		
					Element element=(Element)node;

					NodeList nl1=element.getChildNodes();
					for(int j=0;j<nl1.getLength();j++)
					{
						Node elm=nl1.item(j);
						String nodeName=elm.getNodeName();	

						if(elm.getNodeType()==Node.ELEMENT_NODE)
						{// for modifying existing form attributes
							if(nodeName.equals(s_AppName))
							{
								if(arguments.get(s_AppName)!=null)
								{
									elm.setTextContent(arguments.get(s_AppName));
									appNameAppended=true;
								}
							}
							if(nodeName.equals(s_RoleName))
							{
								if(arguments.get(s_RoleName)!=null)
								{
									elm.setTextContent(arguments.get(s_RoleName));
									roleNameAppended=true;
								}
							}
							// mode tag
							if(nodeName.equals(s_Mode))
							{
								if(arguments.get(s_Mode)!=null)
								{
									elm.setTextContent(arguments.get(s_Mode));
									modeNodeAppended=true;
								}
							}
						}

					}		
					//for adding node if not found in Orig Form
					if(!appNameAppended)
					{
						if(arguments.get(s_AppName)!=null)
						{
							Element elementAppName=instance.createElement(s_AppName);
							elementAppName.setTextContent(arguments.get(s_AppName));
							element.appendChild(elementAppName);
						}
					}
					if(!roleNameAppended)
					{
						if(arguments.get(s_RoleName)!=null)
						{
							Element elementRoleName=instance.createElement(s_RoleName);
							elementRoleName.setTextContent(arguments.get(s_RoleName));
							element.appendChild(elementRoleName);
						}
					}
					if(!modeNodeAppended)
					{
						if(arguments.get(s_Mode)!=null)
						{
							Element elementMode=instance.createElement(s_Mode);
							elementMode.setTextContent(arguments.get(s_Mode));
							element.appendChild(elementMode);
						}
					}

				}
			}

		} catch (IOException e) {
			// Read and parse errors are wrapped as ConfigServiceException; the finally block
			// closes whichever stream was opened.
			throw new ConfigServiceException("IOException:", e);
		} catch (SAXException e) {
			throw new ConfigServiceException("SAXException:", e);
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (Exception e)
				{
					//ignore
				}
		}

		return instance;
	}


	/**
	 * Returns the shared, non-thread-safe parser; getFormInstance locks on it before parsing.
	 */
	public static DocumentBuilder getBuilder()
	{
		return m_builder;
	}

	protected String makeformsInstance( String tabTagContent, String formRootTag)
	{
		// tabTagContent must contain "<tab>", or indexOf returns -1 and substring throws.
		// Everything before the first "<tab>" is dropped. Example: "x<tab>a</tab>" with root
		// "data" yields the XML declaration, then a data element declaring the namespaces, holding
		// config_form, which holds "<tab>a</tab>".
		int tabpos = tabTagContent.indexOf(s_configTabTag);
		String sOneTabContent = tabTagContent.substring(tabpos);
		String instance = "<?xml version=\"1.0\"?><" + formRootTag + " xmlns=\"\" xmlns:chiba=\"http://chiba.sourceforge.net/xforms\" xmlns:dmxfm=\"http://www.seldevia.com/schemas/xforms\" xmlns:ev=\"http://www.w3.org/2001/xml-events\" xmlns:xforms=\"http://www.w3.org/2002/xforms\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
			+ s_configFormTag_Start
			+ sOneTabContent
			+ s_configFormTag_End
			+ "</"+ formRootTag + ">";
		return instance;
	}

	protected String makePresetData( String resultConfigForm)
	{
		// Takes the text between the first "<config_form>" and the first "</config_form>".
		// Example: "<r><config_form><![CDATA[a=1]]></config_form></r>" gives "a=1" once the CDATA
		// markers below are removed wherever they appear.
		int spos = resultConfigForm.indexOf( s_configFormTag_Start);
		String presetData = resultConfigForm.substring( spos + s_configFormTag_Start.length(), resultConfigForm.indexOf( s_configFormTag_End));

		// remove CDATA wrapper
		presetData = presetData.replace( "<![CDATA[", "");
		presetData = presetData.replace( "]]>", "");

		return presetData;
	}
}
