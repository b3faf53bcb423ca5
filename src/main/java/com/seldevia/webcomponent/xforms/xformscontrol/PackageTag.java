/*
 * Tag that creates a Package control and, in place of the usual description, writes a localized
 * label saying whether the package is mandatory or optional.
 */
package com.seldevia.webcomponent.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;

public class PackageTag extends AttachmentSingleTag
{
  protected Class getControlClass()
  {
    return Package.class;
  }

  private boolean m_isMandatory = false;

  public void setIsMandatory(String isMandatory)
  {
    // Only "true" in any letter case makes it mandatory; null or other text leaves it false.
    m_isMandatory = Boolean.valueOf(isMandatory).booleanValue();
  }

  public boolean isMandatory()
  {
    return m_isMandatory;
  }

  //  overridden to provide description  of the Control
  protected void renderDescription(StringBuffer sb)
  {

    // The bundle is built on each render, and the key is chosen by the mandatory flag and looked
    // up for the current locale.
    NlsResourceBundle defResourceBundle = new NlsResourceBundle(
        "com.seldevia.webcomponent.xforms.xformscontrol.PackageNlsProp");
    String strDesc = "";
    if (this.isMandatory())
    {
      strDesc = defResourceBundle.getString("MSG_LABEL_MANDATORY_PACKAGE",
          LocaleService.getLocale());
    }
    else
    {
      strDesc = defResourceBundle.getString("MSG_LABEL_OPTIONAL_PACKAGE",
          LocaleService.getLocale());
    }

    // The label is wrapped in a span styled defaultLabelStyle, preceded by two non-breaking
    // spaces.
    sb.append("<span class='defaultLabelStyle'>&nbsp;&nbsp;");
    sb.append(strDesc);
    sb.append("</span>");
  }
}
