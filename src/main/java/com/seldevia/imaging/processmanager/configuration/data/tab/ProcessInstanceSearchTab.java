/*
 * Search tab whose configuration XML lists search form names. getSearchForms parses m_data on
 * first use into rows of name and form id, caches the result, and validate requires at least one
 * row. The enable-save flag is set only through its setter here and is not read from the XML.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessInstanceSearchTab extends TaskSpaceTab
{
	/**
	 * Each row is {form name, form id}; null until loaded or when no usable name is found.
	 */
	private String[][] m_searchForms; //search forms (name and id)

	private boolean m_enableSave; //whether saving is enabled

	public ProcessInstanceSearchTab(String id, String componentName, boolean isCusotmizeTab, boolean isDefaultTab, String registerTable, String icon, 
						 String description, String namespace) 
	{
		super(id, componentName, isCusotmizeTab, isDefaultTab, registerTable, icon, description, namespace);
	}

	/**
	 * A non-null cache is returned as is; otherwise the XML is parsed. A result of null is not
	 * cached, so a tab with no usable forms is parsed again on every call.
	 */
	public String[][] getSearchForms()
	{
		if (m_searchForms != null)
			return m_searchForms; 

		Document doc;
		try
		{
			doc = getDocument(m_data);
			Element rootElement = doc.getDocumentElement();
			Node searchFormsNode = rootElement.getElementsByTagName("available_search_forms").item(0);
			// A missing available_search_forms element makes this call throw; the catch below logs
			// it and null is returned.
			NodeList searchFormNodes = ((Element)searchFormsNode).getElementsByTagName("search_form");

			int size = searchFormNodes.getLength();
			Element searchForm = null;
			String formName = null;
			String formId = null;
			List<String[]> forms = new ArrayList<String[]>();
			for (int i=0; i<size; i++)
			{
				searchForm = (Element)searchFormNodes.item(i);
				formName = TaskSpaceUtil.getValue(searchForm);

				// Empty names are skipped. Example: elements "A" and "" give one row {"A", id of
				// A}.
				if (formName!=null && formName.length() > 0)
				{
					formId = TaskSpaceUtil.getFormIdByName(formName);
					forms.add(new String[]{formName, formId});
				}
			}

			// With no rows the field stays null, not an empty array.
			if (forms.size() > 0)
			{
				m_searchForms = new String[forms.size()][2];
				// The array is sized to the list, so toArray fills it in place.
				forms.toArray(m_searchForms);
			}
		}
		catch(Exception e)
		{
			DfLogger.error(this, "Failed to retrieve available search forms for tab:"+getLabel()+e.getMessage(), null, e);
		}

		return m_searchForms;
	}

	public void setSearchForms(String[][] searchForms)
	{
		m_searchForms = searchForms;
	}

	public boolean isEnableSave()
	{
		return m_enableSave;
	}

	public void setEnableSave(boolean enableSave)
	{
		m_enableSave = enableSave;
	}

	/**
	 * Calls getSearchForms, so validation also triggers the parse; null or no rows throws with the
	 * MSG_TAB_SEARCHFORMS_EMPTY text.
	 */
	public boolean validate(IDfSession session) throws TabConfigException
	{
		NlsResourceBundle bundle = getNlsResourceBundleInstance();

		boolean b = super.validate(session);
		if (b)
		{
			String[][] searchForms = getSearchForms();
			if (searchForms == null || searchForms.length == 0)
			{
				String msg = bundle.getString("MSG_TAB_SEARCHFORMS_EMPTY", LocaleService.getLocale());
				throw new TabConfigException(msg);
			}
		}

		return b;
	}
}
