/*
 * Holds the attributes used to render an action control as an image link: image sources for
 * enabled and disabled states, alt text, label, sizes, spacing and border. It also holds two flags
 * choosing whether the label and image are shown. All of them are plain fields with getters and
 * setters on top of ActionControl. The getId overloads call initializeId before returning the
 * superclass id.
 */
package com.seldevia.web.formext.control.action;

/**
 * Base class for action controls rendered as an image link. In addition to
 * the ActionControl properties, an action image link provides a set of other
 * properties used to render the link.
 */
public abstract class ActionImageLink extends ActionControl
{

    /**
     * Sizes, spacing and border are kept as strings exactly as set, with no parsing or range
     * checks.
     */
    private String m_strSrc;
    private String m_strSrcDisabled;
    private String m_strAlttext;
    private String m_strLabel;
    private String m_strWidth;
    private String m_strLinkSpacer;
    private String m_strHeight;
    private String m_strBorder;
    private String m_strHspace;
    private String m_strVspace;
    private boolean m_bShowLabel;
    private boolean m_bShowImage;

    /**
     * Same value the constructor gives the border field.
     */
    private static final String DEFAULT_BORDER = "0";
    public static final String PROPERTY_LABEL = "label";

    public ActionImageLink()
    {
        m_strSrc = null;
        m_strSrcDisabled = null;
        m_strAlttext = null;
        m_strLabel = null;
        m_strWidth = null;
        // Link spacer and border start at "0"; the other string attributes stay null until set.
        m_strLinkSpacer = "0";
        m_strHeight = null;
        m_strBorder = "0";
        m_strHspace = null;
        m_strVspace = null;
        // Both label and image display are off until set.
        m_bShowLabel = false;
        m_bShowImage = false;
    }

    public void setLabel( String strLabel )
    {
        m_strLabel = strLabel;
    }

    public String getLabel()
    {
        return m_strLabel;
    }

    public void setSrc( String strSrc )
    {
        m_strSrc = strSrc;
    }

    public String getSrc()
    {
        return m_strSrc;
    }

    public void setSrcDisabled( String strSrcDisabled )
    {
        m_strSrcDisabled = strSrcDisabled;
    }

    public String getSrcDisabled()
    {
        return m_strSrcDisabled;
    }

    public void setAlttext( String strAlttext )
    {
        m_strAlttext = strAlttext;
    }

    public String getAlttext()
    {
        return m_strAlttext;
    }

    public void setWidth( String strWidth )
    {
        m_strWidth = strWidth;
    }

    public String getWidth()
    {
        return m_strWidth;
    }

    public void setLinkspacer( String strLinkSpacer )
    {
        m_strLinkSpacer = strLinkSpacer;
    }

    public String getLinkspacer()
    {
        return m_strLinkSpacer;
    }

    public void setHeight( String strHeight )
    {
        m_strHeight = strHeight;
    }

    public String getHeight()
    {
        return m_strHeight;
    }

    public void setBorder( String strBorder )
    {
        m_strBorder = strBorder;
    }

    public String getBorder()
    {
        return m_strBorder;
    }

    public void setHspace( String strHspace )
    {
        m_strHspace = strHspace;
    }

    public String getHspace()
    {
        return m_strHspace;
    }

    public void setVspace( String strVspace )
    {
        m_strVspace = strVspace;
    }

    public String getVspace()
    {
        return m_strVspace;
    }

    public void setShowLabel( boolean bShowLabel )
    {
        m_bShowLabel = bShowLabel;
    }

    public boolean getShowLabel()
    {
        return m_bShowLabel;
    }

    public void setShowImage( boolean bShowImage )
    {
        m_bShowImage = bShowImage;
    }

    public boolean getShowImage()
    {
        return m_bShowImage;
    }

    /**
     * initializeId runs before every id read, so callers need not call it first.
     */
    public String getId()
    {
        initializeId();
        return super.getId();
    }

    /**
     * Same as getId but for a named sub-element of the link.
     */
    public String getId( String strElementName )
    {
        initializeId();
        return super.getId( strElementName );
    }
}
