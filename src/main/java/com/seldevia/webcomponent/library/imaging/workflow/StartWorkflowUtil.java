package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.utils.ProcessDataHelper;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * This class contains utility functions to launch processes, check
 * initiate activity and package form templates and get the process
 * default initiate activity id.
 * 
 */
public class StartWorkflowUtil
{

	/**
	 * Initiate activity definition id if it has a form
	 * template.
	 */
	private IDfId m_initActFormTemplateId = null;

	/**
	 * list of activity ids and their corr packages
	 */
	private HashMap m_iniActivitynPkgList = new HashMap();

	/**
	 * package form template
	 */
	private IDfId m_pkgFormTemplateId = null;

	private StartWorkflowState m_startWorkflowState;

	/**
	 * 
	 * @param templateId
	 * @param session
	 * @throws DfException
	 */
	public StartWorkflowUtil(final String templateId,
			final IDfSession session) throws DfException
	{
		// Order matters: the activity map is filled first, then the start workflow state is built;
		// both use the same process template id.
		setInitiateActivityIdnPkg(templateId, session);
		setStartWorkflowState(templateId, session);
	}
	
	/**
	 * launch the process once per attachment id (comma separated); without attachment ids a single process is launched.
	 * @param attachmentIds - attachment ids
	 * @param templateId - template id
	 * @param startWorkflowComponentId - componentId of startworkflow component
	 * @param asAttachment - pass objects as attachments
	 * @param uniqProcess - unique process required
	 * @param context
	 * @param component
	 */
	public static void launchMultiInstProcess(final String attachmentIds, final String templateId, final String startWorkflowComponentId, final String asAttachment, final String uniqProcess, Context context, Component component)
	{
		// Empty or null ids skip the tokenizer and launch exactly one process with the original
		// value.
		if(null!=attachmentIds && attachmentIds.length()>0)
		{
			// Empty tokens between consecutive commas are dropped by StringTokenizer, so "a,,b"
			// launches two processes.
			final StringTokenizer tokenizer = new StringTokenizer(attachmentIds,",");

			while (tokenizer.hasMoreTokens()) {

				final String objectId = tokenizer.nextToken();
				launchProcess(objectId, templateId, startWorkflowComponentId,asAttachment,uniqProcess,context,component);
			}
		}
		else
		{
			launchProcess(attachmentIds, templateId, startWorkflowComponentId,asAttachment,uniqProcess, context, component);
		}
	}
	
	/**
	 * launch one process instance for all given attachment ids
	 * @param attachmentIds - attachment ids
	 * @param objectId - object id
	 * @param startWorkflowComponentId - componentId of startworkflow component
	 * @param asAttachment - pass objects as attachments
	 * @param uniqProcess - unique process required
	 * @param context
	 * @param component
	 */
	public static void launchProcess(final String attachmentIds, final String objectId, final String startWorkflowComponentId, final String asAttachment, final String uniqProcess, Context context, Component component) 
	{
		final ArgumentList args = new ArgumentList();
		args.add("type", "dm_process");
		args.add("objectId", objectId);
		args.add("attachmentIds", attachmentIds);	
		args.add("startworkflowId", startWorkflowComponentId);
		args.add("asattachment", asAttachment);
		args.add("uniqprocess", uniqProcess);
		args.add("inline", "false");
		// The action receives the template id as objectId and the selected objects as
		// attachmentIds; inline is forced to false.
		ActionService.execute("ts_startworkflowopenitem", args, context, component, null);
	}


	/**
	 * This method checks whether the documentum process has default initiate
	 * activity form template.
	 * 
	 * @param processId
	 *            Process object id.
	 * @param session
	 *            Documentum session.
	 * @return <code>true</code> if default initiate activity has a form
	 *         template. Otherwise <code>false</code>.
	 * @throws DfException
	 *             if there is any error in getting the template id.
	 */
	public boolean hasInitActivityFormTemplateId(final String processId,
			final IDfSession session) throws DfException
	{

		final IDfId templateId = getInitActivityFormTemplateId(processId,
				session);

		boolean hasTemplate = false;

		// A null id and a DfId whose isNull() is true both count as having no template.
		if (templateId != null && !templateId.isNull())
		{

			hasTemplate = true;

		}

		return hasTemplate;
	}

