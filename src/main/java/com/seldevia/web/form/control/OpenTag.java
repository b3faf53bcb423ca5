/*
 * Turns an open tag in a JSP page into an Open control and renders it as an anchor whose click
 * runs a generated script function. The setters store the tag attributes. setControlProperties
 * copies them onto the control, resolving the label and URI from datafields or an nlsid first.
 * renderStart writes the opening anchor and, when a label exists, the label text and closing tag.
 * renderEnd closes an anchor left open when there is no label, then appends the script from
 * renderOnClickEventHandler, which optionally fills session fields on the form and calls
 * postLaunch.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ISecurity;
import com.seldevia.web.env.ISession;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * OpenTag class.
 *
 * This is a handler class for &lt;dmf:open&gt;Back&lt;/dmf:open&gt;
 * component. 
 *
 * The following &lt;dmf:open&gt; component properties can be specified
 * inline in HTML template:
 * <dl>
 * <dt>label
 * <dd>A text displayed in HTML form. Cannot be set together with datafield
 * property.
 * <dt>datafield
 * <dd>Symbolic datafield name.Resolved using binding table. Cannot be set
 * together with label property.
 * <dt>target
 * <dd>Target behavior for the link page 
 * <dt>uri
 * <dd>The uniform resource indentifier.
 * <dt>uridatafield
 * <dd>Symbolic datafield name for the URI property. Resolved using binding table. 
 * This should be used in place of uri property if you want to specify a datafield.
 * <dt>options
 * <dd>Standard open windows options. 
 * <dt>sendcontext 
 * <dd>Boolean flag indicating whether DFC session context must be passed to
 * the linked page.
 * </dl>
 */
public class OpenTag extends ControlTag
{
	/**
	 * Used as the anchor's class attribute whenever the control has no CSS class of its own.
	 */
	private static final String DEFAULT_CLASS = "defaultOpenStyle";

	// label
	private String m_strLabel = null;
	// URI  
	private String m_strURI = null;
	// URI datafield
	private String m_strURIDatafield = null;
	// target for window link
	private String m_strTarget = "_dmfChild";
	// options for the window
	private String m_strWinOptions = null;
	// flag to indicate whether the context should be sent 
	private String m_strSendContext = null;

	/**
	 * Releases all resources of this tag.
	 */
	public void release()
	{
		super.release();
		m_strLabel = null;
		m_strURI = null;
		m_strURIDatafield = null;
		// After release the target is null rather than its initial value, so setControlProperties
		// skips setTarget unless the attribute is set again.
		m_strTarget = null;
		m_strWinOptions = null;
		m_strSendContext = null;
	}

	/**
	 * Sets the label text displayed in HTML form.
	 * @param strLabel The label text.
	 */
	public void setLabel(String strLabel)
	{
		m_strLabel = strLabel;
	}

	/**
	 * Sets the target window's name
	 * @param strTarget The target window's name
	 */	
	public void setTarget(String strTarget)
	{
		m_strTarget = strTarget;
	}
	
	/**
	 * Sets the URI
	 * @param strURI The URI
	 */	
	public void setUri(String strURI)
	{
		m_strURI = strURI;
	}
	
	/**
	 * Sets the URI datafield
	 * @param strURIDatafield The URI datafield
	 */	
	public void setUridatafield(String strURIDatafield)
	{
		m_strURIDatafield = strURIDatafield;
	}
	
	/**
	 * Sets the options string
	 * @param strWinOptions The window's options
	 */	
	public void setOptions(String strWinOptions)
	{
		m_strWinOptions = strWinOptions;
	}

	/**
	 * Sets whether the context should be sent
	 * @param strSendContext The sent context flag
	 */	
	public void setSendcontext(String strSendContext)
	{
		// Kept as the raw string; setControlProperties turns it into a boolean only when it is
		// non-empty.
		m_strSendContext = strSendContext;
	}
			
	/*
	 * Overrides methods of ControlTag
	 */
	protected Class getControlClass()
	{
		// Tells the base class which control type to create, which is why the other methods can
		// cast getControl() to Open.
		return Open.class;
	}

