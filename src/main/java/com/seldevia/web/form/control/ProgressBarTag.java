/*
 * Configures a ProgressBar control from string tag attributes and renders it as nested divs.
 * setControlProperties parses the numeric attributes and chooses the message. renderEnd then draws
 * a bordered outer box that holds a text overlay and a fill div whose width is the completion
 * percentage. When the bar is indeterminate, renderEnd also builds and runs a
 * ProgressBarUpdaterTag bound to this bar's id, after first ending that updater's listener.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * The JSP support for a {@link com.seldevia.web.form.control.ProgressBar control}
 * 
 * @see ProgressBar
 */
public class ProgressBarTag extends ControlTag {
	/**
	 * Attributes are kept as raw strings; conversion to numbers and booleans happens in
	 * setControlProperties.
	 */
	private String m_height;
	private String m_width;
	private String m_maximum;
	private String m_minimum;
	private String m_value;
	private String m_message;
	private String m_messageNlsId;
	private String m_indeterminate;
	private String indeterminateStyle;

	public String getHeight() {
		return m_height;
	}

	public void setHeight(String height) {
		this.m_height = height;
	}

	public String getWidth() {
		return m_width;
	}

	public void setWidth(String width) {
		this.m_width = width;
	}

	public String getMaximum() {
		return m_maximum;
	}

	public void setMaximum(String maximum) {
		this.m_maximum = maximum;
	}

	public String getMinimum() {
		return m_minimum;
	}

	public void setMinimum(String minimum) {
		this.m_minimum = minimum;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		this.m_value = value;
	}

	public String getMessage() {
		return m_message;
	}

	public void setMessage(String message) {
		this.m_message = message;
	}

	public String getMessageNlsId() {
		return m_messageNlsId;
	}

	public void setMessageNlsId(String messageNlsId) {
		this.m_messageNlsId = messageNlsId;
	}

	public String getIndeterminate() {
		return m_indeterminate;
	}

	public void setIndeterminate(String indeterminate) {
		this.m_indeterminate = indeterminate;
	}

	public String getIndeterminateStyle() {
		return indeterminateStyle;
	}

	public void setIndeterminateStyle(String indeterminateStyle) {
		this.indeterminateStyle = indeterminateStyle;
	}

	protected Class getControlClass() {
		return ProgressBar.class;
	}

	protected boolean isNlsidHandlerClass(Class cls) {
		return cls.equals(com.seldevia.web.form.control.ProgressBarTag.class);
	}

	protected void setControlProperties(Control ctl) {
		super.setControlProperties(ctl);
		ProgressBar bar = (ProgressBar) ctl;
		// An unparsable number is silently ignored, so the control keeps its current value, for
		// example its default height of 25 or width of 400.
		if (getHeight() != null) {
			try {
				bar.setHeight(Integer.parseInt(getHeight()));
			} catch (NumberFormatException e) {
			}
		}
		if (getWidth() != null) {
			try {
				bar.setWidth(Integer.parseInt(getWidth()));
			} catch (NumberFormatException e) {
			}
		}
		if (getMaximum() != null) {
			try {
				bar.setMaximum(Integer.parseInt(getMaximum()));
			} catch (NumberFormatException e) {
			}
		}
		if (getMinimum() != null) {
			try {
				bar.setMinimum(Integer.parseInt(getMinimum()));
			} catch (NumberFormatException e) {
			}
		}
		if (getValue() != null) {
			try {
				bar.setValue(Integer.parseInt(getValue()));
			} catch (NumberFormatException e) {
			}
		}
		// isNlsidHandlerClass is passed this class itself, so the test reduces to whether an nlsid
		// is set; if so, the localized string takes precedence over the literal message.
		if (getNlsid() != null && isNlsidHandlerClass(com.seldevia.web.form.control.ProgressBarTag.class))
			bar.setMessage(getForm().getString(getNlsid()));
		else if (getMessage() != null)
			bar.setMessage(getMessage());
		// Boolean.valueOf yields true only for "true" in any letter case; any other text sets
		// false.
		if (getIndeterminate() != null)
			bar.setIndeterminate(Boolean.valueOf(getIndeterminate()).booleanValue());
		// ProgressBar maps an empty style to swipe and ignores any value other than swipe or
		// blank.
		if (getIndeterminateStyle() != null)
			bar.setIndeterminateStyle(getIndeterminateStyle());
	}

