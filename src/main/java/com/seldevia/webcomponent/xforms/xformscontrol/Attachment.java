/*
 * Abstract form control that holds the settings for picking attachments and starts either a
 * repository import or a nested locator component. Setters fill protected fields that the launch
 * methods read later. selectAttachment picks the path: the import action when choosing from the
 * repository is off, otherwise the locator. Every launch needs the enclosing Component found by
 * getComponent, and updateState throws when there is none. Subclasses store the ids and attributes
 * themselves and take results through the listeners they pass in.
 */
package com.seldevia.webcomponent.xforms.xformscontrol;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

public abstract class Attachment extends com.seldevia.web.form.Control
{
	public Attachment()
	{
		m_objectType = null;
		m_allowImport = false;
		m_importLocation = null;
		m_allowChooseFromRepo = false;
		m_byNavigation = false;
		m_locationFilter = null;
		m_formatFilter = null;
		m_byQuery = false;
		m_queryString = null;
		m_bIsReadOnly = false;
		m_xformsElementId = null;
	}

	public void setObjectType(String objectType)
	{
		m_objectType = objectType;
	}

	public String getObjectType()
	{
		return m_objectType;
	}

	public abstract void setAttachmentIds(String attachmentIds);

	public abstract String getAttachmentIds();

	public abstract void setAttributes(String attributes);

	public abstract String getAttributes();

	public void setAllowImport(boolean allowImport)
	{
		m_allowImport = allowImport;
	}

	public boolean getAllowImport()
	{
		return m_allowImport;
	}

	public void setImportlocation(String importLocation)
	{
		m_importLocation = importLocation;
	}

	public String getImportLocation()
	{
		return m_importLocation;
	}

	public void setAllowChooseFromRepo(boolean allowChooseFromRepo)
	{
		m_allowChooseFromRepo = allowChooseFromRepo;
	}

	public boolean getAllowChooseFromRepo()
	{
		return m_allowChooseFromRepo;
	}

	public void setByNavigation(boolean byNavigation)
	{
		m_byNavigation = byNavigation;
	}

	public boolean getByNavigation()
	{
		return m_byNavigation;
	}

	public void setLocationFilter(String locationFilter)
	{
		m_locationFilter = locationFilter;
	}

	public String getLocationFilter()
	{
		return m_locationFilter;
	}

	public void setFormatFilter(String formatFilter)
	{
		m_formatFilter = formatFilter;
	}

	public String getFormatFilter()
	{
		return m_formatFilter;
	}

	public void setByQuery(boolean byQuery)
	{
		m_byQuery = byQuery;
	}

	public boolean getByQuery()
	{
		return m_byQuery;
	}

	public void setQueryString(String queryString)
	{
		m_queryString = queryString;
	}

	public String getQueryString()
	{
		return m_queryString;
	}

	/**
	 * Checks only that the control sits inside a Component and throws IllegalStateException
	 * otherwise; the arguments are not read.
	 */
	public void updateState(ArgumentList args)
	{
		Component component = getComponent();
		if(component == null)
			throw new IllegalStateException("Attachment control must be placed in a component");
		else
			return;
	}

	protected com.seldevia.web.formext.component.Component getComponent()
	{
		com.seldevia.web.form.Control currentControl;
		// Climbs the container chain until it reaches a Component or runs out, so the result is
		// null when no ancestor is a Component.
		for(currentControl = getContainer(); currentControl != null && !(currentControl instanceof Component); currentControl = currentControl.getContainer());
		return (Component)currentControl;
	}

	protected void selectAttachment(IReturnListener returnListener, IActionCompleteListener actionCompleteListener)
	{
		// With repository choice off, import runs straight away; with it on, the locator runs, and
		// it can still offer import through its template.
		if(!m_allowChooseFromRepo)
			invokeImportAction(actionCompleteListener);
		else
			launchLocator(returnListener);
	}

