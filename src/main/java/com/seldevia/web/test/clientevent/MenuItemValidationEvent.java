/*
 * Builds client-side JavaScript that reads one attribute of a menu, menu item or action menu item
 * on the page and reports a failure when it differs from the expected value. During recording, it
 * also turns a captured "menuItemValidationEvent" into a call that rebuilds this event. The
 * constructors resolve the control by name and set at most one of the three control fields, which
 * getJavaScript reads later. produce works only from the event store.
 */
package com.seldevia.web.test.clientevent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Menu;
import com.seldevia.web.form.control.MenuItem;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionMenuItem;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.recorder.VariableManager;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

public class MenuItemValidationEvent extends ClientEvent implements IClientUserEventProducer
{
    /**
     * At most one of these three is set, chosen by control type during initialization;
     * getJavaScript checks them in this order.
     */
    private ActionMenuItem m_actionMenuItem;
    private MenuItem m_menuItem;
    private Menu m_menu;
    private String m_attribute;
    private String m_value;

    private static final String MENUITEMVALIDATION_ATTRIBUTE_BASEVAR = "menuItemValidationAttribute";
    private static final String MENUITEMVALIDATION_VALUE_BASEVAR     = "menuItemValidationValue";
    private static final String MENUITEMVALIDATIONEVENT              = "menuItemValidationEvent";
    private static final String FIELDNAME_ARG  = "fieldName";
    private static final String FIELDVALUE_ARG = "fieldValue";

    /**
     * Leaves every field null; getJavaScript on such an instance looks up an empty element id and
     * appends the text "null" for attribute and value.
     */
    public MenuItemValidationEvent()
    {
        super();
    }

    public MenuItemValidationEvent(Component component,
                                   String controlName,
                                   String attribute,
                                   String value)
    {
        initializeMenuItemValidationEvent(component, controlName, attribute, value, null);	
    }

    /**
     * The action picks among several action menu items that share the control name; a null action
     * behaves like the four-argument constructor.
     */
    public MenuItemValidationEvent(Component component,
            String controlName,
            String attribute,
            String value,
            String action)
    {
        initializeMenuItemValidationEvent(component, controlName, attribute, value, action);	
    }


    /**
     * Returns JavaScript for the client event.
     *
     * @return String, javascript
     */
    public String getJavaScript()
    {		
        // find the menu item or menu component ID
        String elementId = "";
		String itemName = "";
        if(m_actionMenuItem != null)
        {
        	itemName = m_actionMenuItem.getName();
            String elementName = m_actionMenuItem.getElementName();
            // For dynamic items the request's client id is prefixed, so client id "c3" and element
            // name "mi" give "c3_mi".
            if(m_actionMenuItem.isDynamic()) // correct element name only if it is dynamic
                elementId = m_actionMenuItem.getForm().getFormRequest().getRequestId().getClientId() + "_" + elementName;
            else
                elementId = elementName;           
        } 
        else if(m_menuItem != null)
        {
        	itemName = m_menuItem.getName();
            elementId = m_menuItem.getElementName();            
        }
        else if(m_menu != null)
        {
        	itemName = m_menu.getName();
            elementId = m_menu.getElementName();            
        }  
       
        StringBuffer buf = new StringBuffer();

        // Attribute and value are placed into the script as they are, so they must be valid inside
        // single-quoted JavaScript; the comparison is made on string forms.
        buf.append("var menuItem = getTopLevelWnd().pmLookup['").append(elementId).append("'];");

        buf.append("if (new String(menuItem.").append(m_attribute).append(") != '").append(m_value).append("')");
        buf.append("{");
        // The quotes close the literal around the live value; attribute "disabled" and expected
        // "false" report "Menu Item x has disabled = true not equal to false".
        buf.append("\t")
	    .append("wdkTestAutomationClientSideFailureHandler('Menu Item ")
	    .append(itemName).append(" has ")
	    .append(m_attribute).append(" = '")
	    .append("+")
	    .append(" menuItem.").append(m_attribute)
	    .append("+'")
	    .append(" not equal to ")
	    .append(m_value)
	    .append("', window.location, '???');\n");
        buf.append("}");

        return buf.toString();
    }


