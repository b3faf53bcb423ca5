package com.seldevia.web.formext.control.component;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.FormURLTag;

import javax.servlet.http.HttpServletRequest;

/**
 * Tag implementation of a ComponentUrl control.&nbsp;Renders a component URL.<br>
 *
 * <p>E.g.:</p>
 * <pre>
 * // With context path /MySite, will write out /MySite/component/mycomponent/mystartpage
 * &lt;a href=&quot;&lt;componenturl component=&quot;mycomponent&quot; page=&quot;mystartpage&quot;&gt;&quot;&gt;hello&lt;/a&gt;
 * </pre>
 */
public class ComponentURLTag extends FormURLTag
{
    // == Fields
    /**
     * m_strComponent component path/id
     */
    private String m_strComponent = null;
    /**
     * m_strPage start page name
     */
    private String m_strPage = null;

    // == Functions
    /**
     * Releases the URL tag handler.
     */
    public void release()
    {
        super.release();
        m_strComponent = null;
        m_strPage = null;
    }

    /**
     * Sets the component id/path.
     * @param strComponent Component id or path
     */
    public void setComponent(String strComponent)
    {
        m_strComponent = strComponent;
    }

    /**
     * Sets the name of the start page.
     * @param strPage Start page
     */
    public void setPage(String strPage)
    {
        m_strPage = strPage;
    }

    /**
     * Returns the ComponentURL class.
     * @return ComponentURL class
     */
    protected Class getControlClass()
    {
        return ComponentURL.class;
    }

    /**
     * Sets the control properties.
     * @param objControl ComponentURL
     */
    protected void setControlProperties(Control objControl)
    {
        // Base properties go first; component and page are only overwritten when the tag set them,
        // so values already on a reused control stay.
        super.setControlProperties(objControl);
        ComponentURL objURL = ((ComponentURL) objControl);
        if (m_strComponent != null)
        objURL.setComponent(m_strComponent);
        if (m_strPage != null)
        objURL.setPage(m_strPage);
    }

    /**
     * Assembles the component URL.
     * @return URL
     */
    protected String internalGetUrl()
    {
        StringBuffer objBuffer = new StringBuffer(512);
        // The context path comes first, so the link holds whatever path the application is
        // deployed under.
        String strContextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
        ComponentURL objControl = (ComponentURL) getControl();
        String strComponent = objControl.getComponent();
        String strPage = objControl.getPage();
        objBuffer.append(strContextPath);
        objBuffer.append('/');
        objBuffer.append("component");
        objBuffer.append('/');
        // The component id is appended as given, without encoding, so a path such as "a/b" yields
        // extra segments.
        objBuffer.append(strComponent);
        // The page segment is added only when non-empty, e.g.
        // /MySite/component/mycomponent/mystartpage, or /MySite/component/mycomponent with no
        // page.
        if ((strPage != null) && (strPage.length() > 0))
        {
            objBuffer.append('/');
            objBuffer.append(strPage);
        }
        return objBuffer.toString();
    }
}