	/**
	 * This method gets the form template id for the processes default initiate
	 * activity.
	 * 
	 * @param processId
	 *            Process object id.
	 * @param session
	 *            Documentum session.
	 * @return Form template id for the default initate activity.
	 *         <code>null</code> if there is no template defined for the
	 *         activity.
	 * @throws DfException
	 *             if there is any error in getting the template id.
	 */
	public IDfId getInitActivityFormTemplateId(final String processId,
			final IDfSession session) throws DfException
	{
		IDfId templateId = null;

		final IDfActivityEx actObj = getInitActivityObj(processId, session);

		if (actObj != null)
		{
			templateId = actObj.getFormtemplateId();

			// Caches the id as a side effect, so a later getInitActFormTemplateId call returns it
			// without a repository lookup.
			setInitActFormTemplateId(templateId);
		}

		return templateId;
	}

	/**
	 * This method sets the form template id of initial activity.
	 * 
	 * @param formTemplateId
	 *            Form template id.
	 */
	public void setInitActFormTemplateId(final IDfId formTemplateId)
	{
		m_initActFormTemplateId = formTemplateId;
	}

	/**
	 * This method gets activity object for the default initiate activity.
	 * 
	 * @param processId
	 *            Process object id.
	 * @param session
	 *            Documentum session.
	 * @return Activity Object.
	 * @throws DfException
	 *             if there is any error in getting the activity object.
	 */
	public IDfActivityEx getInitActivityObj(final String processId,
			final IDfSession session) throws DfException
	{
		// The cast assumes the given id refers to an activity object; any other type fails with
		// ClassCastException.
		final IDfActivityEx actObj = (IDfActivityEx) session.getObject(new DfId(
				processId));
		return actObj;
	}

	/**
	 * This method gets the activity id for defualt initiate activity.
	 * 
	 * @return Default initate activity id if it is defined otherwise
	 *         <code>null</code>.
	 */
	public String getDefaultInitActivityId()
	{

		// HashMap has no order, so with several initiate activities the returned one is arbitrary;
		// an empty map returns null.
		Iterator activityIds = this.getInitiateActivityIdnPkg().keySet().iterator();

		String actId = null;

		if (activityIds.hasNext())
		{
			actId = (String) activityIds.next();
		}

		return actId;
	}

	/**
	 * This method sets the initial activity id and package association from the
	 * process object into a Map - m_iniActivitynPkgList
	 * 
	 * @param processId
	 *            Process object id.
	 * @param session
	 *            Documentum session.
	 * @throws DfException
	 *             if there is any error in getting the initiate activities.
	 */
	private void setInitiateActivityIdnPkg(final String processId,
			final IDfSession session) throws DfException
	{

		// quotes are doubled so the id cannot break out of the DQL literal
		final String dql = "select p.r_act_name, p.r_act_def_id, a.r_package_name  "
				+ "from dm_process p, dm_activity a where p.r_object_id='"
				+ (processId == null ? null : processId.replace("'", "''"))
				+ "' and any p.r_act_type = 4 and a.r_object_id=p.r_act_def_id "
				+ "and a.exec_subtype = 3 enable (row_based)";

		IDfCollection collection = null;
		try
		{
			final IDfQuery query = DfcUtils.getClientX().getQuery();

			query.setDQL(dql);

			// A batch size of 0 leaves the batch size to the server default.
			query.setBatchSize(0);

			collection = query.execute(session, IDfQuery.DF_READ_QUERY);

			while (collection.next())
			{

				final String actDefId = collection.getString("r_act_def_id");
				final String pkgName = collection.getString("r_package_name");

				// The r_package_name column is stored as the package name; a duplicate activity id keeps
				// the last row read.
				m_iniActivitynPkgList.put(actDefId, pkgName);

			}

		}
		catch (final DfException e)
		{
			throw new DfException(e);
		}
		finally
		{
			try
			{
				// Closing in finally releases the collection even if iteration throws; a failure
				// on close is rethrown as DfException.
				if (collection != null)
				{
					collection.close();
				}
			}
			catch (final Exception e)
			{
				throw new DfException(e);
			}

		}
	}

