/*
 * Sets up a navigation frame around an object or folder. onInit works out a folder path from the
 * arguments, stores it in the context and in a field, and fills the object label, icon, breadcrumb
 * and title from the repository object and the contained component. onClickBreadcrumb and onClose
 * turn the breadcrumb value into a repository-relative path and jump to the drilldown component
 * with a cleaned-up copy of the context. getPathToIgnore later returns the path saved by onInit.
 */
package com.seldevia.webcomponent.navigation.navigationcontainer;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.common.BreadcrumbService;
import com.seldevia.web.form.common.ISupportsRelativeBreadcrumb;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;

public class NavigationContainer extends Container implements ISupportsRelativeBreadcrumb, BreadcrumbService.INavigationContainer
{
	/**
	 * Folder path.
	 */
	protected static final String PARAM_FOLDERPATH        = "folderPath";
	/**
	 * Folder ID.
	 */
	protected static final String PARAM_FOLDERID          = "folderId";
	/**
	 * Object ID.
	 */
	protected static final String PARAM_OBJECTID          = "objectId";
	/**
	 * Optional argument whose value is put in front of the object name in the object label.
	 */
	protected static final String PARAM_OBJECTNAMEPREFIX  = "objectNamePrefix";
	
	/**
	 * Constant id representing the breadcrumb control.
	 */
	public static final String CONTROL_BREADCRUMB = "cc_breadcrumb";
	
	/**
	 * Constant id representing the title label control.
	 */
	public static final String CONTROL_TITLE          = "cc_title";
	/**
	 * Constant id representing the object name label control.
	 */
	public static final String CONTROL_OBJECT         = "cc_object";
	/**
	 * Constant id representing the object icon control.
	 */
	public static final String CONTROL_OBJECT_ICON    = "cc_object_icon";

    /**
     * Put before the object name when the breadcrumb's trailing entry is built.
     */
    protected static final String PATH_SEPARATOR = "/";
    
	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.component.Component#onInit(com.seldevia.web.common.ArgumentList)
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		String         strFolderId = args.get(PARAM_FOLDERID);
		String         strFolderPath = args.get(PARAM_FOLDERPATH);
		
		// Use the primary folder path of the folder if no path is provided.
		if ((strFolderPath == null || strFolderPath.length() == 0) && strFolderId != null && strFolderId.length() != 0 && FolderUtil.isFolderType(strFolderId))
		{
			strFolderPath = FolderUtil.getPrimaryFolderPath(strFolderId, true);
		}
		
		// Otherwise fall back to the primary folder path of the object.
		if (strFolderPath == null || strFolderPath.length() == 0)
		{
		    // Also reached when folderId is given but is not a folder type, or when its primary
		    // path came back empty.
		    String strObjectId = args.get(PARAM_OBJECTID);
		    if (strObjectId != null && strObjectId.length() > 0)
		    {
				strFolderPath = FolderUtil.getPrimaryFolderPath(strObjectId, false);
		    }
		}
		// If we have a folder path then set the corresponding context parameter.
		if (strFolderPath == null || strFolderPath.length() == 0)
			strFolderPath = "";
		else
			getContext().set(PARAM_FOLDERPATH, strFolderPath);
		// After this point the field is never null. It is the empty string when no path could be
		// resolved, and the context then keeps whatever folderPath it already had.
		m_strFolderPath = strFolderPath;

		// Set the current folder id.
		if (strFolderId != null && strFolderId.length() != 0)
			getContext().set(PARAM_FOLDERID, strFolderId);
        // The object stays null when objectId is absent. The defaults below then apply, so the
        // label shows only the prefix (or nothing) and the icon gets an empty type and format.
        IDfSysObject object = null;
		String  strObjectId   = args.get(PARAM_OBJECTID);

