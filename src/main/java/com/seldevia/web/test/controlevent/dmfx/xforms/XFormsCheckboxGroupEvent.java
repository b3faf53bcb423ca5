/*
 * Replays and records user clicks on an XForms checkbox group. The constructor looks up the group
 * by name and keeps an index string and a value. getJavaScript either emits a loop that toggles
 * one checkbox by position, or sets the value of one named checkbox. During recording, produce
 * consumes the current user event on a checkbox group and emits a Java statement that calls the
 * four-argument constructor. The event's name is passed as the index argument, and its arguments
 * are saved in a recorder variable that is passed as the value.
 */
package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsCheckboxGroup;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.recorder.VariableManager;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

public class XFormsCheckboxGroupEvent extends ClientEvent
            implements  IControlEventProducer,
                        IClientUserEventProducer
{

   public XFormsCheckboxGroupEvent(){}

   public XFormsCheckboxGroupEvent( Component component, String checkboxGroupControlName, String index, String value )
   {
      // The cast happens before the null check, so a control that is not a checkbox group throws
      // ClassCastException.
      m_CheckboxGroup = (XFormsCheckboxGroup)( ControlHelper.getControl( component, checkboxGroupControlName ) );
      if( m_CheckboxGroup == null )
      {
         throw new TestCaseError( "Failed to retrieve data paging control " + checkboxGroupControlName + " from " + ComponentHelper.getTraceIdentity( component ) );
      }
      m_controlId = index;
      m_value = value;
   }


   /**
    * Get test JavaScript for this event.
    *
    * @return Test JavaScript.
    */
   public String getJavaScript()
   {
      String jsScript = null;
      ControlByName checkboxGroupVar = null;
      ControlByName checkboxVar = null;
      StringBuffer sbuf = new StringBuffer();
      // The test is against the four-letter text "null", not a null reference; m_controlId itself
      // must not be null here.
      if( m_controlId.equals( "null" ) )
      {
         checkboxGroupVar = new ControlByName( m_CheckboxGroup.getElementName() );
         sbuf.append( checkboxGroupVar.getDeclareScript() );
         sbuf.append( "for (i=0; i<attrControls.length;i++)\n" );
         sbuf.append("{\n");
         sbuf.append("\tvar currentCheckbox=attrControls[i];\n");
         sbuf.append( "\tvar index = String(i);\n" );
         // m_value is inserted unescaped into a single-quoted script string and compared with
         // String(i). For example, value "2" toggles the third entry of attrControls: a checked
         // box is unchecked and vice versa.
         sbuf.append( "\tif (index == '" ).append(m_value).append( "')\n" ).append( "\t{\n" );
         sbuf.append("\tif (currentCheckbox.checked)\n");
         sbuf.append("\t{\n");
         sbuf.append("\t\t\tcurrentCheckbox.checked = false;\n");
         sbuf.append("\t}\n");
         sbuf.append("\t\telse\n");
         sbuf.append("\t\t{\n");
         sbuf.append("\t\t\tcurrentCheckbox.checked = true;\n");
         sbuf.append("\t\t}\n");
         sbuf.append("\t\t}\n");
         sbuf.append("}\n");
         jsScript = sbuf.toString();
         return jsScript;
      }
      else
      {
         // The index names one checkbox in the group, and the generic set-value event writes
         // m_value into it.
         String checkboxName = m_CheckboxGroup.getElementName( m_controlId );
         checkboxVar = new ControlByName( checkboxName );
         ControlSetValueEvent event = new ControlSetValueEvent( checkboxVar, m_value );
         jsScript = event.getJavaScript();
         return jsScript;
      }
   }


   public String[] produce( String currentComponentId, PrintWriter out,
                            IEventStore repository, String defaultFrameName )
   {
      String[] scripts = null;
      // Only a pending user event is handled; any other kind leaves the store untouched and
      // returns null.
      if( repository.isUserEventCurrent() )
      {
         IEventStore.ClientUserEvent nextEvent = repository.getCurrentUserEvent( this );
         if( nextEvent == null )
         {
            return scripts;
         }

         Control eventControl = nextEvent.getControl();
         // The instanceof test alone already rejects null.
         if( eventControl == null || !(eventControl instanceof XFormsCheckboxGroup ) )
         {
            return scripts;
         }
         String eventName = nextEvent.getEventName();
         String controlName = eventControl.getName();
         String index = nextEvent.getEventArgs();
         // The event is consumed only after it is known to belong to a checkbox group, so events
         // for other controls stay available to other producers.
         repository.handleCurrentEvent();
         // An event from a different component than the one being recorded refers to
         // "remoteComponent". That statement is wrapped to create the remote component and then
         // wrapped again for the event's frame.
         boolean remoteEvent = !(nextEvent.getComponent().getId().equals( currentComponentId ));
         String event;
         if( remoteEvent )
         {
            event = produceEventStatement( controlName, eventName, index, "remoteComponent" );
            String remoteEvent2 = EventProducerHelper.wrapRemoteNewEvent( out, event, "remoteComponent",
                                                                               nextEvent, defaultFrameName );
            event = EventProducerHelper.wrapFrameClientEvent( nextEvent, remoteEvent2 );
         }
         else
         {
            event = produceEventStatement( controlName, eventName, index, "component" );
         }
         scripts = new String[] { event };
         return scripts;
      }
      else
      {
         return scripts;
      }
   }


   /**
    * Builds a statement such as new XFormsCheckboxGroupEvent(component, "name", "event",
    * getVariable("var")). The event arguments are stored under a new unique variable name and read
    * back at replay.
    */
   private String produceEventStatement( String controlName, String eventName, String index, String componentName )
   {
      StringBuffer sbuf = new StringBuffer();
      sbuf.append( "new XFormsCheckboxGroupEvent(" ).append( componentName ).append( ", " );
      sbuf.append( EventProducerHelper.quote(controlName) );
      sbuf.append( ", " );
      sbuf.append( EventProducerHelper.quote(eventName) );
      sbuf.append( ", " );

      TestStepRecorder recorder = TestStepRecorder.getInstance();
      VariableManager varManager = recorder.getVariableManager();
      String varName = varManager.getUniqueVariableName( BASE_VARIABLE_NAME );
      String varNameString = EventProducerHelper.quote( varName );
      sbuf.append( "getVariable(" ).append( varNameString ).append( ")" );
      // The value is saved under the same unique name that the generated getVariable call uses, so
      // the recorded statement and the stored data stay paired.
      varManager.saveVariableValue( varName, index );
      sbuf.append( ")" );

      return sbuf.toString();
   }


   private XFormsCheckboxGroup m_CheckboxGroup = null;
   private String  m_value = null;
   private String  m_controlId = null;

   /**
    * Prefix from which the variable manager derives a unique name for each recorded index.
    */
   private final static String BASE_VARIABLE_NAME  = "xformsCheckboxGroup";
}