	/**
	 * This method checks whether the package of the given initiate activity
	 * has a form template.
	 * 
	 * @param argumentPkgName
	 *            Initiate activity id
	 * @return <code>true</code> if the package has a form
	 *         template. Otherwise <code>false</code>.
	 */
	public boolean hasInitActivityPkgFromTemplate(
			final String argumentPkgName)
	{
		// The map lookup is by activity id, so an unknown id gives null and the result is false.
		String pkgName = getDefaultInitActivityPkgName(argumentPkgName);

		IDfId pkgTemplateId = null;

		boolean hasTemplate = false;

		if (pkgName != null && pkgName.length() > 0)
		{
			pkgTemplateId = getPkgFormTemplateId(pkgName);

			if (pkgTemplateId != null && !pkgTemplateId.isNull())
			{

				hasTemplate = true;

			}

		}

		return hasTemplate;

	}

	/**
	 * This method gets the selected form template of a package.
	 * 
	 * @param packageName
	 * @return Form template id
	 */
	public IDfId getPkgFormTemplateId(String packageName)
	{

		StartWorkflowState.AttachmentState attachmentState = getAttachment(packageName);

		if (attachmentState != null)
		{

			setPkgFormTemplateId(attachmentState.getFormTemplateId());

		}
		else
		{
			// A package with no matching attachment has no template.
			setPkgFormTemplateId(null);
		}
		return getPkgFormTemplateId();

	}

	/**
	 * This method sets the form template id of the package.
	 * 
	 * @param formTemplateId
	 *            Form template id.
	 */
	public void setPkgFormTemplateId(final IDfId formTemplateId)
	{
		m_pkgFormTemplateId = formTemplateId;
	}

	/**
	 * This method gets the form template id of the package.
	 * 
	 * @return Form template id
	 */
	public IDfId getPkgFormTemplateId()
	{

		return m_pkgFormTemplateId;

	}

	/**
	 * This method gets initial activity template, which is retrieved from the
	 * process
	 * 
	 * @param session
	 *            Documentum session.
	 * @return Form template id
	 */
	public IDfId getInitActFormTemplateId(IDfSession session) throws DfException
	{

		IDfId templateId = this.m_initActFormTemplateId;

		// Only a null or null-valued cached id triggers a lookup through the default initiate
		// activity.
		if ((templateId == null) || (templateId.isNull()))
		{
			templateId = getInitActivityFormTemplateId(this
					.getDefaultInitActivityId(), session);

			// The looked-up id is stored as the package template, not as the initiate activity
			// template, although getInitActivityFormTemplateId has already cached it for the
			// initiate activity.
			setPkgFormTemplateId(templateId);
		}

		return templateId;

	}

	/**
	 * This method retrieves the package state
	 * 
	 * @param pkgName
	 *            package name
	 * @return packageState, <code>null</code> if no package has this name
	 */
	public StartWorkflowState.AttachmentState getAttachment(String pkgName)
	{
		StartWorkflowState.AttachmentState attachment = null;

		List attachments = this.getStartWorkflowState().getAttachments();

		int numAttachments = attachments.size();

		for (int i = 0; i < numAttachments; i++)
		{
			StartWorkflowState.AttachmentState candidate = (StartWorkflowState.AttachmentState) attachments.get(i);

			// Every attachment must have a non-null package name; the first match wins when names
			// repeat.
			if (candidate.getPackageName().equals(pkgName))
			{
				attachment = candidate;
				break;
			}
		}

		return attachment;
	}

	/**
	 * This method gets the package name of the given initiate activity.
	 *
	 * @param activityId
	 *            Initiate activity id.
	 * @return Package name if it is defined otherwise
	 *         <code>null</code>.
	 */
	public String getDefaultInitActivityPkgName(String activityId)
	{

		return (String) getInitiateActivityIdnPkg().get(activityId);
	}

	/**
	 * This method gets the activity definition ids and their
	 * corresponding packages for those initiate activities.
	 *
	 * @return Map of activity ids to packages.
	 */
	public HashMap getInitiateActivityIdnPkg()
	{
		return m_iniActivitynPkgList;
	}