	        String  strName       = "";
	        String  strType       = "";
	        String  strContentType= "";
	        boolean IsReference   = false;
	        boolean IsReplica     = false;
	        boolean IsVDM         = false;
	        boolean IsAssembly    = false;
	        boolean IsFrozen      = false;
	        try 
	        {
			 
				if (strObjectId != null && strObjectId.length() != 0)
					object = (IDfSysObject) getDfSession().getObject(new DfId(strObjectId));
			 
	            if (object !=null)
	            {
	                strName      = object.getObjectName();
	                strContentType     = object.getContentType();
	                strType        = TypeUtil.getObjectType(strObjectId);
	                IsReference   = object.isReference();
	                IsReplica     = object.isReplica();
	                IsVDM         = object.isVirtualDocument();
	                // The object counts as an assembly when its assembled-from id is not a null
	                // id.
	                IsAssembly    = !object.getAssembledFromId().isNull();
	                IsFrozen      = object.getHasFrozenAssembly();
	            }
	        }
	        catch (DfException ex)
	        {
	            // A DfException from the lookup or from any getter stops onInit here, before any
	            // control is updated.
	            throw new WrapperRuntimeException("Failed to get object name", ex);
	        }
		// Set the current object name.
		Label   label     = (Label) getControl(CONTROL_OBJECT, Label.class);
		String strPrefix = args.get(PARAM_OBJECTNAMEPREFIX);
		if (strPrefix == null)
		    label.setLabel(strName);
		else
		    label.setLabel(strPrefix.concat(strName));
			DocbaseIcon icon = (DocbaseIcon) getControl(CONTROL_OBJECT_ICON, DocbaseIcon.class);
			icon.setType(strType);
			// A null content type becomes the empty string before it is passed to setFormat.
			if (strContentType==null)strContentType="";
		    icon.setFormat(strContentType);
		    icon.setIsReference(IsReference);
		    icon.setIsReplica(IsReplica);
		    icon.setIsVirtualDocument(IsVDM);
		    icon.setIsAssembly(IsAssembly);
		    icon.setIsFrozenAssembly(IsFrozen);
	        
		// Initialize breadcrumb based on given folder path.
		Breadcrumb	breadcrumb	= (Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
		// The breadcrumb's root text has the form "docbase : username".
		StringBuffer msg = new StringBuffer(128);
		msg.append(getCurrentDocbase()).
			append(" : ").
			append(getCurrentLoginUsername());
		// The object name is added as a final "/name" segment. With no object this is just "/".
		FolderUtil.initBreadcrumb(breadcrumb, msg.toString(), strFolderPath, PATH_SEPARATOR + strName);
		
		Label      titleLbl   = (Label) getControl(CONTROL_TITLE, Label.class);
		Component	component = getContainedComponent();
		// Only sets the title if it's non-null.
		if (component != null)
		{
			// The title label changes only when there is a contained component and it returns a
			// non-null MSG_TITLE; otherwise the label keeps its existing text.
			String	string = component.getString("MSG_TITLE");
			if (string != null)
				titleLbl.setLabel(string);
		}
	}	
	
	
	// Actions.
	/**
	 * Called when folder in breadcrumb is clicked. Change folder context.
	 */
	public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList args)
	{
        String   strPath     = breadcrumb.getValue();
	    final String   path        = stripDocbaseRoot(strPath);
	     ArgumentList  nav_args   = new ArgumentList();
	    nav_args.add(PARAM_FOLDERPATH, path);

		// A copy is used so the current context stays unchanged. Removing these keys means
		// drilldown resolves its location only from the folderPath argument, not from stale object
		// or folder ids.
		Context context = new Context(getContext());
		context.remove("type");
		context.remove("objectId");
		context.remove("folderId");
		context.remove("folderPath");
		
		setComponentJump("drilldown", nav_args, context);
	}
	
	/**
	 * close.
	 */
	public void onClose(Control control, ArgumentList args)
	{
		// Does the same jump as a breadcrumb click, using the breadcrumb's current value.
		Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);	        
	    String strPath     = breadcrumb.getValue();
	    final String  path        = stripDocbaseRoot(strPath);
	    ArgumentList  nav_args   = new ArgumentList();
	    nav_args.add(PARAM_FOLDERPATH, path);
		
		Context context = new Context(getContext());
		context.remove("type");
		context.remove("objectId");
		context.remove("folderId");
		context.remove("folderPath");
		
		setComponentJump("drilldown", nav_args, context);
	}
	
	/**
	 * Returns to the caller form, if there is one.
	 */
	public final void onCancel(Control control, ArgumentList args)
	{
		// Does nothing when the top form has no caller form.
		if (getTopForm().getCallerForm() != null)
			setComponentReturn();
	}
	
	
	/**
	 * Utility method to strip the docbase root from a breadcrumb path.
	 */
	protected String stripDocbaseRoot	(String path)
	{
		String string = "";
		// The first segment is dropped from a path that has a second slash. For example,
		// "/Repo/Cabinet/Sub" gives "/Cabinet/Sub", while "/Repo", null or "/" give "".
		if (path != null && path.length() > 1 && path.indexOf('/', 1) != -1)
			string = path.substring(path.indexOf('/', 1));
		return string;
	}
	
	//
	// Clipboard-related methods
	//

	/**
	 * Return a context-specific clipboard paste handler.
	 */
    public IClipboardPasteHandler getClipboardPasteHandler(String op)
    {
        // A new handler is created on each call and is bound to this container and the requested
        // operation.
        return new ClipboardPasteHandler(this, op);
    }
	
	/**
	 * Returns "" if onInit has not run yet or if it found no folder path.
	 */
	public String getPathToIgnore()
	{
	    String strPathToIgnore = m_strFolderPath;
		return strPathToIgnore;
	}

	private String m_strFolderPath  = "";
	
}
