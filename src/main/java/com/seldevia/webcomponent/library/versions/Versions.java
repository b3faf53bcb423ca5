/*
 * Lists every version of one repository object in a grid. onInit requires an objectId, resolves
 * its chronicle id with a DQL lookup in setChronicleId, runs the inherited grid setup and sorts
 * rows by r_version_label. getQuery then selects the dm_sysobject rows that share that chronicle
 * id, including non-current versions. The folder id from the arguments goes to the clipboard cut
 * handler, and an optional object-name prefix is passed on to each action the grid launches.
 */
package com.seldevia.webcomponent.library.versions;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.CellTemplate;
import com.seldevia.web.formext.clipboard.ClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.navigation.objectgrid.ObjectGrid;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Versions extends ObjectGrid {
   private String m_strChronicleId = null;
   private String m_strFolderId = null;
   private String m_objectNamePrefix = null;
   private static final String PREF_CLASSIC_VERSIONS = "application.display.classic_versions_columns";
   protected static final String PARAM_OBJECTNAMEPREFIX = "objectNamePrefix";

  public void onInit(ArgumentList args) {
      String strObjId = args.get("objectId");
      m_strFolderId = args.get("folderId");

      // Without objectId there is nothing to list, so initialisation stops with an exception
      // before the inherited setup runs.
      if (strObjId == null) {
         throw new IllegalArgumentException(
            getString("MSG_MISSING_MANDATORY_PARAMS"));
      } else {
         m_objectNamePrefix = args.get(PARAM_OBJECTNAMEPREFIX);
         // The lookup runs before super.onInit so that m_strChronicleId, which getQuery reads, is
         // already set when the inherited initialisation runs.
         setChronicleId(strObjId);
         super.onInit(args);
         m_datagrid.getDataProvider().sort("r_version_label", 1, 1);

         getControl("versionlabel", CellTemplate.class).setVisible(false);
      }
   }

   public String getAttributeForViewLink() {
      return "r_version_label";
   }

   public void onaction(ActionControl control, ArgumentList Arglist){
	   // The prefix is added only when one was passed in, so actions receive the same
	   // objectNamePrefix this grid received.
	   if(m_objectNamePrefix !=null) 
			   Arglist.add(PARAM_OBJECTNAMEPREFIX, m_objectNamePrefix);
		   
	   super.onaction(control, Arglist);
   }
   
   public IClipboardCutHandler getClipboardCutHandler(String classId) {
      return new ClipboardCutHandler(this, m_strFolderId);
   }

   /**
    * The (all) qualifier includes non-current versions, so every version in the chronicle is
    * returned; the chronicle id passes through escapeDql before it goes inside the quoted literal.
    */
   protected String getQuery(String strAttributes, ArgumentList arglist) {
     StringBuffer sb = new StringBuffer(256);
     String strQuerySelectedAttrs =
        getAttrsQueryString(buildVisibleAttributeListInQuery(strAttributes));

     //Build and return DFC dql statement.
     sb.append("SELECT ").
        append(strQuerySelectedAttrs).
        append("r_object_id,object_name,r_link_cnt,r_is_virtual_doc,owner_name,r_object_type,a_content_type,r_lock_owner,r_content_size,i_is_reference,r_assembled_from_id,r_has_frzn_assembly,a_compound_architecture,i_is_replica").
        append(" FROM dm_sysobject (all) " +
           "WHERE i_chronicle_id_i ='").
        append(escapeDql(m_strChronicleId)).
        append("' ORDER BY r_modify_date, r_object_id, r_version_label");

     return sb.toString();
   }

   /**
    * Returns the names from a comma-separated list that are not attributes of dm_sysobject,
    * skipping null and empty tokens; a null split result gives an empty set. For example, with
    * "a,b" where only a is a dm_sysobject attribute, the result is {b}.
    */
   protected Set buildVisibleCustomAttributes(String listAttrsString) {
     Set listAttributes = splitTokenSeparatedStrToSet(listAttrsString, ",");
     Set customAttributes = new HashSet(11);
     Set sysAttrs = TypeUtil.getAllAttributes("dm_sysobject");
     Iterator iterator = null;
     String strAttr = null;

     if (listAttributes != null) {
        iterator = listAttributes.iterator();
        while(iterator.hasNext()) {
           strAttr = (String)iterator.next();
           if ((strAttr != null) &&
              (strAttr.length() != 0)) {
              if (!sysAttrs.contains(strAttr)) {
                 customAttributes.add(strAttr);
              }
           }
        }
     }

     return customAttributes;
   }

   /**
    * Looks up the object's i_chronicle_id with a read query and keeps the first row's value; when
    * no row comes back, m_strChronicleId keeps whatever it held before.
    */
   private void setChronicleId(String strObjId) {
     StringBuffer sb = new StringBuffer(128);

     sb.append("SELECT i_chronicle_id FROM dm_sysobject (all) " +
        "WHERE r_object_id_i = '").
        append(escapeDql(strObjId)).append('\'');

     IDfCollection colChronicleId = null;

     try {
        IDfQuery query = DfcUtils.getClientX().getQuery();

        query.setDQL(sb.toString());
        colChronicleId = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

        if (colChronicleId != null) {
           if (colChronicleId.next()) {
              m_strChronicleId = colChronicleId.getString("i_chronicle_id");
           }
        }
     } catch (DfException dfe) {
        // fall back to the selected object's id so that only that object is shown
        m_strChronicleId = strObjId;
     } finally {
        // The collection is closed in finally so it is released whether or not the lookup
        // succeeded.
        try {
           if (colChronicleId != null) {
              colChronicleId.close();
              colChronicleId = null;
           }
        } catch (DfException dfe) {
           // A failure while closing also falls back to the object id, overriding any chronicle id
           // already read.
           m_strChronicleId = strObjId;
        }
     }
   }

   // doubles single quotes so a value can be placed inside a DQL string literal
   private static String escapeDql(String value) {
     // For example it's becomes it''s; null stays null.
     return value == null ? null : value.replace("'", "''");
   }
   
   /**
    * Returns the preference ID to use for column display, falling back to the
    * classic versions columns when none is configured.
    */
   protected String getColumnsPreferenceId () {
	String prefId = lookupString("columnpreferenceid", false);
    if(prefId == null || prefId.length() == 0) {
        prefId = PREF_CLASSIC_VERSIONS; 
    } 
    return prefId;
   }

} //Versions
