/*
 * Turns an extended permission mask, given as a decimal string, into the display labels of the
 * rights it grants, joined by HTML line breaks. format parses the value into the permCurrent
 * field, and getPermStringForDisplay reads it back through getPermit, which decodes the bits the
 * same way dmExtendedPermission does.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.form.control.format.ValueFormatter;

public class ExtPermValueFormatter
    extends ValueFormatter
{
  public ExtPermValueFormatter() {
    super();
  }

  //accessor to the object type
  public String getType()
  {
  return m_strType;
  }

  //accessor to the object type
  public void setType(String value)
  {
  m_strType = value;
  }

  /**
   * Synchronized because the parsed mask is kept in a field and read back afterwards; a value that
   * fails to parse leaves the previously held mask in place. Example: "0" yields the
   * execute-procedure and change-location labels separated by "<br>", while "3" yields an empty
   * string.
   */
  public synchronized String format(String value)
  {
  String strConverted = null;
  try{
    permCurrent = Integer.parseInt(value);
    }
  catch(NumberFormatException e){};

    String strNBSP = "&nbsp;";

    strConverted = (String)getPermStringForDisplay();

  return (strConverted);
  }

    public String getPermStringForDisplay()
    {
    String pstring = "";

    // Labels are looked up on the owning form and added in fixed order, from bit 0 up to bit 18.
    if(getPermit(dmExtendedPermission.EXECUTE_PROCEDURE_BIT))
    {
        pstring = appendWithCr(pstring, getForm().getString("MSG_EXECUTE_PROCEDURE"));
    }
    if(getPermit(dmExtendedPermission.CHANGE_LOCATION_BIT))
    {
        pstring = appendWithCr(pstring, getForm().getString("MSG_CHANGE_LOCATION"));
    }
    if(getPermit(dmExtendedPermission.CHANGE_STATE_BIT))
    {
        pstring = appendWithCr(pstring, getForm().getString("MSG_CHANGE_STATE"));
    }
    if(getPermit(dmExtendedPermission.CHANGE_PERMISSIONS_BIT))
    {
        pstring = appendWithCr(pstring, getForm().getString("MSG_CHANGE_PERMISSIONS"));
    }
    if(getPermit(dmExtendedPermission.TAKE_OWNERSHIP_BIT))
    {
        pstring = appendWithCr(pstring, getForm().getString("MSG_TAKE_OWNERSHIP"));
    }

    return pstring;
    }

  protected String appendWithCr(String pstring, String furl)
  {
        // An empty string means nothing has been added yet, so no leading "<br>" is written.
        if(pstring.length() > 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(pstring);
            String cr = "<br>";
            sb.append(cr);
            sb.append(furl);
            return sb.toString();
        }
        else
        {
            return furl;
        }
  }

    /**
     * Bits below 16 are inverted: a set bit 0 or 1 means the right is denied.
     */
    public boolean getPermit(int pos)
    {
        boolean permit=true;
        int mask=(int)1<<pos;
        if ((permCurrent&mask)==0)
        permit=false;
        if(pos < CHANGE_STATE_BIT) //reverse sense!
        {
        return !permit;
        }
        return permit;
    }



  //member vars
  private String m_strType=null;
    public static final int  EXECUTE_PROCEDURE_BIT     = dmExtendedPermission.EXECUTE_PROCEDURE_BIT;   // 2^0
    public static final int  CHANGE_LOCATION_BIT       = dmExtendedPermission.CHANGE_LOCATION_BIT;     // 2^1
    public static final int  CHANGE_STATE_BIT          = dmExtendedPermission.CHANGE_STATE_BIT;  // 2^16
    public static final int  CHANGE_PERMISSIONS_BIT    = dmExtendedPermission.CHANGE_PERMISSIONS_BIT;  // 2^17
    public static final int  TAKE_OWNERSHIP_BIT    = dmExtendedPermission.TAKE_OWNERSHIP_BIT;    // 2^18
    protected int  permCurrent                   = 0;   // current perms
}
