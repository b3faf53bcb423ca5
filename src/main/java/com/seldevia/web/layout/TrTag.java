package com.seldevia.web.layout;

/**
 * This custom JSP tag represents an HTML table row containing table cell
 * elements (td tags).
 * <p>
 * The TR element specifies the table row's attributes by using its HTML
 * attributes of the same name.
 * <p>
 * 
 * @jvdm.classtype struct
 */
public class TrTag extends AbstractLayoutTag {
    /** horizontal alignment.
     * @jvdm.default left
     * @jvdm.prop set */
    public static String ALIGN = "align";

    /** background color of the table row
     * @jvdm.default 
     * @jvdm.prop set */
    public static String BGCOLOR = "bgcolor";

    /** character alignment
     * @jvdm.default 
     * @jvdm.prop set */
    public static String CHAR = "char";

    /** character alignment offset
     * @jvdm.default 
     * @jvdm.prop set */
    public static String CHAROFF = "charoff";

    /** class name for style sheets (class)
     * @jvdm.default 
     * @jvdm.prop set */
    public static String CSSCLASS = "class";

    /** reference direction for weak/neutral text
     * One of ltr(English) or rtl(Arabic, Hebrew)
     * <p>
     * @see com.seldevia.web.layout.AbstractLayoutTag#DIR_LEFT
     * @see com.seldevia.web.layout.AbstractLayoutTag#DIR_RIGHT
     * @jvdm.default 
     * @jvdm.prop set */
    public static String DIR = "dir";

    /** document-wide unique id
     * @jvdm.default 
     * @jvdm.prop set */
    public static String ID = "id";

    /** language code
     * @jvdm.default 
     * @jvdm.prop set */
    public static String LANG = "lang";

    /** style sheet information
     * @jvdm.default 
     * @jvdm.prop set */
    public static String STYLE = "style";

    /** advisory title
     * @jvdm.default 
     * @jvdm.prop set */
    public static String TITLE = "title";

    /** vertical alignment.
     * One of top, middle, bottom, baseline
     * @jvdm.default 
     * @jvdm.prop set */
    public static String VALIGN = "valign";

    /**
     * height of table row
     * @jvdm.default 
     * @jvdm.prop set
     */
    public static String HEIGHT = "height";

    // -----------------------------------------------------------------------
    // Class data
    // -----------------------------------------------------------------------
    public static String DEFAULT_START_TAG_RENDITION = "<tr>";

    /**
     * Closing markup paired with the default start rendition.
     */
    public static String DEFAULT_END_TAG_RENDITION = "</tr>";

    /**
     * @jvdm.prop set
     */
    public void setAlign(String val) {
        // Each setter stores its value under the HTML attribute name held in the matching
        // constant.
        setTagAttribute(ALIGN, val);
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
        // Stored under "class", because "class" cannot be a Java property name.
        setTagAttribute(CSSCLASS, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setColspan(String val) {
        setTagAttribute(DIR, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setDir(String val) {
        setTagAttribute(DIR, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setHeight(String val) {
        // Kept as a string and written unchanged.
        setTagAttribute(HEIGHT, val);
    }

    /**
     * @jvdm.prop set
     */
    public void setId(String id) {
        // Uniqueness across the document is not enforced here.
        setTagAttribute(ID, id);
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
        setTagAttribute(VALIGN, val);
    }

    /**
     * Element name handed to the rendering plugin; must match the default renditions.
     */
    public String getName() {
        return "tr";
    }

    public String getDefaultStartTagRendition() {
        return DEFAULT_START_TAG_RENDITION;
    }

    public String getDefaultEndTagRendition() {
        return DEFAULT_END_TAG_RENDITION;
    }

} // class