	protected void renderEnd(JspWriter out) throws IOException, JspTagException {
		ProgressBar ctl = (ProgressBar) getControl();
		String height = String.valueOf(ctl.getHeight());
		String width = String.valueOf(ctl.getWidth());
		out.write("<div class='leftAlignment' style='border:1px solid black;width:");
		out.write(width);
		out.write("px;height:");
		out.write(height);
		out.write("px;padding:0px;overflow:hidden'");
		if (ctl.getId() != null) {
			out.write(" id='");
			out.write(ctl.getId());
			out.write('\'');
		}
		out.write('>');
		// The cast truncates toward zero: min 0, max 3 and value 2 give 0.666..., which becomes
		// 66.
		int percent = (int) (ctl.getPercentComplete() * 100D);
		String percentStr = String.valueOf(percent);
		// The message is written without escaping, so it may carry HTML. Without a message, any
		// style other than blank shows the percentage, and the blank style leaves the overlay
		// empty.
		if (ctl.getMessage() != null) {
			out.write("<div name='message' style='position:absolute;width:");
			out.write(width);
			out.write("px;z-index:1;text-align:center;line-height:");
			out.write(height);
			out.write("px'>");
			out.write(ctl.getMessage());
		} else if (!"blank".equals(ctl.getIndeterminateStyle())) {
			out.write("<div name='percent' style='position:absolute;width:");
			out.write(width);
			out.write("px;z-index:1;text-align:center;line-height:");
			out.write(height);
			out.write("px'>");
			out.write(percentStr);
			out.write('%');
		} else {
			out.write("<div name='message' style='position:absolute;width:");
			out.write(width);
			out.write("px;z-index:1;text-align:center;line-height:");
			out.write(height);
			out.write("px'>");
		}
		out.write("</div>");
		String imageLocation = "images/animated/progressbar_bg.gif";
		// The image path is resolved through the theme resolver for the current page.
		String progressBg = BrandingService.getThemeResolver().getResourcePath(imageLocation, getForm().getPageContext(), false);
		// The fill width uses the same truncated percentage that the overlay shows.
		out.write("<div name='progress' style='height:100%;width:");
		out.write(percentStr);
		out.write("%;background-image:url(\"");
		out.write(progressBg);
		out.write("\"");
		out.write(")'>&nbsp;</div>");
		if (ctl.getIndeterminateStyle() != null) {
			// Hidden span that carries the style name in its title attribute.
			out.write("<span class='dmfIndeterminateStyle' style='display:none' title='");
			out.write(ctl.getIndeterminateStyle());
			out.write("'></span>");
		}
		out.write("</div>");
		// Ending the listener fires an indeterminate progress event and marks it done before the
		// updater tag is rendered, so the updater starts in that finished state.
		if (ctl.isIndeterminate()) {
			ProgressBarUpdaterTag tag = new ProgressBarUpdaterTag();
			tag.setPageContext(pageContext);
			tag.setParent(this);
			tag.setStepbarid(ctl.getId());
			((ProgressBarUpdater) tag.getControl()).getProgressListener().end(
					new com.seldevia.web.form.control.ProgressBarUpdater.ProgressEvent(0, 0, 0, null, true));
			tag.doStartTag();
			tag.doEndTag();
		}
	}

	/**
	 * Resets every attribute to null so that the next use of this instance starts without them.
	 */
	public void release() {
		super.release();
		m_height = null;
		m_width = null;
		m_maximum = null;
		m_minimum = null;
		m_value = null;
		m_message = null;
		m_messageNlsId = null;
		m_indeterminate = null;
		indeterminateStyle = null;
	}
}
