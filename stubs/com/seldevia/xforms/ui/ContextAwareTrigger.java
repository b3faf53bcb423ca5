// Stand-in for the forms engine: a trigger of the application's forms; its kind (attribute triggertype: go, search,
// calculate, setvalue, table, toggle), the event it raises at run time and its hot keys.
package com.seldevia.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.Trigger;
import org.w3c.dom.Element;

public class ContextAwareTrigger extends Trigger
{
    public ContextAwareTrigger(Element element, Container container)
    {
        super(element, container);
    }

    private boolean isType(String type)
    {
        return type.equalsIgnoreCase(getXFormsAttribute("triggertype"));
    }

    public boolean isGoTrigger()
    {
        return isType("go");
    }

    public boolean isSearchTrigger()
    {
        return isType("search");
    }

    public boolean isCalculateTrigger()
    {
        return isType("calculate");
    }

    public boolean isSetValueTrigger()
    {
        return isType("setvalue");
    }

    public boolean isTableTrigger()
    {
        return isType("table");
    }

    public boolean isToggleTrigger()
    {
        return isType("toggle");
    }

    /** The id of the case a toggle trigger selects, or null. */
    public String getToggleCase()
    {
        org.w3c.dom.NodeList toggles = element.getElementsByTagNameNS("*", "toggle");
        if (toggles.getLength() > 0)
            return ((Element) toggles.item(0)).getAttribute("case");
        return getXFormsAttribute("case");
    }

    /** The event the trigger raises in the application (attribute runtimeevent), or null. */
    public String getRuntimeEvent()
    {
        return getXFormsAttribute("runtimeevent");
    }

    /** A hot key (attribute hotkey_windows / hotkey_mac), or null. */
    public String getHotkey(String name)
    {
        return getXFormsAttribute(name);
    }
}
