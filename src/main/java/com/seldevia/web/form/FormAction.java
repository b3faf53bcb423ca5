/*
 * Handles one servlet request for the form framework. It first trims the form histories of an
 * existing session when the request asks for it. Then, for a POST that carries a content type and
 * a form class parameter, it wraps the request, response and servlet context into the framework's
 * page context and passes it to a form processor. The processor class is looked up once and kept
 * in a static field, while each call gets a new instance.
 */
package com.seldevia.web.form;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.DmHttpActionRequest;
import com.seldevia.web.env.DmHttpActionResponse;
import com.seldevia.web.env.DmPageContext;
import com.seldevia.web.test.PreferenceRestorer;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FormAction {

    private HttpServletRequest        m_httpRequest;                // Current http servlet request object
    private HttpServletResponse       m_httpResponse;                // Current http  response object
    private ServletContext        m_servletContext;                // servlet context

    private static Class s_clFormProcessor = null;

    /*
     * Constructor
     */
    public FormAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse,
        ServletContext servletContext) {
        m_httpRequest = httpRequest;
        m_httpResponse = httpResponse;
        m_servletContext = servletContext;
    }

    /**
     * Trims form histories if requested and passes a posted form to the form processor.
     */
    public void processAction() {
        // Only the exact value "true" triggers trimming, and getSession(false) keeps a request
        // without a session from creating one just to trim.
        if ("true".equals(m_httpRequest.getParameter("__dmfTrimFormHistory"))) {
            HttpSession session = m_httpRequest.getSession(false);
            if (session != null) {
                // During a test case run or a recording, temporary preferences are cleared before
                // the histories are trimmed.
                if (TestCaseProcessor.inService() || TestStepRecorder.isRecording())
                    PreferenceRestorer.getInstance().clearTemporaryPreference();
                FormProcessor.trimFormHistories(session);
            }
        }

        // The method is lower-cased so "POST" and "post" both match, and a request with no content
        // type skips form processing.
        if (m_httpRequest.getMethod().toLowerCase().equals("post")
            && m_httpRequest.getContentType() != null) {
            String formClass = m_httpRequest.getParameter("__dmfFormclass");
            String nlsClassName = m_httpRequest.getParameter("__dmfNlsclass");
            // Without a form class nothing is processed; the NLS class name may be null and is
            // passed on as is.
            if (formClass != null) {
                DmHttpActionRequest actionRequest = new DmHttpActionRequest(m_httpRequest, m_httpRequest.getSession(), null);
                DmHttpActionResponse actionResponse = new DmHttpActionResponse(m_httpResponse);
                DmPageContext pageContext = new DmPageContext(m_httpRequest.getSession(), actionRequest,
                    actionResponse, m_servletContext);
                FormProcessor formProcessor = getFormProcessorInstance();
                try {
                    formProcessor.processAction(pageContext, formClass, nlsClassName);
                } catch (Throwable t) {
                    // A failure is stored as a request attribute instead of being thrown, so a
                    // later layer can read it from the request.
                    m_httpRequest.setAttribute("com.seldevia.web.env.throwable", t);
                }

            }
        }
        // Clean 'forwarding' parameters. May be not necessary, since a new
        // requests are usually created after jsp but also may be implemented on
        // other layers
        m_httpRequest.removeAttribute("__dmfFormClass");
        m_httpRequest.removeAttribute("__dmfNlsClass");

    }

    /**
     * get instance of form processor
     */
    private static FormProcessor getFormProcessorInstance() {
        FormProcessor formProcessor = null;
        // The class is resolved on the first call only and reused by every later call.
        if (s_clFormProcessor == null) {
            {
                String bundle = "com.seldevia.web.form.FormProcessorProp";
                try {
                    // The resource bundle key names the processor class; a class that cannot be
                    // found becomes a runtime exception.
                    s_clFormProcessor = Class.forName(ResourceBundle.getBundle(bundle).getString(
                                "formProcessorClass"));
                } catch (ClassNotFoundException e) {
                    throw new WrapperRuntimeException("Failed to initialize form processor class", e);
                }
            }
        }
        try {
            // A new processor is created for each call through the no-argument constructor; if
            // creation throws, null is returned.
            formProcessor = (FormProcessor) s_clFormProcessor.newInstance();
        } catch (Throwable t) {
        }
        return formProcessor;
    }

}
