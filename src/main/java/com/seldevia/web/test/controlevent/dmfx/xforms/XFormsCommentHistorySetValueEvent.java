/*
 * Replays and records text entered into an XForms comment history control. getJavaScript sets the
 * control's page element, found by element name, to the stored value. During recording, produce
 * consumes the current user event on such a control and splits the control's current value into
 * tokens. It then emits a Java statement that calls the name-based constructor, with the third
 * token saved in a recorder variable and passed as the value.
 */
package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsCommentHistoryControl;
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

public class XFormsCommentHistorySetValueEvent extends ClientEvent
                        implements  IControlEventProducer,
                          IClientUserEventProducer
{
   public XFormsCommentHistorySetValueEvent(){}

   /**
    * Targets an already resolved control; value is the text to set and may be whatever the caller
    * supplies.
    */
   public XFormsCommentHistorySetValueEvent( XFormsCommentHistoryControl host, String value )
   {
      m_history = host;
      m_value = value;
   }

   public XFormsCommentHistorySetValueEvent( Component component, String historyName, String value )
   {
      // The control is cast before the null check, so a control of another type throws
      // ClassCastException rather than TestCaseError.
      m_history = (XFormsCommentHistoryControl)(ControlHelper.getControl( component, historyName ) );
      if( m_history == null )
      {
         throw new TestCaseError("fail to retrieve comment history control " + historyName + " from " + ComponentHelper.getTraceIdentity( component ) );
      }
      m_value = value;
   }


   public String getJavaScript()
   {
      // The element is found by name, and the generic set-value event writes m_value into it.
      ControlByName varControl = new ControlByName( m_history.getElementName() );
      ControlSetValueEvent e = new ControlSetValueEvent( varControl, m_value );
      return e.getJavaScript();
   }


   public String[] produce( String currentComponentId, PrintWriter out, IEventStore repository, String defaultFrameName )
   {
      String[] scripts = null;
      // Only a pending user event is considered; otherwise null is returned and nothing is
      // consumed.
      if( repository.isUserEventCurrent() )
      {
         IEventStore.ClientUserEvent nextEvent = repository.getCurrentUserEvent( this );
         if( nextEvent == null )
         {
            return scripts;
         }

         Control control = nextEvent.getControl();
         // Rejects events for other control types without consuming them, leaving them for other
         // producers.
         if( control == null || !(control instanceof XFormsCommentHistoryControl) )
         {
            return scripts;
         }

         String controlName = control.getName();
         XFormsCommentHistoryControl editControl = (XFormsCommentHistoryControl)control;
         // The split array must have at least three entries, or reading index 2 throws
         // ArrayIndexOutOfBoundsException.
         String[] tokenizedTexts = editControl.getTokenizedTexts( editControl.getValue() );
         String newText = tokenizedTexts[2];  // new comment to be added
         // The event is consumed only after the text is extracted.
         repository.handleCurrentEvent();
         // If the event's component differs from the one being recorded, the statement uses
         // "remoteComponent" and is wrapped for remote creation and then for the event's frame.
         boolean remoteEvent = !(nextEvent.getComponent().getId().equals( currentComponentId ));
         String event;

         if( remoteEvent )
         {
            event = produceEventStatement( controlName, newText, "remoteComponent" );

            String remoteEvent2 = EventProducerHelper.wrapRemoteNewEvent( out, event, "remoteComponent",
                nextEvent, defaultFrameName );

            event = EventProducerHelper.wrapFrameClientEvent( nextEvent, remoteEvent2 );
         }
         else
         {
            event = produceEventStatement( controlName, newText, "component" );
         }

         scripts = new String[] { event };
      }

      return scripts;
   }


   /**
    * Emits a statement such as new XFormsCommentHistorySetValueEvent(component, "name",
    * getVariable("var")). The text itself goes into the variable manager, not into the script.
    */
   private String produceEventStatement( String controlName, String text, String component )
   {
      StringBuffer sbuf = new StringBuffer();

      sbuf.append( "new XFormsCommentHistorySetValueEvent(" ).append( component ).append( ", " );
      sbuf.append( EventProducerHelper.quote( controlName ) );
      sbuf.append( ", " );

      VariableManager manager = TestStepRecorder.getInstance().getVariableManager();
      String savedAsVar = manager.getUniqueVariableName( BASE_VARIABLE_NAME );
      String quotedName = EventProducerHelper.quote( savedAsVar );
      sbuf.append( "getVariable(" ).append( quotedName ).append( ")" );
      // The text is stored under the same unique name that the generated getVariable call reads
      // back at replay.
      manager.saveVariableValue( savedAsVar, text );
      sbuf.append( ")" );

      return sbuf.toString();
   }


   /**
    * A control whose value is to be set.
    */
   private XFormsCommentHistoryControl  m_history = null;


   /**
    * A value to set in the control.
    */
   private String m_value = null;


   /**
    * Prefix from which the variable manager derives a unique variable name for each recorded
    * comment.
    */
   private static final String BASE_VARIABLE_NAME  = "xformsCommentHistoryControl";
}
