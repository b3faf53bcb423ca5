// Stand-in for the forms engine: makes processors; configured with named attributes.
package com.seldevia.xforms.engine;

public interface XFormsProcessorFactory
{
    void setAttribute(String name, Object value);

    XFormsProcessor newInstance(XFormsContext context) throws XFormsProcessorException;
}
