/*
 * Shows the last error held by ErrorMessageService. onInit hides the details link when the
 * displaystacktrace lookup says "false". onRender fetches the throwable, unwraps it to its
 * innermost cause and fills the title, message, instructions and stack-trace labels.
 * onClickShowDetails opens and closes the details and stack-trace labels. The unwrapped exception
 * and any wrapper message live in fields that setThrowable fills before updateErrorMsg reads them,
 * and failures in onInit and onRender are only written to Trace.
 */
package com.seldevia.web.formext.errormessage;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.TagException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;

import java.lang.reflect.InvocationTargetException;

public class ErrorMessage extends Component
{
    //static const
    private static final String LABEL_TITLE = "lblTitle";
    private static final String LABEL_MESSAGE = "lblMessage";
    private static final String LABEL_INSTRUCTIONS = "lblInstructions";
    private static final String LABEL_DETAILS = "lblDetails";
    private static final String LABEL_STACK_TRACE_TITLE = "lblStackTraceTitle";
    private static final String LABEL_STACK_TRACE = "lblStackTrace";
    private static final String LINK_SHOW_DETAILS = "lnkShowDetails";
    private static final String IMAGE_SHOW_DETAILS = "imgShowDetails";
    /**
     * Lookup key read by checkIfHideDetails; only the text "false", in any letter case, hides the
     * details link.
     */
    private static final String DISPLAY_STACK_TRACE = "displaystacktrace";

    /**
     * Innermost exception found by getOriginalException; null makes updateErrorMsg show the
     * not-set message instead.
     */
    private Throwable m_exception = null;
    /**
     * Message of an outer WrapperRuntimeException, placed before the inner message; null for any
     * other throwable type.
     */
    private String m_wrapperMessage = null;

    public ErrorMessage()
    {}

    public void onInit(ArgumentList args)
    {
        // Any exception, including one from the superclass init, is traced and not rethrown.
        try
        {
            super.onInit(args);
            checkIfHideDetails();
        }
        catch(Exception e)
        {
            Trace.println("Encountered error during onInit event of error message component.");
            Trace.println("Message: " + e.getMessage());
            Trace.println("Stack Trace: " + ErrorMessageService.getService().getStackTrace(e));
        }
    }

    public void onRender()
    {
        try
        {
            super.onRender();
            // The labels are filled from the service's throwable on each render, after the
            // superclass render.
            setThrowable(ErrorMessageService.getService().getThrowable());
            updateErrorMsg();
        }
        catch(Exception e)
        {
            Trace.println("Encountered error during onRender event of error message component.");
            Trace.println("Message: " + e.getMessage());
            Trace.println("Stack Trace: " + ErrorMessageService.getService().getStackTrace(e));
        }
    }

    public void onClickShowDetails(Link linkBtn, ArgumentList args) throws Exception
    {
        Label detailsLabel = (Label)getControl(LABEL_DETAILS);
        Label stackTraceTitleLabel = (Label)getControl(LABEL_STACK_TRACE_TITLE);
        Label stackTraceLabel = (Label)getControl(LABEL_STACK_TRACE);
        Link linkShowDetails = (Link)getControl(LINK_SHOW_DETAILS);
        Link imageShowDetails = (Link)getControl(IMAGE_SHOW_DETAILS);
        // Either label being visible counts as open, so the click hides all three labels and
        // resets the link text and triangle style; otherwise it opens them.
        if (detailsLabel.isVisible() || stackTraceLabel.isVisible())
        {
            detailsLabel.setVisible(false);
            stackTraceTitleLabel.setVisible(false);
            stackTraceLabel.setVisible(false);
            linkShowDetails.setLabel(getString("MSG_SHOW_DETAILS"));
            // The image link is styled only when getControl returned one.
            if(imageShowDetails != null)
                imageShowDetails.setCssClass("disclosureTriangleClosed");
        }
        else
        {
            String detailLabelStr = detailsLabel.getLabel();
            String stackTraceLabelStr = stackTraceLabel.getLabel();
            if(detailLabelStr != null && detailLabelStr.length() >= 0)
                detailsLabel.setVisible(true);
            if(stackTraceLabelStr != null && stackTraceLabelStr.length() >= 0)
            {
                stackTraceTitleLabel.setVisible(true);
                stackTraceLabel.setVisible(true);
            }
            linkShowDetails.setLabel(getString("MSG_HIDE_DETAILS"));
            if(imageShowDetails != null)
                imageShowDetails.setCssClass("disclosureTriangleOpen");
        }
    }

