/*
 * Renders a context menu group whose items come from a config element found by the tag's id and by
 * a context built from the form and its context-named event arguments. renderStart looks up that
 * config and a page-scoped CachedMenu keyed by the config object's identity. If a menu id is
 * already cached, the group markup is skipped. Otherwise renderEnd builds a hidden MenuTag tree
 * from the config's menu, actionmenuitem and menuseparator children, caches the new id and closes
 * the group. renderStart must run before renderEnd, because it sets the fields that renderEnd
 * reads.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMenuItemTag;
import com.seldevia.web.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.beanutils.BeanUtils;

/**
 *  Tag responsible for rendering config defined context menu
 */
public class ContextMenuGroupConfigTag extends MenuGroupTag
{
    //  id of the rendered menu
    private String m_menuId;

    /**
     * Config attribute names that createAndInitTag does not copy onto created tags; the tag name
     * is built and set separately there.
     */
    private static final Set<String> s_ignoreTagProperties;

    static
    {
        Set<String> ignoreTagProperties = new HashSet<String>();
        ignoreTagProperties.add("name");
        ignoreTagProperties.add("visible");
        ignoreTagProperties.add("enabled");
        s_ignoreTagProperties = Collections.unmodifiableSet(ignoreTagProperties);
    }

    /**
     * Config element names that renderMenus turns into leaf tags; any other child name except
     * "menu" is skipped.
     */
    private static final Map<String, Class<? extends ControlTag>> s_menuItemToTagClass;

    static
    {
        Map<String, Class<? extends ControlTag>> menuItemToTagClass = new HashMap<String, Class<? extends ControlTag>>();
        menuItemToTagClass.put("actionmenuitem", ActionMenuItemTag.class);
        menuItemToTagClass.put("menuseparator", MenuSeparatorTag.class);
        s_menuItemToTagClass = Collections.unmodifiableMap(menuItemToTagClass);
    }

    /**
     * Set by renderStart and read by renderEnd; null when no config matches, so no items are
     * generated and only the group markup is rendered.
     */
    private IConfigElement m_menuConfig;

    /**
     * Caches rendered menu ids. Usually one but possibly more ids.
     */
    private CachedMenu m_menuCached;

    /**
     * Must be non-empty by the time renderStart runs, or getMenuConfig throws
     * IllegalStateException.
     */
    private String m_strId = null;

    public void setId(String strValue)
    {
        m_strId = strValue;
    }

    public ContextMenuGroupConfigTag()
    {
    }

    public void release()
    {
        // Clearing per-use fields keeps a reused tag instance from carrying over the previous menu
        // config or id.
        super.release();
        m_menuId = null;
        m_menuConfig = null;
        m_menuCached = null;
        m_strId = null;
    }

    /**
     * Overrides MenuGroupTag's implementation.
     * Delays menu start tag until it's actually needed.
     * It may be possible, that menu has already been rendered as
     * configured. In this case there is no need to generate menu.
     */
    protected void renderStart(JspWriter jspwriter) throws IOException
    {
        // Reset first so a stale id from an earlier use cannot suppress rendering.
        m_menuId = null;
        m_menuConfig = getMenuConfig(getLookupContext());
        if (m_menuConfig != null)
        {
            // The same config object gives the same key, so every tag on the page that uses it
            // shares one CachedMenu.
            String lookupKey = getMenuLookupKey(m_menuConfig);
            m_menuCached = (CachedMenu) pageContext.getAttribute(lookupKey);
            if (m_menuCached != null)
            {
                // This can still be null when the cache holds ids only for other filter
                // signatures, and then the menu is generated again.
                m_menuId = m_menuCached.getMenuId(m_menuConfig);
            }
            else
            {
                m_menuCached = new CachedMenu();
                // The cache is stored before rendering, and renderEnd adds the generated id to
                // this same instance.
                pageContext.setAttribute(lookupKey, m_menuCached);
            }
        }

        // The group start tag is written only when this tag will generate the menu itself.
        if (m_menuId == null || m_menuId.length() == 0)
        {
            super.renderStart(jspwriter);
        }
    }

    /**
     * Overrides MenuGroupTag's implementation.
     * Generates configured menu, renders menu and delayed menu end tag.
     */
    protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
        // When a cached id was found, neither the items nor the group end tag are rendered, only
        // the span below.
        if (m_menuId == null || m_menuId.length() == 0)
        {
            if (m_menuConfig != null)
            {
                // Passing this tag as parent nests the top-level menu inside this group.
                m_menuId = renderMenu(out, m_menuConfig, this);
                if (m_menuId != null && m_menuId.length() > 0)
                {
                    // Only non-empty ids are cached, so a failed render leaves the next tag free
                    // to generate the menu.
                    m_menuCached.addMenuId(m_menuConfig, m_menuId);
                }
            }
            super.renderEnd(out);
        }

