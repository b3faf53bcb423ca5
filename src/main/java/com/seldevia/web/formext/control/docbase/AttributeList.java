package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.formext.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of attribute objects.
 */
/* package */ class AttributeList
    implements Cloneable, Serializable
{
    // ////////////////////////////////////////////////////////////////////////
    // Class constants for mode
    // ////////////////////////////////////////////////////////////////////////

    /** All attributes are visible. */
    public static final int USE_CONFIG = 1;

    /** Only attributes that have a category are visible. */
    public static final int SERVER_51_OR_LESS = 2;

    /** Only attributes that are not hidden are visible. */
    public static final int SERVER_52_OR_ABOVE = 3;

    /**
     * All attributes are visible; used for the lists held by category
     * objects.
     */
    public static final int CATEGORY_STRUCTURE = 4;

    /** Contain the hidden attributes */
     public static final int CONTAIN_HIDDEN_ATTR = 5;

    // ////////////////////////////////////////////////////////////////////////
    // Instance variables
    // ////////////////////////////////////////////////////////////////////////

    /** the list of all the added attribute */
    private List m_listAttributes = new ArrayList(31);

    /** the list of currently visible attribute objects in the category */
    private List m_listVisibleAttrs = null;

    /** the ignore list that the cached "m_listVisibleAttrs" was built with */
    private transient List m_listVisibleIgnoreAttrs = null;
    
    /**
     * Indicate if the attribute objects have been changed. If it is set, then
     * the cached "m_listVisibleAttrs" is rebuilt on the next request.
     */
    private boolean m_bHasAttributeObjectsChanged = false;

    /**
     * reprsents the mode that this object goes through, see the constants for
     * details
     */
    private int m_nMode;


    // ////////////////////////////////////////////////////////////////////////
    // Constructors
    // ////////////////////////////////////////////////////////////////////////

   /**
    * Constructor.
    *
    * @param nMode
    *             one of the mode constants of this class
    */
    public AttributeList(int nMode)
    {
        // The mode decides visibility. USE_CONFIG, CATEGORY_STRUCTURE and CONTAIN_HIDDEN_ATTR show
        // all attributes. SERVER_51_OR_LESS needs a non-empty category. SERVER_52_OR_ABOVE and any
        // other value drop hidden attributes.
        m_nMode = nMode;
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
        // super.clone copies the reference to m_listVisibleAttrs. setAttributeList marks the copy
        // changed, so its first read rebuilds the cache from the cloned attributes instead of
        // returning this list's objects.
        AttributeList clone = (AttributeList)super.clone();

        // deep copy
        ArrayList arrayList = (ArrayList)m_listAttributes;

        List list = new ArrayList(arrayList.size());
        for (int i = 0; i < arrayList.size(); i++)
            list.add((Attribute)((Attribute)(arrayList.get(i))).clone());

        clone.setAttributeList(list);
        return clone;
    }


    // ////////////////////////////////////////////////////////////////////////
    // Getter/Setter methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Adds a new attribute.
     *
     * @param attr the new attribute which will be added
     */
    public void addAttribute(Attribute attr)
    {
        // Marks the visible cache stale. Names are not checked, so the same name can be added
        // twice.
        m_bHasAttributeObjectsChanged = true;
        m_listAttributes.add(attr);
    }

    /**
     * If <code>strAttrName</code> is null, then result is always false.
     *
     * @param strAttrName
     *            the unqiue name of the attribute
     * @return true if the the attirbute name is in the list
     */
    public boolean contains(String strAttrName)
    {
        boolean bFound = false;
        String strEither = null;

        // Only visible attributes are searched, so an attribute filtered out by the mode reports
        // false. A null name never matches because equals(null) is false.
        String[] arrAttributes = getVisibleAttributeNames();
        for (int i = 0, nSize = arrAttributes.length; i < nSize; i++)
        {
            strEither = arrAttributes[i];
            if (strEither.equals(strAttrName))
            {
                bFound = true;
                break;
            }
        }

        if (Trace.DOCBASEATTRLIST)
            Trace.println("AttributeList::contains(), attr = "
                    + strAttrName + ", contains = " + bFound);

        return bFound;
    }

    /**
     * @param strAttrName the name of the attribute
     * @return the attribute; null if the attribute name can not be found
     */
    public Attribute getAttribute(String strAttrName)
    {
        Attribute attrObj = null;
        // Searches all attributes, including ones the mode hides. The first match wins.
        for (int i = 0; i < m_listAttributes.size(); i++)
        {
            attrObj = (Attribute)m_listAttributes.get(i);
            if (attrObj.getName().equals(strAttrName))
                break;

            attrObj = null;
        }

        return attrObj;
    }

    /**
     * @return the mode of this list, which is one of the mode constants of
     *         this class
     */
    public int getMode()
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("AttributeList::getMode() -- " + m_nMode);

        return m_nMode;
    }

    /**
     * @return the number of visible attribute objects in this list
     */
    public int getSizeOfVisibleAttributes()
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("Attribute::getSizeOfVisibleAttributes() -- "
                    + getVisibleAttributeObjects().size());

        return getVisibleAttributeObjects().size();
    }

    /**
     * @return all the visible attribute objects in this list, in the order
     *     they were added.
     */
    public List getVisibleAttributeObjects()
    {
        // An empty ignore list means no attribute is skipped by name.
        return getVisibleAttributeObjects(new ArrayList());
    }
    
    /**
     * Inidcates if the attribute objects have changed.
     * 
     * @return t if the attribute objects are changed; f if attribute objects
     *         haven't been changed.
     */
    public boolean hasAttributeObjectsChanged()
    {
        return m_bHasAttributeObjectsChanged;
    }

    /**
     * Get the names of all the visible attributes.
     *
     * @return List of all the visible attribute names.
     */
    public String[] getVisibleAttributeNames()
    {
        String[] arrNames = null;

        List listAttributes = getVisibleAttributeObjects();
        int nSize = listAttributes.size();
        arrNames = new String[nSize];
        for (int i = 0; i < nSize; i++)
            arrNames[i] = ((Attribute)listAttributes.get(i)).getName();

        return arrNames;
    }

    /**
     * Return true if this object does not have any visible attribute.
     *
     * @return True if no visible attributes, otherwise false.
     */
    public boolean isEmpty()
    {
        boolean bIsEmpty = false;
        if (0 == getSizeOfVisibleAttributes())
            bIsEmpty = true;

        if (Trace.DOCBASEATTRLIST)
            Trace.println("AttributeList::isEmpty() returns = " + bIsEmpty);

        return bIsEmpty;
    }

    /**
     * Removes all the attributes with the given name from this list.
     *
     * @param strAttributeName
     *            the name of the attribute that will be removed from the list
     */
    public void removeAttribute(String strAttributeName)
    {
        //invalidate cache of visible Attributes
        m_bHasAttributeObjectsChanged = true;
        
        // Walks backwards so a removal does not skip the next entry. Every entry with the name is
        // removed.
        for (int i = m_listAttributes.size() - 1; i >= 0; i--)
        {
            if(((Attribute)m_listAttributes.get(i)).getName()
                .equals(strAttributeName))
            {
                m_listAttributes.remove(i);
                if (Trace.DOCBASEATTRLIST)
                    Trace.println("AttributeList::removeAttribute(), removed "
                            + "strAttributeName = " + strAttributeName + ", from index = " + i);
            }
        }
    }

    /** Sorts the attribute list by position and then display name. */
    public void sort()
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("\nAttributeList::sort()");

        Collections.sort(m_listAttributes);
    }

    /**
     * Get the number of visible attributes excluding those in the specified
     * list which contains the to-be-ignored attributes' names.
     *
     * @param listIgnoreAttributes the attributes that should be ignored
     * @return the number of visible attributes in this list
     */
    public int getSizeOfVisibleAttributes(List listIgnoreAttributes)
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("Attribute::getSizeOfVisibleAttributes(listIgnoreAttributes) -- "
                    + getVisibleAttributeObjects(listIgnoreAttributes).size());

        return getVisibleAttributeObjects(listIgnoreAttributes).size();
    }

    /**
     * Finds the visible attributes according to the mode and caches them.
     *
     * @param listIgnoreAttributes
     *            the attributes that should be ignored
     * @return all the visible attributes in this list, in the order they were
     *         added.
     */
    public List getVisibleAttributeObjects(List listIgnoreAttributes)
    {
        if ((null == m_listVisibleAttrs) || hasAttributeObjectsChanged()
            || !listIgnoreAttributes.equals(m_listVisibleIgnoreAttrs))
        {
            // The flag is cleared before the rebuild. The cache then stays in use until
            // addAttribute, removeAttribute, setAttributeList or setMode sets the flag again,
            // or a different ignore list is passed.
            m_bHasAttributeObjectsChanged = false;
            m_listVisibleIgnoreAttrs = new ArrayList(listIgnoreAttributes);
            // rebuild m_listVisibleAttrs and return it
            List listVisibleAttrs = new ArrayList();

            // loop the incoming list for visiable attributes
            // then add them into the according lists
            Attribute each = null;

            // Read once so every attribute in this rebuild is filtered by the same mode.
            int nMode = getMode();

            for (int i = 0; i < m_listAttributes.size(); i++)
            {
                each = (Attribute)m_listAttributes.get(i);
                if (!listIgnoreAttributes.contains(each.getName()))
                {
                    // in these modes all attributes get added in
                    if(nMode == USE_CONFIG ||
                       nMode == AttributeList.CATEGORY_STRUCTURE ||
                       nMode == AttributeList.CONTAIN_HIDDEN_ATTR )
                    {
                        listVisibleAttrs.add(each);
                    }
                    else if(nMode == SERVER_51_OR_LESS)
                    {
                        //Only attribute that has a category should be added to the list
                        String strCategory = each.getCategoryName();
                        // getCategoryName() returns "" when there is no category, so the length
                        // test is what filters here.
                        if(strCategory != null && strCategory.length() > 0)
                            listVisibleAttrs.add(each);
                    }
                    else if (!each.isHidden())
                    {
                        // any other mode: only attributes that are not
                        // hidden get added in
                        listVisibleAttrs.add(each);
                    }
                }
            }

            m_listVisibleAttrs = listVisibleAttrs;
            
            if (Trace.DOCBASEATTRLIST)
            {
                Trace.println("AttributeList::getVisibleAttributeObjects() returns --");

                for (int i = 0; i < listVisibleAttrs.size(); i++)
                    ((Attribute)listVisibleAttrs.get(i)).print();
            }
        }
        // This is the cache itself, so changes a caller makes to it show up in later calls until
        // the next rebuild.
        return m_listVisibleAttrs;
    }


    // ////////////////////////////////////////////////////////////////////////
    // Protected/private helper methods
    // ////////////////////////////////////////////////////////////////////////

    private void setAttributeList(List listAttributes)
    {
        // Marks the list changed so the visible cache is rebuilt from the new list.
        m_bHasAttributeObjectsChanged = true;
        m_listAttributes = listAttributes;
    }

    /**
     * Set the mode of this list, which is one of the mode constants of this
     * class.
     *
     * @param nMode
     *            the list's mode
     */
    public void setMode(int nMode)
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("AttributeList::setMode() -- " + nMode);

        m_bHasAttributeObjectsChanged = true;
        m_nMode = nMode;
    }
}
