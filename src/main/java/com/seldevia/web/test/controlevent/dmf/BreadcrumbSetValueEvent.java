/*
 * Produces a client event that moves a breadcrumb back to a given path by clicking the matching
 * crumb element. An instance comes from the direct constructor, from the component-and-name
 * constructor, or from generateEvent for any Breadcrumb. getJavaScript compares the target with
 * the breadcrumb's current value and leaves the script itself to ControlClickEvent.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

import java.util.StringTokenizer;

/**
 * set a breadcrumb control to a specified value.
 */
public class BreadcrumbSetValueEvent
    extends ClientEvent
    implements ISetValueEventGenerator
{


    /**
     * Both fields are null after the default constructor, and getJavaScript needs them set.
     */
    private Breadcrumb m_breadcrumb = null;
    private String m_value = null;


    /**
     * constructor
     */
    public BreadcrumbSetValueEvent()
    {
    }


    /**
     * constructor
     * @param breadcrumb the breadcrumb
     * @param value the breadcrumb value
     */
    public BreadcrumbSetValueEvent(Breadcrumb breadcrumb, String value)
    {
        m_breadcrumb = breadcrumb;
        m_value = value;
    }


    /**
     * constructor
     * @param component the component containing the breadcrumb
     * @param name the elementName/name of the breadcrumb
     * @param value the new value of breadcrumb
     */
    public BreadcrumbSetValueEvent(Component component, String name, String value)
    {
        // An unknown name yields null and the error below; a control of another type fails at the
        // cast with ClassCastException.
        m_breadcrumb = (Breadcrumb)ControlHelper.getControl(component, name);
        if (m_breadcrumb == null)
            throw new TestCaseError("Failed to retrieve breadcrumb " + name +
                                    " from " + ComponentHelper.getTraceIdentity(component));
        m_value = value;
    }


    /**
     * From ISetValueEventGenerator
     */
    public boolean isApplicable(Control control)
    {
        if (control instanceof Breadcrumb)
            return true;
        else
            return false;
    }


    /**
     * From ISetValueEventGenerator
     */
    public ClientEvent generateEvent(Control control, String value)
    {
        return new BreadcrumbSetValueEvent((Breadcrumb)control, value);
    }


    public String getJavaScript()
    {
        String currentValue;
        StringBuffer sb = new StringBuffer();
        currentValue = m_breadcrumb.getValue();

        // The target must be a string prefix of the current path; with a current path of a/b/c,
        // the value a/b passes.
        if (currentValue.startsWith(m_value))
        {
            StringTokenizer tez = new StringTokenizer(m_value, "/");
            // The crumb index is the segment count minus one, so a/b has two tokens and crumb 1 is
            // clicked; an empty value, or one made only of slashes, gives zero tokens and -1,
            // which is rejected.
            int number = tez.countTokens()-1;
            String controlName;
            if (number != -1)
                controlName = m_breadcrumb.getElementName(Integer.toString(number));
            else
                throw new TestCaseError("Can not create breadcrumb event since the path specified is not part of the current breadcrumb path.");

            // The crumb's element name serves as the element id for the click script.
            ControlById breadcrumbID = new ControlById(controlName);
            ControlClickEvent event = new ControlClickEvent(breadcrumbID);
            return event.getJavaScript();
        }
        else
        {
            throw new TestCaseError("Can not create breadcrumb event since the path specified is not part of the current breadcrumb path.");
        }
    }     // end getJavaScript
}
