package com.seldevia.web.form.control.databound;

import com.seldevia.web.layout.TrTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

/**
 * Inside a DatagridRowTag, closes the current tr and opens a new one. It takes the style of the
 * row tag's current normal or alternate state unless its own attributes override it.
 */
public class DatagridRowBreakTag extends TrTag {

	
	/**
	 * Sets the style used for alternating break rows.
	 */
	public void setAltstyle(String altstyle) {
		m_altStyle = altstyle;
	}

	/**
	 * Sets the CSS class used for alternating break rows.
	 */
	public void setAltclass(String altclass) {
		m_altClass = altclass;
	}

	/**
	 * Override of super tag method. The style is stored and applied in
	 * doStartTag.
	 */
	public void setStyle(String style) {
		m_style = style;
	}

	/**
	 * Override of super tag method. The class is stored and applied in
	 * doStartTag; with row selection enabled the behaviour classes
	 * 'dataitem dataitemChild selectable' are added.
	 */
	public void setCssclass(String cssclass) {
		m_cssClass = cssclass;
	}

	/**
	 * Closes the current row and opens a new one with the row tag's style.
	 * 
	 * @return SKIP_BODY
	 * @throws JspTagException
	 */
	public int doStartTag() throws JspTagException {
		DatagridRowTag rowTag = (DatagridRowTag) findAncestorWithClass(this, DatagridRowTag.class);
		// Outside a DatagridRowTag there is no row to break.
		if (rowTag == null) {
			throw new IllegalStateException("DatagridRowBreakTag must be inclosed in DatagridRowTag");
		}

		DatagridRow row = (DatagridRow) rowTag.getControl();
		// row has to have the default columncount set to 0 (cell definition per
		// cell)
		if (row.getColumnCount() > 0) {
			throw new IllegalStateException("Column count is " + row.getColumnCount() + ". DatagridRowBreakTag may only be used"
				+ " in a DatagridRowTag with the default column count of 0.");
		}

		// set row tag to next iteration
		rowTag.resetColumnIndex();

		Datagrid grid = getDatagridControl();
		String style = null;
		String cssClass = null;

		// support altclass and altstyle as well
		if (rowTag.isNormalStyle()) {
			// The tag's own value wins; otherwise the row tag's value for the same state is used.
			style = m_style != null ? m_style : rowTag.getStyle();
			cssClass = m_cssClass != null ? m_cssClass : rowTag.getCssclass();
		} else {
			style = m_altStyle != null ? m_altStyle : rowTag.getAltstyle();
			cssClass = m_altClass != null ? m_altClass : rowTag.getAltclass();
		}
		setCssclass0(grid, cssClass);
		// A null style keeps whatever style the tag already has.
		if (style != null)
			super.setStyle(style);

		// write the end-tag of the current row before opening the next one
		try {
			// The closing tag must be written before super.doStartTag opens the next row;
			// otherwise rows would nest.
			pageContext.getOut().write(getDefaultEndTagRendition());
		} catch (IOException x) {
			throw new JspTagException(x);
		}

		super.doStartTag();
		// Any body of this tag is ignored.
		return SKIP_BODY;

	}

	/**
	 * @return EVAL_PAGE
	 * @throws JspTagException
	 */
	public synchronized int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}

	public void release() {
		// Resets the fields so a reused tag instance does not carry attributes over.
		super.release();
		m_altStyle = null;
		m_altClass = null;
		m_style = null;
		m_cssClass = null;
	}

	private void setCssclass0(Datagrid grid, String cSaveCssClass) {
		// With row selection on, the behaviour classes come first: "odd" gives " dataitem
		// dataitemChild selectable odd". Otherwise a null class keeps the class already on the
		// tag.
		if (grid.isRowSelectionEnabled()) {
			if (cSaveCssClass != null && cSaveCssClass.length() > 0)
				super.setCssclass(BEHAVIOUR_CLASSES + " " + cSaveCssClass);
			else
				super.setCssclass(BEHAVIOUR_CLASSES);
		} else if (cSaveCssClass != null)
			super.setCssclass(cSaveCssClass);
	}

	/**
	 * @return the datagridControl
	 */
	private Datagrid getDatagridControl() {
		Datagrid gc = (Datagrid) ((DatagridTag) findAncestorWithClass(this, DatagridTag.class)).getControl();
		return gc;
	}

	private String m_altStyle;

	private String m_altClass;

	private String m_style;

	private String m_cssClass;

	/**
	 * The leading space is part of the value and is emitted as is.
	 */
	private static final String BEHAVIOUR_CLASSES = " dataitem dataitemChild selectable";

	/**
	 * default constructor
	 */
	public DatagridRowBreakTag() {
		super();
		// Starts with the behaviour classes; setCssclass0 replaces them in doStartTag when a class
		// applies or selection is on.
		super.setCssclass(BEHAVIOUR_CLASSES);
	}
}
