/*
 * Decides whether export is offered for an object; execute itself simply reports success.
 * queryExecute runs its checks in a fixed order. Types listed in the emptycontenttypes
 * configuration are allowed at once, and message archives are refused when archive support is off.
 * An object with an assembledFromId is allowed unless that source's content type is XML. A folder
 * is allowed only when deep export is configured and UCF is enabled, and any other object needs a
 * content size above zero. Repository failures are rethrown as WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.MessageArchiveUtil;

import java.util.Map;
import java.util.StringTokenizer;

public class ExportAction implements IActionPrecondition, IActionExecution
{
   public ExportAction()
   {
      super();
   }

   /**
    * Configuration lookup key; a true value lets folders be exported when UCF is enabled.
    */
   private static final String APPLICATION_DEEPEXPORT_ENABLED = "application.deepexport.enabled";

   /**
    * The ArgumentList key for the assembled-from object id.
    */
   private static final String ARG_ASSEMBLEDFROMID = "assembledFromId";

   /**
    * The emtpy assembly id.
    */
   private static final String EMPTY_ASSEMBLYID = "0000000000000000";

   /**
    * The DQL to find out the content type of an object.
    */
   private static final String FIND_CONTENT_TYPE_QUERY = "select a_content_type from dm_sysobject where r_object_id = '";

   /**
    * The column for content type.
    */
   private static final String CONTENT_TYPE_COL_NAME = "a_content_type";

   /**
    * Type name compared case-insensitively with the type argument to detect message archives.
    */
   private static final String DM_MESSAGE_ARCHIVE_TYPE = "dm_message_archive";

   /*
    * (non-Javadoc)
    *
    * @see com.seldevia.web.formext.action.IActionPrecondition#queryExecute(java.lang.String,
    *      com.seldevia.web.formext.config.IConfigElement,
    *      com.seldevia.web.common.ArgumentList,
    *      com.seldevia.web.formext.config.Context,
    *      com.seldevia.web.formext.component.Component)
    */
   public boolean queryExecute(
           String actionName,
           IConfigElement config,
           ArgumentList argList,
           Context ctx,
           Component comp)
   {
      /**
       * get the object id
       */
      boolean bEnable = false;
      String sObjectId = argList.get("objectId");
      String sObjectType = argList.get("type");
      IDfSession session = comp.getDfSession();

      try
      {
         /**
          * Check if its type or subtype is in the cfg's emptycontenttypes.
          */
         String specialCases = config.getChildValue("emptycontenttypes");
         // The configuration value is a comma-separated list such as "typeA, typeB". Each entry is
         // trimmed, and an object whose type is that type or a subtype of it is enabled at once,
         // skipping every later check.
         if (sObjectType != null && sObjectType.length() > 0 && specialCases != null && specialCases.length() > 0)
         {
            StringTokenizer specialCasesTokens = new StringTokenizer(specialCases, ",");
            while (specialCasesTokens.hasMoreTokens())
            {
               IDfType objType = session.getType(sObjectType);
               String specialType = specialCasesTokens.nextToken().trim();
               if (objType.isTypeOf(specialType) || objType.isSubTypeOf(specialType))
               {
                  return true;
               }
            }
         }

         /**
          * can't export a message archive if message archive is not supported.
          */
         if (ExportAction.DM_MESSAGE_ARCHIVE_TYPE.equalsIgnoreCase(sObjectType) && !MessageArchiveUtil.isMessageArchiveSupportEnabled())
         {
            return false;
         }
         // Only a non-empty assembledFromId that differs from EMPTY_ASSEMBLYID takes the
         // content-type path; otherwise the decision depends on the object itself.
         String assembledFromId = argList.get(ARG_ASSEMBLEDFROMID);
         if (assembledFromId != null && assembledFromId.length() > 0
              && !assembledFromId.equals(EMPTY_ASSEMBLYID))
         {
            IDfCollection result = null;
            boolean xmlContent = true;
            try
            {
               // Single quotes in the id are doubled so the value stays inside the DQL string
               // literal, e.g. ab'c becomes ab''c.
               String dql = FIND_CONTENT_TYPE_QUERY + assembledFromId.replace("'", "''") + "'";
               IDfQuery query = DfcUtils.getClientX().getQuery();
               query.setDQL(dql);
               result = query.execute(session, IDfQuery.DF_READ_QUERY);
               String contentType = null;
               // Only the first row is read; with no row the content type stays null.
               if (result.next())
               {
                  contentType = result.getString(CONTENT_TYPE_COL_NAME);
               }
               if (contentType != null && contentType.length() > 0)
               {
                  IDfXMLUtils util = DfcUtils.getClientX().getXMLUtils();
                  util.setSession(session);
                  if (util.isXML(contentType))
                  {
                     xmlContent = false;
                  }
               }
               // The result is true when no row, an empty content type or a non-XML type is found,
               // and false only when IDfXMLUtils reports the type as XML.
               return xmlContent;
            }
            catch (DfException dfe)
            {
               throw new WrapperRuntimeException(
                       "Failed to read format for object " + assembledFromId, dfe);
            }
            finally
            {
               // Closing runs whether or not the query succeeded; a failure to close is also
               // rethrown and replaces any earlier return or exception from the try.
               try
               {
                  if (result != null)
                  {
                     result.close();
                  }
               }
               catch (DfException e)
               {
                  throw new WrapperRuntimeException("Failed to close collection", e);
               }
            }
         }
         else
         {
            if (FolderUtil.isFolderType(sObjectId))
            {
               Boolean isAllowDeepExport = ConfigService.getConfigLookup().lookupBoolean(APPLICATION_DEEPEXPORT_ENABLED,
                                                                        Context.getSessionContext());
               // A null lookup result counts as disabled; the method then falls through to the
               // final return with bEnable still false.
               if (isAllowDeepExport != null && isAllowDeepExport.booleanValue())
               {
                  //this only returns true if UCF is configured!
                  return ContentTransferConfig.getConfig().isUcfEnabled();
               }
            }
            else
            {
               /**
                * Get the content size
                */

               long contentSize = 0;
               String contentSizeString = argList.get("contentSize");
               // A contentSize argument spares a repository read. Without it, the size comes from
               // the fetched object, and a null object leaves it at 0.
               if (contentSizeString == null || contentSizeString.length() == 0)
               {
                  IDfSysObject sysObj = (IDfSysObject) session.getObject(new DfId(sObjectId));
                  if (sysObj != null)
                  {
                     contentSize = sysObj.getContentSize();
                  }
               }
               else
               {
                  // The value is parsed as a double and truncated, so "12.9" gives 12 and "0.5"
                  // gives 0.
                  contentSize = (long) Double.parseDouble(contentSizeString);
               }

               /**
                * If the size is above 0.4, then enable.
                */
               if (contentSize > 0.4)
               {
                  bEnable = true;
               }
               return bEnable;
            }
         }
      }
      catch (DfException e)
      {
         // DfExceptions thrown in the outer block, such as from getType or getObject, are rethrown
         // unchecked with this message.
         throw new WrapperRuntimeException("Failed to get content size", e);
      }
      return bEnable;
   }

   public String[] getRequiredParams()
   {
      return new String[] {"objectId"};
   }

   public boolean execute(String actionName, IConfigElement config, ArgumentList argList, Context ctx, Component comp, Map statusInfo)
   {
      // Always returns true; no export is performed in this method.
      return true;
   }

}
