/*
 * Decides whether selected objects can be added as nodes of a virtual document, and can report the
 * reason for a refusal through non-fatal error messages. It rejects compound architectures,
 * objects locked by another user, and any new node that lives in a different docbase from the
 * invoking object or the VDM root, or that is a reference. Errors are posted only when the
 * preconditionShouldDisplayErrors argument asks for them.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.StringTokenizer;

public class AddVirtualDocumentNodePrecondition implements IActionPrecondition
{
    private static final String COMPOUND_ARCHITECTURE_ARG =           "compoundArchitecture";
    private static final String OBJECT_ID_ARG =                       "objectId";
    private static final String NEW_NODE_OBJECT_IDS_ARG =             "newNodeObjectIds";
    private static final String LOCK_OWNER_ARG =                      "lockOwner";
    private static final String VDM_ROOT_OBJECT_ID_ARG =              "vdmRootObjectId";
    private static final String PRECONDITION_SHOULD_DISPLAY_ERRORS_ARG = "preconditionShouldDisplayErrors";
    private static final String NLSBUNDLE_CONFIG_KEY                =    "nlsbundle";

    public AddVirtualDocumentNodePrecondition()
    {
    }

    public boolean queryExecute(String actionId, IConfigElement cfg, ArgumentList args, Context context, Component comp)
    {
        boolean enable = false;
        // Boolean.valueOf yields true only for the text "true" in any letter case; a missing
        // argument keeps errors silent.
        boolean displayErrors = Boolean.valueOf(args.get(PRECONDITION_SHOULD_DISPLAY_ERRORS_ARG)).booleanValue();
        NlsResourceBundle nlsBundle = null;
        if (displayErrors){
         // The bundle is built only when it will be used, so it stays null whenever displayErrors
         // is false.
         nlsBundle = new NlsResourceBundle(cfg.getChildValue(NLSBUNDLE_CONFIG_KEY));
        }

        // restrict support to standard VirtualDocument
        String vdmType = args.get(COMPOUND_ARCHITECTURE_ARG);
        // Any non-empty compoundArchitecture value rejects the object; only a missing or empty
        // value lets the checks continue.
        if(vdmType != null && vdmType.length() > 0){
           if (displayErrors){
            WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_COMPOUND_VIRTUAL_DOCUMENT_ERROR", comp, null, null);
           }
            return enable;
        }

        // check to see if this object is locked
        try{
          IDfSession session = comp.getDfSession();
          String lockOwner = args.get(LOCK_OWNER_ARG);
          // When the caller does not pass the lock owner, it is read from the repository object
          // named by objectId, which costs an extra fetch.
          if(lockOwner == null){
              String itemId = args.get(OBJECT_ID_ARG);
              IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(itemId));
              lockOwner = sysObject.getLockOwner();
          }
          String userName = session.getLoginUserName();
          // An empty lock owner means the object is unlocked; otherwise only the login user may
          // hold the lock.
          if(!(lockOwner.length() == 0 || userName.equals(lockOwner)))
          { // Object is locked by a different user.
           if (displayErrors){
             WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_LOCKED_BY_OTHER_USER_ERROR", comp, null, null);
           }
            return enable;
          }

          boolean enableForType = true;
          String tempVdmId = args.get(NEW_NODE_OBJECT_IDS_ARG);

          String docbaseName = DocbaseUtils.getDocbaseNameFromId(new DfId(args.get(OBJECT_ID_ARG)));  // Doc used to invoke from
          String vdmDocBaseName = null;  // VDM used to invoke from.
          String vdmObjectId = args.get(VDM_ROOT_OBJECT_ID_ARG);
          if (vdmObjectId != null){
            vdmDocBaseName = DocbaseUtils.getDocbaseNameFromId(new DfId(vdmObjectId));
          }
          // newNodeObjectIds is a comma-separated list of ids, each checked in turn until the
          // first failure. Example: for "a,b" where b belongs to a different docbase than
          // objectId, the loop breaks at b and the distributed-docbase message is shown.
          StringTokenizer tokens =  new StringTokenizer(tempVdmId, ",");
          while (tokens.hasMoreTokens()) {
            String objectId = tokens.nextToken();
            DfId vdmId = new DfId(objectId);
            IDfSysObject sysObj;
            String loginDocbaseName = DocbaseUtils.getDocbaseNameFromId(vdmId); // Docbase trying to add.
            if (!loginDocbaseName.equals(docbaseName))
            {
              //Object comes from a distribured docbase - add-component not supported.
              enableForType = false;
              break;
            }
            else if (vdmDocBaseName != null && !loginDocbaseName.equals(vdmDocBaseName))
            {
               // When a VDM root id is given, each node must also share the root's docbase.
               enableForType = false;
               break;
            }
            else
            {
              // references cannot be added
              sysObj = (IDfSysObject)session.getObject(vdmId);
              // Reference objects are excluded even when they are in the right docbase.
              if (sysObj.isReference())
              {
                enableForType = false;
                break;
              }
            }
          }

          if (enableForType)// This parent can be a Virtual Document
          {
            enable = true;
          }
          else if (displayErrors)
          {
            // Docbase mismatches and references share this one message.
            WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_DISTRIBUTED_VIRTUAL_DOCUMENTS_UNSUPPORTED_ERROR", comp, null, null);
          }
        }
       catch(DfException dfe)
       {
          if (displayErrors){
            // Any repository error, such as one raised while fetching the object or a node,
            // disables the action and passes the exception on with the error message.
            WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_QUERY_EXECUTE_FAILURE", comp, null, dfe);
          }
          return enable;
       }
       return enable;
    }

    public String[] getRequiredParams()
    {
        return new String[] {
         OBJECT_ID_ARG,
         NEW_NODE_OBJECT_IDS_ARG
        };
    }
}