	protected void invokeImportAction(IActionCompleteListener actionCompleteListener)
	{
		// With no import location set, nothing starts; a DfException also ends the call without
		// starting an action.
		if(m_importLocation != null)
			try
			{
				Component component = getComponent();
				ArgumentList params = new ArgumentList();
				// The path is resolved in the component's session, and the folder's id becomes the
				// import target passed as objectId.
				IDfFolder folder = component.getDfSession().getFolderByPath(m_importLocation);
				// An import location that names no folder starts nothing, as no location does.
				if(folder == null)
					return;
				params.add("objectId", folder.getObjectId().toString());
				params.add("action", "import");
				params.add("docbaseType", m_objectType);
				params.add("baseDocbaseType", m_objectType);
				// The completion listener is told when the import ends; AttachmentMultiple reads
				// the new ids from its arguments.
				ActionService.execute("import", params, new Context(), component, actionCompleteListener);
			}
			catch(DfException e) { }
	}

	protected void invokeViewAction(String attachmentId)
	{
		// A null or empty id opens no viewer.
		if(attachmentId == null || attachmentId.length() == 0)
		{
			return;
		} else
		{
			Component component = getComponent();
			ArgumentList params = new ArgumentList();
			params.add("objectId", attachmentId);
			params.add("inline", "false");
			ActionService.execute("view", params, new Context(), component, null);
			return;
		}
	}

	protected void launchLocator(IReturnListener returnListener)
	{
		ArgumentList locatorArgs = new ArgumentList();
		// AttachmentSingle gets a single-selection locator; every other subclass gets
		// multi-selection.
		if(this instanceof AttachmentSingle)
			locatorArgs.add("multiselect", "false");
		else
			locatorArgs.add("multiselect", "true");
		locatorArgs.add("objecttype", m_objectType);
		// Navigation filters take precedence: the query branch is used only when byNavigation is
		// false.
		if(m_allowChooseFromRepo)
			if(m_byNavigation)
			{
				if(m_locationFilter != null)
					locatorArgs.add("startinlocation", m_locationFilter);
				if(m_formatFilter != null)
					locatorArgs.add("restrictformats", m_formatFilter);
			} else
			if(m_byQuery && m_queryString != null)
			{
				String whereClause = null;
				// The search is case-sensitive and takes the first match, e.g. "select * from
				// dm_document where a = 'x'" finds it at 26 and passes " a = 'x'"; "WHERE" is not
				// found, so no whereclause is sent.
				int i = m_queryString.indexOf("where");
				// pass on only the text following the "where" keyword
				if(i > -1)
					locatorArgs.add("whereclause", m_queryString.substring(i + 5, m_queryString.length()));
				// Query mode always asks for a flat list, even when no where clause was found.
				locatorArgs.add("flatlist", "true");
			}
		if(m_allowImport && m_importLocation != null)
			locatorArgs.add("importlocation", m_importLocation);
		String template = "xformsattachmentlocatorcontainer";
		// The import-capable locator container is used whenever import is allowed, whether or not
		// a location is set.
		if(m_allowImport)
			template = "xformsattachmentimportlocatorcontainer";
		Component component = getComponent();
		if(component != null)
		{
			Context context = component.getContext();
			// The object type goes into the component's context before nesting, and returnListener
			// later receives the locator selection.
			context.set("type", m_objectType);
			component.setComponentNested(template, locatorArgs, context, returnListener);
		}
	}

	public String[] getEventNames()
	{
		return (String[])Util.concatarray(super.getEventNames(), new String[] {
			"attachment_on_return"
		});
	}

	public void setXFormsElementId(String xformsElementId)
	{
		m_xformsElementId = xformsElementId;
	}

	protected String m_objectType;
	protected boolean m_allowImport;
	protected String m_importLocation;
	protected boolean m_allowChooseFromRepo;
	protected boolean m_byNavigation;
	protected String m_locationFilter;
	protected String m_formatFilter;
	protected boolean m_byQuery;
	protected String m_queryString;
	protected boolean m_bIsReadOnly;
	/**
	 * AttachmentMultiple.onremove passes this id to the XForms control so that it re-renders the
	 * element inline.
	 */
	protected String m_xformsElementId;
	public static final String EVENT_ON_RETURN = "attachment_on_return";
}
