/*
 * Lays out a folder view for one object as a set of frames: tree, content, metadata (data) and
 * preview. onInit reads objectId and folderPath from the arguments. When an objectId is given, it
 * looks up optional metadata and content view templates for the object's type, using the app and
 * selected role held in session state. It then registers the component as an open item unless told
 * not to. The get...UrlArgs methods build each frame's query string from those fields and a frame
 * id derived from the tab name. The layout getters read the role's folder view mapping for the
 * object type and fall back to fixed defaults when there is no mapping or the lookup throws. The
 * navigation item handler is created lazily by getNavigationItemHandler, registerOpenItem or
 * getTabName, while closeOpenItem uses it without creating it.
 */
package com.seldevia.webcomponent.xforms.folderview;

import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewMap;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentDataHelper;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.NavigationItemHandler;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import javax.servlet.http.HttpSession;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FolderView extends Component implements IOpenItemContainer
{
       /**
        * Set only from a non-empty objectId argument; while it is null, onInit skips both template
        * lookups.
        */
       private String m_objectId; 
       /**
        * Optional; when null or empty, no folderPath parameter is added to any frame URL.
        */
       private String m_folderPath; 
       /**
        * Created on first need and then reused, so the frame id it was built from stays fixed for
        * this component.
        */
       private NavigationItemHandler m_navItemHandler = null;
       /**
        * True only when the role configuration returns a metadata template for the object type;
        * without it isShowMetaData answers false whatever the folder view mapping says.
        */
       private boolean m_bHasMetaDataView = false; 
       /**
        * Passed as templateId on the data frame URL only.
        */
       private String m_metaDataTemplateId = null; 
       /**
        * Passed as templateId on the content frame URL only.
        */
       private String m_folderContentTemplateId = null; 

       /**
        * The tree, content and data query strings start with this prefix, and the object id
        * follows it directly; the preview query string does not use it.
        */
       private static final String BASE_URL_ARGS = "?__dmfRefreshFrame=false&objectId="; 

       /**
        * Default used by each layout getter when no folder view mapping exists for the object type
        * or reading it throws.
        */
       private static final int DEFAULT_METADATAHEIGHT = 150;      
       private static final boolean DEFAULT_ISSHOWMETADATA = false;
       private static final boolean DEFAULT_ISSHOWTREE = true; 
       private static final boolean DEFAULT_ISSHOWFULLPATH = true; 
       private static final int DEFAULT_TREEWIDTH = 200; 

       private static final boolean DEFAULT_ISSHOWMEPREVIEW = true;        
       private static final int DEFAULT_PREVIEWWIDTH = 200; 

       public void onInit(ArgumentList args)
       {
            super.onInit(args);
            // A missing or empty argument leaves the field null rather than empty, which is what
            // the later null checks rely on.
            if (args.get("objectId") != null 
                    && args.get("objectId").length() > 0)
             {
                m_objectId = args.get("objectId");
            }

            if (args.get("folderPath") != null 
                    && args.get("folderPath").length() > 0)
             {
                 m_folderPath = args.get("folderPath");
             }

             if(m_objectId != null)
             {
                 String app = (String)SessionState.getAttribute("app");
                 String roleName = (String)SessionState.getAttribute("selectedrole");
                 // The object's type selects which configured templates apply to it.
                 String type = TypeUtil.getObjectType(args.get("objectId")); 
                 ITaskSpaceConfigService config = TaskSpaceConfigService.getInstance(app); 

                 // A null id means no metadata template is configured, so the metadata view stays
                 // disabled.
                 IDfId templateId =  config.getFolderMetadataViewTemplate(roleName, type, getDfSession(), getContext()); 
                 if(templateId != null)
                 {
                     m_bHasMetaDataView = true; 
                     m_metaDataTemplateId = templateId.toString(); 
                 }
                 templateId = config.getFolderContentViewTemplate(roleName, type, getDfSession(), getContext());
                 if(templateId != null)
                 {
                     m_folderContentTemplateId = templateId.toString(); 
                 }
             }

             // Any value other than exactly "false", including a missing argument, leads to
             // registration.
             if (!"false".equals(args.get("registerOpenItem"))) 
             {
                 registerOpenItem(getPageContext().getSession());
             }
     }
        
     /**
      * For objectId 0b01 and frame fragment F, the result is
      * "?__dmfRefreshFrame=false&objectId=0b01&F", followed by &folderPath=... when a path is set.
      */
     public String getTreeUrlArgs()
     {
          StringBuffer urlArgs = new StringBuffer();
          urlArgs.append(BASE_URL_ARGS + m_objectId);
          // getTabName may create the navigation handler here as a side effect.
          String folderMetaDataViewName = ContainedComponentDataHelper.buildFrameIdForUrl("folderTree", getTabName());
          urlArgs.append("&" + folderMetaDataViewName);

          appendFolderPathArg(urlArgs);

          return urlArgs.toString();
      }

      public String getContentUrlArgs()
      {
          StringBuffer urlArgs = new StringBuffer();
          urlArgs.append(BASE_URL_ARGS + m_objectId);

          String folderMetaDataViewName = ContainedComponentDataHelper.buildFrameIdForUrl("folderContent", getTabName());
          urlArgs.append("&" + folderMetaDataViewName);
          // Only the content frame is flagged with openItem=true.
          urlArgs.append("&openItem=true");

          appendFolderPathArg(urlArgs);          

          // The content template is appended only when onInit found one.
          if(m_folderContentTemplateId != null && m_folderContentTemplateId.length() > 0)
          {
              urlArgs.append("&templateId=" +  m_folderContentTemplateId);
          }

          return urlArgs.toString();
      }
      
      public String getDataUrlArgs()
      {
          StringBuffer urlArgs = new StringBuffer();
          urlArgs.append(BASE_URL_ARGS + m_objectId);

          String folderMetaDataViewName = ContainedComponentDataHelper.buildFrameIdForUrl("folderData", getTabName());
          urlArgs.append("&" + folderMetaDataViewName);

          appendFolderPathArg(urlArgs);          

          // The data frame carries the metadata template instead of the content template.
          if(m_metaDataTemplateId != null && m_metaDataTemplateId.length() > 0)
          {
              urlArgs.append("&templateId=" +  m_metaDataTemplateId);
          }

          return urlArgs.toString();
      }

      public String getPreviewUrlArgs()
      {
           StringBuffer urlArgs = new StringBuffer();

           // The preview frame gets no object id and refreshes, unlike the other frames, which set
           // __dmfRefreshFrame=false.
           String frameId = ContainedComponentDataHelper.buildFrameIdForUrl("preview", getTabName()); 

           // the timestamp keeps the browser from serving a cached preview frame
           urlArgs.append("?" + frameId 
                            + "&__dmfRefreshFrame=true"
                            + "&Reload=" + System.currentTimeMillis());

           return urlArgs.toString(); 
      }

      private void appendFolderPathArg(StringBuffer urlArgs)
      {
          if(m_folderPath != null && m_folderPath.length() > 0)
          {
              // The path is URL encoded, so characters such as & or spaces in it stay part of
              // the folderPath value.
              try
              {
                  urlArgs.append("&folderPath=" + URLEncoder.encode(m_folderPath, "UTF-8"));
              }
              catch(UnsupportedEncodingException e)
              {
                  // Every Java platform must support UTF-8, so in practice this branch is not
                  // reached.
                  throw new RuntimeException(e);
              }
          }
      }

      /**
       * Left empty, so no form information is cached for this component.
       */
      public void onCacheFormInformation(Control control, ArgumentList formInformation)
      {
      }

      /**
       * The handler is built once, from the __dmfFrameId parameter of the request current at that
       * moment. Each call then resets the contained frame ids from m_objectId.
       */
      public NavigationItemHandler getNavigationItemHandler()
      {
           if(m_navItemHandler == null)
           {
               m_navItemHandler = new NavigationItemHandler(getPageContext().getRequest().getParameter("__dmfFrameId"));
           }

           String folderContentData = ContainedComponentDataHelper.buildFrameIdForOpenItemContainedComponent("folderData", "folderview", m_objectId);

           String folderTree = ContainedComponentDataHelper.buildFrameIdForOpenItemContainedComponent("folderTree", "folderview", m_objectId); 

           String folderContent = ContainedComponentDataHelper.buildFrameIdForOpenItemContainedComponent("folderContent", "folderview", m_objectId);

           // These are the data, tree and content frames; the preview frame is not listed.
           String frameIds[] = {folderContentData, folderTree, folderContent};

           m_navItemHandler.setContainedComponentsFrameIds(frameIds);

           return m_navItemHandler;
       }

       /**
        * Registers under the page context's session, using the tab name the handler reports.
        */
       public void registerOpenItem(HttpSession session)
       {
           if(m_navItemHandler == null)
           {
               getNavigationItemHandler();
           }

           String tabName = m_navItemHandler.getTabName();
           m_navItemHandler.registerOpenItem(getPageContext().getSession(), tabName);
       }

       public void closeOpenItem()
       {
            // Dereferences the handler directly, so one of the lazy creators must already have
            // run; onInit does this when registration is not switched off.
            m_navItemHandler.closeOpenItem(this, getTabName());
        }
        
       public String getTabName()
       {
          if(m_navItemHandler == null)
          {
              getNavigationItemHandler();
          }

          return m_navItemHandler.getTabName();
      }


      /**
       * Reflects only what onInit found; it does not consult the configuration again.
       */
      private boolean hasMetaDataView()
      {
    	  return m_bHasMetaDataView; 
      }
      

    /**
     * Any exception from the lookup is logged and the height falls back to 150.
     */
    public int getMetaDataHeight()
    {
        try
        {
        	FolderViewConfig fvConfig = getFolderViewConfig();
        	if(fvConfig == null)
        	{
        		return DEFAULT_METADATAHEIGHT;
        	}
        	else
        	{
         		return fvConfig.getMetadataHeight();
        	}
        }
        catch(Exception e)
        {
            Trace.error("Failed to get Folder View Metadata Height Configuration", e);
        }
        
        return DEFAULT_METADATAHEIGHT; 
    }

    public boolean isShowMetaData()
    {
    	// Without a metadata template the metadata area is hidden even if the mapping asks to show
    	// it.
    	if(hasMetaDataView() == false)
    	{
    		return false;
    	}
    	else
    	{
			try
        	{
				FolderViewConfig fvConfig = getFolderViewConfig();
	        	if(fvConfig == null)
	        	{
	        		return DEFAULT_ISSHOWMETADATA;
	        	}
	        	else
	        	{
	         		return fvConfig.isShowmetadata();
	        	}
        	}
        	catch(Exception e)
        	{
	            Trace.error("Failed to get Folder View isShowmetadata Configuration", e);
        	}
    		
    		return DEFAULT_ISSHOWMETADATA; 
    	}
    }

    /**
     * A hidden tree gets width 0. Otherwise the width comes from the mapping or defaults to 200;
     * the configuration is read twice, once here and once inside isShowTreeView.
     */
    public int getTreeWidth()
    {
    	if(isShowTreeView() == false)
    	{
    		return 0;
    	}
    	
        try
        {
        	FolderViewConfig fvConfig = getFolderViewConfig();
        	if(fvConfig == null)
        	{
        		return DEFAULT_TREEWIDTH;
        	}
        	else
        	{
         		return fvConfig.getTreewidth();
        	}
        }
        catch(Exception e)
        {
            Trace.error("Failed to get Folder View Tree Width Configuration", e);
        }

        return DEFAULT_TREEWIDTH; 
    }

    /**
     * Falls back to true when there is no mapping or the lookup throws.
     */
    public boolean isShowTreeView()
    {
        try
        {
        	FolderViewConfig fvConfig = getFolderViewConfig();
        	if(fvConfig == null)
        	{
        		return DEFAULT_ISSHOWTREE;
        	}
        	else
        	{
         		return fvConfig.isShowtree();
        	}
        }
        catch(Exception e)
        {
            Trace.error("Failed to get Folder View isShowtree Configuration", e);
        }

        return DEFAULT_ISSHOWTREE; 
    }

    /**
     * Falls back to true when there is no mapping or the lookup throws.
     */
    public boolean isShowFullPath()
    {
        try
        {
        	FolderViewConfig fvConfig = getFolderViewConfig();
        	if(fvConfig == null)
        	{
        		return DEFAULT_ISSHOWFULLPATH;
        	}
        	else
        	{
         		return fvConfig.isShowfullpath();
        	}
        }
        catch(Exception e)
        {
            Trace.error("Failed to get Folder View showfullpath Configuration", e);
        }

        return DEFAULT_ISSHOWFULLPATH; 
    }

    public boolean isShowPreview()
    {
    	// a user preference, when set, overrides the folder view configuration
    	String showPreview = TaskSpaceUtil.readPreference("taskspace.inline_preview_expand");
    	if(showPreview != null && showPreview.length() != 0 )
    	{
    	     // Only a leading lowercase 't' counts as true, so "true" shows the preview while
    	     // "false" or "True" hides it.
    	     return 't' == showPreview.charAt(0);
    	}
    	
        try
        {
        	FolderViewConfig fvConfig = getFolderViewConfig();
        	if(fvConfig == null)
        	{
        		return DEFAULT_ISSHOWMEPREVIEW;
        	}
        	else
        	{
         		return fvConfig.isShowpreview();
        	}
        }
        catch(Exception e)
        {
            Trace.error("Failed to get Folder View isShowpreview Configuration", e);
        }

        return DEFAULT_ISSHOWMEPREVIEW; 
    }

    /**
     * A non-empty preference wins, so "300" returns 300. A non-numeric preference makes parseInt
     * throw; the exception is caught and logged, and the width falls back to 200.
     */
    public int getPreviewWidth()
    {
        try
        {
            String widthStr=TaskSpaceUtil.readPreference("doc_preview_inline_width");
            if ( (widthStr == null)||(widthStr.length()<=0) )
            {
              	FolderViewConfig fvConfig = getFolderViewConfig();
            	if(fvConfig == null)
            	{
            		return DEFAULT_PREVIEWWIDTH;
            	}
            	else
            	{
             		return fvConfig.getPreviewwidth();
            	}
            }
            return Integer.parseInt(widthStr);
        }
        catch(Exception e)
        {
            Trace.error("Failed to get Folder View Preview Width Configuration", e);
        }

        return DEFAULT_PREVIEWWIDTH; 
    }

    /**
     * The app and role are read from session state on every call. The object type comes from the
     * init arguments, and TaskSpaceUtil.getMapping picks the entry for that type. A null result
     * means use the defaults, and a ConfigServiceException reaches the callers, which catch it.
     */
    private FolderViewConfig getFolderViewConfig() throws ConfigServiceException
    {
        String app = (String)SessionState.getAttribute("app");
        String roleName = (String)SessionState.getAttribute("selectedrole");

        FolderViewMap folderViewMap = TaskSpaceConfigService.getInstance(app)
                .getRoleConfig(roleName, getDfSession(), getContext()).getFolderViewMap();
        // Reads objectId from the original init arguments, not from m_objectId.
        String type = TypeUtil.getObjectType(super.getInitArgs().get("objectId")); 
        return TaskSpaceUtil.getMapping(getDfSession(), folderViewMap, type);
    }

}
