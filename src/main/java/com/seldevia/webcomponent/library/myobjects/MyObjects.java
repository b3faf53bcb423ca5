package com.seldevia.webcomponent.library.myobjects;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridColumnWidthPreferenceHelper;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.docbase.LightWeightSysObjectUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Lists the objects locked by the current user or modified by the current user
 * within the last X days, optionally including folders and cabinets.
 *
 * Configuration values read from the component definition:
 * <ul>
 *   <li>objecttype - query for objects of this type</li>
 *   <li>showfolders - search for folders and cabinets too</li>
 *   <li>modifiedwithindays - filter by modification within this many days</li>
 * </ul>
 */
public class MyObjects extends Component
                        implements IClipboardCutHandler, Observer, IReturnListener
{
   /**
    * The column descriptors of the grid that displays these objects.
    */
   protected ComponentColumnDescriptorList m_columns = null;
   public static final String MYOBJECTS_GRID="_web_myobjects";
   public static final String MYOBJECTS_HEADER="_header";
   public static final String MYOBJECTS_ACTIONLIST="_actlist";

   /**
    * Object type to query
    */
   protected String m_strQueryObjectType = "dm_sysobject";

   /**
    * Specifies whether to include folders and cabinets as well.
    */
   protected boolean m_fIncludedFolders = true;

   /**
    * Number of days to look for modifications.
    */
   private int m_nDaysFilter = 7;

   /**
    * These attributes are appended to every query after the column attributes, skipping any
    * already selected, because the grid and click handling need them even when no column shows
    * them.
    */
   private static final String[] s_strInternalAttributes =
   {"object_name", "owner_name", "r_creator_name", "r_object_id", "a_content_type", "r_content_size",
      "r_object_type", "r_lock_owner", "r_link_cnt", "r_is_virtual_doc", "i_is_reference", "r_assembled_from_id"
      , "r_has_frzn_assembly", "a_compound_architecture", "i_is_replica", "r_policy_id"};

   private String m_strPreferenceId = null;
   private boolean m_bQueryUpdateRequired = false;
   private DatagridColumnWidthPreferenceHelper m_widthsHelper;

   /** Method initializes the object once its loaded into in memory, (calls base class method).
    *  Used to perform startup operations.
    * @see <code>super.onInit </code>
    */
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      readConfig();
      updateControl();
      initColumnWidths();

      //  Register for navigation notifications.
      Observable navigationObservable = NavigationObservable.getObservable(this);
      navigationObservable.addObserver(this);
   }

   protected void initColumnWidths()
   {
      // Must run after readConfig, since the widths preference id comes from the columns
      // preference id.
      m_widthsHelper = new DatagridColumnWidthPreferenceHelper(this, this.getColumnWidthsPrefId(), MYOBJECTS_GRID);
   }

   /**
    * Returns the current preference ID for column widths.
    *
    * @return - the current preferences ID for column widths.
    */
   protected String getColumnWidthsPrefId()
   {
      //  If there is a columns pref id, add to it to get the widths pref id.
      //  Otherwise, return null which will result in widths not being saved.
      String strColumnPrefId = getColumnsPreferenceId();
      // Without a columns preference id, widths are not saved; for example an id "p" gives
      // "p.dmf_columnWidths".
      if ((strColumnPrefId != null) && (strColumnPrefId.length() > 0))
      {
         return strColumnPrefId + ".dmf_columnWidths";
      }

      return null;
   }

   /**
    * Method used to handle rendering of a component.
    * @see <code>super.onRender</code>
    */
   public void onRender()
   {
      super.onRender();

      Datagrid dg = (Datagrid) this.getControl(MYOBJECTS_GRID, Datagrid.class);

      readPreferences(dg);

      // The session is set on each render before the provider runs its query.
      dg.getDataProvider().setDfSession(getDfSession());

      // Update the query if necessary
      if (m_bQueryUpdateRequired)
      {
         updateControl();
         m_bQueryUpdateRequired = false;
      }
   }

   /**
    * Method used to exit the component once its done its work or displayed
    * all its content. Removes the observers object
    *  @see <code>super.onExit</code>
    *  @see <code>Observable.deleteObserver()</code>
    */
   public void onExit()
   {
      super.onExit();
      Observable navigationObservable = NavigationObservable.getObservable(this);
      if (navigationObservable != null)
         navigationObservable.deleteObserver(this);
   }

   /**
    * Method used to set object type, of children objects, to be searched by search query.
    * @param objectType - type to restrict search
    * @param includeFolderCabinets - If true, cabinets and folders are included in results.
    */
   public void setObjectTypeFilter(String objectType, boolean includeFolderCabinets)
   {
      m_fIncludedFolders = includeFolderCabinets;

      if (objectType != null)
         m_strQueryObjectType = objectType;
      else
         m_strQueryObjectType = "dm_sysobject";

      updateControl();
   }

   /**
    * Method used to refresh the query and rebuild the list.
    * @see <code>super.onRefreshData</code>
    */
   public void onRefreshData()
   {
      super.onRefreshData();

      //reread in case the configuration was updated
      readConfig();

      updateControl();


      DataProvider dp = ((Datagrid)getControl(MYOBJECTS_GRID, Datagrid.class)).getDataProvider();
      String strQuery = dp.getQuery();
      // When no query was built, the refresh is skipped.
      if (strQuery == null || strQuery.length() == 0)
         return;

      dp.refresh();
   }

   /**
    * Handles click on individual non-folder objects in the grid.<br/>
    * Opens virtual documents and assemblies in their structure component,
    * edits checked out objects and views the others.
    * @param ctl
    */
   public void onClickMyObject(Control ctl, ArgumentList args)
   {
      String strObjectId = args.get("objectId");
      String strType = args.get("type");
      String strIsFolder = args.get("isFolder");

      boolean fIsFolder = false;
      // Only a leading '1' marks a folder; an empty string here would throw from charAt.
      if (strIsFolder != null && strIsFolder.charAt(0) == '1')
         fIsFolder = true;

      if (strObjectId != null && strType != null && fIsFolder == false)
      {
         IDfSysObject dfSysObj = null;

         // determine if object is assembly or virtual document
         boolean bAssembly = false;
         boolean bVdm      = false;
         try
         {
            dfSysObj = (IDfSysObject) (getDfSession().getObject(new DfId(strObjectId)));
            bAssembly = dfSysObj.getAssembledFromId().isNull() == false;
            bVdm     = dfSysObj.isVirtualDocument();

            // A virtual document is checked before an assembly, so an object that is both opens as
            // a virtual document.
            if (bVdm)
            {
               args.add("structureComponent", getVDMComponent());
               ActionService.execute("openvirtualdocument", args, getContext(), this, null);
            }
            //else we open the assembly
            else if (bAssembly)
            {
               args.add("structureComponent", getAssemblyComponent());
               ActionService.execute("openassembly", args, getContext(), this, null);
            }
            else
            {
               if (dfSysObj.isCheckedOutBy(null))
                  ActionService.execute("editfile", args, getContext(), this, null);
               else
               {
                  // Objects with no content get a non-fatal error instead of a view action.
                  if (dfSysObj.getContentSize() == 0)
                  {
                     setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, new Exception());
                     WebComponentErrorService.getService().setNonFatalError(this,"MSG_OBJECT_HAS_NO_CONTENT",null);
                  }
                  else
                     ActionService.execute("view", args, getContext(), this, null);
               }
            }
         }
         catch (DfException e)
         {
            throw new WrapperRuntimeException("Error viewing VDM document.", e);
         }
      }

      // The list is requeried after any click, even when nothing was opened, so lock and modify
      // changes appear at once.
      updateControl();
      Datagrid dg = (Datagrid) getControl(MYOBJECTS_GRID, Datagrid.class);
      dg.getDataProvider().refresh();
   }

   /**
    * Handle the link that lets users select which columns to view.
    */
   public void onClickColumnsPrefs(Control ctl, ArgumentList arg)
   {
      String strColunmsId = "component[id=" + getComponentId() + "].columns";
      ColumnSelector.launchColumnPreferenceComponent(this, this, getContext(), arg, strColunmsId, getColumnsPreferenceId());
   }

   /**
    * Called by the framework after showing the ColumnSelector dialog box.
    * Update the column descriptors with the user's selection.
    */
   public void onReturn(Form f, Map arg)
   {
      ColumnSelector.updateColumnPreference(arg, getColumnsPreferenceId(), this);
   }

   /**
    * Receives navigation notifications and marks the data and query for refresh.
    * @param o - observable object
    * @param arg - event selected
    */
   public void update(Observable o, Object arg)
   {
      //Reread in case any settings have changed.
      readConfig();

      // Config is reread first so the query flagged for rebuild uses current settings.
      setRefreshDataRequired(true, true);
      m_bQueryUpdateRequired = true;
   }

   /**
    * Construct a list of attributes which need customAttrs.
    * @param attrs - attribute to be added to the customAttrs set.
    * @return Set containing custom attributes.
    */
   protected Set buildVisibleCustomAttributes(String[] attrs)
   {
      Set customAttrs = new HashSet(11);
      // Type attributes are looked up on every call, using the type last set by configuration or
      // setObjectTypeFilter.
      Set dmsysobjectAttrs = TypeUtil.getAllAttributes(m_strQueryObjectType);
      Set dmfolderAttrs = new HashSet(1);
      Set dmcabinetAttrs = new HashSet(1);
      if (m_fIncludedFolders)
      {
         dmfolderAttrs = TypeUtil.getAllAttributes("dm_folder");
         dmcabinetAttrs = TypeUtil.getAllAttributes("dm_cabinet");
      }

      for (int ii = 0; ii < attrs.length; ii++)
      {
         String attrname = attrs[ii];
         if (attrname != null && attrname.length() != 0)
         {
            if (m_fIncludedFolders == false)
            {
               if (dmsysobjectAttrs.contains(attrname) == false)
                  customAttrs.add(attrname);
            }
            else
            {
               // With folders included, an attribute counts as custom unless all three types
               // define it, because the cabinet and folder branches of the union select the same
               // columns as the object branch.
               if (dmsysobjectAttrs.contains(attrname) == false
                  || dmfolderAttrs.contains(attrname) == false
                  || dmcabinetAttrs.contains(attrname) == false)
                  customAttrs.add(attrname);
            }
         }
      }

      return customAttrs;
   }

   /**
    * Name of VDM component.
    *
    * @return Name of VDM component.
    */
   protected String getVDMComponent()
   {
      return "vdmliststreamline";
   }

   /**
    * Name of assembly component.
    *
    * @return Name of assembly component.
    */
   protected String getAssemblyComponent()
   {
      return "assemblyliststreamline";
   }

   protected void setCustomAttributesToDataGrid(String componentName)
   {
      String[] attrs = getAttributeListFromColumnDescriptor();
      Set customAttrs = buildVisibleCustomAttributes(attrs);

      String[] attrList = new String[customAttrs.size()];
      int ii=0;
      for (Iterator iter = customAttrs.iterator(); iter.hasNext();)
      {
        attrList[ii++] = (String) iter.next();
      }

      Datagrid dg = (Datagrid) getControl(componentName, Datagrid.class);
      dg.getDataProvider().setCustomAttributesInQuery(attrList);
   }

   /**
    * Returns the service that builds the data provider queries.
    */
   protected MyObjectsService getMyObjectsService()
   {
      return new MyObjectsService(m_nDaysFilter);
   }

   /**
    * Method used to update the control.
    */
   protected void updateControl()
   {
      String strFindByIdQuery = null;
      String strQuery = null;

      String[] queryAttributes = getQueryAttributes();

      MyObjectsService service = getMyObjectsService();

      if (m_fIncludedFolders == false)
      {
         strQuery = service.getMyObjectQueryString(m_strQueryObjectType, queryAttributes);
         strFindByIdQuery = service.getMyObjectFindByIDQuery(m_strQueryObjectType, queryAttributes);
      }
      else
      {
         strQuery = service.getFolderIncludedObjectQueryString(m_strQueryObjectType, queryAttributes);
         strFindByIdQuery = service.getFolderIncludedObjectFindByIDQuery(m_strQueryObjectType, queryAttributes);
      }

      // add the hide shared parent hint on to either query
      strQuery = LightWeightSysObjectUtil.addHideSharedParentHintToQuery(strQuery);
      strFindByIdQuery = LightWeightSysObjectUtil.addHideSharedParentHintToQuery(strFindByIdQuery);

      // set the queries
      Datagrid dg = (Datagrid) getControl(MYOBJECTS_GRID, Datagrid.class);
      ((DataProvider)dg.getDataProvider()).setQuery(strQuery, strFindByIdQuery);

      setCustomAttributesToDataGrid(MYOBJECTS_GRID);

      // Set the header label.
      Label header = (Label) this.getControl(MYOBJECTS_HEADER, Label.class);
      header.setLabel(buildHeaderlabel());
   }

   /**
    * Build the label at the top of the grid.
    *
    * @return - the label.
    */
   protected String buildHeaderlabel()
   {
      return this.getCurrentDocbase();
   }

   /**
    * Read "My Objects" configuration.
    */
   private void readConfig()
   {
      //Remove listener for column order, so that no change events are triggered when
      // re-ordered in reload
      if (m_columns != null)
         this.removeControlListener(m_columns);

      // The columns list is rebuilt on every read, so preference changes show up after refresh or
      // navigation.
      m_columns = new ComponentColumnDescriptorList(this, "columns", getColumnsPreferenceId());

      CollaborationService.getInstance().updateVisibleColumns(m_columns);

      String temp = lookupString("objecttype");
      // Empty or absent settings keep the current value, so a value set through
      // setObjectTypeFilter survives a config reread that omits objecttype.
      if (temp != null && temp.length() != 0)
         m_strQueryObjectType = temp;

      Boolean tempBool = lookupBoolean("showfolders");
      if (tempBool != null)
         m_fIncludedFolders = tempBool.booleanValue();

      Integer tempInt = lookupInteger("modifiedwithindays");
      if (tempInt != null)
         m_nDaysFilter = tempInt.intValue();
   }

   /**
    * Reads the column descriptors to build a list of attributes
    * @return - an array of attribute names used in columns descriptors
    */
   private String[] getAttributeListFromColumnDescriptor()
   {
      List cols = m_columns.getColumnDescriptors();

      int cnt = cols.size();

      String[] attrs = new String[cnt];

      int ii = 0;
      for (int jj = 0; jj < cnt; jj++)
      {
         ColumnDescriptor col = (ColumnDescriptor) cols.get(jj);
         attrs[ii++] = col.getAttribute();
      }
      return attrs;
   }

   /**
    * Construct the list of attributes needed to run the query.
    *
    * @return an array of attribute names.
    */
   private String[] getQueryAttributes()
   {
      String[] attrs = getAttributeListFromColumnDescriptor();

      List attributeList = new ArrayList(11);

      // Special handling of custom attrs
      Set customAttrs = buildVisibleCustomAttributes(attrs);

      for (int ii = 0; ii < attrs.length; ii++)
      {
         String attrName = attrs[ii];
         // Custom attributes are left out of the select list here and handed to the data provider
         // separately by setCustomAttributesToDataGrid.
         if (customAttrs.contains(attrName) == false)
            attributeList.add(attrName);
      }

      for (int jj = 0; jj < s_strInternalAttributes.length; jj++)
      {
         String attrName = s_strInternalAttributes[jj];
         // Using a List keeps column order for the query while skipping duplicates; a column
         // listed twice still appears twice.
         if (attributeList.contains(attrName) == false)
            attributeList.add(attrName);
      }

      String[] retVal = new String[attributeList.size()];
      int i = 0;
      for (int k = 0; k < attributeList.size(); k ++)
      {
         retVal[i++] = (String)attributeList.get(k);
      }

      return retVal;
   }

   protected void readPreferences(Datagrid dg)
   {
      Context objContext = new Context();
      IConfigLookup objLookup = this.getConfigLookup();
      String objAttribute = "application.display.streamline_files";
      // Page size is changed only when the streamline_files setting exists; otherwise the provider
      // keeps its own.
      Integer objMax = objLookup.lookupInteger(objAttribute, objContext);

      if (objMax != null )
      {
         DataProvider dp = (DataProvider)dg.getDataProvider();
         dp.setPageSize(objMax);
      }
   }

   /**
    * Identify a preference id where column information will be stored.
    *
    * @param id
    */
   protected void setColumnsPreferenceId(String id)
   {
      m_strPreferenceId = id;
   }

   /**
    * Get the id of a preference which contains column information.
    *
    * @return the preference's id.
    */
   protected String getColumnsPreferenceId()
   {
      return m_strPreferenceId != null ? m_strPreferenceId : lookupString("columnpreferenceid", false);
   }
}
