package com.seldevia.web.form.query;

import java.io.Serializable;

/**
* The Expression abstract class defines an expression used  as part of a Query.
* @see Query, AttributeExpression, ExpressionSet
*/

public abstract class Expression implements Serializable
{
        //------------------
        // Public
        //------------------

        /**
        * Abstract Method to generate DQL representing this expression.
        * @return A String containing a DQL expression.
        */
        public abstract String getExpression();

        /**
        * Method to return whether an Expression is equal to
        * the this Expression
        * @param   expression Expression object to compare w/
        * @return  true if equal
        */
        public boolean isEqual( Expression expression )
        {
                // Falls back to Object.equals, which is identity unless a subclass overrides
                // equals or isEqual.
                return equals(expression);
        }


        //------------------
        // static helpers
        //------------------

        /**
        * Method to escape special characters.
        * Certain characters have special meanings in regular expressions & SQL.
        * This method escapes the characters of string <tt>s</tt> that need to be escaped.
        * These special characters and thus must be escaped: % \ _
        * @param s String to parse.
        * @return string with all askew characters escaped.
        */
        static public String escape( String s )
        {
                // A null s throws NullPointerException. The empty string returns the empty string.
                char[] orig = s.toCharArray();
                // The 16 extra chars cover up to 16 escapes before the buffer grows. It grows as
                // needed past that.
                StringBuffer sb = new StringBuffer( orig.length + 16 );
                for( int i = 0; i < orig.length; i++ )
                {
                        switch( orig[i] )
                        {
                        // There is no break; every case falls into the single append, which
                        // prefixes a backslash. For example, a_b%c becomes a\_b\%c.
                        case '_':
                        case '\\':
                        case '%':
                                sb.append( '\\' );
                        }
                        // Every character is kept, escaped or not, so the output is never shorter
                        // than the input.
                        sb.append( orig[i] );
                }
                return sb.toString();

        }

        /**
        * Method to quote special characters.
        * This method doubles every single quote in string <tt>s</tt>.
        * @param s String to parse.
        * @return string with all single quotes doubled.
        */
        static public String quote( String s )
        {
                char[] orig = s.toCharArray();
                StringBuffer sb = new StringBuffer( orig.length + 16 );
                for( int i = 0; i < orig.length; i++ )
                {
                        // Each single quote is written twice, as in a string literal. For example,
                        // O'Neil becomes O''Neil. A null s throws.
                        if( orig[i] == '\'' )
                        {
                                sb.append( '\'' );
                        }
                        sb.append( orig[i] );
                }
                return sb.toString();
        }

} //--- Expression
