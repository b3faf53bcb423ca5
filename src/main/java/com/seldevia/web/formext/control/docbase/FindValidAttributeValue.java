package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Finds docbase attribute-values bound to an object and returnes the ones whose
 * attributes exist for that object.
 */
public class FindValidAttributeValue implements IVisitor
{
  public FindValidAttributeValue(String strObj)
  { setObj(strObj); }

  public void setObj(String strObj)
  {
    m_strObj = strObj;
    // Resetting the results lets a reused visitor start empty for the new object.
    m_arrAttributeValues = null;
  }

  /**
   * only populated after {@link #visit(Control)}
   * @return Iterator<DocbaseAttributeValue>
   */
  public Iterator getAttributeValues()
  {
    Iterator itFields = Collections.EMPTY_LIST.iterator();
    if (m_arrAttributeValues != null)
      itFields = m_arrAttributeValues.iterator();

    return itFields;
  }

  /**
   * @return true to force traversal of all Controls
   */
  public boolean visit(Control c)
  {
    if (c instanceof DocbaseAttributeValue)
    {
      DocbaseAttributeValue attrValue = (DocbaseAttributeValue)c;
      // getObject() is called directly, so every DocbaseAttributeValue visited needs an object
      // set. Only single-object values whose attribute exists are collected.
      if (attrValue.getObject().equals(m_strObj) && attrValue.isAttributeExists())
      {
        if (m_arrAttributeValues == null)
          m_arrAttributeValues = new ArrayList(10);
        m_arrAttributeValues.add(attrValue);
      }
    }
    return true;
  }

  private String m_strObj = null;
  private ArrayList m_arrAttributeValues = null;
}
