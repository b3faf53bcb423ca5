package com.seldevia.webcomponent.navigation.vdm;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.CallbackDoneListener;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.docbase.VDMTreeGrid;
import com.seldevia.web.formext.docbase.AssemblyStore;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;

public class VDMView extends Component implements IClipboardCutHandler,
		Observer, IReturnListener
{
	public static final String CONTROL_VDMTREEGRID = "vdmgrid";
	public static final String VDM_VIEW_TREE = "__VDMView_tree";
	public static final String VDM_VIEW_MODIFIED_DOC_ID = "__VDMView_modifyDocId";

	protected Control m_control = null;
	protected ArgumentList m_arg = null;
	protected static final String ARG_VDMID = "objectId";
	protected static final String ARG_VDMNODEID = "nodeId";
	// Path of nodeIds, similar to "0900006380001f10.0900006380001f13"
	// when using it, remember to convert the old nodeId to newNodeId
	// because VDM can renumber nodeId
	protected static final String ARG_PATHINFO = "pathInfo";
	// IDs of the selected nodes
	protected static final String ARG_SELECTEDNODES = "selectedNodeIds";
	protected static final int NO_OP = 0;
	protected static final int CLICKCLOSE = 1;
	protected static final int CLICKPATH = 2;
	protected static final int CLICKVDMPATH = 3;
	protected static final int CLICKTREE = 4;
	protected static final int CLICKOBJECT = 5;
	protected static final int CLICKVIEWTAB = 6;

	private int m_iState = NO_OP;
	private boolean m_bCommitChangesCalled = false;
	// list from which the view is ultimately built
	private ComponentColumnDescriptorList m_columns = null;
	private Set m_visibleColumns = new HashSet(13, 1.0F);
	private IDfSession m_dfSession = null;
	private IDfVirtualDocument m_dfVirtualDocumentTree = null;
	private boolean m_bHasAttributeListChanged = false;
	private static final String[] INTERNAL_ATTRIBUTES = { "r_object_id",
			"object_name", "r_object_type", "r_lock_owner", "r_link_cnt",
			"r_is_virtual_doc", "owner_name", "r_content_size",
			"a_content_type", "i_is_reference", "r_assembled_from_id",
			"r_has_frzn_assembly", "a_compound_architecture", "i_is_replica",
			"r_policy_id" };
	private static final HashSet s_hashInternalAttrs = new HashSet(13, 1.0F);
	private static String s_strInternalAttrs = "";
	// for handle modified vdm when cross docbase
	private String m_strObjectDocbase = null;
	private String m_strCurrentDocbase = null;
	private String m_strVdmRootId = null;

	static
	{
		// cache the internal attribute list and internal attribute hashset
		for (int i = 0; i < INTERNAL_ATTRIBUTES.length; i++)
		{
			s_hashInternalAttrs.add(INTERNAL_ATTRIBUTES[i]);
			// The result is the internal attributes joined by commas with no trailing comma, e.g.
			// "r_object_id,object_name,...,r_policy_id".
			s_strInternalAttrs += INTERNAL_ATTRIBUTES[i];
			if (i < INTERNAL_ATTRIBUTES.length - 1)
				s_strInternalAttrs += ',';
		}
	}

	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		NavigationObservable.getObservable(this).addObserver(this);
		setModal(false);
		String strObjectId = args.get(ARG_VDMID);
		if (strObjectId == null || strObjectId.length() == 0)
			throw new IllegalArgumentException("VDM id argument is mandatory!");
		VDMTreeGrid vdmGrid = (VDMTreeGrid) getControl(CONTROL_VDMTREEGRID,
				VDMTreeGrid.class);
		readConfig(vdmGrid);
		String strNodeId = args.get(ARG_VDMNODEID);
		String strPathInfo = args.get(ARG_PATHINFO);
		// find appropriate vdm id based the parameters
		String strActualVDMId = null;
		m_strVdmRootId = strObjectId;
		try
		{
			DfId id = null;
			m_dfSession = getDfSession(1);
			if (strObjectId != null && strObjectId.length() > 0)
			{
				if (!vdmGrid.getUseAssembly())
					m_dfVirtualDocumentTree = VdmStore.getInstance().get(
							m_dfSession, strObjectId, true);
				else
					m_dfVirtualDocumentTree = AssemblyStore.getInstance().get(
							m_dfSession, strObjectId, true);
			}
			// The tree is published to session state before node resolution; resync reads it back
			// from there.
			SessionState.setAttribute(VDM_VIEW_TREE,
					new DfVirtualDocumentWrapper(m_dfVirtualDocumentTree));
			// we have a node arg so first check that it is a valid nodeid
			if (strNodeId != null && strNodeId.length() > 0)
			{
				id = new DfId(strNodeId);
				IDfVirtualDocumentNode node = m_dfVirtualDocumentTree
						.getNodeFromNodeId(id);
				if (node != null)
				{
					strActualVDMId = node.getBasicAttributes().getObjectId()
							.getId();
					vdmGrid.setVdmNodeId(strNodeId);
				}
				else if (strPathInfo != null)
				{
					// no nodeId for this object so we need to get it from the
					// pathinfo
					strNodeId = strPathInfo
							.substring(strPathInfo.lastIndexOf(".") + 1);
					// a potentially old node id needs to be mapped to the new id
					strNodeId = VdmUtil.mapOldNodeIdToNewNodeId(
							m_dfVirtualDocumentTree, strNodeId);
					strNodeId = VdmUtil.getVdmNodeIdForNode(strNodeId);

					if (strNodeId != null)
					{
						id = new DfId(strNodeId);
						node = m_dfVirtualDocumentTree
								.getNodeFromNodeId(id);
						if (node != null)
						{
							// update node id in arguments to pick it up for
							// initial load
							args.replace(ARG_VDMNODEID, strNodeId);
							// update pathinfo arguments with new node ids
							updateVdmPathInfoArg(args, m_dfVirtualDocumentTree);
							strActualVDMId = node.getBasicAttributes().getObjectId().getId();
							vdmGrid.setVdmNodeId(strNodeId);
						}
					}
				}
			}
			else
			{
				// no initial node specified, so update the virtual document
				// from its root node if needed
				IDfVirtualDocumentNode rootNode = m_dfVirtualDocumentTree
						.getRootNode();
				// The virtual document is refreshed from its root only when no start node was
				// given. Subclasses hear of it through onVirtualDocumentUpdated.
				if (VdmUtil.updateVirtualDocumentIfNeeded(getDfSession(),
						rootNode))
					onVirtualDocumentUpdated();
			}
			// An unknown node id, or one that cannot be mapped, falls back to the root object id.
			if (strActualVDMId == null)
				// use the specified object
				strActualVDMId = strObjectId;
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("onInit", ex);
		}

		vdmGrid.setStartingVDMObjectId(m_strVdmRootId);
		vdmGrid.setVdmId(strActualVDMId);
		vdmGrid.setAttributeList(buildAttributeList());
		vdmGrid.preprocessVDMResultSet(m_dfVirtualDocumentTree);
		// record the original docbase before this component active.
		m_strObjectDocbase = SessionManagerHttpBinding.getCurrentDocbase();

	}

	/**
	 * Support for drag-and-drop
	 */
	public void onDrop(Control source, ArgumentList argList)
	{
		super.onDrop(source, argList);
		VDMTreeGrid vdmGrid = (VDMTreeGrid) this.getControl(
				CONTROL_VDMTREEGRID, VDMTreeGrid.class);
		vdmGrid.setRefreshNeeded(true);
	}

	/**
	 * Support for drag-and-drop
	 */
	public void onDropCompleted(Control source, ArgumentList argList)
	{
		super.onDropCompleted(source, argList);
		VDMTreeGrid vdmGrid = (VDMTreeGrid) this.getControl(
				CONTROL_VDMTREEGRID, VDMTreeGrid.class);
		vdmGrid.setRefreshNeeded(true);
	}

	/**
	 * Called when the navigation observable fires. The columns are re-read and the attribute list
	 * is flagged as changed so the next refresh refetches data.
	 */
	public void update(Observable o, Object arg)
	{
		// re-read the column configuration and update the grid
		VDMTreeGrid vdmGrid = (VDMTreeGrid) getControl(CONTROL_VDMTREEGRID,
				VDMTreeGrid.class);
		readConfig(vdmGrid);
		vdmGrid.setAttributeList(buildAttributeList());
		setHasAttributeListChanged(true);
		setRefreshDataRequired(true, true);
	}

	public void onClickColumnsPrefs(Control control, ArgumentList args)
	{
		String strXPath = "component[id=" + getComponentId() + "].columns";
		ColumnSelector.launchColumnPreferenceComponent(this, this, this
				.getContext(), args, strXPath, getColumnsPreferenceId());
	}

	public void onReturn(Form form, Map map)
	{
		// Implemented in order to be IReturnListener - not currently used
	}

	public void onRender()
	{
		super.onRender();
		VDMTreeGrid vdmGrid = (VDMTreeGrid) getControl(CONTROL_VDMTREEGRID);
		readPreferences(vdmGrid);
		// The session is re-attached on every render.
		vdmGrid.getDataProvider().setDfSession(this.getDfSession());
	}

	public void onRefreshData()
	{
		super.onRefreshData();
	}

	public void onExit()
	{
		// CLICKTREE is set by onComponentJump while the save-changes action runs. In that case the
		// base exit and the removal of the session tree are skipped so the tree survives for the
		// pending jump. The observer is always detached.
		if (getExitState() != CLICKTREE)
		{
			super.onExit();
			SessionState.removeAttribute(VDMView.VDM_VIEW_TREE);
		}
		Observable o = NavigationObservable.getObservable(this);
		if (o != null)
		{
			o.deleteObserver(this);
		}
	}

	/**
	 * When doing a jump to another component while the vdm has been modified,
	 * the save changes action is launched instead of passing control to the
	 * new component.
	 */
	public void onComponentJump(Control jumpControl, ArgumentList arg)
	{
		boolean bShowHandleModifiedComponent = false;
		try
		{
			ModifiedVDMNodes mvn = ModifiedVDMNodes.getInstance();
			String strVdmId = m_dfVirtualDocumentTree.getRootNode()
					.getBasicAttributes().getObjectId().getId();
			if (mvn.isVdmModified(strVdmId))
			{
				// vdm is modified
				bShowHandleModifiedComponent = true;
				String strCurrentComp = getComponentId();
				String strNextComp = (String) arg
						.get("__dmfTargetComponent");
				// the target component is this component( recursive component,)
				// and the objectId is vdm itself,
				// we don't need ask user to save the changes.
				if (strNextComp.equals(strCurrentComp)
						&& strVdmId.equals(arg.get("objectId")))
					bShowHandleModifiedComponent = false;
			}

			if (bShowHandleModifiedComponent)
			{
				// The jump control and arguments are kept in m_control and m_arg instead of being
				// passed on, so the interrupted jump can be resumed after the save.
				saveChanges();
				setExitState(CLICKTREE);
				m_control = jumpControl;
				m_arg = arg;
			}
			else
				super.onComponentJump(jumpControl, arg);
		}
		catch (DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}
	}

	/**
	 * Indicates if the attribute list has been changed (new attributes added
	 * for example via the preferences dialog).
	 */
	protected boolean hasAttributeListChanged()
	{
		return m_bHasAttributeListChanged;
	}

	/**
	 * Called to set the flag indicating that the attribute list has been
	 * changed.
	 */
	protected void setHasAttributeListChanged(boolean bChanged)
	{
		m_bHasAttributeListChanged = bChanged;
	}

	/**
	 * Returns the preference id used when reading the columns configuration.
	 * 
	 * @return the preference id, or null for the default
	 */
	protected String getColumnsPreferenceId()
	{
		return null;
	}

	// extract view config
	protected void readConfig(VDMTreeGrid vdmGrid)
	{
		if (m_columns != null)
		{
			// The listener of the previous column list is removed before it is replaced, so
			// repeated calls from update() do not leave stale listeners registered.
			removeControlListener(m_columns);
		}
		m_columns = new ComponentColumnDescriptorList(this,
				"columns", getColumnsPreferenceId());
		// let the collaboration service adjust the visible columns
		CollaborationService.getInstance().updateVisibleColumns(m_columns);
		// place in a set as required for subsequent operations
		if (m_columns != null)
		{
			List list = m_columns.getColumnDescriptors();
			ColumnDescriptor desc;
			String attributeName;
			// The visible set is rebuilt from scratch each time, in the columns' order (the rows draw
			// them so); hidden columns are left out.
			m_visibleColumns = new LinkedHashSet(list.size(), 1.0F);
			for (Iterator it = list.iterator(); it.hasNext();)
			{
				desc = (ColumnDescriptor) it.next();
				attributeName = desc.getAttribute();
				if (desc.isVisible())
					m_visibleColumns.add(attributeName);
			}
			vdmGrid.setVisibleColumns(m_visibleColumns);
		}
	}

	// build the list of attributes - this is only done on first load or if
	// preferences change
	private String buildAttributeList()
	{
		// Internal attributes always come first. A visible column is appended only if it is not
		// already internal. Visible {object_name, title} gives the internal list plus ",title".
		// The order of the appended columns follows HashSet iteration and is not fixed.
		StringBuffer attributeList = new StringBuffer(128);
		attributeList.append(s_strInternalAttrs);
		String attributeName;
		for (Iterator it = m_visibleColumns.iterator(); it.hasNext();)
		{
			attributeName = (String) it.next();
			if (!s_hashInternalAttrs.contains(attributeName))
			{
				attributeList.append(',');
				attributeList.append(attributeName);
			}
		}
		return attributeList.toString();
	}

	/**
	 * Default implementation that does not allow any changes to the VDM even if
	 * appropriate permissions. Override to permit changes for editable VDMs.
	 * 
	 * @return boolean true if successful, false otherwise
	 */
	protected boolean executeCommitChanges()
	{
		// Returning false keeps the VDM read-only unless a subclass overrides this.
		return false;
	}

	/**
	 * Launches the savechanges action for the VDM.
	 */
	protected boolean saveChanges()
	{
		boolean bDocbaseSwitched = false;
		// "_na_" marks that no switch happened, so the finally block leaves the component
		// repository alone when both docbases match.
		String strSavedDocbase = "_na_";
		// save the changed VDM and mark clean
		try
		{
			String strVdmId = m_dfVirtualDocumentTree.getRootNode()
					.getBasicAttributes().getObjectId().getId();
			// currentDocbase is the session initialized, not the VDMed docbase
			m_strCurrentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
			// if original docbase of VDM is not same with the current docbase,
			// then we'll switch the docbase to original docbase of VDM.
			if (!m_strCurrentDocbase.equals(m_strObjectDocbase))
			{
				bDocbaseSwitched = true;
				strSavedDocbase = getRepositoryForComponent();
				setRepositoryForComponent(m_strObjectDocbase);
				SessionManagerHttpBinding.setClientDocbase(m_strObjectDocbase);
			}

			ArgumentList args = new ArgumentList();
			args.add(ARG_VDMID, strVdmId);
			CallbackDoneListener handler = new CallbackDoneListener(this,
					"onReturnFromCommitChangesInternal");
			return ActionService.execute("savechanges", args, getContext(),
					this, handler);
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
		finally
		{
			if (!"_na_".equals(strSavedDocbase))
			{
				// switch back to saved docbase
				setRepositoryForComponent(strSavedDocbase);
			}
		}
	}

	protected String[] getAttributeListFromColumnDescriptor(
			ComponentColumnDescriptorList columnDescrList)
	{
		String[] columnAttrs;
		List columnList = columnDescrList.getColumnDescriptors();
		int nColumns = columnList.size();
		columnAttrs = new String[nColumns];
		ColumnDescriptor c;
		for (int i = 0; i < nColumns; i++)
		{
			c = (ColumnDescriptor) columnList.get(i);
			// This returns every column, visible or not, in descriptor order.
			columnAttrs[i] = c.getAttribute();
		}
		return columnAttrs;
	}

	/**
	 * Called when the SaveChanges action has completed. Override in
	 * implementation classes if any further handling is required.
	 */
	public void onReturnFromCommitChanges(String handler, boolean success,
			Map args)
	{
	}

	public final void onReturnFromCommitChangesInternal(String handler,
			boolean success, Map args)
	{
		// restore the client docbase if saveChanges switched it
		try
		{
			onReturnFromCommitChanges(handler, success, args);
		}
		finally
		{
			// The finally block restores the client docbase even if an overriding
			// onReturnFromCommitChanges throws. The method is final so subclasses cannot skip
			// this.
			if (m_strCurrentDocbase != null
					&& m_strObjectDocbase != null
					&& (!m_strCurrentDocbase.equals(m_strObjectDocbase)))
			{
				SessionManagerHttpBinding.setClientDocbase(m_strCurrentDocbase);
			}
		}

	}

	/**
	 * Indicates whether commit changes has been called.
	 */
	protected boolean getCommitChangesCalled()
	{
		return m_bCommitChangesCalled;
	}

	/**
	 * Gets the value of the exit state set by the onComponentJump method.
	 * 
	 * @return int, one of NO_OP, CLICKCLOSE, CLICKPATH, CLICKVDMPATH, CLICKTREE,
	 *         CLICKOBJECT or CLICKVIEWTAB
	 */
	protected int getExitState()
	{
		return m_iState;
	}

	/**
	 * Internal method to read the classic view page size preference and apply
	 * it to the grid's data provider.
	 * 
	 * @param vdmGrid
	 *            the tree grid control
	 */
	protected void readPreferences(VDMTreeGrid vdmGrid)
	{
		Context context = new Context();
		Integer classicPageSize = getConfigLookup().lookupInteger(
				"application.display.classic", context);
		// The grid keeps its current page size when no classic page size is configured.
		if (classicPageSize != null)
		{
			vdmGrid.getDataProvider().setPageSize(classicPageSize);
		}
	}

	/**
	 * Reverts the given object and resyncs it in the virtual document tree
	 * held in the session state.
	 * 
	 * @param strDocbaseId
	 *            the object ID of the document the child node represents
	 */
	protected void resync(String strDocbaseId)
	{
		try
		{
			// The session attribute is stored as a DfVirtualDocumentWrapper, so this cast holds
			// only while that wrapper is an IDfVirtualDocument; anything else stored under
			// VDM_VIEW_TREE fails here with a ClassCastException.
			IDfVirtualDocument vd = (IDfVirtualDocument) SessionState
					.getAttribute(VDMView.VDM_VIEW_TREE);
			DfId id = new DfId(strDocbaseId);
			// revert changes
			m_dfSession.getObject(id).revert();
			vd.resync(m_dfSession, id, 1);

		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("resync error", ex);
		}
	}

	/**
	 * Mark that commit changes has been called
	 */
	protected void setCommitChangesCalled(boolean b)
	{
		m_bCommitChangesCalled = b;
	}

	/**
	 * Sets the state that indicates what the onComponentJump method was trying
	 * to do before being interrupted to prompt the user if changes should be
	 * saved on the VDM be saved or not.
	 * 
	 * @param iState
	 *            required state to process when the stored state is accessed
	 *            via the getter method
	 */

	protected void setExitState(int iState)
	{
		m_iState = iState;
	}

	/**
	 * Simple method to update the VDM grid
	 */
	protected void updateVdmTreeGrid(String objectId)
	{
		VDMTreeGrid vdmGrid = (VDMTreeGrid) getControl(VDMView.CONTROL_VDMTREEGRID,
				VDMTreeGrid.class);
		vdmGrid.setVdmId(objectId);
	}

	protected void updateVdmTreeGrid(String objectId, String vdmNodeId)
	{
		VDMTreeGrid vdmGrid = (VDMTreeGrid) getControl(VDMView.CONTROL_VDMTREEGRID,
				VDMTreeGrid.class);
		vdmGrid.setVdmId(objectId);
		vdmGrid.setVdmNodeId(vdmNodeId);
		// Clearing this flag makes the grid bind again for the new VDM id and node.
		vdmGrid.setDataHandlerInitBindCalled(false);
	}

	protected void updateVirtualDocument(IDfVirtualDocument vdm)
	{
		// The field and the session copy are replaced together so resync and this view use the
		// same tree.
		m_dfVirtualDocumentTree = vdm;
		SessionState.setAttribute(VDM_VIEW_TREE,
				new DfVirtualDocumentWrapper(m_dfVirtualDocumentTree));
	}

	/**
	 * Called on update of the VDM - override to do specific actions when
	 * the VDM has changed.
	 */
	protected void onVirtualDocumentUpdated()
	{
		// doing nothing here
	}

	/**
	 * Update the path info with IDfVirtualDocument, because those NodeIds in
	 * path info could be the old nodeIds, but currently the VDM may be with
	 * latest version, so we must replace the old NodeIds with current one, or
	 * the navigation sequence is incorrect.
	 * 
	 * @return the updated path info
	 */
	private String updateVdmPathInfoArg(ArgumentList args,
			IDfVirtualDocument vdm)
	{
		String strOriginalPathInfo = args.get(ARG_PATHINFO);
		StringBuffer sbPathInfo = new StringBuffer(strOriginalPathInfo.length());
		String strDelim = "vdoc:"; // prefix of node ids
		// change the old node id to current node id in current vdm
		StringTokenizer st = new StringTokenizer(strOriginalPathInfo, ".");
		String strNodeId = null;
		IDfVirtualDocumentNode node = null;
		while (st.hasMoreTokens())
		{
			strNodeId = st.nextToken();
			// Only tokens carrying the "vdoc:" prefix are mapped; other ids are copied unchanged.
			if (strNodeId.startsWith(strDelim))
			{
				node = null;
				// map the old node id to the node id in the current VDM
				strNodeId = VdmUtil.mapOldNodeIdToNewNodeId(vdm, strNodeId);
			}
			sbPathInfo.append(strNodeId);
			if (st.hasMoreTokens())
				sbPathInfo.append(".");
		}// END while (st.hasMoreTokens())
		// update the ARG_PATHINFO
		String strActualPathInfo = sbPathInfo.toString();
		args.replace(ARG_PATHINFO, strActualPathInfo);
		return strActualPathInfo;
	}// END updateVdmPathInfoArg

	protected String getVdmRootId()
	{
		return m_strVdmRootId;
	}

	protected void setVdmRootId(String strObjectId)
	{
		this.m_strVdmRootId = strObjectId;
	}
}
