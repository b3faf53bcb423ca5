package com.seldevia.webcomponent.library.menubar;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.BookmarkLink;
import com.seldevia.web.form.control.Image;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.IComponentNavigationHook;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.drl.DRLComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * MenuBar is a component that produces a page to contain a menubar. It also
 * acts as clipboard cut and paste handler on behalf of its calling component.
 */
public class MenuBar extends Component
    implements IActionCompleteListener, IClipboardCutHandler,
    IClipboardPasteHandler
{
    /**
     * Used to work out if the action has already set a return or jump
     * or if we need to do it for them.
     */
    private boolean m_fAlreadyJumped = false;
    
    /** Stores menubar config ids*/
    private List<String> m_menuConfigIds = null;
    
    /** Default menubar config ids*/
    private static final String[] DEFAULT_MENUCONFIG_IDS = {"menubar_file_menu", "menubar_edit_menu", "menubar_view_menu", "menubar_tools_menu", "menubar_rpm_menu"};
    
    /**
     * In accessible mode this fills the title, object labels, icon and bookmark from the object
     * id, and hides the frame-breaker images. Otherwise it hides the accessibility header and
     * footer panels.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        String accessible = args.get("accessible");
        if (accessible != null)
        {
            setAccessible(Boolean.valueOf(accessible).booleanValue());
        }

        if (isAccessible())
        {
            ArgumentList accessibilityArgs = (ArgumentList) getPageContext()
                    .getSession().getAttribute("accessibilityArgs");

            // Copy any accessibility arguments kept in the session into
            // the arguments.
            if (accessibilityArgs != null)
            {
                // Session values are added to args after the caller's own arguments.
                Iterator iterator = accessibilityArgs.nameIterator();
                while (iterator.hasNext())
                {
                    String name = (String) iterator.next();
                    args.add(name, accessibilityArgs.get(name));
                }
            }

            // Without an object, or for a non-sysobject, the title falls back to the plain
            // MSG_TITLE.
            Label titleLabel = (Label) getControl("title_label", Label.class);
            titleLabel.setLabel(getString("MSG_TITLE"));

            Label titleLabelWindow = (Label) getControl("title_label_window",
                    Label.class);
            if (titleLabelWindow != null)
            {
                titleLabelWindow.setLabel(getString("MSG_TITLE"));
            }

            String objectId = args.get("objectId");

            // if we have an object id and it is an object id and not 16 zero
            // digits
            if ((objectId != null) && MenuBar.isObjectID(objectId)
                    && (objectId.equals("0000000000000000") == false))
            {
                DocbaseIcon icon = (DocbaseIcon) getControl("icon",
                        DocbaseIcon.class);
                Label objectNameLabel = (Label) getControl("object_name",
                        Label.class);
                // The name label is cleared first, so a failed lookup or a non-sysobject shows no
                // stale name.
                objectNameLabel.setLabel("");
                try
                {
                    IDfPersistentObject object = getDfSession().getObject(
                            new DfId(objectId));
                    String objectType = object.getType().getName();
                    icon.setType(objectType);
                    Label rObjectTypeLabel = (Label) getControl("r_object_type",
                            Label.class);
                    rObjectTypeLabel.setLabel(objectType);

                    String format = null;
                    Label formatTypeLabel = null;
                    if (object instanceof IDfSysObject)
                    {
                        IDfSysObject sysObject = (IDfSysObject) object;
                        String objectName = sysObject.getObjectName();
                        objectNameLabel.setLabel(objectName);

                        titleLabel.setLabel(getString("MSG_TITLE_FOR",
                                new Object[]
                                { objectName }));

                        if (titleLabelWindow != null)
                        {
                            titleLabelWindow.setLabel(getString(
                                    "MSG_TITLE_FOR", new Object[]
                                    { objectName }));
                        }

                        IDfFormat dfFormat = sysObject.getFormat();

                        if (dfFormat != null)
                        {
                            format = dfFormat.getName();

                            icon.setFormat(format);

                            formatTypeLabel = (Label) getControl(
                                    "a_content_type", Label.class);
                            formatTypeLabel.setLabel(format);
                        }

                        BookmarkLink bookmarkLink = (BookmarkLink) getControl(
                                "bookmark", BookmarkLink.class);
                        // The format stays null when the object has no format, and the DRL is
                        // built without it.
                        String drl = DRLComponent.constructDRL(objectId, null,
                                format, this);
                        bookmarkLink.setHREF(drl);
                        bookmarkLink.setDesktopName(objectName);
                    }
                    else
                    // show the object name that we got from the
                    // accessibility arguments
                    {
                        // accessibilityArgs can be null here if the session held none. The
                        // title then keeps the plain MSG_TITLE.
                        if (accessibilityArgs != null)
                        {
                        String objectName = accessibilityArgs
                                .get("objectname");

                        titleLabel.setLabel(getString("MSG_TITLE_FOR",
                                new Object[]
                                { objectName }));
                        if (titleLabelWindow != null)
                        {
                            titleLabelWindow.setLabel(getString(
                                    "MSG_TITLE_FOR", new Object[]
                                    { objectName }));
                        }
                        }
                    }
                }
                catch (DfException e)
                {
                    throw new WrapperRuntimeException(
                            "Failed to initialise docbase icon control", e);
                }
            }

            // make the frame breaker buttons not visible
            Image farLeftImage = (Image) getControl("farleftimg", Image.class);
            farLeftImage.setVisible(false);
            Image farRightImage = (Image) getControl("farrightimg",
                    Image.class);
            farRightImage.setVisible(false);
        }
        // make the panels not visible
        else
        {
            Panel headerPanel = (Panel) getControl("accessheaderpanel",
                    Panel.class);
            headerPanel.setVisible(false);

            Panel headerLinesPanel = (Panel) getControl(
                    "accessheaderlinkspanel", Panel.class);
            headerLinesPanel.setVisible(false);

            Panel footerPanel = (Panel) getControl("accessfooterpanel",
                    Panel.class);
            footerPanel.setVisible(false);
        }

        /*
         * Apply the configured menu group target, if any.
         */
        MenuGroup menuGroup = (MenuGroup) getControl("menugroup",
                MenuGroup.class);
        if (menuGroup != null)
        {
            // A null or empty value leaves the menu group's own target unchanged.
            String menuGroupTargetValue = lookupString("menugrouptarget");
            if (menuGroupTargetValue != null)
            {
                if (menuGroupTargetValue.length() > 0)
                {
                    menuGroup.setTarget(menuGroupTargetValue);
                }
            }
        }

    } // onInit

    public void onRender()
    {
        super.onRender();
    } // onRender

    public final void onCancel(Control sender, ArgumentList args)
    {
        this.removeSessionAttributes();
        this.setComponentReturn();

    } // onCancel

    public void onaction(ActionControl sender, ArgumentList args)
    {
        String actionID = args.get("action");

        if (actionID == null)
        {
            throw new IllegalArgumentException(
                    "Component.onaction(...) Action id is a required argument.");
        }

        // The flag is reset on every action and set only by the navigation hooks below. onComplete
        // reads it to avoid a second return.
        m_fAlreadyJumped = false;
        if (EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            // In a portal the hook only records that a jump or return happened. Returning false
            // lets the normal navigation go ahead.
            this.setNavigationHook(new IComponentNavigationHook()
            {
                public boolean onSetComponentNested(Component arg0,
                        String arg1, String arg2, ArgumentList arg3,
                        Context arg4, IReturnListener arg5)
                {
                    // Nesting is not recorded as a jump.
                    return (false);
                }

                public boolean onSetComponentReturn(Component arg0)
                {
                    // Don't care what the params were, just remember
                    // that we have jumped.
                    m_fAlreadyJumped = true;
                    return (false);
                }

                public boolean onSetComponentReturnJump(Component arg0,
                        String arg1, String arg2, ArgumentList arg3,
                        Context arg4)
                {
                    // Don't care what the params were, just remember
                    // that we have jumped.
                    m_fAlreadyJumped = true;
                    return (false);
                }

                public boolean onSetComponentPage(Component arg0, String arg1)
                {
                    // No, don't need to jump to a page
                    return false;
                }

                public boolean onSetComponentJump(Component arg0, String arg1,
                        String arg2, ArgumentList arg3, Context arg4)
                {
                    // Don't care what the params were, just remember
                    // that we have jumped.
                    m_fAlreadyJumped = true;
                    return (false);
                }
            });

        }
        // With accessibility enabled, component jumps are turned into
        // return jumps.
        else if (AccessibilityService.isAllAccessibilitiesEnabled())
        {
            // With accessibility enabled, a plain jump is replaced by a return jump from the
            // menubar. Returning true suppresses the original jump.
            this.setNavigationHook(new IComponentNavigationHook()
            {
                public boolean onSetComponentNested(Component arg0,
                        String arg1, String arg2, ArgumentList arg3,
                        Context arg4, IReturnListener arg5)
                {
                    return (false);
                }

                public boolean onSetComponentReturn(Component arg0)
                {
                    return (false);
                }

                public boolean onSetComponentReturnJump(Component arg0,
                        String arg1, String arg2, ArgumentList arg3,
                        Context arg4)
                {
                    return (false);
                }

                public boolean onSetComponentPage(Component arg0, String arg1)
                {
                    return false;
                }

                public boolean onSetComponentJump(Component arg0, String arg1,
                        String arg2, ArgumentList arg3, Context arg4)
                {
                    MenuBar.this.setComponentReturnJump(arg1, arg2, arg3, arg4);
                    m_fAlreadyJumped = true;
                    return (true);
                }
            }

            );
        }

        // The menubar is both the action's completion listener and its form, so onComplete runs
        // when the action ends.
        ActionService.execute(actionID, args, new Context(), this, this);

    } // onAction

    /**
     * onComplete is called when the action's service completes.
     */
    public void onComplete(String actionID, boolean fSuccess, Map statusMap)
    {
        // The session attributes are always cleared. The return is skipped only when a hook
        // already navigated and one of the hooked modes is active.
        this.removeSessionAttributes();

        // Return unless a navigation hook has already jumped or returned.
        if ((m_fAlreadyJumped == false)
                || ((EnvironmentService.getEnvironment().isPortalEnvironment() == false)
                && AccessibilityService.isAllAccessibilitiesEnabled() == false))
        {
            setComponentReturn();
        }

        // The flag is cleared so the next action starts fresh.
        m_fAlreadyJumped = false;
    } // onComplete

    /**
     * Removes the session attributes and returns, if a return is allowed.
     */
    public void onComponentReturn(Control sender, ArgumentList args)
    {
        // if we allow a return then go onComponentReturn
        if (isReturnAllowed())
        {
            this.removeSessionAttributes();
            super.onComponentReturn(sender, args);
        }
    }

    /**
     * Retrieve the menu config ids.
     *
     * @param form
     *            The form which contains the menubar component
     * @returns A string array reference containing the menu config ids
     */
    public static String[] retrieveMenuConfigIds(Form form)
    {
        // A non-MenuBar form, or a config with no ids, gets a copy of the defaults, so callers
        // cannot change the shared array.
        String[] configIds = null;
        if (form instanceof MenuBar)
        {
            configIds = ((MenuBar) (form)).getMenuConfigIds();
        }

        if (configIds == null || configIds.length == 0)
        {
            // config doesn't define any ids, default to array of our custom
            // ids
            configIds = (String[]) DEFAULT_MENUCONFIG_IDS.clone();
        }

        return configIds;
    }

    /**
     * removes items from the session
     */
    private void removeSessionAttributes()
    {
        // Both the accessibility arguments and the dynamic action entry are dropped on cancel, on
        // completion and on return.
        HttpSession session = (HttpSession) getPageContext().getSession();
        session.removeAttribute("accessibilityArgs");
        session.removeAttribute("__dynamic_action__");
    }

    /**
     * Verify that the String passed in is a valid object id.
     *
     * @param value
     *            The string containing the object id.
     *
     */
    public static boolean isObjectID(String value)
    {
        // A null value throws here. Only exactly 16 characters pass.
        if (value.length() != 16)
        {
            return false;
        }

        // At least one of the first two characters should be hexadecimal
        if ((!isCharHexadecimal(value.charAt(0)))
                && (!isCharHexadecimal(value.charAt(1))))
        {
            return false;
        }

        // The rest should be alphanumeric, '$' or '#'.
        boolean succeeded = true;
        for (int i = 2; i < 16; i++)
        {
            char c = value.charAt(i);
            // Character.isLetterOrDigit accepts any Unicode letter or digit, not just ASCII.
            if (!Character.isLetterOrDigit(c) && (c != '$') && (c != '#'))
            {
                succeeded = false;
                break;
            }
        }
        return succeeded;
    }

    /**
     * Verify that the character is an hexadecimal character.
     *
     * @param c
     *            The character to check.
     *
     */
    public static boolean isCharHexadecimal(char c)
    {
        if (Character.isLetter(c))
            c = Character.toLowerCase(c);
        // Character.isDigit also accepts non-ASCII digits.
        return Character.isDigit(c) || (c == 'a') || (c == 'b') || (c == 'c')
                || (c == 'd') || (c == 'e') || (c == 'f');
    }

    /**
     * Return the cut handler tracked by the calling component. Note that a
     * calling component could have multiple cut handlers. The id of the
     * component to be cut passed into the handler.
     *
     * @param componentToCutId
     *            The ID of the item to be cut.
     * @returns The clipboard cut handler belonging to the calling component
     *          is returned.
     */
    public IClipboardCutHandler getClipboardCutHandler(String componentToCutId)
    {
        // This throws ClassCastException if the caller form is not a Component. Unlike the paste
        // methods, it does not catch it.
        return ((Component) getCallerForm())
                .getClipboardCutHandler(componentToCutId);
    }

    /**
     * Perform a paste-as-copy operation on behalf of the calling component.
     *
     * @param sourceObjId
     *            The object id of the object to paste.
     */
    public void onPasteAsCopy(String sourceObjId)
    {
        try
        {
            ((IClipboardPasteHandler) getCallerForm())
                    .onPasteAsCopy(sourceObjId);
        }
        catch (ClassCastException cce)
        {
            Trace
                    .println("Menubar Error: Calling component must implement IClipboardPasteHandler. Paste action failed.");
        }
    }

    /**
     * Perform a paste-as-link operation on behalf of the calling component.
     *
     * @param sourceObjId
     *            The object id of the object to link.
     */
    public void onPasteAsLink(String sourceObjId)
    {
        try
        {
            ((IClipboardPasteHandler) getCallerForm())
                    .onPasteAsLink(sourceObjId);
        }
        catch (ClassCastException cce)
        {
            Trace
                    .println("Menubar Error: Calling component must implement IClipboardPasteHandler. Link operation failed.");
        }
    }

    /**
     * Returns the destination object id of the calling component.
     *
     * @return The object id.
     */
    public String getDestinationId()
    {
        String destinationId = null;

        try
        {
            // This returns null when the caller is not a paste handler.
            destinationId = ((IClipboardPasteHandler) getCallerForm())
                    .getDestinationId();
        }
        catch (ClassCastException cce)
        {
            Trace
                    .println("Menubar Error: Calling component must implement IClipboardPasteHandler. getDestinationId() operation returns null.");
        }

        return destinationId;
    }

    /**
     * Returns the component ID of this or the caller component.
     *
     * @param searchForCaller
     *            Indicate if the component ID needs to be from the caller
     *            component or the current component
     * @return componentId The component ID, or if the component cannot be
     *         found, an empty string.
     */
    public String getComponentId(boolean searchForCaller)
    {
        // The empty string is returned whenever the caller is not a Component.
        String componentId = "";

        if ((searchForCaller))
        {

            Form callerForm = getCallerForm();

            if (callerForm instanceof Component)
            {
                componentId = ((Component) callerForm).getComponentId();
            }
        }
        else
        {
            // Once accessibility arguments are in the session the caller's
            // component id is used; otherwise this component's own id.
            if (getPageContext().getSession().getAttribute(
                    "accessibilityArgs") != null)
            {
                Form callerForm = getCallerForm();

                if (callerForm instanceof Component)
                {
                    componentId = ((Component) callerForm).getComponentId();
                }
            }
            else
            {
                componentId = getComponentId();
            }
        }

        return componentId;
    }

    /**
     * @return the menu config Ids.
     */
    private String[] getMenuConfigIds()
    {
        // Ids are read from config once and cached. Later config changes are not seen by this
        // instance.
        if( m_menuConfigIds == null )
        {
            m_menuConfigIds = new ArrayList<String>();
            //loop over config items looking for "id" elements
            IConfigElement configElement = lookupElement("menuconfigids");
            if(configElement != null)
            {
                Iterator it = configElement.getChildElements("id");
                // An id element with an empty value is still added as is.
                if( it != null )
                {
                    while( it.hasNext() )
                    {
                        configElement = (IConfigElement)it.next();
                        String id = configElement.getValue();
                        m_menuConfigIds.add(id);
                    }
                }
            }
        }
        // An empty list yields an empty array, which retrieveMenuConfigIds replaces with the
        // defaults.
        return m_menuConfigIds.toArray( new String[m_menuConfigIds.size()]);
    }
    

}
