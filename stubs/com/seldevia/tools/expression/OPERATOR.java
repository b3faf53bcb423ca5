// Stand-in for the forms-engine tool library: the operators of filter and display expressions in forms.
package com.seldevia.tools.expression;

public enum OPERATOR
{
    EQUALS, NOT_EQUALS, LESS_THAN, LESS_THAN_OR_EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUALS, CONTAINS, DOES_NOT_CONTAIN,
    BEGINS_WITH, ENDS_WITH, BETWEEN, IN_LAST, IN_NEXT, BEFORE, AFTER, ON, IS_NULL, IS_NOT_NULL
}
