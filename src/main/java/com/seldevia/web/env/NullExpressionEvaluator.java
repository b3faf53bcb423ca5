/*
 * ExpressionEvaluator whose parse and evaluate methods both throw UnsupportedOperationException,
 * so any evaluation through it fails at once. The private constructor leaves INSTANCE as the only
 * object of this type.
 */
package com.seldevia.web.env;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.Expression;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.FunctionMapper;
import javax.servlet.jsp.el.VariableResolver;

class NullExpressionEvaluator extends ExpressionEvaluator
{

    private NullExpressionEvaluator()
    {}

    public Expression parseExpression(
                String              strExpression,
                Class               cExpectedType,
                FunctionMapper      functionMapper)
            throws ELException
    {
        throw new UnsupportedOperationException();
    }

    public Object evaluate(
                String              strExpression,
                Class               cExpectedType,
                VariableResolver    variableResolver,
                FunctionMapper      functionMapper)
            throws ELException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Created once, when the class is loaded.
     */
    public static final NullExpressionEvaluator INSTANCE =
            new NullExpressionEvaluator();
}