    public void setThrowable(Throwable e)
    {
        // The unwrapped cause is stored, but the wrapper test uses the outer e, so its message is
        // kept as context. For example, a WrapperRuntimeException around an IOException stores the
        // IOException and the wrapper's text.
        m_exception = getOriginalException(e);
        if( e instanceof WrapperRuntimeException )
            m_wrapperMessage = e.getMessage();
        else
            m_wrapperMessage = null;
    }

    private void updateErrorMsg()
    {
        if (m_exception != null)
        {
            handleExceptions();
        }
        else
        {
            // With no exception set, the message says so and the details link is hidden, since
            // there is nothing to show.
            String errorMsg = getString("MSG_EXCEPTION_NOT_SET");
            Label msgLab = (Label)getControl(LABEL_MESSAGE, Label.class);
            msgLab.setLabel(errorMsg);
            msgLab = (Label)getControl(LABEL_INSTRUCTIONS, Label.class);
            msgLab.setLabel(getString("MSG_INSTRUCTIONS_COMPONENT"));
            Link SDBtn = (Link)getControl(LINK_SHOW_DETAILS, Link.class);
            SDBtn.setVisible(false);
        }
    }

    private void checkIfHideDetails()
    {
        String vShowStackTrace = lookupString(DISPLAY_STACK_TRACE);
        boolean display = true;
        if(vShowStackTrace != null && vShowStackTrace.equalsIgnoreCase("false"))
            display = false;
        if(!display)
        {
            Link SDBtn = (Link)getControl(LINK_SHOW_DETAILS, Link.class);
            SDBtn.setVisible(false);
        }
    }

    private void handleExceptions()
    {
        Label titleLabel = (Label)getControl(LABEL_TITLE, Label.class);
        titleLabel.setLabel(getString("MSG_ERROR_HAS_OCCURRED"));
        Label messageLabel = (Label)getControl(LABEL_MESSAGE, Label.class);
        StringBuilder msgLabStr = new StringBuilder();
        if(m_wrapperMessage != null)
            msgLabStr.append(m_wrapperMessage);
        String errMsg = m_exception.getMessage();
        // An empty inner message is replaced by the class name. Otherwise the inner message is
        // added only when the wrapper text does not already end with it, so wrapper "Failed: disk
        // full" with inner "disk full" shows just the wrapper text. With no wrapper and a null
        // message, the output is "<BR>class java.io.IOException".
        if(errMsg == null || errMsg.length() <= 0)
            msgLabStr.append("<BR>").append(m_exception.getClass().toString());
        else if(!msgLabStr.toString().endsWith(errMsg))
            msgLabStr.append("<BR>").append(errMsg);
        messageLabel.setLabel(msgLabStr.toString());
        Label instructionsLabel = (Label)getControl(LABEL_INSTRUCTIONS, Label.class);
        instructionsLabel.setLabel(getString("MSG_INSTRUCTIONS_COMPONENT"));
        String stackTrace = ErrorMessageService.getService().getStackTrace(m_exception);
        // A null stack trace leaves the stack-trace label unchanged.
        if(stackTrace != null)
        {
            Label stackTraceLabel = (Label)getControl(LABEL_STACK_TRACE, Label.class);
            stackTraceLabel.setLabel(stackTrace);
        }
    }

    /**
     * Recursively strips TagException, WrapperRuntimeException and InvocationTargetException
     * layers. It stops at a throwable of another type or at a wrapper with no inner exception.
     * Null returns null, since every instanceof test fails. Example: an InvocationTargetException
     * around a WrapperRuntimeException around a SQLException returns the SQLException.
     */
    public static Throwable getOriginalException(Throwable t)
    {
        Throwable o = t;
        if (t instanceof TagException)
        {
            TagException te = (TagException)t;
            if (te.getException() != null)
                o = getOriginalException(te.getException());
        }
        else if (t instanceof WrapperRuntimeException)
        {
            WrapperRuntimeException e = (WrapperRuntimeException)t;
            if (e.getException() != null)
                o = getOriginalException(e.getException());
        }
        else if (t instanceof InvocationTargetException)
        {
            InvocationTargetException e = (InvocationTargetException)t;
            if (e.getTargetException() != null)
                o = getOriginalException(e.getTargetException());
        }

        return o;
    }
}
