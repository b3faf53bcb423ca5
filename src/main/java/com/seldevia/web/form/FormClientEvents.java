package com.seldevia.web.form;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.util.SafeHTMLString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * Class utility that controls the generation and interaction of form client events, both in 
 * FormRequest and JavaScript format.
 */
public class FormClientEvents {

	/** The name of the javascript function used to pass client events to the server. */
    private static final String FIRE_CLIENT_EVENT = "fireClientEvent";
    /** Name suffix and parameters of the javascript function that fires pre-submit client events. */
    private static final String PRESUBMITFORM = "_preSubmitForm(formId, controlId)";
    
    /**
     * add the Event to the list of client events that are fired when
     * the request/response cycle begins.
     * @param formRequest
     * @param strEvent
     * @param args
     */
    public synchronized static void addClientEvent(FormRequest formRequest, String strEvent, ArgumentList args) {
        addClientEvent(formRequest, strEvent, args, false);
    }

    /**
     * add the Event to the list of client events that are fired when
     * the request/response cycle begins.
     * @param formRequest
     * @param strEvent
     * @param args
     * @param bIncludeArgName
     */
    public synchronized static void addClientEvent(FormRequest formRequest, String strEvent, ArgumentList args, boolean bIncludeArgName) {
        if(formRequest != null){
            formRequest.getClientEvents(true).add(new ClientEvent(strEvent, args, bIncludeArgName, null));
        }
    }

    /**
     * add the Event to the list of client events that are fired when
     * the form that the form that is owned by a control is submitted.
     * @param formRequest
     * @param strEvent
     * @param args
     */
    public synchronized static void addPreSubmitClientEvent(FormRequest formRequest, String strEvent, ArgumentList args) {
        addPreSubmitClientEvent(formRequest, strEvent, args, false, null);
    }

    /**
     * add the Event to the list of client events that are fired when
     * the form that the form that is owned by a control is submitted.
     * @param formRequest
     * @param strEvent
     * @param args
     * @param bIncludeArgName
     * @param controlId
     */
    public synchronized static void addPreSubmitClientEvent(FormRequest formRequest, String strEvent, ArgumentList args, 
                                                            boolean bIncludeArgName, String controlId) {
        if(formRequest != null){
            formRequest.getPreSubmitClientEvents(true).add(new ClientEvent(strEvent, args, bIncludeArgName, controlId));
        }
    }

    /**
     * Writes out JavaScript to fire the client event.
     */
    public synchronized static void renderJavaScript(FormRequest formRequest, StringBuffer sb){
        List evts = formRequest.getClientEvents(false);
        if(evts != null){
           renderJavaScriptHelper(evts, FIRE_CLIENT_EVENT, sb);
           // Events are emitted once: the list is cleared after rendering so the next response
           // does not repeat them.
           evts.clear();        	
        }   
    }

    /**
     * Write out the presubmitform function.  This is
     * the javascript function that is used to parse
     * out client events when the page is submitted.
     */
    synchronized static void renderPreSubmitJavaScript(FormRequest formRequest, StringBuffer sb) {
        List evts = formRequest.getPreSubmitClientEvents(false);
        // The function is named after the top form's element name plus the suffix, e.g. "myform"
        // gives myform_preSubmitForm(formId, controlId); it is written even when there are no
        // events, so the page can always call it.
        sb.append("<script type=\"text/javascript\">function ")
          .append(formRequest.getForm().getTopForm().getElementName())
          .append(PRESUBMITFORM)
          .append("{\n");
        
        if(evts != null){
            renderJavaScriptHelper(evts, FIRE_CLIENT_EVENT, sb);           	
            // Cleared after rendering, so pre-submit events must be re-registered on each render.
            evts.clear();
        }
        
        sb.append("\n}");
        sb.append("</script>");
    }
    
    /**
     * Appends to the buffer a call of the given JavaScript function
     * for each Event in the list.
     * @param events
     * @param functionName
     * @param sb
     */
    private static void renderJavaScriptHelper(List events, String functionName, StringBuffer sb) {
        Iterator it = events.iterator();
        if(it != null){
            while(it.hasNext()){
                ClientEvent evt = (ClientEvent) it.next();
                String eventName = evt.getEventName();
                ArgumentList args = evt.getEventArgs();
                boolean bWrapped = false;
                
                // if control id exists
                // then wrap code with check against 
                // the control id.  This is so only the
                // appropriate method gets called.
                if(evt.getControlId() != null){
                	bWrapped = true;
                    // The control id is inserted without escaping, so it must not contain a single
                    // quote or the script breaks.
                    sb.append("if (controlId == '")
                      .append(evt.getControlId()).append("') ")
                      .append("{ ");
                }
                
                // create the call to the method fireClientEvent.
                sb.append(functionName).append("('").append(eventName).append("'");
                if(args != null){
                    Iterator argNames = args.nameIterator();
                    while(argNames != null && argNames.hasNext()){
                        String argName = (String) argNames.next();
                        String[] values = args.getValues(argName);
                        if(values != null){
                            for(int i = 0; i < values.length; i++){
                                // Only argument values are escaped for a script literal; argument
                                // names are written as given.
                                String safeVal = SafeHTMLString.escapeScriptLiteral(values[i]);
                                // With names included, each value becomes 'name=value', e.g. args
                                // a=[1,2] gives fireClientEvent('ev','a=1','a=2'); otherwise just
                                // '1','2', which loses which argument a value belonged to.
                                if (evt.isincludeArgName())
                                    sb.append(",'").append(argName).append("=").append(safeVal).append("'");
                                else
                                    sb.append(",'").append(safeVal).append("'");
                            }
                        }
                        else
                            sb.append(",null");
                    }
                }
                sb.append(");");
                if (bWrapped)
                    sb.append(" } ");
            }
        }
    }

