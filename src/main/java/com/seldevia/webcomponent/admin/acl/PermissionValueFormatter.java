/*
 * Maps a basic permission level code, given as a decimal string, to its display label from the
 * owning form, using the same 1 to 7 codes as AddAccessor.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.form.control.format.ValueFormatter;

public class PermissionValueFormatter
    extends ValueFormatter
{
  public PermissionValueFormatter() {
    super();
  }

  //accessor to the object type
  public String getType()
  {
  return m_strType;
  }

  //accessor to the object type
  public void setType(String strType)
  {
  m_strType = strType;
  }

  public synchronized String format(String strPermit)
  {
  String strConverted = null;
  // Starts at 1, so an unparsable or null value shows the "none" label, while a number outside 1
  // to 7 falls to the default case: "6" shows MSG_WRITE, "9" shows MSG_UNKNOWN.
  int nPermit = 1;
  try{
    nPermit = Integer.parseInt(strPermit);
    }
  catch(NumberFormatException e){};

    String strNbsp = "&nbsp;";

    switch(nPermit)
  {
    case 1:
      strConverted = getForm().getString("MSG_NONE");
      break;
    case 2:
      strConverted = getForm().getString("MSG_BROWSE");
      break;
    case 3:
      strConverted = getForm().getString("MSG_READ");
      break;
    case 4:
      strConverted = getForm().getString("MSG_RELATE");
      break;
    case 5:
      strConverted = getForm().getString("MSG_VERSION");
      break;
    case 6:
      strConverted = getForm().getString("MSG_WRITE");
      break;
    case 7:
      strConverted = getForm().getString("MSG_DELETE");
      break;
    default:
      strConverted =  getForm().getString("MSG_UNKNOWN");
      break;
  }
  return (strConverted);
  }

  private String m_strType=null;
}
