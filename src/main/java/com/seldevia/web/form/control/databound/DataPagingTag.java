/*
 * A JSP tag that creates a DataPaging control, configures it, and renders its pager bar as an HTML
 * table. The attribute setters store nullable values, so setControlProperties overrides the
 * control's defaults only for attributes that were actually given. At the end of the tag it takes
 * the data provider from the enclosing databound tag and renders only when that provider is paged.
 * renderPagingControls loads localized labels, chooses image or text links, and builds first,
 * previous, goto, next and last cells; each link posts the matching paging event back to the
 * DataPaging handlers. The goto text box gets an inline script that fires the goto event when
 * Enter is pressed.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class DataPagingTag extends ControlTag
{

	/**
	 * Null means the attribute was not given, so the control keeps its own default, which is true
	 * for every flag.
	 */
	private Boolean m_bShowGotoPage = null;
	private String m_strGotoPageClass = null;
	private Boolean m_bShowDisplayingInfo = null;
	private Boolean m_bShowFirstAndLast = null;
	private Boolean m_bShowImages = null;
	/**
	 * Theme-resolved image paths. setupImages fills them only when the first image exists, and
	 * they are read only in that case.
	 */
	private String m_strFirstImage;
	private String m_strPreviousImage;
	private String m_strNextImage;
	private String m_strLastImage;
	/**
	 * Refilled by initNls on every render, so each tag instance holds the labels of the locale it
	 * last rendered.
	 */
	private String m_strFirstPageNls;
	private String m_strLastPageNls;
	private String m_strPreviousNls;
	private String m_strNextNls;
	private String m_strFirstPageAltNls;
	private String m_strLastPageAltNls;
	private String m_strPreviousAltNls;
	private String m_strNextAltNls;
	private String m_strCurrentPageOfNls;
	private String m_strGoToPageNls;
	private String m_strPagesNls;
	private static final String DEFAULT_CLASS = "defaultDataPagingStyle";
	private static final String DEFAULT_GOTO_PAGE_CLASS = "defaultDataPagingGotoPageStyle";
	private static final String FIRST_PAGE = "first";
	private static final String PREVIOUS_PAGE = "previous";
	private static final String NEXT_PAGE = "next";
	private static final String LAST_PAGE = "last";
	private static final String GOTO_PAGE_VALUE = "gotoPage";
	private static final String FIRST_IMAGE = "images/paging/first.gif";
	private static final String PREVIOUS_IMAGE = "images/paging/previous.gif";
	private static final String NEXT_IMAGE = "images/paging/next.gif";
	private static final String LAST_IMAGE = "images/paging/last.gif";

	public DataPagingTag()
	{
	}

	/**
	 * Clears the attribute values so a reused tag instance does not carry them into its next use.
	 * The image paths and labels are not cleared here because each render refills them before
	 * reading them.
	 */
	public void release()
	{
		super.release();
		m_strGotoPageClass = null;
		m_bShowDisplayingInfo = null;
		m_bShowFirstAndLast = null;
		m_bShowGotoPage = null;
		m_bShowImages = null;
	}

	public void setShowgotopage(String strShowGotoPage)
	{
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
		// "yes", becomes false.
		m_bShowGotoPage = Boolean.valueOf(strShowGotoPage);
	}

	public void setGotopageclass(String gotoPageClass)
	{
		m_strGotoPageClass = gotoPageClass;
	}

	public void setShowdisplayinginfo(String strShowDisplayingInfo)
	{
		m_bShowDisplayingInfo = Boolean.valueOf(strShowDisplayingInfo);
	}

	public void setShowfirstandlast(String strShowFirstAndLast)
	{
		m_bShowFirstAndLast = Boolean.valueOf(strShowFirstAndLast);
	}

	public void setShowimages(String strShowImages)
	{
		m_bShowImages = Boolean.valueOf(strShowImages);
	}

	protected Class getControlClass()
	{
		return (com.seldevia.web.form.control.databound.DataPaging.class);
	}

	/**
	 * Pushes to the control only the attributes set on this tag; a null field leaves the control's
	 * value unchanged.
	 */
	protected void setControlProperties(Control control)
	{
		super.setControlProperties(control);
		DataPaging dataPaging = (DataPaging)control;
		if(m_bShowGotoPage != null)
			dataPaging.setShowGotoPage(m_bShowGotoPage.booleanValue());
		if(m_strGotoPageClass != null)
			dataPaging.setGotoPageClass(m_strGotoPageClass);
		if(m_bShowDisplayingInfo != null)
			dataPaging.setShowDisplayingInfo(m_bShowDisplayingInfo.booleanValue());
		if(m_bShowFirstAndLast != null)
			dataPaging.setShowFirstAndLast(m_bShowFirstAndLast.booleanValue());
		if(m_bShowImages != null)
			dataPaging.setShowImages(m_bShowImages.booleanValue());
	}

	/**
	 * Appends a JavaScript call of the form safeCall(postServerEvent, form name, control name,
	 * handler control name, handler method). While test recording is on, it also passes the
	 * current value of the goto text box under the key "gotoPage".
	 */
	protected void renderServerEventCall(StringBuffer strBuf, String strEvtName, Control control)
	{
		AbstractEnvironment env = EnvironmentService.getEnvironment();
		String postServerEventMethodName = "postServerEvent";
		String eventHandlerMethodName = control.getEventHandlerMethod(strEvtName);
		strBuf.append("safeCall").append('(');
		// Only an environment that implements IRender and whose preProcess returns true gets a
		// namespaced function name; every other case uses the plain name.
		if(env != null && (env instanceof IRender) && ((IRender)env).preProcess())
			postServerEventMethodName = ((IRender)env).namespaceJsMethodName(postServerEventMethodName);
		strBuf.append(postServerEventMethodName);
		strBuf.append(',');
		strBuf.append('"');
		strBuf.append(getForm().getTopForm().getElementName());
		strBuf.append("\",");
		strBuf.append('"');
		// The check is on this tag's name, but the control's element name is what gets appended;
		// when the tag has no name, an empty string is passed.
		if(getName() != null)
			strBuf.append(control.getElementName());
		strBuf.append("\",");
		Control eventHandlerControl = control.getEventHandler(strEvtName);
		strBuf.append('"');
		strBuf.append(eventHandlerControl.getElementName());
		strBuf.append("\",");
		strBuf.append('"');
		strBuf.append(eventHandlerMethodName);
		strBuf.append('"');
		if(TestStepRecorder.isRecording())
		{
			strBuf.append(", \"");
			strBuf.append("gotoPage");
			strBuf.append("\", document.getElementsByName(\"");
			strBuf.append(control.getElementName("gotoTxt"));
			strBuf.append("\")[0].value");
		}
		strBuf.append(");");
	}

	protected void renderEnd(JspWriter out)
		throws IOException
	{
		// Nothing is printed unless the control is visible, sits inside a databound tag, and that
		// tag's provider is paged.
		DataPaging dataPaging = (DataPaging)getControl();
		if(dataPaging.isVisible())
		{
			Tag ancestor = findAncestorWithClass(this, com.seldevia.web.form.control.databound.IDataboundControlTag.class);
			if(ancestor != null)
			{
				IDataboundControlTag dataTag = (IDataboundControlTag)ancestor;
				DataProvider provider = dataTag.getDataProvider();
				if(provider != null && provider.isPaged())
					renderPagingControls(dataPaging, provider, out);
			}
		}
	}

	private void renderPagingControls(DataPaging paging, DataProvider dataProvider, JspWriter out)
		throws IOException
	{
		initNls();
		StringBuffer sb = new StringBuffer(1000);
		boolean renderPaging = true;
		int pageCount = 0;
		int currentPage = dataProvider.getCurrentPage();
		// A results count of -1 means the total is unknown. In that case there is no page count,
		// no goto box, no first or last link, and no "of N" cell.
		boolean counted = dataProvider.getResultsCount() != -1;
		if(counted)
		{
			pageCount = dataProvider.getPageCount();
			// With a counted result set and a known record count, a single page or none hides the
			// whole bar. When the record count is not known, the bar stays even at one page.
			if(pageCount <= 1 && dataProvider.isRecordCountKnown())
				renderPaging = false;
		}
		if(renderPaging)
		{
			sb.append("<table border=0 cellspacing=0 cellpadding=0");
			String style = paging.getCssClass();
			String styleSpec = paging.getCssStyle();
			if(style != null)
				sb.append(" class=").append(style);
			else
				sb.append(" class=").append("defaultDataPagingStyle");
			if(styleSpec != null)
				sb.append(" style='").append(styleSpec).append('\'');
			sb.append("><tr height='16' align=center valign=middle>");
			String firstPageAlt = m_strFirstPageAltNls;
			String previousAlt = m_strPreviousAltNls;
			String nextAlt = m_strNextAltNls;
			String lastPageAlt = m_strLastPageAltNls;
			String firstVal = m_strFirstPageNls;
			String previousVal = m_strPreviousNls;
			String nextVal = m_strNextNls;
			String lastVal = m_strLastPageNls;
			// The goto cell content is built separately and later inserted between the previous
			// and next cells.
			StringBuffer gotoBuf = new StringBuffer(850);
			gotoBuf.append("<td align=center valign=middle nowrap>");
			gotoBuf.append("&nbsp;");
			gotoBuf.append(m_strPagesNls);
			gotoBuf.append("&nbsp;");
			gotoBuf.append("</td>");
			gotoBuf.append("<td align=center valign=middle nowrap>");
			String currentPageOfString = m_strCurrentPageOfNls;
			if(counted && paging.getShowGotoPage())
			{
				generateKeyPressScript(gotoBuf, "ongotopage", paging);
				// Shows the one-based page. With currentPage 0 and pageCount 5, the box holds 1
				// and its title reads the go-to label, 1, the "of" label and 5.
				gotoBuf.append("<input type=text size=3 maxlength=4 ").append("title='").append(m_strGoToPageNls).append("&nbsp;").append(currentPage + 1).append("&nbsp;").append(currentPageOfString).append("&nbsp;").append(pageCount).append("'").append(renderNameAndId(paging, "gotoTxt")).append(" value=").append(currentPage + 1);
				if(paging.getGotoPageClass() != null)
				{
					gotoBuf.append(" class=");
					gotoBuf.append(paging.getGotoPageClass());
				} else
				{
					gotoBuf.append(" class=");
					gotoBuf.append("defaultDataPagingGotoPageStyle");
				}
				renderTabIndex(gotoBuf);
				// handlePagerPress comes from the script written just before this input by
				// generateKeyPressScript.
				gotoBuf.append(" onkeypress='handlePagerPress(event)'>");
			} else
			{
				// Without the box, the current page appears as plain one-based text.
				gotoBuf.append(currentPage + 1).append("&nbsp;");
			}
			gotoBuf.append("</td>");
			if(counted)
			{
				gotoBuf.append("<td  align=center valign=middle nowrap>");
				gotoBuf.append("&nbsp;");
				gotoBuf.append(currentPageOfString);
				gotoBuf.append("&nbsp;");
				gotoBuf.append(pageCount);
				// The '+' marks the page count as a lower bound while the record count is unknown,
				// for example "of 5+".
				if(!dataProvider.isRecordCountKnown())
					gotoBuf.append('+');
				gotoBuf.append("&nbsp;");
				gotoBuf.append("</td>");
			}
			// Images are used only when they are enabled and the first image resolves to an
			// existing resource; otherwise the text labels are used.
			boolean drawGraphics = setupImages(paging);
			sb.append("<td align=center valign=middle>");
			if(counted && paging.getShowFirstAndLast())
			{
				if(drawGraphics)
				{
					// The first link is active only when the current page is not page 0; on page 0
					// an inert image or plain text is shown instead.
					if(currentPage > 0)
						generateImageLink(sb, "onfirstpage", m_strFirstImage, firstPageAlt, "first");
					else
						generateImage(sb, m_strFirstImage, firstPageAlt);
				} else
				if(currentPage > 0)
					generateLink(sb, "onfirstpage", firstVal, firstPageAlt, "first");
				else
					sb.append(firstVal).append("&nbsp;");
			}
			sb.append("</td>");
			sb.append("<td align=center valign=middle>");
			if(drawGraphics)
			{
				if(dataProvider.hasPreviousPage())
					generateImageLink(sb, "onpreviouspage", m_strPreviousImage, previousAlt, "previous");
				else
					generateImage(sb, m_strPreviousImage, previousAlt);
			} else
			if(dataProvider.hasPreviousPage())
				generateLink(sb, "onpreviouspage", previousVal, previousAlt, "previous");
			else
				sb.append(previousVal).append("&nbsp;");
			sb.append("</td>");
			sb.append("<td nowrap valign=middle>");
			sb.append(gotoBuf.toString()).append("</td>");
			sb.append("<td  align=center valign=middle>");
			if(drawGraphics)
			{
				if(dataProvider.hasNextPage())
					generateImageLink(sb, "onnextpage", m_strNextImage, nextAlt, "next");
				else
					generateImage(sb, m_strNextImage, nextAlt);
			} else
			if(dataProvider.hasNextPage())
				generateLink(sb, "onnextpage", nextVal, nextAlt, "next");
			else
				sb.append(nextVal).append("&nbsp;");
			sb.append("</td>");
			sb.append("<td  align=center valign=middle>");
			if(counted && paging.getShowFirstAndLast())
			{
				if(drawGraphics)
				{
					// The last link is enabled by the same hasNextPage test as the next link, not
					// by comparing currentPage with pageCount.
					if(dataProvider.hasNextPage())
						generateImageLink(sb, "onlastpage", m_strLastImage, lastPageAlt, "last");
					else
						generateImage(sb, m_strLastImage, lastPageAlt);
				} else
				if(dataProvider.hasNextPage())
					generateLink(sb, "onlastpage", lastVal, lastPageAlt, "last");
				else
					sb.append(lastVal).append("&nbsp;");
			}
			sb.append("</td></tr></table>");
			out.print(sb.toString());
		}
	}

	/**
	 * The element name comes from the event type ("first", "previous" and so on), which gives each
	 * link a distinct name. The title goes on a wrapping span.
	 */
	private void generateLink(StringBuffer sb, String strEventName, String strLinkString, String strLinkTitle, String strEventType)
		throws IOException
	{
		sb.append("<span title='").append(strLinkTitle).append("'>");
		sb.append("<a");
		renderEventHREF(sb, strEventName);
		String name = getControl().getElementName(strEventType);
		sb.append(" name='").append(name).append("' ");
		renderTabIndex(sb);
		sb.append('>').append(strLinkString).append("</a>");
		sb.append("</span>");
	}

	/**
	 * Same link as generateLink, but with the titled span and the image inside the anchor; the alt
	 * text is attribute-escaped.
	 */
	private void generateImageLink(StringBuffer sb, String strEventName, String strSrc, String strAlt, String strEventType)
		throws IOException
	{
		sb.append("<a");
		renderEventHREF(sb, strEventName);
		String name = getControl().getElementName(strEventType);
		sb.append(" name='").append(name).append("' ");
		renderTabIndex(sb);
		sb.append(">");
		sb.append("<span title='").append(strAlt).append("'>");
		sb.append("<img src='");
		sb.append(strSrc);
		sb.append("' border=0 alt='");
		sb.append(SafeHTMLString.escapeAttribute(strAlt));
		sb.append("'>");
		sb.append("</span>");
		sb.append("</a>");
	}

	/**
	 * Inert image for a step that is not available, such as previous on the first page.
	 */
	private void generateImage(StringBuffer sb, String strSrc, String strAlt)
	{
		sb.append("<span title='").append(strAlt).append("'>");
		sb.append("<img src='");
		sb.append(strSrc);
		sb.append("' alt='");
		sb.append(SafeHTMLString.escapeAttribute(strAlt));
		sb.append("'>");
		sb.append("</span>");
	}

	/**
	 * Replaces the top form's onsubmit with a function that returns false, so Enter in the text
	 * box does not submit the form. It then defines a function named pagingSubmit followed by the
	 * goto field's element name, which sends the event either on the client or to the server.
	 * handlePagerPress reacts to keyCode 13 by evaluating 'pagingSubmit' plus the name of the
	 * element that raised the event. That only works if the input's name equals the element name
	 * used in the function name.
	 */
	private void generateKeyPressScript(StringBuffer buf, String strEvtName, DataPaging paging)
	{
		buf.append("<script>");
		buf.append("function _swallowevt(){return false;} document.forms[\"");
		buf.append(getForm().getTopForm().getElementName());
		buf.append("\"].onsubmit=_swallowevt;");
		buf.append("function pagingSubmit").append(paging.getElementName("gotoTxt")).append("(){");
		if(paging.isRunAtClient())
			renderClientEventCall(buf, strEvtName, true);
		else
			renderServerEventCall(buf, strEvtName, paging);
		buf.append("}\n");
		buf.append("/* @deprecated g_event. No Longer require separate handler for NS 6+ */\nvar g_event;");
		buf.append("function handlePagerPress(evt){").append("var evt = ( !evt ) ? window.event : evt;").append("if (typeof evt != 'undefined') {\n").append("g_event = evt; /* Assigned for backward compatibility */\n").append("if (evt.keyCode == 13) {\n").append("var s = (evt.target) ? evt.target : evt.srcElement;\n").append("eval('pagingSubmit'+s.name+'();');\n").append("}").append("}").append("}");
		buf.append("</script>");
	}

	private void initNls()
	{
		// Looks up every label again on each render, in the locale that LocaleService returns for
		// the current request.
		NlsResourceBundle resources = new NlsResourceBundle("com.seldevia.web.form.control.databound.DataPagingNlsProp");
		m_strFirstPageNls = resources.getString("MSG_FIRST_PAGE", LocaleService.getLocale());
		m_strLastPageNls = resources.getString("MSG_LAST_PAGE", LocaleService.getLocale());
		m_strPreviousNls = resources.getString("MSG_PREVIOUS_PAGE", LocaleService.getLocale());
		m_strNextNls = resources.getString("MSG_NEXT_PAGE", LocaleService.getLocale());
		m_strFirstPageAltNls = resources.getString("MSG_FIRST_PAGE_ALT", LocaleService.getLocale());
		m_strLastPageAltNls = resources.getString("MSG_LAST_PAGE_ALT", LocaleService.getLocale());
		m_strPreviousAltNls = resources.getString("MSG_PREVIOUS_PAGE_ALT", LocaleService.getLocale());
		m_strNextAltNls = resources.getString("MSG_NEXT_PAGE_ALT", LocaleService.getLocale());
		m_strCurrentPageOfNls = resources.getString("MSG_CURRENT_PAGE_OF", LocaleService.getLocale());
		m_strGoToPageNls = resources.getString("MSG_GO_TO_PAGE", LocaleService.getLocale());
		m_strPagesNls = resources.getString("MSG_PAGE", LocaleService.getLocale());
	}

	/**
	 * Only the first image's existence is checked; the other three paths are resolved without a
	 * check once the first one exists.
	 */
	private boolean setupImages(DataPaging paging)
	{
		boolean drawGraphics = false;
		if(paging.isShowingImages())
		{
			String firstPage = BrandingService.getThemeResolver().getResourcePath("images/paging/first.gif", getForm().getPageContext(), true);
			// The existence check is made relative to the request's context path.
			if(ResourceFileUtil.resourceExists(firstPage, ((HttpServletRequest)pageContext.getRequest()).getContextPath()))
			{
				drawGraphics = true;
				m_strFirstImage = firstPage;
				m_strPreviousImage = BrandingService.getThemeResolver().getResourcePath("images/paging/previous.gif", getForm().getPageContext(), true);
				m_strNextImage = BrandingService.getThemeResolver().getResourcePath("images/paging/next.gif", getForm().getPageContext(), true);
				m_strLastImage = BrandingService.getThemeResolver().getResourcePath("images/paging/last.gif", getForm().getPageContext(), true);
			}
		}
		return drawGraphics;
	}

}
