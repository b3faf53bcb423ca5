/*
 * JSP tag handler that adds one named event argument to the nearest enclosing ControlTag and, when
 * it also sits inside a DatagridRowEventTag, to that tag as well. The value comes from a datafield
 * of the enclosing databound control, else from an NLS string of the form, else from the literal
 * value attribute.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.env.ControlTagSupport;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.databound.CellTemplateTag;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.DatagridRowEventTag;
import com.seldevia.web.form.control.databound.IDataboundControlTag;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

public class ArgumentTag extends ControlTagSupport
{

  public ArgumentTag()
  {
    m_strName = null;
    m_strNlsid = null;
    m_strDatafield = null;
    m_strValue = null;
  }

  public void release()
  {
    m_strName = null;
    m_strNlsid = null;
    m_strDatafield = null;
    m_strValue = null;
  }

  public void setName(String name)
  {
    m_strName = name;
  }

  public void setNlsid(String nlsid)
  {
    m_strNlsid = nlsid;
  }

  public void setDatafield(String datafield)
  {
    m_strDatafield = datafield;
  }

  public void setValue(String value)
  {
    m_strValue = value;
  }

  public int doStartTag()
    throws JspTagException
  {
    // Outside any ControlTag, the tag adds nothing.
    Tag tag = findAncestorWithClass(this, ControlTag.class);
    if(tag != null)
    {
      ControlTag ctrlTag = (ControlTag)tag;
      String eventArgValue = getEventArgValue(ctrlTag);
      // The control tag gets an empty string for a missing value, while the datagrid row tag gets
      // the raw value, which may be null.
      ctrlTag.addEventArg(m_strName, eventArgValue != null ? eventArgValue : "");
      Tag dgTag = findAncestorWithClass(this, DatagridRowEventTag.class);
      if(dgTag != null)
        ((DatagridRowEventTag)dgTag).addEventArg(m_strName, eventArgValue);
    }
    // 1 is EVAL_BODY_INCLUDE, so the body is evaluated; doEndTag returns 6, which is EVAL_PAGE.
    return 1;
  }

  protected String getEventArgValue(ControlTag ctrlTag)
  {
    // A datafield takes precedence over nlsid, which takes precedence over value.
    String strValue = m_strValue;
    if(m_strDatafield != null)
      strValue = resolveDatafield(getDatafield());
    else
    if(m_strNlsid != null)
      strValue = ctrlTag.getForm().getString(m_strNlsid);
    return strValue;
  }

  protected String getDatafield()
  {
    // CURRENT is replaced by the enclosing cell template's current field and written back into the
    // field, so later calls on this instance see the resolved name.
    if(m_strDatafield != null && m_strDatafield.equals("CURRENT"))
    {
      CellTemplateTag tag = (CellTemplateTag)findAncestorWithClass(this, CellTemplateTag.class);
      if(tag != null)
        m_strDatafield = tag.getCurrentField();
    }
    return m_strDatafield;
  }

  public int doEndTag()
    throws JspTagException
  {
    return 6;
  }

  protected String resolveDatafield(String strDatafield)
  {
    String strValue = null;
    DataProvider dataProvider = null;
    Tag tag = findAncestorWithClass(this, IDataboundControlTag.class);
    if(tag != null)
    {
      IDataboundControlTag hlTag = (IDataboundControlTag)tag;
      dataProvider = hlTag.getDataProvider();
      // Stays null when there is no databound ancestor or when its provider lacks the field.
      if(dataProvider.hasDataField(strDatafield))
        strValue = dataProvider.getDataField(strDatafield);
    }
    return strValue;
  }

  protected static final String CURRENT_FIELD = "CURRENT";
  protected String m_strName;
  protected String m_strNlsid;
  protected String m_strDatafield;
  protected String m_strValue;

}
