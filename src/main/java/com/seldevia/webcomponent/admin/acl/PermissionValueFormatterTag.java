package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * JSP tag that creates a PermissionValueFormatter and passes its type through.
 */
public final class PermissionValueFormatterTag
    extends ValueFormatterTag
{
  public PermissionValueFormatterTag() {
    super();
  }



  /**
   * Must override this method to return the actual class of the control.
   *
   * @return The class
   */
  protected Class getControlClass()
  {
    return PermissionValueFormatter.class;
  }

  /**
   * This tag can be set with datafield=class,prop.access, and this method determines if the
   * class part is something that this tag handles. The declaring class should be the
   * declaring class of the attribute of the tag extension class.
   *
   * @param theClass The class
   * @return true if the tag handles the class
   */
  protected boolean isDatafieldHandlerClass(Class theClass)
  {
    // Only this tag class is accepted, so the check in setControlProperties is always true.
    return theClass.equals(PermissionValueFormatterTag.class);
  }

  public void setType(String strType)
  {
  m_strType = strType;
  }

  public void release()
  {
    super.release();
    m_strType = null;
  }

  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);

        PermissionValueFormatter t = (PermissionValueFormatter)control;

        // A datafield takes precedence over the type attribute; if it resolves to null the type
        // attribute is not used.
        if ((getDatafield() != null) && isDatafieldHandlerClass(PermissionValueFormatterTag.class)) {
            String resolvedType = resolveDatafield(getDatafield());
            if (resolvedType != null)
      t.setType(resolvedType);
        }
    else if (m_strType != null)
    {
      t.setType(m_strType);
    }

  }
  private String m_strType=null;

}
