package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.Trace;

import java.io.Serializable;
import java.text.Collator;

/**
 * An attribute entry with its category, position and display flags. compareTo orders entries by
 * position and then display name, and that order is the display order.
 */
class Attribute implements Cloneable, Comparable, Serializable
{
    private String m_strDisplayName = null;
    private String m_strName = null;
    private String m_strCategoryName = null;
    private String m_strDisplayCategoryName = null;
    /**
     * -1 means no hint. isSecondary then uses m_bIsSecondary, and hasSeparator reports false
     * unless setSeparator was called.
     */
    private int m_nDisplayHint = DEFAULT_DISPLAY_HINT;
    /**
     * -1 means undefined. Such attributes sort after every attribute with a defined position.
     */
    private int m_nPositionInCategory = DEFAULT_POSITION;

    /** indicate if this attribute is a <code>SECONDARY</code> one */
    private boolean m_bIsSecondary = false;
    /**
     * Null means setSeparator was never called, so hasSeparator falls back to the separator bit of
     * the display hint.
     */
    private Boolean m_bSeparator = null;

    /** Indicates if this attribute is hidden. */
    private Boolean m_bIsHidden = null;

    /** Indicates if this attribute is readonly. */
    private Boolean m_bReadOnly = null;

    /** Indicates if this attribute is psuedo attribute */
    private Boolean m_bIsPseudo = null;
    
    /** Indicates type if this attribute is psuedo attribute. */
    private String m_strPseudoType = null;

    /** for sorting strings */
    private transient Collator m_collator = null;

    /**
     * Separates the category name from the attribute's order number, as in
     * "category|123".
     */
    private static final String CATEGORY_N_ORDER_SEPARATOR = "|";

    /** The default position of attribute in a category is -1. */
    private static final int DEFAULT_POSITION = -1;

    /** The default display hint of attribute is -1. */
    private static final int DEFAULT_DISPLAY_HINT = -1;

    /** This HTML attribute should be displayed in the secondary layout. */
    private static final int SECONDARY = 0x02;

    /** This HTML attribute should be separated into a new table. */
    private static final int SEPARATOR = 0x01;

    /**
     * Constructor taking the position from the category name.
     *
     * @param strName
     *            the attribute name
     * @param strDisplayName
     *            the display name of the attribute, if <code>null</code>
     *            then <code>strName</code> will be used
     * @param strCategoryName
     *            the name of the category which this attribute belongs to,
     *            optionally followed by "|" and the order number
     *
     */
    public Attribute(String strName, String strDisplayName,
            String strCategoryName, boolean bIsSecondary, boolean bIsHidden)
    {
        // The category argument may carry a position: "general|3" yields category "general" and
        // position 3.
        this.m_strName = strName;
        this.m_strDisplayName = strDisplayName;
        // The display category keeps the raw text before "|". Only the stored name gets special
        // characters replaced, so getCategoryName and getDisplayCategoryName can differ.
        m_strDisplayCategoryName = getCategoryName(strCategoryName);
        m_strCategoryName = DocbaseAttributeList.replaceSpecialCharInStr(m_strDisplayCategoryName);
        m_nPositionInCategory = getPositionInCategory(strCategoryName);

        this.m_bIsSecondary = bIsSecondary;
        m_bIsHidden = bIsHidden ? Boolean.TRUE : Boolean.FALSE;
        m_bIsPseudo = Boolean.FALSE;
    }

    /**
     * Constructor with an explicit position and separator flag.
     */
    public Attribute(String strName, String strDisplayName,
            String strCategoryName, boolean bIsSecondary, boolean bHasSeparator,
            int nPositionInCategory)
    {
        this.m_strName = strName;
        this.m_strDisplayName = strDisplayName;
        m_strDisplayCategoryName = getCategoryName(strCategoryName);
        m_strCategoryName = DocbaseAttributeList.replaceSpecialCharInStr(m_strDisplayCategoryName);
        // Any negative position becomes -1 (undefined), e.g. -5 gives -1. With a separator, the
        // secondary flag goes into the hint (0x03, or 0x01 alone) and m_bIsSecondary stays false.
        // Without one, the hint stays -1 and m_bIsSecondary carries the flag.
        m_nPositionInCategory = nPositionInCategory < 0 ? DEFAULT_POSITION
                                                      : nPositionInCategory;

        // set its display hint
        if (bIsSecondary & bHasSeparator)
            m_nDisplayHint = SECONDARY | SEPARATOR;
        else if (bHasSeparator)
            m_nDisplayHint = SEPARATOR;
        else
            this.m_bIsSecondary = bIsSecondary;

        m_bIsPseudo = Boolean.FALSE;
    }

