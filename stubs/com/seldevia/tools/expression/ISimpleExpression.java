// Stand-in for the forms-engine tool library: a single condition "name operator value [and toValue]".
package com.seldevia.tools.expression;

public interface ISimpleExpression extends IExpressionSet
{
    String getName();

    OPERATOR getOperator();

    EXPRESSIONTYPE getType();

    String getValue();

    String getToValue();
}
