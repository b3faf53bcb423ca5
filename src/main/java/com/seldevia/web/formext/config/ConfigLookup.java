package com.seldevia.web.formext.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The configuration lookup of the configuration service.
 * <p>
 * A path is resolved in three steps. The primary element named by the first segment is selected
 * among its definitions by scope (see ConfigTree.selectBest) and the modifications that apply
 * are applied to it. The second segment is looked for among the children of that element and,
 * when it has no such child, among the children of the elements it extends (the
 * <code>extends</code> attribute), nearest first; so a child defined by an extending element
 * replaces the whole child of the extended one. The remaining segments are looked up below the
 * child found.
 */
final class ConfigLookup implements IConfigLookup
{
    public IConfigElement lookupElement(String strPath, Context context)
    {
        ConfigTree tree = ConfigService.getTree();
        ScopeValues scopeValues = ConfigService.getScopeValues(tree, context);
        return ContextConfigElement.wrap(find(tree, ConfigPath.parse(strPath), scopeValues), scopeValues);
    }

    public String lookupString(String strPath, Context context)
    {
        // A preference overrides the configuration; when one exists, the configuration element is
        // not looked up at all.
        String value = PreferenceService.lookupPreference(strPath);
        if (value == null)
        {
            IConfigElement element = lookupElement(strPath, context);
            if (element != null)
            {
                value = element.getValue();
            }
        }
        return value;
    }

    public Boolean lookupBoolean(String strPath, Context context)
    {
        // Empty or blank text gives null; any text other than "true" (ignoring case) gives FALSE.
        return ConfigPath.toBoolean(lookupString(strPath, context));
    }

    public Integer lookupInteger(String strPath, Context context)
    {
        // Text that is not an int, including values out of int range, gives null.
        return ConfigPath.toInteger(lookupString(strPath, context));
    }

    /**
     * Finds the element at the path (see the class description).
     *
     * @return the underlying element, or null
     */
    static IConfigElement find(ConfigTree tree, ConfigPath.Segment[] segments, ScopeValues scopeValues)
    {
        // A primary element must be named; an empty first segment would otherwise match elements
        // of any name.
        if (segments.length == 0 || segments[0].m_name.length() == 0)
        {
            return null;
        }
        ConfigTree.PrimaryEntry primary = ConfigTree.selectBest(tree.getPrimaries(segments[0]), scopeValues);
        if (primary == null)
        {
            return null;
        }
        // Modifications are applied before the children are searched, so children added or changed
        // by them can be found.
        IConfigElement element = tree.applyModifications(primary, scopeValues).m_element;
        if (segments.length == 1)
        {
            return element;
        }

        IConfigElement child = findChild(element, segments[1], scopeValues);
        if (child == null)
        {
            List chain = tree.getExtendsChain(primary, scopeValues);
            // The loop starts at 1 because the primary's own element was searched just above.
            for (int i = 1; child == null && i < chain.size(); i++)
            {
                ConfigTree.PrimaryEntry extended = (ConfigTree.PrimaryEntry)chain.get(i);
                child = findChild(tree.applyModifications(extended, scopeValues).m_element, segments[1], scopeValues);
            }
        }
        // Deeper segments are searched only below the child found and never through the extends
        // chain.
        for (int i = 2; child != null && i < segments.length; i++)
        {
            child = findChild(child, segments[i], scopeValues);
        }
        return child;
    }

    /**
     * @return the first child matching the segment, reading filter children through the scope
     *         values
     */
    static IConfigElement findChild(IConfigElement element, ConfigPath.Segment segment, ScopeValues scopeValues)
    {
        // Children are collected in order, so the first match wins and later duplicates are never
        // returned.
        List children = new ArrayList();
        ContextConfigElement.collectChildren(element, scopeValues, children);
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            IConfigElement child = (IConfigElement)it.next();
            if (segment.matches(child))
            {
                return child;
            }
        }
        return null;
    }
}
