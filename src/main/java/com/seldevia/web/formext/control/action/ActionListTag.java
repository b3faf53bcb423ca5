/*
 * Renders an action list control as HTML for a JSP page and optionally builds a client-side "more
 * actions" menu script. Tag attributes are stored in fields and copied onto the ActionList control
 * in setControlProperties. renderEnd then looks up the "actionlist[id=...]" config element. It
 * uses a context built from the form's component context plus any event arguments that are
 * configured context names. It renders one action control tag per "action" child and adds a "more
 * actions" link when menus exist or the page runs in a portal. When the list is expanded, the menu
 * tree is turned recursively into script calls, and each return path of renderEnd clears the
 * expanded flag.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * ActionList tag renderer.
 *
 */
public abstract class ActionListTag extends ControlTag

{
    /**
     * HTML placed between controls when no column layout is used; null means nothing is written
     * between them.
     */
    private String m_strSeparator = null;
    private String m_strListId = null;
    /**
     * Kept as the raw attribute text and parsed only in setControlProperties, where a non-numeric
     * value is ignored.
     */
    private String m_strColumns = null;
    private String m_strOncomplete = null;
    /**
     * Loading-strategy code passed to the list and to every child action control: -1 when unset or
     * unrecognised, otherwise 0 to 3 as mapped in setDynamic.
     */
    private int m_eDynamic = -1;

    /**
     * Client-side menu id, also used as the prefix of the "_aid" link id and the "_anchor" image
     * id; the focus script in renderEnd spells out "_themenu_aid" literally, so the two must stay
     * equal.
     */
    private static final String MENU_ID = "_themenu";
    /**
     * Name of the menu group that the root menu is created in.
     */
    private static final String MENU_GROUP = "_thegroup";

    //an internal code used to keep track of expanded menu's state
    private static final String MORE = "_more";

    /**
     * Releases the resources of the tag.
     */
    public void release()
    {
        // The parent is released first, then every attribute field goes back to its initial value
        // so a reused handler does not keep values from an earlier tag.
        super.release();

        m_strSeparator = null;
        m_strColumns = null;
        m_strListId = null;
        m_strOncomplete = null;
        m_eDynamic = -1;
    }


    public void setOncomplete(String strOncomplete)
    {
        m_strOncomplete = strOncomplete;
    }

    /**
     * Sets the config element id of the context of the action list.
     */
    public void setListid(String strListId)
    {
        m_strListId = strListId;
    }


    /**
     * Sets the html snippet that would be used to separate the action controls
     */
    public void setSeparatorhtml(String strSeparator)
    {
        m_strSeparator = strSeparator;
    }

    /**
     * Sets the number of columns of the action controls. A value of 0 means
     * that there will be no tabular alignment of the controls.
     */
    public void setColumns(String strColumns)
    {
        // Example: "3" lays the controls out three per table row, "0" writes them inline and "abc"
        // leaves the control's own column count untouched.
        m_strColumns = strColumns;
    }

    /**
     * Sets the initial data loading strategy of the control.
     * Valid values are generic, genericnoselect, singleselect and multiselect.
     */
    public void setDynamic(String strType)
    {
        // Matching ignores case, so "MultiSelect" gives 2, "singleselect" 1, "generic" 0,
        // "genericnoselect" 3, and any other text resets to -1.
        if(strType.equalsIgnoreCase("multiselect"))
        {
            m_eDynamic = 2;
        }
        else if(strType.equalsIgnoreCase("singleselect"))
        {
            m_eDynamic = 1;
        }
        else if(strType.equalsIgnoreCase("generic"))
        {
            m_eDynamic = 0;
        }
        else if (strType.equalsIgnoreCase("genericnoselect"))
        {
            m_eDynamic = 3;
        }
        else
        {
            m_eDynamic = -1;
        }
    }

    /**
     * Retrieves the control class this tag is associated with.
     */
    protected abstract Class getControlClass();

    /**
     * Queries whether the given class is ActionListTag.
     */
    protected boolean isDatafieldHandlerClass(Class clzx)
    {
        // Uses exact class equality, so a subclass passed in does not match.
        return clzx.equals(ActionListTag.class);
    }

