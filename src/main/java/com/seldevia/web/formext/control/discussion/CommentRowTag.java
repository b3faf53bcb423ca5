package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.IDataboundControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * This class is responsible for tagging processing related to the databound
 * control for which it is a child. The content in the body is repeated for
 * every row of comments.
 */
public class CommentRowTag extends BodyControlTag {

	/**
	 * release Releases the entire tag.
	 */
	public void release() {
		super.release();
		m_dataProvider = null;
		m_indAmount = null;
		m_strUnreadStyle = null;
	}

	/**
	 * set style for unread comments.
	 * @param strUnreadStyle styles apply to unread comments.
	 */
	public void setUnreadstyle(String strUnreadStyle) {
		m_strUnreadStyle = strUnreadStyle;
	}

	/**
	 * set indent amount for each level.
	 * @param strIndLevel indent amount for each level.
	 */
	public void setIndentamount(String strIndLevel) {
		m_indAmount = strIndLevel;
	}

	/**
	 * Called at the start of the CommentRowTag.
	 * 
	 * @return SKIP_BODY if there are no records, else EVAL_BODY_BUFFERED
	 */
	public int doStartTag() throws JspTagException {
		// Reset so a reused tag does not keep the provider from an earlier page.
		m_dataProvider = null;
		Tag parent = findAncestorWithClass(this, IDataboundControlTag.class);
		if (parent != null) {
			m_dataProvider = ((IDataboundControlTag) parent).getDataProvider();
			// Without a databound ancestor this flag keeps its previous value, which may be stale
			// on reuse.
			m_bDataAvailable = m_dataProvider.getResultsCount() != 0;
		}

		if (m_bDataAvailable) {
			// Marks that the next renderBody only opens a div and does not close a previous one.
			m_bInFirstComment = true;
			return EVAL_BODY_BUFFERED;
		} else
			return SKIP_BODY;
	}

	/**
	 * Called at the begining of every iteration on the body to be buffered.
	 */
	public void doInitBody() throws JspTagException {
		try {
			createControl();
			renderBody(getForm(), getControl());
		}
		catch (IOException ex) {
			throw new com.seldevia.web.form.TagException(ex);
		}
	}

	/**
	 * Called at the end of each iteration of the body, prior to doEndTag.
	 * 
	 * @return EVAL_BODY_BUFFERED if there is another row, else SKIP_BODY
	 *         which breaks out of the looping.
	 */
	public int doAfterBody() throws JspTagException {
		try {
			// Advancing here means each iteration renders the row the provider now points at; the
			// last pass closes the final div.
			m_bDataAvailable = m_dataProvider.nextRow();
			if (m_bDataAvailable) {
				createControl();
				renderBody(getForm(), getControl());
				return EVAL_BODY_BUFFERED;
			} else {
				StringBuffer strbBody = new StringBuffer(128);
				renderCommentEnd(strbBody);
				bodyContent.print(strbBody.toString());
				return SKIP_BODY;
			}
		}
		catch (IOException _ex) {
			throw new TagException(_ex);
		}
	}

	/**
	 * Called when the end of the tag is encountered.
	 * 
	 * @return EVAL_PAGE
	 */
	public int doEndTag() throws JspTagException {
		try {
			renderEnd(getForm(), getControl());
			return EVAL_PAGE;
		}
		catch (IOException _ex) {
			throw new TagException(_ex);
		}
	}

	protected Class getControlClass() {
		return CommentRow.class;
	}

	protected boolean isDatafieldHandlerClass(Class cl) {
		return cl.equals(CommentRow.class);
	}

	protected void setControlProperties(Control control) {
		super.setControlProperties(control);
		CommentRow comment = (CommentRow) control;
		// The amount must be an integer string; anything else throws NumberFormatException.
		if (m_indAmount == null)
			comment.setIndentAmount(new Integer(INDENT_DEFAULT_AMOUNT)
					.intValue());
		else
			comment.setIndentAmount(new Integer(m_indAmount).intValue());
		if (m_strUnreadStyle == null)
			comment.setUnreadStyle(DEFAULT_UNREAD_CLASS);
		else
			comment.setUnreadStyle(m_strUnreadStyle);
		// A css class given on the tag wins over the default.
		if (comment.getCssClass() == null)
			comment.setCssClass(DEFAULT_CLASS);
	}

