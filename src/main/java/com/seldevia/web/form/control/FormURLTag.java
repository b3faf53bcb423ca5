package com.seldevia.web.form.control;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Tag renders as hyperlink to go to a new URL.
 *  
 */
public class FormURLTag extends ControlTag {

/**
* Default CSS class.
*/
private static final String DEFAULT_CLASS = "defaultFormUrlStyle";

/**
* URL to open.
*/
private String m_strUrl = null;

/**
* Label of the link.
*/
private String m_strLabel = null;

/**
* Target on client.
*/
private String m_strTarget = null;


/**
 * Tag instances may be pooled, so attributes are reset here to stop them leaking into the next
 * use.
 */
public void release() {
  super.release();
  m_strUrl = null;
  m_strLabel = null;
  m_strTarget = null;
}


/** Set url
* @param strUrl
    */

public void setUrl(String strUrl) {
  m_strUrl = strUrl;
}


/** Set label
* @param strLabel
    */

public void setLabel(String strLabel) {
  m_strLabel = strLabel;
}


/** Set target window or frame
* @param strTarget
    */

public void setTarget(String strTarget) {
  m_strTarget = strTarget;
}


protected Class getControlClass() { return FormURL.class; }


/**
 * Hook for subclasses that need to work out the URL some other way.
 */
protected String internalGetUrl() {
  FormURL formUrl = (FormURL) getControl();
  return (formUrl.getUrl());
}

protected void renderEnd(JspWriter out) throws IOException {
  FormURL formUrl = (FormURL) getControl();

  // stop and don't render if invisible flag set
  if (!formUrl.isVisible()) {
    return;
  }

  StringBuffer buf = new StringBuffer(512);

  String strUrl = internalGetUrl();

  if (formUrl.isEnabled()) {
    // start anchor
    buf.append("<a href='");

    // build absolute URL from the request scheme and host

    URL base = new URL(pageContext.getRequest().getScheme(), (String) pageContext.getAttribute(
        "__dmfHost", PageContext.REQUEST_SCOPE), pageContext.getRequest().getServerPort(),
        ((HttpServletRequest) pageContext.getRequest()).getRequestURI());
    URL url = new URL(base, strUrl);

    // append the URL
    buf.append(url);

    // append arguments

    boolean fHasArgSeparator = (strUrl.indexOf('?') != -1);

    ArgumentList args = getEventArgs();

    if (args != null) {
      for (Iterator it = getEventArgs().nameIterator(); it.hasNext();) {
        String strName = (String) it.next();
        String aValues[] = args.getValues(strName);

        // Each value of a multi-valued argument is written as its own name=value pair.
        for (int i = 0; i < aValues.length; i++) {
          if (!fHasArgSeparator) {
            buf.append('?');
            fHasArgSeparator = true;
          } else {
            buf.append('&');
          }

          buf.append(strName);
          buf.append('=');
          buf.append(URLEncoder.encode(aValues[i], "UTF-8"));
        }
      }
    }

    // append framework request id info if we are staying inside of the same window

    if ((formUrl.getTarget() == null) || (formUrl.getTarget().length() == 0)) {
      if (!fHasArgSeparator) {
        buf.append('?');
        fHasArgSeparator = true;
      } else {
        buf.append('&');
      }

      buf.append("__dmfRequestId").append('=').append(
          getForm().getFormRequest().getRequestId());
    }

    // close href tag
    buf.append("' ");

    // append target if defined
    if ((formUrl.getTarget() != null) && (formUrl.getTarget().length() > 0)) {
      buf.append("target='");
      buf.append(formUrl.getTarget());
      buf.append("' ");
    }
  } else {
    // label as non-interactive control
    buf.append("<div ");
  }

  // append class if defined
  if (formUrl.getCssClass() != null) {
    buf.append("class='");
    buf.append(formUrl.getCssClass());
    buf.append("' ");
  } else {
    buf.append("class='");
    buf.append(DEFAULT_CLASS);
    buf.append("' ");
  }

  // append style if defined
  if (formUrl.getCssStyle() != null) {
    buf.append("style='");
    buf.append(formUrl.getCssStyle());
    buf.append("' ");
  }

  // append base name attributes
  buf.append(renderNameAndId()).append(">");


  buf.append(formUrl.getLabel());

  if (formUrl.isEnabled()) {
    buf.append("</a>");
  } else {
    buf.append("</div>");
  }

  // render to jsp
  out.print(buf.toString());
}

protected boolean isNlsidHandlerClass(Class cls) {
  boolean fRet = cls.equals(FormURLTag.class);

  return (fRet);
}

protected void setControlProperties(Control ctrl) {
  // construct
  super.setControlProperties(ctrl);

  // set properties
  FormURL formURL = (FormURL) ctrl;

  if (m_strTarget != null) {
    formURL.setTarget(m_strTarget);
  }

  if (m_strUrl != null) {
    formURL.setUrl(m_strUrl);
  }

  // An nlsid wins over the label attribute when this class handles nlsid.
  if ((getNlsid() != null) && isNlsidHandlerClass(FormURLTag.class)) {
    formURL.setLabel(getForm().getString(getNlsid()));
  } else {
    if (m_strLabel != null) {
      formURL.setLabel(m_strLabel);
    }
  }
}
}