    /**
     * Sets up the control's properties.
     */
    protected void setControlProperties(Control control)
    {
        // The parent copies its common properties first; the cast requires the control created for
        // this tag to be an ActionList.
        super.setControlProperties(control);
        ActionList actionlist = (ActionList) control;
        // Passed on even when it is -1, so an unset attribute also overwrites the control's value.
        actionlist.setDynamic(m_eDynamic);
        if (m_strSeparator != null)
            actionlist.setSeparatorHTML(m_strSeparator);

        // An empty list id is treated like an absent one and the control keeps its current id.
        if (m_strListId != null && m_strListId.length() != 0)
            actionlist.setListId(m_strListId);

        if (m_strOncomplete != null)
            actionlist.setOnComplete(m_strOncomplete);

        if (m_strColumns != null)
        {
            try {
                // A NumberFormatException is swallowed, leaving the column count unchanged.
                actionlist.setColumns(Integer.parseInt(m_strColumns));
            }
            catch (NumberFormatException e) {}
        }
    }

    /**
     * Retrieves the tag corresponding to the ActionControl this list is
     * associated with.
     */
    protected abstract Class getActionTagClass();

    /**
     * Renders the end of the action list.
     */
    protected void renderEnd(JspWriter out) throws IOException
    {
        // An invisible list writes nothing but still clears the expanded state so it does not
        // persist to a later render.
        ActionList acl = (ActionList) getControl();
        if(! acl.isVisible())
        {
            acl.setExpanded(false);
            return;
        }

        Context context;
        String strMenuScript = null;
        Form mForm = getForm();
        // Starting from the component's context lets config lookups be narrowed by the component's
        // own context values; a plain form starts from an empty context.
        if (mForm instanceof Component)
        {
            Component cmp = (Component) mForm;
            context = new Context(cmp.getContext());
        }
        else
            context = new Context();

        //if an event argument to this control is also listed in the context variable
        //list then we add this to our context
        ArgumentList args = getEventArgs();
        // Only arguments whose names the config service knows as context names are copied. An
        // argument that is not a context name still reaches the action tags later through
        // setActionTagProperties.
        if (args != null)
        {
            IConfigContext cfgContext = ConfigService.getConfigContext();
            Iterator varNames = args.nameIterator();
            while (varNames.hasNext())
            {
                String argName = (String) varNames.next();
                if (cfgContext.isContextName(argName))
                    context.set(argName, args.get(argName));
            }
        }



        // Example: a list id of "toolbar" gives the lookup path "actionlist[id=toolbar]", which is
        // reused for the actions, the link test and the menu script.
        String strApath = "actionlist[id=" + acl.getListId() + ']';
        List actionTags = buildActionTags(getActionTagClass(),context,strApath);
        // With no configured actions nothing at all is written, not even the more-actions link.
        if (actionTags.size() == 0)
        {
            acl.setExpanded(false);
            return;
        }

        // Built before any output; it stays null unless the list is expanded and its config has a
        // moreactionsmenu with at least one menu.
        strMenuScript = buildMoreActionsMenus(acl,context,strApath);

        int cols = acl.getColumns();
        if (cols != 0)
            out.print("<table border=0 cellspacing=0 cellpadding=1>");

        // Counts only the visible controls actually written, so hidden ones do not take up table
        // cells. With cols = 3, counts 0 and 3 open a row and counts 2 and 5 close one.
        int nCtr = 0;
        ActionControlTag currentTag;
        for(int i = 0; i < actionTags.size(); i++)
        {
            currentTag = (ActionControlTag) actionTags.get(i);
            try
            {
                // Visibility is read only after doStartTag has run for the child tag.
                currentTag.doStartTag();
                if (currentTag.getControl().isVisible() == true)
                {
                    if (cols != 0)
                    {
                        if (nCtr % cols == 0)
                            out.print("<tr><td align=center>");

                        else
                            out.print("<td align=center>");
                    }

                    currentTag.doEndTag();
                    if (cols != 0)
                    {
                        if ((nCtr + 1) % cols == 0)
                            out.print("</td></tr>");

                        else
                            out.print("</td>");
                    }
                    else
                    {
                        // The check uses the position in the full tag list, so the separator
                        // follows every written control except one at the last index.
                        if (acl.getSeparatorHTML() != null && i < actionTags.size()-1)
                            out.print(acl.getSeparatorHTML());
                    }
                    nCtr++;
                }
            }
            catch(JspTagException jtex)
            {
                //tags that fail to render are skipped
            }
        }

        // Opens one more cell for the more-actions link at the next position. Example: with cols =
        // 3 and three controls written, nCtr is 3 and a new row starts.
        if (cols != 0)
        {
            if (nCtr % cols == 0)
                out.print("<tr><td align=center>");
            else
                out.print("<td align=center>");
        }

        // In a portal environment the link is shown even when the config defines no menus.
        boolean isPortal = EnvironmentService.getEnvironment().isPortalEnvironment();
        if (hasMoreActions(context, strApath) || isPortal)
        {
            if (AccessibilityService.isAllAccessibilitiesEnabled() || isPortal)
            {
                // This branch posts the onaccessibilityaction event to the server rather than
                // handling it in the browser.
                acl.setRunAtClient(false);
                acl.setEventHandler("onaccessibilityaction", "onAccessibilityAction", null);
                String strCssClass = acl.getCssClass();
                String strStyle = acl.getCssStyle();
                StringBuffer out2 = new StringBuffer(512);
                out2.append("<a ").append(renderNameAndId()).append(' ');
                out2.append(" id='actionslink' ");
                // The argument is added before renderEventHREF builds the link, so the request
                // carries accessible=true.
                this.addEventArg("accessible","true");
                renderEventHREF(out2, "onaccessibilityaction");
                if (strCssClass != null)
                    out2.append(" class='").append(strCssClass).append('\'');
                if (strStyle != null)
                    out2.append(" style='").append(strStyle).append('\'');

                // The same MSG_ACTIONS text is used for the title, escaped as an attribute, and
                // for the label, escaped as text, in the current locale.
                NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.formext.control.action.ActionMultiselectNLSProp");
                out2.append(" title='").append(formatAttribute(bundle.getString("MSG_ACTIONS", LocaleService.getLocale()))).append("'");
                out2.append('>');
                out2.append(formatText(bundle.getString("MSG_ACTIONS", LocaleService.getLocale())));
                out2.append("</a>");

                out.print(out2.toString());
            }
            else
            {
                // The plain link has two modes. Collapsed, it fires the onexpand event on an
                // element named by the list's MORE id. Expanded, it drives the browser menu
                // functions for MENU_ID.
                out.print("<a");
                if (! acl.isExpanded())
                {
                    out.print(" id='");
                    out.print(acl.getId(MORE));
                    out.print("'");
                    StringBuffer out2 = new StringBuffer(128);
                    renderEventHREF(out2, "onexpand");
                    out.print(out2.toString());
                }
                else
                {
                    // This id is the one the anchor image's onload handler focuses once the menu
                    // script is written.
                    out.print(" id=\"" + MENU_ID + "_aid\"");
                    out.print(" href=\"#\" onclick=\"onMenuKeyLink('" + MENU_ID + "')\"");
                    out.print(" onmouseover=\"rolloverMenu('" + MENU_ID + "')\"");
                    out.print(" onkeyup=\"setKeys(event);onMenuKeyUp('" + MENU_ID + "')\"");
                    if (AccessibilityService.isAllAccessibilitiesEnabled())
                    {
                        out.print(" onkeypress=\"setKeys(event);onMenuKeyLink('" + MENU_ID + "')\"");
                    }
                }

                if (acl.getCssClass() != null)
                {
                    out.print(" class=");
                    out.print(acl.getCssClass());
                }
                if (acl.getCssStyle() != null)
                {
                    out.print(" style='");
                    out.print(acl.getCssStyle());
                    out.print('\'');
                }
                out.print(" title='");
                // Title and label both come from the form's MSG_MORE_ACTIONS string.
                out.print(getForm().getString("MSG_MORE_ACTIONS"));
                out.print("'");
                out.print('>');
                out.print(getForm().getString("MSG_MORE_ACTIONS"));
                out.print("</a>&nbsp;");
            }
        }

        // Closes the cell opened for the link, counting it as one more position. Example: with
        // cols = 3 and nCtr = 2, (2+1) % 3 == 0, so the row is closed too.
        if (cols != 0)
        {
            if ((nCtr+1) % cols == 0)
                out.print("</td></tr>");
            else
                out.print("</td>");
        }

        if (cols != 0)
            out.print("</table>");

        // Only an expanded list with a built menu gets the 1x1 anchor image and the script; the
        // image's onload moves focus to the menu link.
        if (acl.isExpanded() && strMenuScript != null)
        {//The menu script waits until the top level window is initialised.

            out.print("<img src='");
            out.print(BrandingService.getThemeResolver().getResourcePath("images/space.gif", getForm().getPageContext(), false));
            out.print("' id='");
            out.print(MENU_ID);
            out.print("_anchor' width=1 height=1 alt=''");
            out.print(" onload='javascript:window.document.getElementById(\"_themenu_aid\").focus();'>");
            out.print(strMenuScript);
        }

        // Expansion lasts for one render only; a new onexpand event must set it again.
        acl.setExpanded(false);    //reset the expand flag
    }


