/*
 * Shows one data table row as a navigation page. onInit loads the row named by "objectId", feeds
 * its schema columns and values to the fields control, and shows the edit panel only with write
 * permission. It then records the modify time and creator, fills a missing folder path from the
 * primary folder, and updates breadcrumb, bookmark and banner from that path before the superclass
 * init runs. onRender reloads the row so the fields reflect current data. Attachment clicks and
 * drops go to the "showattachments" control, and breadcrumb clicks jump to a folder drilldown.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableRow;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.BookmarkLink;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.datatables.TableFieldControl;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.control.rooms.RoomBanner;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.attachments.AttachmentView;
import com.seldevia.webcomponent.navigation.AbstractNavigation;

import java.util.Date;
import java.util.Observable;

/**
 * Shows a data table entry with its attachments
 *
 */
public class DataTableEntryPage extends AbstractNavigation 
{
	/**
	 * Set in onInit from the loaded row. onRender refreshes the fields only while it is non-null.
	 */
	protected IDataTableSchema					m_schema = null;

	
	/**
	 * Argument names: onInit reads these from its args, and onClickFolderPath writes them into the
	 * drilldown arguments.
	 */
	protected String								PARAM_OBJECTID		= "objectId";
	protected String							PARAM_FOLDERPATH	= "folderPath";	
	protected String							PARAM_TYPE			= "type";
	private String								PARAM_SCROLLTO		= "scrollTo";
	
	protected String							FOLDER_TYPE			= "dm_folder";	
	
	/**
	 * Row id from the arguments. onRender, updateBanner and constructDrl each reload or link the
	 * object by this id.
	 */
	protected String							m_objId				= null;
	protected String                            m_folderPath        = null;

	/**
	 * Row object name, used as the last breadcrumb element and as the bookmark's desktop name.
	 */
	protected String                            m_strDataTableEntryPageName = null;
	protected String							m_strView           = null;

	public static final String CONTROL_BOOKMARK = "datatableentry_bookmark";
	public static final String CONTROL_CREATOR = "datatableentry_creator";
	public static final String CONTROL_CREATOR_TAG = "datatableentry_creator_tag";
	public static final String CONTROL_BREADCRUMB = "datatable_breadcrumb";
	public static final String CONTROL_BODY = "datatabentry_body";
	public static final String CONTROL_MODIFIED = "datatable_mod_date_user";
	public static final String BANNER_BACKGROUND_CONTROL = "banner_background";
	public static final String BANNER_CONTROL = "banner";
	public static final String CONTROL_EDIT_DATATABLEENTRY = "edit_datatableentry";
	public static final String PANEL_EDIT_DATATABLEENTRY = "panel_edit_datatableentry";

