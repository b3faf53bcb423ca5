/*
 * VariableResolver that throws UnsupportedOperationException for every name; the private
 * constructor makes INSTANCE its only object.
 */
package com.seldevia.web.env;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

class NullVariableResolver implements VariableResolver
{

    private NullVariableResolver()
    {}

    public Object resolveVariable(String name) throws ELException
    {
        throw new UnsupportedOperationException();
    }

    public static final NullVariableResolver INSTANCE =
            new NullVariableResolver();
}