    /**
     * Gets a list of Events that is returned as a list of maps
     * to be serialized into JSON.
     * @param formRequest
     * @return list of event maps
     */
    public static List getJsonClientEvents(FormRequest formRequest){
        List jsonEvents = new ArrayList();
        List evts = formRequest.getClientEvents(false);
        if(evts != null){
            Iterator it = evts.iterator();
            while(it.hasNext()){
                ClientEvent evt = (ClientEvent) it.next();
                ArgumentList args = evt.getEventArgs();
                Map jsonEvent = new HashMap();
                jsonEvent.put("EVENT", evt.getEventName());

                List eventArgs = new ArrayList();

                // With names included, all pairs are joined into one string, e.g. a=[1,2], b=[3]
                // gives the single arg "a=1,a=2,b=3"; values are not escaped here, so a comma in a
                // value cannot be told from the separator.
                if (evt.isincludeArgName() && args != null) 
                {
                    // need to parse the name & value into one string
                    StringBuilder arg = new StringBuilder();
                	Iterator argNames = args.nameIterator();
                	boolean first = true;
                	while (argNames.hasNext()) 
                    {
                		String argName = (String)argNames.next();
                		String[] argValues = args.getValues(argName);
                		// Unlike the JavaScript path, a name with null values is not guarded and
                		// would throw here.
                		for (String value: argValues) 
                        {
                			if (first)
                				first = false;
                			else
                				arg.append(','); 
                			arg.append(argName).append('=').append(value);
                		}
                	}
                	eventArgs.add(arg.toString());
                }
                else if(args != null) 
                {
                    Iterator argNames = args.nameIterator();
                    while(argNames.hasNext())
                        eventArgs.addAll(Arrays.asList(args.getValues((String) argNames.next())));
                }
                jsonEvent.put("ARGS", eventArgs);

                // the control id is not included
                
                jsonEvents.add(jsonEvent);
            }
            // Cleared like the JavaScript path, so events go to the client only once, in whichever
            // format is rendered first.
            evts.clear();
        }
        return jsonEvents;
    }
    
    /** Client event attached to the form request */
    static class ClientEvent implements Serializable {

        /** Client event name */
        private String       m_strEventName;

        /** Client event arguments */
        private ArgumentList m_eventArgs;
        
        /** 
         * Control id. If control id is set then it is checked against the
         * clicked control in order to determine if pre submit
         * event should be fired
         */
        private String m_strControlId = null;

        /**
         * if argument name should be used for encoding arguments
         */
        private boolean m_blnincludeArgName = false;
        

        /**
         * Constructor
         * 
         * @param strName
         *            event name
         * @param eventArgs
         *            event arguments
         */
        public ClientEvent(String strName,
                           ArgumentList eventArgs) {
            m_strEventName = strName;
            m_eventArgs = eventArgs;
            m_blnincludeArgName = false;
            m_strControlId = null;
        }

        /**
         * Constructor
         * 
         * @param strName
         *            event name
         * @param eventArgs
         *            event arguments
         * @param bIncludeArgName
         *            flag to use arugment name for encoding arguments
         * @param controlId
         *            id of button control
         */
        public ClientEvent(String strName,
                           ArgumentList eventArgs, 
                           boolean bIncludeArgName, 
                           String controlId
                           ) {
            m_strEventName = strName;
            m_eventArgs = eventArgs;
            m_blnincludeArgName = bIncludeArgName;
            m_strControlId = controlId;
        }

        /**
         * Returns the event name.
         * 
         * @return String
         */
        public String getEventName() {
            return m_strEventName;
        }

        /**
         * Returns the event arguments.
         * 
         * @return ArgumentList
         */
        public ArgumentList getEventArgs() {
            return m_eventArgs;
        }

        /**
         * Returns the control id defining the control
         * that triggers execution of the client event 
         */
        public String getControlId() {
            return m_strControlId;
        } 

        /**
         * Sets the control id defining 
         * control click that triggers event
         */
        public void setControlId(String id) {
            m_strControlId = id;
        } 

        public boolean isincludeArgName() {
        	return m_blnincludeArgName;
        }
        
        public void setincludeArgName(boolean b) {
        	m_blnincludeArgName = b;
        }
        
    }
}
