package com.seldevia.webcomponent.navigation.vdm;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionLinkList;
import com.seldevia.web.formext.control.docbase.VDMTreeGrid;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.VdmUtil;

/**
 * Streamlined list of a VDM.
 * The controls are similar to the VDMList, but adds a purely VDM breadcrumb to the page
 * and a link to the root VDM. The root can be edited or viewed.
 */
public class VDMListStreamline extends VDMList{

	/** action list control */
	public static final String CONTROL_ACTIONLIST = "actionlst";
	
	/** action list of the root vdm */
	public static final String CONTROL_ROOT_ACTIONLIST = "rootactionlst";
	
	/** columns preference id */
	private static final String PREF_STREAMLINE_VDM="application.display.streamline_vdm_columns";

	@Override
	public void onInit(ArgumentList args) {
		super.onInit(args);
	}


	@Override
	public void onRender() {
		super.onRender();
	}

	/**
	 * Clicking on the root vdm in the blue banner. Edits the root if it is
	 * checked out by the current user, otherwise views it
	 * @param control
	 * @param args
	 */
	public void onClickRootVdm(Control control, ArgumentList args){
		// Expects an "objectId" argument. It runs "editfile" when isCheckedOutBy(null) is true and
		// "view" otherwise, and rethrows a DfException as a WrapperRuntimeException.
		String id = args.get("objectId");
		IDfSession session = getDfSession();
		try{
		IDfSysObject rootObject = (IDfSysObject)session.getObject(new DfId(id));
		if (rootObject.isCheckedOutBy(null)){
			ActionService.execute("editfile", args, getContext(), this, null);
		}else{
			ActionService.execute("view", args, getContext(), this, null);
		}
		}catch(DfException e){
			throw new WrapperRuntimeException("onClickObject", e);
		}
	}

	/**
	 * Toggles the expanded state of the root action list
	 * @param button
	 * @param args
	 */
	public void onClickExpandRootActions(Button button, ArgumentList args){
		ActionLinkList link = (ActionLinkList)getControl(CONTROL_ROOT_ACTIONLIST, ActionLinkList.class);
		boolean bExpanded = link.isExpanded();
		// Each click flips the state, so two clicks restore it.
		link.setExpanded(!bExpanded);
	}


	@Override
	protected String getColumnsPreferenceId() {
		return PREF_STREAMLINE_VDM;
	}

	/**
	 * Reads the page size from the configuration and sets it
	 * on the grid if found
	 */
	@Override
	protected void readPreferences(VDMTreeGrid grid){
		// The superclass version is not called, so only this page size is applied. If the setting
		// is absent, the grid keeps its current page size.
		Integer pageSize = getConfigLookup().lookupInteger("application.display.streamline_files", new Context());
		if (pageSize != null){
			grid.getDataProvider().setPageSize(pageSize);
		}
	}

	/**
	 * Override of the updateControls method. Here we need to add the slash in front of the path,
	 * and add the root vdm node and path to the breadcrumb
	 */
	@Override
	protected void updateControls(String currentFolderId, String currentFolderPath){
		// The base controls are set first, and the rest of this method then overwrites the root
		// link label and the breadcrumb.
		super.updateControls(currentFolderId, currentFolderPath);
		//add the rootvdm -----------------
		try{
			VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
			IDfVirtualDocument vdmDoc = grid.getVirtualDocumentTree();
			// The link shows the name of the root node's object, whatever the current path.
			IDfVirtualDocumentNode vdmNode = vdmDoc.getRootNode();
			//get the object
			IDfSysObject sysObj = VdmUtil.getSysObjectForNode(getDfSession(), vdmNode);
			String rootObjName = sysObj.getObjectName();
			Link rootNode = (Link)getControl("rootvdmlink", Link.class);
			rootNode.setLabel(rootObjName);
			//add the hyperlink to the blue breadcrumb banner
			Breadcrumb breadcrumb = (Breadcrumb)getControl("vdmlist_path", Breadcrumb.class);  

			//change the separator and initialize
			breadcrumb.setSeparator(" > ");
			// The breadcrumb root label takes the form "<docbase> : <user>".
			StringBuffer path = new StringBuffer(128);
			path.append(getCurrentDocbase());
			path.append(" : ");
			path.append(getCurrentLoginUsername());
			FolderUtil.initBreadcrumb(breadcrumb, path.toString(), getStartingFolderPath(), "/" + currentFolderPath);

		}catch(DfException dfe){
			dfe.printStackTrace();
			// The stack trace is printed first; the rethrown exception carries only the message
			// text.
			throw new WrapperRuntimeException("Error updating controls: " + dfe.getMessage());
		}


	}

}
