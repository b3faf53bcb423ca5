package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueueCategory;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;

public class CategoryAttributes extends Component
{
  private IWorkQueueCategory m_wqCategory = null;
  private String m_objectId = null;
  private String m_categoryPath = null;
  private boolean m_bNewObject = false;

  public static final String CATEGORY_NAME_CONTROL        = "__CATEGORY_NAME_CONTROL";
  public static final String CATEGORY_DESCRIPTION_CONTROL = "__CATEGORY_DESCRIPTION_CONTROL";
  public static final String CATEGORY_LABEL_CONTROL       = "__CATEGORY_LABEL_CONTROL";
  public static final String CATEGORY_TITLE_CONTROL       = "__CATEGORY_TITLE_CONTROL";
  public static final String NEW_WORKQUEUE_CATEGORY_ID    = "newobject";
  public static final String PARAM_OBJECT_ID              = "objectId";
  public static final String PARAM_OBJECT_NAME            = "objectname";
  public static final String PARAM_CATEGORY_PATH          = "categoryPath";
  public static final String TYPE_WORKQUEUE_CATEGORY      = "dmc_workqueue_category";

  /**
  * Component lifecycle method: onInit.
  * @param args arguments passed to dialog.
  */
  public void onInit(ArgumentList args)
  {
     super.onInit(args);

     // get category id from arguments and initialize controls
     m_objectId = args.get(PARAM_OBJECT_ID);
     m_categoryPath = args.get(PARAM_CATEGORY_PATH);

     // An empty id or the "newobject" marker means a new category is being created. A null id
     // argument would throw here.
     if ((m_objectId.trim().length() == 0) || (m_objectId.equals(NEW_WORKQUEUE_CATEGORY_ID)))
          m_bNewObject = true;
     else m_bNewObject = false;

     try { initializeControls(); }
     catch(DfException e)
     {
        ErrorMessageService.getService().setNonFatalError( this, "MSG_ERROR_UPDATING_CATEGORY_ATTRIBUTES", e );
     }
     setModal(true);
  }

  /**
   * Override to get proper category name for window title and header.
   * @param sid a String
   * @see com.seldevia.web.formext.component.Component#getString(String)
   */
  public String getString( String sid )
  {
    String label = null;
    
    // Check for create new title.
    if ("MSG_TITLE".equals(sid) && 
    	WQObjectAttributesUtil.isCreateNewForGetString(this, 
    			NEW_WORKQUEUE_CATEGORY_ID, PARAM_OBJECT_ID))
      label = super.getString("MSG_CREATE_NEW_TITLE");

    // Check for object name title.
    else if(sid.equals("MSG_OBJECT") || "MSG_HEADER".equals(sid))
    {
    	String objectId = WQObjectAttributesUtil.getComponentArgForGetString(this, 
    			PARAM_OBJECT_ID);
        // For an existing object the name argument is preferred; if it is absent the name is
        // loaded from the category, and a load failure falls back to the generic label.
        if(objectId != null && objectId.length() > 0 && !objectId.equals(NEW_WORKQUEUE_CATEGORY_ID))
           label = WQObjectAttributesUtil.getComponentArgForGetString(this, PARAM_OBJECT_NAME);
        
        if(label == null || label.length() == 0)
        {
            if(objectId != null) {
                try { label = getWorkQueueCategoryObject().getObjectName(); }
                catch(DfException df) { label = super.getString("MSG_OBJECT"); }
            }
            else label = super.getString("MSG_OBJECT");
        }
    }

    // otherwise go the normal route, including pushing 
    // the call up the inheritance hierarchy.
    else
    	label = super.getString(sid);

    return label;
  }

  /**
  * This method initializes the dialog's controls
  * for either an edit or add operation.
  * For the edit case, it initializes the controls
  * from stored data.
  *
  * @throws DfException
  */
  protected void initializeControls() throws DfException
  {
     try
     {
        if(!m_bNewObject)
        {
            IWorkQueueCategory wqCat = getWorkQueueCategoryObject();
            Text name = (Text)getControl(CATEGORY_NAME_CONTROL, Text.class);
            name.setValue(wqCat.getObjectName());

            Text description = (Text)getControl(CATEGORY_DESCRIPTION_CONTROL, Text.class);
            description.setValue(wqCat.getTitle());
        }
    } catch(DfException e)
    {
      ErrorMessageService.getService().setNonFatalError( this, "MSG_ERROR_UPDATING_CATEGORY_ATTRIBUTES", e );
    }

  }


