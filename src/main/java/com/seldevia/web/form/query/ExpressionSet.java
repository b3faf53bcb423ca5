package com.seldevia.web.form.query;

import java.util.Vector;

/**
* The ExpressionSet class represents a subset of Query
* Expressions bracketed by parenthesis.
*/

public class ExpressionSet extends Expression
{

        //------------------
        // Private
        //------------------

        /**
        * The member variable <i>m_vectExpressions</i> stores
        * a set of Clauses holding Query Expressions.
        *
        * @see Clause, AttributeExpression, ExpressionSet, Expression
        */
        private Vector m_vectExpressions = null;
        /**
         * Defaults to true, so a set is wrapped in parentheses unless told otherwise.
         */
        private boolean m_fUseParenthesis = true;


        //------------------
        // Public
        //------------------

        public ExpressionSet()
        {
                m_vectExpressions = new Vector();
        }

        /**
        * Constructor
        *
        * @param   expressions Vector containing Query Expressions
        * @see AttributeExpression, ExpressionSet, Expression
        */
        public ExpressionSet( Vector expressions )
        {
                // This constructor keeps the caller's Vector by reference. A null vector leaves
                // the set unusable; addExpression and getExpression would throw.
                setExpressionSet( expressions );
        }

        /**
        * Method to return the set of Query Expressions
        *
        * @return  Object containing a set of Query Expressions
        * @see AttributeExpression, ExpressionSet, Expression
        */
        public Vector getExpressionSet()
        {
                return m_vectExpressions;
        }

        /**
        * Method to set the set of Query Expressions
        *
        * @param expressions Vector of Query Expressions
        * @see AttributeExpression, ExpressionSet, Expression
        */
        public void setExpressionSet( Vector expressions )
        {
                m_vectExpressions = expressions;
        }

        public void setUseParenthesis(boolean useParenthesis)
        {
                m_fUseParenthesis = useParenthesis;
        }

        public boolean getUseParenthesis()
        {
                return m_fUseParenthesis;
        }

        /**
         * Each element is wrapped in a Clause. getExpression casts every element to Clause, so
         * vectors passed in directly must hold Clauses too.
         */
        public void addExpression( String operator, Expression expression)
        {
                Clause clause = new Clause(expression, operator);
                m_vectExpressions.addElement(clause);
        }

        /**
        * Method to return a String of Query expressions.
        *
        * @return  String containing a series of Query expressions
        * @see Expression
        */
        public String getExpression()
        {
                Clause clause = null;
                Expression expression = null;
                String strOperator = null;
                String strExpression = null;
                StringBuffer sbExpressions = new StringBuffer( 64 );

                // The opening parenthesis depends on this count. The closing one depends on
                // iNonEmptyCount, so the two can differ. That does not matter, because an output
                // with no non-empty operand is replaced by "".
                int iExpressionCount = Query.expressionCount( m_vectExpressions, 0 );

                //--- If there are operands, enclose them with ()
                if( getUseParenthesis() && iExpressionCount > 0 )
                {
                        sbExpressions.append( '(' );
                }

                int iNonEmptyCount = 0;
                for (int i=0;i<m_vectExpressions.size();i++)
                {
                        clause = (Clause)(m_vectExpressions.elementAt(i));
                        expression = clause.getExpression();
                        // This is read for every clause, even an empty one, so a clause with a
                        // null expression throws here.
                        strOperator = clause.getOperator().sqlValue();
                        strExpression = expression.getExpression();
                        if (strExpression!=null && strExpression.length()>0)
                        {
                                // The first written operand drops its operator, so a leading OR or
                                // AND never appears. For example, [AND a, OR b] gives "( a OR b)".
                                if (iNonEmptyCount > 0)
                                {
                                        sbExpressions.append(" ");
                                        sbExpressions.append(strOperator);
                                }
                                // A space always precedes each operand, so the text after '('
                                // starts with a blank.
                                sbExpressions.append(" ");
                                sbExpressions.append(strExpression);
                                iNonEmptyCount++;
                        }
                }


                //--- Close the parenthesis if any non-empty operands were written
                if( getUseParenthesis() && iNonEmptyCount > 0 )
                {
                        sbExpressions.append( ')' );
                }

                // An all-empty set returns "" rather than "()", so callers can skip it.
                if( iNonEmptyCount == 0 )
                {
                        return "";
                }

                return sbExpressions.toString();
        }

} //--- class ExpressionSet
