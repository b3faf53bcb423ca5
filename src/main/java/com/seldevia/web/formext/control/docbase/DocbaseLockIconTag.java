/*
 * A JSP tag that configures a DocbaseLockIcon control from its attributes or a resolved datafield,
 * then renders the control once the tag ends. The icon is chosen by comparing the lock owner with
 * the login user name of a session taken from the current docbase's session manager. That session
 * is released before rendering goes on. The output is a titled span around a lock image, an
 * inspection-mode placeholder, or an empty spacer div when nothing is locked. The title is also
 * handed to an enclosing datagrid row when all accessibility options are on.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.databound.DatagridRowTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class DocbaseLockIconTag extends ControlTag
{

    public DocbaseLockIconTag()
    {
        m_strLockowner = null;
        m_strSize = null;
    }

    /**
     * Resets both attributes to null so a reused tag instance does not carry a lock owner or size
     * into its next use.
     */
    public void release()
    {
        super.release();
        m_strLockowner = null;
        m_strSize = null;
    }

    public void setLockowner(String strLockowner)
    {
        m_strLockowner = strLockowner;
    }

    public void setSize(String strSize)
    {
        m_strSize = strSize;
    }

    protected Class getControlClass()
    {
        return DocbaseLockIcon.class;
    }

    /**
     * True only for exactly this tag class; setControlProperties passes this class itself, so the
     * check holds there unless a subclass overrides this method.
     */
    protected boolean isDatafieldHandlerClass(Class cl)
    {
        return cl.equals(DocbaseLockIconTag.class);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DocbaseLockIcon dcLockIcon = (DocbaseLockIcon)control;
        // Size is applied on its own; a null size leaves the control's own value in place.
        if(m_strSize != null)
            dcLockIcon.setSize(m_strSize);
        // A datafield takes precedence: the lockowner attribute is used only when no datafield is
        // set.
        if(getDatafield() != null && isDatafieldHandlerClass(DocbaseLockIconTag.class))
            dcLockIcon.setLockowner(resolveDatafield(getDatafield()));
        else
        if(m_strLockowner != null)
            dcLockIcon.setLockowner(m_strLockowner);
    }

    protected void renderEnd(JspWriter out)
        throws IOException
    {
        DocbaseLockIcon dcLockIcon = (DocbaseLockIcon)getControl();
        // An invisible control writes nothing at all, not even the spacer div.
        if(!dcLockIcon.isVisible())
            return;
        String size = dcLockIcon.getSize();
        String lockowner = dcLockIcon.getLockowner();
        // A null result means the owner is null or empty, i.e. the object is not locked.
        String suffix = getIconImage(lockowner);
        boolean isTitleRendered = false;
        if(suffix != null)
        {
            String strImg = getIconImageUrl(suffix);
            String title = getTitleText(strImg, suffix);
            out.print("<span title='");
            // The title is printed without further escaping because getTitleText has already
            // passed it through escapeAttribute.
            out.print(title);
            out.print("'>");
            // This flag makes sure the closing span is written only when the opening span was.
            isTitleRendered = true;
            out.print("<img");
            out.print(" width=");
            // Size is printed unquoted and unchanged, once for width and once for height.
            out.print(size);
            out.print(" height=");
            out.print(size);
            out.print(renderNameAndId(getControl()));
            // Falls back to the defaultDocbaseLockIconStyle class when the control has no CSS
            // class.
            String cssClass = dcLockIcon.getCssClass();
            if(cssClass != null)
            {
                out.print(" class=");
                out.print(cssClass);
            } else
            {
                out.print(" class=");
                out.print("defaultDocbaseLockIconStyle");
            }
            String cssStyle = dcLockIcon.getCssStyle();
            if(cssStyle != null)
            {
                out.print(" style='");
                out.print(cssStyle);
                out.print('\'');
            }
            out.print(" src='");
            out.print(strImg);
            out.print("' border=0 alt='");
            out.print(SafeHTMLString.escapeAttribute(title));
            out.print("' title='");
            out.print(SafeHTMLString.escapeAttribute(title));
            out.print("'> ");
            // An empty title is not passed on; otherwise the nearest enclosing DatagridRowTag, if
            // there is one, receives the lock status text.
            if(title.length() > 0 && AccessibilityService.isAllAccessibilitiesEnabled())
            {
                DatagridRowTag tag = (DatagridRowTag)findAncestorWithClass(this, DatagridRowTag.class);
                if(tag != null)
                    tag.setLockStatusFromIcon(title);
            }
        } else
        if(TestStepRecorder.isInspectionModeEnabled())
        {
            StringBuffer buffer = new StringBuffer();
            // Size must parse as an int on this path, or a NumberFormatException is thrown; for
            // "16" the placeholder is 16 by 16.
            int aSize = Integer.parseInt(size);
            renderUIValidationPlaceholderImage(buffer, aSize, aSize, true);
            out.print(buffer.toString());
        } else
        {
            // The spacer keeps the column layout when there is no lock and no inspection mode.
            out.print("<div class='lockiconemptyspace'></div>");
        }
        if(isTitleRendered)
            out.print("</span>");
    }

    private String getTitleText(String strImg, String suffix)
    {
        // Uses the image's alt text first and falls back to a localized message only when that
        // text is null or blank. For the by-you icon the fallback is MSG_CHECKOUT_BY_YOU; for any
        // other suffix it is MSG_CHECKOUT_BY_OTHER, formatted with the lock owner.
        String title = ImageService.getAltText(strImg, getForm().getPageContext(), getForm().getNlsClass());
        if(title == null || title.trim().length() == 0)
        {
            if("i_locked_by_you_16.gif".equals(suffix))
                title = s_resourceBundle.getString("MSG_CHECKOUT_BY_YOU", LocaleService.getLocale());
            else
                title = s_resourceBundle.getString("MSG_CHECKOUT_BY_OTHER", new Object[] {
                    ((DocbaseLockIcon)getControl()).getLockowner()
                }, LocaleService.getLocale());
        }
        // Returned already escaped for use inside a quoted HTML attribute.
        return SafeHTMLString.escapeAttribute(title);
    }

    /**
     * Returns null for a null or empty owner without opening a session. Otherwise the by-you icon
     * is chosen only when the owner exactly equals (case-sensitive) the session's login user name;
     * any other owner gets the by-another icon.
     */
    private String getIconImage(String owner)
    {
        String suffix = null;
        if(owner == null || owner.length() == 0)
            return null;
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            if(!owner.equals(session.getLoginUserName()))
                suffix = "i_locked_by_another_16.gif";
            else
                suffix = "i_locked_by_you_16.gif";
        }
        catch(DfException dfe)
        {
            // A repository failure surfaces as an unchecked exception, which aborts rendering of
            // the tag.
            throw new WrapperRuntimeException("Failed to get user name", dfe);
        }
        finally
        {
            // Runs even when the lookup throws, so an acquired session always goes back to the
            // manager; the session stays null if getSession itself failed.
            if(session != null)
                sMgr.release(session);
        }
        return suffix;
    }

    /**
     * Resolves "icons/indicator/" plus the file name through the current theme for this page; a
     * null suffix is passed through as null.
     */
    private String getIconImageUrl(String suffix)
    {
        String strImg = suffix;
        if(strImg != null)
            strImg = BrandingService.getThemeResolver().getResourcePath("icons/indicator/" + strImg, getForm().getPageContext(), false);
        return strImg;
    }

    private String m_strLockowner;
    private String m_strSize;
    private static final String DEFAULT_CLASS = "defaultDocbaseLockIconStyle";
    private static final String SUB_ICON_URI = "icons/indicator/";
    private static final String ICON_OWNER_OTHER = "i_locked_by_another_16.gif";
    private static final String ICON_OWNER_YOU = "i_locked_by_you_16.gif";
    /**
     * Shared by all instances and loaded once, only for the fallback titles in getTitleText.
     */
    private static NlsResourceBundle s_resourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseLockIconNlsProp");

}
