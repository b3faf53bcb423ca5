/*
 * Finds the selected case of an XForms switch. It resolves the owning XForms control and scans the
 * XForms-namespace case descendants of the switch element. It returns the included-form control
 * registered under the id of the first case whose Chiba data child has selected set to true. It
 * returns null when the form, the element or a selected case is missing.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.util.DOMUtility;
import com.seldevia.web.formext.control.xforms.XForms;

import org.chiba.xml.xforms.XFormsElement;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XFormsSwitch extends XFormsControl
{
  public XFormsCase getSelectedCase()
  {
    XForms xforms = (XForms) getForm().getControl(getXFormsId());

    if (xforms != null)
    {
      // get XFormsElement
      XFormsElement xFormsElement = xforms.getXFormsElement(getXFormsElementId());

      if (xFormsElement != null)
      {
        // getElementsByTagNameNS returns all descendants in document order, so cases of nested
        // switches are scanned too.
        NodeList caseList = xFormsElement.getElement().getElementsByTagNameNS("http://www.w3.org/2002/xforms", "case");

        Element caseElement;
        for (int i = 0; i < caseList.getLength(); i++)
        {
          caseElement = (Element) caseList.item(i);
          Element dataElement = DOMUtility.getChild(caseElement, "http://chiba.sourceforge.net/xforms", "data");

          // Boolean.parseBoolean is true only for "true" in any letter case; a missing attribute
          // reads as an empty string and counts as not selected.
          if (dataElement != null && Boolean.parseBoolean(dataElement.getAttributeNS("http://chiba.sourceforge.net/xforms", "selected")))
          {
            XFormsCase formsCase = (XFormsCase) xforms.getIncludedFormsControl(((Element) caseList.item(i)).getAttribute("id"));

            return formsCase;
          }
        }
      }
    }

    return null;
  }
}
