package com.seldevia.web.form.query;

/**
* The ParsedExpression class represents a parsed expression
* used as part of an ExpressionSet
* @see ExpressionSet
*/

public class ParsedExpression extends Expression
{

        /**
         * Starts as "", but the constructor overwrites it, so a null argument returns null.
         * ExpressionSet skips null and empty results.
         */
        private String m_strDql = "";

        //------------
        // Public
        //------------

        /**
        * Constructor
        *
        * @param   dql A String containing a DQL expression
        */
        public ParsedExpression( String dql )
        {
                m_strDql = dql;
        }

        public String getExpression()
        {
                return m_strDql;
        }

} //--- ParsedExpression
