package com.seldevia.web.formext.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows how a configuration path resolves for given scope values: which definition of the
 * primary element is selected, the chain of elements it extends, the modifications applied and
 * the element the path leads to. The scope values are given directly in a VirtualContext, not
 * read through the qualifiers, so any context can be previewed.
 */
public class Preview
{
    private final String m_strElementPath;
    private final VirtualContext m_context;
    private Element m_element = null;
    /**
     * Stays empty until go runs, so getPrimaryElement returns null before then.
     */
    private List m_primaryElementTree = Collections.EMPTY_LIST;

    /**
     * @param strElementPath the configuration path to resolve
     * @param context the scope values to resolve it with
     */
    public Preview(String strElementPath, VirtualContext context)
    {
        m_strElementPath = strElementPath;
        m_context = context;
    }

    /**
     * Resolves the path.
     */
    public void go()
    {
        ConfigTree tree = ConfigService.getTree();
        // Scope values come from a copy of the virtual context. The qualifiers are asked only for
        // parents and aliases.
        ScopeValues scopeValues = new ScopeValues(tree.getQualifiers(), m_context.getValues());
        ConfigPath.Segment[] segments = ConfigPath.parse(m_strElementPath);
        m_element = null;
        // Both results are reset on every call, so calling go again does not append to the
        // previous tree.
        m_primaryElementTree = new ArrayList(3);
        // An empty path resolves to nothing.
        if (segments.length == 0)
        {
            return;
        }
        // Picks the definition of the primary element that best matches these scope values; null
        // when none applies.
        ConfigTree.PrimaryEntry primary = ConfigTree.selectBest(tree.getPrimaries(segments[0]), scopeValues);
        if (primary == null)
        {
            return;
        }
        List modified = new ArrayList(3);
        // The extends chain is walked nearest first. Each entry has its modifications applied, and
        // the list keeps that order for the directive search below.
        for (Iterator it = tree.getExtendsChain(primary, scopeValues).iterator(); it.hasNext();)
        {
            ConfigTree.ModifiedElement element = tree.applyModifications((ConfigTree.PrimaryEntry)it.next(), scopeValues);
            modified.add(element);
            m_primaryElementTree.add(new Element(element.m_element, element.m_directives, scopeValues));
        }

        // The target is resolved on its own, so it can exist even when it lies outside every
        // modified element.
        IConfigElement found = ConfigLookup.find(tree, segments, scopeValues);
        if (found != null)
        {
            Map directives = Collections.EMPTY_MAP;
            // Directives come from the first (nearest) modified element containing the target.
            // Without one the map stays empty, and getModificationDirective returns null.
            for (Iterator it = modified.iterator(); it.hasNext();)
            {
                ConfigTree.ModifiedElement element = (ConfigTree.ModifiedElement)it.next();
                if (isWithin(found, element.m_element))
                {
                    directives = element.m_directives;
                    break;
                }
            }
            m_element = new Element(found, directives, scopeValues);
        }
    }

