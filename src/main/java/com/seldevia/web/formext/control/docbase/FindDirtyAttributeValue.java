/*
 * Collects, during a traversal of form controls, the attribute-value controls bound to a given
 * object string that are enabled and dirty. visit is called once for each control and adds matches
 * to a list created on the first match. getAttributeValues then returns that list, or an empty
 * iterator when nothing matched. setObj changes the target and drops earlier matches, so each
 * traversal can start fresh.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Finds docbase attribute-values bound to an object and returnes the ones that
 * are dirty (have edits)
 */
public class FindDirtyAttributeValue implements IVisitor
{
  public FindDirtyAttributeValue(String strObj)
  {
    setObj(strObj);
  }

  public void setObj(String strObj)
  {
    m_strObj = strObj;
    // Clearing the list here means results from a previous traversal never mix with the new
    // target's.
    m_arrAttributeValues = null;
  }

  /**
   * only populated after {@link #visit(Control)}
   * @return Iterator<DocbaseAttributeValue>
   */
  public Iterator getAttributeValues()
  {
    // With no match yet, or right after setObj, the shared empty-list iterator is returned.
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
      String objectName = attrValue.getObject();
      // The null check comes first so equals is never called on null; disabled or unedited
      // controls are skipped.
      if ( (objectName != null)
          && (attrValue.isEnabled()) && objectName.equals(m_strObj) && attrValue.isDirty())
      {
        if (m_arrAttributeValues == null)
          m_arrAttributeValues = new ArrayList(10);
        m_arrAttributeValues.add(attrValue);
      }
    } else if (c instanceof MultiObjectsDocbaseAttributeValue) {
		MultiObjectsDocbaseAttributeValue attrValue = (MultiObjectsDocbaseAttributeValue) c;
		// Multi-object controls match only when their whole getObjects string equals the target
		// exactly.
		String objArray = attrValue.getObjects();
		if ((objArray != null) && (attrValue.isEnabled())
				&& objArray.equals(m_strObj) && attrValue.isDirty()) {
			if (m_arrAttributeValues == null)
				m_arrAttributeValues = new ArrayList(10);
			m_arrAttributeValues.add(attrValue);
		}
	}
    // Returning true for every control keeps the traversal going over all controls.
    return true;
  }

  private String m_strObj = null;
  private ArrayList m_arrAttributeValues = null;
}
