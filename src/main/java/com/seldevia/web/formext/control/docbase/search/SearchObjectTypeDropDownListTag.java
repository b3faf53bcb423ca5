package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;

/**
 * The SearchObjectTypeDropDownListTag is responsible for creating the
 * SearchObjectTypeDropDownList control.
 */
public class SearchObjectTypeDropDownListTag extends SearchDropDownListTag
{
  /**
   *  comma separated list of SysObject types to be displayed in the drop box
   */
  private String m_strIncludetypes;

  public SearchObjectTypeDropDownListTag()
  {
  }

  public void release()
  {
    super.release();
    // Tag instances may be pooled and reused, so the attribute is reset on release.
    m_strIncludetypes = null;
  }

  protected Class getControlClass()
  {
    return SearchObjectTypeDropDownList.class;
  }

  public void setIncludetypes(String strIncludeTypes)
  {
    m_strIncludetypes = strIncludeTypes;
  }

  protected void setControlProperties(Control c)
  {
    super.setControlProperties(c);
    SearchObjectTypeDropDownList dropDownList = (SearchObjectTypeDropDownList) c;
    // Without the attribute the control keeps its default of "dm_sysobject".
    if (m_strIncludetypes != null)
    {
      dropDownList.setIncludeTypes(m_strIncludetypes);
    }    
  }
}
