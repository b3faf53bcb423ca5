/*
 * Renders the JSP tag for a bookmark link control. setControlProperties copies the tag attributes
 * onto a BookmarkLink, then renderStart writes the opening anchor and label, and renderEnd writes
 * the icon and closes the anchor. The label comes from a bound data field, else from an NLS id
 * looked up through the form, else from the literal label attribute. When every accessibility
 * option is on, a text anchor calls addToFavorites directly; otherwise, if the client supports
 * favorites, a click opens a one-item popup menu written by renderMenu.
 */
package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.Base64;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.StringUtil;

import java.awt.Dimension;
import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class BookmarkLinkTag extends ControlTag
{
    /**
     * Literal label, used only when neither a data field nor an nlsid supplies one.
     */
    private String m_strLabel = null;
    /**
     * Copied onto the control only when non-null, so a control keeps its existing href when the
     * attribute is absent.
     */
    private String m_strHREF = null;
    private static final String BOOKMARK_ICON = "icons/bookmark/bookmark.gif";
    private static final String MENU_GROUP_ID = "__bookmarkmenugroup";
    /**
     * The anchor's popupMenu call and renderMenu's createMenu and addMenuItem calls must all use
     * this same id; the render code writes the literal value.
     */
    private static final String MENU_ID = "__bookmarkmenu";
    private static final String MENU_ITEM_ID = "__bookmarkmenuitem";
    /**
     * Holds the favorites label and the per-client tooltip messages, each looked up with the
     * current locale at call time.
     */
    private static NlsResourceBundle s_resourceBundle = new NlsResourceBundle("com.seldevia.web.form.control.BookmarkLinkNlsProp");

    public void release()
    {
        super.release();
        // Cleared after the superclass reset so a reused tag instance does not carry the label
        // into its next use.
        m_strLabel = null;
    }

    public void setLabel(String strLabel)
    {
        m_strLabel = strLabel;
    }

    public void setHREF(String strHREF)
    {
        m_strHREF = strHREF;
    }

    protected Class getControlClass()
    {
        return BookmarkLink.class;
    }

    protected boolean isNlsidHandlerClass(Class controlClass)
    {
        // True only for BookmarkLinkTag itself; setControlProperties passes exactly that class, so
        // this tag resolves nlsid on its own.
        return controlClass.equals(BookmarkLinkTag.class);
    }

    protected boolean isDatafieldHandlerClass(Class controlClass)
    {
        return controlClass.equals(BookmarkLinkTag.class);
    }

    protected void setControlProperties(Control c)
    {
        super.setControlProperties(c);
        BookmarkLink link = (BookmarkLink) c;
        // set tooltip
        if (link.getToolTip() == null || link.getToolTip().length() == 0)
        {
            // Filled only when the control has no tooltip yet, so an explicit tooltip always wins
            // over the client-specific default.
            String tooltip = getTooltipString(link);
            if (tooltip != null && tooltip.length() > 0)
                link.setToolTip(tooltip);
        }
        // set hyperlink url
        if (m_strHREF != null)
            link.setHREF(m_strHREF);
        // set label
        if ((getDatafield() != null) && isDatafieldHandlerClass(BookmarkLinkTag.class))
        {
            // An unresolved field still produces a visible label, e.g. datafield "title" yields
            // "WARNING: Unable to bind field: title".
            String value = resolveDatafield(getDatafield());
            if (value != null)
            {
                link.setLabel(value);
            }
            else
            {
                String warning = "WARNING: Unable to bind field: " + getDatafield();
                link.setLabel(warning);
            }
        }
        else if ((getNlsid() != null) && isNlsidHandlerClass(BookmarkLinkTag.class))
        {
            // The nlsid is resolved through the owning form's string lookup, so getForm() must
            // already be set.
            link.setLabel(getForm().getString(getNlsid()));
        }
        else if (m_strLabel != null)
        {
            link.setLabel(m_strLabel);
        }
    }

    protected void renderStart(JspWriter out) throws IOException
    {
        BookmarkLink link = (BookmarkLink) getControl();

        String hrefStr = link.getHREF();
        // Hidden links or links with an empty href produce no output; renderEnd applies the same
        // test, so no half-written anchor is left behind.
        if (!link.isVisible() || hrefStr == null || hrefStr.length() <= 0)
            return;
        StringBuffer buff = new StringBuffer(512);
        // A disabled link gets no anchor or tooltip, only the label text appended below.
        if (link.isEnabled())
        {
            renderStartToolTip(out);
            // In full accessibility mode, a plain text anchor replaces the popup, firing
            // addToFavorites on both click and keypress.
            if (AccessibilityService.isAllAccessibilitiesEnabled())
                renderTextMenu(buff);
            else
            {
                buff.append("<a ").append(renderNameAndId()).append(' ');
                String cssClass = link.getCssClass();
                if (cssClass != null)
                    buff.append(" class='").append(cssClass).append('\'');
                String cssStyle = link.getCssStyle();
                if (cssStyle != null)
                    buff.append(" style='").append(cssStyle).append('\'');
                renderTabIndex(buff);
                buff.append(" href='").append(hrefStr).append("'");
                if (AccessibilityService.isAllAccessibilitiesEnabled())
                    buff.append(" onkeypress='return false;'");
                // renderMenu prints straight to out before buff is printed below, so the menu
                // script and spacer image appear ahead of this anchor in the page.
                if (ClientInfoService.getClientSupport().isAddToFavoritesSupported())
                {
                    buff.append(" onclick='popupMenu(\"").append("__bookmarkmenu").append("\");return false;'>");
                    renderMenu(out);
                }
                else
                    buff.append(" onclick='return false;'>");
            }
        }
        // The formatted label is followed by a non-breaking space, which separates it from the
        // icon that renderEnd appends.
        if ((link.getLabel() != null) && (link.getLabel().length() != 0))
        {
            String label = formatText(link.getLabel());
            buff.append(label);
            buff.append("&nbsp;");
        }
        out.print(buff.toString());

    }

    protected void renderEnd(JspWriter out) throws IOException
    {
        BookmarkLink link = (BookmarkLink) getControl();

        String hrefStr = link.getHREF();
        if (!link.isVisible() || hrefStr == null || hrefStr.length() <= 0)
            return;
        StringBuffer buff = new StringBuffer(128);
        // The icon path is resolved through the current theme and then checked for existence
        // before use.
        String imageUrl = BrandingService.getThemeResolver().getResourcePath("icons/bookmark/bookmark.gif", pageContext, false);

        // The icon is drawn only when the image exists and accessibility mode is off; its width
        // and height come from the image file, and its alt text reuses the tooltip message,
        // escaped.
        if (ImageService.isExist(imageUrl, pageContext) && !AccessibilityService.isAllAccessibilitiesEnabled())
        {
            Dimension size_ = ImageService.getDimensions(imageUrl, getForm().getPageContext());
            buff.append("<img src='").append(SafeHTMLString.escapeAttribute(imageUrl)).append("'");
            buff.append(" width=").append((int) size_.getWidth());
            buff.append(" height=").append((int) size_.getHeight());
            buff.append(" alt='").append(SafeHTMLString.escapeAttribute(getTooltipString(link))).append("'");
            buff.append(" border=0");
            buff.append("/>");
        }
        // Closes the anchor only when enabled, matching renderStart, which opens one (normal or
        // text-menu) only in that case.
        if (link.isEnabled())
            buff.append("</a>");
        out.print(buff.toString());
        // The tooltip is closed after the anchor, mirroring renderStartToolTip, which ran before
        // the anchor was opened.
        if (link.isEnabled())
            renderEndToolTip(out);
    }

    private void renderTextMenu(StringBuffer buff)
    {
        BookmarkLink link = (BookmarkLink) getControl();
        String label = s_resourceBundle.getString("MSG_ADD_TO_FAVORITES", LocaleService.getLocale());
        StringBuffer eventJS = new StringBuffer(250);
        renderEventJS(eventJS, link);
        // The same addToFavorites script serves both onkeypress and onclick; the title holds the
        // localized label with single quotes escaped so the attribute stays intact.
        buff.append("<a href='#'");
        buff.append(" onkeypress='").append(eventJS).append("'");
        buff.append(" onclick='").append(eventJS).append("'");
        buff.append(" title='").append(StringUtil.escape(label, '\''));
        if (AccessibilityService.isAllAccessibilitiesEnabled() && link.getDesktopName() != null && link.getDesktopName().length() > 0)
            buff.append(" : ").append(link.getDesktopName());
        buff.append("'> ").append(label);
    }

    private void renderEventJS(StringBuffer eventJS, BookmarkLink link)
    {
        // Base64-encodes the desktop name before placing it inside the double-quoted JavaScript
        // argument; the href is made absolute against the current request.
        String desktopname = Base64.encode(link.getDesktopName());
        eventJS.append("addToFavorites(\"").append(desktopname);
        eventJS.append("\",\"").append(Form.makeFullUrl(pageContext.getRequest(), link.getHREF())).append("\", true);");
    }

    private String getTooltipString(Control link)
    {
        String bookmarkMessage = "";
        ClientInfo ci = ClientInfoService.getInfo();
        // Order matters: the macOS check comes first, so a Mac client gets the Mac message
        // whatever its browser, and Firefox is tested before Mozilla; e.g. Firefox on Windows gets
        // MSG_FIREFOX_TOOLTIP.
        if (ci.isPlatform(ClientInfo.MACOS))
            bookmarkMessage = s_resourceBundle.getString("MSG_MACOS_TOOLTIP", LocaleService.getLocale());
        else if (ci.isBrowser(ClientInfo.MSIE))
            bookmarkMessage = s_resourceBundle.getString("MSG_IE_TOOLTIP", LocaleService.getLocale());
        else if (ci.isBrowser(ClientInfo.FIREFOX))
            bookmarkMessage = s_resourceBundle.getString("MSG_FIREFOX_TOOLTIP", LocaleService.getLocale());
        else if (ci.isBrowser(ClientInfo.MOZILLA))
            bookmarkMessage = s_resourceBundle.getString("MSG_NETSCAPE_TOOLTIP", LocaleService.getLocale());
        else
            bookmarkMessage = s_resourceBundle.getString("MSG_GENERIC_TOOLTIP", LocaleService.getLocale());
        return bookmarkMessage;
    }

    private void renderMenu(JspWriter out) throws IOException
    {
        BookmarkLink link = (BookmarkLink) getControl();
        String label = s_resourceBundle.getString("MSG_ADD_TO_FAVORITES", LocaleService.getLocale());
        StringBuffer eventJS = new StringBuffer(250);
        renderEventJS(eventJS, link);
        StringBuffer buff = new StringBuffer(3000);
        // A 1x1 spacer image with id __bookmarkmenu_anchor, followed by popupMenu.js, then a
        // script that creates the group, the menu inside it and a single item whose action is the
        // addToFavorites call.
        buff.append("<img src='").append(BrandingService.getThemeResolver().getResourcePath("images/space.gif", getForm().getPageContext(), false)).append("'");
        buff.append(" id='").append("__bookmarkmenu_anchor").append("' width=1 height=1 alt=''>");
        buff.append("<script type='text/javascript' src='");
        buff.append(Form.makeUrl(pageContext.getRequest(), "/wdk/include/popupMenu.js")).append("'></script>");
        buff.append("<script>");
        buff.append("createMenuGroup('").append("__bookmarkmenugroup").append("',null,null,");
        buff.append("'menu','menuHighlight','menuDisabled','menuSeparator',");
        buff.append("'menu','menuHighlight','menuDisabled');");
        buff.append("createMenu('").append("__bookmarkmenu").append("','").append("__bookmarkmenugroup").append("');");
        buff.append("addMenuItem('").append("__bookmarkmenuitem").append("','").append("__bookmarkmenu").append("','");
        buff.append(StringUtil.escape(label, '\'')).append("',").append("null").append(",'").append(eventJS).append("',");
        buff.append(true).append(",").append(true).append(");");

        buff.append("</script>");
        out.print(buff.toString());
    }
}
