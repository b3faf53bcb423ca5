package com.seldevia.webcomponent.library.vdm.viewassemblies;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.actions.ViewAssembliesPrecondition;
import com.seldevia.webcomponent.navigation.objectgrid.ObjectGrid;

/**
 * ViewAssembliesComponent display the assembly of a selected object.
 *
 */
public class ViewAssembliesComponent extends ObjectGrid
{
	// locals
	protected static final String	PARAM_FOLDERPATH				= "folderPath";

	protected static final String	PARAM_FOLDERID					= "folderId";

	protected static final String	PARAM_OBJECTID					= "objectId";

	public static final String		CONTROL_BREADCRUMB				= "cc_breadcrumb";

	public static final String		CONTROL_TITLE					= "cc_title";

	public static final String		CONTROL_FILTER					= "versionFilter";

	public static final String		CONTROL_OBJECT					= "cc_object";

	public static final String		FILTER_LABEL_ALL_VERSIONS		= "MSG_FILTER_ALL_VERSIONS";

	public static final String		FILTER_LABEL_SELECTED_VERSION	= "MSG_FILTER_SELECTED_VERSION";

	public static final String		FILTER_VALUE_ALL_VERSIONS		= "allVersions";

	public static final String		FILTER_VALUE_SELECTED_VERSION	= "selectedVersion";

	private boolean					m_isAllVersions;

	private String					m_strAssembledFromId;

	private String					m_strObjectId;

	/**
	 * Strip the first part of the path given. example : given a path like
	 * "/docbase/System" the value returned will be "/System"
	 *
	 * @param curPath
	 *            current path string
	 * @return String stripped path
	 */
	protected String stripDocbaseRoot(String curPath)
	{
		// The text after the first segment is kept from the second slash on: "/docbase/System"
		// gives "/System". A null value, a value of length 1 or less, or one with no second slash
		// gives "".
		return ((curPath != null) && (curPath.length() > 1) && curPath
				.indexOf('/', 1) != -1) ? curPath.substring(curPath.indexOf(
				'/', 1)) : "";
	}

	// Event handler for clicking a breadcrumb.
	public void onClickBreadcrumb(Breadcrumb sender, ArgumentList args)
	{
		// Path of the pushed breadcrumb without the preceding docbase
		// identifier
		String curPath = stripDocbaseRoot(sender.getValue());

		// create drill down arguments
		ArgumentList arguments = new ArgumentList();
		arguments.add(PARAM_FOLDERPATH, curPath);

		// create drill down context
		Context context = new Context(getContext());
		// Object and folder keys are removed from the copied context so the drilldown target
		// resolves from the new folderPath only, not from stale ids.
		context.remove("type");
		context.remove(PARAM_OBJECTID);
		context.remove(PARAM_FOLDERID);
		context.remove(PARAM_FOLDERPATH);

		// jump
		setComponentJump("drilldown", arguments, context);
	}

	public String getAssembledFromId()
	{
		return m_strAssembledFromId;
	}

	public String getObjectId()
	{
		return m_strObjectId;
	}

	public boolean isAllVersions()
	{
		return m_isAllVersions;
	}

