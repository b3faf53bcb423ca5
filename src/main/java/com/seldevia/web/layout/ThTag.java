package com.seldevia.web.layout;

/**
 * This custom JSP tag represents an HTML table header cell within a table row.
 * <p>
 * The rendition uses a default start and end tag, which can be overridden by the
 * tag plugin (via <code>ITag</code>).
 * <p>
 * A table cell contains block-level elements, for instance, headings,
 * paragraphs, lists, blockquotes, and other containers such as tables.
 */
public class ThTag extends AbstractLayoutTag {
    /** abbreviated header (short name) for use with speech synthesis.
     * @jvdm.default 
     * @jvdm.prop set */
    public static String ABBR = "abbr";

    /** horizontal alignment of table data entry.
     * Possible values are: left, center, right, justify.
     * @jvdm.default left
     * @jvdm.prop set */
    public static String ALIGN = "align";

    /** category names, sorted by relevance (axis)
     * @jvdm.default 
     * @jvdm.prop set */
    public static String AXIS = "axis";

    /** background color of table cells
     * @jvdm.default 
     * @jvdm.prop set */
    public static String BGCOLOR = "bgcolor";

    /** character alignment.
     * Some browsers use this attribute to specify the alignment of the content with
     * respect to a chosen axis; for example, a table cell containing all characters
     * appearing "until the comma" on a given column can be aligned on the axis defined
     * by that column by specifying char="," char="." or char=":" in that column cell.
     * @jvdm.default .
     * @jvdm.prop set */
    public static String CHAR = "char";

    /** character alignment offset.
     * This attribute specifies the offset character alignment with respect to the
     * given value of char
     * @jvdm.default 
     * @jvdm.prop set */
    public static String CHAROFF = "charoff";

    /** class name for style sheets
     * @jvdm.default 
     * @jvdm.prop set */
    public static String CSSCLASS = "class";

    /** number of columns the cell spans
     * @jvdm.default 1
     * @jvdm.prop set */
    public static String COLSPAN = "colspan";

    /** direction for weak/neutral text
     * One of left/right
     * <p>
     * @see com.seldevia.web.layout.AbstractLayoutTag#DIR_LEFT
     * @see com.seldevia.web.layout.AbstractLayoutTag#DIR_RIGHT
     * @jvdm.default 
     * @jvdm.prop set */
    public static String DIR = "dir";

    /** list of header cell ids for this data (headers)
     * @jvdm.default 
     * @jvdm.prop set */
    public static String HEADERS = "headers";

    /** suggested cell height (height)
     * @jvdm.default 
     * @jvdm.prop set */
    public static String HEIGHT = "height";

    /** document-wide unique id
     * @jvdm.default optional
     * @jvdm.prop set */
    public static String ID = "id";

    /** language code
     * @jvdm.default 
     * @jvdm.prop set */
    public static String LANG = "lang";

    /** suppress word-wrap
     * @jvdm.default 
     * @jvdm.prop set */
    public static String NOWRAP = "nowrap";

    /** number of rows the cell spans
     * @jvdm.default 1
     * @jvdm.prop set */
    public static String ROWSPAN = "rowspan";

    /** scope covered by header cells
     * One of row/col/rowgroup/colgroup
     * <p>
     * @see com.seldevia.web.layout.AbstractLayoutTag#SCOPE_ROW
     * @see com.seldevia.web.layout.AbstractLayoutTag#SCOPE_COL
     * @see com.seldevia.web.layout.AbstractLayoutTag#SCOPE_ROWGROUP
     * @see com.seldevia.web.layout.AbstractLayoutTag#SCOPE_COLGROUP
     * @jvdm.default 
     * @jvdm.prop set */
    public static String SCOPE = "scope";

    /** style sheet inline definition
     * @jvdm.default 
     * @jvdm.prop set */
    public static String STYLE = "style";

    /** advisory tooltip title
     * @jvdm.default 
     * @jvdm.prop set */
    public static String TITLE = "title";

