// Stand-in for the repository client library: imports users from a file of "attribute: value" lines (LDIF-like;
// entries are separated by blank lines, "dn:" and unknown attributes are skipped), with defaults for what an
// entry does not say.
package com.seldevia.fc.commands.admin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.impl.DfCollection;
import com.seldevia.fc.client.impl.DfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.fc.repository.AttrData;
import com.seldevia.fc.repository.AttrDef;
import com.seldevia.fc.repository.ResultRows;

public class DfImportUser extends DfAdminCommand
{
    private String m_file;
    private boolean m_overwrite;
    private final Map m_defaults = new LinkedHashMap();
    private IDfId m_aliasSet = DfId.DF_NULLID;
    private String m_aclDomain;
    private String m_aclName;

    public void setFilePath(String path) { m_file = path; }

    public void setOverwriteUser(boolean overwrite) { m_overwrite = overwrite; }

    public void setDefaultDescription(String v) { m_defaults.put("description", v); }

    public void setDefaultUserAddress(String v) { m_defaults.put("user_address", v); }

    public void setDefaultUserSource(int v) { m_defaults.put("user_source", v == 0 ? "" : Integer.toString(v)); }

    public void setDefaultUserOSDomain(String v) { m_defaults.put("user_os_domain", v); }

    public void setDefaultHomeDocbase(String v) { m_defaults.put("home_docbase", v); }

    public void setDefaultGloballyManaged(boolean v) { m_defaults.put("globally_managed", Boolean.valueOf(v)); }

    public void setDefaultDefaultFolder(String v) { m_defaults.put("default_folder", v); }

    public void setDefaultUserGroupName(String v) { m_defaults.put("user_group_name", v); }

    public void setDefaultDefaultACL(String aclName, String domain)
    {
        m_aclName = aclName;
        m_aclDomain = domain;
    }

    public void setDefaultUserDBName(String v) { m_defaults.put("user_db_name", v); }

    public void setDefaultUserPrivileges(int v) { m_defaults.put("user_privileges", Integer.valueOf(v)); }

    public void setDefaultClientCapability(int v) { m_defaults.put("client_capability", Integer.valueOf(v)); }

    public void setDefaultAliasSet(IDfId id) { m_aliasSet = id == null ? DfId.DF_NULLID : id; }

    private List readEntries() throws DfException
    {
        List entries = new ArrayList();
        try
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(m_file), "UTF-8"));
            try
            {
                Map cur = new LinkedHashMap();
                String line;
                while ((line = r.readLine()) != null)
                {
                    line = line.trim();
                    if (line.length() == 0)
                    {
                        if (!cur.isEmpty())
                            entries.add(cur);
                        cur = new LinkedHashMap();
                        continue;
                    }
                    if (line.startsWith("#"))
                        continue;
                    int colon = line.indexOf(':');
                    if (colon <= 0)
                        continue;
                    cur.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                if (!cur.isEmpty())
                    entries.add(cur);
            }
            finally
            {
                r.close();
            }
        }
        catch (IOException e)
        {
            throw new DfException("DM_USER_E_IMPORT_FILE", "Cannot read user file " + m_file + ": " + e.getMessage());
        }
        return entries;
    }

    /** imports the users; the rows tell per user whether it was made, replaced or skipped */
    public IDfCollection execute(IDfSession session) throws DfException
    {
        if (m_file == null)
            throw new DfException("DM_USER_E_IMPORT_FILE", "No user file given");
        List entries = readEntries();
        AttrDef userColumn = new AttrDef("user_name", IDfValue.DF_STRING, false, 0);
        AttrDef resultColumn = new AttrDef("result", IDfValue.DF_STRING, false, 0);
        ResultRows rows = new ResultRows(java.util.Arrays.asList(new AttrDef[] { userColumn, resultColumn }));
        for (int i = 0; i < entries.size(); i++)
        {
            Map e = (Map)entries.get(i);
            String name = (String)e.get("user_name");
            if (name == null)
                name = (String)e.get("cn");
            if (name == null || name.length() == 0)
                continue;
            IDfUser user = session.getUser(name);
            String status;
            if (user != null && !m_overwrite)
            {
                status = "skipped";
            }
            else
            {
                status = user == null ? "created" : "replaced";
                if (user == null)
                {
                    user = (IDfUser)session.newObject("dm_user");
                    user.setUserName(name);
                }
                Map values = new LinkedHashMap(m_defaults);
                values.putAll(e);
                for (java.util.Iterator it = values.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry v = (Map.Entry)it.next();
                    String attr = (String)v.getKey();
                    if (attr.equals("user_name") || attr.equals("cn") || !user.hasAttr(attr) || v.getValue() == null)
                        continue;
                    user.setValue(attr, new com.seldevia.fc.common.DfValue(v.getValue(), user.getAttrDataType(attr)));
                }
                if (user.getUserOSName().length() == 0)
                    user.setUserOSName(name, user.getUserOSDomain());
                if (m_aclName != null && m_aclName.length() > 0)
                {
                    user.setString("acl_name", m_aclName);
                    user.setString("acl_domain", m_aclDomain == null ? "" : m_aclDomain);
                }
                if (!m_aliasSet.isNull())
                    user.setId("alias_set_id", m_aliasSet);
                user.save();
            }
            AttrData row = new AttrData();
            row.define(userColumn);
            row.define(resultColumn);
            row.set("user_name", name);
            row.set("result", status);
            rows.add(row);
        }
        return new DfCollection(rows, DfSession.of(session));
    }
}