    //Creates the individual action tags from the config
    private List buildActionTags( Class tagClass, Context ctx, String strApath)
    {
        // A missing config element yields an empty list, which makes renderEnd write nothing.
        List actionTags = new ArrayList(40);
        ActionControlTag actionTag;
        try {
            IConfigElement actionConfigElement = ConfigService.getConfigLookup().lookupElement(strApath, ctx);
            if (actionConfigElement != null)
            {
                Iterator it = actionConfigElement.getChildElements("action");
                while(it.hasNext())
                {
                    IConfigElement element = (IConfigElement) it.next();
                    // Each tag is created through the class's no-argument constructor. Reflection
                    // failures are rethrown unchecked as WrapperRuntimeException.
                    actionTag = (ActionControlTag) tagClass.newInstance();
                    setActionTagProperties(actionTag,element);
                    actionTags.add(actionTag);
                }
            }
        }
        catch(IllegalAccessException iaex)
        {
            throw new WrapperRuntimeException(iaex);
        }
        catch(InstantiationException inex)
        {
            throw new WrapperRuntimeException(inex);
        }

        return actionTags;
    }

    protected void setActionTagProperties( ActionControlTag actionTag, IConfigElement actionConfigElement)
    {
        // Every action element needs non-empty id and nlsid attributes, or an
        // IllegalArgumentException stops the whole render.
        ActionList acl = (ActionList) getControl();
        String strId = actionConfigElement.getAttributeValue("id");
        String strNlsId = actionConfigElement.getAttributeValue("nlsid");
        String strTooltipNlsId  = actionConfigElement.getAttributeValue("tooltipnlsid");

        if (strId == null || strId.length() == 0
            || strNlsId == null || strNlsId.length() == 0)
            throw new IllegalArgumentException("ActionList/Action actionConfigElement elements must have id and nlsid!");

        // The child tag is wired to this page and to this tag as parent before any attribute is
        // set.
        actionTag.setPageContext(pageContext);
        actionTag.setParent(this);
        actionTag.setAction(strId);

        // Each action inherits the list's CSS class and style.
        actionTag.setCssclass(acl.getCssClass());
        actionTag.setStyle(acl.getCssStyle());


        // Child names join the list name and action id directly, e.g. list "acl1" and action
        // "save" give "acl1save".
        actionTag.setName(acl.getName() + strId);
        actionTag.setNlsid(strNlsId);
        if (strTooltipNlsId != null)
            actionTag.setTooltipnlsid(strTooltipNlsId);

        String strAttr = actionConfigElement.getAttributeValue("showifdisabled");
        if (strAttr != null)
            actionTag.setShowifdisabled(strAttr);

        strAttr = actionConfigElement.getAttributeValue("showifinvalid");
        if (strAttr != null)
            actionTag.setShowifinvalid(strAttr);

        // The list's on-complete handler is passed to each action control.
        if (acl.getOnComplete() != null)
            actionTag.setOncomplete(acl.getOnComplete());

        Control childControl = actionTag.getControl();
        ((ActionControl) childControl).setDynamic(m_eDynamic);
        // Every event argument of the list is copied to each action tag.
        ArgumentList args = getEventArgs();
        if (args != null)
        {
            Iterator varNames = args.nameIterator();
            while (varNames.hasNext())
            {
                String argName = (String) varNames.next();
                actionTag.addEventArg(argName, args.get(argName));
            }
        }
    }