	protected boolean isNlsidHandlerClass(Class clazz)
	{
		// Matches only OpenTag itself; setControlProperties always passes OpenTag.class, so there
		// the check holds unless a subclass overrides this method.
		return clazz.equals(OpenTag.class);
	}

	protected boolean isDatafieldHandlerClass(Class clazz)
	{
		return clazz.equals(OpenTag.class);
	}

	protected void setControlProperties(Control control)
	{
		super.setControlProperties(control);

		final Open open = (Open)control;

		// The onclick handler is keyed by the element name, the same name
		// renderOnClickEventHandler gives the generated script function.
		open.setRunAtClient(true);
		open.setEventHandler("onclick", open.getElementName(), null);
				
        // Label source priority is datafield, then nlsid, then the literal label; if none applies,
        // the control keeps whatever label it already had.
        if(getDatafield() != null && isDatafieldHandlerClass(OpenTag.class))	    	
        {
	    	String strLabel = resolveDatafield(getDatafield());

	    	// An unresolved datafield produces visible warning text instead of an empty label.
	    	if(strLabel != null)
				((Open)control).setLabel(strLabel);
			else
				((Open)control).setLabel("WARNING: Unable to bind field: " + getDatafield());
	    }
	    else if(getNlsid() != null && isNlsidHandlerClass(OpenTag.class))			
	    {
			((Open)control).setLabel(getForm().getString(getNlsid()));
		}
		else if(m_strLabel != null)	    	
		{
			((Open)control).setLabel(m_strLabel);
	    }

		// URI datafield takes precedence to URI
		if(m_strURIDatafield != null && m_strURIDatafield.length()>0 && isDatafieldHandlerClass(OpenTag.class))	    	
		{
			// An unresolved URI datafield writes its warning into the label, replacing any label
			// set above, and leaves the URI unset; a literal URI is used only when no URI
			// datafield is given.
			String strURI = resolveDatafield(m_strURIDatafield);

			if(strURI != null)
				open.setUri(strURI);
			else
				((Open)control).setLabel("WARNING: Unable to bind field: " + m_strURIDatafield);
		}
		else if(m_strURI != null)
			open.setUri(m_strURI);

		if(m_strTarget != null)
			open.setTarget(m_strTarget);

		if(m_strWinOptions != null)
			open.setWinOptions(m_strWinOptions);

		// For example "TRUE" gives true and "yes" gives false, while an empty string leaves the
		// control's flag unchanged.
		if(m_strSendContext != null && m_strSendContext.length()>0)
			open.setSendContext(m_strSendContext.equalsIgnoreCase("true"));
	}

	protected void renderStart(JspWriter out) throws IOException
	{
		Open open = (Open)getControl();

		// An invisible control writes nothing, both here and in renderEnd.
		if(open.isVisible())
		{
			String strStyleClass = open.getCssClass();
			String strStyle = open.getCssStyle();

			StringBuffer b = new StringBuffer(512);

			super.renderStartToolTip(out);
			
			// A disabled control gets no anchor at all, only the formatted label text.
			if(open.isEnabled())
			{
				b.append("<a href='#' ").append(renderNameAndId()).append(' ');

				b.append(" onclick='");								
				renderSubmitCode(b, "onclick");
				// The onclick attribute runs the submit code from renderSubmitCode first and
				// returns the result of setKeys(event).
				b.append("return setKeys(event);' ");
				
				if(strStyleClass == null)			
					b.append(" class='").append(DEFAULT_CLASS).append('\'');
				else
					b.append(" class='").append(strStyleClass).append('\'');
	
				if(strStyle != null)			
					b.append(" style='").append(strStyle).append('\'');
			
				renderTabIndex(b);

				if (open.getTarget () != null)
					b.append (" target='").append (open.getTarget ()).append ('\'');

				// The uri and options values are also written as extra attributes on the anchor.
				if (open.getURI () != null)
					b.append (" uri='").append (open.getURI ()).append ('\'');

				if (open.getWinOptions () != null)
					b.append (" options='").append (open.getWinOptions ()).append ('\'');
				
				b.append('>');
			}
	
			// With a label the anchor is closed here; with none, renderEnd closes it, so any tag
			// body content ends up inside the anchor.
			if(open.getLabel() != null && open.getLabel().length() != 0)
			{
				b.append(formatText(open.getLabel()));				
				if(open.isEnabled())
					b.append("</a>");
			}
		
			out.print(b.toString());
		}
	}

