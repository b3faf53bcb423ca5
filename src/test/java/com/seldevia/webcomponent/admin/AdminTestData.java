package com.seldevia.webcomponent.admin;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Users and groups made by dmadmin for the administration screens' tests, and the OK of their property sheets. */
public final class AdminTestData
{
   private AdminTestData()
   {
   }

   public static IDfSession admin() throws DfException
   {
      // A new session on the repository "main" as dmadmin; the caller owns it.
      return DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("dmadmin", "dmadmin"));
   }

   public static IDfUser user(IDfSession admin, String name) throws DfException
   {
      IDfUser user = (IDfUser)admin.newObject("dm_user");
      user.setUserName(name);
      user.save();
      return user;
   }

   public static IDfGroup group(IDfSession admin, String name, String groupClass, String... members) throws DfException
   {
      IDfGroup group = (IDfGroup)admin.newObject("dm_group");
      group.setGroupName(name);
      // A null class leaves the group class as newObject set it.
      if (groupClass != null)
         group.setGroupClass(groupClass);
      for (String member : members)
      {
         // A member that names an existing group joins as a group; any other name is added as a
         // user.
         if (admin.getGroup(member) != null)
            group.addGroup(member);
         else
            group.addUser(member);
      }
      group.save();
      return group;
   }

   /** The rows of a screen's result set, each the given columns joined by "|". */
   public static List<String> rows(ResultSet rs, int... columns) throws SQLException
   {
      List<String> rows = new ArrayList<String>();
      while (rs.next())
      {
         StringBuilder row = new StringBuilder();
         for (int i = 0; i < columns.length; i++)
            row.append(i == 0 ? "" : "|").append(rs.getObject(columns[i]));
         rows.add(row.toString());
      }
      rs.close();
      return rows;
   }

   /** The OK of an administration property sheet (AdminPropertyContainer) with the fields (full names, value, ...); returns the page reached. */
   public static HttpResponse<String> ok(WebAppTestServer.Client admin, HttpResponse<String> sheet, String... fields) throws Exception
   {
      // The fields are name/value pairs, sent with the container's onOk through its OK button.
      return admin.submitIncluded(sheet, "AdminPropertyContainer_ok_0", "AdminPropertyContainer_0", "onOk", fields);
   }
}
