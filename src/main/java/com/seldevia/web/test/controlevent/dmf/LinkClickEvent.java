package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * The class provides a represesntation of the JavaScript to perform a click
 * on a Link.  The link element is located by its id if it has one, otherwise
 * by its element name.
 *
 * @see ClientEvent
 * @see com.seldevia.web.test.require.AutomationAttribute
 */
public class LinkClickEvent extends ClientEvent implements IClickEventGenerator{

    /**
     * Null on the reflection constructor; getJavaScript on such an instance throws
     * NullPointerException.
     */
    private Link m_link = null;
    /**
     * Default constructor, provided for reflection mechanism.
     */
    public LinkClickEvent(){

    }

    /**
     * Constructs a LinkClickEvent based on the given Link object.
     * @param link   The Link object.
     */
    public LinkClickEvent(Link link){
       m_link = link;
    }

    /**
     * Constructs a LinkClickEvent.  It locates the Control
     * object by using the Component and the control name
     * and then constructs the Javascript based on the control info.
     * @param component     The Component object.
     * @param controlName   The name of the link
     */
    public LinkClickEvent(Component component, String controlName){
      // A control of another type under this name fails the cast before the null check.
      m_link = (Link)ControlHelper.getControl(component,controlName);
      if(m_link == null){
          throw new TestCaseError("fail to retrieve link " + controlName +
                                  " from " + ComponentHelper.getTraceIdentity(component) );
      }

    }

    /**
     * @see IClickEventGenerator#isApplicable(Control)
     */
    public boolean isApplicable(Control c){
        // Guards the cast in generateEvent.
        return (c instanceof Link);
     }

    /**
     * @see IClickEventGenerator#generateEvent(Control)
     */
     public ClientEvent generateEvent( Control control){
        return new LinkClickEvent((Link)control);
     }

    /**
     * The event render the Java Script based on the Link object.
     * @see ClientEvent#getJavaScript
     */
     public String getJavaScript() {
        IControlVar controlVar = null;

        // An empty id counts as absent, so both null and "" fall back to the element name.
        if (m_link.getId()!= null && m_link.getId().length() > 0){
            controlVar = new ControlById(m_link.getId());
        }
        else{
            controlVar = new ControlByName(m_link.getElementName());
        }

         //use ControlClickEvent to get the Java Script.
         ControlClickEvent controlClickEvent = new ControlClickEvent(controlVar);
         return controlClickEvent.getJavaScript();
    }
}
