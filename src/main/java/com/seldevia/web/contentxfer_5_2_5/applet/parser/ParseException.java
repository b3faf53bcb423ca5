package com.seldevia.web.contentxfer_5_2_5.applet.parser;

public class ParseException extends Exception
{
    /**
     * offset must be a valid index into ca. m_offendingChar reads ca[offset] directly.
     */
    public ParseException( String reason, char[] ca, int offset )
    {
        m_reason = reason;
        m_offset = offset;
        m_offendingChar = ca[ offset ];

        calcLineColumn( ca, offset );
    }

    /**
     * Line numbers count from 1, plus one for each '\n' at or before offset. The column is the
     * distance back to the nearest such '\n'. For "ab\ncd" at offset 4, that gives line 2, column
     * 1.
     */
    private void calcLineColumn( char[] ca, int offset )
    {
        m_lineNumber = 1;
        m_columnNumber = -1;

        int             i;

        // Search backwards looking for newlines or offset
        for( i = offset; i >= 0; i-- )
        {
            if( '\n' == ca[ i ] )
            {
                // Record first RHS for column
                if( -1 == m_columnNumber )
                {
                    // Cheaper than new scan for '\n'
                    m_columnNumber = ( offset - i );
                }

                m_lineNumber++;

            }   // if( 'newline' )

        }   // for( backwards through buffer )

        // Handle case where there's no newline (single line buffer w/o newline?)
        if( -1 == m_columnNumber )
        {
            // When no newline is found, the loop leaves i at -1, so the column is offset+1. That
            // makes the first character column 1.
            m_columnNumber = ( offset - i );
        }
    }

    public String toString()
    {
        StringBuffer        retVal = new StringBuffer();

        retVal.append( m_reason + "\n" );

        retVal.append( "Offending character = [" );
        retVal.append( m_offendingChar );
        retVal.append( "], index  = " + m_offset );

        retVal.append( "\nLine number = " + m_lineNumber + " Column number = " + m_columnNumber );

        return( retVal.toString() );
    }

    private String      m_reason;
    private int         m_columnNumber;
    private int         m_lineNumber;
    private int         m_offset;
    private char        m_offendingChar;

}
