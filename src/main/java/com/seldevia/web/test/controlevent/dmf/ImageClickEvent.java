package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Image;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * The class provides a represesntation of the JavaScript to perform a click
 * on an Image.
 * @see ClientEvent
 * @see com.seldevia.web.test.require.AutomationAttribute
 */
public class ImageClickEvent extends ClientEvent implements IClickEventGenerator{

    /**
     * Null on the reflection constructor; that instance is only a generator and must not render
     * script.
     */
    private Image m_image = null;
    /**
     * Default constructor, provided for reflection mechanism.
     */
    public ImageClickEvent(){

    }

    /**
     * Constructs a ImageClickEvent based on the given
     * Image object.
     * @param image          The Image object.
     */
    public ImageClickEvent(Image image){
       m_image = image;
    }

    /**
     * Constructs a ImageClickEvent based
     * on the given component and the control name specified. It locates
     * the Control by the Component and control name
     * and then constructs the Javascript based on the control info.
     * @param component     The Component which contains the control specified by
     *                      controlName parameter.
     * @param controlName   The name of the Image control;
     */
    public ImageClickEvent(Component component, String controlName){
        // A control of another type under this name fails with ClassCastException, not
        // TestCaseError.
        m_image = (Image)ControlHelper.getControl(component,controlName); 
        if(m_image == null){
            throw new TestCaseError("Failed to retrieve Image " + controlName +
                                    " from " + ComponentHelper.getTraceIdentity(component));
        }
    }

    /**
     * @see IClickEventGenerator#isApplicable(Control)
     */
    public boolean isApplicable(Control c){
        // Guards the unchecked cast in generateEvent; null yields false.
        return (c instanceof Image);
     }

     /**
     * @see IClickEventGenerator#generateEvent(Control)
     */
     public ClientEvent generateEvent( Control control){
        return new ImageClickEvent((Image)control);
     }


    /**
     * The event render the Java Script based on the Image object.
     * @see ClientEvent#getJavaScript
     */
     public String getJavaScript() {
         // Images are found by element name only, unlike links, which prefer the id.
         ControlByName controlVar = new ControlByName(m_image.getElementName());
         ControlClickEvent controlClickEvent = new ControlClickEvent(controlVar);
         return controlClickEvent.getJavaScript();
    }
}
