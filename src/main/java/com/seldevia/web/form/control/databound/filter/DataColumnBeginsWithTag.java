package com.seldevia.web.form.control.databound.filter;

/**
 * The JSP tag for the {@link com.seldevia.web.form.control.databound.filter.DataColumnBeginsWith} control.
 */
public class DataColumnBeginsWithTag extends UnaryValueDataColumnFilterControlTag
{
    /**
     * The control class that this tag creates.
     */
    protected Class getControlClass()
    {
        return DataColumnBeginsWith.class;
    }
}
