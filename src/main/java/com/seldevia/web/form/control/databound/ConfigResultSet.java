/*
 * Presents the child elements of a configuration element as a two-column result set. The
 * constructor reads every child once into a list of string pairs, and an index cursor then walks
 * that list. Each value comes from a named descendant, or from the child itself when the
 * descendant name is null. It is read from a named attribute, or from the element's own value when
 * the attribute name is null. Callers move with next or setCursor and read columns 1 and 2 through
 * getObject; sort does nothing, so rows keep configuration order.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Iterator;

public class ConfigResultSet extends ScrollableResultSet
{
  public ConfigResultSet (IConfigElement element, String attr1, String childName1,
    String columnName1, String attr2, String childName2, String columnName2)
  {
    // The column names are given in the same order as the values stored at positions 0 and 1 of
    // each row.
    super (new String [] {columnName1, columnName2});
    m_list = new ArrayList ();

    // A null element leaves the list empty, so getResultsCount returns 0 and next returns false at
    // once.
    if (element != null)
    {
      for (Iterator iter = element.getChildElements (); iter.hasNext (); )
      {
        IConfigElement configElement = (IConfigElement) iter.next ();
        String [] values = new String [2];

        IConfigElement prop1 = childName1 != null
                                 ? configElement.getDescendantElement (childName1)
                                 : configElement;
        IConfigElement prop2 = childName2 != null
                                 ? configElement.getDescendantElement (childName2)
                                 : configElement;

        values [0] = attr1 != null
                      ? prop1.getAttributeValue (attr1)
                      : prop1.getValue ();
        values [1] = attr2 != null
                      ? prop2.getAttributeValue (attr2)
                      : prop2.getValue ();
        m_list.add (values);

      }
    }
  }

  public void close ()
  {
  }

  public void setCursor (int row)
  {
    // A row at or past the end is ignored and the cursor stays where it was.
    if (row < m_list.size ())
      m_row = row;
  }

  public int getResultsCount ()
  {
    return m_list.size ();
  }

  public Object getObject (int columnIndex)
  {
    String ret = null;
    // The cursor is -1 before the first next call and after the last one, and getObject then
    // returns null. Columns are 1-based, and any index other than 1 or 2 also yields null.
    if (m_row > -1 && m_row < m_list.size ())
    {
      switch (columnIndex)
      {
        case 1:
          ret = ((String [])m_list.get (m_row)) [0];
          break;
        case 2:
          ret = ((String [])m_list.get (m_row)) [1];
          break;
      }
    }
    return ret;
  }

  public boolean next ()
  {
    // With two rows the cursor moves -1 to 0 (true), then 0 to 1 (true); the third call finds 1 <
    // 1 false and resets it to -1. On an empty list the first call returns false.
    boolean hasNext = m_row < (m_list.size () - 1);
    m_row++;
    if (!hasNext) m_row = -1;
    return hasNext;
  }

  public void sort (String sortColumnName, int sortDir, int sortMode)
  {
    // sort order is determined by configuration
  }

  private ArrayList m_list = null;
  private int       m_row = -1;
}
