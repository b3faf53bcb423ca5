/*
 * Abstract base for a form component that lists repository objects in a datagrid and reacts when a
 * row is clicked. The steps in onInit run in a fixed order: set up drag-and-drop from
 * configuration, look up the grid control, build the column list, turn the visible columns into an
 * attribute string, and hand that string to the subclass's getQuery. The resulting query and any
 * custom attributes go to the grid's data provider, which is refreshed on data refresh and on
 * return from a child form. A clicked row is routed by object kind to a drilldown, a view, an edit
 * or a jump, and drag-and-drop calls all go to one builder.
 */
package com.seldevia.webcomponent.navigation.objectgrid;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.common.BreadcrumbService;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridColumnWidthPreferenceHelper;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class ObjectGrid extends Component implements IReturnListener, IDragDropDataProvider, IDragSource, IDropTarget
{
    /**
     * Members not in any column list are kept in this set so that getVisibleAttrsQueryString can
     * leave them out of the query string.
     */
    public ObjectGrid()
    {
        m_nonDocbaseObjectAttrs = new HashSet(5, 1.0F);
        m_dragDropSupportBuilder = new DragDropSupportBuilder();
    }

    /**
     * The order matters. m_datagrid must be set before setQuery, which writes to its data
     * provider. readVisibleAttrs must run before getVisibleAttrsQueryString, because it creates
     * m_columns and fills m_nonDocbaseObjectAttrs.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        IConfigElement dragDropConfigRoot = lookupElement("dragdrop");
        m_dragDropSupportBuilder.initialize(dragDropConfigRoot);
        m_datagrid = (Datagrid)getControl("object_grid", com.seldevia.web.form.control.databound.Datagrid.class);
        readVisibleAttrs();
        String visibleAttrsQueryString = getVisibleAttrsQueryString();
        String query = getQuery(visibleAttrsQueryString, args);
        setQuery(query);
        // The base buildVisibleCustomAttributes returns null, so setCustomAttributesInQuery does
        // nothing unless a subclass overrides it.
        Set customAttrs = buildVisibleCustomAttributes(visibleAttrsQueryString);
        setCustomAttributesInQuery(customAttrs);
        initColumnWidthHelper();
    }

    /**
     * The current session is set on the data provider at every render, so the provider always
     * queries with the session the component holds at that moment.
     */
    public void onRender()
    {
        super.onRender();
        m_datagrid.getDataProvider().setDfSession(getDfSession());
    }

    public void onRefreshData()
    {
        super.onRefreshData();
        m_datagrid.getDataProvider().refresh();
    }

    /**
     * Any child form returning to this one causes a requery, whatever returnData holds.
     */
    public void onReturn(Form childForm, Map returnData)
    {
        m_datagrid.getDataProvider().refresh();
    }

    public void onClickClose(Control control, ArgumentList args)
    {
        setComponentReturn();
    }

    /**
     * Chooses a handler from the object's kind, tested in this order: folder, virtual document,
     * assembly (non-null assembled-from id), then content-bearing document. A missing objectId
     * throws before any lookup. Every path that does not throw ends by switching breadcrumbs to
     * absolute mode.
     */
    public void onClickObject(Control control, ArgumentList args)
    {
        String objectId = null;
        objectId = args.get("objectId");
        if(objectId != null)
        {
            if(FolderUtil.isFolderType(objectId))
            {
                // The folder drilldown reads its target from folderId, so the clicked id is copied
                // under that key.
                args.add("folderId", objectId);
                onClickFolder(args, getContext());
            } else
            {
                IDfSession session = getDfSession();
                try
                {
                    IDfId objId = new DfId(objectId);
                    IDfSysObject sysObj = (IDfSysObject)session.getObject(objId);
                    // A non-null assembled-from id marks the object as built from another. It is
                    // only checked after the virtual-document test, so a virtual document never
                    // reaches onClickAssembly.
                    boolean bChunk = !sysObj.getAssembledFromId().isNull();
                    if(sysObj.isVirtualDocument())
                        onClickVirtualDocument(args, getContext());
                    else
                    if(bChunk)
                        onClickAssembly(args, getContext());
                    else
                    if(objId.getTypePart() == 75 || sysObj.getContentSize() != 0L)
                        if(sysObj.isCheckedOutBy(null))
                            onClickCheckedOutDocument(args, getContext(), this);
                        else
                            onClickDocument(args, getContext(), this);
                    else
                    {
                        // The error is recorded twice: as the component's return error and as a
                        // non-fatal error shown on this form. No exception is thrown.
                        setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, new Exception());
                        WebComponentErrorService.getService().setNonFatalError(this, "MSG_OBJECT_HAS_NO_CONTENT", null);
                    }
                }
                catch(DfException e)
                {
                    // The repository's checked exception is wrapped in an unchecked one, because
                    // event handlers cannot declare it.
                    throw new WrapperRuntimeException(e);
                }
            }
        } else
        {
            throw new IllegalArgumentException(getString("MSG_MISSING_MANDATORY_PARAMS"));
        }
        BreadcrumbService.getBreadcrumbService().setModeToAbsolute();
    }

    /**
     * Follows the same routing as onClickObject, with three differences. Folders jump to
     * appintgopenfrom, content-bearing documents jump to appintgopen with no checked-out test, and
     * the breadcrumb mode is left unchanged.
     */
    public void appIntgOnClickObject(Control control, ArgumentList args)
    {
        String objectId = null;
        objectId = args.get("objectId");
        if(objectId != null)
        {
            if(FolderUtil.isFolderType(objectId))
            {
                args.add("folderId", objectId);
                setComponentJump("appintgopenfrom", args, getContext());
            } else
            {
                IDfSession session = getDfSession();
                try
                {
                    IDfId objId = new DfId(objectId);
                    IDfSysObject sysObj = (IDfSysObject)session.getObject(objId);
                    boolean bChunk = !sysObj.getAssembledFromId().isNull();
                    if(sysObj.isVirtualDocument())
                        onClickVirtualDocument(args, getContext());
                    else
                    if(bChunk)
                        onClickAssembly(args, getContext());
                    else
                    if(objId.getTypePart() == 75 || sysObj.getContentSize() != 0L)
                        appIntgOnClickDocument(args, getContext(), this);
                    else
                    {
                        setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, new Exception());
                        WebComponentErrorService.getService().setNonFatalError(this, "MSG_OBJECT_HAS_NO_CONTENT", null);
                    }
                }
                catch(DfException e)
                {
                    throw new WrapperRuntimeException(e);
                }
            }
        } else
        {
            throw new IllegalArgumentException(getString("MSG_MISSING_MANDATORY_PARAMS"));
        }
    }

    /**
     * A null query is rejected with a localized message rather than passed on, so the data
     * provider never receives null from here.
     */
    public void setQuery(String query)
    {
        if(query != null)
            m_datagrid.getDataProvider().setQuery(query);
        else
            throw new IllegalArgumentException(getString("MSG_QUERY_NOT_PROVIDED"));
    }

    public String getAttributeForViewLink()
    {
        return "object_name";
    }

    /**
     * A component page named exactly "classic" gets the vdmlist structure component, and any other
     * page name gets vdmliststreamline. The choice travels to the openvirtualdocument action as
     * the structureComponent argument.
     */
    protected void onClickVirtualDocument(ArgumentList args, Context context)
    {
    	String structureComponent = null;
        if(getComponentPage().equals("classic"))		
            structureComponent = "vdmlist";
        else
			structureComponent = "vdmliststreamline"; // streamline mode uses its own structure component
        args.add("structureComponent", structureComponent);
        ActionService.execute("openvirtualdocument", args, getContext(), this, null);
    }

    protected void onClickAssembly(ArgumentList args, Context context)
    {
        ActionService.execute("view", args, context, this, null);
    }

    protected void onClickDocument(ArgumentList args, Context context, Component callingComponent)
    {
        ActionService.execute("view", args, context, callingComponent, null);
    }

    protected void appIntgOnClickDocument(ArgumentList args, Context context, Component callingComponent)
    {
        setComponentJump("appintgopen", args, context);
    }

    protected void onClickCheckedOutDocument(ArgumentList args, Context context, Component callingComponent)
    {
        ActionService.execute("editfile", args, context, callingComponent, null);
    }

    protected void onClickFolder(ArgumentList args, Context context)
    {
        setComponentJump("drilldown", args, context);
    }

    /**
     * Hook for subclasses to name the custom, non-system attributes among the visible ones.
     * Returning null means there are none.
     */
    protected Set buildVisibleCustomAttributes(String visibleAttrsForQueryBuilding)
    {
        return null;
    }

    /**
     * Splits the comma-separated visible attributes and drops empty names and custom ones. For
     * example, "object_name,title,my_attr," with custom set {my_attr} gives object_name and title.
     * Their order follows HashSet iteration, not the column order.
     */
    protected String[] buildVisibleAttributeListInQuery(String visibleAttrsForQueryBuilding)
    {
        Set customAttrs = buildVisibleCustomAttributes(visibleAttrsForQueryBuilding);
        Set visibleSysAttrSet = splitTokenSeparatedStrToSet(visibleAttrsForQueryBuilding, ",");
        ArrayList al = new ArrayList(11);
        String ret[] = null;
        if(visibleSysAttrSet != null)
        {
            for(Iterator iter = visibleSysAttrSet.iterator(); iter.hasNext();)
            {
                String attrName = (String)iter.next();
                if(attrName == null || attrName.length() == 0 || customAttrs != null && customAttrs.contains(attrName))
                    continue;
                al.add(attrName);
            }

        }
        ret = new String[al.size()];
        for(int i = 0; i < al.size(); i++)
            ret[i] = (String)al.get(i);

        return ret;
    }

    /**
     * Each attribute is followed by a comma, including the last. {"a","b"} gives "a,b,", and an
     * empty array gives "".
     */
    protected String getAttrsQueryString(String attrs[])
    {
        StringBuffer sb = new StringBuffer(512);
        for(int i = 0; i < attrs.length; i++)
        {
            sb.append(attrs[i]);
            sb.append(",");
        }

        return sb.toString();
    }

    /**
     * A null MSG_TITLE lookup becomes "", so callers can always use the label without a null
     * check.
     */
    protected String getHeaderLabel()
    {
        String label = getString("MSG_TITLE");
        if(label == null)
            label = "";
        return label;
    }

    /**
     * Builds a comma-terminated list of the visible column attributes, leaving out the
     * non-repository ones read in readVisibleAttrs. For example, visible columns object_name and
     * title plus a non-repository column give "object_name,title,".
     */
    protected String getVisibleAttrsQueryString()
    {
        StringBuffer sb = new StringBuffer(128);
        List list = m_columns.getColumnDescriptors();
        int size = list.size();
        for(int i = 0; i < size; i++)
        {
            ColumnDescriptor column = (ColumnDescriptor)list.get(i);
            String attr = column.getAttribute();
            boolean visible = column.isVisible();
            if(!visible || m_nonDocbaseObjectAttrs.contains(attr))
                continue;
            sb.append(attr);
            sb.append(',');
        }

        return sb.toString();
    }

    /**
     * Copies the set into an array in iterator order. The array length equals the set size, so
     * every slot is filled.
     */
    protected void setCustomAttributesInQuery(Set customAttrs)
    {
        if(customAttrs != null)
        {
            String customAttrsForQuery[] = new String[customAttrs.size()];
            int i = 0;
            for(Iterator iter = customAttrs.iterator(); iter.hasNext();)
                customAttrsForQuery[i++] = (String)iter.next();

            m_datagrid.getDataProvider().setCustomAttributesInQuery(customAttrsForQuery);
        }
    }

    /**
     * Reads the streamline page size from application configuration with an empty context. The
     * page size is applied to m_datagrid only when both the setting and the grid exist; otherwise
     * the provider's current page size stays.
     */
    protected void readPreferences(Datagrid datagridParm)
    {
        Context context = new Context();
        Integer streamlinePageSizeInteger = getConfigLookup().lookupInteger("application.display.streamline_files", context);
        if(streamlinePageSizeInteger != null && m_datagrid != null)
            m_datagrid.getDataProvider().setPageSize(streamlinePageSizeInteger);
    }

    /**
     * StringTokenizer skips empty runs between delimiters, and each token is trimmed. " a, b,,a"
     * gives {"a","b"}, with duplicates merged by the set.
     */
    protected Set splitTokenSeparatedStrToSet(String strToSplit, String token)
    {
        Set set = new HashSet(11);
        StringTokenizer st = new StringTokenizer(strToSplit, token);
        for(; st.hasMoreTokens(); set.add(st.nextToken().trim()));
        return set;
    }

    /**
     * Appends configured nondocbasecolumns entries to the normal column list and records each
     * one's attribute so the query string skips it. A column whose visible value is missing counts
     * as visible; only an explicit false skips it.
     */
    protected void readVisibleAttrs()
    {
        m_columns = new ComponentColumnDescriptorList(this, getColumnsConfig());
        IConfigElement themeContainerColumns = lookupElement("nondocbasecolumns");
        if(themeContainerColumns != null)
        {
            Iterator i = themeContainerColumns.getChildElements("column");
            while(i.hasNext()) 
            {
                IConfigElement currColumn = (IConfigElement)i.next();
                Boolean visible = currColumn.getChildValueAsBoolean("visible");
                if(visible != null && visible.booleanValue() == false)
                    continue;
                String attr = currColumn.getChildValue("attribute");
                // A duplicate attribute is merged in the set, but each column entry is still added
                // to m_columns, so the grid can show the same attribute twice.
                m_nonDocbaseObjectAttrs.add(attr);
                String label = currColumn.getChildValue("label");
                ColumnDescriptor columnDesc = new ColumnDescriptor(attr, label, true);
                m_columns.add(columnDesc);
            }
        }
    }

    /**
     * Name of the configuration element holding the column definitions. Subclasses can return
     * another element name.
     */
    protected String getColumnsConfig()
    {
        return "columns";
    }

    public IClipboardPasteHandler getClipboardPasteHandler(String actionName)
    {
        return new ClipboardPasteHandler(this, actionName);
    }

    /**
     * This and the following drag-and-drop methods only delegate to the builder configured in
     * onInit. Calling them before onInit uses an uninitialized builder.
     */
    public IDragDropData getDragDropData(Class clazz, String formatName)
    {
        return m_dragDropSupportBuilder.getDragDropData(clazz, formatName);
    }

    public com.seldevia.web.dragdrop.IDragDropDataProvider.SupportOptions isFormatSupportedForItem(Class clazz, String formatName)
    {
        return m_dragDropSupportBuilder.isFormatSupportedForItem(clazz, formatName);
    }

    public Class[] getFormats()
    {
        return m_dragDropSupportBuilder.getFormats();
    }

    public boolean isDragEnabled()
    {
        return m_dragDropSupportBuilder.isDragEnabled();
    }

    public IDragSourceAction[] getDragSourceActions()
    {
        return m_dragDropSupportBuilder.getDragSourceActions();
    }

    public boolean executeDragSourceAction(Form form, String actionName, String targetId, IDragDropDataProvider dataProvider[], IDragDropDataProvider targetObjectDataProvider, String clipboard[], String cookie)
    {
        return m_dragDropSupportBuilder.executeDragSourceAction(form, actionName, targetId, dataProvider, targetObjectDataProvider, clipboard, cookie);
    }

    public boolean isDropEnabled()
    {
        return m_dragDropSupportBuilder.isDropEnabled();
    }

    public IDropTargetAction[] getDropTargetActions()
    {
        return m_dragDropSupportBuilder.getDropTargetActions();
    }

    public boolean executeDropTargetAction(Form form, String actionName, String targetId, IDragDropDataProvider dataProvider[], IDragDropDataProvider targetObjectDataProvider, String clipboard[], String cookie)
    {
        return m_dragDropSupportBuilder.executeDropTargetAction(form, actionName, targetId, dataProvider, targetObjectDataProvider, clipboard, cookie);
    }

    /**
     * A width helper is created only when both a preference id and a grid name exist. With the
     * base getColumnsPreferenceId returning null, no helper is made unless a subclass supplies an
     * id.
     */
    protected void initColumnWidthHelper()
    {
        String columnWidthsPrefId = getColumnWidthsPrefId();
        String datagridName = getDataGridName();
        if(null != columnWidthsPrefId && null != datagridName)
            m_widthsHelper = new DatagridColumnWidthPreferenceHelper(this, columnWidthsPrefId, datagridName);
    }

    protected String getDataGridName()
    {
        return "object_grid";
    }

    protected String getColumnsPreferenceId()
    {
        return null;
    }

    /**
     * Appends ".dmf_columnWidths" to the columns preference id. For example, "doclist" gives
     * "doclist.dmf_columnWidths", while null or "" gives null.
     */
    protected String getColumnWidthsPrefId()
    {
        String pId = getColumnsPreferenceId();
        return null == pId || pId.length() <= 0 ? null : pId + ".dmf_columnWidths";
    }

    /**
     * Subclasses build the grid query from the comma-terminated visible-attribute string and the
     * init arguments. Returning null makes setQuery throw during onInit.
     */
    protected abstract String getQuery(String visibleAttrs, ArgumentList args);

    /**
     * Same name as the grid control fetched in onInit and returned by getDataGridName.
     */
    public static final String GRID_NAME = "object_grid";
    public static final String HEADER_TITLE = "object_grid_title";
    public static final String HEADER_PAGING = "object_grid_pager";
    public static final String ACTIONS_LIST = "actions_list";
    public static final String INTERNAL_ATTRS = "r_object_id,object_name,r_link_cnt,r_is_virtual_doc,owner_name,r_object_type,a_content_type,r_lock_owner,r_content_size,i_is_reference,r_assembled_from_id,r_has_frzn_assembly,a_compound_architecture,i_is_replica";
    /**
     * Attributes of configured non-repository columns. They are shown as columns but kept out of
     * the query attribute string.
     */
    protected HashSet m_nonDocbaseObjectAttrs;
    protected HashMap m_lookupTable;
    protected Datagrid m_datagrid;
    /**
     * Created in readVisibleAttrs, so it is null until onInit has run.
     */
    protected ComponentColumnDescriptorList m_columns;
    private DragDropSupportBuilder m_dragDropSupportBuilder;
    private DatagridColumnWidthPreferenceHelper m_widthsHelper;
}