	/**
	 * Initializes the page from the data table row
	 */
	public void onInit(ArgumentList args) 
	{
	        m_objId = args.get(PARAM_OBJECTID);
	        m_folderPath = args.get(PARAM_FOLDERPATH);
	        
            // A non-empty scrollTo argument queues a "scroll" client event carrying the target
            // component name.
            String scrollTo = args.get(PARAM_SCROLLTO);
            if(scrollTo != null && scrollTo.length() > 0)
            {
            	ArgumentList child = new ArgumentList();
            	child.add("component", scrollTo);
            	setClientEvent("scroll", child);
            }

	        try
	        {
	            // The object is cast to both IDfSysObject and IDataTableRow, so the id must denote
	            // a data table row or a ClassCastException follows.
	            IDfSysObject objDoItem = (IDfSysObject) getDfSession().getObject(new DfId(m_objId));
	            

	    		m_schema = ((IDataTableRow)objDoItem).getSchema();
	    		
	    		IDataTableColumn BodyColumn = m_schema.getColumnByType(10);
	    		if(BodyColumn != null)
	    		{
		    		((IDataTableRow)objDoItem).getTopic(BodyColumn.getId());
	    		}
	    		
	    		TableFieldControl tfc = (TableFieldControl)getControl(TableFieldControl.FIELDS, TableFieldControl.class);
	    		IDfList columns = m_schema.enumColumns();
	    		tfc.setColumnList(columns);
	    		tfc.setFieldsData((IDataTableRow)objDoItem);
	    		
	    		// Permit levels are ordered integers, so any permit below DF_PERMIT_WRITE hides
	    		// the edit panel.
	    		boolean bPermissions = true;
	    		int nPermissions = objDoItem.getPermit();
	    		if(nPermissions < IDfACL.DF_PERMIT_WRITE)
	    			bPermissions = false;
	
	    		((Panel)getControl(PANEL_EDIT_DATATABLEENTRY, Panel.class)).setVisible(bPermissions);
	    		
	            m_strDataTableEntryPageName = objDoItem.getObjectName();
	
	            Label modifiedDate = (Label)getControl(CONTROL_MODIFIED, Label.class);
	            Date dtMod = objDoItem.getModifyDate().getDate();
	            // The label receives milliseconds since the epoch as a string. For example, a
	            // modify date one second after the epoch becomes "1000".
	            modifiedDate.setLabel(Long.toString(dtMod.getTime()));

	            // When no folder path was passed, the primary folder path is looked up and written
	            // back into args, so super.onInit(args) below sees the same path.
	            if (m_folderPath == null)
	            {
	                m_folderPath = FolderUtil.getPrimaryFolderPath(objDoItem.getObjectId().getId());
	                args.replace(PARAM_FOLDERPATH, m_folderPath);
	            }

	            ((Label)getControl(CONTROL_CREATOR, Label.class)).setLabel(objDoItem.getCreatorName());
	            

	            // Runs after m_strDataTableEntryPageName is set, because the breadcrumb and the
	            // bookmark both use that name.
	            updateControlsFromPath(m_folderPath);

	          
	            super.onInit(args);
	        }
	        catch(DfException ex)
	        {
	            throw new WrapperRuntimeException(ex);
	        }
	    }

	    /**
	     * Refreshes the field control with the row data before rendering.
	     */
	    public void onRender()
	    {
	        try
	        {
	            // The row is fetched again on every render rather than kept from onInit.
	            IDfSysObject objDoItem = (IDfSysObject) getDfSession().getObject(new DfId(m_objId));
	            if(m_schema != null)
	            {
		    		TableFieldControl tfc = (TableFieldControl)getControl(TableFieldControl.FIELDS, TableFieldControl.class);
		    		IDfList columns = m_schema.enumColumns();
		    		tfc.setColumnList(columns);
		    		tfc.setFieldsData((IDataTableRow)objDoItem);

	            }
	        }
	        catch(DfException ex)
	        {
	            throw new WrapperRuntimeException(ex);
	        }
	        super.onRender();
	    }

	    public void onClickObject(Control control, ArgumentList args)
	    {
        	((AttachmentView)getControl("showattachments")).onClickObject(control, args);
	    }

	    public void onClickFolderPath(Breadcrumb control, ArgumentList args)
	    {
	        String temp = control.getValue();
	        // Searching for '/' from index 1 skips a leading slash, so the first segment is
	        // dropped: "/Root/Cabinet/Folder" yields "/Cabinet/Folder". A value with no second
	        // slash leaves folderPath null, and the jump then carries no folder arguments.
	        int index = temp.indexOf('/', 1);
	        String folderPath = null;
	        if (index != -1) {
	            folderPath = temp.substring(index);
	        }

	        Context current = new Context(getContext());
	        ArgumentList argList = new ArgumentList();
	        if (folderPath != null) {
	            String folderId = FolderUtil.getFolderId(folderPath);
	            argList.add(PARAM_TYPE, FOLDER_TYPE);
	            argList.add(PARAM_OBJECTID, folderId);
	            argList.add(PARAM_FOLDERPATH, folderPath);
	            argList.add("folderId", folderId);

	        }

	        // The drilldown jump uses a copy of the current context.
	        setComponentJump("drilldown", argList, current);
	    }


	    public void update(Observable o, Object arg)
	    {
	    }

