package com.seldevia.web.form.control.format;

import com.seldevia.web.form.Control;

/**
 *      <b>JSP Tag Format:</b>
 *      &lt;dmf:multilinestringlengthformatter parent="parentname" delimiter="delim"
 * action="logfunction" maxlength="length" blankifempty="boolean"
 * prefixtext="text" truncatetext="..."/&gt;
 */
public class MultilineStringLengthFormatterTag extends StringLengthFormatterTag
{
    private String m_lineSeparator;

    private String m_lineSeparatorOutput;

    /**
     * Sets the line separator - default is '<br>'
     */
    public void setLineseparator(String lineSep)
    {
        m_lineSeparator = lineSep;
    }

    /**
     * Sets the line separator to use in output - default is whatever is set for
     * line separator
     */
    public void setLineseparatoroutput(String lineOut)
    {
        m_lineSeparatorOutput = lineOut;
    }

    /**
     * Both separators are cleared so that a reused tag does not pass them on.
     */
    public void release()
    {
        super.release();
        m_lineSeparator = null;
        m_lineSeparatorOutput = null;
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        MultilineStringLengthFormatter control_ = (MultilineStringLengthFormatter) control;

        // Without a line separator attribute, both separators keep the control's defaults, and
        // lineseparatoroutput alone is ignored.
        if (m_lineSeparator != null && m_lineSeparator.length() > 0)
        {
            control_.setLineSeparator(m_lineSeparator);

            // When no output separator is given, the input separator is used, so lines are
            // rejoined with the same text.
            if ( m_lineSeparatorOutput != null && m_lineSeparatorOutput.length() > 0 )
            {
                control_.setLineSeparatorOutput(m_lineSeparatorOutput);
            }
            else
            {
                control_.setLineSeparatorOutput(m_lineSeparator);
            }
        }
    }

    protected Class getControlClass()
    {
        return MultilineStringLengthFormatter.class;
    }

}
