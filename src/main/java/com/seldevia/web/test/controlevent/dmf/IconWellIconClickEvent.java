package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.IconWellIcon;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * The class provides a represesntation of the JavaScript to perform a click
 * on an icon in an IconWell.
 * @see ClientEvent
 * @see com.seldevia.web.test.require.AutomationAttribute
 */
public class IconWellIconClickEvent extends ClientEvent implements IClickEventGenerator{

    /**
     * Stays null when built with the no-argument constructor, so such an instance only serves
     * isApplicable and generateEvent; getJavaScript would dereference null.
     */
    private IconWellIcon m_iconWellIcon = null;
    /**
     * Default constructor, provided for reflection mechanism.
     */
    public IconWellIconClickEvent(){

    }

    /**
     * Constructs a IconWellIconClickEvent based on the given
     * IconWellIcon object.
     * @param iconControl          The IconWellIcon object.
     */
    public IconWellIconClickEvent(IconWellIcon iconControl){
       m_iconWellIcon = iconControl;
    }

    /**
     * Constructs a IconWellIconClickEvent based
     * on the given component and the control name specified. It locates
     * the Control by the Component and control name
     * and then constructs the Javascript based on the control info.
     * @param component     The Component which contains the control specified by
     *                      controlName parameter.
     * @param controlName   The name of the IconWellIcon control;
     */
    public IconWellIconClickEvent(Component component, String controlName){
        // The cast throws ClassCastException if the named control exists but is not an
        // IconWellIcon; only a missing control reaches the null check below.
        m_iconWellIcon = (IconWellIcon)ControlHelper.getControl(component,controlName); 
        if(m_iconWellIcon == null){
            throw new TestCaseError("fail to retrieve IconWellIcon " + controlName +
                                    " from " + ComponentHelper.getTraceIdentity(component));
        }
    }

    /**
     * @see IClickEventGenerator#isApplicable(Control)
     */
    public boolean isApplicable(Control c){
        // Also false for null, so generateEvent is only reached with a control this event can
        // cast.
        return (c instanceof IconWellIcon);
     }

     /**
     * @see IClickEventGenerator#generateEvent(Control)
     */
     public ClientEvent generateEvent( Control control){
        // A new event is returned rather than reusing this one, so a generator instance never
        // carries control state.
        return new IconWellIconClickEvent((IconWellIcon)control);
     }


    /**
     * The event render the Java Script based on the IconWellIcon object.
     * @see ClientEvent#getJavaScript
     */
     public String getJavaScript() {
         // The icon is located by its element name only, never by id.
         ControlByName controlVar = new ControlByName(m_iconWellIcon.getElementName());
         ControlClickEvent controlClickEvent = new ControlClickEvent(controlVar);
         return controlClickEvent.getJavaScript();
    }
}
