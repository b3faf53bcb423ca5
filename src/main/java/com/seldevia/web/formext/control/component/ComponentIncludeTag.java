package com.seldevia.web.formext.control.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.FormIncludeTag;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Tag implementation of a ComponentInclude control.&nbsp;Renders a component.
 * <p>E.g.:</p>
 * <pre>
 * // includes the select page of the myspecialcomponent component
 * &lt;componentinclude component=&quot;/MySite/main/myspecialcomponent&quot; page=&quot;select&quot;&gt;
 * </pre>
 */
public class ComponentIncludeTag extends FormIncludeTag
{
    // == Fields
    /**
     * ARGUMENT_COMPONENT argument name
     */
    private static final String ARGUMENT_COMPONENT = "component";
    /**
     * ARGUMENT_PAGE argumet name
     */
    private static final String ARGUMENT_PAGE = "page";
    /**
     * DEFAULT_START_PAGE default start page name
     */
    private static final String DEFAULT_START_PAGE = "start";
    /**
     * m_strComponent component path/id
     */
    private String m_strComponent = null;
    /**
     * m_strPage start page name
     */
    private String m_strPage = DEFAULT_START_PAGE;

    // == Functions
    /**
     * Release the tag handler and its controls.
     */
    public void release()
    {
        // After release the page is null rather than "start"; getComponentPage still falls back to
        // the default, so a reused handler renders the start page unless a page is set again.
        super.release();
        m_strComponent = null;
        m_strPage = null;
    }

    /**
     * Sets the component attribute.
     * @param strComponent Component id or path
     */
    public void setComponent(String strComponent)
    {
        m_strComponent = strComponent;
    }

    /**
     * Sets the page attribute.&nbsp;If not set, the default page "start"
     * will be used.
     * @param strPage Start page name
     */
    public void setPage(String strPage)
    {
        m_strPage = strPage;
    }

    /**
     * Renders the web component.
     * @param out JspWriter
     * @throws IOException 
     */
    protected void renderEnd(JspWriter out)
        throws IOException
    {
        try
        {
            Form objParentForm = getForm();
            // The included component is created and looked up as a control of the enclosing form,
            // so that form must itself be a Component.
            if (!(objParentForm instanceof Component))
            {
                throw new RuntimeException("componentinclude tag can only be included within a "
                                           + "Component");
            }
            Component objParentComponent = ((Component) objParentForm);
            String strName = getName();
            String strComponentId = getComponentId();
            String strComponentPage = getComponentPage();
            ArgumentList objComponentArgs = getComponentArgs();
            // An existing control of this name is reused across requests; a new component is
            // created only the first time, so its id, page and args are read only then.
            Component objControl = ((Component) objParentComponent.getControl(strName));
            if (objControl == null)
            {
                objControl = objParentComponent.createComponent(strName, strComponentId,
                                                                strComponentPage, objComponentArgs);
            }
            // Tag attributes are applied on every render, including to a reused component.
            setControlProperties(objControl);
            // Binding to the current request and response must happen before init and before
            // getPageURL, which may depend on them.
            objControl.bind(getForm().getFormRequest(), getForm().getFormResponse());
            // The init event fires only once per component; later renders skip it even if the args
            // have changed.
            if (!objControl.isInitialized())
            fireFormOnInitEvent(objControl, getEventArgs());
            String strJSP = objControl.getPageURL();
            StringBuffer objBuffer = new StringBuffer(256);
            // The HTML comment names the id, page, JSP URL and class, for tracing which component
            // rendered this part of the page.
            objBuffer.append("<!-- INCLUDED COMPONENT ").append("id: '").append(strComponentId).
            append("', url: '").append(strJSP).append("', page: '").
            append(strComponentPage).append("', class: '").append(objControl.getClass()).
            append("' -->");
            out.print(objBuffer.toString());
            include(objControl, strJSP);
            // Contained controls are refreshed after the include so that controls the included
            // page added are picked up.
            if (objParentComponent instanceof Container)
            {
                ((Container) objParentComponent).updateControls();
            }
        }
        catch (Exception e)
        {
            // Every failure, including the misplaced-tag error above, reaches the page as a
            // WrapperRuntimeException.
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Template method for retrieving the component id attribute.
     * @return Component id
     */
    protected String getComponentId()
    {
        return m_strComponent;
    }

    /**
     * Template method for retrieving the page attribute or the component.
     * @return Start page name
     */
    protected String getComponentPage()
    {
        String strPage = m_strPage;
        // Both null and "" fall back to "start", e.g. page="" renders the start page.
        if ((strPage == null) || (strPage.length() == 0))
        strPage = DEFAULT_START_PAGE;
        return strPage;
    }

    /**
     * Template method for retrieving the component arguments.
     * @return Component arguments
     */
    protected ArgumentList getComponentArgs()
    {
        // Component arguments are the tag's event arguments; subclasses may override this to
        // supply others.
        return getEventArgs();
    }
}
