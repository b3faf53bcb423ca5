/*
 * Renders a sort header as an HTML link that holds a configured picture. When the link's column is
 * the one the enclosing data provider sorts on, the link is also wrapped in bold and gets a
 * direction arrow. The image attribute is copied onto a DataSortImage control in
 * setControlProperties. renderEnd then reads that control and builds all the markup in one buffer.
 */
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

public class DataSortImageTag extends DataSortControlTag {
	private String m_strImage = null;

	@Override
    public void release() {
		super.release();
		// Clears the image so the value does not carry over into a later use of this tag instance.
		m_strImage = null;
	}

	public void setImage(String str) {
		m_strImage = str;
	}

	@Override
    protected Class getControlClass() {
		return DataSortImage.class;
	}

	@Override
    protected void setControlProperties(Control control) {
		super.setControlProperties(control);
		DataSortImage ctrl = (DataSortImage) control;

		// The control's image changes only when the attribute was given; otherwise it keeps its
		// current value.
		if (m_strImage != null)
			ctrl.setImage(m_strImage);
	}

	/**
	 * Override to render the actual HTML for the control.
	 *
	 * @param out
	 *            the current output writer.
	 */
	@Override
    protected void renderEnd(JspWriter out) throws IOException {
		DataSortImage ctrl = (DataSortImage) getControl();

		// A hidden control emits nothing, not even the link.
		if (!ctrl.isVisible())
			return;

		StringBuffer buffer = new StringBuffer(200);
		FindEnclosingDataProvider findOp = new FindEnclosingDataProvider();

		// The visitor runs over the control's containers and then reports the data provider it
		// found, or null.
		ctrl.visitContainer(findOp);
		DataProvider dataProvider = findOp.getDataProvider();

		if (dataProvider == null)
			throw new IllegalStateException("DataSortImageTag: No valid enclosing dataprovider found!");

		// Create the HREF for the hyperlink. If the specified column is the
		// column currently used by the dataprovider for sorting then alter
		// certain parameters so that the sort is reversed.
		boolean isCurrent = false;
		String strColumn = ctrl.getColumn();
		String strCurrentColumn = dataProvider.getSortColumnName();

		// strColumn is dereferenced, so the control needs a column. For example, column "name"
		// with the provider sorting on "name" gives isCurrent true.
		if (strCurrentColumn != null && strColumn.equals(strCurrentColumn))
			isCurrent = true;

		if (isCurrent)
			buffer.append("<b>");

		buffer.append("<a");

		renderEventHREF(buffer, "onclick");

		if (TestCaseDriver.inService())
			buffer.append(renderNameAndId());
		
		// for keyboard accessibility
		renderTabIndex(buffer);

		// Append the style for the hyperlink. If a custom class or style was
		// specified, use it. Otherwise use the hardcoded default.
		if (ctrl.getCssClass() != null)
			buffer.append(" class='").append(ctrl.getCssClass());
		else
			buffer.append(" class='").append("defaultDataSortLinkStyle");

		buffer.append("'");

		if (ctrl.getCssStyle() != null)
			buffer.append(" style='").append(ctrl.getCssStyle()).append('\'');

		buffer.append('>');

		// Emit the main picture, if any.
		String strMainHref = ctrl.getImage();

		// A null or empty image skips the picture, leaving only the optional arrow inside the
		// link.
		if (strMainHref != null && strMainHref.length() != 0) {
			String path = BrandingService.getThemeResolver().getResourcePath(strMainHref, getForm().getPageContext(), false);
			buffer.append("<img border=0 src='").append(path);

			buffer.append("' alt='");

			// alt is always written. It stays empty unless accessibility is fully enabled and alt
			// text exists; then it holds the sort-by message built around that text.
			if (AccessibilityService.isAllAccessibilitiesEnabled()) {
				String textAltAttr = ImageService.getAltText(path, getForm().getPageContext(), getForm().getNlsClass());
				if (textAltAttr != null && textAltAttr.length() > 0) {
					buffer.append(SafeHTMLString.escapeAttribute(getTooltipString(textAltAttr)));
				}
			}

			buffer.append("'>");
		}

		String strUpHref = ctrl.getForwardIcon();
		String strDownHref = ctrl.getReverseIcon();

		if (strUpHref == null)
			strUpHref = BrandingService.getThemeResolver().getResourcePath("icons/sort/sortUp.gif", getForm().getPageContext(), true);

		if (strDownHref == null)
			strDownHref = BrandingService.getThemeResolver().getResourcePath("icons/sort/sortDown.gif", getForm().getPageContext(), true);

		// The arrow appears only for the current column, and only when both icon paths are
		// non-empty. Sort direction 0 picks the up icon; any other value picks the down icon.
		if (isCurrent && strUpHref.length() != 0 && strDownHref.length() != 0) {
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

		out.print(buffer.toString());
	}

	private String getTooltipString(String order) {
		// Loads the bundle on each call and formats MSG_SORT_BY in the current locale, with the
		// given text as its only argument.
		NlsResourceBundle bnr = new NlsResourceBundle("com.seldevia.web.form.control.databound.DatasortImageNlsProp");
		return bnr.getString("MSG_SORT_BY", new Object[] { order }, LocaleService.getLocale());
	}
}
