package com.seldevia.imaging.processmanager.configuration.data.tab;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericFormTab extends TaskSpaceTab
{
	private boolean m_isXForm; //indicate if this is a XForm tab, otherwise, it's a wdk component tab
	private String m_formName; //if this is a XForm tab, the form name
	private String m_wdkCompId; //if this is a wdk component tab, the wdk component id

	private static final String TAG_COMPTYPE = "comptype"; //the component type - xforms or wdkcomp
	private static final String TAG_FORMNAME = "formname"; //if this is a xform tab, the xform name
	private static final String TAG_WDKCOMP  = "wdkcomp"; //if this is a wdk component tab, the wdk component id

	private static final String COMPTYPE_XFORMS  = "xforms"; //XForms type
	private static final String COMPTYPE_WDKCOMP = "wdkcomp"; //WDK component type

	public GenericFormTab(String id, String componentName, boolean isCusotmizeTab, boolean isDefaultTab, String registerTable, String icon, 
						 String description, String namespace) 
	{
		super(id, componentName, isCusotmizeTab, isDefaultTab, registerTable, icon, description, namespace);
	}

	/**
	 * Any type other than "wdkcomp", including a missing one, marks the tab as an XForm; a missing
	 * comptype element fails inside the try and leaves the earlier flag.
	 */
	public String getConfigData() throws ConfigServiceException
	{
		Document doc;
		try
		{
			doc = getDocument(m_data);
			Element rootElement = doc.getDocumentElement();
			Node compTypeNode = rootElement.getElementsByTagName(TAG_COMPTYPE).item(0);
			String compType =  TaskSpaceUtil.getValue((Element)compTypeNode);
			setIsXForm(!(compType.equals(COMPTYPE_WDKCOMP)));
			
			//get xform name if this is an xform tab
			if (isXForm())
			{
				Node formNameNode = rootElement.getElementsByTagName(TAG_FORMNAME).item(0);
				String formName = TaskSpaceUtil.getValue((Element)formNameNode);
				// A null value leaves the previously set name in place.
				if (formName!=null)
				{
					setFormName(formName);
				}
			} 
			else //get wdk component id if this is a wdk component tab
			{
				Node wdkCompNode = rootElement.getElementsByTagName(TAG_WDKCOMP).item(0);
				String wdkComp = TaskSpaceUtil.getValue((Element)wdkCompNode);
				if (wdkComp!=null)
				{
					setWdkCompId(wdkComp);
				}
			}
		}
		catch(Exception e)
		{
			DfLogger.error(this, "Failed to retrieve configuration data for tab:"+getLabel()+e.getMessage(), null, e);
		}

		return m_data;
	}

	public boolean isXForm()
	{
		return m_isXForm;
	}

	public void setIsXForm(boolean isXForm)
	{
		m_isXForm = isXForm;
	}

	public String getFormName()
	{
		return m_formName;
	}

	public void setFormName(String formName)
	{
		m_formName = formName;
	}

	public String getWdkCompId()
	{
		return m_wdkCompId;
	}

	public void setWdkCompId(String wdkCompId)
	{
		m_wdkCompId = wdkCompId;
	}

	public boolean validate(IDfSession session) throws TabConfigException
	{
		NlsResourceBundle bundle = getNlsResourceBundleInstance();

		boolean b = super.validate(session);
		if (b)
		{
			// XForm tabs need a form name and WDK tabs a component id; getConfigData must have run
			// for these to be set.
			if (isXForm())
			{
				if (getFormName()==null || getFormName().length()==0)
				{
					String msg = bundle.getString("MSG_TAB_XFORMS_EMPTY", LocaleService.getLocale());
					throw new TabConfigException(msg);
				}
			}
			else
				if (getWdkCompId()==null || getWdkCompId().length()==0)
				{
					String msg = bundle.getString("MSG_TAB_WDKCOMP_EMPTY", LocaleService.getLocale());
					throw new TabConfigException(msg);
				}
		}

		return b;
	}
}
