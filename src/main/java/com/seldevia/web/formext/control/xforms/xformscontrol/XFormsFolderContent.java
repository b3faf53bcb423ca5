package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.services.foldercontent.IFolderContent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.control.xforms.FolderContentDataProvider;
import com.seldevia.xforms.engine.chiba.FolderContentControl;

/**
 * Datagrid control for an XForms folder content element. It remembers the object the user picked
 * so the open item tab can read it from the session.
 */
public class XFormsFolderContent extends XFormsDatagrid {

   public static final String XFORMS_FOLDERCONTENT_DATAGRID_CONTROL_NAME = "__XFORMS_FOLDERCONTENT_DATAGRID_CONTROL_NAME";
   public static final String XFORMS_FOLDERCONTENT_DATAPAGESIZE_CONTROL_NAME = "__XFORMS_FOLDERCONTENT_DATAPAGESIZE_CONTROL_NAME";
   public static final String XFORMS_FOLDERCONTENT_DATAPAGING_CONTROL_NAME = "__XFORMS_FOLDERCONTENT_DATAPAGING_CONTROL_NAME";

   FolderContentControl m_folderContentControl  = null;
   private String m_selectedObjectId = null;  // the object id of the object that user selected from the current page.
   private String m_openItemTabNamePrefix = ""; // the prefix added onto the session attribute names that are used to save states between two (or more) postbacks of the open item tab.
   
   public static final String SUFFIX_SELECTED_OBJECT_ID_FROM_FOLDER_CONTENT_LIST = "__SelectedObjectIdFromFolderContentList";
   public XFormsFolderContent()
   {
      super();
   }

   @Override
   public void updateXFormsElement()
   {
   }

   /**
    * The element's columns are read immediately, so the element must be set before the grid is
    * drawn with it.
    */
   public void setFolderContentElement(FolderContentControl folderContentControl)
   {
      m_folderContentControl = folderContentControl;
      setColumns(m_folderContentControl.getColumns());
   }

   public FolderContentControl getFolderContentElement()
   {
      return m_folderContentControl;
   }

   /**
    * Reuses the grid's provider when it already has a data handler; otherwise it installs a new
    * FolderContentDataProvider. In both cases the content is set before preferences are read. An
    * existing provider is cast, so it must be a FolderContentDataProvider.
    */
   public void updateControl(IFolderContent content, boolean showMetaDataColumns)
   {
      Datagrid datagrid = (Datagrid) getForm().getControl(
                                                            XFORMS_FOLDERCONTENT_DATAGRID_CONTROL_NAME, Datagrid.class);
      DataProvider provider = datagrid.getDataProvider();
      if (provider == null || provider.getDataHandler() == null)
      {
         provider = new FolderContentDataProvider(datagrid);
         ((FolderContentDataProvider) provider).setFolderContent(
                                                                   content, showMetaDataColumns);
         datagrid.setDataProvider(provider);
      }
      else
      {
         ((FolderContentDataProvider) provider).setFolderContent(
                                                                   content, showMetaDataColumns);
      }
      readPreferences(provider);
   }
   
   /*
    * Returns the object id of the objects that has been
    * selected by the user from datagrid on the current page.
    */
   public String getSelectedObjectId()
   {
      return m_selectedObjectId;
   }
   
   /**
    * Called when a row in the folder content list is chosen. Reads the selected object id from
    * the hidden control and saves it in a session attribute used by the open item tab.
    */
   @Override
   public void onInputChange(Control ctrl, ArgumentList args) {
       // The value comes from the hidden input that the tag renders under the element name plus
       // "_hidden".
       m_selectedObjectId = getRequestParameter(this.getNonRenderElementName() + "_hidden");
       if(m_selectedObjectId != null) {
           //saves the object id of the object selected by the user in a session attribute which is used by the open item tab.
           getForm().getPageContext().getSession().setAttribute(m_openItemTabNamePrefix+SUFFIX_SELECTED_OBJECT_ID_FROM_FOLDER_CONTENT_LIST, m_selectedObjectId);
       }
   }  

   /**
    * Initializes the selected object id from the session attribute saved by the last selection,
    * falling back to the first row when none was saved.
    */
   @Override
   public void onInit(ArgumentList args) {
      super.onInit(args);
      // The prefix comes from the form's openItemTabName init argument. Without it, the bare
      // suffix is used, so all such forms share one session attribute.
      m_openItemTabNamePrefix = getForm().getInitArgs().get("openItemTabName");
      m_openItemTabNamePrefix = m_openItemTabNamePrefix != null ? m_openItemTabNamePrefix : "";
      m_selectedObjectId = (String)getForm().getPageContext().getSession().getAttribute(
              m_openItemTabNamePrefix + SUFFIX_SELECTED_OBJECT_ID_FROM_FOLDER_CONTENT_LIST);
      // "__firstrow__" stands in when no selection was saved for this tab.
      if(m_selectedObjectId == null)
         m_selectedObjectId="__firstrow__";
   }
}
