/*
 * Shows a relation's parent, child and relation name, and deletes the relation on commit if its
 * relation type allows it. onInit loads the relation, its parent and its child through
 * ObjectCacheUtil and fills the parent and child control groups in the same way. onCommitChanges
 * loads the relation again using the id saved in onInit, so onInit must run first. It then looks
 * up the relation type by name, refuses any type not controlled externally, and applies the type's
 * security setting to users who are neither superuser nor system admin. Each refusal posts a
 * message, sets the return value success to "false" and still returns true.
 */
package com.seldevia.webcomponent.library.delete;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfRelationType;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.impl.typeddata.NoSuchAttributeException;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * Deletes a relation from the repository.
 * <br>
 * Expects parameters:
 * <br><table>
 *   <tr><td>parameter name = relationObjectId</td>
 *       <td>The object id of the relation to delete</td>
 *   </tr>
 * </table>
 * <br>
 * This component displays the parent, child and relation information of the relation.
 */
public class DeleteRelation extends Component
{
   /* Controlling kind value of a relation type whose relations can be deleted.
    */
   public static final String EXTERNAL_VALUE = "External";
   
   //  Control id's for display of relation parent data.
   public static final String CTRL_DOCBASEICON_PARENT = "iconCtrl";
   public static final String LABEL_OBJ_NAME_PARENT = "objNameLbl";
   public static final String LABEL_CONTENT_TYPE_TITLE_PARENT = "contentTypeTitleLbl";
   public static final String LABEL_CONTENT_TYPE_VALUE_PARENT = "contentTypeValueLbl";
   public static final String LABEL_OBJ_TYPE_TITLE_PARENT = "objTypeTitleLbl";
   public static final String LABEL_OBJ_TYPE_VALUE_PARENT = "objTypeValueLbl"; 

   //  Control id's for display of relation child data.
   public static final String CTRL_DOCBASEICON_CHILD = "iconCtrl2";
   /**
    * The child control ids are the parent ids with a trailing 2, and onInit fills both groups with
    * the same steps.
    */
   public static final String LABEL_OBJ_NAME_CHILD = "objNameLbl2";
   public static final String LABEL_CONTENT_TYPE_TITLE_CHILD = "contentTypeTitleLbl2";
   public static final String LABEL_CONTENT_TYPE_VALUE_CHILD = "contentTypeValueLbl2";
   public static final String LABEL_OBJ_TYPE_TITLE_CHILD = "objTypeTitleLbl2";
   public static final String LABEL_OBJ_TYPE_VALUE_CHILD = "objTypeValueLbl2";

   //  Control id's for display of relation data.
   public static final String LABEL_RELATION_TYPE = "relationTypeLbl";

   /**
    * This is the only state shared between onInit and onCommitChanges. The relation object itself
    * is not kept between them.
    */
   private String m_relationObjId = null;

   @Override
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      IDfSession session = getDfSession();
      m_relationObjId = args.get("relationObjectId");

