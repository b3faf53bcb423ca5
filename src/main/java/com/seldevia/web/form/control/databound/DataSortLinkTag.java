package com.seldevia.web.form.control.databound;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * JSP tag for DataSortLink; renders a text sort link, or plain text when the control is disabled.
 */
public class DataSortLinkTag extends DataSortControlTag {

	private String m_strLabel = null;
	private String m_strPrefixassociatedlabelnlsid = null;
	private String m_strPostfixassociatedlabelnlsid = null;
	/**
	 * Override to release any memory held by this instance.
	 */
	@Override
    public void release() {
		// Only the label is reset here; the prefix and postfix nlsid fields keep their values
		// across reuse.
		super.release();
		m_strLabel = null;
	}

	/**
	 * Set the label.
	 *
	 * @param strLabel -
	 *            the label.
	 */
	public void setLabel(String strLabel) {
		m_strLabel = strLabel;
	}

	/**
	 * strPrefixassociatedlabelnlsid - the prefixassociatedlabelnlsid attribute, the
	 * prefixassociated label
	 */
	public void setPrefixassociatedlabelnlsid(String prefixassociatedlabelnlsid) {
		m_strPrefixassociatedlabelnlsid = prefixassociatedlabelnlsid;
	}

	/**
	 * strPostfixassociatedlabelnlsid - the Postfixassociatedlabelnlsid attribute, the
	 * Postfixassociated label
	 */
	public void setPostfixassociatedlabelnlsid(String postfixassociatedlabelnlsid) {
		m_strPostfixassociatedlabelnlsid = postfixassociatedlabelnlsid;
	}
	/**
	 * Override to return the class for the control.
	 *
	 * @return the class for the control.
	 */
	@Override
    protected Class getControlClass() {
		return DataSortLink.class;
	}

	@Override
    protected boolean isNlsidHandlerClass(Class tagClass) {
		return tagClass.equals(DataSortLinkTag.class);
	}

	/**
	 * Override to initialize the control's state.
	 *
	 * @param control
	 *            the underlying control.
	 */
	@Override
    protected void setControlProperties(Control control) {
		super.setControlProperties(control);
		DataSortLink ctrl = (DataSortLink) control;

		// Label precedence: nlsid lookup, then the label attribute, then the current label of an
		// enclosing CellTemplateTag.
		if (getNlsid() != null && isNlsidHandlerClass(DataSortLinkTag.class))
			ctrl.setLabel(getForm().getString(getNlsid()));
		else if (m_strLabel != null)
			ctrl.setLabel(m_strLabel);
		else {
			CellTemplateTag tag = (CellTemplateTag) findAncestorWithClass(this, com.seldevia.web.form.control.databound.CellTemplateTag.class);
			if (tag != null)
				ctrl.setLabel(tag.getCurrentLabel());
		}
	}

	@Override
    protected void preStartTag() {
		// Runs before the start tag so a link inside a cell template always takes the template's
		// current label.
		CellTemplateTag tag = (CellTemplateTag) findAncestorWithClass(this, com.seldevia.web.form.control.databound.CellTemplateTag.class);

		DataSortLink ctrl = (DataSortLink) getControl();
		if (tag != null)
			ctrl.setLabel(tag.getCurrentLabel());
	}

