/*
 * Holds the state of a label control: its text, image-label width, height and folder, alignment,
 * an optional associated control id, and whether the text is HTML-encoded. LabelTag fills these
 * fields before rendering. It also uses the package-private encode-explicitly-set flag and the
 * test identity setter.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

public class Label extends Control
{
    /**
     * Used by the tag when an image label is rendered without a height. The tag also stores it
     * back on the control.
     */
    protected final static String DEFAULT_IMG_LBL_HEIGHT = "15";
    protected final static String DEFAULT_ALIGN = "center";

    private String m_testIdentity = null;
    private String m_strLabel = null;
    private String m_strWidth = null;
    private String m_strHeight = null;
    private String m_strImageFolder = null;
    /**
     * Starts at center, so an image label's background cell gets align=center unless an alignment
     * is given.
     */
    private String m_strAlign = DEFAULT_ALIGN;
    /**
     * LabelTag overwrites this on every property pass, with either the encodelabel attribute or
     * the application default.
     */
    private boolean m_bEncodeLabel = true;
    private String m_strAssociatedControlID = null;
    /**
     * Separates an encode value given on the tag from one taken from the application default.
     * Rendering relies on this to decide whether an unchanged NLS string may be written unencoded.
     */
    private boolean m_bEncodeLabelExplictlySet = false;

    public void setLabel(String label)
    {
        this.m_strLabel = label;
    }

    public String getLabel()
    {
        return m_strLabel;
    }

    public String getWidth()
    {
        return m_strWidth;
    }

    public void setWidth(String width)
    {
        m_strWidth = width;
    }

    public String getHeight()
    {
        return m_strHeight;
    }

    public void setHeight(String height)
    {
        m_strHeight = height;
    }

    public void setImagefolder(String imagefolder)
    {
        m_strImageFolder = imagefolder;
    }

    public String getImagefolder()
    {
        return m_strImageFolder;
    }

    public void setAlign(String align)
    {
        m_strAlign = align;
    }

    public String getAlign()
    {
        return m_strAlign;
    }

    public void setAssociatedcontrolid(String id)
    {
        m_strAssociatedControlID = id;
    }

    public String getAssociatedControlID()
    {
        return m_strAssociatedControlID;
    }

    public void setEncodeLabel(boolean value)
    {
        m_bEncodeLabel = value;
    }

    /**
     * Whether the label is HTML-encoded when rendered. When false, HTML content
     * in the label is written as-is.
     */
    public boolean getEncodeLabel()
    {
        return m_bEncodeLabel;
    }

    boolean isEncodeLabelExplictlySet()
    {
        return m_bEncodeLabelExplictlySet;
    }

    void setEncodeLabelExplictlySet(boolean encodeLabelExplictlySet)
    {
        m_bEncodeLabelExplictlySet = encodeLabelExplictlySet;
    }

    /**
     * The tag sets this to the nlsid when one is present, otherwise to the resolved label text.
     */
    final void setTestIdentity(String identity)
    {
        m_testIdentity = identity;
    }

    public final String getTestIdentity()
    {
        return m_testIdentity;
    }

}
