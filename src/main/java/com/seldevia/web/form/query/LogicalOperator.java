package com.seldevia.web.form.query;

import java.io.Serializable;

/**
* The LogicalOperator class represents a logical and or or operator to be
* used as separator for and simple expression or an expression set
* @see ExpressionSet, AttributeExpression
*/
public class LogicalOperator implements Serializable
{
        /**
        * The sql representation of the operator
        */
        protected String m_strSQL = null;

        /**
        * Constants for the corresponding sql statements.
        */
        public final static String AND = "AND";
        /**
         * These strings are emitted verbatim into DQL by ExpressionSet.
         */
        public final static String OR = "OR";

        /**
         * These are shared instances; Clause never uses them, because it builds its own.
         */
        public final static LogicalOperator OBJ_AND = new LogicalOperator( AND );
        public final static LogicalOperator OBJ_OR = new LogicalOperator( OR );

        //------------
        // Public
        //------------

        /**
        * Constructor
        *
        * @param   strSQL A String containing an SQL logical operator
        */
        public LogicalOperator( String strSQL )
        {
                // Any string, including null, is accepted as is; nothing restricts it to AND or
                // OR.
                m_strSQL = strSQL;
        }

        /**
        * Method to return an sql representation of the logical operator
        *
        * @return  A String containing the assigned sql
        */
        public String sqlValue()
        {
                return m_strSQL;
        }

        /**
        * Method to return an sql representation of the logical operator
        *
        * @return  A String containing the assigned sql
        */
        public String getAsString()
        {
                // Same value as sqlValue.
                return m_strSQL;
        }

} //--- LogicalOperator
