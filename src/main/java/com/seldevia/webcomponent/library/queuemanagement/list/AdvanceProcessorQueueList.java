/*
 * Builds a grid of work queues for the current login user and sends navigation requests on to
 * other components. On init, jumpToTargetComponent reads a "nodeIds" argument, strips its leading
 * component id, records a queue name and may schedule a jump, all before the base init runs.
 * setUpGrid then gets the work-queue service lazily and wraps a QueueResultSet in a scrollable
 * adapter for the grid. Clicking a queue name runs the processor inbox action with the link's
 * arguments. A DfException while building the grid is reported both as the return error and as a
 * non-fatal error under one message key.
 */
package com.seldevia.webcomponent.library.queuemanagement.list;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.queuemanagement.QueueResultSet;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

public class AdvanceProcessorQueueList extends Component
{
	public static final String QUEUE_LIST_GRID = "queuelistgrid";
	public static final String QUEUE_INBOX_ACTION = "processorqueueinbox";
	
	protected ScrollableResultSetAdapter m_scrollResultSet = null;
	protected QueueResultSet m_queueResultSet = null;
	private String m_queueCategory = null;
	private IWorkQueueMgmt m_wqMgr = null;
	
	public void onInit(ArgumentList arglist)
	{
		// Runs before super.onInit, so the base class receives the argument list already rewritten
		// by this method.
		jumpToTargetComponent(arglist);
		super.onInit(arglist);
		try
		{
			setUpGrid(m_queueCategory);
		}
		catch (DfException wr)
		{
			setReturnError(getNlsClass(), "MSG_WQM_SERVICES_NOT_FOUND", null, null);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_WQM_SERVICES_NOT_FOUND", null, null);
		}
	}
	
	public void onInvokeQueueName(Link link, ArgumentList args)
	{
		
		ActionService.execute(QUEUE_INBOX_ACTION, args, getContext(), this, null);
	}
	
	protected IWorkQueueMgmt getWorkQueueService() throws DfException
	{
		if(m_wqMgr == null){
			// Created once per component instance and reused after that, bound to the docbase of
			// the current HTTP session binding.
			m_wqMgr = (IWorkQueueMgmt)DfcUtils.getClientX().getLocalClient().newService(IWorkQueueMgmt.class.getName(), getDfSession().getSessionManager());
			m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
		}
		return m_wqMgr;
	}
	
	protected void setUpGrid(String category) throws DfException
	{
		m_wqMgr = getWorkQueueService();
		IWorkQueueMgmt iwork = null;
		Datagrid grid = (Datagrid)getControl(QUEUE_LIST_GRID, Datagrid.class);
		
		m_queueResultSet = new QueueResultSet(m_wqMgr, category, getCurrentLoginUsername(), 0, getNlsClass(), true);
		
		m_scrollResultSet = new ScrollableResultSetAdapter(m_queueResultSet);
		
		DataProvider dp = grid.getDataProvider();
		// A grid with no data handler yet is getting its first result set; otherwise the existing
		// sort column, direction and mode are applied to the new set before refreshing, so the
		// user's sort survives a reload.
		if(dp.getDataHandler() != null){
			if(dp.getSortColumnName() != null){
				m_scrollResultSet.sort(dp.getSortColumnName(), dp.getSortDirection(), dp.getSortMode());
			}
			dp.refresh(m_scrollResultSet);
		}else{
			dp.setScrollableResultSet(m_scrollResultSet);
		}
	}
	
	protected void jumpToTargetComponent(ArgumentList argList)
	{
		String nodeIds = argList.get("nodeIds");
		if(nodeIds != null && nodeIds.length() != 0)
		{
			// nodeCount is the index of the first separator character (code 58), not a count; -1
			// means nodeIds holds a single component id.
			int nodeCount = nodeIds.indexOf(58);
			ArgumentList jumpArgs = null;
			String component = null;
			if(nodeCount == -1)
			{
				component = nodeIds;
				argList.replace("nodeIds", "");
			} else
			{
				component = nodeIds.substring(0, nodeCount);
				argList.replace("nodeIds", nodeIds.substring(nodeCount + 1));
			}
			// Uses the original nodeIds: with no separator, substring(0) gives the whole string,
			// so the queue name equals the component id; otherwise it is everything after the
			// first separator.
			argList.add("queuename", nodeIds.substring(nodeCount + 1, nodeIds.length()));
			// Jumps only when the leading id names a different component, so this component is not
			// re-entered.
			if(!component.equals(getComponentId()))
				setComponentJump(component, argList, getContext());
		}
	}
}
