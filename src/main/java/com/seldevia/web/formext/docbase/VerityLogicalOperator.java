package com.seldevia.web.formext.docbase;

import com.seldevia.web.form.query.LogicalOperator;

/**
* This class represents all of the boolean logical operators: NOT, AND, and OR.
*
* In Verity, all expressions using these operators MUST be enclosed in verity
* "angle brackets", and all operands to these operators must be explicit in the
* expression. For example,
*
*    <AND>("string one", "string two", "string three")
*
* Note that if only one operand is given to a logical operator, the operator
* should be ommitted, and the result should *NOT* be enclosed with angle
* brackets. This is an example :
*
*    ("string one")
*/
public class VerityLogicalOperator extends LogicalOperator
{
    /**
     * @param opSymbolValue - the operator symbol
     */
    public VerityLogicalOperator( String opSymbolValue )
    {
        super( opSymbolValue );
    }

    /**
     * @return - the operator enclosed in Verity angle brackets
     */
    public String verityValue()
    {
        // The capacity adds two for the angle brackets; "AND" becomes "<AND>".
        StringBuffer buf = new StringBuffer( m_strSQL.length() + 2 );
        buf.append( '<' );
        buf.append( m_strSQL );
        buf.append( '>' );
        return buf.toString();
    }
}
