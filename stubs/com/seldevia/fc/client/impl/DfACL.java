// Stand-in for the repository client library: an ACL. Entries are kept in r_accessor_name, r_accessor_permit,
// r_accessor_xpermit, r_is_group, r_permit_type (0 access permit, 1 extended permit, 2 application permit,
// 3 access restriction, 4 extended restriction, 5 application restriction, 6 required group, 7 required group set)
// and r_application_permit.
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;

public class DfACL extends DfPersistentObject implements IDfACL
{
    private static final String[] XNAMES = { "execute_proc", "change_location", "change_state", "change_permit",
                                             "change_owner", "delete_object", "change_folder_links" };
    private static final int[] XBITS = { DF_XPERMIT_EXECUTE_PROC, DF_XPERMIT_CHANGE_LOCATION, DF_XPERMIT_CHANGE_STATE,
                                         DF_XPERMIT_CHANGE_PERMIT, DF_XPERMIT_CHANGE_OWNER, DF_XPERMIT_DELETE_OBJECT,
                                         DF_XPERMIT_CHANGE_FOLDER_LINKS };

    public DfACL(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    /** the owner of the ACL (its domain), superusers and sysadmins may change it */
    protected void requirePermit(int level, String what) throws DfException
    {
        if (m_new || repo().isSuperUser(user()))
            return;
        ObjectRecord me = repo().user(user());
        if (me != null && (me.getInt("user_privileges") & Repository.PRIV_SYSADMIN) != 0)
            return;
        if (m_record.getString("owner_name").equals(user()))
            return;
        throw new DfException("DM_ACL_E_NO_PERMISSION", "User " + user() + " may not " + what + " ACL " + m_record.getString("object_name"));
    }

    public String getObjectName() throws DfException { return getString("object_name"); }

    public void setObjectName(String name) throws DfException { setString("object_name", name); }

    public String getDescription() throws DfException { return getString("description"); }

    public void setDescription(String description) throws DfException { setString("description", description); }

    public String getDomain() throws DfException { return getString("owner_name"); }

    /** dm_dbo names the repository owner, whose name is stored (as the repository does) */
    public void setDomain(String domain) throws DfException { setString("owner_name", "dm_dbo".equals(domain) ? repo().ownerName() : domain); }

    public int getACLClass() throws DfException { return getInt("acl_class"); }

    public void setACLClass(int aclClass) throws DfException { setInt("acl_class", aclClass); }

    public boolean isGloballyManaged() throws DfException { return getBoolean("globally_managed"); }

    public int getAccessorCount() throws DfException { return getValueCount("r_accessor_name"); }

    public String getAccessorName(int index) throws DfException { return getRepeatingString("r_accessor_name", index); }

    public int getAccessorPermit(int index) throws DfException { return getRepeatingInt("r_accessor_permit", index); }

    public int getAccessorXPermit(int index) throws DfException { return getRepeatingInt("r_accessor_xpermit", index); }

    public int getAccessorPermitType(int index) throws DfException
    {
        return index < getValueCount("r_permit_type") ? getRepeatingInt("r_permit_type", index) : 0;
    }

    public boolean isGroup(int index) throws DfException { return getRepeatingBoolean("r_is_group", index); }

    /** the index of the entry of an accessor with a permit type, or -1 */
    private int entry(String accessor, int type) throws DfException
    {
        for (int i = 0; i < getAccessorCount(); i++)
            if (getAccessorName(i).equals(accessor) && getAccessorPermitType(i) == type)
                return i;
        return -1;
    }

    /** adds an entry as it is */
    void addEntry(String accessor, int permit, int xpermit, boolean isGroup, int type) throws DfException
    {
        while (getValueCount("r_permit_type") < getAccessorCount())
            appendInt("r_permit_type", 0);
        while (getValueCount("r_application_permit") < getAccessorCount())
            appendString("r_application_permit", "");
        appendString("r_accessor_name", accessor);
        appendInt("r_accessor_permit", permit);
        appendInt("r_accessor_xpermit", xpermit);
        appendBoolean("r_is_group", isGroup);
        appendInt("r_permit_type", type);
        appendString("r_application_permit", "");
    }

    private void removeEntry(int i) throws DfException
    {
        remove("r_accessor_name", i);
        remove("r_accessor_permit", i);
        remove("r_accessor_xpermit", i);
        remove("r_is_group", i);
        if (i < getValueCount("r_permit_type"))
            remove("r_permit_type", i);
        if (i < getValueCount("r_application_permit"))
            remove("r_application_permit", i);
    }

    private boolean isGroupName(String accessor)
    {
        return accessor.equals("dm_world") || accessor.equals("dm_owner") ? false : repo().group(accessor) != null;
    }

    /** the bits of extended permit names; execute_proc and change_location are held when their bit is clear */
    private static int[] xbits(String names)
    {
        int hold = 0, named = 0;
        if (names == null)
            return new int[] { 0, 0 };
        StringTokenizer st = new StringTokenizer(names, ", ");
        while (st.hasMoreTokens())
        {
            String n = st.nextToken().toLowerCase();
            for (int i = 0; i < XNAMES.length; i++)
                if (XNAMES[i].equals(n))
                    named |= XBITS[i];
        }
        return new int[] { named, hold };
    }

    private static int applyGrant(int current, int named)
    {
        int inverted = DF_XPERMIT_EXECUTE_PROC | DF_XPERMIT_CHANGE_LOCATION;
        return (current & ~(named & inverted)) | (named & ~inverted);
    }

    private static int applyRevoke(int current, int named)
    {
        int inverted = DF_XPERMIT_EXECUTE_PROC | DF_XPERMIT_CHANGE_LOCATION;
        return (current | (named & inverted)) & ~(named & ~inverted);
    }

    public int getPermit(String accessorName) throws DfException
    {
        int i = entry(accessorName, 0);
        return i < 0 ? 0 : getAccessorPermit(i);
    }

    public int getXPermit(String accessorName) throws DfException
    {
        int i = entry(accessorName, 0);
        return i < 0 ? 0 : getAccessorXPermit(i);
    }

    public String getXPermitList() throws DfException
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < XNAMES.length; i++)
        {
            if (i > 0)
                b.append(',');
            b.append(XNAMES[i]);
        }
        return b.toString();
    }

    /** the names of the extended permits an entry's bits hold, in capitals as the permit names go */
    private static List<String> xnames(int bits)
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < XNAMES.length; i++)
        {
            boolean held = i < 2 ? (bits & XBITS[i]) == 0 : (bits & XBITS[i]) != 0;
            if (held)
                names.add(XNAMES[i].toUpperCase());
        }
        return names;
    }

    public IDfList getPermissions() throws DfException
    {
        DfList out = new DfList();
        for (int i = 0; i < getAccessorCount(); i++)
        {
            String name = getAccessorName(i);
            int type = getAccessorPermitType(i);
            switch (type)
            {
                case IDfPermit.DF_ACCESS_PERMIT:
                    out.append(new DfPermit(name, type, DfPermit.basicPermitName(getAccessorPermit(i))));
                    for (String x : xnames(getAccessorXPermit(i)))
                        out.append(new DfPermit(name, IDfPermit.DF_EXTENDED_PERMIT, x));
                    break;
                case IDfPermit.DF_ACCESS_RESTRICTION:
                    out.append(new DfPermit(name, type, DfPermit.basicPermitName(getAccessorPermit(i))));
                    break;
                case IDfPermit.DF_EXTENDED_RESTRICTION:
                    for (String x : xnames(getAccessorXPermit(i) ^ (DF_XPERMIT_EXECUTE_PROC | DF_XPERMIT_CHANGE_LOCATION)))
                        out.append(new DfPermit(name, type, x));
                    break;
                case IDfPermit.DF_APPLICATION_PERMIT:
                case IDfPermit.DF_APPLICATION_RESTRICTION:
                    out.append(new DfPermit(name, type, getRepeatingString("r_application_permit", i)));
                    break;
                default:
                    out.append(new DfPermit(name, type, ""));
            }
        }
        return out;
    }

    public void grant(String accessorName, int permit, String extendedPermits) throws DfException
    {
        if (permit < IDfACL.DF_PERMIT_NONE || permit > IDfACL.DF_PERMIT_DELETE)
            throw new DfException("DM_ACL_E_BAD_PERMIT", "Permit " + permit + " is not a basic permit");
        int i = entry(accessorName, 0);
        int named = xbits(extendedPermits)[0];
        if (i < 0)
        {
            addEntry(accessorName, permit, applyGrant(DF_XPERMIT_EXECUTE_PROC | DF_XPERMIT_CHANGE_LOCATION, named) & ~(extendedPermits == null ? DF_XPERMIT_EXECUTE_PROC | DF_XPERMIT_CHANGE_LOCATION : 0),
                isGroupName(accessorName), 0);
        }
        else
        {
            setRepeatingInt("r_accessor_permit", i, permit);
            setRepeatingInt("r_accessor_xpermit", i, applyGrant(getAccessorXPermit(i), named));
        }
    }

    /** revokes extended permits of an accessor, or (extendedPermits null) the accessor's whole entry */
    public void revoke(String accessorName, String extendedPermits) throws DfException
    {
        int i = entry(accessorName, 0);
        if (i < 0)
            return;
        if (extendedPermits == null || extendedPermits.length() == 0)
            removeEntry(i);
        else
            setRepeatingInt("r_accessor_xpermit", i, applyRevoke(getAccessorXPermit(i), xbits(extendedPermits)[0]));
    }

    public void grantPermit(IDfPermit permit) throws DfException
    {
        String name = permit.getAccessorName();
        int type = permit.getPermitType();
        switch (type)
        {
            case IDfPermit.DF_ACCESS_PERMIT:
                grant(name, permit.getPermitValueInt(), null);
                return;
            case IDfPermit.DF_EXTENDED_PERMIT:
            {
                int i = entry(name, 0);
                if (i < 0)
                    grant(name, IDfACL.DF_PERMIT_NONE, permit.getPermitValueString());
                else
                    setRepeatingInt("r_accessor_xpermit", i, applyGrant(getAccessorXPermit(i), xbits(permit.getPermitValueString())[0]));
                return;
            }
            default:
            {
                int i = entry(name, type);
                if (i < 0)
                {
                    addEntry(name, type == IDfPermit.DF_ACCESS_RESTRICTION ? permit.getPermitValueInt() : 0,
                        type == IDfPermit.DF_EXTENDED_RESTRICTION ? xbits(permit.getPermitValueString())[0] : 0,
                        isGroupName(name), type);
                    i = getAccessorCount() - 1;
                }
                else if (type == IDfPermit.DF_ACCESS_RESTRICTION)
                {
                    setRepeatingInt("r_accessor_permit", i, permit.getPermitValueInt());
                }
                else if (type == IDfPermit.DF_EXTENDED_RESTRICTION)
                {
                    setRepeatingInt("r_accessor_xpermit", i, getAccessorXPermit(i) | xbits(permit.getPermitValueString())[0]);
                }
                if (type == IDfPermit.DF_APPLICATION_PERMIT || type == IDfPermit.DF_APPLICATION_RESTRICTION)
                    setRepeatingString("r_application_permit", i, permit.getPermitValueString());
            }
        }
    }

    public void revokePermit(IDfPermit permit) throws DfException
    {
        String name = permit.getAccessorName();
        int type = permit.getPermitType();
        if (type == IDfPermit.DF_EXTENDED_PERMIT)
        {
            revoke(name, permit.getPermitValueString());
            return;
        }
        int i = entry(name, type);
        if (i >= 0)
            removeEntry(i);
    }

    protected void beforeSave() throws DfException
    {
        if (getObjectName().length() == 0)
            throw new DfException("DM_ACL_E_NO_NAME", "An ACL needs a name");
        if (getDomain().length() == 0)
            setDomain(user());
    }
}
