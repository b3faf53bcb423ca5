/*
 * Owns a multiselect action list and writes the client-side tables and functions that let its row
 * checkboxes run actions on the selected items. renderStart clears the item list so that nested
 * ActionMultiselectCheckboxTag bodies can register their rows during the tag body. renderEnd then
 * sets the generic item, clears the stored selection and emits a script. The script holds the
 * action ids, a selection group per item, an action-by-item execute matrix, the generic-action
 * tables, deduplicated invocation settings, and two functions that post the chosen action id to
 * the server, one of them with the selection. The items are saved last, after every table has been
 * built from them.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ModalPopupService;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionInvocationPostProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspWriter;

public class ActionMultiselectTag extends ActionControlTag
{
    /**
     * Both comma-separated attribute strings are reset after the superclass, so a reused instance
     * starts with no selection arguments.
     */
    public void release()
    {
        super.release();
        m_strSelectionArgs = null;
        m_strSelectionGroupArgs = null;
    }

    public void setSelectionargs(String selectionArgs)
    {
        m_strSelectionArgs = selectionArgs;
    }

    public void setSelectiongroupargs(String selectionGroupArgs)
    {
        m_strSelectionGroupArgs = selectionGroupArgs;
    }

    /**
     * Each attribute is split on commas, each token is trimmed, and empty tokens are dropped. For
     * example, "a, b,,a" yields the set {a, b}, since the HashSet collapses duplicates and keeps
     * no order. An unset attribute leaves the control's existing set untouched.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        ActionMultiselect actionmultiselect = (ActionMultiselect)control;
        if(m_strSelectionArgs != null)
        {
            Set set = new HashSet(7);
            for(StringTokenizer stringtokenizer = new StringTokenizer(m_strSelectionArgs, ","); stringtokenizer.hasMoreTokens();)
            {
                String arg = stringtokenizer.nextToken().trim();
                if(arg.length() > 0)
                    set.add(arg);
            }

            actionmultiselect.setSelectionArgs(set);
        }
        if(m_strSelectionGroupArgs != null)
        {
            Set groupSet = new HashSet(7);
            for(StringTokenizer groupTokenizer = new StringTokenizer(m_strSelectionGroupArgs, ","); groupTokenizer.hasMoreTokens();)
            {
                String groupArg = groupTokenizer.nextToken().trim();
                if(groupArg.length() > 0)
                    groupSet.add(groupArg);
            }

            actionmultiselect.setSelectionGroupArgs(groupSet);
        }
    }

    protected Class getControlClass()
    {
        return ActionMultiselect.class;
    }

    /**
     * Clearing here, before the body runs, makes the first checkbox tag see a count of 1 after
     * registering, which gives it index 0.
     */
    protected void renderStart(JspWriter jspwriter)
        throws IOException
    {
        ActionMultiselect actionmultiselect = (ActionMultiselect)getControl();
        actionmultiselect.clearMultiselectItems();
    }

    protected void renderEnd(JspWriter jspwriter)
        throws IOException
    {
        ActionMultiselect actionmultiselect = (ActionMultiselect)getControl();
        // Order matters. The generic item comes from this tag's event arguments, and the selection
        // is cleared before the tables are computed from the items registered during the body.
        actionmultiselect.setGenericItem(getEventArgs());
        actionmultiselect.clearMultiselectSelection();
        StringBuffer stringbuffer = new StringBuffer(4096);
        // Client-side tables describing which actions can run on which selected items
        stringbuffer.append("<script>");
        String actionIds[] = ActionMultiselect.getMultiselectActions();
        ActionService.ActionDef actionDefTable[][] = actionmultiselect.getMultiselectActionDefTable();
        int itemCount;
        // With no multiselect actions, the three arrays are still declared empty so client code
        // always finds the variables defined.
        if(actionIds == null || actionIds.length == 0)
        {
            stringbuffer.append("multiselectActionIdTbl=[];multiselectGroupTbl=[];multiselectActionExecuteTbl=[];");
        } else
        {
            int executeTable[][] = actionmultiselect.getMultiselectActionExecuteTable(actionDefTable);
            int actionCount = actionIds.length;
            // The item count is read from row 0 of the execute table. In the loops below, rows are
            // indexed by action and columns by item.
            itemCount = executeTable[0].length;
            stringbuffer.append("multiselectActionIdTbl=[");
            for(int i = 0; i < actionCount; i++)
            {
                if(i > 0)
                    stringbuffer.append(',');
                stringbuffer.append('"');
                stringbuffer.append(actionIds[i]);
                stringbuffer.append('"');
            }

            stringbuffer.append("];");
            // Emits one selection-group value per item, in registration order.
            int selectionGroupTable[] = actionmultiselect.getMultiselectActionSelectionGroupTable();
            stringbuffer.append("multiselectGroupTbl=[");
            for(int i = 0; i < itemCount; i++)
            {
                if(i > 0)
                    stringbuffer.append(',');
                stringbuffer.append(selectionGroupTable[i]);
            }

            stringbuffer.append("];");
            // Emits a nested array with one inner array per action. For example, 2 actions over 3
            // items give [[a,b,c],[d,e,f]], where each value is executeTable[action][item].
            stringbuffer.append("multiselectActionExecuteTbl=[");
            for(int i = 0; i < actionCount; i++)
            {
                if(i > 0)
                    stringbuffer.append(',');
                stringbuffer.append('[');
                for(int j = 0; j < itemCount; j++)
                {
                    if(j > 0)
                        stringbuffer.append(',');
                    stringbuffer.append(Integer.toString(executeTable[i][j]));
                }

                stringbuffer.append(']');
            }

            stringbuffer.append("];");
        }
        // actionIds is reused for the generic action ids. A null result gives empty generic
        // tables, and an empty array does too.
        actionIds = ActionMultiselect.getGenericActions();
        if(actionIds != null)
        {
            int genericExecuteTable[] = actionmultiselect.getGenericActionExecuteTable();
            int genericCount = actionIds.length;
            stringbuffer.append("genericActionIdTbl=[");
            for(int i = 0; i < genericCount; i++)
            {
                if(i > 0)
                    stringbuffer.append(',');
                stringbuffer.append('"');
                stringbuffer.append(actionIds[i]);
                stringbuffer.append('"');
            }

            stringbuffer.append("];");
            stringbuffer.append("genericActionExecuteTbl=[");
            for(int i = 0; i < genericCount; i++)
            {
                if(i > 0)
                    stringbuffer.append(',');
                stringbuffer.append(Integer.toString(genericExecuteTable[i]));
            }

            stringbuffer.append("];");
        } else
        {
            stringbuffer.append("genericActionIdTbl=[];genericActionExecuteTbl=[];");
        }
        // The invocation tables are emitted here, before the post functions, using the
        // actionDefTable fetched above.
        renderInvocationProperties(stringbuffer, actionDefTable);
        // The generated function reads the current selection on the client and builds JSON request
        // prefs only when a non-empty callback is passed. It enters modal popup mode only when the
        // flag is exactly the string "true".
        stringbuffer.append("\nfunction postMultiselectActionEvent(strActionId,callbackFunc,strUseModalPopup,strPopupWindowSize,strRefreshParentWindow){");
        stringbuffer.append("var strSelection = getMultiselectSelection();");
        stringbuffer.append("var prefs = null;");
        stringbuffer.append("if(typeof callbackFunc != 'undefined' && callbackFunc != null && callbackFunc != '')");
        stringbuffer.append("{");
        stringbuffer.append("prefs = makePrefs({\"type\":InlineRequestType.JSON, \"callback\":makeActionCallback(callbackFunc)});");
        stringbuffer.append("}");
        stringbuffer.append("if(strUseModalPopup === \"true\")");
        stringbuffer.append("{");
        stringbuffer.append("beginModalPopupMode").append("(null,'").append(getForm().getTopForm().getElementName()).append("',strPopupWindowSize,strRefreshParentWindow);");
        stringbuffer.append("}");
        // The control returned for the empty event name supplies the handler element name that
        // both generated functions post.
        Control eventHandler = actionmultiselect.getEventHandler("");
        AbstractEnvironment abstractenvironment = EnvironmentService.getEnvironment();
        String postMethodName = "postServerEvent2";
        // When the environment renders with pre-processing, the post function name is namespaced
        // so the script calls that environment's copy. Otherwise the plain name is used.
        if(abstractenvironment != null && (abstractenvironment instanceof IRender) && ((IRender)abstractenvironment).preProcess())
            postMethodName = ((IRender)abstractenvironment).namespaceJsMethodName(postMethodName);
        // The posted event is "onaction" with an "action" argument holding the action id and a
        // "selection" argument holding the client selection string.
        stringbuffer.append("safeCall").append('(').append(postMethodName).append(",'").append(getForm().getTopForm().getElementName()).append("',").append("prefs").append(",'").append(actionmultiselect.getElementName()).append("','").append(eventHandler.getElementName()).append("','").append("onaction").append("','").append("action").append("',strActionId,'").append("selection").append("',strSelection);");
        stringbuffer.append('}');
        // This matches the multiselect function except that no selection is read or posted, only
        // the action id.
        stringbuffer.append("\nfunction postGenericActionEvent(strActionId,callbackFunc,strUseModalPopup,strPopupWindowSize,strRefreshParentWindow){");
        stringbuffer.append("var prefs = null;");
        stringbuffer.append("if(typeof callbackFunc != 'undefined' && callbackFunc != null && callbackFunc != '')");
        stringbuffer.append("{");
        stringbuffer.append("prefs = makePrefs({\"type\":InlineRequestType.JSON, \"callback\":makeActionCallback(callbackFunc)});");
        stringbuffer.append("}");
        stringbuffer.append("if(strUseModalPopup === \"true\")");
        stringbuffer.append("{");
        stringbuffer.append("beginModalPopupMode").append("(null,'").append(getForm().getTopForm().getElementName()).append("',strPopupWindowSize,strRefreshParentWindow);");
        stringbuffer.append("}");
        stringbuffer.append("safeCall").append('(').append(postMethodName).append(",'").append(getForm().getTopForm().getElementName()).append("',").append("prefs").append(",'").append(actionmultiselect.getElementName()).append("','").append(eventHandler.getElementName()).append("','").append("onaction").append("','").append("action").append("',strActionId);");
        stringbuffer.append('}');
        // Queues the updateDynamicControls client event on the form with an empty argument list.
        getForm().setClientEvent("updateDynamicControls", new ArgumentList());
        stringbuffer.append("</script>");
        // The current page index travels back in a hidden field whose name and id come from
        // renderNameAndId with the "pageindex" suffix.
        stringbuffer.append("<input type='hidden' ").append(renderNameAndId("pageindex")).append(" value='").append(actionmultiselect.getPageIndex()).append("'>");
        // The items registered during this render are saved only after every table has been built
        // from them.
        actionmultiselect.saveMultiselectItems();
        jspwriter.print(stringbuffer.toString());
    }

    /**
     * Writes the window-size and refresh-parent value lists first. It then collapses each action's
     * invocation settings into availableActionInvocationSettings and emits, per action, an index
     * into that list. For example, if three generic actions have settings A, B and A, the list
     * becomes [A, B] and genericActionInvocationTbl becomes [0,1,0].
     */
    private void renderInvocationProperties(StringBuffer stringbuffer, ActionService.ActionDef actionDefTable[][])
        throws IOException
    {
        List windowSizeList = ModalPopupService.getModalPopupWindowSizeList();
        renderInvocationValueArray(stringbuffer, "wdk.DYNAMICACTION.INVOCATION_MODALPOPUPWINDOWSIZE", windowSizeList);
        renderInvocationValueArray(stringbuffer, "wdk.DYNAMICACTION.INVOCATION_REFRESHPARENTWINDOW", ModalPopupService.getRefreshParentWindowList());
        boolean modalPopupAllowed = ModalPopupService.isModalPopupAllowed();
        ActionMultiselect actionmultiselect = (ActionMultiselect)getControl();
        // Distinct invocation settings; the tables below hold indexes into this list
        ArrayList arraylist = new ArrayList(10);
        ActionService.ActionDef genericActionDefTable[] = actionmultiselect.getGenericActionDefTable();
        int genericInvocationTable[] = null;
        if(genericActionDefTable != null)
        {
            genericInvocationTable = new int[genericActionDefTable.length];
            for(int i = 0; i < genericActionDefTable.length; i++)
            {
                // Generic actions have no per-item arguments, so their post processors receive
                // null.
                ActionInvocationInfo invocationInfo = new ActionInvocationInfo(genericActionDefTable[i], null, modalPopupAllowed, windowSizeList);
                // indexOf uses ActionInvocationInfo.equals, which compares only the three codes,
                // so actions with identical settings share one entry. The lookup is linear in the
                // number of distinct settings.
                int index = arraylist.indexOf(invocationInfo);
                if(index < 0)
                {
                    index = arraylist.size();
                    arraylist.add(invocationInfo);
                }
                genericInvocationTable[i] = index;
            }

        }
        int multiselectInvocationTable[][] = (int[][])null;
        if(actionDefTable != null && actionDefTable.length > 0)
        {
            // The matrix is sized from the length of row 0, while the loops below use each row's
            // own length.
            multiselectInvocationTable = new int[actionDefTable.length][actionDefTable[0].length];
            for(int i = 0; i < actionDefTable.length; i++)
            {
                for(int j = 0; j < actionDefTable[i].length; j++)
                {
                    // Item j's arguments are passed to the post processors, so one action can get
                    // different settings for different items.
                    ActionInvocationInfo invocationInfo = new ActionInvocationInfo(actionDefTable[i][j], actionmultiselect.getMultiselectItemArgs()[j], modalPopupAllowed, windowSizeList);
                    int index = arraylist.indexOf(invocationInfo);
                    if(index < 0)
                    {
                        index = arraylist.size();
                        arraylist.add(invocationInfo);
                    }
                    multiselectInvocationTable[i][j] = index;
                }

            }

        }
        stringbuffer.append("\navailableActionInvocationSettings=[");
        for(int i = 0; i < arraylist.size(); i++)
        {
            if(i > 0)
                stringbuffer.append(',');
            ActionInvocationInfo invocationInfo = (ActionInvocationInfo)arraylist.get(i);
            // Each entry is the triple [use modal popup as 0 or 1, window size index, refresh
            // parent index]. An index is -1 when the value was not found in its list.
            stringbuffer.append('[').append(invocationInfo.m_nUseModalPopupCode).append(',').append(invocationInfo.m_nModalPopupWindowSizeCode).append(',').append(invocationInfo.m_nRefreshParentWindowCode).append("]");
        }

        stringbuffer.append("];");
        stringbuffer.append("\ngenericActionInvocationTbl=[");
        if(genericInvocationTable != null)
        {
            for(int i = 0; i < genericInvocationTable.length; i++)
            {
                if(i > 0)
                    stringbuffer.append(',');
                stringbuffer.append(genericInvocationTable[i]);
            }

        }
        stringbuffer.append("];");
        // The rows are emitted in the same action-by-item order as multiselectActionExecuteTbl, so
        // the client can use the same indexes for both tables.
        stringbuffer.append("\nmultiselectActionInvocationTbl=[");
        if(multiselectInvocationTable != null)
        {
            for(int i = 0; i < actionDefTable.length; i++)
            {
                if(i > 0)
                    stringbuffer.append(',');
                stringbuffer.append("[");
                for(int j = 0; j < actionDefTable[i].length; j++)
                {
                    if(j > 0)
                        stringbuffer.append(',');
                    stringbuffer.append(multiselectInvocationTable[i][j]);
                }

                stringbuffer.append("]");
            }

        }
        stringbuffer.append("];\n");
    }

    /**
     * Wraps each element's string form in single quotes without escaping. An empty list yields
     * "name=[];".
     */
    private void renderInvocationValueArray(StringBuffer stringbuffer, String variableName, List list)
        throws IOException
    {
        stringbuffer.append(variableName).append("=[");
        for(int i = 0; i < list.size(); i++)
        {
            if(i > 0)
                stringbuffer.append(',');
            stringbuffer.append("'");
            stringbuffer.append(list.get(i));
            stringbuffer.append("'");
        }

        stringbuffer.append("];");
    }

    public ActionMultiselectTag()
    {
        m_strSelectionArgs = null;
        m_strSelectionGroupArgs = null;
    }

    private String m_strSelectionArgs;
    private String m_strSelectionGroupArgs;

    /**
     * Holds the three client codes for one action invocation. The defaults are no modal popup, the
     * index of "medium" among the window sizes, and the index of "always" among the refresh
     * values. They are replaced only when an action def exists and modal popups are allowed.
     */
    private static class ActionInvocationInfo
    {

        private ActionInvocationInfo(ActionService.ActionDef actiondef, ArgumentList argumentlist, boolean modalPopupAllowed, List windowSizeList)
        {
            m_nRefreshParentWindowCode = ModalPopupService.getRefreshParentWindowList().indexOf("always");
            m_nUseModalPopupCode = 0;
            m_nModalPopupWindowSizeCode = windowSizeList.indexOf("medium");
            if(actiondef != null && modalPopupAllowed)
            {
                setValues(actiondef.getUseModalPopup(), actiondef.getModalPopupWindowSize(), actiondef.getRefreshParentWindow(), windowSizeList);
                if(modalPopupAllowed)
                {
                    List postProcessors = actiondef.getActionInvocationPostProcessors();
                    if(postProcessors != null)
                    {
                        // Each post processor may adjust the properties produced by the previous one
                        IActionInvocationPostProcessor.ModalPopupProperties modalpopupproperties = new IActionInvocationPostProcessor.ModalPopupProperties(actiondef.getUseModalPopup(), actiondef.getModalPopupWindowSize(), actiondef.getRefreshParentWindow());
                        IActionInvocationPostProcessor iactioninvocationpostprocessor;
                        // The update clause of the for loop applies the processor just fetched in
                        // the body. Each processor therefore receives the properties returned by
                        // the one before it, and the final result replaces the values taken from
                        // the action def.
                        for(Iterator iterator = postProcessors.iterator(); iterator.hasNext(); modalpopupproperties = iactioninvocationpostprocessor.getModalPopupProperties(modalpopupproperties, actiondef, argumentlist))
                            iactioninvocationpostprocessor = (IActionInvocationPostProcessor)iterator.next();

                        setValues(modalpopupproperties.getUseModalPopup(), modalpopupproperties.getModalPopupWindowSize(), modalpopupproperties.getRefreshParentWindow(), windowSizeList);
                    }
                }
            }
        }

        /**
         * The window size and refresh values become their positions in their lists, and any value
         * not present becomes -1.
         */
        private void setValues(boolean useModalPopup, String windowSize, String refreshParentWindow, List windowSizeList)
        {
            m_nModalPopupWindowSizeCode = windowSizeList.indexOf(windowSize);
            m_nRefreshParentWindowCode = ModalPopupService.getRefreshParentWindowList().indexOf(refreshParentWindow);
            if(useModalPopup)
                m_nUseModalPopupCode = 1;
            else
                m_nUseModalPopupCode = 0;
            // For example, a window size code of 1 and a refresh code of 2 give 1 + 2 + 2 = 5.
            // m_nHashCode is set only here, so an instance that keeps its defaults hashes to 0.
            m_nHashCode = m_nModalPopupWindowSizeCode + m_nRefreshParentWindowCode + m_nRefreshParentWindowCode;
        }

        public int hashCode()
        {
            return m_nHashCode;
        }

        /**
         * Only the three codes are compared, not the action def. This is what lets
         * renderInvocationProperties share one settings entry across different actions.
         */
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(!(obj instanceof ActionInvocationInfo))
            {
                return false;
            } else
            {
                ActionInvocationInfo actioninvocationinfo = (ActionInvocationInfo)obj;
                return m_nModalPopupWindowSizeCode == actioninvocationinfo.m_nModalPopupWindowSizeCode && m_nUseModalPopupCode == actioninvocationinfo.m_nUseModalPopupCode && m_nRefreshParentWindowCode == actioninvocationinfo.m_nRefreshParentWindowCode;
            }
        }

        int m_nHashCode;
        private int m_nModalPopupWindowSizeCode;
        private int m_nRefreshParentWindowCode;
        private int m_nUseModalPopupCode;


    }

}
