package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * The class provides a represesntation of a DMF Option Control object.  
 * The class toggle the option's selected state when invoked.
 * @see ClientEvent
 * @see com.seldevia.web.test.require.AutomationAttribute
 */
public class OptionClickEvent extends ClientEvent implements IClickEventGenerator{

   /**
    * Exactly one of this and m_controlVar is set by the non-default constructors; this one takes
    * precedence when rendering.
    */
   private Option m_option = null;
   /**
    * Lets a caller target an option by any variable, not only by control name.
    */
   private IControlVar m_controlVar = null;

    /**
     * Default constructor, provided for reflection mechanism.
     */
    public OptionClickEvent(){

    }

    /**
     * Constructs a OptionClickEvent based on the given Control.
     *
     * @param controlVar Variable value that refers to an option control
     */
    public OptionClickEvent(IControlVar controlVar){
       // Both argument constructors reject null, so getJavaScript never sees both fields null
       // except after the default constructor.
       if(controlVar == null){
           throw new TestCaseError(new IllegalArgumentException("The option control can not be null when using the OptionClickEvent(IControlVar controlVar) constructor."));
       }
       m_controlVar = controlVar;
    }

    /**
     * Constructs a OptionClickEvent based on the given Control.
     * @param option     The option to be used for selection state toggle.
     */
    public OptionClickEvent(Option option){
       if(option == null){
           throw new TestCaseError(new IllegalArgumentException("The option control can not be null when using the OptionClickEvent(Option option) constructor."));
       }
       m_option = option;
    }


    /**
     * Constructs a OptionClickEvent based
     * on the given component and the control (option) name specified.  It locates
     * the Control by the Component and control name
     * and then constructs the Javascript based on the control info.
     * @param component     The Component object.
     * @param controlName   The name of the Option control.
     */
    public OptionClickEvent(Component component, String controlName){
      // A control of another type under this name fails the cast before the null check.
      m_option = (Option)ControlHelper.getControl(component,controlName); 
      if(m_option == null){
          throw new TestCaseError("Failed to retrieve Option " + controlName +
                                  " from " + ComponentHelper.getTraceIdentity(component) );
      }
    }

    /**
     * @see IClickEventGenerator#isApplicable(Control)
     */
    public boolean isApplicable(Control c){
       return (c instanceof Option);
     }

     /**
     * @see IClickEventGenerator#generateEvent(Control)
     */
     public ClientEvent generateEvent( Control control){
         return new OptionClickEvent((Option)control);
     }

    /**
     * The event render the Javascript based on the Control object.
     * @see ClientEvent#getJavaScript
     */
    public String getJavaScript() {
        IControlVar controlVar = null;

        // The Option field wins if set; otherwise the supplied control variable is used.
        if(m_option != null){
            controlVar = new ControlByName(m_option.getElementName());
        }
        else{
            controlVar = m_controlVar;
        }

        StringBuffer javaScript = new StringBuffer();

        //declare the control var first
        javaScript.append(controlVar.getDeclareScript());

        //toggle the select state based on the property of the object.
        javaScript.append("if (").append(controlVar.getName()).append(".selected)\n");
        javaScript.append("{\n");
        javaScript.append(controlVar.getName()).append(".selected = false;\n");
        javaScript.append("}\n");
        javaScript.append("else\n");
        javaScript.append("{\n");
        javaScript.append(controlVar.getName()).append(".selected = true;\n");
        javaScript.append("}\n");

        return javaScript.toString();

     }
}