	/**
	 * Renders the wrapping of a comment row's body: the first comment only
	 * gets its start tag, every later one closes the previous comment and
	 * opens its own while data is available.
	 */
	protected void renderBody(Form form, Control control) throws IOException {
		String strCurrentBody = null;
		StringBuffer strbBody;
		/**
		 * only get current body content when it is the first comment. because
		 * for first comment, you don't need to append the end tag to the string
		 * buffer. For other comments, remove the body content to udpate the
		 * comment.
		 */
		if (m_bInFirstComment) {
			// For the first comment the already buffered body is read and cleared, then only the
			// start tag is printed back.
			strCurrentBody = bodyContent.getString();
			strbBody = new StringBuffer(strCurrentBody.length() + 128);
			bodyContent.clearBody();
		} else {
			strbBody = new StringBuffer(128);
		}
		if (m_bInFirstComment) {
			renderCommentStart(control, strbBody);
			bodyContent.print(strbBody.toString());
			m_bInFirstComment = false;
		} else {
			/**
			 * If there a next comment, render <div> start tag.
			 */
			renderCommentEnd(strbBody);
			// Once rows run out only the closing div is written, keeping divs balanced.
			if (m_bDataAvailable)
				renderCommentStart(control, strbBody);
			bodyContent.print(strbBody.toString());
		}
	}

	protected void renderCommentStart(Control control, StringBuffer strBody) {
		String strUnread = m_dataProvider.getDataField("is_unread");
		boolean bIsUnread = false;
		// A missing is_unread field counts as read.
		if (strUnread != null)
			bIsUnread = (Boolean.valueOf(strUnread)).booleanValue();
		String commentStyle = getCommentStyle(control, bIsUnread);
		strBody.append("<div ").append("class=").append(commentStyle);
		applyIndent(control, strBody);
		strBody.append('>');
	}

	protected String getCommentStyle(Control control, boolean bIsUnread) {
		String style = null;
		CommentRow comment = (CommentRow) control;
		style = comment.getCssClass();
		// The unread style replaces the normal class rather than being added to it.
		if (bIsUnread)
			style = comment.getUnreadStyle();
		return style;
	}

	protected void applyIndent(Control control, StringBuffer strBody) {
		CommentRow comment = (CommentRow) control;
		String strIndLevel = null;
		int indLevel = 0;
		strIndLevel = m_dataProvider.getDataField("indent_level");
		// An empty or missing indent_level means no indentation; a non-numeric value throws
		// NumberFormatException.
		if (strIndLevel != null && strIndLevel.length() > 0)
			indLevel = (new Integer(strIndLevel)).intValue();
		indLevel = indLevel * comment.getIndentAmount();
		strBody.append(" style='padding-left: ").append(indLevel).append(
				"px;' ");
	}

	protected void renderCommentEnd(StringBuffer strbBody) {
		strbBody.append("</div>");
	}

	/**
	 * Called from doEndTag; writes the buffered body text out to the
	 * enclosing writer.
	 */
	protected void renderEnd(Form form, Control control) throws IOException {
		// When the body was skipped there is no buffered content, so nothing is written.
		if (bodyContent != null)
			bodyContent.writeOut(bodyContent.getEnclosingWriter());
	}

	private DataProvider m_dataProvider = null;

	private boolean m_bDataAvailable = false;

	private boolean m_bInFirstComment = false;

	private String INDENT_DEFAULT_AMOUNT = "32";

	private String m_indAmount = null;

	private String m_strUnreadStyle = null;

	private static final String DEFAULT_UNREAD_CLASS = "defaultCommentUnreadStyle";

	private static final String DEFAULT_CLASS = "defaultCommentStyle";
}
