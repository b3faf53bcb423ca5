/*
 * Tracks the rows of a multiselect list, page by page, and works out which actions can run on
 * them. Row argument lists collect in a current-page buffer through addMultiselectItem.
 * clearMultiselectItems starts a new page number, and saveMultiselectItems stores the buffer under
 * that number in a bounded, insertion-ordered history. updateStateFromRequest can then swap an
 * earlier page's rows back in when a request names that page. Selected rows are keyed by an
 * identifier joined from the configured selection arguments. Action names live in two
 * session-scoped lists without duplicates, and the table methods evaluate those actions against
 * each buffered row or against the single generic item.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.ActionService.ActionDef;
import com.seldevia.web.formext.action.RequiredArgumentException;
import com.seldevia.web.formext.config.BoundedContextCache;
import com.seldevia.web.formext.config.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

public final class ActionMultiselect extends ActionControl
{

    /**
     * Both page numbers start at -1, so the first clearMultiselectItems moves the counter to page
     * 0. The selection key defaults to objectId, contentType and pageModifier. The group argument
     * set stays null until setSelectionGroupArgs is called.
     */
    public ActionMultiselect()
    {
        m_pageCounter = -1;
        m_pageIndex = -1;
        m_pageItemArguments = null;
        m_itemArgs = new ArrayList(25);
        m_genericItemArgs = null;
        m_selectionArgs = null;
        m_selectionGroupArgs = null;
        m_selectedItems = new HashSet();
        m_selectedItemsArgs = new ArrayList(25);
        m_selectionArgs = new HashSet();
        m_selectionArgs.add("objectId");
        m_selectionArgs.add("contentType");
        m_selectionArgs.add("pageModifier");
    }

    /**
     * Dynamic values 0 and 3 put the action in the generic list; any other value puts it in the
     * multiselect list. ActionList ignores a name it already holds, so registering the same action
     * name twice changes nothing.
     */
    public static void registerActionControl(ActionControl actionControl)
    {
        ActionList actionList = null;
        if(actionControl.getDynamic() != 0 && actionControl.getDynamic() != 3)
            actionList = getMultiselectActionList();
        else
            actionList = getGenericActionList();
        actionList.add(actionControl.getAction());
    }

    /**
     * Swaps in the row buffer and generic item of the page named by the request, so later table
     * lookups index the rows that page listed. Inline requests keep the current buffer. A missing
     * or unparsable index (-1) or the current index changes nothing, and an index no longer in the
     * history raises WrapperRuntimeException.
     */
    public void updateStateFromRequest()
    {
        int requestPageIndex = getRequestPageIndex();
        if(getForm().getFormRequest().isInlineRequest())
            return;
        if(requestPageIndex >= 0 && m_pageIndex != requestPageIndex)
        {
            Integer pageKey = Integer.valueOf(requestPageIndex);
            // When the request history size is positive, saveMultiselectItems keeps at most that
            // many pages, so an old page index may already have been evicted.
            if(!m_pageItemArguments.containsKey(pageKey))
                throw new WrapperRuntimeException("the requested page index is no longer available");
            PageItemArgument pageItemArgument = (PageItemArgument)m_pageItemArguments.get(pageKey);
            m_itemArgs = pageItemArgument.getItemArgument();
            m_genericItemArgs = pageItemArgument.getGenericItemArgument();
            m_pageIndex = requestPageIndex;
        }
    }

    /**
     * Saves the current buffer and generic item under the current page index, only if that index
     * is not stored yet; a later save for the same index leaves the entry as it is. The entry
     * holds the live list, so rows added to this page afterwards also appear in it, until
     * clearMultiselectItems installs a new list.
     */
    void saveMultiselectItems()
    {
        if(m_pageItemArguments == null)
            m_pageItemArguments = new LinkedHashMap();
        Integer pageKey = Integer.valueOf(m_pageIndex);
        if(!m_pageItemArguments.containsKey(pageKey))
        {
            // drop the oldest saved page once the request history is full
            int historySize = FormProcessor.getRequestHistorySize();
            // The map is a LinkedHashMap, so the first key is the oldest page. With a history size
            // of 3 and pages 0, 1 and 2 saved, saving page 3 first removes page 0. A size of zero
            // or less disables eviction.
            if(historySize > 0 && m_pageItemArguments.size() >= historySize)
            {
                Object firstKey = m_pageItemArguments.keySet().iterator().next();
                m_pageItemArguments.remove(firstKey);
            }
            PageItemArgument pageItemArgument = new PageItemArgument(m_itemArgs, m_genericItemArgs);
            m_pageItemArguments.put(pageKey, pageItemArgument);
        }
    }

    /**
     * The position the row takes in the buffer is its item index in every table this class builds.
     */
    public void addMultiselectItem(ArgumentList argumentlist)
    {
        m_itemArgs.add(argumentlist);
    }

    /**
     * Copies the buffer into a new array in insertion order; an empty page gives a zero-length
     * array.
     */
    public ArgumentList[] getMultiselectItemArgs()
    {
        ArgumentList itemArgs[] = new ArgumentList[m_itemArgs.size()];
        for(int i = 0; i < m_itemArgs.size(); i++)
            itemArgs[i] = (ArgumentList)m_itemArgs.get(i);

        return itemArgs;
    }

    /**
     * The HashSet add returns false for an identifier already present, so a second row with the
     * same identifier is not appended again. A row that has none of the selection arguments gets
     * an empty identifier and is ignored.
     */
    public void selectMultiselectItem(ArgumentList argumentlist)
    {
        String selectionId = getItemSelectionIdentifier(argumentlist);
        if(selectionId != null && selectionId.length() > 0 && m_selectedItems.add(selectionId))
            m_selectedItemsArgs.add(argumentlist);
    }

    /**
     * Equals the length of the selected-argument list, because both grow only together in
     * selectMultiselectItem.
     */
    public int getSelectedMultiselectItemSize()
    {
        return m_selectedItems.size();
    }

    /**
     * Returns the live set, so changing it changes how the next identifiers are built.
     */
    public Set getSelectionArgs()
    {
        return m_selectionArgs;
    }

    /**
     * A null argument installs an empty set; after that every identifier is empty and no row can
     * be selected.
     */
    public void setSelectionArgs(Set selectionArgs)
    {
        if(selectionArgs == null)
            m_selectionArgs = new HashSet();
        else
            m_selectionArgs = selectionArgs;
    }

    public Set getSelectionGroupArgs()
    {
        return m_selectionGroupArgs;
    }

    /**
     * A null argument installs an empty set. Every row then gets the empty group identifier, which
     * getMultiselectActionSelectionGroupTable numbers as group 1, not 0.
     */
    public void setSelectionGroupArgs(Set selectionGroupArgs)
    {
        if(selectionGroupArgs == null)
            m_selectionGroupArgs = new HashSet();
        else
            m_selectionGroupArgs = selectionGroupArgs;
    }

    /**
     * Shallow ArrayList clone: callers can reorder or trim the copy without touching the stored
     * list, but they share its ArgumentList elements.
     */
    public List getSelectedItemsArgs()
    {
        return (ArrayList)m_selectedItemsArgs.clone();
    }

    /**
     * Names in registration order from the session-wide list; the empty list is created in the
     * session if none exists yet.
     */
    protected static String[] getMultiselectActions()
    {
        ActionList actionList = getMultiselectActionList();
        String actions[] = new String[actionList.size()];
        for(int i = 0; i < actionList.size(); i++)
            actions[i] = actionList.get(i);

        return actions;
    }

    /**
     * Same as getMultiselectActions, but for the generic action list.
     */
    protected static String[] getGenericActions()
    {
        ActionList actionList = getGenericActionList();
        String actions[] = new String[actionList.size()];
        for(int i = 0; i < actionList.size(); i++)
            actions[i] = actionList.get(i);

        return actions;
    }

    protected static int getGenericActionCount()
    {
        return getGenericActionList().size();
    }

    protected static int getMultiselectActionCount()
    {
        return getMultiselectActionList().size();
    }

    protected int getMultiselectItemCount()
    {
        return m_itemArgs.size();
    }

    /**
     * Uses the same identifier as selectMultiselectItem, so two rows that agree on every selection
     * argument count as one selection. An empty identifier is never reported as selected.
     */
    protected boolean isMultiselectItemSelected(ArgumentList argumentlist)
    {
        boolean isSelected = false;
        String selectionId = getItemSelectionIdentifier(argumentlist);
        if(selectionId != null && selectionId.length() > 0)
            isSelected = m_selectedItems.contains(selectionId);
        return isSelected;
    }

    /**
     * This item supplies the arguments for the generic action tables. clearMultiselectItems resets
     * it to null, and updateStateFromRequest restores it along with a saved page.
     */
    protected void setGenericItem(ArgumentList argumentlist)
    {
        m_genericItemArgs = argumentlist;
    }

    int getPageIndex()
    {
        return m_pageIndex;
    }

    /**
     * Starts a new page with an empty buffer and no generic item. On a normal request the counter
     * advances and becomes the current page index, so -1 becomes 0 on the first call and 0 becomes
     * 1 on the next. An inline request empties the buffer but keeps the page index unchanged.
     */
    protected void clearMultiselectItems()
    {
        m_itemArgs = new ArrayList(25);
        m_genericItemArgs = null;
        if(getForm().getFormRequest().isInlineRequest())
            return;
        m_pageCounter++;
        m_pageIndex = m_pageCounter;
    }

    /**
     * Reads the page index posted under this control's non-render element name. An absent, empty
     * or non-numeric value gives -1, which updateStateFromRequest treats as no page change.
     */
    private int getRequestPageIndex()
    {
        int pageIndex = -1;
        PageContext pagecontext = getPageContext();
        String pageIndexParam = pagecontext.getRequest().getParameter(getNonRenderElementName(PROPERTY_PAGEINDEX));
        if(pageIndexParam == null || pageIndexParam.length() == 0)
            return pageIndex;
        try
        {
            pageIndex = Integer.parseInt(pageIndexParam);
        }
        catch(NumberFormatException numberformatexception)
        {
            pageIndex = -1;
        }
        return pageIndex;
    }

    /**
     * Empties both collections together, keeping their sizes equal.
     */
    public void clearMultiselectSelection()
    {
        m_selectedItems.clear();
        m_selectedItemsArgs.clear();
    }

    /**
     * Null until setGenericItem is called for the current page, or after clearMultiselectItems.
     */
    public ArgumentList getGenericItemArgs()
    {
        return m_genericItemArgs;
    }

    /**
     * Turns already-resolved definitions into execute codes, indexed [action][item] like its
     * input. The item count is read from the first action row, so at least one action row is
     * needed, and column i is checked against buffered item i. A null definition, or a query that
     * throws RequiredArgumentException, leaves the cell ACTION_NOT_APPLICABLE.
     */
    protected int[][] getMultiselectActionExecuteTable(ActionDef actionDefs[][])
    {
        int actionCount = actionDefs.length;
        int itemCount = actionDefs[0].length;
        int executeTable[][] = new int[actionCount][itemCount];
        for(int i = 0; i < itemCount; i++)
        {
            ArgumentList argumentlist = (ArgumentList)m_itemArgs.get(i);
            for(int j = 0; j < actionCount; j++)
            {
                ActionDef actiondef = actionDefs[j][i];
                // 2 = not applicable, 1 = executable, 0 = not executable
                int executeCode = ACTION_NOT_APPLICABLE;
                if(actiondef != null)
                    try
                    {
                        if(ActionService.queryExecute(actiondef, argumentlist, null, getComponent()))
                            executeCode = ACTION_EXECUTABLE;
                        else
                            executeCode = ACTION_NOT_EXECUTABLE;
                    }
                    catch(RequiredArgumentException requiredargumentexception) { }
                executeTable[j][i] = executeCode;
            }

        }

        return executeTable;
    }

    /**
     * Resolves each session multiselect action for each buffered item and stores its execute code
     * at [action][item]; two actions and three items give a 2x3 array. Items form the outer loop,
     * so a single Context and cache setup per item serves all of the actions. A missing required
     * argument leaves that cell ACTION_NOT_APPLICABLE instead of failing the whole table.
     */
    protected int[][] getMultiselectActionExecuteTable()
    {
        ActionList actionList = getMultiselectActionList();
        int actionCount = actionList.size();
        int itemCount = m_itemArgs.size();
        int executeTable[][] = new int[actionCount][itemCount];
        boolean cacheStarted = false;
        try
        {
            // The outer finally ends the cache scope only when this call reports having started
            // it.
            cacheStarted = BoundedContextCache.conditionalStart();
            for(int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                ArgumentList argumentlist = (ArgumentList)m_itemArgs.get(itemIndex);
                boolean trackingStarted = false;
                try
                {
                    // Tracking is switched on only if it was off, and the flag makes the finally
                    // block switch it off only in that case, so tracking already on stays on.
                    if(!BoundedContextCache.getInstance().isContextTracked())
                    {
                        BoundedContextCache.getInstance().trackContext(true);
                        trackingStarted = true;
                    }
                    // Adds the contextInitialized marker and the preset caching argument to the
                    // stored item's list. The finally block runs the matching deinit step, so the
                    // marker is removed even when a lookup throws.
                    Context context = initContextCachingArg(argumentlist);
                    for(int actionIndex = 0; actionIndex < actionCount; actionIndex++)
                    {
                        ActionDef actiondef = ActionService.getActionDef(actionList.get(actionIndex), argumentlist, context);
                        int executeCode = ACTION_NOT_APPLICABLE;
                        if(actiondef != null)
                            try
                            {
                                if(ActionService.queryExecute(actiondef, argumentlist, null, getComponent()))
                                    executeCode = ACTION_EXECUTABLE;
                                else
                                    executeCode = ACTION_NOT_EXECUTABLE;
                            }
                            catch(RequiredArgumentException requiredargumentexception) { }
                        executeTable[actionIndex][itemIndex] = executeCode;
                    }

                }
                finally
                {
                    deinitContextCachingArg(argumentlist);
                    if(trackingStarted)
                        BoundedContextCache.getInstance().trackContext(false);
                }
            }

        }
        finally
        {
            if(cacheStarted)
                BoundedContextCache.end();
        }
        return executeTable;
    }

    /**
     * Uses the same traversal and cache handling as the execute table, but stores the resolved
     * ActionDef in each [action][item] cell, or null where getActionDef finds none. The result has
     * the shape the array overload of getMultiselectActionExecuteTable expects.
     */
    ActionDef[][] getMultiselectActionDefTable()
    {
        ActionList actionList = getMultiselectActionList();
        int actionCount = actionList.size();
        int itemCount = m_itemArgs.size();
        ActionDef actionDefs[][] = new ActionDef[actionCount][itemCount];
        boolean cacheStarted = false;
        try
        {
            cacheStarted = BoundedContextCache.conditionalStart();
            for(int itemIndex = 0; itemIndex < itemCount; itemIndex++)
            {
                ArgumentList argumentlist = (ArgumentList)m_itemArgs.get(itemIndex);
                boolean trackingStarted = false;
                try
                {
                    if(!BoundedContextCache.getInstance().isContextTracked())
                    {
                        BoundedContextCache.getInstance().trackContext(true);
                        trackingStarted = true;
                    }
                    Context context = initContextCachingArg(argumentlist);
                    for(int actionIndex = 0; actionIndex < actionCount; actionIndex++)
                    {
                        ActionDef actiondef = ActionService.getActionDef(actionList.get(actionIndex), argumentlist, context);
                        actionDefs[actionIndex][itemIndex] = actiondef;
                    }

                }
                finally
                {
                    deinitContextCachingArg(argumentlist);
                    if(trackingStarted)
                        BoundedContextCache.getInstance().trackContext(false);
                }
            }

        }
        finally
        {
            if(cacheStarted)
                BoundedContextCache.end();
        }
        return actionDefs;
    }

    /**
     * Evaluates each generic action once against the generic item and returns one code per action
     * in registration order. With no generic item set, a new empty ArgumentList is used, so the
     * context markers go onto that list and not onto any stored item.
     */
    protected int[] getGenericActionExecuteTable()
    {
        ActionList actionList = getGenericActionList();
        int actionCount = actionList.size();
        int executeTable[] = new int[actionCount];
        boolean cacheStarted = false;
        try
        {
            cacheStarted = BoundedContextCache.conditionalStart();
            ArgumentList argumentlist = m_genericItemArgs;
            if(argumentlist == null)
                argumentlist = new ArgumentList();
            Context context = null;
            boolean trackingStarted = false;
            try
            {
                if(!BoundedContextCache.getInstance().isContextTracked())
                {
                    BoundedContextCache.getInstance().trackContext(true);
                    trackingStarted = true;
                }
                context = initContextCachingArg(argumentlist);
                for(int j = 0; j < actionCount; j++)
                {
                    ActionDef actiondef = ActionService.getActionDef(actionList.get(j), argumentlist, context);
                    int executeCode = ACTION_NOT_APPLICABLE;
                    if(actiondef != null)
                        try
                        {
                            if(ActionService.queryExecute(actiondef, argumentlist, null, getComponent()))
                                executeCode = ACTION_EXECUTABLE;
                            else
                                executeCode = ACTION_NOT_EXECUTABLE;
                        }
                        catch(RequiredArgumentException requiredargumentexception) { }
                    executeTable[j] = executeCode;
                }

            }
            finally
            {
                deinitContextCachingArg(argumentlist);
                if(trackingStarted)
                    BoundedContextCache.getInstance().trackContext(false);
            }
        }
        finally
        {
            if(cacheStarted)
                BoundedContextCache.end();
        }
        return executeTable;
    }

    /**
     * Generic counterpart of getMultiselectActionDefTable: one ActionDef per generic action, or
     * null where none resolves for the generic item.
     */
    ActionDef[] getGenericActionDefTable()
    {
        ActionList actionList = getGenericActionList();
        int actionCount = actionList.size();
        ActionDef actionDefs[] = new ActionDef[actionCount];
        boolean cacheStarted = false;
        try
        {
            cacheStarted = BoundedContextCache.conditionalStart();
            ArgumentList argumentlist = m_genericItemArgs;
            if(argumentlist == null)
                argumentlist = new ArgumentList();
            Context context = null;
            boolean trackingStarted = false;
            try
            {
                if(!BoundedContextCache.getInstance().isContextTracked())
                {
                    BoundedContextCache.getInstance().trackContext(true);
                    trackingStarted = true;
                }
                context = initContextCachingArg(argumentlist);
                for(int j = 0; j < actionCount; j++)
                {
                    ActionDef actiondef = ActionService.getActionDef(actionList.get(j), argumentlist, context);
                    actionDefs[j] = actiondef;
                }

            }
            finally
            {
                deinitContextCachingArg(argumentlist);
                if(trackingStarted)
                    BoundedContextCache.getInstance().trackContext(false);
            }
        }
        finally
        {
            if(cacheStarted)
                BoundedContextCache.end();
        }
        return actionDefs;
    }

    /**
     * Numbers the buffered items by selection group, giving each distinct group identifier 1, 2, 3
     * and so on in first-seen order; identifiers a, b, a give 1, 2, 1.
     * getItemSelectionGroupIdentifier never returns null, so with no group arguments every item
     * gets the empty identifier and number 1, and the 0 fallback is never reached here.
     */
    protected int[] getMultiselectActionSelectionGroupTable()
    {
        int itemCount = m_itemArgs.size();
        String groupIds[] = new String[itemCount];
        Map map = new HashMap(itemCount);
        for(int j = 0; j < itemCount; j++)
        {
            String groupId = getItemSelectionGroupIdentifier((ArgumentList)m_itemArgs.get(j));
            if(groupId != null && map.get(groupId) == null)
                map.put(groupId, Integer.valueOf(map.size() + 1));
            groupIds[j] = groupId;
        }

        int groupTable[] = new int[itemCount];
        for(int k = 0; k < itemCount; k++)
        {
            Integer groupNumber = (Integer)map.get(groupIds[k]);
            groupTable[k] = groupNumber != null ? groupNumber.intValue() : 0;
        }

        return groupTable;
    }

    /**
     * Builds the lookup Context for one item, then adds the contextInitialized marker before
     * setting up the preset caching argument. deinitContextCachingArg undoes these two steps in
     * reverse order.
     */
    private static Context initContextCachingArg(ArgumentList argumentlist)
    {
        Context context = ActionService.makeContext(argumentlist);
        argumentlist.add("contextInitialized", "true");
        ActionService.initPresetCachingArg(context, argumentlist);
        return context;
    }

    private static void deinitContextCachingArg(ArgumentList argumentlist)
    {
        ActionService.deinitPresetCachingArg(argumentlist);
        argumentlist.remove("contextInitialized");
    }

    /**
     * Created lazily in the session, so every ActionMultiselect in one session reads and adds to
     * the same multiselect action list.
     */
    private static ActionList getMultiselectActionList()
    {
        ActionList actionList = (ActionList)SessionState.getAttribute(MULTISELECT_ACTIONLIST);
        if(actionList == null)
        {
            actionList = new ActionList();
            SessionState.setAttribute(MULTISELECT_ACTIONLIST, actionList);
        }
        return actionList;
    }

    private static ActionList getGenericActionList()
    {
        ActionList actionList = (ActionList)SessionState.getAttribute(GENERIC_ACTIONLIST);
        if(actionList == null)
        {
            actionList = new ActionList();
            SessionState.setAttribute(GENERIC_ACTIONLIST, actionList);
        }
        return actionList;
    }

    /**
     * Joins the values of the selection arguments the item has, with the delimiter between them,
     * and skips absent ones; the order follows the set's iteration order. With objectId x and
     * contentType t present and pageModifier absent, the result is x and t joined by the
     * delimiter. An item with none of the arguments, or a null set, gives the empty string.
     */
    private String getItemSelectionIdentifier(ArgumentList argumentlist)
    {
        StringBuffer stringbuffer = new StringBuffer(60);
        if(m_selectionArgs != null)
        {
            for(Iterator iterator = m_selectionArgs.iterator(); iterator.hasNext();)
            {
                String argValue = argumentlist.get((String)iterator.next());
                if(argValue != null)
                {
                    if(stringbuffer.length() > 0)
                        stringbuffer.append(SELECTION_IDENTIFIER_DELIMITER);
                    stringbuffer.append(argValue);
                }
            }

        }
        return stringbuffer.toString();
    }

    /**
     * Built the same way from the group arguments; while the group set is null the result is
     * always the empty string.
     */
    private String getItemSelectionGroupIdentifier(ArgumentList argumentlist)
    {
        StringBuffer stringbuffer = new StringBuffer(60);
        if(m_selectionGroupArgs != null)
        {
            for(Iterator iterator = m_selectionGroupArgs.iterator(); iterator.hasNext();)
            {
                String argValue = argumentlist.get((String)iterator.next());
                if(argValue != null)
                {
                    if(stringbuffer.length() > 0)
                        stringbuffer.append(SELECTION_IDENTIFIER_DELIMITER);
                    stringbuffer.append(argValue);
                }
            }

        }
        return stringbuffer.toString();
    }

    /**
     * Execute codes stored in the table cells.
     */
    private static final int ACTION_NOT_EXECUTABLE = 0;
    private static final int ACTION_EXECUTABLE = 1;
    private static final int ACTION_NOT_APPLICABLE = 2;
    public static final String ARGUMENT_ACTION = "action";
    public static final String ARGUMENT_SELECTION = "selection";
    public static final String EVENT_ONACTION = "onmultiselectaction";
    /**
     * Passed to getNonRenderElementName to name the request parameter that carries the page index.
     */
    static final String PROPERTY_PAGEINDEX = "pageindex";
    public static final String ACTIONS = "actions";
    /**
     * Session attribute keys of the two shared action lists.
     */
    public static final String MULTISELECT_ACTIONLIST = "multiselect_actionlist";
    public static final String GENERIC_ACTIONLIST = "generic_actionlist";
    /**
     * Separator placed between joined argument values in selection and group identifiers.
     */
    public static final String SELECTION_IDENTIFIER_DELIMITER = "###***#*";
    /**
     * Last page number handed out; only clearMultiselectItems advances it.
     */
    private int m_pageCounter;
    /**
     * Page whose rows are in m_itemArgs; -1 until the first page is started.
     */
    private int m_pageIndex;
    /**
     * Saved pages keyed by page index. It is created as a LinkedHashMap so that eviction removes
     * the oldest entry.
     */
    private HashMap m_pageItemArguments;
    /**
     * Rows of the current page in the order added; the item indexes in every table refer to this
     * list.
     */
    private List m_itemArgs;
    private ArgumentList m_genericItemArgs;
    private Set m_selectionArgs;
    private Set m_selectionGroupArgs;
    /**
     * Identifiers of the selected rows, kept in step with m_selectedItemsArgs so the arguments of
     * each selection are stored once.
     */
    private Set m_selectedItems;
    private ArrayList m_selectedItemsArgs;

    /**
     * Pairs a page's row list with its generic item so both are restored together. It keeps the
     * references it is given, not copies.
     */
    private static class PageItemArgument
        implements Serializable
    {

        public List getItemArgument()
        {
            return m_itemArgs;
        }

        public ArgumentList getGenericItemArgument()
        {
            return m_genericItemArgs;
        }

        public PageItemArgument(List itemArgs, ArgumentList genericItemArgs)
        {
            m_itemArgs = null;
            m_genericItemArgs = null;
            m_itemArgs = itemArgs;
            m_genericItemArgs = genericItemArgs;
        }

        private List m_itemArgs;
        private ArgumentList m_genericItemArgs;
    }


    /**
     * Keeps action names in first-registration order in the ArrayList and uses the map only to
     * reject duplicate names.
     */
    private static class ActionList
        implements Serializable
    {

        /**
         * A name already present is ignored, so earlier actions never change position.
         */
        public void add(String action)
        {
            if(m_actionsMap.get(action) == null)
            {
                m_actionsMap.put(action, action);
                m_actionsArray.add(action);
            }
        }

        public String get(int index)
        {
            return (String)m_actionsArray.get(index);
        }

        public int size()
        {
            return m_actionsArray.size();
        }

        private HashMap m_actionsMap;
        private ArrayList m_actionsArray;

        public ActionList()
        {
            m_actionsMap = new HashMap(59);
            m_actionsArray = new ArrayList(50);
        }
    }

}