	protected void renderEnd(JspWriter out) throws IOException, JspTagException
	{
		Open open = (Open)getControl();

		if(open.isVisible())
		{
			// Mirrors the label test in renderStart, so the closing tag is written exactly once.
			if(open.getLabel() == null || open.getLabel().length() == 0)
			{
				if(open.isEnabled())
					out.print("</a>");
			}

			// The script is written after the anchor whether or not the control is enabled.
			out.print(renderOnClickEventHandler());		
			super.renderEndToolTip(out);
		}
	}

    /**
     * @undocumented
     */
    protected String renderOnClickEventHandler()
    {
        StringBuffer b;
        String urlContext;
		Open open;
		ISession sessionContract;
		ISecurity securityContract;
    	
    	open = (Open)getControl ();
    	sessionContract = EnvironmentService.getEnvironment().getSessionContract();
    	securityContract = EnvironmentService.getEnvironment().getSecurityContract();
        b = new StringBuffer(256);
        
        try
        {
	        b.append("<script>");
			
			b.append("function ").append(getControl().getElementName()).append("(obj)");

			b.append("{");
			
	        // Before launching, fills fields of this control's form with the docbase name, user,
	        // encoded password, domain (empty when null) and current locale, and clears the
	        // request id.
	        if(open.getSendContext())
	        {
				b.append("document.").append(getForm().getElementName()).append(".").append("__dmfInitDocbase").append(".value = \"").append(sessionContract.getDocbaseName()).append("\";");			
				b.append("document.").append(getForm().getElementName()).append(".").append("__dmfInitDocbaseUser").append(".value = \"").append(sessionContract.getUsername()).append("\";");			
				b.append("document.").append(getForm().getElementName()).append(".").append("__dmfInitDocbasePassword").append(".value = \"").append(securityContract.encode(sessionContract.getUserPassword())).append("\";");			
				b.append("document.").append(getForm().getElementName()).append(".").append("__dmfInitDocbaseDomain").append(".value = \"").append((sessionContract.getDomain() != null) ? sessionContract.getDomain() : "").append("\";");			
				b.append("document.").append(getForm().getElementName()).append(".").append("__dmfInitLocale").append(".value = \"").append(LocaleService.getLocale().toString()).append("\";");			
				b.append("document.").append(getForm().getElementName()).append(".").append("__dmfRequestId").append(".value='';");			
	        }

			// post to the about:blank page
			urlContext = "about:blank";
			// postLaunch gets the top form's element name, "about:blank", then target, URI and
			// options (empty strings when null) and the send-context flag; for example, target
			// "_dmfChild" with no URI or options and no context gives
			// postLaunch("F","about:blank","_dmfChild","","", false).
			b.append("postLaunch(\"").append(getForm().getTopForm().getElementName()).append("\"");
			b.append(",\"").append(urlContext).append("\"");
			
			if (open.getTarget () != null)
				b.append(",\"").append (open.getTarget ()).append ("\"");
			else
				b.append(",\"\"");
					
			if (open.getURI () != null)
				b.append(",\"").append (open.getURI ()).append ("\"");
			else
				b.append(",\"\"");
					
			if (open.getWinOptions () != null)
				b.append(",\"").append (open.getWinOptions ()).append ("\"");
			else
				b.append(",\"\"");

			if (open.getSendContext ())
				b.append(", true");		                		
			else
				b.append(", false");		                		

			b.append(");");			
        
			b.append("}");
	        b.append("</script>");
        }
        catch(EnvironmentPreferenceException e2)
        {
        }
        
        return b.toString();
    }
}
