/*
 * Holds the form-side data for rendering preferences in labelled groups: an ordered map from group
 * id to a list of preference ids, plus the id of the PreferenceScope control to use. Group labels
 * are read from the configuration of that scope's user-level preferences component, with a
 * localized message as the fallback. The maximum list length across all groups sets the column
 * count for the matching JSP tag.
 */
package com.seldevia.web.formext.control.preference;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PreferenceDisplayGroups extends Control
{
   /**
    * Keys are group ids and values are Lists of preference id Strings, since getMaximumGroupSize
    * casts each value to List.
    */
   private Map m_mapPreferenceGroups = null;
   private String m_strScopeId = null;

   private NlsResourceBundle m_resourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.preference.PreferenceDisplayGroupsNlsProp");

   private static final String PREF_DISPLAY_GROUPS = "preferencedisplaygroups";
   private static final String PREF_GROUP = "group";
   private static final String LABEL = "label";

   public void setPreferenceGroupsMap(Map preferenceGroupsMap)
   {
      m_mapPreferenceGroups = preferenceGroupsMap;
   }

   public Map getPreferenceGroupsMap()
   {
      // Created lazily as a LinkedHashMap so that groups iterate, and render, in insertion order;
      // a map passed to the setter keeps its own ordering.
      if (m_mapPreferenceGroups == null)
         m_mapPreferenceGroups = new LinkedHashMap();

      return m_mapPreferenceGroups;
   }

   public void setScopeId(String strScopeId)
   {
      m_strScopeId = strScopeId;
   }

   public String getScopeId()
   {
      return m_strScopeId;
   }

   protected String getGroupName(String groupId)
   {
      // This is the result whenever the config has no preferencedisplaygroups element, no matching
      // group or no label under it.
      String groupName = m_resourceBundle.getString("MSG_MISSING_GROUP_LABEL", LocaleService.getLocale());
      String prefShellId = getPreferenceScopeControl().getUserLevelPrefsComponent();
      // For a component id of "prefs" the path becomes
      // "component[id=prefs].preferencedisplaygroups", looked up with an empty Context.
      IConfigElement searchHere = ConfigService.getConfigLookup().lookupElement("component[id=" + prefShellId + "]." + PREF_DISPLAY_GROUPS, new Context());

      if (searchHere != null)
      {
         StringBuffer xpath = new StringBuffer(64);
         // A groupId of "general" yields "group[id=general]", whose label child then supplies the
         // name.
         xpath.append(PREF_GROUP).append("[id=").append(groupId).append("]");
         searchHere = searchHere.getChildElement(xpath.toString());
         if (searchHere != null)
         {
            searchHere = searchHere.getChildElement(LABEL);
            if (searchHere != null)
            {
               groupName = searchHere.getValue();
            }
         }
      }

      return groupName;
   }

   protected int getMaximumGroupSize()
   {
      int maxSize = 0;

      // Returns 0 for an empty map; for groups holding 2, 3 and 1 ids the result is 3. Every value
      // must be a non-null List.
      Iterator iter = getPreferenceGroupsMap().keySet().iterator();
      while (iter.hasNext())
      {
         List preferenceIdList = (List) getPreferenceGroupsMap().get(iter.next());

         if (preferenceIdList.size() > maxSize)
         {
            maxSize = preferenceIdList.size();
         }
      }

      return maxSize;
   }

   private PreferenceScope getPreferenceScopeControl()
   {
      // The scope id must name a PreferenceScope control on the same form, or the cast and later
      // calls cannot work.
      return (PreferenceScope) getForm().getControl(getScopeId(), PreferenceScope.class);
   }
}