    //Checks if the expand link is necessary or not
    private boolean hasMoreActions(Context ctx, String strApath)
    {
        // Repeats the lookup used by renderEnd. It returns true only when a moreactionsmenu child
        // exists and has at least one menu child.
        boolean fRet = false;
        IConfigElement moreActionsMenuElement = ConfigService.getConfigLookup().lookupElement(strApath, ctx);
        IConfigElement temp;

        if(moreActionsMenuElement != null)
        {
            temp = moreActionsMenuElement.getChildElement("moreactionsmenu");
            if(temp != null)
                fRet = temp.getChildElements("menu").hasNext();
        }

        return fRet;
    }

    /**
     * Returns null for a missing element, a missing moreactionsmenu, a collapsed list or a menu
     * with no top-level menus. Otherwise it returns the script that builds and pops up the menu.
     */
    private String buildMoreActionsMenus(ActionList al, Context ctx, String strApath)
    {
        IConfigElement rootMenuElement;

        //The root of the More Actions.
        IConfigElement moreActionsMenuElement = ConfigService.getConfigLookup().lookupElement(strApath, ctx);
        if (moreActionsMenuElement == null)
            return null;

        rootMenuElement = moreActionsMenuElement.getChildElement("moreactionsmenu");
        if (rootMenuElement == null  || al.isExpanded() == false)
            return null;

        Iterator topLevelChilds = rootMenuElement.getChildElements("menu");
        if (! topLevelChilds.hasNext())
            return null;

        StringBuffer strMenu = new StringBuffer(3000);
        strMenu.append("<script>");

        //create the root
        strMenu.append("createMenuGroup('").append(MENU_GROUP).append("',");
        // The two nulls and eight class names are the group's fixed arguments and styles for
        // normal, highlighted, disabled and separator items.
        strMenu.append("null,");
        strMenu.append("null,");
        strMenu.append("'menu',");
        strMenu.append("'menuHighlight',");
        strMenu.append("'menuDisabled',");
        strMenu.append("'menuSeparator',");
        strMenu.append("'menu',");
        strMenu.append("'menuHighlight',");
        strMenu.append("'menuDisabled');");
        strMenu.append("createMenu('").append(MENU_ID).append("','").append(MENU_GROUP).append("');");
        // While a test recording is active, each menu entry is also tagged with the control's test
        // id.
        if(TestStepRecorder.isRecording())
            strMenu.append("addMenuItemTestId('").append(MENU_ID).append("','").append(al.getTestId()).append("');\n");

        // Each top-level menu hangs directly under MENU_ID; deeper levels hang under their parent
        // menu's id.
        while ((topLevelChilds != null) && ( topLevelChilds.hasNext()) )
        {
            //This is a menu, so go process it.
            processMenu(strMenu,al,(IConfigElement) topLevelChilds.next(), MENU_ID);
        }

        strMenu.append("</script>\r\n");
        strMenu.append("<script>");
        // _showmenu checks every 250 ms until the top-level window reports it is initialised, then
        // pops up the menu.
        strMenu.append("function _showmenu() {");
        strMenu.append("if (isWindowInitialised(window) == true) {");
        strMenu.append("popupMenu('").append(MENU_ID).append("');");
        strMenu.append("} else {setTimeout('_showmenu();',250);} }");
        strMenu.append("</script><script>");
        strMenu.append("setTimeout('_showmenu();',250);");
        strMenu.append("</script>");


        return strMenu.toString();
    }


