package com.seldevia.web.formext.control.irm;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.irm.IIRMActionPermit;
import com.seldevia.services.irm.IIRMServiceInternal;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.IDataboundControlTag;
import com.seldevia.web.formext.component.Component;

import java.text.MessageFormat;

import javax.servlet.jsp.tagext.Tag;

/**
 * This tag is responsible for converting IRM permit string into a
 * set of tokens describing actions and watermarks
 */
public class IRMDisplayPermitTag extends LabelTag 
{
	
//	 Specifies the name of the service used for to obtain IRM actions and watermarks
	
	private static final String m_strServicename = "com.seldevia.services.irm.IIRMService";
    
	/* (non-Javadoc)
     * This method returns true if handler class is the same as class supplied
     */
    protected boolean isDatafieldHandlerClass(Class clazz)
    {
        /* only valid on owner class */
        return clazz.equals(IRMDisplayPermitTag.class);
    }

    /* (non-Javadoc)
     * This method is called to process the data field resolution
     * 
     * @param control
     */
    protected void setControlProperties(Control control)
    {
        // The base class sets the label first; the text built below overwrites it whenever this
        // tag handles the datafield.
        super.setControlProperties(control);

        Label label = (Label)control;
        String df = getDatafield();

        // Passing this class's own literal makes the handler check always true here; a subclass
        // overriding isDatafieldHandlerClass can turn it off.
        if (df != null && isDatafieldHandlerClass(IRMDisplayPermitTag.class))
        {
            /* Only attempt to bind if we know handled it
             * or if object was created to be handled and happens to have gone unhandled
             * Don't want to handle the class outside of this scope for performance reasons.
             */

        	// Resolve the datafield into the string description of the permit
            String permit = resolveDatafield(df);
            
            // Determine if the permit resolution succeeded            
            if (permit != null)
            {
            	// Test to see if a session has been acquired
            	// We will require an active session in order to convert the 
            	// permit string into an object
            	IDfSession session = getSession();
            	// Without a session the permit cannot be parsed, so the raw permit string is shown
            	// instead of translated actions.
            	if (session != null)
            	{
            		try
            		{
            			// Get the permit object that describes the actions and watermarks
            			IIRMActionPermit actionpermit =  getIRMService(session).getIRMPermitFromString(permit);
            			
            			// Let's get the token items
            			int[] actions = actionpermit.getActions();
            			
            			StringBuffer buffer = new StringBuffer();
            			
            			Form form = (Form) this.getForm();
            			
            			if (actions != null)
            			{
	            			for( int i = 0; i < actions.length ; i++)
	            			{
	            				// Each numeric action code picks a form string named
	            				// MSG_IRM_ACTION_ followed by the code, so every code needs a
	            				// matching entry; for example code 3 reads MSG_IRM_ACTION_3.
	            				String strAction = form.getString("MSG_IRM_ACTION_" + Integer.toString(actions[i]));
	            				
	            				// A separator goes before every item except the first, giving "A,
	            				// B, C" with no trailing comma.
	            				if (i > 0)	            				
	            					buffer.append(", ");
	            				
	            				buffer.append(strAction);
	            			}
            			}
            			
            			// Read watermark

    					String watermark = actionpermit.getWatermark();
    					if (watermark != null && watermark.length() > 0)
    					{
    						// The watermark gets a separator only when actions came before it, so
    						// a permit with just a watermark shows no leading comma.
    						if (buffer.length() > 0)
    							buffer.append(", ");

    							// The watermark text replaces placeholder {0} in the
    							// MSG_IRM_WATERMARK_PERM string.
    							buffer.append(MessageFormat.format(form.getString("MSG_IRM_WATERMARK_PERM"), watermark));
    					}               

            			label.setLabel(buffer.toString());
            		}
            		catch(DfException ex)
            		{
            			// On a parse or service failure the raw permit is shown so the field is
            			// never left blank.
            			Trace.error("Failed to get actions from permit string",ex);

            			// If we couldn't write out the actions then let's resort to the raw permit string
            			label.setLabel(permit);
            			
            		}
            	}
            	else
            	{
            		// If there's no session then let's display the raw permit string
                    label.setLabel(permit);
            	}
            	
            }
            else
            {
            	// An unresolvable datafield is shown as a visible warning text instead of an empty
            	// label.
            	label.setLabel("WARNING: Unable to bind field: " + getDatafield());
            }
        }
    }
    
    /**
     * Get the Session object from the associated Component if one exists.
     * Otherwise try and get a DataProvider from the nearest data bound 
     * tag and get the session from it.
     * 
     * @return  IDfSession may be null if one is not available.
     */
    protected IDfSession getSession() 
    {
        IDfSession dfSession = null;
        // first try the Component
        Form form = getForm();
        // Only a Component form carries a session; other forms move on to the data provider route.
        if (form instanceof Component)
        {
            dfSession = ((Component)form).getDfSession();
        }
        
        // then try the nearest data provider, if there is one
        if (dfSession == null)
        {
            Tag dataTag = findAncestorWithClass(this, IDataboundControlTag.class);
            
            if (dataTag != null)
            {
                DataProvider dataProvider =
                    ((IDataboundControlTag)dataTag).getDataProvider();

                try
                {
                    // A provider error is logged and swallowed, so the caller just sees a null
                    // session.
                    dfSession = dataProvider.getDfSession();
                }
                catch (DataBoundException e)
                {
                    Trace.error("Could not resolve data field get session", e);
                }
            }
        }
        
        // return what we managed to get
        return dfSession;
    }
    
    /**
     * Get the IRM service from the session
     * 
     * @param session    Session to get the IRM Service from.
     * @return IRMService instance
     */
    private IIRMServiceInternal getIRMService(IDfSession session ) throws DfException
    {		    	
    	IIRMServiceInternal irm = null;

    	try 
    	{
    		IDfClient client = session.getClient();
    			
    		// The service comes from the session's own client and session manager, so it is bound
    		// to the same repository as the session.
    		irm = (IIRMServiceInternal)client.newService(m_strServicename, session.getSessionManager());
    	}
    	catch(DfException ex)
    	{
    		throw ex;
    	}	    		    	

    	return irm;
    }

}
