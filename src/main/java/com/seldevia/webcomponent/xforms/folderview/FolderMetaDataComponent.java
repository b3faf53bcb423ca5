/*
 * Records the folder's objectId and publishes it to the task space tab context on init, and
 * supplies a form template when the superclass gives none. The fallback template comes from the
 * configuration of the session's app, looked up by its selected role and the folder's object type.
 */
package com.seldevia.webcomponent.xforms.folderview;

import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;

/**
 * Shows the metadata form of a folder.
 */
public class FolderMetaDataComponent extends XFormsComponent
{
  private ITaskSpaceTabContext m_tabContext = null;
  private String               m_folderObjectId = null;
  
  public FolderMetaDataComponent()
  {
  }

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    m_folderObjectId = args.get("objectId");
    m_tabContext = TaskSpaceUtil.getTaskSpaceTabContext();       
    // Makes the folder the tab's current object, so other components reading the shared tab
    // context see it.
    m_tabContext.set("currentObjectId",m_folderObjectId);
  }
  
  /*
   * Falls back to the folder metadata view template configured for the role and folder type
   */
  protected IDfId getFormTemplateId ( ArgumentList args )
  {
    IDfId defaultId = super.getFormTemplateId ( args );
    // Configuration is consulted only when the superclass finds no template.
    if( defaultId == null )
    {
      // Any exception in this lookup is traced and swallowed, leaving defaultId null, so the
      // caller receives null rather than an error.
      try {
        
      String appName    = (String)SessionState.getAttribute("app");
      String roleName   = (String)SessionState.getAttribute("selectedrole");
      String folderId   = args.get("objectId");
      String objType    = TypeUtil.getObjectType( folderId );
      TaskSpaceConfigService tsc = TaskSpaceConfigService.getInstance(appName);
      defaultId = tsc.getFolderMetadataViewTemplate( roleName, objType, getDfSession(), getContext() );
      } catch ( Exception e ){Trace.error(e.getMessage(),e);};
    }
    return defaultId;
 }
    
  
}
