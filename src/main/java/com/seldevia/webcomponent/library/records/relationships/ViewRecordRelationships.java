/*
 * Lists the record relationships whose parent is the current object and removes the chosen ones
 * after the user confirms. getTableResultSet joins rm_record_rel with dm_sysobject for the
 * configured columns and appends each row's version labels and relationship type label. onaction
 * gathers the rm_record_rel ids for the selected or clicked rows into removableRelationshipIDfIds
 * and opens a nested prompt with this component as its listener. onReturn then destroys those
 * relations on ok and reloads the grid, so the list filled in onaction is what the later onReturn
 * acts on.
 */
package com.seldevia.webcomponent.library.records.relationships;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.IRecordRelation;
import com.seldevia.records.util.DataDictionaryUtil;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.records.util.StringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.records.navigation.RecordGrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewRecordRelationships extends RecordGrid implements
      IReturnListener {
   public ViewRecordRelationships() {
      super();
   }

   public static final String IS_RECORD_RELATIONSHIP_ARGUMENT_NAME = "isRecordRelationship";

   public static final String RECORD_RELATIONSHIP_TYPE_ARGUMENT_NAME = "recordRelationshipType";

   public static final String DD_RECORD_RELATIONSHIP_TYPE_ARGUMENT_NAME = "DD_relationship_type";

   public static final String REMOVE_RECORD_RELATIONSHIP_ACTION_ID = "removerecordrelationships";

   /**
    * Only the ok button removes the gathered ids and reloads the grid; any other choice leaves the
    * list and the grid unchanged.
    */
   public void onReturn(Form form, Map returnArgs) {
      Object buttonChoice = returnArgs.get("button");
      if (buttonChoice.equals("ok")) {
         removeRecordRelationshipsFromObject();
         this.updateDataGrid();
      }
   }

   public void onRefreshData() {
      this.updateDataGrid();
   }

   /**
    * The result set's columns cover all visible and hidden attributes, but the query selects only
    * the repository ones; the two computed values appended to each row make up the difference.
    */
   protected TableResultSet getTableResultSet() throws DfException {
      TableResultSet resultSet = new TableResultSet(getReadConfigHelper()
            .getAllVisibleAndHiddenAttrsArray());
      StringBuffer strbuf = new StringBuffer();
      // create the query statement, the select list are based on the user
      // configured columns, these columns are retrieved by 'DQL' call.
      strbuf
            .append("SELECT ")
            .append(
                  StringUtil.convertArrayToString(getReadConfigHelper()
                        .getDocbaseVisibleAndHiddenAttrsArray(),
                        RecordGrid.DELIMITER))
            .append(" FROM dm_sysobject (all) sysobj, ").append("rm_record_rel").append(
                  " ").append("rel ").append("WHERE (").append(
                  "rel.parent_id").append(
                  " = '").append(escapeQuotes(getObjectId())).append("' AND ").append(
                  "sysobj.r_object_id").append(" = ")
            .append("rel.child_id")
            .append(")");

      IDfCollection dfcQueryResult = null;
      try {
         DfQuery dfQuery = new DfQuery();
         // The finished statement reads SELECT attrs FROM dm_sysobject (all) sysobj, rm_record_rel
         // rel WHERE (rel.parent_id = 'id' AND sysobj.r_object_id = rel.child_id), with the
         // current object id quote-escaped.
         dfQuery.setDQL(strbuf.toString());
         dfcQueryResult = dfQuery.execute(getDfSession(), 1);

         // derive the data from query statement
         while (dfcQueryResult.next()) {
            List dataRow = new ArrayList();
            // Reset for each row, so a row with no relationship_type column gets an empty label.
            String mappingVal = "";
            for (int ii = 0; ii < ((IDfCollection) dfcQueryResult)
                  .getAttrCount(); ii++) {
               // get the label for relationship type
               if(((IDfCollection) dfcQueryResult).getAttr(ii).getName().equals("relationship_type")){
                  // The raw stored value is still added to the row below; its label is kept aside
                  // and appended after the version labels.
                  mappingVal = findValueMapping(((IDfCollection) dfcQueryResult)
                        .getValueAt(ii).toString());
               }
               dataRow.add(((IDfCollection) dfcQueryResult).getValueAt(ii)
                     .toString());
            }
            // Rows with no attributes are skipped. Otherwise the version labels and then the type
            // label go at the end, and getId needs r_object_id among the selected attributes.
            if (!(dataRow == null || dataRow.size() == 0)) {
               dataRow.add(getVersion(((IDfCollection) dfcQueryResult)
                     .getId("r_object_id")));
               dataRow.add(mappingVal);
               resultSet.add(dataRow);
            }
         }
      } finally {
         // Runs even when reading a row throws, so the collection is released on every path.
         DocbaseUtil.cleanupCollection(dfcQueryResult);
      }

      return resultSet;
   }

   // find the corresponding mapping label for specified relationship type
   private String findValueMapping(String relationshipVal)
         throws DfException {
      // Each mapping entry is read as a list holding the stored value at index 0 and its label at
      // index 1. The first entry whose value equals the argument supplies the label.
      List list = (List) DataDictionaryUtil
            .getAttributeValueMappingsForType(
                  "rm_record_rel",
                  "relationship_type",
                  getDfSession());
      Iterator it = list.iterator();
      while (it.hasNext()) {
         List values = (List) it.next();
         if (values.get(0).equals(relationshipVal)) {
            return (String) values.get(1);
         }
      }
      // With no matching entry the label is an empty string, never null.
      return "";
   }

   /**
    * Only the removerecordrelationships action is handled here, and every other action goes to the
    * parent. A selection string marks multiselect item i with a '1' at position i, so 0110 picks
    * items 1 and 2. Without one, the action's own arguments describe a single clicked row.
    */
   public void onaction(ActionControl control, ArgumentList args) {
      boolean bConsumed = false;
      String objectId = getObjectId();
      if (args.get("action").equals("removerecordrelationships")) {
         bConsumed = true;
         String selection = args.get("selection");
         // Empties the pending list so that ids left from an earlier prompt that was not confirmed
         // are not removed along with this selection.
         clearRemovablePolicyIDfIds();
         if (selection != null) {
            // collect the relation ids of each selected record relationship
            for (int ii = 0; ii < selection.length(); ii++) {
               if (selection.charAt(ii) == '1') {
                  ArgumentList[] args2 = ((ActionMultiselect) control)
                        .getMultiselectItemArgs();
                  String clickedUponObjectId = args2[ii].get("objectId");
                  String recordRelationshipType = args2[ii]
                        .get("recordRelationshipType");
                  String isRecordRelationshipStr = args2[ii]
                        .get("isRecordRelationship");

                  // Items not flagged isRecordRelationship true, or lacking an objectId, add no
                  // ids.
                  if (isRecordRelationshipStr != null
                        && isRecordRelationshipStr.equals("true")) {
                     if (clickedUponObjectId != null) {
                        try {
                           this.removableRelationshipIDfIds.addAll(getRelationIds(
                                 objectId, clickedUponObjectId,
                                 recordRelationshipType, getDfSession()));
                        } catch (DfException dfe) {
                           throw new WrapperRuntimeException(dfe);
                        }
                     }
                  }
               }
            }

            // The prompt opens even if no item added ids; confirming then destroys nothing and
            // still reports success.
            displayPrompt(getString("MSG_CONFIRM_REMOVE_MESSAGE"));

         } else {
            // Single relationship clicked upon

            String clickedUponObjectId = args.get("objectId");
            String recordRelationshipType = args
                  .get("recordRelationshipType");
            String isRecordRelationshipStr = args
                  .get("isRecordRelationship");

            if (isRecordRelationshipStr != null
                  && isRecordRelationshipStr.equals("true")) {
               if (clickedUponObjectId != null) {
                  try {
                     // Replaces the list, so only this row's relations are pending.
                     this.removableRelationshipIDfIds = getRelationIds(
                           objectId, clickedUponObjectId,
                           recordRelationshipType, getDfSession());
                  } catch (DfException dfe) {
                     throw new WrapperRuntimeException(dfe);
                  }
                  // Unlike the multiselect path, the prompt appears only when the clicked row is a
                  // record relationship with an object id.
                  displayPrompt(getString("MSG_CONFIRM_REMOVE_MESSAGE"));
               }
            }
         }
      }

      if (!bConsumed) {
         super.onaction(control, args);
      }
   }

   /*
    * This method will return a list of rm_record_rel id's
    */
   private List getRelationIds(String parentId, String childId,
         String relationType, IDfSession session) throws DfException {
      // Matches rows on parent id, child id and relationship type, each quote-escaped inside
      // single quotes, and turns each returned r_object_id string into a DfId.
      List<IDfId> list = new ArrayList<IDfId>();
      IDfCollection collection = null;
      DfQuery query = new DfQuery();
      StringBuffer buffeer = new StringBuffer("SELECT ");
      buffeer.append("r_object_id");
      buffeer.append(" FROM ").append("rm_record_rel").append(
            " WHERE ").append("parent_id")
            .append("=");

      buffeer.append("'").append(escapeQuotes(parentId)).append("'").append(" AND ").append(
            "child_id").append("=");

      buffeer.append("'").append(escapeQuotes(childId)).append("'");

      buffeer.append(" AND ").append(
            "relationship_type").append("=");

      buffeer.append("'").append(escapeQuotes(relationType)).append("'");

      try {
         query.setDQL(buffeer.toString());
         collection = (IDfCollection) query.execute(session, 1);
         while (collection.next()) {
            for (int ii = 0; ii < collection.getAttrCount(); ii++) {
               list.add((IDfId) new DfId(collection
                     .getString("r_object_id")));
            }
         }
      } finally {
         // Released in finally so that a failed query or read still frees the collection.
         DocbaseUtil.cleanupCollection(collection);
      }
      return list;

   }

   // doubles single quotes so the value can be embedded in a DQL string literal
   private static String escapeQuotes(String value) {
      // For example a'b becomes a''b. A null passes through, and StringBuffer.append then writes
      // it as the text null.
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Creates the list on first use and empties it later, so the multiselect path can addAll into
    * it.
    */
   private void clearRemovablePolicyIDfIds() {
      if (this.removableRelationshipIDfIds == null) {
         this.removableRelationshipIDfIds = new ArrayList();
      } else {
         this.removableRelationshipIDfIds.clear();
      }
   }

   /**
    * Prompts for confirmation to proceed with removing the selected record
    * relationships.
    * 
    * @param message
    *           The message to display in the prompt.
    */
   private void displayPrompt(String message) {
      ArgumentList args = new ArgumentList();
      args.add("title", getString("MSG_CONFIRM_REMOVE_TITLE"));
      args.add("icon", "stop");
      args.add("message", message);
      args.add("button", new String[] {
            "ok", "cancel"
      });

      // Passing this component as the listener routes the user's button choice to onReturn.
      setComponentNested("prompt", args, getContext(), this);
   }

   private void removeRecordRelationshipsFromObject() {
      try {
         // Relations are loaded and destroyed one at a time. A DfException stops at that relation,
         // leaves the earlier ones destroyed, and shows a non-fatal failure in place of the
         // success message.
         if (this.removableRelationshipIDfIds != null
               && !this.removableRelationshipIDfIds.isEmpty()) {
            Iterator iterate = this.removableRelationshipIDfIds.iterator();

            while (iterate.hasNext()) {
               IDfPersistentObject relationship = (IRecordRelation) getDfSession()
                     .getObject((IDfId) iterate.next());
               IRecordRelation r = (IRecordRelation) relationship;
               r.destroy();
            }
         }
         MessageService.addMessage(this, "MSG_REMOVE_SUCCESS");
      } catch (DfException dfe) {
         ErrorMessageService.getService().setNonFatalError(this,
               "MSG_REMOVE_FAILURE", dfe);
      }
   }

   private List removableRelationshipIDfIds;
}
