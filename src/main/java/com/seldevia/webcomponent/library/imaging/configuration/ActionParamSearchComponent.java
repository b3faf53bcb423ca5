package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.xforms.IFormService;
import com.seldevia.services.xforms.IWebFormTemplateService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsListViewControl;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**   
 * <b>Title:</b> com.seldevia.webcomponent.library.imaging.configuration.ActionParamSearchComponent.java<br>
 * <b>Description:</b><br>
 * This class implements the search selection component.
 * 
 *
 */
public class ActionParamSearchComponent extends XFormsComponent
implements IControlListener
{
	/** The object identifier of the selection. */
	private String m_objectId = "";
	
	/** Whether the user has double-clicked. */
	private boolean m_doubleClick = false;
	
	/** The list view control. */
	private XFormsListViewControl m_listViewControl = null;
	
	/** The search event. */
	private static final String EVENT__SEARCH = "onClickSearch";
	
	/** The ID for the template id object. */
	public static final String SAVED_SEARCHES_TEMPLATEID    = "searchtemplate_id";
	
	/** The ID for the template Label. */
	public static final String CTRL_TITLE_LABEL             = "CTRL_TITLE_LABEL";	
	
	/** The ID for the docbase icon control. */
	public static final String CTRL_DOCBASE_ICON   		    = "icoType";
	
	/** The message if there was an error loading the search template. */
	private static final String  MSG_FAILED_LOAD_TEMPLATE_ERR   = "MSG_FAILED_LOAD_TEMPLATE_ERR";
	
	/**
	 * Constructor.
	 */
	public ActionParamSearchComponent()
	{
		super();
	}
	
	/**
	 * This function is called during the initialization of this component.
	 * 
	 * @param args
	 *            The arguments passed to this component.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		// The component listens to its own controls so that onControlInitialized can capture the
		// list view control.
		addControlListener(this);        
		try
		{
			loadSearchForm(args);
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
		
		// The title's format string takes the object type from the init arguments as its single
		// argument.
		String titleStr = String.format(getString("MSG_SELECT_TYPE"),getInitArgs().get("r_object_type"));
		
		Label titleLabel = (Label)getControl(CTRL_TITLE_LABEL,Label.class);
		
		titleLabel.setLabel(titleStr);		
	}
	
	public void onExit()
	{
		// The listener is removed before the base exit, to undo the registration made in onInit.
		removeControlListener(this);
		super.onExit();		
	}

	/**
	 * Loads the search form.
	 * 
	 * @param args
	 *            The arguments.
	 * @throws DfException
	 */
	public void loadSearchForm(ArgumentList args) throws DfException
	{
		XForms xForm = (XForms) getControl("xform1", XForms.class);
		// The object id is cleared so the form is bound to the instance loaded below rather than
		// to a stored object.
		xForm.setObjectId(null);
		
		// formInstance is null when loading failed, because getFormInstance reports the error
		// instead of throwing.
		Document formInstance = getFormInstance(args);
		xForm.setInstance(formInstance);
		
		String templateId = args.get("searchtemplateId");
		
		if (templateId != null)
			xForm.setTemplateId(new DfId(templateId));       
	}
	
	/**
	 * Obtains the Form instance.
	 * 
	 * @param args
	 *            - the arguments.
	 * @return The form instance.
	 * @throws DfException
	 */
	protected Document getFormInstance(ArgumentList args) throws DfException
	{
		Document formInstance = null;
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		ByteArrayInputStream fis = null;

		try
		{
			IDfClient client = DfClient.getLocalClient();
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			// do not resolve external entities in the loaded instance
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();

			String savedSearchObjectId = args.get("savedsearchObjectId");
			String searchTemplateId = args.get("searchtemplateId");

			String docbaseName = getDfSession().getDocbaseName();

			// A saved search takes priority over a bare template id; its own template id replaces
			// any template id passed in.
			if (savedSearchObjectId != null && savedSearchObjectId.length() > 0)
			{
				// load from saved search
				DfId savedSearchId = new DfId(savedSearchObjectId);
				IDfSysObject savedSearchObject = (IDfSysObject) getDfSession().getObject(savedSearchId);
				searchTemplateId = savedSearchObject.getString(SAVED_SEARCHES_TEMPLATEID);
				
				// update the arguments with the template id and the saved search name
				args.add("searchtemplateId", searchTemplateId);
				args.add("savedsearchName", savedSearchObject.getObjectName());
	            
				IFormService service = (IFormService) client.newService(IFormService.class.getName(),getDfSession().getSessionManager());
	            
				fis = service.getInstanceContent(savedSearchId,new DfId(searchTemplateId), false,docbaseName);
			}
			else if (searchTemplateId != null && searchTemplateId.length() > 0)
			{
				// load from template
				IWebFormTemplateService service = (IWebFormTemplateService) client.newService(IWebFormTemplateService.class.getName(), 
	            		getDfSession().getSessionManager());
				fis = service.getDefaultInstanceContentFromTemplate(new DfId(searchTemplateId), docbaseName);
			}
			else
			{
				// With neither id given, this exception is caught below like any other load
				// failure and becomes a non-fatal error.
				throw new Exception("Search template id or saved search object id is needed!");
			}

			formInstance = builder.parse(fis);        
		}
		catch (Exception e)
		{
			// Every load failure shows a non-fatal message and returns null rather than throwing.
			WebComponentErrorService.getService().setNonFatalError(this,MSG_FAILED_LOAD_TEMPLATE_ERR,null); 
			Trace.error(e.getMessage(), e);
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
					// do nothing
				}
			}
		}
		return formInstance;
	}
	
	/**
	 * Handles button clicks.
	 * 
	 * @param ctrl
	 *            The control that was clicked.
	 * @param args
	 *            The arguments passed with the click.
	 */
	public void onClickButton(Control ctrl, ArgumentList args)
	{
		String eventName = args.get("eventName");
		// eventName must be present; a click without it fails here with a NullPointerException.
		if (eventName.equals(EVENT__SEARCH))
			onSearchTrigger(ctrl, args);
	}
	
	/**
	 * Searches for a specified document.
	 * 
	 * @param ctrl
	 *            The control that was clicked.
	 * @param args
	 *            The arguments for clicking the button.
	 */
	public void onSearchTrigger(Control ctrl, ArgumentList args)
	{      
		int count = 0;
		XForms xform;
		Iterator iter = null;
		XFormsListViewControl listViewControl = null;

		xform = (XForms) ctrl;
		Map includedControlMap = xform.getIncludedFormsControls();
		iter = includedControlMap.values().iterator();
		// count stops the loop after the first list view control is found.
		while (iter.hasNext() && count < 1)
		{
			Control incCtrl = (Control) iter.next();
            
			if (incCtrl != null)
			{
				if (incCtrl instanceof XFormsListViewControl)
				{
					listViewControl = (XFormsListViewControl) incCtrl;
					count++;
				}
			}
		}
        
		if (listViewControl != null)
		{
			listViewControl.setSearchMode(true);
		}
	}
	
	/**
	 * Handles a cancel.
	 * 
	 * @param ctrl
	 *            The control that was clicked.
	 * @param args
	 *            The arguments passed by the click.
	 */
	public void onCancelTrigger(Control ctrl, ArgumentList args)
	{
		Component topComp = (Component) getTopForm();
		topComp.setComponentReturn();
	}
		
	/**
	 * Handles the click of an object.
	 * 
	 * @param control
	 *            The control that was clicked.
	 * @param args
	 *            The arguments passed with the click.
	 */
	public void onClickObject(Control control, ArgumentList args)
	{
		m_objectId = args.get("objectId");
		
		Component parentComp = (Component)getContainer();
		
		if ( parentComp instanceof ActionParamSearchContainer )
			((ActionParamSearchContainer)parentComp).handleContainedComponentCommit();
		
		// The flag is set after the commit runs, so this commit reads the clicked id; the next
		// onCommitChanges resets it.
		m_doubleClick = true;
	}
	
	/**
	 * Commits the selection in this component.
	 */
	public boolean onCommitChanges()
	{
		boolean valid = true;
		
		// The hidden selected-id field in the container is read only when no id came from a click.
		if ( !m_doubleClick && ( m_objectId == null || m_objectId.length() == 0 ) )
			getLastSelectedItem();
		
		if ( m_objectId == null || m_objectId.length() == 0 )
			valid = false;
		
		setReturnValue("paramName",getInitArgs().get("paramName"));
		setReturnValue("mapName",getInitArgs().get("mapName"));
		setReturnValue("value",m_objectId);
		
		// The flag is reset so a later commit falls back to the container's selection again.
		m_doubleClick = false;
		
		return valid;
	}
	
	/**
	 * Gets the last selected item in this component.
	 */
	protected void getLastSelectedItem()
	{

		Control parentComp = (Control)getContainer();
		
		if ( parentComp instanceof ActionParamSearchContainer )
			m_objectId = ((ActionParamSearchContainer)parentComp).getLastSelectedObjectId();		
	}
	
	/**
	 * Inline renders the search form.
	 * 
	 * @param documentId
	 *            The identifier of the search document.
	 */
	protected void setupInlineRenderListForDatagrid(String documentId) 
	{
		Iterator iter = null;
		List controlTagList = null;

		XFormsControlTag controlTag = null;
		XForms xform = (XForms) getControl("xform1");
		if (xform != null)
		{
			iter = xform.getIncludedFormsControls().values().iterator();
			while (iter.hasNext())
			{
				Control control = (Control) iter.next();
				if (control instanceof XFormsListViewControl) 
				{
					XFormsListViewControl listViewControl = (XFormsListViewControl) control;
					controlTag = xform.getIncludedFormsControlTag(listViewControl.getXFormsElementId());
					controlTagList = new ArrayList();
                    
					if (controlTag != null)
						controlTagList.add(controlTag);
					xform.addInlineRenderControlTagList(controlTagList);
					break;
				}
			}
		}
	}
	
	/**
	 * Sets the list view control.
	 * 
	 * @param listViewControl
	 */
	private void setXFormsListViewControl(XFormsListViewControl listViewControl)
	{
		m_listViewControl = listViewControl;
	}
	
	/**
	 * Gets the list view control.
	 * 
	 * @return The list view control.
	 */
	public ListViewControl getListViewControl() 
	{     
		// This is valid only after onControlInitialized has seen a list view control; before that
		// the field is null.
		return m_listViewControl.getElement();
	}
	
	public String getType()
	{
		return getInitArgs().get("r_object_type");
	}
	
	/**
	 * Handles control initialization.
	 * 
	 * @param form
	 *            The form in which the control is located.
	 * @param control
	 *            The control that was initialized.
	 */
	public void onControlInitialized(Form form, Control control)
	{
		if (control instanceof XFormsListViewControl) 
			setXFormsListViewControl((XFormsListViewControl) control);
	}
}
