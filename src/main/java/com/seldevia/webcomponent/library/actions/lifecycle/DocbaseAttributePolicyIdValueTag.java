/*
 * JSP tag that renders the lifecycle id control, DocbaseAttributePolicyIdValue. When rendering, it
 * sets the read-only flag from the control's own isReadonly. The select link's caption comes from
 * a localized resource bundle. The shown value goes through an optional formatter, with the
 * control's getDisplayValue as the fallback, so a lifecycle id picked in the locator shows as the
 * lifecycle's name.
 */
package com.seldevia.webcomponent.library.actions.lifecycle;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValueTag;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IDocbaseAttributeValueFormatter;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DocbaseAttributePolicyIdValueTag
        extends DocbaseAttributeValueTag
{

    /**
     * Caption strings are read from this bundle using the locale that LocaleService returns.
     */
    private NlsResourceBundle m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseAttributeLifecycleValueNlsProp");

    protected Class getControlClass()
    {
        return DocbaseAttributePolicyIdValue.class;
    }

    /**
     * Renders the attribute read only once the control holds a lifecycle.
     */
    protected void renderSingleAttribute(String p_strAttribute,
                                         String p_strAttributeId,
                                         boolean p_bReadOnly,
                                         boolean p_bDependencyRendered,
                                         JspWriter p_jspWriter) throws IOException, JspTagException
    {
        // The read-only argument from the caller is ignored and replaced by the control's
        // isReadonly, so the field locks once a lifecycle id is held, whatever the page asked for.
        super.renderSingleAttribute(p_strAttribute,
                                    p_strAttributeId,
                                    ((DocbaseAttributePolicyIdValue) getControl()).isReadonly(),
                                    p_bDependencyRendered,
                                    p_jspWriter
                                   );
    }

    protected String getLinkCaption()
    {
        return m_nlsResourceClass.getString("MSG_SELECT", LocaleService.getLocale());
    }

    protected String getFormattedValue(String value, IDocbaseAttributeValueFormatter docbaseAttributeFormatter)
    {
        String attributeValue = null;
        DocbaseAttributeValue attributeValueControl =  (DocbaseAttributeValue) getControl();
        DocbaseObject docBaseObject = (DocbaseObject) getForm().getControl(attributeValueControl.getObject());
        // The control must name a docbase object control on the same form; otherwise rendering
        // fails with a runtime exception that carries that object name.
        if(docBaseObject == null)
          throw new WrapperRuntimeException("Failed to find associated docbaseobject control:" + attributeValueControl.getObject());
        String attributeName = attributeValueControl.getAttribute();
        if(docbaseAttributeFormatter != null)
        {
          attributeValue = docbaseAttributeFormatter.getAttributeDisplayValue(attributeName,docBaseObject);
          // If the formatter yields null for this attribute, the control's display value is used
          // instead, which maps the selected lifecycle id to its name.
          if(attributeValue==null)
          {
            if(Trace.DOCBASEATTR)
            {
              Trace.println("DocbaseAttributePolicyIdValueTag.getFormattedValue() returned null, using default value for attribute ", attributeValueControl.getAttribute());
            }
            attributeValue = attributeValueControl.getDisplayValue(value);
          }
        }
        else
        {
          attributeValue = attributeValueControl.getDisplayValue(value);
        }
        return attributeValue;
    }
}