    /**
     * Returns null unless the store's current event for this producer is a
     * menuItemValidationEvent. Otherwise it marks the event handled, decodes fieldName and
     * fieldValue, and emits a MenuItemValidationEvent call with three arguments.
     */
    public String[] produce( String id, PrintWriter out, IEventStore store, String filePrefix )
    {
        String[] eventString = null;
 
        IEventStore.ClientUserEvent userEvent = store.getCurrentUserEvent( this );
        if( canProduceEvent( userEvent ) )
        {
            // Marks the event consumed before output, so it stays consumed even when produceEvent
            // returns null.
            store.handleCurrentEvent();
	    
            ArgumentList list = ArgumentList.decode( userEvent.getEventArgs() );
	    
	    String attrName = list.get(FIELDNAME_ARG);
            String attrValue = list.get(FIELDVALUE_ARG);            
            Control control = userEvent.getControl();
            String action = null;
            
            // Only action menu items pass a quoted action; otherwise the literal null selects the
            // constructor path without an action.
            if(control instanceof ActionMenuItem)
	    	action = EventProducerHelper.quote(((ActionMenuItem)control).getAction());
	    else
		action = "null";

            String attrNameArg = null;
            String valueArg = null;
            // When recording configuration, each value is saved under a unique variable name and
            // the generated code reads it back through getVariable; otherwise the values are
            // quoted inline.
            if(TestStepRecorder.isRecordingConfig())
            {
                // save the value + add the getVariable() notation
                VariableManager manager = TestStepRecorder.getInstance().getVariableManager();

                String attrNameVarName = manager.getUniqueVariableName(MENUITEMVALIDATION_ATTRIBUTE_BASEVAR);
                String attrNameVar = EventProducerHelper.quote(attrNameVarName);
                manager.saveVariableValue(attrNameVarName, attrName);
                attrNameArg = "getVariable(" + attrNameVar + ")";

                String valueVarName = manager.getUniqueVariableName(MENUITEMVALIDATION_VALUE_BASEVAR);
                String valueVar = EventProducerHelper.quote(valueVarName);
                manager.saveVariableValue(valueVarName, attrValue);
                valueArg = "getVariable(" + valueVar + ")";
            }
            else
            {
                // Properly quote the arguments
                attrNameArg = EventProducerHelper.quote(attrName);
                valueArg = EventProducerHelper.quote(attrValue);
            }

            String arguments[] = new String[]{attrNameArg, valueArg, action};
            String event = EventProducerHelper.produceEvent( "MenuItemValidationEvent",
                                                        id,
                                                        userEvent,
                                                        null,
                                                        arguments,
                                                        out,
                                                        filePrefix );
            eventString = (event!=null) ? new String[]{event} :null;
        }

        return eventString;
    }


    /**
     * The event must be non-null, since getEventName is called on it directly.
     */
    private boolean canProduceEvent( IEventStore.ClientUserEvent event )
    {
        return event.getEventName().equals( MENUITEMVALIDATIONEVENT );
    }

    private void initializeMenuItemValidationEvent(Component component,
                                   String controlName,
                                   String attribute,
                                   String value,
				   String action)
    {
	m_attribute = attribute;
	m_value = value;

        // Anything other than the three menu types, including a null lookup result, throws
        // TestCaseError naming the control and component. ActionMenuItem is tested first.
        Control control = ControlHelper.getControl(component, controlName);
		
        if(control instanceof ActionMenuItem)
            if(action != null)
	    {
                // Every control with this name must be an ActionMenuItem or the cast fails. The
                // last one whose action matches wins; if none match, no field is set.
                Control[]  controls = ControlHelper.getControls(component, controlName);
		for (int i=0; i<controls.length; i++)
		{
		    ActionMenuItem actionMenuItem = (ActionMenuItem)controls[i];

                    if(actionMenuItem.getAction().equals(action))
			m_actionMenuItem =  actionMenuItem;
		}
	    }
	    else
		    m_actionMenuItem = (ActionMenuItem)control;
        else if(control instanceof MenuItem)
	    m_menuItem = (MenuItem)control;
        else if(control instanceof Menu)
            m_menu = (Menu)control;
	else
            throw new TestCaseError("Failed to retrieve menu item control " + controlName + " from " + ComponentHelper.getTraceIdentity(component));
    }
}