    /** top, middle, bottom, baseline
     * One of base line/bottom/middle/top
     * <p>
     * @see com.seldevia.web.layout.AbstractLayoutTag#VALIGN_BASELINE
     * @see com.seldevia.web.layout.AbstractLayoutTag#VALIGN_BOTTOM
     * @see com.seldevia.web.layout.AbstractLayoutTag#VALIGN_MIDDLE
     * @see com.seldevia.web.layout.AbstractLayoutTag#VALIGN_TOP
     * @jvdm.default 
     * @jvdm.prop set */
    public static String VALIGN = "valign";

    /** suggested cell width in number of pixels (length)
     * @jvdm.default 
     * @jvdm.prop set */
    public static String WIDTH = "width";

    /**
     * Markup written for the header cell's start when the plugin gives no start rendition of its
     * own.
     */
    public static String DEFAULT_START_TAG_RENDITION = "<th>";

    /**
     * Closing markup paired with the default start rendition.
     */
    public static String DEFAULT_END_TAG_RENDITION = "</th>";

    /**
     * @jvdm.prop set
     */
    public void setAbbr(String val) {
        // Each setter stores its value under the HTML attribute name held in the matching
        // constant, so changing a constant changes the attribute name in the output.
        setTagAttribute(ABBR, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setAlign(String val) {
        // The value is passed through as given; nothing here checks it against left, center, right
        // or justify.
        setTagAttribute(ALIGN, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setAxis(String val) {
        // Stored under "axis" with no parsing of the category list.
        setTagAttribute(AXIS, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setBgcolor(String val) {
        setTagAttribute(BGCOLOR, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setChar(String val) {
        // Stored under "char"; the "." default in the doc is not applied here, so nothing is
        // written unless the page sets it.
        setTagAttribute(CHAR, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setCharoff(String val) {
        setTagAttribute(CHAROFF, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setCssclass(String val) {
        // Stored under "class", the real HTML attribute name, because "class" cannot be a Java
        // property name.
        setTagAttribute(CSSCLASS, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setColspan(String val) {
        // Kept as a string; a non-numeric span is written out unchanged.
        setTagAttribute(COLSPAN, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setDir(String val) {
        // Stored under "dir" with no check against the left or right constants.
        setTagAttribute(DIR, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setHeaders(String val) {
        setTagAttribute(HEADERS, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setHeight(String val) {
        setTagAttribute(HEIGHT, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setId(String id) {
        // Stored under "id"; uniqueness across the document is not enforced here.
        setTagAttribute(ID, id);
    }

    /**
     * @jvdm.prop set
     */
    public void setNowrap(String val) {
        // Whatever string is given is written as the attribute value.
        setTagAttribute(NOWRAP, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setLang(String val) {
        setTagAttribute(LANG, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setRowspan(String val) {
        // Kept as a string like colspan; no numeric check.
        setTagAttribute(ROWSPAN, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setScope(String val) {
        // Stored under "scope" with no check against the scope constants.
        setTagAttribute(SCOPE, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setStyle(String val) {
        setTagAttribute(STYLE, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setTitle(String val) {
        setTagAttribute(TITLE, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setValign(String val) {
        // Stored under "valign" with no check against the valign constants.
        setTagAttribute(VALIGN, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setWidth(String val) {
        // Passed through unchanged, so "50%" is written as given.
        setTagAttribute(WIDTH, val);
    }

    /**
     * Element name handed to the rendering plugin and used for the fallback markup, so it must
     * match the default renditions.
     */
    public String getName() {
        return "th";
    }

    /**
     * Used when no plugin rendition replaces the start tag.
     */
    public String getDefaultStartTagRendition() {
        return DEFAULT_START_TAG_RENDITION;
    }

    /**
     * Used when no plugin rendition replaces the end tag.
     */
    public String getDefaultEndTagRendition() {
        return DEFAULT_END_TAG_RENDITION;
    }

}