	/*
	 * Init the page
	 *
	 * @see
	 * com.seldevia.web.formext.component.Component#onInit(com.seldevia.web
	 * .common.ArgumentList)
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		// initialize breadcrumb & title
		// make sure using the current folder & path
		// folder id
		String folderId = args.get(PARAM_FOLDERID);
		// folder path
		String folderPath = args.get(PARAM_FOLDERPATH);
		// check if any of the parameters has got a value
		if ((folderPath == null || folderPath.length() == 0)
				&& (folderId != null && folderId.length() != 0 && FolderUtil
						.isFolderType(folderId)))
			folderPath = FolderUtil.getPrimaryFolderPath(folderId, true);
		// update the folder path and the folder id in context
		if (folderPath != null && folderPath.length() != 0)
			getContext().set(PARAM_FOLDERPATH, folderPath);
		else
			folderPath = "";

		if (folderId != null && folderId.length() != 0)
			getContext().set(PARAM_FOLDERID, folderId);

		Label cConObject = (Label) getControl(CONTROL_OBJECT, Label.class);

		String objectId = args.get(PARAM_OBJECTID);
		String leafName = "";
		try
		{
			// object name
			IDfSysObject sysObj = (IDfSysObject) getDfSession().getObject(
					new DfId(objectId));
			if (sysObj != null)
				leafName = sysObj.getObjectName();
		}
		catch (DfException dfex)
		{
			throw new WrapperRuntimeException("Failed to get object name", dfex);
		}
		cConObject.setLabel(leafName);

		// breadcrumb
		Breadcrumb cBreadcrumb = (Breadcrumb) getControl(CONTROL_BREADCRUMB,
				Breadcrumb.class);
		// The breadcrumb root label has the form "<docbase> : <user>". The object name is added as
		// the last crumb after the folder path.
		StringBuffer docbaseLabel = new StringBuffer(128);
		docbaseLabel.append(getCurrentDocbase()).append(" : ").append(
				getCurrentLoginUsername());
		FolderUtil.initBreadcrumb(cBreadcrumb, docbaseLabel.toString(),
				folderPath, "/" + leafName);

		// title
		Label title = (Label) getControl(CONTROL_TITLE, Label.class);
		String value = getString("MSG_TITLE");
		if (value != null)
			title.setLabel(value);

		// populate the versionFilters and clear to have a refresh list
		DropDownList cVersionFilter = (DropDownList) getControl(
				CONTROL_FILTER, DropDownList.class);
		// The options are rebuilt from scratch on each init, so re-entering does not duplicate
		// them.
		cVersionFilter.setMutable(true);
		cVersionFilter.clearOptions();
		Option selectedVersion = new Option();
		selectedVersion.setLabel(getString(FILTER_LABEL_SELECTED_VERSION));
		selectedVersion.setValue(FILTER_VALUE_SELECTED_VERSION);
		cVersionFilter.addOption(selectedVersion);
		Option allVersions = new Option();
		allVersions.setLabel(getString(FILTER_LABEL_ALL_VERSIONS));
		allVersions.setValue(FILTER_VALUE_ALL_VERSIONS);
		cVersionFilter.addOption(allVersions);

		// by default select selected version
		setAllVersions(false);
	}

	// allow use to select where any version or current version
	public void onSelectFilter(Control sender, ArgumentList args)
	{
		String curOption = ((DropDownList) sender).getValue();

		// An unknown or null value returns early, leaving the current filter and query as they
		// are.
		if (curOption != null && curOption.equals(FILTER_VALUE_ALL_VERSIONS))
			setAllVersions(true);
		else if (curOption != null
				&& curOption.equals(FILTER_VALUE_SELECTED_VERSION))
			setAllVersions(false);
		else
			return; // do not search by default

		// set the query again and refresh the data as we need to load
		// all the version information associated with version label value
		setQuery(getQuery(getVisibleAttrsQueryString()));
		onRefreshData();
	}

	public void setAllVersions(boolean isAllVersions)
	{
		m_isAllVersions = isAllVersions;
	}

	public void setAssembledFromId(String assembledFromId)
	{
		m_strAssembledFromId = assembledFromId;
	}

	public void setObjectId(String objectId)
	{
		m_strObjectId = objectId;
	}

	// doubles single quotes so the value can be used inside a DQL string literal
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Define its own view assemblies query.
	 *
	 * @param visibleAttrsQueryString
	 *            visible attributes to select
	 * @return the DQL query string
	 */
	protected String getQuery(String visibleAttrsQueryString)
	{
		String strObjectId = getObjectId();
		StringBuffer query = new StringBuffer(512);

		// The object id must be set first, which the ArgumentList overload does. Otherwise an
		// IllegalArgumentException is thrown with a localized message.
		if (strObjectId == null)
			throw new IllegalArgumentException(
					getString("MSG_MISSING_MANDATORY_PARAMS"));

		String strAssembledFromId = getAssembledFromId();
		boolean isAssembly = ViewAssembliesPrecondition
				.isAssembly(strAssembledFromId);

		if (isAllVersions())
		{
			query.append("SELECT DISTINCT r_object_id as sortby,");
			query
					.append(visibleAttrsQueryString)
					.append(
							"r_object_id,object_name,r_link_cnt,r_is_virtual_doc,owner_name,r_object_type,a_content_type,r_lock_owner,r_content_size,i_is_reference,r_assembled_from_id,r_has_frzn_assembly,a_compound_architecture,i_is_replica");
			query.append(" FROM dm_sysobject (all)");
			// With all versions selected, this matches assemblies built from any version in the
			// same chronicle as the source object. For an assembly, the source is its
			// assembled-from object.
			query.append(" WHERE r_assembled_from_id IN");
			query.append(" (SELECT DISTINCT r_object_id");
			query.append(" FROM dm_sysobject (all)");
			query.append(" WHERE i_chronicle_id=");
			query.append("(SELECT i_chronicle_id");
			query.append(" FROM dm_sysobject (all)");
			query.append(" WHERE r_object_id='");

			// use the assembled-from id for an assembly, otherwise the object id
			if (isAssembly)
				query.append(escapeQuotes(strAssembledFromId));
			else
				query.append(escapeQuotes(strObjectId));

			query.append("')");
			query.append(")");
			query.append(" ORDER BY 1");

		}
		else
		{
			query.append("SELECT DISTINCT r_object_id as sortby,");
			query
					.append(visibleAttrsQueryString)
					.append(
							"r_object_id,object_name,r_link_cnt,r_is_virtual_doc,owner_name,r_object_type,a_content_type,r_lock_owner,r_content_size,i_is_reference,r_assembled_from_id,r_has_frzn_assembly,a_compound_architecture,i_is_replica");
			query.append(" FROM dm_sysobject (all)");
			query.append(" WHERE r_assembled_from_id='");

			// use the assembled-from id for an assembly, otherwise the object id
			if (isAssembly)
				query.append(escapeQuotes(strAssembledFromId));
			else
				query.append(escapeQuotes(strObjectId));

			query.append("' ORDER BY 1");
		}

		return query.toString();
	}

	protected String getQuery(String visibleAttrsQueryString, ArgumentList args)
	{
		String objectId = args.get(PARAM_OBJECTID);
		// Both ids are stored on the component before the query is built, so later calls to
		// getQuery with one argument reuse them.
		String assembledFromId = args.get("assembledFromId");
		setObjectId(objectId);
		setAssembledFromId(assembledFromId);
		return getQuery(visibleAttrsQueryString);
	}
}
