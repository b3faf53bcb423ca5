// Stand-in for the forms engine: a slider control and its scale settings.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;

public class SliderControl extends AbstractFormControl
{
    public SliderControl(Element element, Container container)
    {
        super(element, container);
    }

    private int intAttribute(String name, int defaultValue)
    {
        String value = getXFormsAttribute(name);
        try
        {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public int getControlWidth()
    {
        return intAttribute("width", 400);
    }

    public int getControlHeight()
    {
        return intAttribute("height", 60);
    }

    public boolean isNaShown()
    {
        return booleanAttribute("nashown", true);
    }

    public boolean isTicksAbove()
    {
        return booleanAttribute("ticksabove", true);
    }

    public boolean isSnapToTicks()
    {
        return booleanAttribute("snaptoticks", true);
    }

    /** The labels of the scale (attribute labels, comma separated), or null. */
    public String[] getLabelStrings()
    {
        String labels = getXFormsAttribute("labels");
        return labels == null ? null : labels.split(",");
    }

    public String getNaString()
    {
        return getXFormsAttribute("nastring");
    }

    public String getNaValue()
    {
        return getXFormsAttribute("navalue");
    }

    public String getLeftmostValue()
    {
        return getXFormsAttribute("start");
    }

    public int getMajorTicks()
    {
        return intAttribute("majorticks", 4);
    }

    public int getMinorTicks()
    {
        return intAttribute("minorticks", 3);
    }

    public String getIncrement()
    {
        return getXFormsAttribute("step");
    }
}