	    /**
	     * Order: superclass update, breadcrumb, bookmark, banner. A DfException from the bookmark
	     * is printed and does not stop the banner update.
	     */
	    protected void updateControlsFromPath(String folderPath)
	    {
	        super.updateControlsFromPath(folderPath);
	        updateBreadcrumbPath(folderPath);
	        try
	        {
	            updateBookmark();
	        }
	        catch(DfException e)
	        {
	            e.printStackTrace();
	        }
	        updateBanner();
	    }

	    protected void updateBanner()
	    {
	        // The banner background is shown only when the row's room has a banner graphic. A null
	        // object id, a null room id, a missing graphic or a DfException all leave it hidden.
	        boolean available = false;
	         try
	        {
	            if(m_objId != null)
	            {
	                IDfSysObject object = (IDfSysObject) getDfSession().getObject(new DfId(m_objId));
	                IDfId roomId = Governance.getRoomId(object);
	                if(!roomId.isNull())
	                {
	                    IRoom room = (IRoom) getDfSession().getObject(roomId);
	                    if(room.getBannerGraphic() != null)
	                    {
	                        available = true;
	                        RoomBanner banner = (RoomBanner)getControl(BANNER_CONTROL, RoomBanner.class);
	                        banner.setObjectId(m_objId);
	                    }
	                }
	            }
	        } catch (DfException e)
	        {
	            e.printStackTrace();
	        }

	        Panel bannerBackground = (Panel)getControl(BANNER_BACKGROUND_CONTROL, Panel.class);
	        if(!available)
	            bannerBackground.setVisible(false);
	        else
	            bannerBackground.setVisible(true);
	    }

	    /**
	     * Override implementation to do nothing
	     * @param activeStatusPath
	     */
	    protected void updateContextFromPath(String activeStatusPath)
	    {
	        return;
	    }

	    /**
	     * Updates the breadcrumb component.
	     * @param folderPath the path of the folder to display
	     */
	    protected void updateBreadcrumbPath(String folderPath)
	    {
	        Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
	        String rootName;
	        // A view equal to "classic" in any letter case uses the cabinets message as the root
	        // name. Otherwise the root is "docbase : user".
	        if(m_strView != null && m_strView.compareToIgnoreCase("classic") == 0)
	            rootName = getString("MSG_CABINETS");
	        else
	            rootName = getCurrentDocbase() + " : " + getCurrentLoginUsername();
	        // A null path leaves the breadcrumb untouched. Otherwise the entry name is appended
	        // with a leading slash as the final element.
	        if(folderPath != null)
	            FolderUtil.initBreadcrumb(breadcrumb, rootName, folderPath, "/" + m_strDataTableEntryPageName);
	    }

	    protected void updateBookmark() throws DfException
	    {
	        BookmarkLink bookmark = (BookmarkLink)getControl(CONTROL_BOOKMARK, BookmarkLink.class);
	        String drl = constructDrl();
	        bookmark.setHREF(drl);
	        bookmark.setDesktopName(m_strDataTableEntryPageName);
	    }

	    protected String constructDrl()
	    {
	        // Produces base + "/component/main?startupAction=drlview&objectId=" + id +
	        // "&type=dmc_datatable_row". The capacity 20 is only an initial size, and the buffer
	        // grows as needed.
	        StringBuffer buffer = new StringBuffer(20);
	        buffer.append(getBaseUrl());
	        buffer.append("/component/main?");
	        buffer.append("startupAction").append('=').append("drlview").append('&');
	        buffer.append("objectId").append('=').append(m_objId);
	        buffer.append('&').append("type").append('=').append("dmc_datatable_row");
	        return buffer.toString();
	    }

	    /**
	     * With these overrides, type filter and thumbnail changes have no effect on this page, and
	     * no columns preference id is reported (null).
	     */
	    protected void updateFromTypeFilter(int typeFilter)
	    {
	        //do nothing
	    }

	    protected void setShowThumbnails(boolean showThumbnails)
	    {
	        //do nothing
	    }

	    protected String getColumnsPreferenceId()
	    {
	        //do nothing
	        return null;
	    }

	    public void onDrop(Control control, ArgumentList args)
	    {
        ((AttachmentView)getControl("showattachments")).onDrop(control, args);
	    }


}
