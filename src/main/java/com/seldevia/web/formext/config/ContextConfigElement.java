package com.seldevia.web.formext.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A configuration element as seen through the context of the lookup that returned it: its
 * children include the content of the <code>&lt;filter&gt;</code> children whose scope applies
 * to that context and leave out the others. All other calls go to the underlying element.
 */
final class ContextConfigElement extends ConfigElement
{
    /**
     * Children with this name are not shown themselves; their content is lifted into the parent
     * when the filter's scope matches.
     */
    static final String FILTER = "filter";

    private final IConfigElement m_element;
    private final ScopeValues m_scopeValues;

    private ContextConfigElement(IConfigElement element, ScopeValues scopeValues)
    {
        // The superclass gets only the name, since every accessor below goes to m_element instead
        // of the inherited state.
        super(element.getName(), null);
        m_element = element;
        m_scopeValues = scopeValues;
    }

    /**
     * @return the element seen through the scope values, or null for null
     */
    static IConfigElement wrap(IConfigElement element, ScopeValues scopeValues)
    {
        if (element == null || scopeValues == null)
        {
            return element;
        }
        // Unwrapping first means views are never nested: wrapping a view yields a view of its
        // underlying element with the new scope values.
        IConfigElement underlying = unwrap(element);
        // Without filters the view would show the element as it is: the element itself is returned,
        // so callers that compare lookup results by reference see the same element.
        return hasFilter(underlying) ? new ContextConfigElement(underlying, scopeValues) : underlying;
    }

    /**
     * @return whether the element or one of its descendants holds a filter
     */
    private static boolean hasFilter(IConfigElement element)
    {
        // The lock guards only the map; the scan below runs outside it, so two threads may compute
        // the same result and both store it.
        synchronized (s_hasFilter)
        {
            Boolean known = (Boolean)s_hasFilter.get(element);
            if (known != null)
            {
                return known.booleanValue();
            }
        }
        boolean result = false;
        // The scan stops at the first filter found, at any depth.
        for (Iterator it = element.getChildElements(); it.hasNext() && !result;)
        {
            IConfigElement child = (IConfigElement)it.next();
            result = FILTER.equals(child.getName()) || hasFilter(child);
        }
        synchronized (s_hasFilter)
        {
            s_hasFilter.put(element, Boolean.valueOf(result));
        }
        return result;
    }

    /** whether an element holds a filter, per element read from the files */
    private static final Map s_hasFilter = new WeakHashMap();

    /**
     * @return the underlying element of a context view, the element itself otherwise
     */
    static IConfigElement unwrap(IConfigElement element)
    {
        return (element instanceof ContextConfigElement) ? ((ContextConfigElement)element).m_element : element;
    }

    /**
     * Collects the children of an element; the content of filter children is included when the
     * filter applies (always, when scopeValues is null).
     */
    static void collectChildren(IConfigElement element, ScopeValues scopeValues, List result)
    {
        // Children keep document order; the content of a matching filter takes the filter's place.
        // A nested filter is checked against the same scope values. A filter that does not match
        // drops all its content, nested filters included.
        for (Iterator it = element.getChildElements(); it.hasNext();)
        {
            IConfigElement child = (IConfigElement)it.next();
            if (FILTER.equals(child.getName()))
            {
                if (scopeValues == null || scopeValues.matchesFilter(child))
                {
                    collectChildren(child, scopeValues, result);
                }
            }
            else
            {
                result.add(child);
            }
        }
    }

    public String getName()
    {
        return m_element.getName();
    }

    public String getValue()
    {
        return m_element.getValue();
    }

    public void setValue(String strValue)
    {
        // Ignored when the underlying element is not a ConfigElement.
        if (m_element instanceof ConfigElement)
        {
            ((ConfigElement)m_element).setValue(strValue);
        }
    }

    public String getAttributeValue(String strName)
    {
        return m_element.getAttributeValue(strName);
    }

    public Iterator getAttributeNames()
    {
        return m_element.getAttributeNames();
    }

    public void setAttributeValue(String strName, String strValue)
    {
        m_element.setAttributeValue(strName, strValue);
    }

    public IConfigElement getParent()
    {
        return m_element.getParent();
    }

    void setParent(IConfigElement parent)
    {
        if (m_element instanceof ConfigElement)
        {
            ((ConfigElement)m_element).setParent(parent);
        }
    }

    List getChildList()
    {
        // Returns the unfiltered children of the underlying element; only getChildElements applies
        // the filters.
        return (m_element instanceof ConfigElement) ? ((ConfigElement)m_element).getChildList() : new ArrayList();
    }

    public Iterator getChildElements()
    {
        List raw = new ArrayList();
        collectChildren(m_element, m_scopeValues, raw);
        List result = new ArrayList(raw.size());
        for (Iterator it = raw.iterator(); it.hasNext();)
        {
            // Every child is wrapped, even one without filters, so its own children are filtered
            // with the same scope values.
            result.add(new ContextConfigElement((IConfigElement)it.next(), m_scopeValues));
        }
        return result.iterator();
    }

    public void addChildElement(IConfigElement child)
    {
        m_element.addChildElement(child);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof ContextConfigElement))
        {
            return false;
        }
        ContextConfigElement other = (ContextConfigElement)obj;
        // scopeValues is never null here, since wrap returns early for null and children reuse the
        // parent's values.
        return m_element == other.m_element && m_scopeValues.equals(other.m_scopeValues);
    }

    public int hashCode()
    {
        // Uses only the underlying element's identity, which equal views always share.
        return System.identityHashCode(m_element);
    }

    public String toString()
    {
        return m_element.toString();
    }
}
