/*
 * Parse error that computes, at construction, the character at the offset and its line and column;
 * toString reports them with the reason.
 */
package com.seldevia.web.contentxfer.applet.parser;

public class ParseException extends Exception
{
    public ParseException(String reason, char ca[], int offset)
    {
        m_reason = reason;
        m_offset = offset;
        // offset must lie inside ca, which is why callers clamp it.
        m_offendingChar = ca[offset];
        calcLineColumn(ca, offset);
    }

    private void calcLineColumn(char ca[], int offset)
    {
        m_lineNumber = 1;
        m_columnNumber = -1;
        int i = offset;
        do
        {
            if(i < 0)
                break;
            if('\n' == ca[i])
            {
                if(-1 == m_columnNumber)
                    m_columnNumber = offset - i;
                m_lineNumber++;
            }
            i--;
        } while(true);
        if(-1 == m_columnNumber)
            m_columnNumber = offset - i;
    }

    /**
     * The Exception message itself is never set, so these details appear only through toString.
     */
    public String toString()
    {
        StringBuffer retVal = new StringBuffer();
        retVal.append(m_reason + "\n");
        retVal.append("Offending character = [");
        retVal.append(m_offendingChar);
        retVal.append("], index  = " + m_offset);
        retVal.append("\nLine number = " + m_lineNumber + " Column number = " + m_columnNumber);
        return retVal.toString();
    }

    private char m_offendingChar;
    private int m_offset;
    private int m_lineNumber;
    private int m_columnNumber;
    private String m_reason;
}
