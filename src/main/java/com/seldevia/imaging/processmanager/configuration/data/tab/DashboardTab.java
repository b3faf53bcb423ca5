/*
 * Dashboard tab whose configuration XML lists the available dashboard names. getConfigData loads
 * those names once from the inherited m_data into a cached list, configDataToXML writes the list
 * back as XML, and validate requires the list to be non-empty. validate reads only the cached
 * list, so the names must be loaded by getConfigData or setDashboardComponents before it is
 * called.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DashboardTab extends TaskSpaceTab
{
	/**
	 * Null means the names are not loaded yet; getConfigData parses only while this is null.
	 */
	private List<String> m_dashboardComponents;

	private static final String TAG_AVAILABLE_DASHBOARDS = "available_dashboards";
	private static final String TAG_DASHBOARD            = "dashboard";

	public DashboardTab(String id, String componentName, boolean isCusotmizeTab, boolean isDefaultTab, String registerTable, String icon, 
						 String description, String namespace) 
	{
		super(id, componentName, isCusotmizeTab, isDefaultTab, registerTable, icon, description, namespace);
	}

	public List<String> getDashboardComponents()
	{
		return m_dashboardComponents;
	}

	public void setDashboardComponents(List<String> dashboardComponents)
	{
		m_dashboardComponents = dashboardComponents;
	}

	/**
	 * Returns m_data unchanged; the parse happens only as a side effect, filling the cached list.
	 */
	public String getConfigData() throws ConfigServiceException
	{
		List<String> m_dashboards = getDashboardComponents();
		if (m_dashboards == null)
		{
			m_dashboards = new ArrayList<String>();

			Document doc;
			try
			{
				doc = getDocument(m_data);
				Element rootElement = doc.getDocumentElement();
				// If there is no available_dashboards element, item(0) is null and the call on it
				// throws; the catch below logs that failure.
				NodeList dashboardNodes = ((Element)rootElement.getElementsByTagName(TAG_AVAILABLE_DASHBOARDS).item(0)).getElementsByTagName(TAG_DASHBOARD);

				int size = dashboardNodes.getLength();
				Element dashboard = null;
				String dashboardName = null;
				for (int i=0; i<size; i++)
				{
					dashboard = (Element)dashboardNodes.item(i);
					dashboardName = TaskSpaceUtil.getValue(dashboard);

					// Empty or null names are skipped, so the list can end up empty even when
					// dashboard elements exist.
					if (dashboardName!=null && dashboardName.length() > 0)
						m_dashboards.add(dashboardName);
				}

				// The list is stored only after the whole loop succeeds, so a failed parse leaves
				// the field null and the next call tries again.
				setDashboardComponents(m_dashboards);
			}
			catch(Exception e)
			{
				DfLogger.error(this, "Failed to retrieve available dashboard for tab:"+getLabel()+e.getMessage(), null, e);
			}
		}

		return m_data;
	}

	public String configDataToXML()
	{
		// Example: names ["a","b"] give
		// "<available_dashboards><dashboard>a</dashboard><dashboard>b</dashboard></available_dashboards>";
		// a null list gives only the empty wrapper.
		String xml = "<"+TAG_AVAILABLE_DASHBOARDS+">";

		if (m_dashboardComponents != null)
		{
			for (String dashboardName : m_dashboardComponents)
				xml += "<"+TAG_DASHBOARD+">"+dashboardName+"</"+TAG_DASHBOARD+">";
		}
		
		xml += "</"+TAG_AVAILABLE_DASHBOARDS+">";
		return xml;
	}

	/**
	 * Dashboard checks run only if the superclass validation passes; a null or empty list throws
	 * with the MSG_TAB_DASHBOARDS_EMPTY text.
	 */
	public boolean validate(IDfSession session) throws TabConfigException
	{
		NlsResourceBundle bundle = getNlsResourceBundleInstance();

		boolean b = super.validate(session);
		if (b)
		{
			List<String> dashboards = getDashboardComponents();
			if (dashboards == null || dashboards.size()==0)
			{
				String msg = bundle.getString("MSG_TAB_DASHBOARDS_EMPTY", LocaleService.getLocale());
				throw new TabConfigException(msg);
			}
		}

		return b;
	}
}
