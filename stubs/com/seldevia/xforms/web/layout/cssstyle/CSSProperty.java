// Stand-in for the forms layout library: the CSS properties the layout of a form sets.
package com.seldevia.xforms.web.layout.cssstyle;

public enum CSSProperty
{
    DISPLAY("display"), WIDTH("width"), HEIGHT("height"), TEXT_ALIGN("text-align"), VERTICAL_ALIGN("vertical-align"),
    TEXT_DECORATION("text-decoration"), LEFT("left"), TOP("top"), POSITION("position"), FONT_WEIGHT("font-weight"),
    FONT_STYLE("font-style"), FONT_SIZE("font-size"), COLOR("color"), BACKGROUND_COLOR("background-color");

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
