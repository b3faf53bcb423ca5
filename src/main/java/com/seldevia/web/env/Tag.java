package com.seldevia.web.env;

import com.seldevia.web.util.WDKStringBuffer;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A tag with a name and a set of attributes.
 * A sample tag looks like: &lt;TAG attr1=val1 attr2=val2&gt;.
 */
public final class Tag
{
  private HashMap m_hashAttributes = new HashMap();
  private String m_strName;
  private WDKStringBuffer m_bufTag = new WDKStringBuffer(64);

  /**
   * Clears the tag contents and puts all attributes into the attribute pool for
   * re-use.
   */
  public void release()
  {
    m_strName = null;

    // Every attribute goes back to the pool, so callers must not keep Attribute references from
    // this tag after release.
    Iterator it = m_hashAttributes.values().iterator();

    while (it.hasNext())
      AttributePool.putbackAttribute((Attribute) it.next());

    m_hashAttributes.clear();
    m_bufTag.clear();
  }

  /**
   * Retrieves the tag name.
   *
   * @return String, the name of the tag.
   */
  public String getName()
  {
    return m_strName;
  }

  /**
   * sets the tag name.
   *
   * @param strName String
   */
  public void setName(String strName)
  {
    m_strName = strName;
  }

  /**
   * Associates an attribute with this tag. Note: This Attribute
   * should be put back into the AttributePool when it is no longer
   * needed.
   *
   * @param strKey String, the key name to associate with.
   * @param attr Attribute to put into the tag
   */
  public void setAttribute(String strKey, Attribute attr)
  {
    m_hashAttributes.put(strKey, attr);
  }

  /**
   * Returns an attribute given a key name.
   *
   * @param strKey String The key to look for.
   * @return Attribute The result, or NULL if the key was not found.
   */
  public Attribute getAttribute(String strKey)
  {
    return (Attribute) m_hashAttributes.get(strKey);
  }

  /**
   * Returns the exact String that makes up the tag in the html page.
   *
   * @return String The tag.
   */
  public String toString()
  {
    // The shared buffer is cleared and refilled on each call, so concurrent calls on one tag would
    // mix their output. Attributes come out in HashMap order, not in the order they were set.
    m_bufTag.clear();
    m_bufTag.append("<");
    m_bufTag.append(m_strName);

    Iterator it = m_hashAttributes.values().iterator();

    while (it.hasNext())
    {
      m_bufTag.append(" ");
      m_bufTag.append(it.next().toString());
    }

    m_bufTag.append(">");
    return m_bufTag.toString();
  }
}
