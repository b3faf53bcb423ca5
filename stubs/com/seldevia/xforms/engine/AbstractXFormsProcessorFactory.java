// Stand-in for the forms engine: base of processor factories; keeps the attributes for the processors.
package com.seldevia.xforms.engine;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractXFormsProcessorFactory implements XFormsProcessorFactory
{
    private final Map<String, Object> m_attributes = new HashMap<String, Object>();

    public void setAttribute(String name, Object value)
    {
        m_attributes.put(name, value);
    }

    protected Map getAttributes()
    {
        return new HashMap<String, Object>(m_attributes);
    }
}
