// Stand-in for the forms engine: a switch of the application's forms (its cases are shown one at a time).
package com.seldevia.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractUIElement;
import org.w3c.dom.Element;

public class ContextAwareSwitch extends AbstractUIElement
{
    public ContextAwareSwitch(Element element, Container container)
    {
        super(element, container);
    }

    /** The cases of the switch, in document order. */
    public java.util.List<ContextAwareCase> getCases()
    {
        java.util.List<ContextAwareCase> cases = new java.util.LinkedList<ContextAwareCase>();
        for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && container.lookup((Element) n) instanceof ContextAwareCase)
                cases.add((ContextAwareCase) container.lookup((Element) n));
        }
        return cases;
    }

    /** The toggle triggers that select cases of this switch. */
    public java.util.List<ContextAwareTrigger> getTriggers()
    {
        java.util.List<String> caseIds = new java.util.ArrayList<String>();
        for (ContextAwareCase c : getCases())
            caseIds.add(c.getId());
        java.util.List<ContextAwareTrigger> triggers = new java.util.LinkedList<ContextAwareTrigger>();
        for (org.chiba.xml.xforms.XFormsElement x : container.getElements())
        {
            if (x instanceof ContextAwareTrigger && ((ContextAwareTrigger) x).isToggleTrigger()
                && caseIds.contains(((ContextAwareTrigger) x).getToggleCase()))
                triggers.add((ContextAwareTrigger) x);
        }
        return triggers;
    }
}
