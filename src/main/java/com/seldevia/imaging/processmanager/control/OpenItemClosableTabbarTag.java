/*
 * JSP tag that renders an open-item tabbar. Each visible tab is drawn as a small table: a left
 * edge with an icon for the tab's object type, then the label and link, then a right edge. The
 * icon comes from the theme resolver by type name; if none resolves, the type's supertypes are
 * tried through a repository session, and an unknown-type image is the last fallback. The type
 * image class attribute sets the CSS class of the icon and is passed on to the control.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class OpenItemClosableTabbarTag extends ClosableTabbarTag {

	protected String m_typeImageClass = null;
	private static final String TYPE_ICON_PATH = "icons/type/";
	private static final String ICON_UNKNOWN_16 = "t_unknown_16.gif";
	private static final String ICON_UNKNOWN_32 = "t_unknown_32.gif";
	
	public OpenItemClosableTabbarTag() {
		super();
	}

	/**
	 * Clears the image class so a pooled tag instance does not carry it into its next use.
	 */
	public void release() {
		super.release();
		m_typeImageClass = null;
	}

	/**
	 * The class is copied only when the attribute was given, so otherwise the control keeps its
	 * own value.
	 */
	protected void setControlProperties(Control control) {
		super.setControlProperties(control);
		OpenItemClosableTabbar otb = (OpenItemClosableTabbar) control;
		if (m_typeImageClass != null)
			otb.setTypeImageClass(m_typeImageClass);
	}

	/**
	 * The markup is built in sb and printed only for visible tabs. The scroll container wraps the
	 * tab only when the bar is scrollable. An I/O failure is rethrown unchecked.
	 */
	protected void renderHorizontalTab(StringBuffer sb, Tabbar tabbar, Tab tab) {
		OpenItemClosableTabbar otb = (OpenItemClosableTabbar) tabbar;
		OpenItemClosableTab t = (OpenItemClosableTab) tab;
		JspWriter out = pageContext.getOut();
		if (tab.isVisible()) {
			sb.append("<td>");
			if (otb.isScrollable())
				renderTabContainerStart(sb, tab);
			sb.append("<table border=0 cellspacing=0 cellpadding=0");
			sb.append(" ").append(renderNameAndId(tab));
			sb.append("><tr>");
			this.addLeftTabEdge(t, otb, sb, otb.isTabSelected(tab));
			addTabLabelAndLink(t, otb, sb, out);
			addRightTabEdge(t, otb, sb, out);
			sb.append("</tr></table>");
			if (otb.isScrollable())
				renderTabContainerEnd(sb, tab);
			sb.append("</td>");
			try {
				out.print(sb.toString());
			} catch (IOException ex) {
				throw new WrapperRuntimeException(ex);
			}
		}
	}

	/**
	 * Writes the spacer cell and the icon cell, using the selected style classes for the selected
	 * tab. The image name includes the object id, so each tab's icon gets a distinct name, and the
	 * alt text shows the type name.
	 */
	protected void addLeftTabEdge(ClosableTab ct, ClosableTabbar ctbr,
			StringBuffer sb, boolean isSelected) {
		OpenItemClosableTab t = (OpenItemClosableTab) ct;
		String styleClass = null;
		String styleClassType = null;
		String iconPath = getIconImageUrl(getForm(), t.getTabType(), 16);
		
		if (isSelected) {
			styleClass = "tabbufferselectedleft";
			styleClassType = "defaultTabbarSelectedStyle";
		} else {
			styleClass = "tabbuffernotselectedleft";
			styleClassType = "defaultTabbarNormalStyle";
		}
		sb.append("<td class='" + styleClass + "' nowrap >&nbsp;</td>");
		sb.append("<td class='" + styleClassType + "' nowrap >");
		sb.append("<img class=" + m_typeImageClass + " name='OpenItemType_Image_" + t.getAssociatedObjectId() + "'" 
				+ " width=" + 16 + " height=" + 16 + " vspace=2 hspace=2 align='left' src='" + iconPath + "'" 
				+ " alt='" + t.getTabType() + "'"
				 + " style='display:inline; vertical-align:middle;'>");
		sb.append("&nbsp;</td>");
	}
	
	/**
	 * Resolves the icon URL for a type at size 32, with any other size treated as 16. It tries the
	 * type itself, then climbs supertypes until an image resolves, the session does not know the
	 * type, or the supertype name is empty. So a subtype without its own image gets its nearest
	 * ancestor's image. The session is released in finally on every path.
	 */
	static String getIconImageUrl(Form form, String sType, int iconSize)
    {
        String sImageUrl = null;
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession oSession = null;
        try
        {
            // A failure to get the session or a type is rethrown as an unchecked exception.
            oSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            if(sImageUrl == null && sType != null && sType.length() != 0)
            {
                String sTypeLessDotOne = sType;
                sImageUrl = resolveTypeIconImage(form, sTypeLessDotOne, iconSize);
                for(; sImageUrl == null && sTypeLessDotOne != null && sTypeLessDotOne.length() != 0;)
                {
                    IDfType oType = oSession.getType(sTypeLessDotOne);
                    if(oType != null)
                    {
                        sTypeLessDotOne = oType.getSuperName();
                        if(sTypeLessDotOne == null || sTypeLessDotOne.length() == 0)
                            break;
                        sImageUrl = resolveTypeIconImage(form, sTypeLessDotOne, iconSize);
                    } else
                    {
                        break;
                    }
                }

            }
            // Reached when no type in the chain has an image, or when sType was null or empty.
            if(sImageUrl == null)
            {
                if(iconSize == 32)
                    sImageUrl = BrandingService.getThemeResolver().getResourcePath("icons/type/t_unknown_32.gif", form.getPageContext(), false);
                else
                    sImageUrl = BrandingService.getThemeResolver().getResourcePath("icons/type/t_unknown_16.gif", form.getPageContext(), false);
            }
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Failed to get icon image", e);
        }
        finally
        {
            if(oSession != null)
                sMgr.release(oSession);
        }
        return sImageUrl;
    }

    /**
     * Builds the path from type name and size, so type "x" at 16 gives "icons/type/t_x_16.gif".
     * The caller treats a null result as no image for that type.
     */
    private static String resolveTypeIconImage(Form form, String sType, int iconSize)
    {
        String sImageUrl = null;
        if(iconSize == 32)
            sImageUrl = BrandingService.getThemeResolver().getResourcePath((new StringBuilder()).append("icons/type/t_").append(sType).append("_32.gif").toString(), form.getPageContext(), false);
        else
            sImageUrl = BrandingService.getThemeResolver().getResourcePath((new StringBuilder()).append("icons/type/t_").append(sType).append("_16.gif").toString(), form.getPageContext(), false);
        return sImageUrl;
    }
	
	/**
	 * Sets the CSS class used for the type icon, which is also copied to the control.
	 */
	public void setTypeimageclass(String sImageClass) {
		m_typeImageClass = sImageClass;
	}

}
