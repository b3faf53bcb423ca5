package com.seldevia.web.form.control.format;

/**
 * Extends the StringLengthFormatter for formatting strings made of several lines
 */
public class MultilineStringLengthFormatter extends StringLengthFormatter
{
    private String m_lineSeparator = "<br>"; // html only 
    /**
     * The output separator starts out equal to the input separator, so a line break is preserved
     * unless it is changed.
     */
    private String m_lineSeparatorOutput = m_lineSeparator;

    /**
     * Sets the line separator - default is '<br>'
     */
    public void setLineSeparator(String lineSep)
    {
        m_lineSeparator = lineSep;
    }

    public String getLineSeparator()
    {
        return m_lineSeparator;
    }

    /**
     * Sets the line separator to use in output - default is '<br>'
     */
    public void setLineSeparatorOutput(String lineOut)
    {
        m_lineSeparatorOutput = lineOut;
    }

    public String getLineSeparatorOutput()
    {
        return m_lineSeparatorOutput;
    }
    
    /**
     * Formats each line in input string separately
     * @param rawValue input string
     * @return output String
     */
    public String format(String rawValue)
    {        
        // When the separator or the input is empty, the whole value is formatted as a single line.
        if ( m_lineSeparator != null && m_lineSeparator.length() > 0 
             && rawValue != null && rawValue.length() > 0 )
        {
            // we have multiline format
            int rval_len = rawValue.length();
            StringBuffer sb = new StringBuffer(64);
            int prev = 0, pos;
            int len = m_lineSeparator.length();
            
            // Each line is length-formatted on its own. For example, "ab<br>cd" becomes
            // format("ab") + "<br>" + format("cd").
            while ( (pos = rawValue.indexOf(m_lineSeparator, prev)) != -1 )
            {
                sb.append(super.format(rawValue.substring(prev, pos))).
                        append(m_lineSeparatorOutput);
                prev = pos + len;
            }
            
            // A trailing separator adds no empty final line. For example, "ab<br>" gives
            // format("ab") + "<br>".
            if ( prev < rval_len )
            {
                sb.append(super.format(rawValue.substring(prev, rval_len)));
            }   
            
            return sb.toString() ;
        }
        
        // just a single-line string
        return super.format(rawValue);
        
    }
}
