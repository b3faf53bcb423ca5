/*
 * Serves a type's attributes to a databound grid as an in-memory scrollable result set. The
 * constructor chosen picks the mode: all attributes, or only those whose name starts with a
 * prefix, each optionally limited to non-inherited ones, and initializeAttributeList fills the
 * list once. next and setCursor move the m_nRow cursor; getObject maps a 1-based column id to a
 * column name and getAttributeValue turns that attribute property into a string. sort reorders the
 * same list in place with RowComparator, which compares those same string values.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.admin.object.IDfAttribute;
import com.seldevia.admin.object.IDfTypeEx;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.IDataboundParams;
import com.seldevia.web.form.control.databound.ScrollableResultSet;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

public class TypeResultSet extends ScrollableResultSet
{
  private IDfTypeEx m_typeObject = null;
  private String m_startsWithName = null;
  /**
   * Set by the constructor to JUMP_TO_MODE (0) or SHOW_ALL_MODE (1) and read only by
   * initializeAttributeList.
   */
  private int m_mode = -1;
  private boolean m_bNonInherited = false;
  private ArrayList m_attributeList = null;
  private int m_iteratorIndex = 0;
  private int JUMP_TO_MODE = 0;
  private int SHOW_ALL_MODE = 1;
  /**
   * Starts at -1 so the first next() lands on row 0.
   */
  private int m_nRow = -1;

  public TypeResultSet(IDfTypeEx typeObj, String[] columnNames, boolean booNonInherited)
  {
    super(columnNames);
    this.m_typeObject = typeObj;
    this.m_mode = this.SHOW_ALL_MODE;
    this.m_bNonInherited = booNonInherited;

    initializeAttributeList();
  }

  /**
   * Prefix mode; startsWithName must be non-null whenever the type has attributes, since it is
   * lower-cased for every comparison.
   */
  public TypeResultSet(IDfTypeEx typeObj, String[] columnNames, boolean booNonInherited, String startsWithName)
  {
    super(columnNames);
    this.m_typeObject = typeObj;
    this.m_startsWithName = startsWithName;
    this.m_mode = this.JUMP_TO_MODE;
    this.m_bNonInherited = booNonInherited;

    initializeAttributeList();
  }

  private void initializeAttributeList()
  {
    try
    {
      this.m_attributeList = new ArrayList();
      IDfAttribute attr;
      Enumeration attrList;
      if (this.m_mode == this.SHOW_ALL_MODE)
      {
        attrList = this.m_typeObject.getAllAttributes();

        while (attrList.hasMoreElements())
        {
          attr = (IDfAttribute)attrList.nextElement();

          // With the flag set, only attributes whose isInherited() is false are kept.
          if (this.m_bNonInherited)
          {
            if (!attr.isInherited()) this.m_attributeList.add(attr); 
          }
          else {
            this.m_attributeList.add(attr);
          }
        }
      }
      else if (this.m_typeObject.getAttributesCount() > 0)
      {
        attrList = this.m_typeObject.getAllAttributes();

        while (attrList.hasMoreElements())
        {
          attr = (IDfAttribute)attrList.nextElement();

          // Case-insensitive prefix match, e.g. prefix Obj keeps object_name.
          if (attr.getName().toLowerCase().startsWith(this.m_startsWithName.toLowerCase()))
          {
            if (this.m_bNonInherited)
            {
              if (!attr.isInherited()) this.m_attributeList.add(attr); 
            }
            else {
              this.m_attributeList.add(attr);
            }
          }
        }
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Nothing to release; all rows live in m_attributeList.
   */
  public void close()
  {
  }

  public Object getObject(int columnId)
  {
    // Column ids are 1-based; 0, negatives, ids past the column count, or a cursor past the end
    // give null. At cursor -1, before any next() or setCursor, the list lookup throws
    // IndexOutOfBoundsException.
    if ((columnId <= 0) || (columnId > this.m_columnNames.length) || (this.m_nRow >= this.m_attributeList.size())) {
      return null;
    }
    // Column id 1 reads m_columnNames[0], and so on.
    String attrValue = getAttributeValue((IDfAttribute)this.m_attributeList.get(this.m_nRow), this.m_columnNames[(columnId - 1)]);

    return attrValue;
  }

  public int getResultsCount()
  {
    int iRetCount = 0;

    if (this.m_attributeList != null) iRetCount = this.m_attributeList.size();
    return iRetCount;
  }

  public boolean next()
  {
    this.m_nRow += 1;

    // Returns false once past the end; the cursor keeps advancing, and getObject then returns
    // null.
    return this.m_nRow < this.m_attributeList.size();
  }

  public void setCursor(int nCursor)
  {
    // Values at or above the count are ignored, e.g. with 5 rows setCursor(5) keeps the old
    // position; negative values are accepted.
    if (nCursor < getResultsCount()) this.m_nRow = nCursor;
  }

  public void sort(String strSortColumn, int iSortDirection, int iSortMode)
  {
    RowComparator comparator = new RowComparator(strSortColumn, iSortDirection, iSortMode);
    // The cursor is not reset, so after sorting m_nRow points at whatever attribute now sits at
    // that index.
    Collections.sort(this.m_attributeList, comparator);
  }

  /**
   * Type and size come back as decimal strings, the flags as "true"/"false", and an unknown column
   * name as null.
   */
  private String getAttributeValue(IDfAttribute attrValue, String strColumn) {
    String strResult = null;
    try {
      if (strColumn.equals("attribute_name")) strResult = attrValue.getName();
      else if (strColumn.equals("attribute_type")) strResult = Integer.toString(attrValue.getType());
      else if (strColumn.equals("attribute_size")) strResult = Integer.toString(attrValue.getLength());
      else if (strColumn.equals("attribute_inherited")) {
        if (attrValue.isInherited()) strResult = "true"; else
          strResult = "false";
      }
      else if (strColumn.equals("attribute_repeating")) {
        if (attrValue.isRepeating()) strResult = "true"; else
          strResult = "false";
      }
      else if (strColumn.equals("attribute_full_text")) {
        if (attrValue.isFTIndexed()) strResult = "true"; else {
          strResult = "false";
        }
      }
    }
    catch (DfException e) {
      throw new WrapperRuntimeException(e);
    }

    return strResult;
  }

  private class RowComparator
    implements Comparator, IDataboundParams
  {
    private String m_strColumn = null;
    private int m_iSortDirection = 0;
    private int m_iSortMode = 1;
    private Collator m_collator = null;

    RowComparator(String strSortColumn, int iSortDirection, int iSortMode) {
      this.m_strColumn = strSortColumn;
      this.m_iSortDirection = iSortDirection;
      this.m_iSortMode = iSortMode;

      // Modes 0 and 1 use a collator for the current locale: strength 2 (TERTIARY) in mode 0 also
      // tells case apart, strength 1 (SECONDARY) in mode 1 ignores case but not accents. Other
      // modes get no collator.
      if ((this.m_iSortMode == 1) || (this.m_iSortMode == 0)) {
        this.m_collator = Collator.getInstance(LocaleService.getLocale());
        if (this.m_iSortMode == 0) this.m_collator.setStrength(2);
        else this.m_collator.setStrength(1);
      }
    }

    public int compare(Object o1, Object o2)
    {
      int iRetVal = 0;
      Object oRow1 = getElement(o1, this.m_strColumn);
      Object oRow2 = getElement(o2, this.m_strColumn);

      // Null values compare as empty strings, so they sort ahead of any text under the collator.
      if (oRow1 == null) oRow1 = "";
      if (oRow2 == null) oRow2 = "";

      // Modes other than 0, 1 and 2 leave iRetVal at 0, and since Collections.sort is stable the
      // order stays unchanged.
      if ((this.m_iSortMode == 1) || (this.m_iSortMode == 0)) {
        iRetVal = this.m_collator.compare(oRow1, oRow2);
      }
      else if (this.m_iSortMode == 2) {
        // Mode 2 compares numerically only when both values are Numbers or numeric text; otherwise
        // the pair counts as equal.
        oRow1 = toNumber(oRow1);
        oRow2 = toNumber(oRow2);
        if ((oRow1 instanceof Number) && (oRow2 instanceof Number)) {
          double dRow1 = ((Number)oRow1).doubleValue();
          double dRow2 = ((Number)oRow2).doubleValue();
          // E.g. "10" and "9" compare as 10.0 > 9.0, whereas the collator would put "10" first.
          iRetVal = dRow1 < dRow2 ? -1 : dRow1 > dRow2 ? 1 : 0;
        }

      }

      // Only direction 1 reverses the result; every other value sorts ascending.
      if (this.m_iSortDirection == 1) iRetVal = -iRetVal;

      return iRetVal;
    }

    private Object toNumber(Object o)
    {
      if (o instanceof String) {
        try {
          return Double.valueOf((String)o);
        }
        catch (NumberFormatException e) {
          // Non-numeric text comes back unchanged, so the Number check in compare fails and the
          // pair counts as equal.
          return o;
        }
      }
      return o;
    }

    private Object getElement(Object o, String strCol)
    {
      Object oResult = null;

      // Elements that are not attributes yield null, which compare then treats as an empty string.
      if ((o instanceof IDfAttribute)) {
        IDfAttribute attrValue = (IDfAttribute)o;

        oResult = TypeResultSet.this.getAttributeValue(attrValue, strCol);
      }

      return oResult;
    }
  }
}