	/**
	 * Override to render the actual HTML for the control.
	 *
	 * @param out
	 *            the current output writer.
	 */
	@Override
    protected void renderEnd(JspWriter out) throws IOException {
		DataSortLink ctrl = (DataSortLink)getControl();

		// When the sort link sits in a cell list with a custom attribute column,
		// remove the control from the form and fetch it again.
		CellListTag cellListTag = (CellListTag)findAncestorWithClass(this, com.seldevia.web.form.control.databound.CellListTag.class);
		// In a cell list with custom attribute columns the control is removed and fetched again,
		// so it is rebuilt from the current tag state.
		if(cellListTag != null)
		{
			CellList cellList = (CellList)cellListTag.getControl();
			// A null cell list yields null here, which is treated like false.
			Boolean hasCustomAttr = (cellList != null) ? cellList.hasCustomAttr() : null; 
			if(hasCustomAttr != null && hasCustomAttr.booleanValue())
			{
				getForm().remove(ctrl);
				ctrl = (DataSortLink)getControl();
			}
		}

		if (!ctrl.isVisible())
			return;

		StringBuffer buffer = new StringBuffer(200);
		FindEnclosingDataProvider findOp = new FindEnclosingDataProvider();

		ctrl.visitContainer(findOp);
		DataProvider dataProvider = findOp.getDataProvider();

		if (dataProvider == null)
			throw new IllegalStateException("DataSortLinkTag: No valid enclosing dataprovider found!");

		// Disabled controls render as a span with no link and no sort icon.
		if(ctrl.isEnabled())
		{
			// Create the HREF for the hyperlink. If the specified column is the
			// column currently used by the dataprovider for sorting then alter
			// certain parameters so that the sort is reversed.
			boolean isCurrent = false;
			String strColumn = ctrl.getColumn();
			String strCurrentColumn = dataProvider.getSortColumnName();

			if (strCurrentColumn != null && strColumn.equals(strCurrentColumn))
				isCurrent = true;

			if (isCurrent)
				buffer.append("<b>");

			buffer.append("<a");

			// tooltip
			String strAltText = ctrl.getLabel();
			String altString = null;
			boolean isAccessibilityEnabled = AccessibilityService.isAllAccessibilitiesEnabled();
			// With accessibility on, a title attribute is always written, even when the label is
			// empty and altString stays null.
			if (isAccessibilityEnabled) {
				if (strAltText != null && strAltText.length() != 0) {
					altString = getTooltipString(strAltText);
					// Prefix wins over postfix; when both are set the postfix is ignored.
					if (m_strPrefixassociatedlabelnlsid != null) {
						String PrefixassociatedlabelnlsidString = getForm().getString(m_strPrefixassociatedlabelnlsid);
						altString = PrefixassociatedlabelnlsidString + " " + altString;
					} else if (m_strPostfixassociatedlabelnlsid != null) {
						String PostfixassociatedlabelnlsidString = getForm().getString(m_strPostfixassociatedlabelnlsid);
						altString = altString + " " + PostfixassociatedlabelnlsidString;
					}
				}
				buffer.append(" title='").append(altString != null ? SafeHTMLString.escapeAttribute(altString) : altString).append("'");
			}

			renderEventHREF(buffer, "onclick");

			if (TestCaseDriver.inService())
				buffer.append(renderNameAndId());

			// Append the style for the hyperlink. If a custom class or style was
			// specified, use it. Otherwise use the hardcoded default.
			if (ctrl.getCssClass() != null)
				buffer.append(" class='").append(ctrl.getCssClass());
			else
				buffer.append(" class='").append("defaultDataSortLinkStyle");

			buffer.append("'");

			if (ctrl.getCssStyle() != null)
				buffer.append(" style='").append(ctrl.getCssStyle()).append('\'');

			// for keyboard accessibility
			renderTabIndex(buffer);

			buffer.append(">");

			// Emit the main text, if any.
			if (strAltText != null && strAltText.length() != 0) {
				// The span is opened only when altString exists, but closed whenever accessibility
				// is on.
				if (isAccessibilityEnabled && altString != null)
					buffer.append("<span title='").append(SafeHTMLString.escapeAttribute(altString)).append("'>");
				buffer.append(SafeHTMLString.escapeAttribute(strAltText));
				if (isAccessibilityEnabled)
					buffer.append("</span>");
			}

			String strUpHref = ctrl.getForwardIcon();
			String strDownHref = ctrl.getReverseIcon();

			if (strUpHref == null)
				strUpHref = BrandingService.getThemeResolver().getResourcePath("icons/sort/sortUp.gif", getForm().getPageContext(), false);

			if (strDownHref == null)
				strDownHref = BrandingService.getThemeResolver().getResourcePath("icons/sort/sortDown.gif", getForm().getPageContext(), false);

			// The direction icon is shown only for the current sort column and only when both icon
			// paths are non-null and non-empty.
			if (isCurrent && strUpHref != null && strUpHref.length() != 0 && strDownHref != null && strDownHref.length() != 0) {
				buffer.append("<img border=0 src='");

				// sort direction 0 is forward
				if (dataProvider.getSortDirection() == 0) {
					String textAltAttr = ImageService.getAltText(strUpHref, getForm().getPageContext(), getForm().getNlsClass());
					buffer.append(strUpHref).append("' alt='").append(SafeHTMLString.escapeAttribute(textAltAttr));
				} else {
					String textAltAttr = ImageService.getAltText(strDownHref, getForm().getPageContext(), getForm().getNlsClass());
					buffer.append(strDownHref).append("' alt='").append(SafeHTMLString.escapeAttribute(textAltAttr));
				}

				buffer.append("'>");
			}

			buffer.append("</a>");

			if (isCurrent)
				buffer.append("</b>");
		}
		else // render non sortable stuff
		{
			buffer.append("<span ");

			// Append the style for the hyperlink. If a custom class or style was
			// specified, use it. Otherwise use the hardcoded default.
			if (ctrl.getCssClass() != null)
				buffer.append(" class=").append(ctrl.getCssClass());
			else
				buffer.append(" class=").append("defaultDataSortLinkStyle");

			if (ctrl.getCssStyle() != null)
				buffer.append(" style='").append(ctrl.getCssStyle()).append('\'');

			buffer.append('>');

			String strLabel = ctrl.getLabel();
			// A null label is appended as the literal text "null".
			buffer.append(strLabel != null ? SafeHTMLString.escapeAttribute(strLabel) : strLabel);

			buffer.append("</span>");
		}

		out.print(buffer.toString());
	}

	private String getTooltipString(String order) {
		NlsResourceBundle bnr = new NlsResourceBundle("com.seldevia.web.form.control.databound.DatasortLinkNlsProp");
		return bnr.getString("MSG_SORT_BY", new Object[] { order }, LocaleService.getLocale());
	}
}
