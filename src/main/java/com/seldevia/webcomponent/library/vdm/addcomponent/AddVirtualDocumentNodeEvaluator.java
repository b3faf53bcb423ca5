/*
 * Answers one launch criterion, checkformessagearchiveobjects, by loading each object listed in
 * the comma-separated newNodeObjectIds argument and testing whether its type is dm_message_archive
 * or a subtype of it. The answer is the string "true" on the first such object and "false" in
 * every other case, including other criterion names, a missing or empty id list and a failed
 * lookup.
 */
package com.seldevia.webcomponent.library.vdm.addcomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.TypeUtil;

import java.util.StringTokenizer;

public class AddVirtualDocumentNodeEvaluator implements ILaunchComponentEvaluator
{
  /**
   * Compared with equalsIgnoreCase, so any capitalisation of this name selects the type check.
   */
  private static final String MESSAGE_ARCHIVE_OBJECT_CRITERION = "checkformessagearchiveobjects";
  private static final String NEW_NODE_OBJECT_IDS_ARG = "newNodeObjectIds";
  private static final String MESSAGE_ARCHIVE_BASE_OBJECT_TYPE = "dm_message_archive";
  
  public String evaluate( String criterionName, String criterionValue, IConfigElement cfgElem, ArgumentList args, Context ctxt, Component comp)
  {
    // Kept as a string because the evaluator interface returns the criterion result as text.
    String success = "false";
    
    if ( criterionName != null && criterionName.equalsIgnoreCase( MESSAGE_ARCHIVE_OBJECT_CRITERION) )
    {
      String newNodeObjectIds = args.get( NEW_NODE_OBJECT_IDS_ARG);
      if (newNodeObjectIds != null && newNodeObjectIds.length() != 0) {
        
        // StringTokenizer skips empty tokens, so "a,,b" checks only a and b.
        StringTokenizer objectIdsEnum = new StringTokenizer(newNodeObjectIds, ",");
        String objectId = null;
        IDfSysObject sysObject = null;
        
        try 
        {
          final IDfSession session = comp.getDfSession();
          while (objectIdsEnum.hasMoreTokens())
          {
            objectId = objectIdsEnum.nextToken();
            sysObject = (IDfSysObject) session.getObject( new DfId( objectId));
            // True as soon as one object is a message archive or a subtype of it
            if ( TypeUtil.isSubtypeOf( sysObject.getType().getName(), MESSAGE_ARCHIVE_BASE_OBJECT_TYPE)) 
            {
              success = "true";
              // One match settles the answer, so the rest of the ids are neither loaded nor
              // checked.
              break;
            }
          }
        } 
        catch (DfException e) 
        {
          // The loop stops at the first failure and the answer stays "false"; objectId is still
          // null here if getDfSession itself failed.
          Trace.error( "Unable to check the type of object : " + objectId, e);
        }
      }
    }
    return success;     
  }
}