    /**
     * Every menu element needs non-empty id and nlsid attributes, or an IllegalArgumentException
     * is thrown.
     */
    private void processMenu(StringBuffer strMenu, ActionList al, IConfigElement element, String strParentMenuId)
    {
        String strId = element.getAttributeValue("id");
        String strNlsId = element.getAttributeValue("nlsid");

        if (strId == null || strId.length() == 0
            || strNlsId == null || strNlsId.length() == 0)
            throw new IllegalArgumentException("Menu config elements must have id and nlsid!");

        StringBuffer buf = new StringBuffer(48);
        // The submenu control is named list name, underscore, menu id, e.g. "acl1_tools".
        buf.append(getName()).append('_').append(strId);
        MoreActionMenuItem newItem = (MoreActionMenuItem) createControl(buf.toString(), MoreActionMenuItem.class, false);

        newItem.setAction(strId);
        newItem.submenu();
        strMenu.append("addSubMenu('").append(strId).append("','").append(strParentMenuId).append("','");
        // The label is localised by the form and has single quotes escaped because it sits inside
        // a single-quoted script string.
        strMenu.append(StringUtil.escape(getForm().getString(strNlsId), '\''));
        strMenu.append("',null);");
        if(TestStepRecorder.isRecording())
            strMenu.append("addMenuItemTestId('").append(strId).append("','").append(newItem.getTestId()).append("');\n");


        // Children are handled in config order: nested menus recurse with this menu's id as
        // parent, actions become menu items, and other element names are skipped.
        for (Iterator children = element.getChildElements(); children.hasNext();)
        {
            element = (IConfigElement) children.next();
            String strElementName = element.getName();

            if (strElementName.equals("menu"))
            {//Go process recursively.
               processMenu(strMenu,al,element, strId); //Pass this strId as the parent Id
            }
            else if (strElementName.equals("action"))
            {
               processMenuAction(strMenu,al,element, strId); //Pass this strId as the parent Id
            }
        }

    }

