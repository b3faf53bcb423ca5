/*
 * Holds an extended permission mask as one int and reads or writes individual rights by bit
 * position. Positions 0 and 1 (execute procedure, change location) are stored inverted, so a
 * cleared bit grants the right, while positions 16 to 18 are set to grant. getPermit and setPermit
 * both apply that inversion, so callers work purely in granted or not-granted terms;
 * getPermissions exposes the raw mask.
 */
package com.seldevia.webcomponent.admin.acl;

public class dmExtendedPermission {

        public static final int  EXECUTE_PROCEDURE_BIT     = 0;   // 2^0
    public static final int  CHANGE_LOCATION_BIT       = 1;   // 2^1
    public static final int  CHANGE_STATE_BIT          = 16;  // 2^16
    public static final int  CHANGE_PERMISSIONS_BIT    = 17;  // 2^17
    public static final int  TAKE_OWNERSHIP_BIT        = 18;  // 2^18

    public static final java.lang.String EXECUTE_PROCEDURE = "execute_proc";
    public static final java.lang.String CHANGE_LOCATION = "change_location";
    public static final java.lang.String CHANGE_STATE = "change_state";
    public static final java.lang.String CHANGE_PERMISSIONS = "change_permit";
    public static final java.lang.String TAKE_OWNERSHIP = "change_owner";


    //compares two perm objects to each other
    public boolean isEqual(dmExtendedPermission otherperm)
    {
        // Compares the raw masks, so two objects are equal exactly when every bit matches,
        // including bits no getter reads.
        if(permCurrent==otherperm.permCurrent)
        {
            return true;
        }
        return false;
    }

    //retrieve a particular permit
    public boolean getPermit(int permit_bitpos)
    {
        boolean permit=true;
        int mask=(int)1<<permit_bitpos;
        if ((permCurrent&mask)==0)
        {
            permit=false;
        }

        // Example: a mask of 0 reports execute procedure and change location as granted and the
        // three high rights as not granted.
        if(permit_bitpos < CHANGE_STATE_BIT) //reverse sense!
        {
            return !permit;
        }
        return permit;
    }

    public int getPermissions()
    {
    return permCurrent;
    }

  //set a particular permit
    public void setPermit(boolean set, int permit_bitpos)
    {
    // Flipping set here mirrors the inversion in getPermit, so setPermit(true, 0) clears bit 0 and
    // getPermit(0) then returns true.
    if(permit_bitpos < CHANGE_STATE_BIT)
    {
            set = !set;
    }
        int mask=(int)1 << permit_bitpos;
        if (set)
        {
            permCurrent|=mask;
        }
        else
        {
            permCurrent&=(~mask);
        }
    }

    /**
     * Returns the granted names joined by commas in bit order, or null when none is granted; mask
     * 0 gives "execute_proc,change_location".
     */
    public String getPermissionsAsString()
    {
    StringBuffer perms = new StringBuffer();
    if(getPermit(EXECUTE_PROCEDURE_BIT))
    {
        appendComma(perms, EXECUTE_PROCEDURE);
    }
    if(getPermit(CHANGE_LOCATION_BIT))
    {
        appendComma(perms, CHANGE_LOCATION);
    }
    if(getPermit(CHANGE_STATE_BIT))
    {
        appendComma(perms, CHANGE_STATE);
    }
    if(getPermit(CHANGE_PERMISSIONS_BIT))
    {
        appendComma(perms, CHANGE_PERMISSIONS);
    }
    if(getPermit(TAKE_OWNERSHIP_BIT))
    {
        appendComma(perms, TAKE_OWNERSHIP);
    }
    if(perms.length() > 0)
    {
        return perms.toString();
    }
    return null;
    }

  private void appendComma(StringBuffer sb, String permitName)
  {
        if(sb!=null)
        {
            if(sb.length() >0) sb.append(",");
            sb.append(permitName);
        }
  }

    protected String appendWithCr(String pstring, String furl)
  {
        // An empty first string is returned as the second alone, so no leading "<br>" appears.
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

  public dmExtendedPermission(int initVal){
    super();
    permCurrent = initVal;
  }

  public Object clone() throws CloneNotSupportedException {
    return (super.clone());
        }

    protected int  permCurrent                   = 0;   // current perms
}
