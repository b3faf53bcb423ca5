// Stand-in for the forms-engine tool library: an expression of a form; a single condition or a set of them.
package com.seldevia.tools.expression;

import java.util.Map;

public interface IExpressionSet
{
    /** Whether the expression holds for the named values of the context. */
    boolean evaluate(Map context);
}
