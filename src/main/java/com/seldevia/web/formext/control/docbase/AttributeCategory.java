package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.Trace;

import java.io.Serializable;
import java.text.Collator;

/**
 * The category class. The category's name is internally used for identification
 * in the category list. The category's display name is used for identification
 * when user interface elements display the categories.
 */
/* package */ class AttributeCategory
    implements Cloneable, Comparable, Serializable
{
    // ////////////////////////////////////////////////////////////////////////
    // Class constants
    // ////////////////////////////////////////////////////////////////////////

    /** Identifies the primary attribute list. */
    public static final int PRIMARY = 1;

    /** Identifies the secondary attribute list. */
    public static final int SECONDARY = 2;

    /** Identifies the list of all attributes. */
    private static final int ALL = (PRIMARY | SECONDARY);


    // ////////////////////////////////////////////////////////////////////////
    // Instance variables
    // ////////////////////////////////////////////////////////////////////////

    /** the name of this category */
    private String m_strName = null;

    /** the display name of this category */
    private String m_strDisplayName = null;

    /** the position of this category relative to other categories */
    private int m_nPosition = -1;

    /** the collection of the primary attributes */
    private AttributeList m_listAttributes = new AttributeList(AttributeList.CATEGORY_STRUCTURE);

    /** the collection of the secondary attributes */
    private AttributeList m_listMoreAttributes = new AttributeList(AttributeList.CATEGORY_STRUCTURE);

    /** the collection of all the attributes */
    private AttributeList m_listAllAttributes = new AttributeList(AttributeList.CATEGORY_STRUCTURE);

    /** for sorting strings */
    private transient Collator m_collator = null;


    // ////////////////////////////////////////////////////////////////////////
    // Constructors
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     *
     * @param strName the name of the category
     * @param strDisplayName the display name of the category
     */
    public AttributeCategory(String strName, String strDisplayName)
    {
        // The name goes through the same replaceSpecialCharInStr as Attribute's category name, so
        // a lookup by an attribute's getCategoryName() matches it.
        m_strName = getCategoryName(strName);
        m_strDisplayName = strDisplayName;
    }

    public AttributeCategory(String strName, String strDisplayName, int nPosition)
    {
        m_strName = getCategoryName(strName);
        m_strDisplayName = strDisplayName;
        m_nPosition = nPosition;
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
        // super.clone shares the three lists, so each is replaced by its own deep copy. In the
        // copy, the ALL list holds different Attribute objects from PRIMARY and SECONDARY, while
        // in a category filled by addAttribute they share instances.
        AttributeCategory category = (AttributeCategory) super.clone();
        category.setAttributeList((AttributeList) m_listAttributes.clone(), PRIMARY);
        category.setAttributeList((AttributeList) m_listMoreAttributes.clone(), SECONDARY);
        category.setAttributeList((AttributeList) m_listAllAttributes.clone(), ALL);

        return category;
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
        int nMyPosition = getPosition();
        String strMyName = getDisplayName();

        // Anything that is not an AttributeCategory throws ClassCastException.
        AttributeCategory otherCategory = (AttributeCategory) obj;
        int nObjPosition = otherCategory.getPosition();
        String strObjName = otherCategory.getDisplayName();

        return compare(nMyPosition, nObjPosition, strMyName, strObjName);
    }


    // ////////////////////////////////////////////////////////////////////////
    // Getter/Setter methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * @param attribute the new attribute to be added into this category
     */
    public void addAttribute(Attribute attribute)
    {
        // A null attribute is silently ignored.
        if (null != attribute)
        {
            // The list is chosen by isSecondary() at add time. A later change to the attribute
            // does not move it between lists.
            if (attribute.isSecondary())
                m_listMoreAttributes.addAttribute(attribute);
            else
                m_listAttributes.addAttribute(attribute);

            // Every added attribute also goes into ALL, in addition to exactly one of PRIMARY or
            // SECONDARY.
            m_listAllAttributes.addAttribute(attribute);
        }
    }

    /** @return the collection of this category's attribute object */
    public AttributeList getAttributeList()
    {
        return getAttributeList(ALL);
    }

    public AttributeList getAttributeList(int nListType)
    {
        if (PRIMARY == nListType)
            return m_listAttributes;
        if (SECONDARY == nListType)
            return m_listMoreAttributes;
        if (ALL == nListType)
            return m_listAllAttributes;

        if (Trace.DOCBASEATTRLIST)
            Trace.println("AttributeCategory::getAttributeList() -- unknown type!! nType = " + nListType);

        // An unknown type gets a fresh empty list each call. Attributes added to it are not kept
        // by this category.
        return new AttributeList(AttributeList.CATEGORY_STRUCTURE);
    }

    /** @return the array of this category's attribute names */
    public String[] getAttributeNames(int nListType)
    {
        AttributeList list = getAttributeList(nListType);
        return list.getVisibleAttributeNames();
    }

    /** @return the category pretty display name */
    public String getDisplayName()
    {
        return m_strDisplayName;
    }
    
    /** @return the category name */
    public String getName()
    {
        return m_strName;
    }

    /**
     * @return the position of this category relative to other cateogires on
     *     the list
     */
    public int getPosition()
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("AttributeCategory::getPosition(), m_nPosition = " + m_nPosition);

        return m_nPosition;
    }

    /** @return true if this category does not have any visible attribute */
    public boolean isEmpty()
    {
        boolean bIsEmpty = false;
        // Only PRIMARY and SECONDARY are counted; ALL is not consulted.
        if (0 == getAttributeList(PRIMARY).getSizeOfVisibleAttributes()
            && 0 == getAttributeList(SECONDARY).getSizeOfVisibleAttributes())
            bIsEmpty = true;

        if (Trace.DOCBASEATTRLIST)
            Trace.println("AttributeCategory::isEmpty() returns = " + bIsEmpty);

        return bIsEmpty;
    }

    /** Sorts the attribute list by position and then display name. */
    public void sort()
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("\nCategory::sort()");

        getAttributeList(PRIMARY).sort();
        getAttributeList(SECONDARY).sort();
        getAttributeList(ALL).sort();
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
        // Same ordering as Attribute: -1 is an undefined position and sorts last, and ties go to
        // the collator on display names. Example: positions 1, -1, 0 sort as 0, 1, -1.
        int nComp = 0;
        // Both of the positions are defined
        if( -1 != nPos1 && -1 != nPos2 )
        {
            nComp = nPos1 == nPos2 ? getCollator().compare(strName1, strName2)
                                 : (nPos1 > nPos2 ? 1 : -1);
        }
        // or both are not defined
        else if( -1 == nPos1 && -1 == nPos2 )
        {
            nComp = getCollator().compare(strName1, strName2);
        }
        // the 1st is undefined but not the other
        else if (-1 == nPos1)
        {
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
     * Replaces the special characters in the category name.
     *
     * @param strCategoryName
     *            the category name
     * @return the category name with special characters replaced
     */
    private String getCategoryName(String strCategoryName)
    {
        return DocbaseAttributeList.replaceSpecialCharInStr(strCategoryName);
    }

    /**
     * @return the collator for sorting strings
     */
    private Collator getCollator()
    {
        if (null == m_collator)
        {
            // The field is transient, so after deserialization the collator is rebuilt here for
            // the current locale.
            m_collator = Collator.getInstance(LocaleService.getLocale());
            // Secondary strength: case differences are ignored.
            m_collator.setStrength(Collator.SECONDARY);
        }
        
        return m_collator;
    }

    private void setAttributeList(AttributeList list, int nListType)
    {
        // An unknown type leaves every list unchanged.
        if (PRIMARY == nListType)
            m_listAttributes = list;
        else if (SECONDARY == nListType)
            m_listMoreAttributes = list;
        else if (ALL == nListType)
            m_listAllAttributes = list;
    }

    /**
     * Sets the position of this category.
     * 
     * @param position The new position
     */
    public void setPosition(int position)
    {
        m_nPosition = position;
    }
}
