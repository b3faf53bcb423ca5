package com.seldevia.web.contentxfer.ucf;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.common.InfoMessageService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.ucf.LaunchRuntimeApplet;
import com.seldevia.web.util.StringUtil;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.PageContext;

/**
 * A base helper component for invoking UCF transport.
 * 
 */
public class UcfInvoker extends Component implements IControlListener
{

    /**
     * Extracts the target component name, page, and arguments from request
     * parameters provided by the client Sets itself to a control listener so
     * derived components can receive onControlInitialied callback.
     * 
     * @param args
     *            method arguments
     */
    public void onInit(ArgumentList args)
    {
        // Target values come from the arguments first, then from request attributes of the same
        // name.
        super.onInit(args);
        
        setTargetComponent(getParam(args, "targetComponent"));
        setTargetComponentPage(getParam(args, "targetComponentPage"));
        
        ArgumentList componentArgs = new ArgumentList();
        HttpServletRequest req = (HttpServletRequest) (getPageContext().getRequest());
        
        String query = req.getQueryString();
        Map queryParams = null;
        // With no query string, the query part of a forwarded redirect URL is used; for
        // "a.jsp?x=1" that is "x=1".
        if ( query == null || query.length() == 0)
        {   // possible redirect URL
            String redirectURL = (String)getPageContext().getAttribute(
                "__dmfRedirectUrl", PageContext.REQUEST_SCOPE);
            if ( redirectURL != null)
            {
                int idx = redirectURL.indexOf("?");
                // indexOf returns -1 when there is no "?", which makes idx+1 zero and skips the
                // substring.
                if ((idx+1) > 0) query = redirectURL.substring(idx+1);               
            }
        }

        if ( query != null )
        {
            queryParams =HttpUtils.parseQueryString(query);
        }

        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            // The target name and page are left out of the arguments passed on to the target.
            if (!name.equals("targetComponent") && !name.equals("targetComponentPage"))
            {
                String values[] = null;

                // A parameter found in the parsed query takes its values from there rather than
                // from the container's decoded values.
                if ( queryParams != null && queryParams.containsKey(name) )
                {
                    Object paramValue = queryParams.get(name);
                    if ( paramValue instanceof String )
                        values = new String[]{(String)paramValue};
                    else if ( paramValue instanceof String[] )
                        values = (String[])paramValue;
                }
                else
                    values = req.getParameterValues(name);

                
                // A parameter with no values adds nothing; one with several values adds each under
                // the same name.
                if (values != null)
                {
                    for (int i = 0; i < values.length; i++)
                    {
                        String value = values[i];
                        // values taken from the query string may still be escaped
                        if ( queryParams != null && queryParams.containsKey(name) ) 
                            value = StringUtil.unicodeUnescape(value);
                        componentArgs.add(name, value);
                    }
                }
            }
        }
        setTargetComponentArgs(componentArgs);
        // Registering itself as a listener is what lets onControlInitialized run for this
        // component's controls.
        addControlListener(this);
    }

    /**
     * Extracts an argument or attribute. 
     * 
     * @param args
     *            the method arguments
     * @param name
     *            the name of the parameter
     * @return the value of the parameter
     */
    protected String getParam(ArgumentList args, String name)
    {
        String value = args.get(name);
        // fall back to the request attribute of the same name
        if ( value == null || value.length() == 0)
        {
            // An empty argument counts as missing; the attribute is cast to String, so a value of
            // another type fails here.
            value = (String)getPageContext().getRequest().getAttribute(name);
        }
        return value;
    }

    /**
     * Receives the event of finishing the UCF invocation with the Launcher and
     * depending on whether a target destination was recognized, either jumps to
     * the target component or returns back to the parent.
     * 
     * @param applet
     *            the launch runtime applet control
     * @param args
     *            ignored
     */
    public void onInvokeUcfDone(Control applet, ArgumentList args)
    {
        // A known target component causes a jump carrying the collected arguments; otherwise the
        // component returns to its caller.
        if (getTargetComponent() != null)
            setComponentJump(getTargetComponent(), getTargetComponentPage(), getTargetComponentArgs(), getContext());
        else
            setComponentReturn();
    }

    /**
     * Returns the target component.
     * 
     * @return String
     */
    protected String getTargetComponent()
    {
        return m_targetComponent;
    }

    /**
     * Sets the target component.
     * 
     * @param component
     *            the target component
     */
    protected void setTargetComponent(String component)
    {
        m_targetComponent = component;
    }

    /**
     * Returns the target component's page.
     * 
     * @return String the jsp page
     */
    protected String getTargetComponentPage()
    {
        return m_targetComponentPage;
    }

    /**
     * Sets the target component's page.
     * 
     * @param page
     *            the jsp page
     */
    protected void setTargetComponentPage(String page)
    {
        m_targetComponentPage = page;
    }

    /**
     * Returns the target component's arguments.
     * 
     * @return ArgumentList
     */
    protected ArgumentList getTargetComponentArgs()
    {
        return m_targetComponentArgs;
    }

    /**
     * Sets the target component's arguments.
     * 
     * @param args
     *            the component arguments
     */
    protected void setTargetComponentArgs(ArgumentList args)
    {
        m_targetComponentArgs = args;
    }

    /**
     * Receives the event of the control's initialization and sets the required
     * control attributes.
     * 
     * @param form
     *            ignored
     * @param applet
     *            the launch runtime applet control
     */
    public void onControlInitialized(Form form, Control applet)
    {
        if (applet instanceof LaunchRuntimeApplet)
        {
            LaunchRuntimeApplet launchRuntimeApplet = (LaunchRuntimeApplet) (applet);
            // The names given are handler methods on this class, called back by the applet.
            launchRuntimeApplet.setOnConnect("onInvokeUcfDone");
            launchRuntimeApplet.setOnUnableToLocateJava("onUnableToLocateJavaRuntime");
            launchRuntimeApplet.setOnDeleteOnInstallFailed("onDeleteOnInstallFailed");
            launchRuntimeApplet.setOnHostNotTrusted("onHostNotTrusted");
        }
    }

    /**
     * Receives the event of the Launcher being unable to load the UCF
     * downloadable.
     */
    public void onAppletDownloadFailure(Control applet, ArgumentList args)
    {
        processClientError("MSG_USER_REFUSED_TO_DOWNLOAD");
    }

    /**
     * Receives the event of the Launcher being unavailable or unsuitable to
     * launch the UCF downloadable.
     */
    public void onUnableToLocateJavaRuntime(Control applet, ArgumentList args)
    {
        processClientError("MSG_NO_JAVA_RUNTIME_FOUND");
    }

    /**
     * Receives the event of the Launcher unsuccessfully attempting to delete
     * itself
     */
    public void onDeleteOnInstallFailed(Control applet, ArgumentList args)
    {
        processClientError("MSG_DELETE_ON_INSTALL_FAILED");
    }

    /**
     * Receives the event of the (untrusted) host not trusted by the Launcher or
     * the User
     */
    public void onHostNotTrusted(Control applet, ArgumentList args)
    {
        processClientError("MSG_ON_HOST_NOT_TRUSTED");
    }

    /**
     * Processes a generic client-side error message
     * 
     * @param infoMessageKey
     *            the message key
     */
    protected void processClientError(String infoMessageKey)
    {
        // The error is recorded as the return value and also queued as a message shown to the
        // user.
        setReturnError(getNlsClass(), infoMessageKey, null, null);
        InfoMessageService.getService().addDetailedMessage(this, infoMessageKey, null, true);
        //tell the client to display the new messages
        setClientEvent("HandleNewMessages", new ArgumentList());
        // The flag is removed after the client event is queued so the new messages are shown
        // through that event.
        SessionState.removeAttribute("__dmfNewMessageFlag");
        setComponentReturn();
    }

    private String m_targetComponent;
    private String m_targetComponentPage;
    private ArgumentList m_targetComponentArgs;
}