  /**
  * Commit the changes.
  */
  public boolean onCommitChanges()
  {
    validate();
    if(getIsValid())
    {
        try
        {
            IWorkQueueCategory wqCat = getWorkQueueCategoryObject();
            String name, description;

            Control nameCtrl = getControl(CATEGORY_NAME_CONTROL, Text.class);
            name = ((Text)nameCtrl).getValue();

            Control descriptionCtrl = getControl(CATEGORY_DESCRIPTION_CONTROL, Text.class);
            description = ((Text)descriptionCtrl).getValue();

            wqCat.setObjectName(name);
            wqCat.setTitle(description);
            if(m_bNewObject)
            {
                String link = "/System/Queue Management/Work Queue Categories";
                // New categories are linked under the fixed root, plus the optional sub path; a
                // blank path links directly at the root.
                if((m_categoryPath != null) && !m_categoryPath.trim().equals(""))
                    link += "/"+m_categoryPath;
                wqCat.link(link);
            }
            // Saved before super.onCommitChanges; on a DfException the error is reported and false
            // is returned so the dialog stays open.
            wqCat.save();
            return super.onCommitChanges();
        }
        catch(DfException e)
        {
            ErrorMessageService.getService().setNonFatalError( this, "MSG_ERROR_UPDATING_CATEGORY_ATTRIBUTES", e );
        }
    }
    return false;
  }

  /**
   * Override to change the name of the DFC work queue category object type.
   * @return String work queue category dfc type name
   */
  protected String getWorkQueueCategoryTypeName()
  { return TYPE_WORKQUEUE_CATEGORY; }

  /**
   * Get the work queue category object for this dialog.
   * This virtual internal method might conceivably be called multiple times.
   * Rather than loading the object from the repository every time
   * it is called, cache the loaded object the first time and return that
   * cached value each time after that.
   *
   * The call could be made from this base class on various init routines,
   * and also because at resolution time, a nested component might need
   * the information. So this value will be requested a lot.
   *
   * If it needed to be reloaded, then setting the member variable to null 
   * will force the reload.
   */
  protected IWorkQueueCategory getWorkQueueCategoryObject() throws DfException
  {
    Control theContainer = getContainer();

    // see if inside container first
    if(theContainer instanceof ITypedObjectContainer)
        return (IWorkQueueCategory)((ITypedObjectContainer)theContainer).getDfTypedObject();

    // if the cache is empty, set it
    if(m_wqCategory == null)
    {
        if(m_bNewObject == true)
        {
            String typeName = WQObjectAttributesUtil.readTypeNameFromConfig(this,
                        		"objecttype", getWorkQueueCategoryTypeName());
            m_wqCategory = (IWorkQueueCategory)getDfSession().newObject(typeName);
            // m_objectId is replaced with the id of the new object, so later reads of it see that
            // id rather than the "newobject" marker.
            m_objectId = m_wqCategory.getObjectId().getId();
        }
        else {
            IDfId id = DfcUtils.getClientX().getId(m_objectId);
            m_wqCategory = (IWorkQueueCategory)getDfSession().getObject(id);
        }
    }
    return m_wqCategory;
  }

  /**
   * Convenient method when code should ask not for
   * the whole work queue object (in case it comes from an alternative
   * source than the repository).  Instead, ask just for the
   * PK object id.
   * @throws DfException on error the get category DFC level object, or its
   *					 object id.
   */
  public IDfId getWorkQueueCategoryId() throws DfException
  { return getWorkQueueCategoryObject().getObjectId(); }
  
  /**
   * Convenient method when code should ask not for
   * the whole work queue object (in case it comes from an alternative
   * source than the repository).  Instead, ask just for the
   * name of the category.
   * @throws DfException on error the get category DFC level object, or its
   *					 object name.
   */
  public String getWorkQueueCategoryName() throws DfException
  { return getWorkQueueCategoryObject().getObjectName(); }
  
  /**
   * Convenient method when category containers and classes
   * which invoke them can change the implementation they use
   * to record the category path without having to change how all
   * their callers get the category path.
   */
  public String getWorkQueueCategoryPath() throws DfException
  { return m_categoryPath; }
}
