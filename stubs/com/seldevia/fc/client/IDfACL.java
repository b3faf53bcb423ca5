// Stand-in for the repository client library: an access control list (dm_acl): accessors with basic permits
// (none .. delete) and extended permits.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfACL extends IDfPersistentObject
{
    public static final int DF_PERMIT_NONE = 1;
    public static final int DF_PERMIT_BROWSE = 2;
    public static final int DF_PERMIT_READ = 3;
    public static final int DF_PERMIT_RELATE = 4;
    public static final int DF_PERMIT_VERSION = 5;
    public static final int DF_PERMIT_WRITE = 6;
    public static final int DF_PERMIT_DELETE = 7;

    public static final String DF_PERMIT_NONE_STR = "NONE";
    public static final String DF_PERMIT_BROWSE_STR = "BROWSE";
    public static final String DF_PERMIT_READ_STR = "READ";
    public static final String DF_PERMIT_RELATE_STR = "RELATE";
    public static final String DF_PERMIT_VERSION_STR = "VERSION";
    public static final String DF_PERMIT_WRITE_STR = "WRITE";
    public static final String DF_PERMIT_DELETE_STR = "DELETE";

    /* extended permit bits; execute_proc and change_location are held when their bit is clear */
    public static final int DF_XPERMIT_EXECUTE_PROC = 0x1;
    public static final int DF_XPERMIT_CHANGE_LOCATION = 0x2;
    public static final int DF_XPERMIT_CHANGE_STATE = 0x10000;
    public static final int DF_XPERMIT_CHANGE_PERMIT = 0x20000;
    public static final int DF_XPERMIT_CHANGE_OWNER = 0x40000;
    public static final int DF_XPERMIT_DELETE_OBJECT = 0x80000;
    public static final int DF_XPERMIT_CHANGE_FOLDER_LINKS = 0x100000;

    public String getObjectName() throws DfException;

    public void setObjectName(String name) throws DfException;

    public String getDescription() throws DfException;

    public void setDescription(String description) throws DfException;

    public String getDomain() throws DfException;

    public void setDomain(String domain) throws DfException;

    public int getACLClass() throws DfException;

    public void setACLClass(int aclClass) throws DfException;

    public boolean isGloballyManaged() throws DfException;

    public int getAccessorCount() throws DfException;

    public String getAccessorName(int index) throws DfException;

    public int getAccessorPermit(int index) throws DfException;

    public int getAccessorXPermit(int index) throws DfException;

    public int getAccessorPermitType(int index) throws DfException;

    public boolean isGroup(int index) throws DfException;

    /** the basic permit of an accessor's entry (0 if none) */
    public int getPermit(String accessorName) throws DfException;

    /** the extended permit bits of an accessor's entry */
    public int getXPermit(String accessorName) throws DfException;

    /** all extended permit names, comma separated */
    public String getXPermitList() throws DfException;

    /** the entries as IDfPermit objects */
    public IDfList getPermissions() throws DfException;

    public void grant(String accessorName, int permit, String extendedPermits) throws DfException;

    public void revoke(String accessorName, String extendedPermits) throws DfException;

    public void grantPermit(IDfPermit permit) throws DfException;

    public void revokePermit(IDfPermit permit) throws DfException;
}
