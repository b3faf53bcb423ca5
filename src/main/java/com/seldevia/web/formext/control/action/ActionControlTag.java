/*
 * A JSP tag base that collects action attributes, copies them onto an ActionControl, and produces
 * the client-side call that fires the action. setControlProperties copies only attributes that
 * were given, so an unset attribute leaves the control's own default in place. release resets
 * every field to its constructor value so a pooled tag instance starts clean. In renderStart a
 * non-dynamic control has its state evaluated with the current event arguments, while a dynamic
 * control with an oncomplete handler is rejected.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.ActionService;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * A base ControlTag class that can be used for all action controls. The tag
 * passes its attributes to the action control and builds the javascript
 * event-firing function call.
 */
public abstract class ActionControlTag extends ControlTag
{
	/**
	 * Boolean rather than boolean so null can mean the attribute was not given.
	 */
	private Boolean m_bShowIfDisabled;
	private Boolean m_bShowIfInvalid;

	private int m_eDynamic;
	private String m_strAction;
	private String m_strOncomplete;
	private String m_strOnCompleteClient;

	public ActionControlTag()
	{
		m_bShowIfDisabled = null;
		m_bShowIfInvalid = null;
	
		m_eDynamic = ActionControl.DYNAMIC_NONE;
		m_strAction = null;
		m_strOncomplete = null;
		m_strOnCompleteClient = null;
	}

	public void release()
	{
		super.release();

		m_bShowIfDisabled = null;
		m_bShowIfInvalid = null;
		m_eDynamic = ActionControl.DYNAMIC_NONE;
		m_strAction = null;		
		m_strOncomplete = null;
		m_strOnCompleteClient = null;
	}

	public void setAction(String strAction) 
	{
		m_strAction = strAction;
	}

	public void setOncomplete(String strOncomplete)
	{
		m_strOncomplete = strOncomplete;
	}

	public void setOncompleteclient(String strOnCompleteClient)
	{
		m_strOnCompleteClient = strOnCompleteClient;
	}

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; any other text gives false.
     */
    public void setShowifdisabled(String strShow)
    {
    	m_bShowIfDisabled = Boolean.valueOf(strShow);
    }

    public void setShowifinvalid(String strShow)
    {
    	m_bShowIfInvalid = Boolean.valueOf(strShow);
    }
	
	/**
	 * Matching ignores case. An unrecognised name falls back to DYNAMIC_NONE instead of failing.
	 */
	public void setDynamic(String strDynamic)
	{
		if (strDynamic.equalsIgnoreCase("multiselect"))
		{
			m_eDynamic = ActionControl.DYNAMIC_MULTISELECT;
		}
		else if (strDynamic.equalsIgnoreCase("singleselect"))
		{
			m_eDynamic = ActionControl.DYNAMIC_SINGLESELECT;
		}
		else if (strDynamic.equalsIgnoreCase("generic"))
		{
			m_eDynamic = ActionControl.DYNAMIC_GENERIC;
		}
		else if (strDynamic.equalsIgnoreCase("genericnoselect"))
		{
			m_eDynamic = ActionControl.DYNAMIC_GENERICNOSELECT;
		}
		else
		{
			// Ignore bad values.
			m_eDynamic = ActionControl.DYNAMIC_NONE;
		}
	}

	protected Class getControlClass()
	{
		return ActionControl.class;
	}

	protected void setControlProperties(Control c)
	{
		super.setControlProperties(c);
		
		ActionControl ac = (ActionControl)c;
		ac.setDynamic(m_eDynamic);

		if(m_bShowIfDisabled != null)
		{
			ac.setShowIfDisabled(m_bShowIfDisabled.booleanValue());
		}
		
		// The global hide-invalid setting wins over the showifinvalid attribute.
		if(ActionService.hideInvalidActions())
		{
		    ac.setShowIfInvalid(false);
		}
		else if(m_bShowIfInvalid != null)
		{
		    ac.setShowIfInvalid(m_bShowIfInvalid.booleanValue());
		}
		
		if(m_strAction != null)
		{			
			ac.setAction(m_strAction);
		}

		if(m_strOncomplete != null)
		{
			ac.setOnComplete(m_strOncomplete);
		}
		
		if (m_strOnCompleteClient != null)
		{
			ac.setOnCompleteClient(m_strOnCompleteClient);
		}
	}

	protected void renderStart(JspWriter out) throws IOException, JspTagException
	{
		ActionControl ac = (ActionControl)getControl();
		if (!ac.isDynamic())
		{
			// Evaluate the command state now so that the render phase
			// has the correct data.

	        ArgumentList args = getEventArgs();
	        // Without event arguments the state is not refreshed, and the control keeps whatever
	        // enabled and visible flags it already had.
	        if (args != null)
	        {
	        	ac.updateState(args);
	        }
		}
		else if (ac.getOnComplete() != null)
		{
		    // A dynamic control fires through fireDynamicActionEvent rather than the submit code,
		    // and the two settings are rejected together.
		    throw new IllegalStateException
		            ("It is illegal to specify both dynamic and oncomplete: " +
		             ac.getName() + " (" + ac.getElementName() + ")");
		}
		
    }

	protected void renderDynamicElementName(StringBuffer sbScript, ActionControl ac)
	{
		sbScript.append(getDynamicElementName(ac));
	}

	/**
	 * Joins the request's client id and the element name with an underscore; for example, client
	 * id "c1" and element "del" give "c1_del".
	 */
	String getDynamicElementName(ActionControl ac)
	{
		StringBuffer sb = new StringBuffer(64);
		Form form = getForm();
		sb.append(form.getFormRequest().getRequestId().getClientId());
		sb.append('_');
		sb.append(ac.getElementName());
		return sb.toString();
	}

	String getClientEventFunctionCall()
	{
		StringBuffer sb = new StringBuffer(128);
		
		ActionControl ac = (ActionControl)getControl();
		if (ac.isDynamic())
		{
			return getClientEvtDynamicFnCall(sb, ac);
		}
		
		return getClientEvtNonDynamicFnCall(sb, ac);
	}

	/**
	 * Produces fireDynamicActionEvent("c1_del") for the example above, with the name quoted inside
	 * the call.
	 */
	String getClientEvtDynamicFnCall(StringBuffer sb, ActionControl ac)
	{
		sb.append("fireDynamicActionEvent(\"");
		renderDynamicElementName(sb, ac);
		sb.append("\")");
		return sb.toString();
	}

	/**
	 * Adds the action name as the "action" event argument first, then renders the submit code for
	 * onaction into sb and returns it.
	 */
	String getClientEvtNonDynamicFnCall(StringBuffer sb, ActionControl ac)
	{

        // Pass the action name along with the event.
        addEventArg( ActionControl.EVENT_ACTIONARG, ac.getAction() );
	
        renderSubmitCode( sb, ActionControl.EVENT_ONACTION );

        return sb.toString();
	}
}
