package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * 
 * Tag that includes another form and its JSP page into the current form.
 * 
 */

public class FormIncludeTag extends ControlTag {

    /**
     * Name of the form class to create; when empty, getControlClass returns null.
     */
    private String m_strFormclass = null;
    private String m_strNlsclass = null;
    private String m_strSrc = null;

    /**
     * Request attribute set while an included page is being rendered.
     */
    public static String INCLUDING = "com.seldevia.web.form.control.FormIncludeTag.Include";

    public void release() {
        super.release();
        m_strFormclass = null;
        m_strNlsclass = null;
        m_strSrc = null;
    }

    public void setSrc(String strSrc) { m_strSrc = strSrc; }

    public void setFormclass(String strClass) { m_strFormclass = strClass; }

    public void setNlsclass(String strNlsclass) {
        m_strNlsclass = strNlsclass;
    }

    /**
     * <p>
     * Synonym for {@link #setNlsclass(String)}.
     * </p>
     * 
     */
    public void setNlsbundle(String strNlsbundle) {
        m_strNlsclass = strNlsbundle;
    }


    protected Class getControlClass() {
        Class cls = null;

        try {
            // get class to instantiate
            if ((m_strFormclass != null) && (m_strFormclass.length() > 0)) {
                cls = Class.forName(m_strFormclass);
            }
        } catch (ClassNotFoundException e) {
            throw new WrapperRuntimeException("Unable to create included form", e);
        }

        // return class
        return (cls);
    }


    protected void setControlProperties(Control control) {
        // construct
        super.setControlProperties(control);

        // set properties
        Form form = (Form) control;

        if (m_strNlsclass != null)
          form.setNlsClass(createNlsClass(m_strNlsclass));
    }

    // outputs html for include
    protected void renderEnd(JspWriter out) throws IOException {
        // Parent form, whose request and response the included form is bound to.
        Form form = (Form) getForm();

        try {
            // output html
            StringBuffer buf = new StringBuffer(256);

            buf.append("<!-- INCLUDED FORM ").append("jsp: '").append(m_strSrc).append("', class: '").append(
                m_strFormclass).append("', nls: '").append(m_strNlsclass).append("' -->");

            out.print(buf.toString());

            Form formInclude = (Form) getControl();

            // bind form to this one's request and response
            formInclude.bind(form.getFormRequest(), form.getFormResponse());

            // include the new jsp page
            include(formInclude, m_strSrc);
        } catch (Exception e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * The included form is marked on the request for the length of the include and is always
     * cleared afterwards; if the include throws, the mark is left in place.
     */
    protected void include(Form control, String src) throws ServletException, IOException {
        Form form = (Form) getForm();

        // set the form attribute in the request so nested pages can access it
        form.getFormRequest().setIncluded(control);

        // only send an init event when the form has not already been initialized
        if (!control.isInitialized()) {
            // fire init event
            fireFormOnInitEvent(control, getEventArgs());
        }

        // don't include if invisible flag set
        if (control.isVisible()) {
            // fire render event
            fireFormOnRenderEvent(control);

            // use redirect url instead of src if redirect was set during render
            String redir = control.getFormResponse().getRedirectUrl();
            // A redirect set by the form during its render event replaces the tag's src.
            if (redir != null) {
                src = redir;
            }

            // set request attribute
            pageContext.setAttribute(INCLUDING, "true", PageContext.REQUEST_SCOPE);

            // perform include
            pageContext.include(src);

            // remove attribute
            pageContext.removeAttribute(INCLUDING, PageContext.REQUEST_SCOPE);
        }

        //clear the form included flag
        form.getFormRequest().clearIncluded();
    }

    // merge the form's init args with the tag's event args
    protected ArgumentList getEventArgs() {
        ArgumentList args = super.getEventArgs();
        ArgumentList formArgs = getForm().getInitArgs();

        ArgumentList mergedArgs = null;

        // Form init args are added first and the tag's args second, so the tag's args come after
        // them in the merged list.
        if ((args != null) && (formArgs != null)) {
            mergedArgs = new ArgumentList();
            mergedArgs.add(formArgs);
            mergedArgs.add(args);
        } else if (args != null) {
            mergedArgs = args;
        } else if (formArgs != null) {
            mergedArgs = formArgs;
        } else {
            // Never returns null, so callers can use the result without a check.
            mergedArgs = new ArgumentList();
        }

        return (mergedArgs);
    }

    /**
     * Tries the name as an NlsResourceClass subclass first; any failure to load or create it falls
     * back to a resource bundle with that name.
     */
    protected NlsResourceClass createNlsClass(String strClass) {
      NlsResourceClass ret = null;
      
      try {
        ret = (NlsResourceClass) Class.forName(strClass).newInstance();
      }
      catch (ClassNotFoundException e) {
      }
      catch (InstantiationException e) {
      }
      catch (IllegalAccessException e) {
      }
      catch (ClassCastException e) {
      }

      if (ret == null) {
        // attempt to use static resource class if custom one creation failed
        ret = new NlsResourceBundle(strClass);
      }
      
      return (ret);
    }
}
