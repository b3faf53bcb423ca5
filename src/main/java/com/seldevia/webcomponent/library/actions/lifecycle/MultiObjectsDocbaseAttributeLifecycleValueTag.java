/*
 * JSP tag that renders the multi-object lifecycle control, supplying its control class, a
 * localized link caption and a read-only rule applied just before the inherited rendering
 * finishes.
 */
package com.seldevia.webcomponent.library.actions.lifecycle;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValueUtility;
import com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeValueTag;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class MultiObjectsDocbaseAttributeLifecycleValueTag extends MultiObjectsDocbaseAttributeValueTag {

    public MultiObjectsDocbaseAttributeLifecycleValueTag()
    {
        // getLinkcaption reads MSG_SELECT from this bundle for the current locale.
        m_nlsResourceClass = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseAttributeLifecycleValueNlsProp");
    }

    public Class getControlClass()
    {
        return com.seldevia.webcomponent.library.actions.lifecycle.MultiObjectsDocbaseAttributeLifecycleValue.class;
    }

    protected String getLinkcaption()
    {
        String caption = m_nlsResourceClass.getString("MSG_SELECT", LocaleService.getLocale());
        return caption;
    }

    /**
     * The read-only flag is set before super.renderEnd so the inherited rendering sees it. Because
     * && binds tighter than ||, any one of three cases triggers it: a non-empty control value
     * other than the all-zero id, differing docbase values, or a non-empty first docbase value
     * other than the all-zero id. get(0) requires at least one docbase value.
     */
    protected void renderEnd(JspWriter writer)
        throws IOException, JspTagException
    {
        MultiObjectsDocbaseAttributeLifecycleValue control = (MultiObjectsDocbaseAttributeLifecycleValue)getControl();
        String controlValue = control.getValue();
        List docbaseValues = control.getActualValuesFromDocbase();
        String docbaseValue = (String)docbaseValues.get(0);
        // A lifecycle that is already set, or differs between objects, cannot be changed here
        if(controlValue != null && controlValue.length() > 0 && !controlValue.equals("0000000000000000") || DocbaseAttributeValueUtility.hasMultipleValues(docbaseValues) || docbaseValue != null && docbaseValue.length() > 0 && !docbaseValue.equals("0000000000000000"))
            control.setReadOnly(true);
        super.renderEnd(writer);
    }

    private NlsResourceBundle m_nlsResourceClass;
}