    /**
     * Every menu action element needs non-empty id and nlsid attributes, or an
     * IllegalArgumentException is thrown.
     */
    private void processMenuAction(StringBuffer strMenu, ActionList al, IConfigElement actionMenuElement,String strMenuId)
    {
        String strId = actionMenuElement.getAttributeValue("id");
        String strNlsId = actionMenuElement.getAttributeValue("nlsid");
        String showIfDisabled = actionMenuElement.getAttributeValue("showifdisabled");
        String showIfInvalid = actionMenuElement.getAttributeValue("showifinvalid");

        if (strId == null || strId.length() == 0
            || strNlsId == null || strNlsId.length() == 0)
            throw new IllegalArgumentException("MenuItem config elements must have id and nlsid!");

        StringBuffer buf = new StringBuffer(48);
        buf.append(getName()).append('_').append(strId);
        MoreActionMenuItem newItem = (MoreActionMenuItem) createControl(buf.toString(), MoreActionMenuItem.class, false);
        newItem.setAction(strId);
        // Only the text "true", in any case, turns these flags on; a missing or other value leaves
        // them off.
        newItem.setShowIfDisabled(showIfDisabled != null && showIfDisabled.equalsIgnoreCase("true"));
        newItem.setShowIfInvalid(showIfInvalid != null && showIfInvalid.equalsIgnoreCase("true"));

        if(al.getOnComplete() != null)
        	newItem.setOnComplete(al.getOnComplete());

        // The item's state is updated from the list's event arguments before enabled and visible
        // are written out.
        newItem.updateState(getEventArgs());
        // The item is registered so that server events naming it can be handled.
        addControlByElement(newItem);

        strMenu.append("addMenuItem('").append(strId).append("','").append(strMenuId).append("','");
        strMenu.append(StringUtil.escape(getForm().getString(strNlsId), '\''));
        strMenu.append("',null,'");
        // The shared "action" argument is set to this item's action before the event call is
        // rendered, so each item's call carries its own action; the value stays in the list's
        // arguments afterwards.
        if(getEventArgs().get("action") != null)
            getEventArgs().replace("action", newItem.getAction());
        else
            getEventArgs().add("action", newItem.getAction());

        newItem.setEventHandler("onaction", "onaction", getForm());
        // The rendered server call for onaction becomes the item's script string argument.
        renderServerEventCall(strMenu, "onaction", newItem);
        strMenu.append("',");
        // Enabled and visible state are written as script booleans that close the addMenuItem
        // call.
        strMenu.append(newItem.isEnabled());
        strMenu.append(',');
        strMenu.append(newItem.isVisible());
        strMenu.append(");");
        strMenu.append("\r\n");
        if(TestStepRecorder.isRecording())
            strMenu.append("addMenuItemTestId('").append(strId).append("','").append(newItem.getTestId()).append("');\n");

    }
}
