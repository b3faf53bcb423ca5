/*
 * Resolves the "user" scope to the current session's username, but only when that name was first
 * registered through onAddScopeValues. All instances share one static set of registered names, so
 * names added once match for every later lookup. Unregistered or absent users resolve to null, and
 * there are no parent or alias values.
 */
package com.seldevia.web.formext.config;

import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class defines the scope "user"
 */
public class UserQualifier
   implements IQualifier, IInquisitiveQualifier
{
   public String[] getContextNames()
   {
      return CONTEXT_NAMES;
   }

   public String getScopeName()
   {
      return USER;
   }

   public String getScopeValue(QualifierContext context)
   {
      String scopeValue = null;
      String curUserName = SessionManagerHttpBinding.getUsername();

      if (curUserName != null)
         scopeValue = g_configuredUserNames.contains(curUserName) ? curUserName
                                                                  : null;

      // Commas are doubled, so a registered name "a,b" is returned as "a,,b".
      if ((scopeValue != null) && (scopeValue.indexOf(",") != -1))
         scopeValue = StringUtil.replace(scopeValue, ",", ",,");

      return scopeValue;
   }

   public String getParentScopeValue(String strScopeValue)
   {
      return null;
   }

   public String[] getAliasScopeValues(String strScopeValue)
   {
      return null;
   }

   public void onAddScopeValues(List scopeValues)
   {
      g_configuredUserNames.addAll(scopeValues);
   }

   /**
    * Within this class the set only grows; nothing removes names from it.
    */
   private static Set<String> g_configuredUserNames = new HashSet<String>();
   private static final String USER = "user";
   private static final String[] CONTEXT_NAMES = { USER };
}
