/*
 * Fills the type-list admin page's datagrid from a DQL query on dm_type. onInit works out whether
 * the archive server is enabled and whether the server is version 6 or above, and these two flags
 * pick the base query, the datagrid column keys and which row builder turns each result row into a
 * list of values for a TableResultSet. The extended builder keeps only the types of the current
 * session application and adds category, shared parent and two action columns; the other builder
 * gives six columns. The filter dropdown, the sort links, a click on a type name and the
 * breadcrumb rewrite the shared m_strBaseQuery (and m_strDrillDownBaseQuery) and then rebuild the
 * grid through initDataGrid.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.IDocAppManager;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.webcomponent.admin.utilities.TSAdminUtils;
import com.seldevia.webcomponent.admin.utilities.TSContentServerVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:        List Document Types
 * Description:  a page to list all document types
 *
 */
public class TypeList extends TypeComponent
{

    /**
     * Initialize TypeList page by setting all the related info such as getting
     * all types in the current repository
     *
     * @param argumentlist component arguments
     */
    @Override
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);

      IDfSession session = null;
      try {
         session = getDfSession();
         if (TSAdminUtils.isArchiveServerEnabled(session)) {
            m_bIsArchiveLicensed = true;
         }
         m_IsVersion6ORAboveDocbase = TSAdminUtils.isServerVersion(TSContentServerVersion.VERSION60, session);

         // The extended query is used only when both flags hold, because only that query selects
         // type_category and shared_parent_name, which getTypesList reads from every row.
         if (m_bIsArchiveLicensed && m_IsVersion6ORAboveDocbase) {
            m_strBaseQuery = BASE_QUERY_6ORABOVE;
         }
         else {
            m_strBaseQuery = BASE_QUERY;
         }
      } catch (DfException e) {
         throw new WrapperRuntimeException(e);
      }

        // initDataGrid reads the same two flags to choose its column keys and row builder, so they
        // must be set above before this call.
        initDataGrid(m_strBaseQuery);

        // Drill-down starts off, so onModeSelect adds its filter to the plain base query and not
        // to a subtype query.
        m_bIsDrillDown = false;

        initBreadCrumbs();
        initDataGridControls();
    }

    /**
     * Initialize datagrid controls in the list page
     */
    private void initDataGridControls()
    {

      // Without the extended columns the category and parent-type header panels are hidden, so the
      // headers line up with the six-column rows.
      if (! (m_bIsArchiveLicensed && m_IsVersion6ORAboveDocbase))
      {
         Panel CategoryLabelPanel = null;
         CategoryLabelPanel = (Panel) getControl(TypeList.CATEGORY_LABEL_PANEL, Panel.class);
         CategoryLabelPanel.setVisible(false);
         Panel ParentTypeLabelPanel = null;
         ParentTypeLabelPanel = (Panel) getControl(TypeList.PARENT_TYPE_LABEL_PANEL, Panel.class);
         ParentTypeLabelPanel.setVisible(false);
      }

        // replace any previously registered column list
        if (m_columns != null)
            removeControlListener(m_columns);

        // On the first call m_columns is still null, so no listener is removed before this list is
        // created.
        m_columns = new ComponentColumnDescriptorList(this, "columns", null);

      if (m_bIsArchiveLicensed && m_IsVersion6ORAboveDocbase)
      {
         // These two columns exist only in the extended layout, which matches the ten keys
         // initDataGrid uses in that case.
         m_columns.add(CATEGORY, getString("MSG_TYPE_CATEGORY"), true);
         m_columns.add(PARENT_TYPE  , getString("MSG_PARENT_TYPE"),   true);
      }
    }


    /**
     * Builds the six-value rows for the non-extended layout, in the key order id, name, supertype
     * chain, navigatable, not-navigatable, owner. It runs one extra count query per type to decide
     * which navigation flag to set.
     */
    private ArrayList getTypesList53x(String strQuery)
    {
        String sName = "";
        // The quotes are part of the value, so the flag column holds the three characters 'y', not
        // y.
        String DEFAULT_YES_STRING = "'y'";

        ArrayList rows = new ArrayList();
        IDfQuery qldObject    = null;
        IDfCollection collection = null;

        try
        {
           qldObject = new DfQuery();
           qldObject.setDQL(strQuery);
           collection = qldObject.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

            if (collection != null)
            {
                while (collection.next())
                {
                  ArrayList detailsList = new ArrayList(0);
                  String supertypeName = "";
                  // The first two values are the object id as a string and the type name, matching
                  // OBJECT_ID and NAME in dqlKeys.
                  detailsList.add((collection.getId(OBJECT_ID)).toString());
                  detailsList.add(collection.getString(NAME));
                  supertypeName = collection.getString("super_name");
                  if (supertypeName != null && supertypeName.length() > 0)
                  {
                        // read the supertype chain from the type info object
                        IDfId infoID = collection.getId("info");
                        if (infoID != null && !infoID.isNull())
                        {
                           String type = "";
                           IDfPersistentObject type_info_obj = getDfSession().getObject(infoID);

                           //get supertypes
                           int attrCount =  type_info_obj.getValueCount("r_supertype");
                           // The loop stops before the last r_supertype value, so that value is
                           // left out; with three values a, b, c only indices 0 and 1 are joined,
                           // giving "a,b".
                           for (int i = 0; i < attrCount-1; i++)
                           {
                              if(i > 0)
                              {
                                 type = type + "," ;
                              }


                              type = type + type_info_obj.getRepeatingString("r_supertype", i);
                           }
                           detailsList.add(type);
                        }
                  }
                  else
                  {
                        // A type with no super_name gets an empty supertype column.
                        detailsList.add(sName);
                  }
                 // Exactly one of the two navigation columns holds 'y' and the other is null, so
                 // the page can offer drill-down only for types that have subtypes.
                 if (typeHasSubtypes(collection.getString(NAME)))
                   {
                      detailsList.add(DEFAULT_YES_STRING);
                      detailsList.add(null);
                   }
                 else
                   {
                      detailsList.add(null);
                      detailsList.add(DEFAULT_YES_STRING);
                   }
                 detailsList.add(collection.getString(OWNER));
                 rows.add(detailsList);
                }
            }
        }
        catch(DfException e)
        {
            closeCollection(collection);
            throw new WrapperRuntimeException(e);
        }
        finally
        {
           closeCollection(collection);
        }
        return rows;
    }



    /**
     * Builds the ten-value rows for the extended layout: id, name, supertype chain, category
     * label, shared parent, two action values, two navigation flags and owner. Rows are kept only
     * for types that belong to the session's application.
     */
    private ArrayList getTypesList(String strQuery)
    {
        String sName = "";
        String DEFAULT_YES_STRING = "'y'";
        IDfCollection collection = null;
        // "0" fills both action columns when the type may not be acted on; "1" fills them when it
        // may.
        String identifier = "0";

        ArrayList rows = new ArrayList();
        IDfQuery qldObject = null;

        try
        {
           qldObject = new DfQuery();
           qldObject.setDQL(strQuery);
           collection = qldObject.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

            // The supertype names are fetched once here, so this builder checks for subtypes with
            // a list lookup instead of one query per row as getTypesList53x does.
            List supertypeList = getSupertypeList();
            boolean bIsSuperTypeProtectable = false;
            if (supertypeList.size()>0)
            {
               bIsSuperTypeProtectable = true;
            }
            boolean bIsSuperUser = false;
            // to Check if Login User is Superuser
            String user_name = getDfSession().getLoginUserName();
            IDfUser user = getDfSession().getUser(user_name);
            int user_privileges = user.getUserPrivileges();
            if (user_privileges>=16) { //super user privilege
                   bIsSuperUser = true;
             }
            if (collection != null)
            {
                // The application name comes from the same "app" session attribute that type
                // deletion uses to remove the relation.
                String sAppName = (String) SessionState.getAttribute("app");

                IDfSession iDfSession = getDfSession();

                IDocAppManager docAppMgr = ArchiveFactory.getArchiveMechanism(iDfSession);

                List typeNamesList = null;

               try {
                  // The application's type names are fetched once before the loop; a
                  // ConfigServiceException stops the whole listing as a runtime exception.
                  typeNamesList = docAppMgr.getObjectTypes(iDfSession, sAppName);
               }
               catch (ConfigServiceException e) {
                  throw new WrapperRuntimeException("Failed to get types", e);
               }

               while (collection.next())
                {
                  // With the && before the ||, a row passes when its name is in the application's
                  // type list, and every row passes when the application is "TaskSpace" in any
                  // letter case.
                  if (!typeNamesList.isEmpty() && typeNamesList != null && typeNamesList.contains(collection.getString(NAME)) || "TaskSpace".equalsIgnoreCase(sAppName))
                  {
                     ArrayList detailsList = new ArrayList(0);
                     // The flag is set when dm_sysobject appears in the joined supertype chain or
                     // is the direct super_name, which also covers a direct subtype whose chain
                     // skips its last entry.
                     boolean bisSysDocType = false;
                     detailsList.add((collection.getId(OBJECT_ID)).toString());
                     detailsList.add(collection.getString(NAME));
                     String supertypeName = collection.getString("super_name");
                     if (supertypeName != null && supertypeName.length() > 0)
                     {
                        // read the supertype chain from the type info object
                        IDfId infoID = collection.getId("info");
                        if (infoID != null && !infoID.isNull())
                        {
                           String supertypes = "";
                           IDfPersistentObject type_info_obj = getDfSession().getObject(infoID);

                           //get supertypes
                           int attrCount =  type_info_obj.getValueCount("r_supertype");
                           // As in getTypesList53x, the last r_supertype value is not joined.
                           for (int i = 0; i < attrCount-1; i++)
                           {
                              if(i > 0)
                              {
                                 supertypes = supertypes + "," ;

                              }
                              String strSuperTypeName = type_info_obj.getRepeatingString("r_supertype", i);
                              if(strSuperTypeName.equals("dm_sysobject"))
                              {
                                 bisSysDocType = true;
                              }
                              supertypes = supertypes + strSuperTypeName;
                           }
                           detailsList.add(supertypes);
                        }
                        if(supertypeName.equals("dm_sysobject"))
                        {
                           bisSysDocType = true;
                        }
                     }
                     else
                     {
                        detailsList.add(sName);
                     }
                     String sTypeCategory = collection.getString(CATEGORY);
                     // The raw category value goes through getTypeCategory and is then localized
                     // by getString, so the grid shows a label, not the stored value.
                     detailsList.add(getString(getTypeCategory(sTypeCategory)));
                     String sParentType = collection.getString(PARENT_TYPE);
                     // An empty or null shared parent becomes an empty column.
                     if (sParentType != null && sParentType.length() > 0)
                     {
                        detailsList.add(sParentType);
                     }
                     else
                     {
                        detailsList.add(sName);
                     }
                     // Both action columns become "1" only for a type derived from dm_sysobject
                     // whose category is neither "2" nor "4", when the user is a superuser or owns
                     // the type; for example, a non-superuser sees "0","0" for such a type owned
                     // by someone else.
                     if (m_bIsArchiveLicensed && bisSysDocType && !(sTypeCategory.equals("2") || sTypeCategory.equals("4")) && (bIsSuperUser || collection.getString(OWNER).equals(user_name)))
                     {
                        detailsList.add("1");
                        detailsList.add("1");
                     }
                     else
                     {
                        detailsList.add(identifier);
                        detailsList.add(identifier);
                     }
                     // A name that appears among the super_names of other types has subtypes, so
                     // it gets 'y' in the navigatable column.
                     if (bIsSuperTypeProtectable && supertypeList.contains(collection.getString(NAME)))
                     {
                        detailsList.add(DEFAULT_YES_STRING);
                        detailsList.add(null);
                     }
                     else
                     {
                        detailsList.add(null);
                        detailsList.add(DEFAULT_YES_STRING);
                     }
                     detailsList.add(collection.getString(OWNER));
                     rows.add(detailsList);
                  }
                }
            }
        }
        catch(DfException e)
        {
            closeCollection(collection);
            throw new WrapperRuntimeException(e);
        }
        finally
        {
           closeCollection(collection);
        }
        return rows;
    }



    /**
     * initialize data grid control
     *
     * Input param is a dql query string.
     *
     * @param strQuery
     */
    private void initDataGrid(String strQuery)
    {
        // Each row list is read by position, so the order of these keys must match the order in
        // which the chosen builder adds values; SUPER_TYPE_NAME is not a query column but names
        // the joined supertype chain.
        String dqlKeys[];
        ArrayList rows = null;

        if (m_IsVersion6ORAboveDocbase && m_bIsArchiveLicensed) {
           dqlKeys = ( new String[]{OBJECT_ID, NAME, SUPER_TYPE_NAME, CATEGORY, PARENT_TYPE, SHAREABLE_PRE_CONDITION, LITE_PRE_CONDITION, NAVIGATABLE, NOT_NAVIGATABLE, OWNER});
           rows = getTypesList(strQuery);
        }
        else
        {
           dqlKeys = ( new String[]{OBJECT_ID, NAME, SUPER_TYPE_NAME, NAVIGATABLE, NOT_NAVIGATABLE, OWNER});
           rows = getTypesList53x(strQuery);
        }

        // The result set pairs each row list with dqlKeys and is sorted by the name key before the
        // grid gets it.
        TableResultSet resultSet = new TableResultSet(rows, dqlKeys);

        resultSet.sort("name", 0, 1);

        Datagrid dataGrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);


        dataGrid.getDataProvider().setDfSession(getDfSession(1));
        dataGrid.getDataProvider().setScrollableResultSet(resultSet);

    }

    /**
     * in a collection, check whether the type passed in has subtypes.
     *
     * @param typeName
     * @return if the type passed in has subtypes, return true; otherwise,
     *         return false
     */
    private boolean typeHasSubtypes(String typeName)
    {
        // Counts the types whose super_name equals the given name. Single quotes are doubled, so
        // my'type is sent as 'my''type'. The count column is read through getAttr(0), which works
        // whatever alias the server gives count(*).
        boolean hasSubtypes = false;
        IDfCollection collection = null;

        try
        {
            IDfQuery query = new DfQuery();
            query.setDQL("select count(*) from dm_type where super_name = '" + typeName.replace("'", "''") + "'");

            collection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

            if (collection != null)
            {
                while (collection.next())
                {
                    // Any count above zero marks the type as having subtypes; a missing or empty
                    // result leaves it false.
                    if (collection.getDouble(collection.getAttr(0).getName()) > 0)
                    {
                        hasSubtypes = true;
                    }
                }
            }
        }
        catch (DfException e)
        {

            closeCollection(collection);
            throw new WrapperRuntimeException(e);
        }
        finally
        {
            closeCollection(collection);
        }

        return hasSubtypes;
    }

   /**
    * get the names of all types that have subtypes
    *
    * @return types list
    */
   private List getSupertypeList()
   {
      // The subquery keeps only super_name values that are themselves type names, and the group by
      // lists each such supertype once. getTypesList checks row names against this list.
      IDfCollection collection = null;
      List supertypesList = new ArrayList(0);

       try
       {
         IDfQuery  query = new DfQuery();
         query.setDQL("select super_name from dm_type where super_name in (select name from dm_type) group by super_name");

          collection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

           if (collection != null)
           {
               while (collection.next())
               {
                  supertypesList.add(collection.getString("super_name"));
               }
           }
       }
       catch (DfException e)
       {
          closeCollection(collection);
          throw new WrapperRuntimeException(e);
       }
       finally {closeCollection(collection);}

       return supertypesList;
   }

   /**
    * close a collection
    *
    * @param coll
    */
   @Override
   public void closeCollection(IDfCollection coll)
   {
       // A null collection is ignored; a failed close becomes a runtime exception that carries
       // only the message text.
       try
       {
           if(coll != null)
           coll.close();
       }
       catch(DfException e)
       {
           throw new WrapperRuntimeException("Failed to close the collection "+e.getMessage());
       }

   }

   /**
    * intialize bread crumb.
    */
    private void initBreadCrumbs()
    {
        Breadcrumb breadCrumb = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
        // The breadcrumb is reset to the root, so a new list starts with no drill-down path.
        breadCrumb.setValue(getBreadCrumbRoot());
    }


    /**
     * Returns the root element of bread crumb, which is the administration link
     *
     * @return Root for the breadcrumb
     */
   protected String getBreadCrumbRoot()
    {
         String strRoot = getString("MSG_ADMINISTRATION_LINK");
         // The root ends in "/ ", so with an administration link label of "Administration" the
         // value is "Administration/ ", and updateBreadCrumb appends the component name straight
         // after it.
         String strContext = strRoot + "/" + " ";
         return strContext;
    }

    /**
     * The "typelink" argument carries the chosen sort link; an empty or missing value leaves the
     * grid as it is.
     */
    public void onSortTypeList(Control control, ArgumentList argumentlist)
   {
          String strTypeLink = argumentlist.get("typelink");

       if (strTypeLink != null && strTypeLink.length() > 0)
      {
          String strQuery  = generateSortQuery(strTypeLink);

          if (strQuery != null)
            initDataGrid(strQuery);
      }


   }

   /**
    * Turns a sort link into a name-prefix filter on the current base query; "ALL" returns the base
    * query unfiltered.
    */
   private String generateSortQuery(String input)
   {
      String strQuery  = null;
      String strId = input;

      if (strId != null && strId.length() > 0)
      {
         // escape underscores so they are matched literally
          String pattern = strId.replaceAll("_", "/_");
          String escapeClause = "";

          if (pattern.indexOf("_") != -1)
              escapeClause = "ESCAPE '" + QUERY_ESCAPE_CHAR + "'";
         // The extended base query has no WHERE, so the name filter begins with WHERE; other base
         // queries get AND, except the plain base query, which also has no WHERE.
         if (m_strBaseQuery.equals(BASE_QUERY_6ORABOVE)) {
           if (pattern.equals("ALL"))
           {
              strQuery = BASE_QUERY_6ORABOVE;
           }
           else
           {
              // The pattern is lowercased and matched against LOWER(name), so "Ab" lists every
              // type whose name starts with ab in any case.
              strQuery = BASE_QUERY_6ORABOVE + " WHERE LOWER(name) like '"  + pattern.toLowerCase().replace("'", "''") + "%'" + escapeClause ;
           }
         }
         else
         {
           if (pattern.equals("ALL"))
           {
              strQuery = m_strBaseQuery;
           }
           else
           {
              // With a DCTM or custom filter already applied, m_strBaseQuery already holds a
              // WHERE, so the prefix is joined with AND.
              strQuery = m_strBaseQuery + (m_strBaseQuery.equals(BASE_QUERY) ? " WHERE" : " AND") + " LOWER(name) like '"  + pattern.toLowerCase().replace("'", "''") + "%'" + escapeClause;
           }
         }
      }
      return strQuery;
   }


   /**
    * Applies the filter dropdown: it rebuilds m_strBaseQuery from the default or drill-down query
    * and redraws the grid.
    */
   public void onModeSelect(Control control, ArgumentList argumentlist)
    {
      String strQuery = null;
      if( !m_IsVersion6ORAboveDocbase)
      {
         // The default query here is chosen by the version flag alone, without the archive flag
         // that onInit also checks.
         strQuery = BASE_QUERY;
      }
      else
      {
         strQuery = BASE_QUERY_6ORABOVE;
      }
        String selectedOption = "";

        DropDownList mode = (DropDownList)getControl(CONTROL_FILTER);
        int dropdownlistmode = 0;
        try
        {
            selectedOption = mode.getValue();
            // The dropdown value must be numeric; anything else is rethrown as a runtime exception
            // with its message.
            dropdownlistmode = Integer.parseInt(selectedOption);
        }
        catch(NumberFormatException e)
        {
            throw new WrapperRuntimeException( e.getMessage());
        }

        switch(dropdownlistmode)
        {
              // While drilled down, "all" returns to the saved subtype query instead of the full
              // type list.
              case DISPLAY_ALL:
              if(m_bIsDrillDown)
              {
                 m_strBaseQuery = m_strDrillDownBaseQuery ;
              }
              else
              {
                 m_strBaseQuery = strQuery;
              }
               break;

              case DISPLAY_DCTM_TYPES:
              if(m_bIsDrillDown)
              {
                 // The drill-down query already holds a WHERE, so the name filter is joined with
                 // AND, while the non-drill-down case uses the WHERE constants.
                 m_strBaseQuery = m_strDrillDownBaseQuery +   " AND name like 'dm_%'";
              }
              else
              {
                 m_strBaseQuery =  strQuery + DCTM_WHERE_CLAUSE;
              }

               break;

              case DISPLAY_CUSTOM_TYPES:
              if(m_bIsDrillDown)
              {
                 m_strBaseQuery = m_strDrillDownBaseQuery + " AND name NOT LIKE 'dm_%'";
              }
              else
              {
                 m_strBaseQuery =  strQuery + CUSTOM_WHERE_CLAUSE;
              }
                break;
        }

        // A mode value outside the three cases leaves m_strBaseQuery unchanged, and the grid is
        // rebuilt with it.
        initDataGrid(m_strBaseQuery);
    }

    /**
     * Event handler when a type name is clicked on the list view.
     * Displays the types whose super type is the clicked type.
     *
     * @param control
     * @param argumentlist
     */
    public void onClickContainer(Control control, ArgumentList argumentlist)
    {
       // The clicked type name arrives as "objectname"; an empty value does nothing.
       String strCabinetName = argumentlist.get("objectname");

       if (strCabinetName != null && strCabinetName.length() > 0)
       {
          String strQuery = null;
          if( !m_IsVersion6ORAboveDocbase)
          {
             strQuery = BASE_QUERY;
          }
          else
          {
             strQuery = BASE_QUERY_6ORABOVE;
          }

          // The query lists only the direct subtypes of the clicked type, and quotes in the name
          // are doubled before it goes into the string literal.
          m_strBaseQuery = strQuery + " WHERE super_name = '" + strCabinetName.replace("'", "''") + "'";
          // The subtype query is saved so later filter changes can join to it with AND.
          m_strDrillDownBaseQuery = m_strBaseQuery;
          initDataGrid(m_strBaseQuery);

          // reset the value to ALL
          DropDownList mode = (DropDownList)getControl(CONTROL_FILTER);
          // The dropdown is set back to "all" so it matches the unfiltered subtype list just
          // shown.
          mode.setValue(Integer.toString(DISPLAY_ALL));

          updateBreadCrumb(strCabinetName);
          // Drill-down is turned on only after the grid and breadcrumb are updated, and
          // onModeSelect uses this flag to choose the saved query.
          m_bIsDrillDown = true;
       }
    }


    /**
     * Appends the component name and then "/name" to the current breadcrumb; from the root this
     * gives, for example, "Administration/ Types/my_type". An empty name leaves the breadcrumb
     * unchanged.
     */
    private void updateBreadCrumb(String name)
    {
       String strCabinetName = "";
        Breadcrumb breadCrumb = (Breadcrumb)getControl(BREADCRUMB);
        String componentName = getString("MSG_COMPONENT_ID");
        String currentValue = breadCrumb.getValue();
        currentValue = currentValue + componentName;

        if(name!= null && !name.equals(""))
        {
           strCabinetName = name;
        }


        if (strCabinetName != null && ! strCabinetName.equals("") )
        {
           currentValue = currentValue + "/" + strCabinetName;
           breadCrumb.setValue(currentValue);
        }
    }

    public void onClickBreadcrumb(Breadcrumb breadcumbcontrol, ArgumentList argumentlist)
    {
       updateQuery();
    }

   private void updateQuery()
    {
      Breadcrumb breadCrumb = (Breadcrumb)getControl(BREADCRUMB);
        String bcNewValue = breadCrumb.getValue();

        // The localized name taken from the breadcrumb value decides where to jump; values
        // matching neither label cause no jump.
        String value = TSAdminUtils.getComponentNLSName(bcNewValue);


        if(value.equals(getString("MSG_ADMINISTRATION_LINK")))
        {
           // Going back to the administration root leaves this component.
           setComponentJump("administration", getContext());
        }
        else if(value.trim().equals(getString("MSG_COMPONENT_ID")))
        {
           // Jumping to the type list itself restarts it through onInit, which clears drill-down
           // and filters.
           setComponentJump("typelist", getContext());
        }

    }

   @Override
   public void onRender()
   {
      super.onRender();

      Datagrid dataGrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

      // The flag is cleared before the rebuild, so one set flag causes one reload with the current
      // base query.
      if (m_bActionExecuted)
      {
        m_bActionExecuted = false;
        String strsortQuery = generateSortQuery("ALL");
         initDataGrid(strsortQuery);
      }
   }

   @Override
   public void onRefreshData()
   {
      // "ALL" keeps the current base query, so a refresh re-reads the data without losing the
      // active filter or drill-down.
      super.onRefreshData();
       String strsortQuery = generateSortQuery("ALL");
       initDataGrid(strsortQuery);
   }

   /**
    * Counts the registry entries of the full-text index user for the object; the count query
    * returns one row, so unRegisterEvent runs at most once, and only when that count is above
    * zero.
    */
   public void checkAndUnregisterIndexing(DfId objectId)
   {
      IDfSession session = null;
      IDfCollection collection = null;
      session = getDfSession();

      IDfQuery query = new DfQuery();
      query.setDQL(buildQuery(objectId.getId()));
      try {
         collection = query.execute(session, IDfQuery.DF_QUERY);
         while (collection.next()){
            if(collection.getInt("record_count")>0){
               unRegisterEvent(objectId);
            }
         }
      } catch(DfException e) {
         throw new WrapperRuntimeException(e);
      } finally {
         closeCollection(collection);
      }

   }

   private String buildQuery(String objectId)
   {
      String query = REGISTER_INDEXING_QUERY;

      if (objectId != null)
      {
         // REGISTER_INDEXING_QUERY ends with a space, so this condition joins onto it; with a null
         // id the count covers all of that user's registrations.
         query += ("and registered_id='" + objectId + "'");
      }

      return query;
   }

   /**
    * Set in onInit; together with the version flag it selects the extended layout.
    */
   public boolean m_bIsArchiveLicensed                 = false;
   public boolean m_IsVersion6ORAboveDocbase           = false;
    // Base query used for listing types
    private String m_strBaseQuery = null;
    /**
     * Kept apart from m_strBaseQuery, so a filter change while drilled down starts from the
     * unfiltered subtype query.
     */
    private String m_strDrillDownBaseQuery = null;
    private boolean m_bIsDrillDown = false;
   /**
    * Read and cleared in onRender, where a set value forces one grid reload.
    */
   private boolean m_bActionExecuted = false;

   /**
    * Must match the character inserted before underscores in generateSortQuery, or the ESCAPE
    * clause would not apply.
    */
   private static final String QUERY_ESCAPE_CHAR = "/";

    private static final String BASE_QUERY =
        "SELECT r_object_id,info,name,super_name,\"owner\" FROM dm_type";

   /**
    * The two constant '0' columns carry the aliases of the two action keys; getTypesList fills
    * those positions itself.
    */
   private static final String BASE_QUERY_6ORABOVE =
       "SELECT r_object_id,info,name,super_name,type_category,shared_parent_name,'0' as shareableprecondition,'0' as litepreconditon, \"owner\" FROM dm_type";

    /**
     * This constant starts with WHERE, so it can only follow a base query that has no condition
     * yet.
     */
    private static final String DCTM_WHERE_CLAUSE = " WHERE name like 'dm_%'";

    private static final String CUSTOM_WHERE_CLAUSE = " WHERE name NOT LIKE 'dm_%'";

    private static final String PREF_CLASSIC_CABINETS =
        "application.display.classic_typelist_columns";

    /**
     * These names serve both as query attribute names and as TableResultSet keys, and the row
     * order follows dqlKeys in initDataGrid.
     */
    public final static String NAME                      = "name";
    public final static String OBJECT_ID                 = "r_object_id";
    public final static String SUPER_TYPE_NAME           = "super_type_name";
    public final static String CATEGORY                  = "type_category";
    public final static String PARENT_TYPE               = "shared_parent_name";
    public final static String SHAREABLE_PRE_CONDITION   = "shareableprecondition";
    public final static String LITE_PRE_CONDITION        = "litepreconditon";
    public final static String OWNER                      = "owner";
    /**
     * In every row one of the two navigation keys holds 'y' and the other null.
     */
    public final static String NAVIGATABLE               = "navigatable";
    public final static String NOT_NAVIGATABLE           = "notnavigatable";
    public final static String CATEGORY_LABEL_PANEL      = "typecategorypanel";
    public final static String PARENT_TYPE_LABEL_PANEL   = "parenttypepanel";
    public final static String MULTISELECT_CONTROL       = "multiselectcontrol";
     public final static String CONTROL_GRID              = "controlgrid";
     // bread crumb control ID
    public final static String BREADCRUMB                = "breadcrumb";
    public final static String CONTROL_HEADER            = "controlheader";
    public final static String CONTROL_FILTER            = "controlfilter";

    /**
     * These values are the numbers the filter dropdown returns; onModeSelect parses the selection
     * and switches on them.
     */
    public static final int DISPLAY_ALL = 0;
    public final static int DISPLAY_DCTM_TYPES   = 1;
    public final static int DISPLAY_CUSTOM_TYPES = 2;

    protected ComponentColumnDescriptorList m_columns = null;
    public static final String REGISTER_INDEXING_QUERY = "select  count(*) as record_count from dmi_registry where user_name='dm_fulltext_index_user' ";

}
