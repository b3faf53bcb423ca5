// Stand-in for the forms layout library: the kinds of widgets of a form layout (by their names in the layout).
package com.seldevia.xforms.web.layout;

public enum WIDGET
{
    HORIZONTAL_BOX("Horizontal Box", true), VERTICAL_BOX("Vertical Box", true), TABLE_BOX("Table Box", true),
    DOCKING_BOX("Docking Box", false), TABLE_ROW("Table Row", true), TABLE_CELL("Table Cell", true), BUTTON("Button", false),
    IMAGELINK("Image Link", false), RULE("Rule", false), SPACER("Spacer", false), CONTROL("Control", false);

    private final String m_name;
    private final boolean m_relative;

    WIDGET(String name, boolean relative)
    {
        m_name = name;
        m_relative = relative;
    }

    public String getName()
    {
        return m_name;
    }

    /** The name of the widget as the widget-type attribute of a layout element gives it. */
    public String getWidgetType()
    {
        return m_name;
    }

    /** Whether the widget lays its children out relative to each other (boxes) rather than absolutely. */
    public boolean isRelative()
    {
        return m_relative;
    }

    public static WIDGET forName(String name)
    {
        for (WIDGET w : values())
        {
            if (w.m_name.equalsIgnoreCase(name) || w.name().equalsIgnoreCase(name))
                return w;
        }
        return CONTROL;
    }
}