    /**
     * Constructor.
     *
     * @param strName
     *            the name of this attribute
     * @param strCategoryName
     *            the name of the category in which this attribute resides
     * @param nDisplayHint
     *            the display hint
     * @param nPositionInCategory
     *            the position in its category
     */
    public Attribute(String strName, String strCategoryName, int nDisplayHint,
            int nPositionInCategory)
    {
        this.m_strName = strName;
        // In this constructor the display name always equals the attribute name.
        m_strDisplayName = strName;
        m_strDisplayCategoryName = getCategoryName(strCategoryName);
        m_strCategoryName = DocbaseAttributeList.replaceSpecialCharInStr(m_strDisplayCategoryName);
        // The hint is stored as given. Any value other than -1 makes isSecondary and hasSeparator
        // read its bits instead of the flags.
        m_nDisplayHint = nDisplayHint;
        m_nPositionInCategory = nPositionInCategory < 0 ? DEFAULT_POSITION
                                                      : nPositionInCategory;
        m_bIsHidden = Boolean.FALSE;
        m_bIsPseudo = Boolean.FALSE;
    }

    /**
     * Constructor with &quot;hidden&quot; flag passed in separately.
     *
     * @param strName
     *            the name of this attribute
     * @param strDisplayName
     *            the name to use when displaying this attribute
     * @param strCategoryName
     *            the name of the category in which this attribute resides
     * @param nDisplayHint
     *            the display hint
     * @param nPositionInCategory
     *            the positiom
     * @param isHidden
     *            <code>true</code> if this attribute is hidden;
     *            otherwise <code>false</code>
     */
    public Attribute(String strName, String strDisplayName,
            String strCategoryName, int nDisplayHint,
            int nPositionInCategory, boolean isHidden)
    {
        this.m_strName = strName;
        this.m_strDisplayName = strDisplayName;
        m_strDisplayCategoryName = getCategoryName(strCategoryName);
        m_strCategoryName = DocbaseAttributeList.replaceSpecialCharInStr(m_strDisplayCategoryName);
        m_nDisplayHint = nDisplayHint;
        m_nPositionInCategory = nPositionInCategory < 0 ? DEFAULT_POSITION
                                                      : nPositionInCategory;
        m_bIsHidden = isHidden ? Boolean.TRUE : Boolean.FALSE;
    }

    // ////////////////////////////////////////////////////////////////////////
    // @override
    // ////////////////////////////////////////////////////////////////////////

    /**
     * @return a copy of this object
     * @exception CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Field-by-field copy. The strings and Boolean wrappers shared with the copy are
        // immutable.
        return super.clone();
    }

    /**
     * Compares with the given object by position and then by
     * <code>getDisplayName()</code>.
     *
     * @param obj
     *            the object to be compared
     * @return 0 if this object is equal to the other; return a
     *         number less than 0 if this object is less than another; return
     *         a number larger than 0 if this object is larger than another
     */
    public int compareTo(Object obj)
    {
        int nMyPosition = getPositionInCategory();
        String strMyName = getDisplayName();

        // Anything that is not an Attribute throws ClassCastException.
        Attribute otherAttribute = (Attribute) obj;
        int nObjPosition = otherAttribute.getPositionInCategory();
        String strObjName = otherAttribute.getDisplayName();

        return compare(nMyPosition, nObjPosition, strMyName, strObjName);
    }


    // ////////////////////////////////////////////////////////////////////////
    // Getter/Setter methods
    // ////////////////////////////////////////////////////////////////////////

    /** @return the category name with special characters replaced */
    public String getCategoryName()
    {
        String strName = m_strCategoryName;
        if (null == strName || 0 == strName.length())
            strName = "";

        return strName;        
    }

    /** @return the category name for display */
    public String getDisplayCategoryName()
    {
        String strName = m_strDisplayCategoryName;
        if (null == strName || 0 == strName.length())
            strName = "";

        return strName;
    }

