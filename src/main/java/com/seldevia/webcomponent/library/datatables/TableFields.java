/*
 * Backs a form for defining the columns of a datatable, either a new one built from a three-column
 * default schema or an existing one loaded by object id. The TableFieldControl shows the current
 * IDataTableSchema, and every handler that changes the schema first runs populateSchema to copy
 * names and type-specific settings from the per-row controls back into the columns. It then
 * rebuilds the control's column list so rows and controls stay aligned. Commit either saves the
 * edited schema plus up to eight summary columns, or hands creation to the NewTableContainer.
 * Cancel deletes a table this component created.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableManager;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.collaboration.IDataTableSummarySettings;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.datatables.TableFieldControl;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.RichTextService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableFields extends Component
{

    /**
     * Ids of the columns present when an existing table was loaded; onRemoveField uses them to
     * decide whether removing an attachment column needs confirmation.
     */
    private Set<String>                 m_initialfields = new HashSet();
    /**
     * Set from the "objectId" argument: for an existing table it is the datatable itself, and for
     * a new table it is passed as the parent argument of createDatatable and read as a sysobject
     * for the governance check.
     */
    private String                      m_strObjId;
    /**
     * Stays null for a new table until createNewTable succeeds; commit and both cancel paths
     * branch on whether it is set.
     */
    private String                      m_datatableObjectId;
    /**
     * Only assigned by createNewTable, so the session-manager cancel path can reopen a session on
     * the same repository.
     */
    private String                      m_strDocbase;
    private IDataTableSchema            m_schema;
    /**
     * Set only by a successful createNewTable; onCommitChanges returns it as the result of the
     * new-table branch.
     */
    private boolean                     m_bCreateSuccess = false;
    private boolean                     m_bNewTable = false;
    
    /**
     * Being inside a NewTableContainer selects the new-table path; any other container means the
     * object id names an existing datatable whose schema is edited in place.
     */
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        m_strObjId = arglist.get("objectId");
        try
        {
            Container container = (Container) getContainer();
            if (container instanceof NewTableContainer)
            {
                insertDefaultColumns(getTableFieldsControl());
                m_bNewTable = true;
            } else {                
                // For an existing table the edited datatable is already known, so commit takes the
                // save branch and not the create branch.
                m_datatableObjectId = m_strObjId;
                IDataTable datatable = (IDataTable)getDfSession().getObject(new DfId(m_strObjId));
                m_schema = datatable.getSchema();
                getTableFieldsControl().setSchema(m_schema);
                
                IDfList columns = m_schema.enumColumns();
                
                for (int i = 0; i < columns.getCount(); i++)
                {
                    IDataTableColumn column = (IDataTableColumn) columns.get(i);
                    m_initialfields.add(column.getId());
                }
                getTableFieldsControl().setInitialFields(m_initialfields);
            }
            
            // Runs for both branches, so the control always starts from the schema's current
            // column order.
            getTableFieldsControl().setColumnList(m_schema.enumColumns());
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }
    
    /**
     * Refreshing before the base render keeps the displayed rows in step with schema changes made
     * by nested-component listeners, which do not always rebuild the list themselves.
     */
    public void onRender()
    {
        try
        {
            getTableFieldsControl().setColumnList(m_schema.enumColumns());
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
        super.onRender();
    }
    
    /**
     * Deletes the table only when this form created it; an existing table is never deleted by this
     * overload.
     */
    public boolean onCancelChanges()
    {
        if (m_datatableObjectId != null && m_bNewTable)
        {
            deleteTable(getDfSession(), false);
            m_datatableObjectId = null;
        }
        
        return true;
    }
    
    /**
     * Runs whenever a datatable id is recorded, reopening a session on the stored repository;
     * deletion errors are suppressed and the session is released in the finally block even if
     * deletion throws.
     */
    public boolean onCancelChanges(IDfSessionManager sessionMgr)
    {
        if (m_datatableObjectId != null)
        {
            try
            {
                IDfSession session = sessionMgr.getSession(m_strDocbase);
                
                try
                {
                    deleteTable(session, true);
                    m_datatableObjectId = null;
                }
                finally
                {
                    sessionMgr.release(session);
                }
            } catch (DfException e1)
            {
                // nothing to report
            }
        }
        return true;
    }
    
    /**
     * With bCancel true every failure is silent; otherwise the failure is reported both as the
     * component's return error and as a non-fatal error, using the first operation error's message
     * or an empty message when the operation lists none.
     */
    private void deleteTable(IDfSession session, boolean bCancel)
    {
        try
        {
            IDfDeleteOperation op = DfcUtils.getClientX().getDeleteOperation();
            // Remote mode is only switched on when the delete operation exposes the internal
            // interface; otherwise the operation runs with its defaults.
            if (op instanceof IDfDeleteOperationInternal) 
            {
                ((IDfDeleteOperationInternal)op).enableRemoteMode(true);
            }
            
            IDfSysObject datatable = (IDfSysObject)session.getObject(new DfId(
                    m_datatableObjectId));
            
            op.add(datatable);
            if (!op.execute())
            {
                if (!bCancel)
                {
                    String err = "";
                    IDfList errorList = op.getErrors();
                    if (errorList.getCount() > 0)
                    {
                        IDfOperationError error = (IDfOperationError) errorList.get(0);
                        err = error.getMessage();
                    }
                    Exception e = new Exception(err);
                    setReturnError("MSG_ERROR_DELETING_TABLE", null, e);
                    WebComponentErrorService.getService().setNonFatalError(this, 
                            "MSG_ERROR_DELETING_TABLE", e);
                }
            }
        }
        catch (DfException e)
        {
            if (!bCancel)
            {
                setReturnError("MSG_ERROR_DELETING_TABLE", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, 
                        "MSG_ERROR_DELETING_TABLE", e);
            }
        }
    }
    
    /**
     * The new column is inserted just below the row whose button was pressed: a button at row 2
     * inserts at position 3.
     */
    public void onAddField(Button button, ArgumentList arglist)
    {
        try
        {
            // Values typed into the rows must be copied into the schema before it changes, because
            // the rebuilt list redraws the rows from the schema.
            populateSchema();
            int index = button.getIndex();
            m_schema.insertColumn("", 0, index + 1);
            getTableFieldsControl().setColumnList(m_schema.enumColumns());
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException(
                            getString("MSG_ERROR_ADDFIELD"), dfexception);
        }
    }
    
    /**
     * Carries the pressed button and arguments across the confirmation prompt so the removal can
     * run later with the same row index.
     */
    private class RemoveColumnReturnHandler implements IReturnListener
    {
        private ArgumentList    m_argList ;
        private Button          m_removeButton = null ;
        
        
        RemoveColumnReturnHandler( Button b, ArgumentList arglist )
        {
            m_removeButton = b ;
            m_argList = arglist ;
        }
        
        public void onReturn(Form form, Map map) {
            String btn = (String) map.get("button") ;
            // Any answer other than "ok", or a missing answer, leaves the column in place.
            if ((btn != null) && btn.equals( "ok" ))
            { 
                removeField(m_removeButton, m_argList) ;
            }
        }
    }
    
    /**
     * Only an attachment column of an existing table that was present at load time goes through
     * the prompt; attachment columns added in this session and all other types are removed at
     * once.
     */
    public void onRemoveField(Button button, ArgumentList arglist)
    {
        try
        {
            IDataTableColumn column = getTableFieldsControl().getColumn(button.getIndex());
            
            // attachment columns that already existed need confirmation before removal
            if (column.getType() == 11 && !m_bNewTable
                    && m_initialfields.contains(column.getId()))
            {
                ArgumentList args = new ArgumentList();
                args.add("title", getString("MSG_WARNING_TITLE"));
                args.add("message",
                         getString("MSG_PROMPT_ATTACH_COL_REMOVE"));
                args.add("button", new String[] {
                                "ok", "cancel"
                });
                IReturnListener listener = new RemoveColumnReturnHandler(button, arglist) ;
                // The prompt is nested, so the removal happens later in the listener and not
                // before this method returns.
                setComponentNested("prompt",
                        args, getContext(), listener);
            } else {
                removeField(button, arglist);
            }
            
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException(
                            getString("MSG_ERROR_REMOVEFIELD"), dfexception);
        }
    }
    
    /**
     * Public so the prompt listener can call it; the row is looked up after populateSchema so the
     * button index still matches the column order.
     */
    public void removeField(Button button, ArgumentList arglist)
    {
        IDataTableColumn column = null;
        try
        {
            populateSchema();
            column = getTableFieldsControl().getColumn(button.getIndex());
            m_schema.removeColumn(column);
            getTableFieldsControl().setColumnList(m_schema.enumColumns());
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException(
                            getString("MSG_ERROR_REMOVEFIELD"), dfexception);
        }
    }
    
    /**
     * Opens a user-or-group locator to pick members for the column whose row holds the pressed
     * button.
     */
    public void onAddMember(Button button, ArgumentList arglist)
    {
        // populate the schema
        try
        {
            populateSchema();
            
            com.seldevia.web.form.Control container = button.getContainer();
            TableFieldControl mapControl = getTableFieldsControl();
            IDataTableColumn column = mapControl.getColumn(container.getIndex());
            
            String pregroups[] = column.getMembers();
            String preobjectids = "";
            Checkbox selectedMemberControl = (Checkbox)getControl(
                    TableFieldControl.SELECTEDMEMBERS,
                    getControlIndex(column));
            // Existing members are offered as preselected only while the row's members checkbox is
            // ticked; members {g1, g2} become "g1,g2", and an unticked box or null members yields
            // an empty string.
            if (selectedMemberControl.getValue())
            {
                for (int i = 0; pregroups != null && i < pregroups.length; i++)
                {
                    if (i > 0)
                        preobjectids += ",";
                    preobjectids += pregroups[i];
                }
            }
            
            String componentName = "userorgrouplocatorcontainer";
            ArgumentList args = new ArgumentList();
            args.add("multiselect", "true");
            args.add("selectedobjectids", preobjectids);
            
                
            IDfSysObject folder = (IDfSysObject) 
                getDfSession().getObject(new DfId(m_strObjId));
            
            // Governed folders switch to the room-scoped locator and pass the room id along with
            // the other arguments.
            if (Governance.isGoverned(folder))
            {
                args.add("roomId", (Governance.getRoomId(folder)).toString());
                componentName = "roomuserorgrouplocatorcontainer";
            }
            
            setComponentNested(componentName, args, getContext(),
                               new AddToMemberGroupListener(column));
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException(
                            getString("MSG_ERROR_MEMBER"), dfexception);
        }
    }
    
    /**
     * Opens the lifecycle selector for the "dmc_datatable_row" type; the chosen lifecycle is
     * applied by AddLifecycleListener.
     */
    public void onChooseLifecycle(Button button, ArgumentList arglist)
    {
        try
        {
            populateSchema();
            ArgumentList argumentlist = new ArgumentList();
            argumentlist.add("type", "dmc_datatable_row");
            argumentlist.add("objectId", m_strObjId);
            setComponentNested("selectlifecycle", argumentlist, getContext(),
                    new AddLifecycleListener());
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException(
                            getString("MSG_ERROR_CHOOSINGLIFECYCLE"), e);
        }
    }
    
    public void onClearLifecycle(Button button, ArgumentList arglist)
    {
        try
        {
            populateSchema();
            // Only the column of type 9 carries the lifecycle; its business policy is reset to the
            // null id.
            IDataTableColumn column = m_schema.getColumnByType(9);
            column.setBusinessPolicy(DfId.DF_NULLID);
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(
                            getString("MSG_ERROR_CLEARINGLIFECYLE"), e);
        }
    }
    
    /**
     * Takes the first selected item from the locator result and stores its r_object_id as the
     * default value of the type-9 column; a null map, missing result or empty selection changes
     * nothing.
     */
    private class AddLifecycleListener implements IReturnListener
    {
        public void onReturn(Form f, Map m)
        {
            if (m != null)
            {
                LocatorItemResultSet lirs = (LocatorItemResultSet) m.get("_locator_sel");
                if (lirs != null)
                {
                    if (lirs.first())
                    {
                        String objectId = (String) lirs.getObject("r_object_id");
                        try
                        {
                            IDataTableColumn column = getTableFieldsControl().getSchema().getColumnByType(9);
                            column.setDefaultValue(objectId);
                        } catch (DfException e)
                        {
                            // A failure here is only printed; the user receives no error.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes the type of one row, keeping a valid title column when that row is the current title
     * row.
     */
    public void onSelectType(DropDownList dropdownlist, ArgumentList arglist)
    {
        TableFieldControl mapControl = (TableFieldControl) getControl(TableFieldControl.FIELDS);
        try
        {
            int index = dropdownlist.getIndex();
            Radio rad = (Radio) getControl(TableFieldControl.USEASNAMEFIELD, index, Radio.class);
            int type = mapControl.getColumnType(dropdownlist.getValue());
            
            // A row that is not the title row can take any type without further checks.
            if (!rad.getValue())
            {
                populateSchema();
                mapControl.getColumn(index).changeType(type);
            }
            else
            {
                IDataTableColumn c = null;
                // Assignment happens only when the new type cannot be a title, because of
                // short-circuit evaluation; so a non-null c means another column must take over
                // the title role, and null with a valid type means the row stays title-capable.
                if (!mapControl.canbeNameColumn(type)
                    && (c = getPotentialTitleColum(mapControl, mapControl
                            .getColumn(index))) == null)
                {
                   // No other column can be the title, so the type change is refused and only an
                   // error is shown.
                   WebComponentErrorService.getService().setNonFatalError(this, 
                             "MSG_INVALID_TITLE_COLUMN", null);
                }
                else
                {
                    populateSchema();
                    mapControl.getColumn(index).changeType(type);
                    if (c != null)
                    {
                        m_schema.setTitleColumn(c);
                    }
                    else
                    {
                        try
                        {
                            // The new type can still be a title, so the control re-applies the
                            // title choice from the radio buttons.
                            mapControl.setTitleColumn();
                        }
                        catch (DfException dfe)
                        {
                            WebComponentErrorService.getService().setNonFatalError(this, 
                                    "MSG_INVALID_TITLE_COLUMN", null);
                        }
                    }
                    
                }
            }
            // Runs even after a refused change, so the row redraws with its old type.
            getTableFieldsControl().setColumnList(m_schema.enumColumns());
        }
        catch (DfException dfexception)
        {
            // A message naming DMC_DATATABLE_E_ONLY_ONE_COLUMNTYPE_ALLOWED gets its own text;
            // every other failure gets the generic type-change message.
            if (dfexception.getMessage().contains("DMC_DATATABLE_E_ONLY_ONE_COLUMNTYPE_ALLOWED"))
            {
                WebComponentErrorService.getService().setNonFatalError(this, 
                        "MSG_ONLY_ONE_COLUMNTYPE_ALLOWED", null);
            }
            else
            {
                WebComponentErrorService.getService().setNonFatalError(this, 
                        "MSG_ERROR_CHANGETYPE", null);
            }
        }
    }
    
    /**
     * populateSchema runs initDateCol on every date column, so ticking or clearing the due-date
     * box switches that column between types 2 and 13.
     */
    public void onSelectDueDate(Checkbox checkbox, ArgumentList arglist)
    {
        try
        {
            populateSchema();
            getTableFieldsControl().setColumnList(m_schema.enumColumns());
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException(
                            getString("MSG_ERROR_CHANGETYPE"), dfexception);
        }
    }
    
    /**
     * Copies the rows into the schema, then lets the control apply the selected radio as the title
     * column; a DfException becomes a non-fatal invalid-title error.
     */
    public void onSelectTitleColumn(Radio radio, ArgumentList arglist)
    {
        try
        {
            populateSchema();
            ((TableFieldControl) getControl(TableFieldControl.FIELDS)).setTitleColumn();
            getTableFieldsControl().setColumnList(m_schema.enumColumns());
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, 
                    "MSG_INVALID_TITLE_COLUMN", null);
        }
    }
    
    private TableFieldControl getTableFieldsControl()
    {
        return (TableFieldControl) getControl(TableFieldControl.FIELDS, TableFieldControl.class);
    }

    /**
     * Returns true when the schema of the recorded table is saved or when a new table is created;
     * a failed save or failed creation returns false so the form stays open.
     */
    public boolean onCommitChanges()
    {
        validate();
        
        if (getIsValid())
        {
            if (m_datatableObjectId != null)
            {
                try
                {
                    // The schema is saved through the control's schema instance, which setSchema
                    // filled with m_schema.
                    populateSchema();
                    getTableFieldsControl().getSchema().save(getDfSession());
                    IDataTable table = (IDataTable)getDfSession().getObject(
                            new DfId(m_datatableObjectId));
                    IDataTableSummarySettings settings = 
                        table.getDataTableSettings(null);
                    List<String> colIds = new ArrayList<String>();
                    IDfList columns = getTableFieldsControl().getSchema().enumColumns();
                    // Only the first eight columns become summary columns: with ten columns the
                    // ids of columns 0 to 7 are stored, and with three columns all three are
                    // stored.
                    for (int i=0;i<columns.getCount() && i < 8 ;i++)
                    {
                        IDataTableColumn column = (IDataTableColumn)columns.get(i);
                        colIds.add(column.getId());
                    }
                    String [] columnIds = (String[])colIds.toArray(new String[colIds.size()]);
                    settings.setSummaryColumns(columnIds);
                    ((IDfRelation) settings).save();
                    return true;
                }
                catch (DfException e)
                {
                    // Known attachment errors are matched by text in the exception message and
                    // mapped to specific messages; everything else shows the generic update error.
                    if (e.getMessage().contains("DMC_DATATABLE_ATTACHMENTS_E_CHECKEDOUT"))
                    {
                        WebComponentErrorService.getService().setNonFatalError(this, 
                                "MSG_DATATABLE_CHECKEDOUT_ATTACHMENTS", null);
                    }
                    else if (e.getMessage().contains("DMC_DATATABLE_ATTACHMENTS_E_NO_DELETE_PERMIT"))
                    {
                        WebComponentErrorService.getService().setNonFatalError(this, 
                                "MSG_DATATABLE_ATTACHMENTS_NO_DELETE_PERMIT", null);
                    }
                    else
                    {
                        WebComponentErrorService.getService().setNonFatalError(this, 
                            "MSG_ERROR_UPDATEFIELD", e);
                    }
                }
            }
            else
            {
                // With no recorded table the container runs the creation step; m_bCreateSuccess is
                // true only if createNewTable completed during that call.
                NewTableContainer tableDialog = (NewTableContainer)getContainer();
                tableDialog.createObject();
            }
            if (m_bCreateSuccess)
                return true;
        }
        return false;
    }
    
    /**
     * Creates the datatable under m_strObjId with the edited schema, stores the rich text
     * description, and records the new id and repository for commit and cancel; on DfException it
     * reports the error and returns false.
     */
    public boolean createNewTable(String strName, RichTextEditor descText)
    {
        boolean bResult = false;
        
        try
        {
            populateSchema();
            
            IDfSession session = getDfSession();
            IDataTableManager IdataTablemgr = (IDataTableManager)DfClient.getLocalClient().
                newModule(session.getDocbaseName(), IDataTableManager.class.getName(), 
                          session.getSessionManager());
            IDfId id = IdataTablemgr.createDatatable(strName, m_strObjId, m_schema, null);
            
            IDfSysObject object = (IDfSysObject) session.getObject(id);
            // The description is attached before the single save of the new object.
            saveRichTextDescription(object, descText);
            object.save();          
            m_datatableObjectId = id.toString();
            m_strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
            m_bCreateSuccess = true;
            bResult = true;
        }
        catch (DfException e)
        {
            setReturnError("MSG_ERROR_CREATING_TABLE", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, 
                    "MSG_ERROR_CREATING_TABLE", e);
        }
           
        return bResult;
    }  
    
    public String getTableObjectId()
    {
        return m_datatableObjectId;
    }
    
    /**
     * Replaces the members of the column captured at creation with the object ids chosen in the
     * locator, skipping null and empty ids.
     */
    private class AddToMemberGroupListener
        implements IReturnListener
    {
        public void onReturn(Form form, Map map)
        {
            try
            {
                if (map != null)
                {
                    LocatorItemResultSet lirs = (LocatorItemResultSet) map.get("_locator_sel");
                    if (lirs != null)
                    {
                        List<String> memberList = new ArrayList<String>();
                        // When the selection is empty, the column's members are set to an empty
                        // array, not left unchanged.
                        if (lirs.first())
                        {
                            do
                            {
                                String objectId = (String) lirs.getObject("r_object_id");
                                if (objectId != null && objectId.length() > 0)
                                {
                                    memberList.add(objectId);
                                }
                            }
                            while(lirs.next());
                        }
                        String[] members = (String[]) memberList.toArray(new String[memberList.size()]);
                        m_column.setMembers(members);
                    }
                }
                
                // Redraws and clears the cached members of this column even when the locator
                // returned no map.
                getTableFieldsControl().setColumnList(m_schema.enumColumns());
                getTableFieldsControl().clearFieldMembersCache(m_column.getId());
            } catch (DfException e)
            {
                e.printStackTrace();
            }
        }

        private IDataTableColumn m_column;
        

        public AddToMemberGroupListener(IDataTableColumn column)
        {
            m_column = column;
        }

    }
    
    /**
     * Does nothing unless extended folders are enabled and the editor reports a change; otherwise
     * the editor writes its value into a rich text named "folder_description" created for the
     * object.
     */
    private void saveRichTextDescription(IDfSysObject folder,
                                RichTextEditor wfDescription) 
        throws DfException
    {
        if (! CollaborationService.getInstance().isExtendedFoldersEnabled())
            return;

        RichTextService service = RichTextService.getInstance();
        if (! wfDescription.hasChanged())
            return;
        wfDescription.getValue(service.getRichTextManager().createRichText(
                "folder_description", folder));
    }
    
    /**
     * Creates a default schema with three columns and sets the
     * first one as the title column.
     * 
     * @param tableFieldsControl
     *            The table fields control.
     */
    private void insertDefaultColumns(TableFieldControl tableFieldsControl) throws DfException
    {
        // The manager is loaded as a module for the current session's repository and session
        // manager.
        IDataTableManager IdataTablemgr = (IDataTableManager)DfClient.getLocalClient().
                        newModule(getDfSession().getDocbaseName(), IDataTableManager.class.getName(), 
                                  getDfSession().getSessionManager());
        if (IdataTablemgr != null)
        {
            m_schema = IdataTablemgr.newSchema();
            if (m_schema != null)
            {
                // add columns to schema
                IDataTableColumn column = m_schema.addColumn("", 0);
                m_schema.setTitleColumn(column);
                m_schema.addColumn("", 0);
                m_schema.addColumn("", 0);
            }
            // The control receives the schema even when newSchema returned null, so control and
            // m_schema always agree.
            tableFieldsControl.setSchema(m_schema);
        }
    }
    
    /**
     * Row i of the FIELD_NAME controls supplies the name of column i, so this must run before any
     * insert, remove or type change, while control indices still match schema positions.
     */
    private void populateSchema() throws DfException
    {
        IDfList columns = m_schema.enumColumns();
        for (int i=0;i<columns.getCount();i++)
        {
            IDataTableColumn column = (IDataTableColumn)columns.get(i);
            Text nameCtrl = (Text)getControl(TableFieldControl.FIELD_NAME, i);
            column.setName(nameCtrl.getValue());
            initColumn(column);
        }
    }
    
    /**
     * Types 7, 8, 2 and 13 read extra controls; any other type only takes its name.
     */
    private void initColumn(IDataTableColumn column) throws DfException
    {
        if (column.getType() == 7)
            initChoiceListCol(column);
        else if (column.getType() == 8)
            initMemberListListCol(column);
        else if (column.getType() == 13 
                 || column.getType() == 2)
            initDateCol(column);
    }
    
    /**
     * Reapplies the type chosen by the due-date box, which may turn a date column into type 13 or
     * back into 2.
     */
    private void initDateCol(IDataTableColumn column) throws DfException
    {
        column.changeType(getColumnType(column));
    }
    
    /**
     * For a date column, the due-date checkbox is found by counting earlier columns of type 2 or
     * 13: with columns [date, text, due date], the third column uses checkbox 1 and returns 13 if
     * it is ticked, 2 if not.
     */
    public int getColumnType(IDataTableColumn column) throws DfException
    {
        // check if DueDate is checked
        if (column.getType() == 2 
            || column.getType() == 13)
        {
            int index = 0;
            IDfList columns = m_schema.enumColumns();
            for (int j=0;j<columns.getCount();j++)
            {
                IDataTableColumn col = (IDataTableColumn)columns.get(j);
                if (col.getId().equals(column.getId()))
                    break;
                if (col.getType() == 2 
                    || col.getType() == 13)
                    index++;
            }
            Checkbox  dueDateCtrl = (Checkbox)getControl(TableFieldControl.DUEDATE, index);
            if (dueDateCtrl.getValue())
            {
                return 13;
            }
            else
            {
                return 2;
            }
        }
        else
        {
            return column.getType();
        }
    }
    
    /**
     * Choice text is split into lines without blanks or repeats, and the multiple-choice box is
     * read from the same per-type index.
     */
    private void initChoiceListCol(IDataTableColumn column) throws DfException
    {
        TextArea    choicesCtlr = (TextArea)getControl(
                                TableFieldControl.CHOICES,
                                getControlIndex(column));
        String[] choices = getValuesTextArea(choicesCtlr.getValue());
        column.setChoices(choices);
        Checkbox  multipleChoicesCtrl= (Checkbox)getControl(
                                                TableFieldControl.MULTIPLECHOICESCHOICELIST,
                                                getControlIndex(column));
        column.setAllowMultipleChoices(multipleChoicesCtrl.getValue());
    }
    
    /**
     * Keeps lines in first-seen order, dropping empty lines and repeats: "a\n\nb\na" gives {"a",
     * "b"}.
     */
    private String[] getValuesTextArea(String line)
    {
        String value = null;
        BufferedReader bufferedreader = new BufferedReader(new StringReader(line));
        List list = new ArrayList();
        try
        {
            while ((value = bufferedreader.readLine()) != null)
            {
                if (!list.contains(value) && value.length() != 0)
                {
                    list.add(value);
                }
            }
        } catch (IOException ioexception)
        {
            // A read failure is raised with the choice-list message only; the IOException is not
            // attached.
            throw new WrapperRuntimeException(
                            getString("MSG_ERROR_CHOICELIST"));
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
    
    /**
     * An unticked members box clears any chosen members; the MULTIPLECHOICESMEMBER box sets
     * whether several members may be picked.
     */
    private void initMemberListListCol(IDataTableColumn column) throws DfException
    {
        Checkbox allowEmptyMembers = 
            (Checkbox)getControl(TableFieldControl.MULTIPLECHOICESMEMBER, getControlIndex(column));

        Checkbox useAsDocumentTable = (Checkbox)getControl(TableFieldControl.SELECTEDMEMBERS, getControlIndex(column));
        if (!useAsDocumentTable.getValue())
            column.setMembers(null);
        column.setAllowMultipleChoices(allowEmptyMembers.getValue());
    }
    
    /**
     * Per-type controls are numbered only among columns of the same type, with 2 and 13 counted as
     * one family: in [text, choice, text, choice], the second choice column gets index 1.
     */
    private int getControlIndex(IDataTableColumn column) throws DfException
    {
        int index = 0;
        IDfList columns = m_schema.enumColumns();
        for (int j=0;j<columns.getCount();j++)
        {
            IDataTableColumn col = (IDataTableColumn)columns.get(j);
            if (col.getId().equals(column.getId()))
            {
                return index;
            }
            if (col.getType() == column.getType())
                index++;
            // date and due date are the same column
            else if ((col.getType() == 2 
                || col.getType() == 13) 
                && (column.getType() == 2 
                    || column.getType() == 13))
                index++;
        }
        // Reached only when the column is not in the schema; the result is then the count of
        // same-family columns.
        return index;
    }
    
    /**
     * Returns the first column other than newColumn whose type can be a title, or null when there
     * is none or the schema cannot be read.
     */
    private IDataTableColumn getPotentialTitleColum(TableFieldControl tablefieldcontrol, IDataTableColumn newColumn)
    {
        try
        {
            IDfList columns = m_schema.enumColumns();
            for (int i=0;i<columns.getCount();i++)
            {
                IDataTableColumn column = (IDataTableColumn)columns.get(i);
                if (!column.getId().equals(newColumn.getId()) && tablefieldcontrol.canbeNameColumn(column.getType()))
                    return column;
            }
        }
        catch (DfException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private Map<String, String>         m_membermap     = new HashMap();
}
