// Stand-in for the repository client library: one ACL entry (accessor, permit type, value).
package com.seldevia.fc.client;

public interface IDfPermit
{
    public static final int DF_ACCESS_PERMIT = 0;
    public static final int DF_EXTENDED_PERMIT = 1;
    public static final int DF_APPLICATION_PERMIT = 2;
    public static final int DF_ACCESS_RESTRICTION = 3;
    public static final int DF_EXTENDED_RESTRICTION = 4;
    public static final int DF_APPLICATION_RESTRICTION = 5;
    public static final int DF_REQUIRED_GROUP = 6;
    public static final int DF_REQUIRED_GROUP_SET = 7;

    public static final String DF_ACCESS_PERMIT_STR = "AccessPermit";
    public static final String DF_EXTENDED_PERMIT_STR = "ExtendedPermit";
    public static final String DF_APPLICATION_PERMIT_STR = "ApplicationPermit";
    public static final String DF_ACCESS_RESTRICTION_STR = "AccessRestriction";
    public static final String DF_EXTENDED_RESTRICTION_STR = "ExtendedRestriction";
    public static final String DF_APPLICATION_RESTRICTION_STR = "ApplicationRestriction";
    public static final String DF_REQUIRED_GROUP_STR = "RequiredGroup";
    public static final String DF_REQUIRED_GROUP_SET_STR = "RequiredGroupSet";

    public String getAccessorName();

    public void setAccessorName(String name);

    public int getPermitType();

    public void setPermitType(int type);

    /** the value: a basic permit name (NONE..DELETE) or extended/application permit names */
    public String getPermitValueString();

    public int getPermitValueInt();

    public void setPermitValue(String value);
}
