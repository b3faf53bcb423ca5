/*
 * Runs a secure applet's work under the Microsoft JVM permission model: a static table maps
 * privilege names to PermissionID values, and execute asserts the permission for each privilege
 * the applet names before returning the result of its executeImpl.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MicrosoftExecutionMgr extends ExecutionMgr
{
  static
  {
    s_hashPrivileges = new Hashtable();

    // Several names share one PermissionID; for example ReadFile, WriteFile, DeleteFile and
    // FileAccess all map to FILEIO.
    s_hashPrivileges.put("FullSystemAccess", PermissionID.SYSTEM);
    s_hashPrivileges.put("ReadFile", PermissionID.FILEIO);
    s_hashPrivileges.put("WriteFile", PermissionID.FILEIO);
    s_hashPrivileges.put("DeleteFile", PermissionID.FILEIO);
    s_hashPrivileges.put("FileAccess", PermissionID.FILEIO);
    s_hashPrivileges.put("AdminRegistryAccess", PermissionID.REGISTRY);
    s_hashPrivileges.put("StandardRegistryAccess", PermissionID.REGISTRY);
    s_hashPrivileges.put("AcceptNetConnections", PermissionID.NETIO);
    s_hashPrivileges.put("AllowNetConnections", PermissionID.NETIO);
    s_hashPrivileges.put("NativeCodeAccess", PermissionID.SYSTEM);
    s_hashPrivileges.put("ReadProperty", PermissionID.PROPERTY);
    s_hashPrivileges.put("WriteProperty", PermissionID.PROPERTY);
    s_hashPrivileges.put("ExecuteApplications", PermissionID.EXEC);
  }

  public String execute(SecureApplet applet) throws Exception
  {
    Vector vecRequiredPrivileges = applet.getRequiredPrivileges();

    // When the applet lists no privileges, nothing is asserted and executeImpl still runs.
    if (vecRequiredPrivileges != null)
    {
      String strPrivilege = null;
      PermissionID permissionID = null;

      Enumeration enumPrivileges = vecRequiredPrivileges.elements();
      while (enumPrivileges.hasMoreElements())
      {
        strPrivilege = (String) enumPrivileges.nextElement();
        permissionID = (PermissionID) lookupPrivilege(strPrivilege);
        // Names that lookupPrivilege resolves to null are skipped instead of failing.
        if (permissionID != null)
          PolicyEngine.assertPermission(permissionID);
      }
    }

    return applet.executeImpl();
  }
}
