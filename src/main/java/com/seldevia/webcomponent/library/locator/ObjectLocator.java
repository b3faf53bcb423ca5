/*
 * Implements a picker component. The user moves through a repository's containers by a breadcrumb
 * path, sees the current container's objects in an "add" grid, and gathers chosen objects into a
 * selection shown in a "remove" grid. Every navigation event ends in updateControlsFromPath, which
 * rebuilds the subclass's query from the active view definition, container path and name prefix,
 * then hands the statement to the add grid. Hidden fields carry ids picked on the page into the
 * add, remove and move handlers, and updateReturnValuesFromRequest publishes the selection. The
 * last container visited and the recently picked objects are kept in session state, keyed by
 * docbase and object type.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.common.IBreadcrumbContainer;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.query.ExpressionSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionImage;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.preset.Selector;
import com.seldevia.web.test.PreferenceRestorer;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class ObjectLocator extends Component
    implements ILocator, PreferenceRestorer.IListener
{

    public ObjectLocator()
    {
        m_strVisibleAttribute = null;
        m_strRootName = null;
        m_fFlatlist = false;
        m_fContainerSelectable = true;
        m_fMultiSelect = false;
        m_bPresetSelectorApplicable = true;
        m_blnIsBreadcrumbIconwellMode = false;
        m_fArrangeSelect = false;
        // Keys are "root", "container" and "flatlist", plus any names a view's applyto attribute
        // lists; the values are QueryFilterSets.
        m_hashViewDefs = new Hashtable(3);
        m_prevViewDef = null;
        m_strInitDocbaseType = null;
        m_strInitFolderId = null;
        m_query = null;
        m_selectedItemSet = null;
        m_hashContainerPathToObjId = new Hashtable();
        m_strInitialSelectedIds = null;
        m_customAttrs = null;
        m_originalStartLocation = "";
    }

    /**
     * Called only from getQuery, and only when no query is cached yet, so each component builds
     * its query once.
     */
    abstract protected LocatorQuery createQuery();

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        // This runs before any query exists, so getQuery already knows whether to attach a preset
        // selector when it first builds the query.
        initPresetSelectorSetting(arglist);
        // Multi-select must be known before processConfig, because column entries marked
        // "singleselect" or "multiselect" are kept or dropped by this flag.
        processMultiSelectArgs(arglist);
        processArrangeSelectionArgs(arglist);
        processConfig();
        // Runs after processConfig, so the objecttype and flatlist arguments override the values
        // read from configuration.
        processArgs(arglist);
        // Custom attributes must be set before getQuery runs, because buildAttrListForQuery
        // removes them from the select list.
        m_customAttrs = buildCustomAttributes();
        // setSelections(String) only stored the ids while no query existed; getQuery now builds
        // the query so the stored ids can be turned into a result set.
        if(m_strInitialSelectedIds != null)
        {
            getQuery();
            setSelections(m_strInitialSelectedIds);
            m_strInitialSelectedIds = null;
        }
        // If no selection was set above, this also creates an empty one, which later add and
        // remove handlers depend on.
        initControls();
        setPreferences();
        // first() puts the cursor on the first row and the do/while visits every row, so each
        // preselected id also goes into the recent-items list kept in session.
        if(m_selectedItemSet != null && m_selectedItemSet.first())
        {
            LocatorItemResultSet locatoritemresultset = getRecentItemResultSet();
            do
                locatoritemresultset.add((String)m_selectedItemSet.getObject("r_object_id"));
            while(m_selectedItemSet.next());
        }
        // The start location is captured before any navigation, so that restore() can write it
        // back to the session later.
        if(TestCaseProcessor.inService() || TestStepRecorder.isRecording())
        {
            m_originalStartLocation = getPreviousContainerNavigated();
            PreferenceRestorer.getInstance().registerListener(this);
        }
    }

    public boolean getBreadcrumbIconwellMode()
    {
        return m_blnIsBreadcrumbIconwellMode;
    }

    private void setBreadcrumbIconwellMode(boolean iconwellMode)
    {
        m_blnIsBreadcrumbIconwellMode = iconwellMode;
    }

    public LocatorItemResultSet getSelections()
    {
        return m_selectedItemSet;
    }

    /**
     * Returns a copy, so callers can't change the configured column list; null when configuration
     * named no columns.
     */
    public String[] getVisibleAttribute()
    {
        String visibleAttributes[] = null;
        if(m_strVisibleAttribute != null)
            visibleAttributes = (String[])m_strVisibleAttribute.clone();
        return visibleAttributes;
    }

    public Set getCustomAttrs()
    {
        return m_customAttrs;
    }

    public void setCustomAttrs(Set set)
    {
        m_customAttrs = set;
    }

    /**
     * Hook for subclasses; null means no custom attributes. A non-null set is left out of the
     * query's select list and passed to the add grid instead.
     */
    protected Set buildCustomAttributes()
    {
        return null;
    }

    /**
     * Needs a query, because a null argument is replaced by an empty result set created from it;
     * the selection grid is then reloaded from the new set.
     */
    public void setSelections(LocatorItemResultSet locatoritemresultset)
    {
        m_selectedItemSet = locatoritemresultset;
        if(m_selectedItemSet == null)
            m_selectedItemSet = getQuery().createItemResultSet();
        Datagrid datagrid = (Datagrid)getControl(ObjectLocator.REMOVEOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
        datagrid.getDataProvider().refresh(m_selectedItemSet);
    }

    /**
     * Ids may be separated by commas, semicolons or spaces, so "a, b;c" yields a, b and c. Empty
     * tokens and tokens equal to the literal below are skipped.
     */
    public void setSelections(String objectIds)
    {
        if(m_query == null)
        {
            m_strInitialSelectedIds = objectIds;
        } else
        {
            LocatorItemResultSet locatoritemresultset = getQuery().createItemResultSet();
            if(objectIds != null && objectIds.length() > 0)
            {
                StringTokenizer stringtokenizer = new StringTokenizer(objectIds, ",; ");
                do
                {
                    if(!stringtokenizer.hasMoreTokens())
                        break;
                    String objectId = stringtokenizer.nextToken().trim();
                    if(objectId.length() > 0 && !objectId.equals("0000000000000000"))
                        locatoritemresultset.add(objectId);
                } while(true);
            }
            setSelections(locatoritemresultset);
        }
    }

    /**
     * The recent set lives in session state, so adding the ";"-separated ids from the add field
     * changes it in place; the method returns that same set.
     */
    protected LocatorItemResultSet getUpdatedRecentItemResultSet()
    {
        LocatorItemResultSet locatoritemresultset = getRecentItemResultSet();
        Hidden hidden = (Hidden)getControl(ADDOBJIDS, com.seldevia.web.form.control.Hidden.class);
        String addedIds = hidden.getValue();
        if(addedIds != null && addedIds.length() > 0)
        {
            for(StringTokenizer stringtokenizer = new StringTokenizer(addedIds, ";"); stringtokenizer.hasMoreTokens(); locatoritemresultset.add(stringtokenizer.nextToken()));
        }
        return locatoritemresultset;
    }

    public void onRender()
    {
        // Picks posted in this request are recorded as recent before anything is drawn.
        getUpdatedRecentItemResultSet();
        super.onRender();
        Datagrid datagrid = (Datagrid)getControl(ADDOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
        // The add grid's data provider is given the current session on every render.
        datagrid.getDataProvider().setDfSession(getDfSession());
        if(isMultiSelectEnabled())
            onRenderMultiSelect();
        else
            onRenderSingleSelect();
        // Page size is applied again at each render.
        setPreferences();
        if(AccessibilityService.isAllAccessibilitiesEnabled())
        {
            Form form = getForm();
            if(form != null)
                form.setAutoFocus(true);
        }
        initNameFilter();
    }

    /**
     * In single-select mode the add field is preset to the id of the first selected row, or null
     * when nothing is selected, so the current choice shows as picked.
     */
    private void onRenderSingleSelect()
    {
        LocatorItemResultSet locatoritemresultset = getSelections();
        Hidden hidden = (Hidden)getControl(ADDOBJIDS, com.seldevia.web.form.control.Hidden.class);
        if(locatoritemresultset == null || locatoritemresultset.getResultsCount() < 1)
            hidden.setValue(null);
        else
            hidden.setValue(locatoritemresultset.getObjectAttributeValue(0, "r_object_id").toString());
    }

    /**
     * Records the posted ids as recent, then rebuilds the return value.
     */
    public void onAddedObjectsChanged(Hidden hidden)
    {
        getUpdatedRecentItemResultSet();
        updateReturnValuesFromRequest();
    }

    /**
     * Both hidden fields are emptied, so ids already handled are not added or removed a second
     * time on the next post.
     */
    private void onRenderMultiSelect()
    {
        Hidden hidden = (Hidden)getControl(ADDOBJIDS, com.seldevia.web.form.control.Hidden.class);
        hidden.setValue("");
        hidden = (Hidden)getControl(REMOVEOBJIDS, com.seldevia.web.form.control.Hidden.class);
        hidden.setValue("");
    }

    /**
     * Rebuilds the path-to-id map. It keeps only the entries for the ancestors of the new path,
     * then records objectId for the new path itself. For example, for "/Cab/A/B" it keeps "/Cab" and
     * "/Cab/A" if they are known, and maps "/Cab/A/B" to objectId. The map is cleared when the path is
     * the root and no id is given. Note that && binds tighter than ||, so a null stripped path
     * always clears it.
     */
    private void updateContainerObjectIds(String path, String objectId)
    {
        String folderPath = stripRootPath(path);
        if(folderPath == null || (folderPath.length() == 0 || folderPath.equals("/")) && objectId == null)
        {
            m_hashContainerPathToObjId.clear();
            return;
        }
        Hashtable hashtable = new Hashtable();
        StringTokenizer stringtokenizer = new StringTokenizer(folderPath, "/");
        StringBuffer stringbuffer = new StringBuffer("");
        while(stringtokenizer.hasMoreTokens())
        {
            stringbuffer.append("/").append(stringtokenizer.nextToken());
            String ancestorId = (String)m_hashContainerPathToObjId.get(stringbuffer.toString());
            if(ancestorId != null)
                hashtable.put(stringbuffer.toString(), ancestorId);
        }

        hashtable.put(folderPath, objectId);
        m_hashContainerPathToObjId = hashtable;
    }

    public void onClickContainer(Link link, ArgumentList arglist)
    {
        // Clearing the name filter first means the new container lists all of its names.
        clearNameStartsWith();
        // The new path is the breadcrumb path plus the clicked label, or plus the unescaped
        // objectName argument when there is no link; for example "Repo/Cab" with "A" gives
        // "Repo/Cab/A".
        String path = getBreadcrumbPath();
        if(link != null)
        {
            String label = link.getLabel();
            path = path + '/' + label;
        } else
        {
            String objectName = arglist.get("objectName");
            if(objectName != null)
            {
                objectName = SafeHTMLString.unescape(objectName);
                path = path + '/' + objectName;
            }
        }
        String objectId = arglist.get("objectId");
        // The id map is updated before the controls, so the ids of ancestor folders stay known for
        // up-one-level and updateQuery.
        updateContainerObjectIds(path, objectId);
        updateControlsFromPath(path, objectId);
    }

    public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList arglist)
    {
        clearNameStartsWith();
        // the clicked one (the container's or the locator's own "_web_path") gives the path to both
        setBreadcrumbPath(breadcrumb.getValue());
        // updateQuery reads the path back from the breadcrumb, so the id recorded for that path is
        // reused.
        updateQuery();
    }

    public void onClickJumpTo(Link link, ArgumentList arglist)
    {
        updateQuery();
    }

    /**
     * Cuts off the last segment, so "Repo/Cab/A" becomes "Repo/Cab". When the only slash is at
     * index 0, or there is none, the parent is null, and stripRootPath turns null into the root
     * listing.
     */
    public void onClickUpOneLevel(Button button, ArgumentList arglist)
    {
        String path = getBreadcrumbPath();
        String parentPath;
        if(path != null && path.length() > 0)
        {
            int lastSlash = path.lastIndexOf('/');
            if(lastSlash > 0)
                parentPath = path.substring(0, lastSlash);
            else
                parentPath = null;
        } else
        {
            parentPath = null;
        }
        String parentId = null;
        if(parentPath != null)
            parentId = (String)m_hashContainerPathToObjId.get(parentPath);
        updateControlsFromPath(parentPath, parentId);
    }

    /**
     * Drops the first segment, which is the root list name, and resolves the rest: "Repo/Cab/A"
     * looks up "/Cab/A". A path with no slash after position 0 yields null; an empty path is
     * passed on as is.
     */
    public String getCurrentFolderId()
    {
        String path = getBreadcrumbPath();
        if(path != null && path.length() > 0)
        {
            int firstSlash = path.indexOf('/');
            if(firstSlash > 0)
                path = path.substring(firstSlash, path.length());
            else
                path = null;
        }
        String folderId = null;
        if(path != null)
            folderId = FolderUtil.getFolderId(path);
        return folderId;
    }

    public void onClickAdd(Button button, ArgumentList arglist)
    {
        Hidden hidden = (Hidden)getControl(ADDOBJIDS, com.seldevia.web.form.control.Hidden.class);
        // a row's Add button hands on its object: set in the hidden field, the render records it among the recent ones
        if(arglist.get("objectId") != null)
            hidden.setValue(arglist.get("objectId"));
        String addedIds = hidden.getValue();
        if(addedIds != null && addedIds.length() > 0)
        {
            // This assumes m_selectedItemSet is non-null. initControls() guarantees that by
            // calling setSelections(null). With one choice only, the added object replaces the
            // one chosen before.
            if(!isMultiSelectEnabled())
                m_selectedItemSet = getQuery().createItemResultSet();
            // The hidden field may hold several ids separated by ";"; each is added to the
            // selection.
            for(StringTokenizer stringtokenizer = new StringTokenizer(addedIds, ";"); stringtokenizer.hasMoreTokens(); m_selectedItemSet.add(stringtokenizer.nextToken()));
            Datagrid datagrid = (Datagrid)getControl(REMOVEOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
            datagrid.getDataProvider().refresh(m_selectedItemSet);
        }
        // Runs the listing query again for the current path, so the add grid reflects the change.
        updateQuery();
    }

    /**
     * Uses m_selectedItemSet without a null check; initControls creates it at start-up. Ids in the
     * remove field are separated by ";".
     */
    public void onClickRemove(Button button, ArgumentList arglist)
    {
        Hidden hidden = (Hidden)getControl(REMOVEOBJIDS, com.seldevia.web.form.control.Hidden.class);
        String removedIds = hidden.getValue();
        if(removedIds != null && removedIds.length() > 0)
        {
            for(StringTokenizer stringtokenizer = new StringTokenizer(removedIds, ";"); stringtokenizer.hasMoreTokens(); m_selectedItemSet.remove(stringtokenizer.nextToken()));
            Datagrid datagrid = (Datagrid)getControl(REMOVEOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
            datagrid.getDataProvider().refresh(m_selectedItemSet);
        }
        updateQuery();
    }

    public void onClickUp(Button button, ArgumentList arglist)
    {
        moveItems(true);
    }

    public void onClickDown(Button button, ArgumentList arglist)
    {
        moveItems(false);
    }

    /**
     * moveUp true moves items up and false moves them down. Indexes are sorted so that moving up
     * handles the topmost item first and moving down handles the bottommost first. Otherwise
     * adjacent selected items would swap with each other instead of shifting together.
     */
    protected void moveItems(boolean moveUp)
    {
        Hidden hidden = (Hidden)getControl(REMOVEOBJIDS, com.seldevia.web.form.control.Hidden.class);
        String objectIds = hidden.getValue();
        if(objectIds != null && objectIds.length() > 0)
        {
            List list = new Vector();
            Hashtable hashtable = new Hashtable();
            Object obj = null;
            Object obj1 = null;
            // Each id is mapped to its current index. The table leads from the sorted indexes back
            // to the ids.
            for(StringTokenizer stringtokenizer = new StringTokenizer(objectIds, ";"); stringtokenizer.hasMoreTokens();)
            {
                String objectId = stringtokenizer.nextToken();
                Integer itemIndex = m_selectedItemSet.getItemIndex(objectId);
                list.add(itemIndex);
                hashtable.put(itemIndex, objectId);
            }

            // Ascending sort. For example, with rows 2 and 3 selected and moving up, row 2 moves
            // to 1 first and row 3 then moves to 2, so the pair stays together.
            Collections.sort(list);
            int itemCount = list.size();
            if(moveUp)
            {
                for(int j = 0; j < itemCount; j++)
                {
                    String objectId = (String)hashtable.get((Integer)list.get(j));
                    m_selectedItemSet.moveUp(objectId);
                }

            } else
            {
                for(int k = itemCount - 1; k >= 0; k--)
                {
                    String objectId = (String)hashtable.get((Integer)list.get(k));
                    m_selectedItemSet.moveDown(objectId);
                }

            }
            Datagrid datagrid = (Datagrid)getControl(REMOVEOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
            datagrid.getDataProvider().refresh(m_selectedItemSet);
        }
        updateQuery();
    }

    public void onChangeAttributeFilter(DataDropDownList datadropdownlist, ArgumentList arglist)
    {
        updateQuery();
    }

    /**
     * In single-select mode the selection is rebuilt from the one id in the add field, so an empty
     * field clears it. In multi-select mode the set kept by the add and remove handlers is used as
     * is.
     */
    public void updateReturnValuesFromRequest()
    {
        if(!isMultiSelectEnabled())
        {
            Hidden hidden = (Hidden)getControl(ADDOBJIDS, com.seldevia.web.form.control.Hidden.class);
            String objectId = hidden.getValue();
            m_selectedItemSet = getQuery().createItemResultSet();
            if(objectId != null && objectId.length() > 0)
                m_selectedItemSet.add(objectId);
        }
        // The selection is published under "_locator_sel" on every call.
        setReturnValue("_locator_sel", m_selectedItemSet);
    }

    public void updateStateFromRequest()
    {
        super.updateStateFromRequest();
        // Control state is updated from the request first, so the return value reflects values
        // posted in this request.
        updateReturnValuesFromRequest();
    }

    /**
     * Built lazily from the flags and type known at first call. Only the flat-list flag is pushed
     * again later, by updateControlsFromPath; the docbase type can also be replaced per filter
     * item.
     */
    protected LocatorQuery getQuery()
    {
        if(m_query == null)
        {
            m_query = createQuery();
            // The aliased select values are the visible columns minus any custom attributes.
            if(m_strVisibleAttribute != null && m_strVisibleAttribute.length > 0)
                m_query.addAliasedSelectValues(buildAttrListForQuery());
            String docbaseType = getInitialDocbaseType();
            if(docbaseType != null)
            {
                // One type serves both as the selectable type and as the type listed.
                m_query.setSelectableDocbaseType(docbaseType);
                m_query.setViewDocbaseType(docbaseType);
            }
            m_query.setFlatListEnabled(isFlatListEnabled());
            m_query.setContainerSelectable(isContainerSelectable());
            if(isPresetSelectorApplicable())
                m_query.setPresetSelector(getPresetSelector());
        }
        return m_query;
    }

    /**
     * For example, visible [name, title, x] with custom {x} gives [name, title]. Column order
     * follows the HashSet that processConfig filled, so it is not fixed.
     */
    protected String[] buildAttrListForQuery()
    {
        if(m_customAttrs != null && m_strVisibleAttribute != null)
        {
            List list = new ArrayList(Arrays.asList(m_strVisibleAttribute));
            list.removeAll(m_customAttrs);
            return (String[])list.toArray(new String[0]);
        } else
        {
            return getVisibleAttribute();
        }
    }

    /**
     * Chooses the "flatlist", "root" or "container" view definition. The root applies when the
     * path has no segment after the first. The result may be null if no views are configured. objectId
     * is unused.
     */
    protected QueryFilterSets getViewDef(String path, String objectId)
    {
        Object obj = null;
        QueryFilterSets queryfiltersets;
        if(isFlatListEnabled())
        {
            queryfiltersets = (QueryFilterSets)m_hashViewDefs.get("flatlist");
        } else
        {
            // "Repo" strips to "", which picks the root view; "Repo/Cab" strips to "/Cab", which
            // picks the container view.
            String folderPath = stripRootPath(path);
            if(folderPath == null || folderPath.length() == 0)
                queryfiltersets = (QueryFilterSets)m_hashViewDefs.get("root");
            else
                queryfiltersets = (QueryFilterSets)m_hashViewDefs.get("container");
        }
        return queryfiltersets;
    }

    /**
     * Hides all MAX_DROPDOWN filter panels, then shows the panel of each filter set only when it
     * has more than one item. Each drop-down gets its items, item "0" is selected, and the
     * drop-down is enabled.
     */
    protected void populateDropDownsFromViewDef(QueryFilterSets queryfiltersets)
    {
        Panel panel;
        for(int i = 0; i < MAX_DROPDOWN; i++)
        {
            panel = (Panel)getControl(PANEL_ATTRIBUTEFILTERS + i, com.seldevia.web.form.control.Panel.class);
            panel.setVisible(false);
        }

        int filterSetCount = queryfiltersets.getNumberOfFilterSets();
        for(int k = 0; k < filterSetCount; k++)
        {
            panel = (Panel)getControl(PANEL_ATTRIBUTEFILTERS + k, com.seldevia.web.form.control.Panel.class);
            int filterItemCount = queryfiltersets.getNumberOfFilterItems(k);
            panel.setVisible(filterItemCount > 1);
            DataDropDownList datadropdownlist = (DataDropDownList)getControl(DROPDOWN_ATTRIBUTEFILTERS + k, com.seldevia.web.form.control.databound.DataDropDownList.class);
            datadropdownlist.getDataProvider().setScrollableResultSet(queryfiltersets.getDropDownDataSet(k));
            datadropdownlist.setValue("0");
            datadropdownlist.setEnabled(true);
        }

    }

    /**
     * Every call clears the where clauses and rebuilds them from the current drop-down choices.
     * Drop-downs are repopulated only when the view definition object changes, so a user's choices
     * survive navigation within the same view.
     */
    protected void updateControlsFromViewDef(String path, String objectId)
    {
        LocatorQuery locatorquery = getQuery();
        locatorquery.removeAllWhereClauses();
        QueryFilterSets queryfiltersets = getViewDef(path, objectId);
        if(queryfiltersets != null)
        {
            if(queryfiltersets != m_prevViewDef)
                populateDropDownsFromViewDef(queryfiltersets);
            int filterSetCount = queryfiltersets.getNumberOfFilterSets();
            for(int j = 0; j < filterSetCount; j++)
            {
                String dropDownName = DROPDOWN_ATTRIBUTEFILTERS + j;
                DataDropDownList datadropdownlist = (DataDropDownList)getControl(dropDownName, com.seldevia.web.form.control.databound.DataDropDownList.class);
                String selectedValue = datadropdownlist.getValue();
                if(selectedValue != null && selectedValue.length() > 0)
                {
                    // The drop-down value is the index of a filter item within set j; for example,
                    // value "2" in drop-down 1 selects item 2 of set 1.
                    int filterItemIndex = Integer.parseInt(selectedValue);
                    String queryType = queryfiltersets.getFilterItemQueryType(filterItemIndex, j);
                    // An item without a query type falls back to the configured type. Later filter
                    // sets override the type and container types set by earlier ones.
                    if(queryType != null)
                        locatorquery.setViewDocbaseType(queryType);
                    else
                        locatorquery.setViewDocbaseType(getInitialDocbaseType());
                    ExpressionSet expressionset = queryfiltersets.getFilterItemQueryExpression(filterItemIndex, j);
                    if(expressionset != null)
                        locatorquery.addWhereClause("AND", expressionset);
                    locatorquery.setContainerTypes(queryfiltersets.getFilterItemContainerTypes(filterItemIndex, j));
                }
            }

        } else
        {
            // With no view definition, all filter panels are hidden and no where clause is added.
            for(int l = 0; l < MAX_DROPDOWN; l++)
            {
                Panel panel = (Panel)getControl(PANEL_ATTRIBUTEFILTERS + l, com.seldevia.web.form.control.Panel.class);
                panel.setVisible(false);
            }

        }
        // Remembered so the next call can tell whether the view changed and the drop-downs need
        // repopulating.
        m_prevViewDef = queryfiltersets;
    }

    protected String getQueryStatement()
    {
        return getQuery().getStatement();
    }

    protected void initControls()
    {
        // The start path has a leading slash, as in "/Repo"; stripRootPath cuts from the second
        // slash, so "/Repo/Cab/A" strips to "/Cab/A".
        String path = "/" + getRootListName();
        try
        {
            String docbaseName = null;
            if(m_strInitFolderId != null && m_strInitFolderId.length() > 0)
            {
                DfId dfid = new DfId(m_strInitFolderId);
                docbaseName = DocbaseUtils.getDocbaseNameFromId(dfid);
            }
            // An initial folder is used only when its id belongs to the current docbase. Its id is
            // recorded for the path and then cleared, so later refreshes fall back to the
            // container stored in session.
            if(docbaseName != null && docbaseName.equals(SessionManagerHttpBinding.getCurrentDocbase()))
            {
                String folderPath = FolderUtil.getFullFolderPathFromIds(m_strInitFolderId);
                path = path + folderPath;
                updateContainerObjectIds(path, m_strInitFolderId);
                m_strInitFolderId = null;
            } else
            {
                String previousPath = getPreviousContainerNavigated();
                // Otherwise the container stored in session is appended unless it is empty or "/";
                // for example, root "Repo" with "/Cab/A" gives "/Repo/Cab/A".
                if(previousPath != null && previousPath.length() > 0 && !previousPath.equals("/"))
                    path = path + previousPath;
            }
        }
        catch(DfException dfexception)
        {
            // Repository failures are rethrown unchecked.
            throw new WrapperRuntimeException(dfexception);
        }
        updateControlsFromPath(path, null);
        // An empty selection is created only when there is none, so selections set earlier survive
        // a refresh.
        if(m_selectedItemSet == null)
            setSelections((LocatorItemResultSet)null);
        // The prompt text is kept in a hidden field, so getNameStartsWith can tell the prompt
        // apart from text the user typed.
        Hidden hidden = (Hidden)getControl(HIDDEN_NAMEFILTERSTRING, com.seldevia.web.form.control.Hidden.class);
        String filterPrompt = getString("MSG_FILTER");
        hidden.setValue(filterPrompt);
        initNameFilter();
    }

    /**
     * Shows the prompt text when the filter field is empty.
     */
    protected void initNameFilter()
    {
        PromptedText promptedtext = (PromptedText)getControl(NAMEFILTERSTRING, com.seldevia.web.form.control.PromptedText.class);
        String nameFilter = null;
        nameFilter = promptedtext.getValue();
        if(nameFilter == null || nameFilter.length() == 0)
            promptedtext.setValue(getString("MSG_FILTER"));
    }

    public void onRefreshData()
    {
        super.onRefreshData();
        Datagrid datagrid = (Datagrid)getControl(ADDOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
        if(datagrid != null)
        {
            datagrid.getDataProvider().setDfSession(getDfSession());
            // Reloads the add grid with the current session before the controls are rebuilt.
            datagrid.getDataProvider().refresh();
        }
        clearNameStartsWith();
        // Clearing the cached root name makes getRootListName read the current docbase again.
        m_strRootName = null;
        initControls();
    }

    private boolean isPresetSelectorApplicable()
    {
        return m_bPresetSelectorApplicable;
    }

    protected Selector getPresetSelector()
    {
        return null;
    }

    protected String updateControlsFromPath(String path, String objectId)
    {
        // The view definition runs first, because it clears and re-adds the where clauses that the
        // statement below must include.
        updateControlsFromViewDef(path, objectId);
        LocatorQuery locatorquery = getQuery();
        locatorquery.setFlatListEnabled(isFlatListEnabled());
        String containerPath;
        if(isFlatListEnabled())
        {
            containerPath = null;
            setBreadcrumbPath(getRootListName());
        } else
        {
            // The query gets the stripped path, and the breadcrumb is rebuilt from the query's
            // container path; for example "Repo" plus "/Cab" gives "Repo/Cab".
            path = stripRootPath(path);
            locatorquery.setContainerPath(path, objectId);
            containerPath = locatorquery.getContainerPath();
            setBreadcrumbPath(getRootListName() + containerPath);
        }
        locatorquery.setNameStartsWith(getNameStartsWith());
        // The container path is stored in session for the next visit; in flat-list mode it is
        // null, which removes the stored value.
        setPreviousContainerNavigated(containerPath);
        String queryStatement = getQueryStatement();
        if(Trace.PRESET)
            Trace.println("ObjectLocator::queryStatement : " + queryStatement);
        Datagrid datagrid = (Datagrid)getControl(ADDOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
        datagrid.getDataProvider().setQuery(queryStatement);
        if(m_customAttrs != null)
            setCustomAttributesToDataGrid(ADDOBJECT_GRID);
        // Up-one-level and new-folder are enabled only inside a container, not at the root or in a
        // flat list.
        boolean isInContainer = false;
        if(containerPath != null && containerPath.length() > 0)
            isInContainer = true;
        Button button = (Button)getControl(UPONELEVEL_BUTTON, com.seldevia.web.form.control.Button.class);
        if(button != null && button.isVisible())
            button.setEnabled(isInContainer);
        ActionImage actionimage = (ActionImage)getControl(NEWFOLDER, com.seldevia.web.formext.control.action.ActionImage.class);
        if(actionimage != null && actionimage.isVisible())
            actionimage.setEnabled(isInContainer);
        return containerPath;
    }

    protected String getPresetItemId()
    {
        return null;
    }

    /**
     * Text equal to the prompt stored in the hidden field counts as no filter. Other text is
     * trimmed, so "  ab " gives "ab", and blank text gives null.
     */
    protected String getNameStartsWith()
    {
        PromptedText promptedtext = (PromptedText)getControl(NAMEFILTERSTRING, com.seldevia.web.form.control.PromptedText.class);
        String prefix = promptedtext.getValue();
        Hidden hidden = (Hidden)getControl(HIDDEN_NAMEFILTERSTRING, com.seldevia.web.form.control.Hidden.class);
        if(prefix != null)
        {
            if(prefix.equals(hidden.getValue()))
            {
                prefix = null;
            } else
            {
                prefix = prefix.trim();
                if(prefix.length() < 1)
                    prefix = null;
            }
        }
        return prefix;
    }

    protected void clearNameStartsWith()
    {
        PromptedText promptedtext = (PromptedText)getControl(NAMEFILTERSTRING, com.seldevia.web.form.control.PromptedText.class);
        promptedtext.setValue("");
    }

    /**
     * Drops the first path segment: "/Repo/Cab" and "Repo/Cab" both give "/Cab". Null, "/", "Repo"
     * and "/Repo" give "". The result is never null.
     */
    protected String stripRootPath(String path)
    {
        String strippedPath;
        if(path == null || path.length() <= 1 || path.indexOf('/', 1) == -1)
            strippedPath = "";
        else
            strippedPath = path.substring(path.indexOf('/', 1));
        return strippedPath;
    }

    /**
     * A column whose value is null or "true" is always shown; "singleselect" and "multiselect"
     * columns are shown only in that mode. Repeated attributes collapse in the set.
     */
    protected void processConfig()
    {
        processViewConfig();
        IConfigElement columnsElement = lookupElement("columns");
        if(columnsElement != null)
        {
            HashSet hashset = new HashSet(5);
            for(Iterator iterator = columnsElement.getChildElements("column"); iterator.hasNext();)
            {
                IConfigElement columnElement = (IConfigElement)iterator.next();
                String columnMode = columnElement.getValue();
                boolean isMultiSelect = isMultiSelectEnabled();
                if(columnMode == null || columnMode.equalsIgnoreCase("true") || !isMultiSelect && columnMode.equalsIgnoreCase("singleselect") || isMultiSelect && columnMode.equalsIgnoreCase("multiselect"))
                    hashset.add(columnElement.getAttributeValue("attribute"));
            }

            int visibleCount = hashset.size();
            // With no columns, m_strVisibleAttribute stays null, but both grids still get the
            // empty column set.
            if(visibleCount > 0)
            {
                m_strVisibleAttribute = new String[visibleCount];
                hashset.toArray(m_strVisibleAttribute);
            }
            Datagrid datagrid = (Datagrid)getControl(ADDOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
            datagrid.setVisibleColumns(hashset);
            datagrid = (Datagrid)getControl(REMOVEOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
            datagrid.setVisibleColumns(hashset);
        }
        IConfigElement objectTypeElement = lookupElement("objecttype");
        String objectType = null;
        if(objectTypeElement != null)
        {
            objectType = objectTypeElement.getValue();
            if(objectType != null && objectType.length() > 0)
                setInitialDocbaseType(objectType);
        }
        // Any value other than "false" (case-insensitive) makes containers selectable.
        IConfigElement containerSelectableElement = lookupElement("containerselectable");
        if(containerSelectableElement != null)
        {
            String containerSelectable = containerSelectableElement.getValue();
            if(containerSelectable != null && containerSelectable.equalsIgnoreCase("false"))
                setContainerSelectable(false);
            else
                setContainerSelectable(true);
        }
        // Only "true" enables the flat list; an element with any other value disables it.
        IConfigElement flatListElement = lookupElement("flatlist");
        if(flatListElement != null)
        {
            String flatList = flatListElement.getValue();
            if(flatList != null && flatList.equalsIgnoreCase("true"))
                setFlatListEnabled(true);
            else
                setFlatListEnabled(false);
        }
    }

    /**
     * Makes session keys specific to the docbase: the key is variableName + "\n" + docbase id. Failure to
     * read the id is rethrown unchecked.
     */
    protected String getDocbaseSessionVariableKey(String variableName)
    {
        // The docbase id comes from the current session, so the same name gives a different key in
        // each docbase.
        String s1 = null;
        String docbaseId = null;
        IDfSession idfsession = getDfSession();
        try
        {
            docbaseId = idfsession.getDocbaseId();
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to get docbase id", dfexception);
        }
        StringBuffer stringbuffer = new StringBuffer(32);
        stringbuffer.append(variableName).append("\n").append(docbaseId);
        return stringbuffer.toString();
    }

    protected String getInitialDocbaseType()
    {
        return m_strInitDocbaseType;
    }

    protected void setInitialDocbaseType(String docbaseType)
    {
        m_strInitDocbaseType = docbaseType;
    }

    protected void setContainerSelectable(boolean selectable)
    {
        m_fContainerSelectable = selectable;
    }

    protected boolean isContainerSelectable()
    {
        return m_fContainerSelectable;
    }

    public boolean isFlatListEnabled()
    {
        return m_fFlatlist;
    }

    /**
     * A flat list has no hierarchy, so the breadcrumb panel is hidden.
     */
    protected void setFlatListEnabled(boolean enabled)
    {
        m_fFlatlist = enabled;
        Panel panel = (Panel)getControl(PANEL_BREADCRUMB, com.seldevia.web.form.control.Panel.class);
        panel.setVisible(!enabled);
    }

    public boolean isMultiSelectEnabled()
    {
        return m_fMultiSelect;
    }

    /**
     * The remove panels are shown only in multi-select mode.
     */
    public void setMultiSelectEnabled(boolean enabled)
    {
        m_fMultiSelect = enabled;
        Panel panel = (Panel)getControl(REMOVEHEADER_PANEL, com.seldevia.web.form.control.Panel.class);
        panel.setVisible(enabled);
        panel = (Panel)getControl(REMOVEBODY_PANEL, com.seldevia.web.form.control.Panel.class);
        panel.setVisible(enabled);
    }

    public boolean isArrangeSelectionEnabled()
    {
        return m_fArrangeSelect;
    }

    /**
     * The arrange panels are null-checked, since a page may leave them out.
     */
    public void setArrangeSelectionEnabled(boolean enabled)
    {
        m_fArrangeSelect = enabled;
        Panel panel = null;
        panel = (Panel)getControl(ARRANGEHEADER_PANEL, com.seldevia.web.form.control.Panel.class);
        if(panel != null)
            panel.setVisible(enabled);
        panel = (Panel)getControl(ARRANGEBODY_PANEL, com.seldevia.web.form.control.Panel.class);
        if(panel != null)
            panel.setVisible(enabled);
    }

    /**
     * In iconwell mode the localized title is fetched on every call. Otherwise the current docbase
     * name is cached until onRefreshData resets it.
     */
    protected String getRootListName()
    {
        if(m_blnIsBreadcrumbIconwellMode)
            m_strRootName = getString("MSG_TITLE");
        else
        if(m_strRootName == null)
            m_strRootName = SessionManagerHttpBinding.getCurrentDocbase();
        return m_strRootName;
    }

    /**
     * Re-runs the listing for the breadcrumb path, using the id recorded for it; for example
     * "Repo/Cab/A" looks up "/Cab/A".
     */
    protected void updateQuery()
    {
        String path = getBreadcrumbPath();
        String folderPath = stripRootPath(path);
        String objectId = null;
        if(folderPath != null)
            objectId = (String)m_hashContainerPathToObjId.get(folderPath);
        updateControlsFromPath(path, objectId);
    }

    /**
     * Only "true" (case-insensitive) enables multi-select; a missing argument disables it.
     */
    private void processMultiSelectArgs(ArgumentList arglist)
    {
        String multiSelect = null;
        multiSelect = arglist.get("multiselect");
        setMultiSelectEnabled(multiSelect != null && multiSelect.equalsIgnoreCase("true"));
    }

    private void processArrangeSelectionArgs(ArgumentList arglist)
    {
        String arrangeSelect = null;
        arrangeSelect = arglist.get("arrangeselect");
        setArrangeSelectionEnabled(arrangeSelect != null && arrangeSelect.equalsIgnoreCase("true"));
    }

    /**
     * Unlike configuration, the flatlist argument is matched case-sensitively against "true".
     * Selected ids are only stored here, because the query does not exist yet.
     */
    private void processArgs(ArgumentList arglist)
    {
        String objectType = null;
        String folderId = arglist.get("folderId");
        if(folderId != null)
        {
            m_strInitFolderId = folderId;
            // The argument is removed once read.
            arglist.remove("folderId");
        }
        objectType = arglist.get("objecttype");
        if(objectType != null)
            m_strInitDocbaseType = objectType.trim();
        String flatList = arglist.get("flatlist");
        if(flatList != null)
            setFlatListEnabled(flatList.equals("true"));
        String selectedObjectIds = arglist.get("selectedobjectids");
        if(selectedObjectIds != null)
            setSelections(selectedObjectIds);
        // Iconwell mode comes from configuration, not from the arguments; a missing value means
        // off.
        Boolean iconwellMode = lookupBoolean(BREADCRUMBICONWELLMODE);
        if(iconwellMode != null && iconwellMode.booleanValue())
            setBreadcrumbIconwellMode(true);
        else
            setBreadcrumbIconwellMode(false);
    }

    /**
     * When the calling form is a preset editor container, the query gets no preset selector.
     */
    private void initPresetSelectorSetting(ArgumentList arglist)
    {
        Form form = getCallerForm();
        if(form instanceof IPresetEditorContainer)
            m_bPresetSelectorApplicable = false;
    }

    protected void processViewConfig()
    {
        IConfigElement viewsElement = lookupElement("views");
        if(viewsElement != null)
        {
            Iterator iterator = viewsElement.getChildElements("view");
            // the first view is the default for root, container and flat list
            if(iterator.hasNext())
            {
                QueryFilterSets defaultViewDef = new QueryFilterSets((IConfigElement)iterator.next());
                m_hashViewDefs.put("root", defaultViewDef);
                m_hashViewDefs.put("container", defaultViewDef);
                m_hashViewDefs.put("flatlist", defaultViewDef);
            }
            // Each later view replaces the default for every name in its applyto list, split on
            // commas or semicolons; for example, "root, flatlist" leaves "container" on the first
            // view.
            while(iterator.hasNext())
            {
                IConfigElement viewElement = (IConfigElement)iterator.next();
                QueryFilterSets viewDef = new QueryFilterSets(viewElement);
                String applyTo = viewElement.getAttributeValue("applyto");
                if(applyTo != null)
                {
                    StringTokenizer stringtokenizer = new StringTokenizer(applyTo, ",;");
                    while(stringtokenizer.hasMoreTokens())
                    {
                        String viewName = stringtokenizer.nextToken().trim();
                        if(viewName.length() > 0)
                            m_hashViewDefs.put(viewName, viewDef);
                    }
                }
            }

        }
    }

    /**
     * The key joins the prefix, the initial type and the docbase id. A null type is written as
     * "null" by string concatenation, so each type and docbase keeps its own entry.
     */
    protected String getPreviousContainerNavigated()
    {
        String containerPath = (String)SessionState.getAttribute(getDocbaseSessionVariableKey("previouscontainerchoosen\n" + getInitialDocbaseType()));
        return containerPath;
    }

    /**
     * A null or empty path removes the stored entry instead of storing an empty one.
     */
    protected void setPreviousContainerNavigated(String containerPath)
    {
        String sessionKey = getDocbaseSessionVariableKey("previouscontainerchoosen\n" + getInitialDocbaseType());
        if(containerPath == null || containerPath.length() == 0)
            SessionState.removeAttribute(sessionKey);
        else
            SessionState.setAttribute(sessionKey, containerPath);
    }

    /**
     * Copies the custom attribute set into an array in iteration order and hands it to the grid's
     * data provider.
     */
    protected void setCustomAttributesToDataGrid(String gridName)
    {
        String attributeNames[] = new String[m_customAttrs.size()];
        int i = 0;
        String attributeName;
        for(Iterator iterator = m_customAttrs.iterator(); iterator.hasNext(); attributeNames[i++] = attributeName)
            attributeName = (String)iterator.next();

        Datagrid datagrid = (Datagrid)getControl(gridName, com.seldevia.web.form.control.databound.Datagrid.class);
        datagrid.getDataProvider().setCustomAttributesInQuery(attributeNames);
    }

    /**
     * The set is created on first use, capped at 20 entries and stored in session; callers change
     * that stored object in place.
     */
    protected LocatorItemResultSet getRecentItemResultSet()
    {
        LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet)SessionState.getAttribute(getDocbaseSessionVariableKey("recentobjectschoosen\n" + getInitialDocbaseType()));
        if(locatoritemresultset == null)
        {
            locatoritemresultset = getQuery().createItemResultSet();
            locatoritemresultset.setMaxSize(20);
            SessionState.setAttribute(getDocbaseSessionVariableKey("recentobjectschoosen\n" + getInitialDocbaseType()), locatoritemresultset);
        }
        return locatoritemresultset;
    }

    protected void setPreferences()
    {
        // An Integer found under this configuration key becomes the page size of both grids; when
        // absent, both keep their own page size.
        Integer pageSize = getConfigLookup().lookupInteger("application.display.classic", new Context());
        if(pageSize != null)
        {
            Datagrid datagrid = (Datagrid)getControl(ADDOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
            datagrid.getDataProvider().setPageSize(pageSize);
            datagrid = (Datagrid)getControl(REMOVEOBJECT_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
            datagrid.getDataProvider().setPageSize(pageSize);
        }
    }

    /**
     * The container's breadcrumb takes precedence when the container implements
     * IBreadcrumbContainer. In that case null is returned if the container has no breadcrumb, even
     * though the local one exists.
     */
    protected String getBreadcrumbPath()
    {
        Control control = getContainer();
        if(control != null && (control instanceof IBreadcrumbContainer))
        {
            Breadcrumb breadcrumb = ((IBreadcrumbContainer)control).getBreadcrumb();
            String path;
            if(breadcrumb != null)
                path = breadcrumb.getValue();
            else
                path = null;
            return path;
        } else
        {
            Breadcrumb localBreadcrumb = (Breadcrumb)getControl(BREADCRUMB, com.seldevia.web.form.control.Breadcrumb.class);
            return localBreadcrumb.getValue();
        }
    }

    /**
     * The container's breadcrumb is wired to this component's onClickBreadcrumb so its clicks come
     * back here. The local breadcrumb is always written too, so both show the same path.
     */
    protected void setBreadcrumbPath(String path)
    {
        Control control = getContainer();
        if(control != null && (control instanceof IBreadcrumbContainer))
        {
            Breadcrumb breadcrumb = ((IBreadcrumbContainer)control).getBreadcrumb();
            if(breadcrumb != null)
            {
                breadcrumb.setEventHandler("onclick", "onClickBreadcrumb", this);
                breadcrumb.setValue(path);
            }
        }
        Breadcrumb localBreadcrumb = (Breadcrumb)getControl(BREADCRUMB, com.seldevia.web.form.control.Breadcrumb.class);
        localBreadcrumb.setValue(path);
    }

    // the name filter field is always created as a PromptedText, even when requested as Text
    public Control getControl(String name, int i, Class controlClass)
    {
        // The substitution applies only at index 0 and only when Text is requested.
        if(name != null && i == 0 && name.equals(NAMEFILTERSTRING) && controlClass.equals(com.seldevia.web.form.control.Text.class))
            controlClass = com.seldevia.web.form.control.PromptedText.class;
        return super.getControl(name, i, controlClass);
    }

    /**
     * Runs the query again for the current path, so the typed name prefix is applied.
     */
    public void onClickStartsWith(Control control, ArgumentList arglist)
    {
        onClickJumpTo(null, arglist);
    }

    protected Hashtable getHashContainerPathToObjId()
    {
        return m_hashContainerPathToObjId;
    }

    protected void setHashContainerPathToObjId(Hashtable hashtable)
    {
        m_hashContainerPathToObjId = hashtable;
    }

    public void restore()
    {
        // Writes back the start location captured in onInit; an empty value removes the stored
        // entry.
        setPreviousContainerNavigated(m_originalStartLocation);
    }

    /**
     * Intentionally does nothing.
     */
    public void restoreTemporary()
    {
    }

    /**
     * The session key joins this prefix with the initial type.
     */
    protected static final String CONTAINERPATH_SESSION_VAR = "previouscontainerchoosen";
    public static final String ADDOBJECT_GRID = "_add_objects";
    public static final String REMOVEOBJECT_GRID = "_remove_objects";
    public static final String BREADCRUMB = "_web_path";
    public static final String PANEL_BREADCRUMB = "_web_path_panel";
    public static final String ADDOBJIDS = "addobjectids";
    public static final String REMOVEOBJIDS = "removeobjectids";
    public static final String REMOVEHEADER_PANEL = "remove_header_panel";
    public static final String REMOVEBODY_PANEL = "remove_body_panel";
    public static final String ARRANGEHEADER_PANEL = "arrange_header_panel";
    public static final String ARRANGEBODY_PANEL = "arrange_body_panel";
    public static final String NAMEFILTERSTRING = "_name_fiterstring";
    public static final String HIDDEN_NAMEFILTERSTRING = "_hidden_name_fiterstring";
    public static final String NAMEFILTER_PANEL = "_name_fiterstring_panel";
    public static final String DROPDOWN_ATTRIBUTEFILTERS = "attributefilter";
    public static final String PANEL_ATTRIBUTEFILTERS = "attributefilter_panel";
    /**
     * Number of attribute filter drop-downs and panels, named with suffixes 0 to 2.
     */
    protected static final int MAX_DROPDOWN = 3;
    private String m_strVisibleAttribute[];
    private String m_strRootName;
    private boolean m_fFlatlist;
    private boolean m_fContainerSelectable;
    private boolean m_fMultiSelect;
    private boolean m_bPresetSelectorApplicable;
    private boolean m_blnIsBreadcrumbIconwellMode;
    public static final String BREADCRUMBICONWELLMODE = "breadcrumbiconwellmode";
    public static final String PAGE_VIEWEDITPROMPT = "vieweditprompt";
    private boolean m_fArrangeSelect;
    protected Hashtable m_hashViewDefs;
    /**
     * The view definition in use at the last call to updateControlsFromViewDef; compared by
     * identity.
     */
    private QueryFilterSets m_prevViewDef;
    String m_strInitDocbaseType;
    String m_strInitFolderId;
    /**
     * Null until getQuery first creates it.
     */
    LocatorQuery m_query;
    /**
     * The current selection; created empty by initControls when nothing was preset.
     */
    LocatorItemResultSet m_selectedItemSet;
    protected static final String RECENTOBJECTS_SESSION_VAR = "recentobjectschoosen";
    /**
     * Maps stripped paths such as "/Cab/A" to container ids; only ancestors of the current path
     * are kept.
     */
    private Hashtable m_hashContainerPathToObjId;
    /**
     * Ids passed in before the query existed, applied and cleared in onInit.
     */
    private String m_strInitialSelectedIds;
    private Set m_customAttrs;
    public static final String UPONELEVEL_BUTTON = "upOneLevelButton";
    public static final String NEWFOLDER = "newfolder";
    /**
     * Container path stored in session when onInit ran under test or recording.
     */
    private String m_originalStartLocation;
}