      try
      {
         //  Populate the controls with information associated with the relation
         //  the user wishes to delete.
         IDfRelation dfRelation = (IDfRelation) ObjectCacheUtil.getObject(session,
               m_relationObjId);
         // The parent and child ids are turned into strings with getId before the cache lookup.
         IDfPersistentObject dfParent = ObjectCacheUtil.getObject(session, dfRelation
               .getParentId().getId());
         IDfPersistentObject dfChild = ObjectCacheUtil.getObject(session, dfRelation
               .getChildId().getId());

         DocbaseIcon docbaseIcon = (DocbaseIcon) getControl(CTRL_DOCBASEICON_PARENT,
               DocbaseIcon.class);
         Label lblObjectType = (Label) getControl(LABEL_OBJ_TYPE_VALUE_PARENT,
            Label.class);
         Label lblObjectName = (Label) getControl(LABEL_OBJ_NAME_PARENT,
            Label.class);
         Label lblContentType = (Label) getControl(LABEL_CONTENT_TYPE_VALUE_PARENT,
            Label.class);
         // Every object gets its type name on both the icon and the label. Only sysobjects set the
         // name and format, so for other persistent objects those labels keep whatever they held
         // before.
         String objectType = dfParent.getType().getName();
         docbaseIcon.setType(objectType);
         lblObjectType.setLabel(objectType);
         if(dfParent instanceof IDfSysObject)
         {
            IDfSysObject dfSysObject = (IDfSysObject) dfParent;
            lblObjectName.setLabel(dfSysObject.getObjectName());
            IDfFormat dfFormat = dfSysObject.getFormat();
            // An object with no format leaves the icon's format and the content type label
            // untouched.
            if (dfFormat != null)
            {
               String contentType = dfFormat.getName();
               docbaseIcon.setFormat(contentType);
               lblContentType.setLabel(contentType);
            }
         }

         // The local variables are reused to point at the child group's controls.
         docbaseIcon = (DocbaseIcon) getControl(CTRL_DOCBASEICON_CHILD, DocbaseIcon.class);
         lblObjectType = (Label) getControl(LABEL_OBJ_TYPE_VALUE_CHILD, Label.class);
         lblObjectName = (Label) getControl(LABEL_OBJ_NAME_CHILD, Label.class);
         lblContentType = (Label) getControl(LABEL_CONTENT_TYPE_VALUE_CHILD, Label.class);
         objectType = dfChild.getType().getName();
         docbaseIcon.setType(objectType);
         lblObjectType.setLabel(objectType);
         if(dfChild instanceof IDfSysObject)
         {
            IDfSysObject dfSysObject = (IDfSysObject) dfChild;
            lblObjectName.setLabel(dfSysObject.getObjectName());
            IDfFormat dfFormat = dfSysObject.getFormat();
            if (dfFormat != null)
            {
               String contentType = dfFormat.getName();
               docbaseIcon.setFormat(contentType);
               lblContentType.setLabel(contentType);
            }
         }           

         Label lblRelationName = (Label) getControl(LABEL_RELATION_TYPE, Label.class);
         lblRelationName.setLabel(dfRelation.getRelationName());
      }
      catch (DfException e)
      {
         // The checked DfException is wrapped so that it can leave onInit as an unchecked
         // exception.
         throw new WrapperRuntimeException(e);
      }      
   }

   @Override
   public boolean onCommitChanges()
   {
      IDfSession dfSession = getDfSession();
      try
      {
         IDfRelation dfRelation = (IDfRelation) ObjectCacheUtil.getObject(
            dfSession, m_relationObjId);
         // The relation name goes into a DQL where clause, with its quotes doubled. For example,
         // O'Brien becomes relation_name='O''Brien'.
         IDfRelationType dfRelationType = (IDfRelationType)dfSession.getObjectByQualification(
            "dm_relation_type where relation_name='" +
            escapeQuotes(dfRelation.getRelationName()) + "'");
         String securityType = dfRelationType.getSecurityType();
         String controllingType = dfRelationType.getControllingKind();
         // A null controlling kind, or any value other than External (case ignored), is refused as
         // an internal relation. "external" passes this check.
         if(controllingType == null || !(controllingType.equalsIgnoreCase(EXTERNAL_VALUE)))
         {
            MessageService.addDetailedMessage(this, "MSG_DELETE_INTERNAL_RELATION",
               null, true);
            setReturnValue("success", "false");
            // Returning true marks the commit as handled. The return value success="false" tells
            // the caller that nothing was deleted.
            return true;
         }

         boolean isAllowed = false;
         IDfUser dfUser = UserCacheUtil.getCurrentUserObject(dfSession);
         // A superuser or system admin skips every security type check below.
         if (dfUser.isSuperUser() || dfUser.isSystemAdmin())
         {
            isAllowed = true;
         }
         if (!isAllowed)
         {
            // A security type of NONE adds no check and goes straight on to destroy.
            if(securityType.equalsIgnoreCase("NONE"))
            {
            }
            else if(securityType.equalsIgnoreCase("SYSTEM"))
            {
               // For SYSTEM, only the superuser and system admin cases above can delete.
               MessageService.addDetailedMessage(this, "MSG_DELETE_RELATION_NO_PERMIT",
                  null, true);
               setReturnValue("success", "false");
               return true;
            }
            else if(securityType.equalsIgnoreCase("PARENT"))
            {
               // The parent is cast to IDfSysObject, so a PARENT check expects a sysobject parent.
               IDfSysObject dfSysObject = (IDfSysObject) ObjectCacheUtil.getObject(dfSession, dfRelation.getParentId().getId());

               // a permit level of at least 4 is required on the parent
               if (dfSysObject.getPermit() < 4)
               {
                  MessageService.addDetailedMessage(
                     this, "MSG_DELETE_RELATION_NO_PERMIT", null, true);
                  setReturnValue("success", "false");
                  return true;
               }
            }
            else if(securityType.equalsIgnoreCase("CHILD"))
            {
               // The CHILD check mirrors the PARENT check, but reads the permit from the
               // relation's child.
               IDfSysObject dfSysObject = (IDfSysObject) ObjectCacheUtil.getObject(dfSession, dfRelation.getChildId().getId());

               // a permit level of at least 4 is required on the child
               if (dfSysObject.getPermit() < 4)
               {
                  MessageService.addDetailedMessage(
                     this, "MSG_DELETE_RELATION_NO_PERMIT", null, true);
                  setReturnValue("success", "false");
                  return true;
               }
            }
            else
            {
               // Any security type other than these four, in any case, aborts with a runtime
               // exception instead of a user message.
               throw new WrapperRuntimeException(
                  "Received unexpected security type of " + securityType);
            }
         }
         // The destroy is reached only after every refusal branch above has been passed.
         dfRelation.destroy();
         MessageService.addMessage(this, "MSG_DELETE_RELATION_SUCCESS");
      }
      catch (DfException e)
      {
         // A DfException caused by NoSuchAttributeException gets the same internal-relation
         // message and return value as the controlling-kind refusal.
         if(e.getCause() instanceof NoSuchAttributeException)
         {
            MessageService.addDetailedMessage(this, "MSG_DELETE_INTERNAL_RELATION",
               null, true);
            setReturnValue("success", "false");
            return true;
         }
         // Any other repository error is wrapped together with a message and thrown to the caller.
         throw new WrapperRuntimeException("Error destroying relation.", e);
      }
      return true;
   }

   // Doubles single quotes so the value can be placed inside a quoted DQL literal.
   private static String escapeQuotes(String value)
   {
      // Null is passed through as null, and each single quote becomes two.
      return value == null ? null : value.replace("'", "''");
   }
}
