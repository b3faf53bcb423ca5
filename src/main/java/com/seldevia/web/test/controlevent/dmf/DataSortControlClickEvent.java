/*
 * Replays a click on a data sort control by generating a click script on its element name, and
 * acts as the click-event generator that the recorder can match against such controls.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataSortControl;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

public class DataSortControlClickEvent extends ClientEvent implements IClickEventGenerator
{
    private DataSortControl m_dataSortControl = null;

    public DataSortControlClickEvent()
    {
    }

    public DataSortControlClickEvent(DataSortControl dataSortControl)
    {
        m_dataSortControl = dataSortControl;
    }

    public DataSortControlClickEvent(Component component, String controlName)
    {
        // A name that does not resolve fails at construction with TestCaseError.
        m_dataSortControl = (DataSortControl) ControlHelper.getControl(component, controlName);
        if (m_dataSortControl == null)
        {
            throw new TestCaseError("Failed to retrieve data sort control " + controlName + " from " + ComponentHelper.getTraceIdentity(component));
        }        
    }

    public boolean isApplicable(Control control)
    {
        // Uses instanceof, so subclasses of DataSortControl match too.
        return control instanceof DataSortControl;
    }

    public ClientEvent generateEvent(Control control)
    {
        // Callers are expected to have checked isApplicable first; any other control type fails
        // the cast with ClassCastException.
        return new DataSortControlClickEvent((DataSortControl) control);
    }

    public String getJavaScript()
    {
        ControlByName clickControl = new ControlByName(m_dataSortControl.getElementName());
        ControlClickEvent clickEvent = new ControlClickEvent(clickControl);
        return clickEvent.getJavaScript();
    }
}