    /**
     * Compares by identity while walking up the parents. An element counts as within itself.
     */
    private static boolean isWithin(IConfigElement element, IConfigElement ancestor)
    {
        for (IConfigElement current = element; current != null; current = current.getParent())
        {
            if (current == ancestor)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the previewed path
     */
    public String getElementPath()
    {
        return m_strElementPath;
    }

    /**
     * @return the element the path leads to, null when it does not resolve
     */
    public Element getElement()
    {
        return m_element;
    }

    /**
     * @return the selected primary element, null when there is none
     */
    public Element getPrimaryElement()
    {
        return m_primaryElementTree.isEmpty() ? null : (Element)m_primaryElementTree.get(0);
    }

    /**
     * @return the selected primary element followed by the elements it extends, nearest first
     */
    public List<Element> getPrimaryElementTree()
    {
        return m_primaryElementTree;
    }

    /**
     * A configuration element as seen in the preview.
     */
    public static class Element
    {
        private final IConfigElement m_element;
        private final Map m_directives;
        private final ScopeValues m_scopeValues;

        Element(IConfigElement element, Map directives, ScopeValues scopeValues)
        {
            m_element = element;
            m_directives = directives;
            m_scopeValues = scopeValues;
        }

        /**
         * @return the configuration element shown
         */
        public IConfigElement asConfigElement()
        {
            return m_element;
        }

        public String getName()
        {
            return m_element.getName();
        }

        public String getValue()
        {
            return m_element.getValue();
        }

        /**
         * @return a new list of the attribute names
         */
        public List<String> getAttributeNames()
        {
            List<String> names = new ArrayList<String>();
            for (Iterator it = m_element.getAttributeNames(); it.hasNext();)
            {
                names.add((String)it.next());
            }
            return names;
        }

        public String getAttributeValue(String strName)
        {
            return m_element.getAttributeValue(strName);
        }

        /**
         * @return the parent element (for a primary element its scope element), or null
         */
        public Element getParent()
        {
            IConfigElement parent = m_element.getParent();
            // The parent shares this element's directives and scope values.
            return (parent == null) ? null : new Element(parent, m_directives, m_scopeValues);
        }

        /**
         * @return the children that apply to the previewed scope values
         */
        public List<Element> getChildElements()
        {
            List raw = new ArrayList();
            // Children are collected through the preview's scope values, so filter children whose
            // scope does not match are left out.
            ContextConfigElement.collectChildren(m_element, m_scopeValues, raw);
            List<Element> children = new ArrayList<Element>(raw.size());
            for (Iterator it = raw.iterator(); it.hasNext();)
            {
                children.add(new Element((IConfigElement)it.next(), m_directives, m_scopeValues));
            }
            return children;
        }

        /**
         * @return the modification directive (e.g. an insert element) this element comes from,
         *         or null
         */
        public Element getModificationDirective()
        {
            // The directives map is keyed by element instance.
            IConfigElement directive = (IConfigElement)m_directives.get(m_element);
            // The directive itself is shown with no directives of its own.
            return (directive == null) ? null : new Element(directive, Collections.EMPTY_MAP, m_scopeValues);
        }

        public boolean equals(Object obj)
        {
            // Equality is identity of the wrapped element, which keeps it consistent with
            // hashCode.
            return (obj instanceof Element) && ((Element)obj).m_element == m_element;
        }

        public int hashCode()
        {
            return System.identityHashCode(m_element);
        }

        public String toString()
        {
            return m_element.toString();
        }
    }

    /**
     * Scope values for a preview, by scope name.
     */
    public static class VirtualContext implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Insertion order is kept. The map is serialized with the context.
         */
        private final Map m_values = new LinkedHashMap();

        /**
         * @return the scope names of the configured qualifiers
         */
        public String[] getScopeNames()
        {
            // Read from the running configuration service, not from this instance's values.
            return ConfigService.getConfigContext().getScopeNames();
        }

        /**
         * @return the current value of the scope for this session, or null
         */
        public String getDefault(String strScopeName)
        {
            IQualifier[] qualifiers = ConfigService.getTree().getQualifiers();
            for (int i = 0; i < qualifiers.length; i++)
            {
                if (qualifiers[i].getScopeName().equals(strScopeName))
                {
                    // A new Context reads from the session and application contexts. The result
                    // may be several comma-separated values.
                    return qualifiers[i].getScopeValue(new QualifierContext(new Context()));
                }
            }
            return null;
        }

        public void set(String strScopeName, String strValue)
        {
            // A null value unsets the scope instead of storing null.
            if (strValue == null)
            {
                m_values.remove(strScopeName);
            }
            else
            {
                m_values.put(strScopeName, strValue);
            }
        }

        public String get(String strScopeName)
        {
            return (String)m_values.get(strScopeName);
        }

        Map getValues()
        {
            // Returns a copy, so later set calls do not change a ScopeValues built from it.
            return new LinkedHashMap(m_values);
        }
    }
}