    /**
     * @return the position of this attribute in the category that this
     *         attribute resides; -1 will be returned if the position of this
     *         attribute is undefined.
     */
    public int getPositionInCategory()
    {
        return m_nPositionInCategory;
    }

    /** @return the display hint */
    public int getDisplayHint()
    {
        return m_nDisplayHint;
    }

    /** @return the display name */
    public String getDisplayName()
    {
        // Fall back to the attribute name when no display name is set.
        if( m_strDisplayName == null ) {
            m_strDisplayName = m_strName;
        }        
        return m_strDisplayName;
    }

    /** @return the attribute name */
    public String getName()
    {
        return m_strName;
    }

    /** @return true if the attribute is indiciated to be hidden, or visible */
    public boolean isHidden()
    {
        boolean bHidden = false;
        // Null (never set) counts as not hidden.
        if (null != m_bIsHidden)
            bHidden = m_bIsHidden.booleanValue();

        return bHidden;
    }

    /**
     * @return true if the attribute is indiciated to be secondary -, or
     *         otherwise actually it is indicated to be a primary attribute
     */
    public boolean isSecondary()
    {
        // Example: hint 0x03 gives true and hint 0x01 gives false, whatever the flag holds. Only
        // hint -1 lets m_bIsSecondary decide.
        boolean bIsSecondary = m_bIsSecondary;

        // A defined display hint overrides the secondary flag.
        if (DEFAULT_DISPLAY_HINT != getDisplayHint())
            bIsSecondary = ((getDisplayHint() & SECONDARY) == SECONDARY);

        return bIsSecondary;
    }

    /**
     * @return true if this attribute is indicated to be it starts in a new
     *         group in a page attribute
     */
    public boolean hasSeparator()
    {
        boolean bHasSeparator = false;

        // Indication by calling "setSeparator(boolean)"
        if (null != m_bSeparator)
            bHasSeparator = m_bSeparator.booleanValue();
        else
        {
            // Otherwise use the separator bit of the display hint
            int nDisplayHint = getDisplayHint();
            if (DEFAULT_DISPLAY_HINT != nDisplayHint)
                bHasSeparator = ((nDisplayHint & SEPARATOR) == SEPARATOR);
        }

        return bHasSeparator;
    }


    // ////////////////////////////////////////////////////////////////////////
    // Protected/private helper methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Comparison of two objects.
     *
     * @param nPos1
     *            position of the 1st object
     * @param nPos2
     *            position of the 2nd object
     * @param strName1
     *            name of the 1st object
     * @param strName2
     *            name of the 2nd object
     * @return 0 if the positions are equal or both undefined and the names
     *         compare equal; return a value less than 0 if the first object
     *         is less than the other; return a value larger than 0 if the
     *         first object is larger than the other
     */
    private int compare(int nPos1, int nPos2, String strName1, String strName2)
    {
        // Defined positions come first in ascending order, then undefined ones. Ties go to the
        // collator on display names. Example: positions 2, -1, 0 sort as 0, 2, -1.
        int nComp = 0;
        // Both of the positions are defined
        if( DEFAULT_POSITION != nPos1 && DEFAULT_POSITION != nPos2 )
        {
            nComp = nPos1 == nPos2 ? getCollator().compare(strName1, strName2)
                                 : (nPos1 > nPos2 ? 1 : -1);
        }
        // or both are not defined
        else if( DEFAULT_POSITION == nPos1 && DEFAULT_POSITION == nPos2 )
        {
            nComp = getCollator().compare(strName1, strName2);
        }
        // the 1st is undefined but not the other
        else if (DEFAULT_POSITION == nPos1)
        {
            // Undefined sorts after defined, so a positioned attribute always precedes an
            // unpositioned one.
            nComp = 1;
        }
        // the 1st is defined but not the other
        else
        {
            nComp = -1;
        }

        return nComp;
    }

    /**
     * The category name and the order number are separated, and we need to get
     * the category name only
     *
     * @param strCategoryName
     *            the category name of this attribute
     * @return the category name
     */
    private String getCategoryName(String strCategoryName)
    {
        String strName = strCategoryName;

        if (null != strCategoryName && strCategoryName.length() > 0)
        {
            // Only the first "|" splits, so "a|b|3" gives category "a".
            int nIndex = strCategoryName.indexOf(CATEGORY_N_ORDER_SEPARATOR);
            if (-1 != nIndex)
            {
                strName = strCategoryName.substring(0, nIndex);
            }
        }

        // Null and "" are returned unchanged. A leading "|", as in "|4", gives "".
        return strName;
    }

