package com.seldevia.webcomponent.library.locations;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.navigation.objectgrid.ObjectGrid;

/**
 * A Locations component that produces a result set containing all
 * of the folders that particular object is linked to (also known as clasic
 * locations).
 *
 *
 * @see ObjectGrid
 */
public class Locations extends ObjectGrid
{
  
	
	private static final String PREF_CLASSIC_LOCATIONS = "application.display.classic_locations_columns";
	/**
   * Standard component onInit.
   *
   * @param arglist  containing the information to initialize the component (IDfId("objectid"))
   */
  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);
  }

  /**
   * Builds the query listing the containing objects and folders of the given object.
   *
   * @param columns additional columns to select
   * @param arglist arguments containing the "objectId"
   * @return the DQL query
   */
  protected String getQuery(String columns, ArgumentList arglist)
  {
    StringBuffer query = new StringBuffer(512);
    // Get all arguments
    String objectId = arglist.get("objectId");
    // verify mandatory arguments exist
    if(objectId == null)
      throw new IllegalArgumentException(getString("MSG_MISSING_MANDATORY_PARAMS"));
    // escape quotes for use inside DQL string literals
    objectId = objectId.replace("'", "''");
    // The first branch lists containing objects of any version of the object's chronicle, limited
    // to containment rows with no version label or a label the object carries; the second lists
    // the folders it is linked to.
    query.append("SELECT DISTINCT r_object_id as sortby,").append(columns).append("r_object_id,object_name,r_link_cnt,")
    	  .append("r_is_virtual_doc,owner_name,r_object_type,a_content_type,r_lock_owner,")
    	  .append("r_content_size,i_is_reference,r_assembled_from_id,r_has_frzn_assembly,")
    	  .append("a_compound_architecture,i_is_replica")
    	  .append(" FROM dm_sysobject WHERE r_object_id_i IN ")
    	  .append("(SELECT all parent_id_i FROM dmr_containment WHERE component_id_i = ")
    	  .append("(SELECT all i_chronicle_id_i FROM dm_sysobject(all) WHERE r_object_id_i = ID('").append(objectId).append("'))")
    	  .append(" AND (version_label is nullstring or (version_label is not nullstring and version_label in ")
    	  .append("(SELECT all r_version_label FROM dm_sysobject(all) WHERE r_object_id_i = ID('").append(objectId).append("'))))) ")
    	  .append("union ")
		      .append("SELECT r_object_id as sortby,").append(columns).append("r_object_id,object_name,r_link_cnt,")
		      .append("r_is_virtual_doc,owner_name,r_object_type,a_content_type,r_lock_owner,")
		      .append("r_content_size,i_is_reference,r_assembled_from_id,r_has_frzn_assembly,")
		      .append("a_compound_architecture,i_is_replica")
		      .append(" FROM dm_folder WHERE r_object_id_i IN ")
		      .append(" (SELECT ALL i_folder_id FROM dm_sysobject (all) WHERE r_object_id_i = ID('")
		      .append(objectId).append("')) ORDER BY 1");
    // Both branches put r_object_id first as sortby so ORDER BY 1 sorts the union by object id.
    return query.toString();
  }

  /**
   * A non-empty columnpreferenceid from the configuration wins; null or empty falls back to the
   * classic locations columns preference.
   */
  protected String getColumnsPreferenceId() {
	  String sDdefaultPreferenceId =	PREF_CLASSIC_LOCATIONS;
	  String columnpreferenceid = lookupString("columnpreferenceid", false);
	  if (columnpreferenceid == null || columnpreferenceid.length() == 0) {
		  return sDdefaultPreferenceId;
	  }
	  return columnpreferenceid;
  }
  
}
