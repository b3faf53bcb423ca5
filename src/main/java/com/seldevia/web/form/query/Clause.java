package com.seldevia.web.form.query;

import java.io.Serializable;

/**
* The Clause class represents a clause comprised of an
* Expression, and the appropriate LogicalOperator to preceed
* that expression.
*/

public class Clause implements Serializable
{
        //------------------
        // Private
        //------------------
        private Expression m_expression = null;
        /**
         * Always non-null after construction, even for a null operator string. ExpressionSet
         * relies on this when it calls sqlValue.
         */
        private LogicalOperator m_operator = null;

        //------------------
        // Public
        //------------------

        /**
        * Constructor
        * @param expression An Expression object
        * @param operator Operator to the left of the expression
        * @see Expression
        */
        public Clause( Expression expression, String operator )
        {
                m_expression = expression;
                // A fresh LogicalOperator is made for each clause, never the shared OBJ_AND or
                // OBJ_OR.
                m_operator = new LogicalOperator( operator );
        }

        /**
        * Method to return the Clause's Expression.
        * @return An Expression object
        * @see Expression
        */
        public Expression getExpression()
        {
                return m_expression;
        }

        /**
        * Method to return the Clause's LogicalOperator.
        * @return A LogicalOperator representing an and/or operator.
        */
        public LogicalOperator getOperator()
        {
                return m_operator;
        }

} //--- Clause