    /**
     * @return the collator for sorting strings
     */
    private Collator getCollator()
    {
        if (null == m_collator)
        {
            // The locale is read at first use. The field is transient, so after deserialization a
            // new collator is built for the locale current at that time.
            m_collator = Collator.getInstance(LocaleService.getLocale());
            // Secondary strength: case differences are ignored.
            m_collator.setStrength(Collator.SECONDARY);
        }
        
        return m_collator;
    }

    /**
     * In fact, the string input <code>strCategoryName</code> contains the
     * category name and the order number of the attribute in the category, but
     * they are separated by the separator <code>'|'</code>. Thus we return
     * the attribute's order number if <code>strCategoryName</code> contents
     * the separator.
     *
     * @param strCategoryName an HTML attribute's category information with the
     *        form <code>cat_name|order_number</code>
     * @return the order number of the HTML attribute in the category; -1 will
     *         be returned if the attribute's order number is not defined
     */
    private int getPositionInCategory(String strCategoryName)
    {
        int nIndex = DEFAULT_POSITION;

        if (null != strCategoryName && strCategoryName.length() > 0)
        {
            // Without "|", indexOf returns -1, which is also DEFAULT_POSITION, so that path needs
            // no reset.
            nIndex = strCategoryName.indexOf(CATEGORY_N_ORDER_SEPARATOR);
            if (-1 != nIndex)
            {
                // Takes everything after the first "|": "general|3" gives "3" and "a|b|3" gives
                // "b|3".
                String strNumber = strCategoryName.substring(nIndex + CATEGORY_N_ORDER_SEPARATOR.length(),
                              strCategoryName.length());
                try
                {
                    // "general|", "general|x" and "a|b|3" all throw NumberFormatException here and
                    // end as -1.
                    Integer iNum = new Integer(strNumber);
                    nIndex = iNum.intValue();

                    // Reset it to -1 if the value is less than 0
                    nIndex = nIndex < 0 ? DEFAULT_POSITION : nIndex;
                }
                catch(NumberFormatException ex)
                {
                    // The order number is not defined
                    nIndex = DEFAULT_POSITION;
                }
            }
        }

        if (Trace.DOCBASEATTRLIST)
            Trace.println("getPositionInCategory() -- strCategoryName: "
                    + strCategoryName + "\n" + "Position: " + nIndex);

        return nIndex;
    }

    /**
     * Prints out the information of this <code>Attribute</code> to the
     * trace file.
     */
    public void print()
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("strName: " + m_strName + ", "
                    + "strCategoryName: " + m_strCategoryName + ", "
                    + "m_bIsSecondary: " + m_bIsSecondary + ", "
                    + "m_nDisplayHint: " + m_nDisplayHint + ", "
                    + "m_nPositionInCategory: " + m_nPositionInCategory);
    }

    public void setSeparator(boolean bSeparator)
    {
        // Once set, this overrides the hint's separator bit in hasSeparator and cannot be returned
        // to null.
        this.m_bSeparator = bSeparator;
    }

    public void setReadOnly(Boolean bReadOnly)
    {
        this.m_bReadOnly = bReadOnly;
    }

    public Boolean isReadOnly()
    {
        // not set return null
        return m_bReadOnly;
    }

    /**
     * Sets whether this is a psuedo attribute.
     * 
     * @param bIsPseudo Set true for psuedo attribute
     */
    public void setIsPseudo(Boolean bIsPseudo)
    {
        this.m_bIsPseudo = bIsPseudo;
    }
    
    /**
     * Is this psuedo attribute.
     * 
     * @return true for psuedo attribute
     */
    public Boolean isPseudo()
    {
        return m_bIsPseudo;
    }

    /**
     * Sets the type of the psuedo attribute
     * 
     * @param type the psuedo attribute type
     */
    public void setPseudoType(String type)
    {
        this.m_strPseudoType = type;
    }

    /**
     * Gets the type of the psuedo attribute
     * 
     * @return the psuedo attribute type
     *  
     */
    public String getPseudoType()
    {
        return m_strPseudoType;
    }
}