        // register this menugrouptag with the javascript context menu handler
        if (m_menuId != null)
        {
            // The hidden span carries the id as "cntxtmenu:" plus the id, for both freshly
            // generated and cached menus.
            out.write("<span class='contextMenuId' style='display:none' " +
                "id='cntxtmenu:");
            out.write(m_menuId);
            out.write("'></span>");
        }
    }

    private IConfigElement getMenuConfig(Context context)
    {
        if (m_strId == null || m_strId.length() == 0)
        {
            throw new IllegalStateException(
                "id attribute is mandatory for contextmenugroupconfig tag");
        }

        // For example, an id of "docs" gives the lookup key "menuconfig[id=docs]".
        String key = "menuconfig[id=" + m_strId + "]";
        return ConfigService.getConfigLookup().lookupElement(key, context);
    }

    private Context getLookupContext()
    {
        Form form = getForm();
        Context context;
        if (form instanceof Component)
        {
            // Uses the component's context when the form is a Component, otherwise an empty
            // Context; the context-named event arguments are then set on it.
            context = new Context(((Component) form).getContext());
        }
        else
        {
            context = new Context();
        }

        Map<String, String> requestParams = getContextEventArgs();
        for (Map.Entry<String, String> entry : requestParams.entrySet())
        {
            context.set(entry.getKey(), entry.getValue());
        }
        return context;
    }

    private String getMenuLookupKey(IConfigElement menuConfig)
    {
        // The key uses the config's identity hash, so two distinct but equal config objects get
        // different keys.
        return this.getClass().getName() + ".MenuLookupKey[" +
            System.identityHashCode(menuConfig) + "]";
    }

    private Map<String, String> getContextEventArgs()
    {
        ArgumentList argList = getEventArgs();
        if (argList != null)
        {
            Map<String, String> resultMap = null;
            IConfigContext configContext =
                ConfigService.getConfigContext();
            for (Iterator nameItr = argList.nameIterator(); nameItr.hasNext();)
            {
                String ctxVarName = (String) nameItr.next();
                // Only arguments that the config context recognises as context names are
                // collected; all others are ignored here.
                if (configContext.isContextName(ctxVarName))
                {
                    if (resultMap == null)
                    {
                        resultMap = new HashMap<String, String>();
                    }
                    resultMap.put(ctxVarName, argList.get(ctxVarName));
                }
            }
            if (resultMap == null)
            {
                // The map is empty both when there are no event arguments and when none of them is
                // a context name.
                resultMap = Collections.emptyMap();
            }
            return resultMap;
        }
        return Collections.emptyMap();
    }

    private void renderMenus(JspWriter out, IConfigElement config, ControlTag parentTag)
        throws IOException, JspTagException
    {
        for (Iterator itr = config.getChildElements(); itr.hasNext();)
        {
            IConfigElement elem = (IConfigElement) itr.next();
            String elemName = elem.getName();

            // A nested "menu" is rendered recursively, and its returned id is not used.
            if ("menu".equals(elemName))
            {
                renderMenu(out, elem, parentTag);
                continue;
            }

            // renderMenus skips any element name missing from the map, so unknown config children
            // render nothing.
            if (s_menuItemToTagClass.containsKey(elemName))
            {
                renderMenuItem(elem, parentTag);
            }
        }
    }

    private String renderMenu(JspWriter out, IConfigElement config, ControlTag parentTag)
        throws JspTagException, IOException
    {
        ControlTag menuTag = createAndInitTag(config, parentTag, MenuTag.class);
        // mark control invisible
        menuTag.getControl().setVisible(false);

        // The id is read after doStartTag, and the children are rendered between start and end so
        // that menuTag becomes their parent.
        menuTag.doStartTag();
        String id = menuTag.getControl().getElementName();
        renderMenus(out, config, menuTag);
        menuTag.doEndTag();
        // Each generated tag is released right after its end tag; these tags are never reused.
        menuTag.release();
        return id;
    }

    private void renderMenuItem(IConfigElement config, ControlTag parentTag)
        throws JspTagException
    {
        // The map lookup cannot miss here, because renderMenus calls this only after containsKey
        // succeeds.
        ControlTag tag = createAndInitTag(config, parentTag, s_menuItemToTagClass
            .get(config.getName()));
        tag.doStartTag();
        tag.doEndTag();
        tag.release();
    }

    private ControlTag createAndInitTag(IConfigElement config, ControlTag parentTag,
                                        Class<? extends ControlTag> cls)
    {
        ControlTag tag;
        try
        {
            // The tag class needs an accessible no-arg constructor; reflection failures are
            // rethrown wrapped in WrapperRuntimeException.
            tag = (ControlTag) cls.newInstance();
        }
        catch (InstantiationException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        catch (IllegalAccessException iae)
        {
            throw new WrapperRuntimeException(iae);
        }
        tag.setPageContext(pageContext);
        tag.setParent(parentTag);
        // The name part falls back from the action attribute to nlsid and then to the element
        // name.
        String name = config.getAttributeValue("action");
        if (name == null || name.length() == 0)
        {
            name = config.getAttributeValue("nlsid");
            if (name == null || name.length() == 0)
            {
                name = config.getName();
            }
        }
        // For example, form type "f", control "g", action "open" and no "type" argument give
        // "f_g_open_null", because a null menuType is concatenated as "null".
        String menuType = getContextEventArgs().get("type");
        name = getForm().getTypeName() + '_' + getControl().getName() + '_' +
            name + '_' + menuType;
        tag.setName(name);

        // copy all attributes from xml configuration
        // to tag, but skip some predefined
        for (Iterator itr = config.getAttributeNames(); itr.hasNext();)
        {
            String propName = (String) itr.next();
            // The name was set above, so the config must not overwrite it.
            if (s_ignoreTagProperties.contains(propName))
            {
                continue;
            }
            try
            {
                // Any failure while setting a property is rethrown wrapped in
                // WrapperRuntimeException.
                BeanUtils.setProperty(tag, propName, config
                    .getAttributeValue(propName));
            }
            catch (IllegalAccessException e)
            {
                throw new WrapperRuntimeException(e);
            }
            catch (InvocationTargetException ite)
            {
                throw new WrapperRuntimeException(ite);
            }
        }

        // copy over additional arguments submitted to the parent
        // ContextMenuGroupConfigTag
        ArgumentList argList = getEventArgs();
        if (argList != null)
        {
            for (Iterator nameItr = argList.nameIterator(); nameItr.hasNext();)
            {
                String argName = (String) nameItr.next();
                // All of this tag's event arguments, not only the context-named ones, are
                // forwarded to every generated item.
                tag.addEventArg(argName, argList.get(argName));
            }
        }
        final Control ctrl = tag.getControl();
        if (ctrl instanceof ActionControl)
        {
            final ActionControl actionCtrl = (ActionControl) ctrl;
            // A dynamic action control has any onComplete handler cleared.
            if (actionCtrl.isDynamic() && actionCtrl.getOnComplete() != null)
            {
                actionCtrl.setOnComplete(null);
            }
        }

        return tag;
    }

    /**
     * Holds a single id for configs with no "filter" elements, or a map from structure signature
     * to id when filters are present. The fields are transient, so they are not written when the
     * object is serialized.
     */
    private class CachedMenu implements Serializable
    {
        private transient String m_id;
        private transient Map<String, String> m_menus;

        String getMenuId(IConfigElement config)
        {
            // The id without filters takes precedence and is returned whatever config is passed.
            if (m_id != null)
            {

                return m_id;
            }
            if (m_menus != null)
            {
                StringBuilder assembledString = getConfigSignature(config);
                return m_menus.get(assembledString.toString());
            }
            return null;
        }

        void addMenuId(IConfigElement config, String id)
        {
            StringBuilder assembledString = getConfigSignature(config);
            // A null signature means the tree has no "filter" element, so the id is stored as the
            // single id.
            if (assembledString == null)
            {
                m_id = id;
            }
            else
            {
                if (m_menus == null)
                {
                    // Sized for the few signatures expected on one page.
                    m_menus = new HashMap<String, String>(2, 1.0f);
                }
                m_menus.put(assembledString.toString(), id);
            }
        }

        private StringBuilder getConfigSignature(IConfigElement config)
        {
            StringBuilder assembledString = new StringBuilder(128);
            // The signature counts only when at least one "filter" element was found in the tree.
            if (traverseConfig(config, assembledString) > 0)
            {

                return assembledString;
            }
            return null;
        }

        private int traverseConfig(IConfigElement parent, StringBuilder assembledString)
        {
            // Counts "filter" elements in this subtree while the signature is appended in
            // depth-first pre-order.
            int count = 0;
            String elemName = parent.getName();
            if ("filter".equals(elemName))
            {
                ++count;
            }
            //  since we are working with identical config structures
            //  it's enough to build signature only with identity hashcodes
            // (which are Integers)
            assembledString.append(StringUtil.toUnsignedString(System
                .identityHashCode(parent), 5));
            // The separator keeps the per-element hash strings apart.
            assembledString.append('|');
            for (Iterator itr = parent.getChildElements(); itr.hasNext();)
            {
                // The recursion adds the filter counts of every descendant to this element's own
                // count.
                count += traverseConfig((IConfigElement) itr.next(),
                    assembledString);
            }
            return count;
        }
    }
}
