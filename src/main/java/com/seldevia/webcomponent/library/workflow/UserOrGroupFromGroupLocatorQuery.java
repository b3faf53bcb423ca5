package com.seldevia.webcomponent.library.workflow;

import com.seldevia.fc.common.DfUtil;
import com.seldevia.webcomponent.library.locator.ActiveUserOrGroupLocatorQuery;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class UserOrGroupFromGroupLocatorQuery extends ActiveUserOrGroupLocatorQuery
{
   private List m_groupNames;

   protected static final String DM_WORLD_GROUP = "dm_world";

   public void setGroupName(String groupName)
   {
      // Replaces any earlier list with an immutable one-element list.
      m_groupNames = Collections.singletonList(groupName);
   }

   public void setGroupNames(List groupNames)
   {
      // Copies the list, so later changes to the caller's list do not change this query.
      m_groupNames = new Vector(groupNames);
   }

    protected String getRootViewStatement()
    {
       // we use container view statement here just to ensure the correct default filter 
       // is applied to root list. similarly for flat list
       if(isFlatListEnabled())
       {
          return super.getRootViewStatement();
       }
       else
       {
          return super.getContainerViewStatement();
       }
    }

    /**
     * @return either container statement or root statement depending on the parent group
     * If the parent group is dm_world, display top level groups
     * If the parent group is a group under dm_world, 
     * display groups and users who are members of the parent group
     */
    protected String getViewStatement()
    {
       // Null, empty or any list holding exactly "dm_world" shows top-level groups. This test is
       // case-sensitive and checks every element, not only the first.
       if (m_groupNames == null || m_groupNames.size() <= 0 || m_groupNames.contains(DM_WORLD_GROUP))
       {
          return super.getRootViewStatement();
       }
       else
       {
          return super.getContainerViewStatement();
       }
    }
   
    protected String getGroupBaseExpression()
    {
       // Requires m_groupNames to be set and non-empty. Only the first name decides between the
       // plain and the membership form.
       String groupName = (String) m_groupNames.get(0);
       if (groupName == null || groupName.length() == 0)
       {
           return getGroupNameExpression("a");
       }
       else
       {
           String groupNameExpression = getGroupNameExpression("b");
           // DQL binds AND before OR. A row matches if it is one of the named groups, or if it is
           // listed in groups_names of one of them, so direct members are included.
           return "exists (select * from dm_group b where " + groupNameExpression + " and b.group_name= a.group_name or " + groupNameExpression + " and any b.groups_names = a.group_name)";
       }        
    }

    protected String getGroupNameExpression(String alias)
    {
       StringBuffer expression = new StringBuffer();
       StringBuffer groupNames = new StringBuffer();
       // A group name entered by the user replaces the whole list.
       String enteredGroupName = getGroupName();
       if (enteredGroupName != null && enteredGroupName.length() != 0)
       {
          groupNames.append("'");
          groupNames.append(DfUtil.escapeQuotedString(enteredGroupName));
          groupNames.append("'"); 
       }
       else
       {
          // Example: names g1 and g2 with alias "b" give "b.group_name in ('g1','g2')". Each name
          // is escaped with DfUtil.escapeQuotedString before it is quoted.
          groupNames.append("'");
          // Note: we need to do this because for the first string, we cant insert ","
          groupNames.append(DfUtil.escapeQuotedString((String) m_groupNames.get(0)));
          groupNames.append("'");

          int count = m_groupNames.size();
          for (int i = 1; i < count; i++)
          {
             groupNames.append(",'");
             groupNames.append(DfUtil.escapeQuotedString((String) m_groupNames.get(i)));
             groupNames.append("'");
          }
       }
       // A null or empty alias leaves group_name unqualified.
       if (alias != null && alias.length() != 0)
       {
          expression.append(alias);
          expression.append(".");
       }
       expression.append("group_name in (" + groupNames + ")");
       return expression.toString();
    }
}