	/**
	 * This method returns the state of Start Workflow component.
	 * 
	 * @return Start Workflow state.
	 */
	public StartWorkflowState getStartWorkflowState()
	{
		return m_startWorkflowState;
	}

	/**
	 * This method initializes the state of Start Workflow component.
	 * 
	 * @param startWorkflowState
	 *            Start Workflow state.
	 */
	public void setStartWorkflowState(StartWorkflowState startWorkflowState)
	{
		m_startWorkflowState = startWorkflowState;
	}

	/**
	 * This method sets the state of Start Workflow component if it is not
	 * set yet. See <code>com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState</code>
	 * for further details.
	 * 
	 * @param processId
	 *            Process object id.
	 * @param session
	 *            Documentum session.
	 * @throws DfException
	 *             If there is any error in setting the state.
	 */
	private void setStartWorkflowState(final String processId,
			final IDfSession session) throws DfException
	{

		// Guard so a state already set through setStartWorkflowState is not rebuilt from the
		// repository.
		if (m_startWorkflowState == null)
		{

			try
			{
				m_startWorkflowState = new StartWorkflowState(session,
						processId);
			}
			catch (DfException e)
			{
				throw new DfException(e);
			}
		}
	}

	/**
	 * This method is getting the form instance XML of process which has to be
	 * launched
	 * 
	 * @param processId
	 *            Process object id.
	 * @param session
	 *            Documentum session.
	 */
	public Document getFormInstance(final String processId,
			final IDfSession session)
	{

		Document instanceDocument = null;

		IDfProcessEx process;

		try
		{

			process = (IDfProcessEx) session.getObject(new DfId(processId));

			instanceDocument = ProcessDataHelper
					.getXMLInstanceDocumentForManualInitiate(process);

		}
		catch (ParserConfigurationException e)
		{

			// Both checked failures become unchecked, so callers see no throws clause.
			throw new WrapperRuntimeException("Failed to Parse the doc", e);
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException("Failed to get the document", e);
		}

		return instanceDocument;

	}
	
	/**
	 * This method checks for the performer selection before the process is launched
	 * 
	 */
	public boolean hasPerformerAssigned()
	{

		StartWorkflowState workflowState = this.getStartWorkflowState();
		
		// Any default alias with a null value blocks launch before performers are inspected.
		if (m_startWorkflowState.isResolveDefaultAliasRequired()){
			
			int aliasCount= workflowState.getDefaultAliasCount();
						
			for(int i=0;i<aliasCount;i++){
				
				if(workflowState.getDefaulAlias(i).getValue()==null)
				{
					return false;
				}
			}

		}
		
		if(workflowState.isSetPerformerRequired())
		{
						
			Enumeration enumeration =workflowState.performerStates();
			
			while(enumeration.hasMoreElements()){
				
		      Object element=enumeration.nextElement();	      
		      
		      List performers;
		      
		      // Every element of performerStates is expected to be a DynamicPerformerState; a null
		      // or empty performer list blocks launch.
		      StartWorkflowState.DynamicPerformerState performerState = (StartWorkflowState.DynamicPerformerState)element;
		      performers = performerState.getPerformers();
		      if ((performers == null) || (performers.size() == 0)) return false;
		      
			}

		}

		return true;

	}
	/**
	 * This method checks whether all mandatory packages have documents.
	 * 
	 * 
	 * return <code>false</code> where one of mandatory packages is empty.Otherwise <code>true</code>.
	 */
	public boolean checkForEmptyPkg()
	{
		
		boolean checkForPkg = true;
		
		List attachments = this.getStartWorkflowState().getAttachments();
		
		int numAttachments = attachments.size();
		
		for (int i = 0; i < numAttachments; i++)
		{
			StartWorkflowState.AttachmentState attachment = (StartWorkflowState.AttachmentState) attachments.get(i);
			
			// optional attachments may stay empty
			if (!attachment.isOptional() && (attachment.getDocumentIds().size() == 0))
			{
				checkForPkg = false;
				break;
			}
		}
		
		return checkForPkg;
	}

}
