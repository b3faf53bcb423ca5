package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.formext.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of category objects.
 */
/* package */ class AttributeCategoryList
    implements Cloneable, Serializable
{
    // ////////////////////////////////////////////////////////////////////////
    // Instance variables
    // ////////////////////////////////////////////////////////////////////////

    /**
     * all the categories added into this list. Every category should have an
     * unique name
     */
    private List m_listCategories = new ArrayList(31);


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
        // super.clone shares m_listCategories. Replacing it with clones of each category keeps
        // changes made to the copy out of this list.
        AttributeCategoryList clone = (AttributeCategoryList)super.clone();
        // deep copy
        ArrayList arrayList = (ArrayList)m_listCategories;

        List list = new ArrayList(arrayList.size());
        for (int i = 0; i < arrayList.size(); i++)
            list.add((AttributeCategory)((AttributeCategory)(arrayList.get(i))).clone());

        clone.setCategoryList(list);
        return clone;
    }


    // ////////////////////////////////////////////////////////////////////////
    // Getter/Setter methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Sorry, there is not any check for the new category in this method, so you
     * must be carefull. 
     *
     * @param category
     *            the new category added into this list
     */
    public void addCategory(AttributeCategory category)
    {
        // There is no check for null or for a duplicate name. getCategory returns only the first
        // category with a given name.
        m_listCategories.add(category);
    }

    /**
     * @param strCategoryName the unqiue name of the category
     * @return true if the the category name is in the list
     */
    public boolean contains(String strCategoryName)
    {
        boolean bFound = false;
        String strEither = null;

        String[] arrCategories = getCategoryNames();
        for (int i = 0, nSize = arrCategories.length; i < nSize; i++)
        {
            strEither = arrCategories[i];
            if (strEither.equals(strCategoryName))
            {
                bFound = true;
                break;
            }
        }

        if (Trace.DOCBASEATTRLIST)
            Trace.println("AttributeCategoryList::contains(), category= "
                    + strCategoryName + ", contains = " + bFound);

        return bFound;
    }

    /**
     * Get a category object with the specified category name
     *
     * @param strName
     *            the category name
     * @return the category; null if the cateogry name can not be found
     */
    public AttributeCategory getCategory(String strName)
    {
        AttributeCategory category = null;
        for (int i = 0; i < m_listCategories.size(); i++)
        {
            category = (AttributeCategory)m_listCategories.get(i);
            // The first category with a matching name wins.
            if(category.getName().equals(strName))
                break;

            category = null;
        }

        return category;
    }

    /**
     * @return the list of all the categories
     */
    public List getCategories()
    {
        return m_listCategories;
    }

    /**
     * @return the array of all the categories' name
     */
    public String[] getCategoryNames()
    {
        String[] arrNames = null;

        List listCategory = getCategories();
        int nSize = size();
        arrNames = new String[nSize];
        for (int i = 0; i < nSize; i++)
            arrNames[i] = ((AttributeCategory)listCategory.get(i)).getName();

        return arrNames;
    }

    public int size()
    {
        return getCategories().size();
    }

    /**
     * Adds the given category's attributes into the category of the same name
     * in this list, removing duplicates from the other categories. Be
     * sure a category with the same name has already been added into this
     * category list.
     *
     * @param category
     *            the new added category
     * @param bIsSecondary
     *            indicate if adding to the "primary" list or not
     */
    public void removeAndAddAttributeToCategoryList(AttributeCategory category,
            boolean bIsSecondary)
    {
        try
        {
            String strCategoryName = category.getName();
            int nType = bIsSecondary ? AttributeCategory.SECONDARY
                                     : AttributeCategory.PRIMARY;
            // Only the visible attributes of the source category's nType list are taken.
            List listAttrs = category.getAttributeList(nType).getVisibleAttributeObjects();
            // This is null if no category with this name was added, and the next line then throws
            // NullPointerException. That is why the category must be added first.
            AttributeCategory categoryInThis = getCategory(strCategoryName);

            // loop all the attributes in the category
            Attribute attribute = null;
            // Despite its name, this is the nType list of this list's category, not the ALL list.
            AttributeList listAllAttributes = categoryInThis.getAttributeList(nType);
            for (int i = 0; i < listAttrs.size(); i++)
            {
                // A clone is added below, so the source category's Attribute objects are never
                // shared with this list.
                attribute = (Attribute)listAttrs.get(i);

                // Removing first drops the attribute from every other category and from the
                // opposite list here. The contains check then keeps an entry already in the nType
                // list from being added twice.
                String strAttributeName = attribute.getName();

                // remove it if is duplicate
                removeDuplicateAttribute(strCategoryName, bIsSecondary,
                        strAttributeName);

                // add the attribute
                if (!listAllAttributes.contains(strAttributeName))
                    categoryInThis.addAttribute((Attribute)attribute.clone());
            }
        }
        catch(CloneNotSupportedException ex)
        {
            // should not happen
            if (Trace.DOCBASEATTRLIST)
                Trace.println("CloneNotSupportedException!! ");

            ex.printStackTrace();
        }
    }

    /**
     * @param category
     *            the new added category
     * @param bIsSecondary
     *            indicate if adding to the "primary" list or not
     */
    public void removeAttributeInCategory(AttributeCategory category,
            boolean bIsSecondary)
    {
        String strCategoryName = category.getName();
        int nType = bIsSecondary ? AttributeCategory.SECONDARY
                                 : AttributeCategory.PRIMARY;
        // Same cleanup as removeAndAddAttributeToCategoryList, without adding anything back.
        List listAttrs = category.getAttributeList(nType).getVisibleAttributeObjects();
        for (int i = 0; i < listAttrs.size(); i++)
        {
            removeDuplicateAttribute(strCategoryName, bIsSecondary,
                    ((Attribute)listAttrs.get(i)).getName());
        }
    }

    /**
     * @param strName the name of the category that will be removed from list
     */
    public void removeCategory(String strName)
    {
        // Walks backwards so a removal does not shift indices not yet visited. Every category with
        // the name is removed, not just the first.
        for (int i = getCategories().size() - 1; i >= 0; i-- )
        {
            if( ((AttributeCategory)getCategories().get(i))
                    .getName().equals(strName))
            {
                getCategories().remove(i);
                if (Trace.DOCBASEATTRLIST)
                    Trace.println("AttributeCategoryList::removeCategory(), removed "
                            + "strCategoryName = " + strName + ", from index = " + i);
            }
        }
    }

    /**
     * Removes an attribute from the lists of all categories.
     *
     * @param strCategoryName the category that keeps the attribute; in this
     *        category the attribute is removed only from the list it does
     *        not belong to
     * @param bIsSecondary indicate if this attribute belongs to the "primary"
     *        or not in the category
     * @param strAttributeName the name of the duplicate attribute which will be
     *        removed from all the categories
     */
    public void removeDuplicateAttribute(String strCategoryName,
            boolean bIsSecondary, String strAttributeName)
    {
        List listCategories = getCategories();
        int nSize = listCategories.size();
        AttributeCategory category = null;
        for (int i = 0; i < nSize; i++)
        {
            category = (AttributeCategory)listCategories.get(i);
            // Example: ("general", false, "title") drops "title" from general's SECONDARY list and
            // from both lists of every other category.
            if (category.getName().equals(strCategoryName))
            {
                if (bIsSecondary)
                    category.getAttributeList(AttributeCategory.PRIMARY).removeAttribute(strAttributeName);
                else
                    category.getAttributeList(AttributeCategory.SECONDARY).removeAttribute(strAttributeName);
            }
            else
            {
                category.getAttributeList(AttributeCategory.PRIMARY).removeAttribute(strAttributeName);
                category.getAttributeList(AttributeCategory.SECONDARY).removeAttribute(strAttributeName);
            }
        }
    }

    /**
     * Removes all the empty categories
     */
    public void removeEmptyCategories()
    {
        List listCategories = getCategories();
        AttributeCategory category = null;
        // Walks backwards because removeCategory shrinks the list.
        for (int i = listCategories.size() - 1; i >=0; i--)
        {
            category = (AttributeCategory)listCategories.get(i);
            if (category.isEmpty())
            {
                removeCategory(category.getName());
            }
        }
    }

    public void sort()
    {
        if (Trace.DOCBASEATTRLIST)
            Trace.println("\nCategoryList::sort()");

        // Each category's lists are sorted first, then the categories themselves. Collections.sort
        // is stable, so categories that compare equal keep their insertion order.
        for (int i = 0; i < m_listCategories.size(); i++)
            ((AttributeCategory)m_listCategories.get(i)).sort();

        Collections.sort(m_listCategories);
    }


    // ////////////////////////////////////////////////////////////////////////
    // Protected/private helper methods
    // ////////////////////////////////////////////////////////////////////////

    // @see getCategories()
    private void setCategoryList(List categories)
    {
        m_listCategories = categories;
    }
}
