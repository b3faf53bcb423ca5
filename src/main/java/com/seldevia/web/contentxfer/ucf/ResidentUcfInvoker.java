package com.seldevia.web.contentxfer.ucf;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.SessionSync;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.control.ucf.LaunchRuntimeApplet;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * A subcomponent for requesting resident UCF invocation.
 * 
 */
public class ResidentUcfInvoker extends UcfInvoker
{

    /**
     * Overrides the base implementation to set some applet configuration
     * properties
     */
    @Override
    public void onControlInitialized(Form form, Control ctrl)
    {
        // The base call runs first so its connect handler is set before the resident branch below
        // clears it with setOnConnect(null).
        super.onControlInitialized(form, ctrl);
        if (ctrl instanceof LaunchRuntimeApplet)
        {
            LaunchRuntimeApplet applet = (LaunchRuntimeApplet) ctrl;
            // In resident mode the applet stays loaded with no connect callback; otherwise it is
            // disabled so the page never starts it.
            if (isUsingResident())
            {
                applet.setResident(true);
                applet.setOnConnect(null);
            }
            else
            {
                applet.setEnabled(false);
            }
        }
    }

    /**
     * Overrides the base implementation to enable resident UCF unless it was
     * just unloaded or failed permanently
     */
    @Override
    public void onRender()
    {
        // Skipped when the client just unloaded the resident invoker in this same request, or
        // after a permanent failure, so neither state is undone here.
        if (shouldEnableResident())
        {
            HttpSession session = getPageContext().getSession();
            // The resident flag is updated under the session lock, the same lock held where it is
            // cleared.
            SessionSync.lock(session);
            try
            {
                LaunchRuntimeApplet.setUsingResident(true);
            }
            finally
            {
                SessionSync.unlock(session);
            }
        }
        // The flag is set before the base render so controls rendered afterwards see resident mode
        // on.
        super.onRender();
    }

    /**
     * Overrides the base to write out the ucf onload starter script
     */
    @Override
    public void onRenderEnd()
    {
        // The starter script is written only in resident mode, and before the base end-of-render
        // output.
        if (isUsingResident())
        {
            //need to include an onload script to start the ucf invoker
            JspWriter out = getPageContext().getOut();
            try
            {
                out.write("<script type='text/javascript' src='" + Form.makeUrl(getPageContext().getRequest(), "/wdk/system/ucf/invoker.js")
                        + "'></script>");
            }
            catch (IOException ex)
            {
                // The signature allows no checked exception, so the write failure is rethrown
                // unchecked.
                throw new WrapperRuntimeException(ex);
            }
        }
        super.onRenderEnd();
    }

    /**
     * A public method to be invoked by the onload callback script from the
     * client to disable resident UCF. Resident UCF will not be re-enabled
     * while rendering the current request.
     * 
     * @param ctrl
     *            the requesting control
     * @param params
     *            ignored
     */
    public void onUnloadResidentInvoker(Control ctrl, ArgumentList params)
    {
        HttpSession session = getPageContext().getSession();
        SessionSync.lock(session);
        try
        {
            // Clears the flag and marks this request so onRender does not switch it back on before
            // the response is sent.
            LaunchRuntimeApplet.setUsingResident(false);
            //used in shouldEnableResident()
            getPageContext().setAttribute(JUST_PROCESSED_ONUNLOADRESIDENTINVOKER, Boolean.TRUE, PageContext.REQUEST_SCOPE);
        }
        finally
        {
            SessionSync.unlock(session);
        }
    }

    /**
     * Left empty on purpose so this subclass does nothing at this point.
     */
    protected void setOnInvokeUcfDone()
    {
    }

    /**
     * Overrides the base implementation to detect whether the machine supports
     * UCF and if not -- then resident UCF will be disabled for the rest of the
     * session.
     */
    @Override
    public void setComponentReturn()
    {
        // Any return value whose text equals "false", ignoring case, counts as failure; a null
        // value leaves the state unchanged.
        Object isSuccess = getReturnValue("success");
        if (isSuccess != null &&
                Boolean.FALSE.toString().equalsIgnoreCase(isSuccess.toString()))
        {
            //dont try again
            LaunchRuntimeApplet.setUsingResident(false);
            // Stored in the session, so isUsingResident and shouldEnableResident report false for
            // the rest of the session.
            SessionState.setAttribute(PERMANENT_INVOCATION_ERROR, Boolean.TRUE);
        }
    }

    /**
     * Returns whether resident UCF is used
     * 
     * @return boolean
     */
    private boolean isUsingResident()
    {
        // A permanent error overrides whatever the applet reports for this page.
        return SessionState.getAttribute(PERMANENT_INVOCATION_ERROR) == null &&
                LaunchRuntimeApplet.isUsingResident(getPageContext());
    }

    /**
     * Returns whether UCF onload invocation should occur
     * 
     * @return boolean
     */
    private boolean shouldEnableResident()
    {
        // The request-scoped marker only affects the current request; the session-scoped error
        // affects all later ones.
        return getPageContext().getAttribute(JUST_PROCESSED_ONUNLOADRESIDENTINVOKER, PageContext.REQUEST_SCOPE) == null &&
                SessionState.getAttribute(PERMANENT_INVOCATION_ERROR) == null;
    }

    /**
     * Key names are prefixed with the class name to keep them apart from other attributes in the
     * same scope.
     */
    private static final String PERMANENT_INVOCATION_ERROR = ResidentUcfInvoker.class.getName() + ".PERMANENT_INVOCATION_ERROR";
    private static final String JUST_PROCESSED_ONUNLOADRESIDENTINVOKER = ResidentUcfInvoker.class.getName() + ".JUST_PROCESSED_ONUNLOADRESIDENTINVOKER";
}
