// Stand-in for the forms layout library: the CSS properties the layout of a form sets.
package com.seldevia.xforms.web.layout.cssstyle;

public enum CSSProperty
{
    DISPLAY("display"), WIDTH("width"), TEXT_ALIGN("text-align"), VERTICAL_ALIGN("vertical-align"),
    TEXT_DECORATION("text-decoration");

    private final String m_property;

    CSSProperty(String property)
    {
        m_property = property;
    }

    /** The CSS name of the property. */
    public String property()
    {
        return m_property;
    }
}
