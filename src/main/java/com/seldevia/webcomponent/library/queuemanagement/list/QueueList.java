package com.seldevia.webcomponent.library.queuemanagement.list;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.queuemanagement.IQueueManagementClipboard;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementClipboard;
import com.seldevia.webcomponent.library.queuemanagement.QueueResultSet;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * QueueList is a Control class for queuelist.xml.
 * It displays a listing of work queue categories.
 */
public class QueueList extends Component
    implements IClipboardPasteHandler
	{

  protected IQueueManagementClipboard m_clipboard = null;
  protected final static String QUEUE_MANAGEMENT_CLIPBOARD = "QUEUE_MANAGEMENT_CLIPBOARD";

  protected ScrollableResultSetAdapter m_scrollResultSet = null;
  protected QueueResultSet m_queueResultSet = null;

  private IWorkQueueMgmt m_wqMgr = null;
  private String m_queueCategory = null;   // get this from initial arglist and pass it on to the QueueResultSet
  private String m_categoryId = null; // set this from initial arglist to pass to all other controls

  protected Set m_visibleColumns = null;  // set of visible columns

  protected final static String PARAM_QUEUE_ID = "objectId";
  protected final static String PARAM_CATEGORY_PATH = "category_path";

  private final static String CONTEXT_PARAM_CATEGORY_ID = "categoryId";
  private final static String CONTEXT_PARAM_CATEGORY_PATH = "categoryPath";

  public static final String QUEUE_EMPTY = "noqueues";
  public static final String FILTER_USER = "0";
  public static final String FILTER_ALL = "1";

  public static final String BREADCRUMB = "breadcrumb";
  public static final String QUEUE_CATEGORY_GRID = "queuecategorylistgrid";
  public static final String QUEUE_FILTER = "queuefilter";

  public static final String QUEUE_CATEGORY_ACTION = "queuelist";
  public static final String QUEUE_MEMBER_ACTION = "queueusersandgroups";
  public static final String QUEUE_INBOX_ACTION = "managequeueinbox";
  public static String ACTIVE_USER_SORT_FLAG ="false";

  /**
   * Creates an instance of the control.
   */
  public QueueList()
		{
		}

  /**
   * Processes event sent to the control before the control is rendered (before the control's tag is evaluated).
   * <p>
   * @param args the arguments passed to the control.
   */
  public void onInit(ArgumentList args)
	  {
		// The order matters: reinit sets the breadcrumb value, and the visibility setting is
		// applied afterwards.
		super.onInit(args);
		reinit(args);
		initShowBreadcrumb();
	  }

  private void initShowBreadcrumb()
	  {
	  // Any value starting with "f" in any case, such as "false" or "F", hides the breadcrumb. A
	  // missing value leaves it visible.
	  String showBreadcrumb = lookupString("showbreadcrumb");
	  if (showBreadcrumb != null)
		  {
		  if (showBreadcrumb.toLowerCase().startsWith("f"))
			  {
				  Breadcrumb breadcrumb = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
				  breadcrumb.setVisible(false);
			  }
		  }
	  }

  /**
   * Reinitializes the control with the category given in the arguments.
   */
  protected void reinit(ArgumentList args)
	  {
	  try
		{
				// The context is updated before the grid is built, so the category id and path
				// reach other controls and actions. If setUpGrid then fails, the context still
				// holds the new values while the grid and breadcrumb keep the old ones.
				m_queueCategory = args.get(PARAM_CATEGORY_PATH);
				m_categoryId = args.get(PARAM_QUEUE_ID);
				
				Context context = getContext();
				context.set(CONTEXT_PARAM_CATEGORY_ID, m_categoryId);
				context.set(CONTEXT_PARAM_CATEGORY_PATH, m_queueCategory);

				// get the visible columns
				m_visibleColumns = getColumnVisibility();
				setUpGrid(m_queueCategory);
				initBreadCrumbs(m_queueCategory);
				// The filter drop-down is shown only inside a category and hidden at the top
				// level. The same call also sets the class-wide ACTIVE_USER_SORT_FLAG to "true" or
				// "false".
				if(m_queueCategory == null)
					hideQueueFilterAndActiveUser();
				else
					showQueueFilterAndActiveUser();

			 } catch (DfException de) {
				 WebComponentErrorService wcErrorService = WebComponentErrorService.getService();   
				 setReturnError(getNlsClass(), "MSG_WQM_SERVICES_NOT_FOUND", null, null);
				 wcErrorService.setNonFatalError(this, "MSG_WQM_SERVICES_NOT_FOUND", null, null);
	  }
	  }

  /**
   * Gets column visibility from the config file.
   * <p>
   * @return  a set of the visible columns' attributes, or null if no columns are configured.
   * <p>
   */
  protected Set getColumnVisibility()
	  {
		// Returns null when no "columns" element is configured, and that null is passed straight
		// to the grid.
		HashSet visibleCols = null;
		IConfigElement columns = lookupElement("columns");
		if (columns != null)
			{
			visibleCols = new HashSet<String>(13, 1.0f);
			Iterator columnsIt = columns.getChildElements("column");
			while (columnsIt.hasNext())
				{
				IConfigElement colElement = (IConfigElement)columnsIt.next();
				// Get the legacy visible attribute
				Boolean visibleAttr = (Boolean)colElement.getValueAsBoolean();
				// Only an explicit false hides a column. A column with no boolean value counts as
				// visible.
				if (visibleAttr != null && !visibleAttr.booleanValue()) continue;
				visibleCols.add((String)colElement.getAttributeValue("attribute"));
				}
			}
		return visibleCols;
	  }

	/**
	 * Return the selected filter.
	 * <p>
	 * @return  0 for filter by user, 1 for no user filter
	*/
  protected int getUserFilter()
	  {
		// An empty or non-numeric drop-down value falls back to 0, which is FILTER_USER.
		int filter = 0;
		String fvalue = ((DropDownList)getControl(QUEUE_FILTER, DropDownList.class)).getValue();
		if (fvalue != null && fvalue.length() > 0)
			{
			try { filter = Integer.parseInt(fvalue); } catch(NumberFormatException nfe) { filter = 0; }
			}
		return filter;
	  }

  /**
   * Responds to the onrefreshdata event.
   * <p>
   */
  public void onRefreshData()
	  {
		try
			{
            Breadcrumb breadcrumbControl = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
			// get the current breadcrumb
			String breadcrumb = breadcrumbControl.getValue();
			// get the part that does not change
			String QUEUE_MANAGEMENT_HOME = this.getString("MSG_COMPONENT_ID");
			// Counts the characters up to and including the token equal to the home label. For
			// "A/B/Home/x/y" the index goes 1, 3, 8, so substring(8) gives "/x/y" and the leading
			// slash is then dropped to leave "x/y". If no token matches, index reaches the full
			// length and the category becomes null.
			StringTokenizer qstok = new StringTokenizer(breadcrumb, "/");
			int index = 0;
			boolean first = true;
			while (qstok.hasMoreTokens())
				{
				String theToken = qstok.nextToken();
				if(first)
					first = false;
				else
					{
					// count '/'
					index++;
					}
				// this is the fixed part
				index += theToken.length();
				if(theToken.equals(QUEUE_MANAGEMENT_HOME))
					break;
				}
			// the remainder after the fixed part is the category path
			String queueCategory = breadcrumb.substring(index);
			if (queueCategory != null)
				{
				if (queueCategory.length() != 0)
				  queueCategory = queueCategory.substring(1);
				else
				  queueCategory = null;
				}
			// The filter value is read again inside setUpGrid, which is how onChangeQueueFilter
			// takes effect through this method.
			setUpGrid(queueCategory);
			getContext().set(CONTEXT_PARAM_CATEGORY_PATH, queueCategory);
		} catch (DfException ise) {
		ErrorMessageService errMsg = ErrorMessageService.getService();
		errMsg.setNonFatalError(this, "MSG_ERROR_UPDATING_QUEUE_LIST", ise);
		}

	  }

  /**
   * Handles onaction events.
   * <p>
   */
  public void onaction(ActionControl actionCtrl, ArgumentList args)
	  {
		boolean handled = false;
    if ("viewclipboard".equals(args.get("action")))
	    {
		    handled = true;
		    // The action argument is rewritten so the executed action receives its own name. Any
		    // other action goes to the base handler.
		    args.replace("action", "viewqueuemanagementclipboard");
			ActionService.execute("viewqueuemanagementclipboard", args, getContext(), this, null);
	    }
		if (!handled)
			super.onaction(actionCtrl, args);
	  }

  /**
   * Responds to changes in the user filter.
	 * <p>
   * @param dd  the control handling the selection.
   * @param args  the arguments passed to the control.
	 * <p>
   */
  public void onChangeQueueFilter(Control dd, ArgumentList args)
	  {
		onRefreshData();
	  }

  /**
   * Returns a work queue service.
	 * <p>
   * @return the work queue service.
	 * <p>
	 * @exception DfException
   */
  protected IWorkQueueMgmt getWorkQueueService() throws DfException
	  {
		// The service is created once per component and cached, so its docbase is fixed when it is
		// first created.
		if (m_wqMgr == null)
			{
			IDfClient dfClient = DfcUtils.getClientX().getLocalClient();
			m_wqMgr = (IWorkQueueMgmt)dfClient.newService(IWorkQueueMgmt.class.getName(), getDfSession().getSessionManager());
			m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
			}
		return m_wqMgr;
	  }

  /**
   * Sets the query for the grid.
	 * <p>
   * @param queueCategory  the category path to list, or null for the top level
	 * <p>
   */
  protected void setUpGrid(String queueCategory) throws DfException
	  {
		m_wqMgr = getWorkQueueService();

		Datagrid queueList = (Datagrid)getControl(QUEUE_CATEGORY_GRID, Datagrid.class);

		m_queueResultSet = new QueueResultSet(m_wqMgr, queueCategory, getCurrentLoginUsername(), getUserFilter(), getNlsClass(),false);

		m_scrollResultSet = new ScrollableResultSetAdapter(m_queueResultSet);

		queueList.setVisibleColumns(m_visibleColumns);

		DataProvider dp = queueList.getDataProvider();

		// When a grid already exists, the current sort column and direction are reapplied before
		// the refresh, so the new result set keeps the user's sort. On the first load the result
		// set is simply handed over.
		if (dp.getDataHandler() != null) 
    {
            if (dp.getSortColumnName() != null) {
                m_scrollResultSet.sort(dp.getSortColumnName(), dp.getSortDirection(), dp.getSortMode());
            }
      dp.refresh(m_scrollResultSet);
		}
    else 
    {
			dp.setScrollableResultSet(m_scrollResultSet);
    }

		
	  }

  /**
   * Action performed on clicking breadcrumb
   * <p>
   * @param bread_crumb  The breadcrumb control that was clicked
   * @param args  The arguments for the event
   * <p>   
   */
	public void onClickBreadcrumb(Breadcrumb bread_crumb, ArgumentList args) throws DfException
    {
		String value = bread_crumb.getValue();
		updateQuery(value);
    }
  /**
   * performs the required operation using the breadcrumb name
	 * <p>
   * @param bread_crumb_value actual value (menu/menu/...) of the breadcrumb
	 * <p>
   */
	private void updateQuery(String bread_crumb_value)
    throws DfException
    {
		// The bread_crumb value has been passed as a string of menuitems delimited by /
		// for right now, we're only interested in the last item
		// retrieve the last item, which is after the last /
		int bcindex = bread_crumb_value.lastIndexOf('/');
		String bread_crumb_name = null;
		// A value with no '/' is treated as a single name.
		if(bcindex != -1)
			bread_crumb_name = bread_crumb_value.substring(bcindex + 1);
    else
			bread_crumb_name = bread_crumb_value;
		if ( (bread_crumb_name == null) || (bread_crumb_name.equals("")) )
			{
			return;
			}

		// The fixed labels are checked first, so a category whose name equals one of these labels
		// is handled as that label.
		String admin = getString("MSG_ADMINISTRATION_LINK");
		String wqmgmt = getString("MSG_QUEUEMANAGEMENT_LINK");
		String tohome = getString("MSG_COMPONENT_ID");
		//check the select value of bread crumb
		if(bread_crumb_name.equals(admin))
			invokeComponentJump("administration");
		else
			if(bread_crumb_name.equals(wqmgmt))
        invokeComponentJump("queuemanagement");
		else
			// back to the home page
			if(bread_crumb_name.equals(tohome))
				{
				// Returning home uses empty strings rather than nulls for the path and id.
				ArgumentList args = new ArgumentList();
				args.add(PARAM_CATEGORY_PATH, "");
				args.add(PARAM_QUEUE_ID, "");
				reinit(args);
				return;
				}
		else
			{
			// skip the three fixed leading breadcrumb levels
			String queueCatpath = bread_crumb_value.substring(bread_crumb_value.indexOf('/')+1);
			for (int i = 0; i < 2; i++)
				queueCatpath = queueCatpath.substring(queueCatpath.indexOf('/')+1);
			// save the context using label id
			String catid = getWorkQueueService().getWorkQueueCategory(queueCatpath).getObjectId().toString();
			ArgumentList  args = new ArgumentList();

			args.add(PARAM_CATEGORY_PATH, queueCatpath);
			args.add(PARAM_QUEUE_ID, catid);
			reinit(args);
			}
    }

  /**
   * Handles invoking another component with a known name.
   * Clients should override this method to supply an alternative behavior.
   * <p>
   * @param invokedComponentName  the name of the component being invoked.
   */
  protected void invokeComponentJump(String invokedComponentName)
    {
      setComponentJump(invokedComponentName, getContext());
    }

	/**
   * Gets the breadcrumb root for the given category string.
   * <p>
   */
  protected String getBreadCrumbRoot(String catpath)
	  {
	  String admin = getString("MSG_ADMINISTRATION_LINK");
	  String wqmgmt = getString("MSG_QUEUEMANAGEMENT_LINK");
	  String tohome = getString("MSG_COMPONENT_ID");
	  // The root is always three levels: administration, queue management and home. A non-null
	  // path is appended as further levels.
	  String labelpath = admin + "/" + wqmgmt + "/" + tohome;
	  
        if (catpath != null)
	        labelpath = admin + "/" + wqmgmt + "/" + tohome + "/" + catpath;
	        else
	        labelpath = admin + "/" + wqmgmt + "/" + tohome;

	  return labelpath;
	  }

	/**
   * Initialize the breadcrumbs
   * <p>
   */
	private void initBreadCrumbs(String catpath)
	  {
		Breadcrumb breadcrumb = (Breadcrumb)getControl(BREADCRUMB, Breadcrumb.class);
		breadcrumb.setValue(getBreadCrumbRoot(catpath));
	  }

	/**
   * Respond to user clicking on a queue name.
   * <p>
   */
	public void onInvokeQueueName(Link l, ArgumentList args)
	  {
		String objtype = args.get("type");
		// A work queue opens its inbox. Anything else is treated as a category, and the link
		// arguments are passed to reinit as objectId and category_path.
		if("dmc_workqueue".equals(objtype))
			{
			ActionService.execute("managequeueinbox", args, getContext(), this, null);
      }
		else
      {
			reinit(args);
      }
	  }

	/**
   * Returns the current clipboard.
	 * <p>
   * @return the current clipboard.
   */
  public IClipboard getClipboard()
	  {
    // The clipboard is cached on the component and stored in the HTTP session, so every page in
    // the same session shares one instance.
    if (m_clipboard == null)
    	{
      m_clipboard = (IQueueManagementClipboard) getPageContext().getSession().getAttribute(QUEUE_MANAGEMENT_CLIPBOARD);
      if (m_clipboard == null)
      	{
        m_clipboard = new QueueManagementClipboard();
        getPageContext().getSession().setAttribute(QUEUE_MANAGEMENT_CLIPBOARD, m_clipboard);
      	}
    	}
    return m_clipboard;
  	}

	/**
   * Handles paste as copy.
	 * <p>
   * @param id
	 * <p>
   * @see IClipboardPasteHandler#onPasteAsCopy(java.lang.String)
   */
  public void onPasteAsCopy(String id)
	  {
	  }

  /**
   * Handles paste as link.
	 * <p>
   * @param id
	 * <p>
   * @see IClipboardPasteHandler#onPasteAsLink(java.lang.String)
   */
  public void onPasteAsLink(String id)
	  {
		}

	/**
   * Returns NULL if it's the generic category queuelist.  This happens when the base level category list is shown.
   */
  public String getDestinationId()
	  {
		return getClipboardCategoryId();
	  }

  /**
   * @param objectId the object being cut
   * @param isOwner indicates if the object to be cut is owned by the current user
   * @see IClipboardPasteHandler#onCut(String, boolean)
   */
  public void onCut(String objectId, boolean isOwner)
	  {
	  }

  /**
   * @return the object this item is being moved from
   * @see IClipboardPasteHandler#getSourceFolderId()
   */
  public String getSourceFolderId() {
    return getClipboardCategoryId();
  	}

  protected String getClipboardCategoryId()
	  {
	  String clipboardId = null;
	  String cId = m_categoryId;
	  // A null id or the id "queuelist" means the top-level list, which has no category id.
	  if (cId != null && !(QUEUE_CATEGORY_ACTION.equals(cId)))
	  	{
	  	clipboardId = cId;
	  	}
	  return clipboardId;
	  }

  	/**
   	* Returns the current category.
	 	* <p>
   	* @return the current queue category.
	 	* <p>
   	*/
  protected String getQueueCategory()
	  {
		return m_queueCategory;
	  }

  protected String getCategoryId()
	  {
		return m_categoryId;
	  }
	  
  	private void hideQueueFilterAndActiveUser()
  	{
  		setQueueFilterAndActiveUserVisibility(false); 	
  	}

  	private void showQueueFilterAndActiveUser()
  	{
  		setQueueFilterAndActiveUserVisibility(true); 	
  	}

  	private void setQueueFilterAndActiveUserVisibility(boolean isVisible)
  	{
  		DropDownList filterByList = (DropDownList)getControl(QUEUE_FILTER, DropDownList.class);
  	  	filterByList.setVisible(isVisible); 		
  	  	// This field is static, so the value is shared by every instance of this class.
  	  	ACTIVE_USER_SORT_FLAG = String.valueOf(isVisible);	
  	}
  
}
