/*
 * Lists the skills of a work queue model in a datagrid and lets the user add skills through a
 * multiselect locator or remove them, asking first when tasks still use a skill. onInit reuses a
 * model kept in session state or builds one, then fills the grid from the model's skill ids,
 * looking up names and descriptions in the skill info store. After skills are added, the queue's
 * user members get the full skill list through QueueManagementUtil. m_skillToRemove carries the
 * chosen skill from onRemoveSkill across the confirmation prompt to onReturn, and each change ends
 * by rebuilding the grid.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;

/**
 * This component shows the skills defined for a work queue. 
 * Skills can be added or removed from a queue. If new skills are added
 * all users/groups belonging the queue are also entitled to process tasks
 * with add skills.
 */
public class QueueSkill extends Component implements IReturnListener
{
	// The model is the database of queue info.
	private QueuePropertiesModel m_model = null;
	
	/**
	 * Looks up each skill's name and description for the grid rows; it is created in onInit, so
	 * updateDataGrid needs onInit to have run first.
	 */
	private WorkQueueSkillInfoStore					m_skillInfoStore = null;

	/**
	 * Skill picked in onRemoveSkill and held while the confirmation prompt is open; null means no
	 * removal is pending, and each prompt answer clears it.
	 */
	private IDfId m_skillToRemove = null;
	
	public QueueSkill()
	{
	}

	public void onInit(ArgumentList av)
	{
		super.onInit(av);

		String queueId = av.get(PARAM_OBJECT_ID);
		// A model already in session state wins over the objectId argument, so the id is used only
		// when no model is stored.
		m_model = (QueuePropertiesModel)SessionState.getAttribute("queuePropertiesModel");

		try
		{
			if(m_model == null) 
			{
				// The flag passed is true exactly when no id was given, so a missing objectId and
				// an empty one are treated alike.
				m_model = new QueuePropertiesModel(this, queueId == null || queueId.length() == 0, queueId);
			}
			m_skillInfoStore = new WorkQueueSkillInfoStore(this);
			updateDataGrid();
		}
		catch (DfException e)
		{
			// The component still opens; the failure is shown as a non-fatal message.
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_SHOWING_QUEUE_SKILLS", e); 
		}
	}

	public void onAddSkill(Control c, ArgumentList av)
	{
		ArgumentList ca = new ArgumentList();
		ca.add("multiselect", "true");
		// The locator's selection comes back to onReturnFromSkillSelection through a form action
		// listener, which keeps onReturn free for the remove prompt.
		IReturnListener rl = new FormActionReturnListener(this, "onReturnFromSkillSelection");
		setComponentNested("wqskillinfolocatorcontainer", ca, getContext(), rl);
	}

	public void onReturnFromSkillSelection(Form f, Map osa)
	{
		// A null map means the locator closed without a result, so nothing changes.
		if (osa == null)
			return;
		
		LocatorItemResultSet lirs = (LocatorItemResultSet)osa.get("_locator_sel");
		 
		if(lirs != null && lirs.first())
		{
			do
			{
				String ids 	 = (String)lirs.getObject("r_object_id");

				IDfId skillInfoId = DfcUtils.getClientX().getId(ids);

				m_model.addSkill(skillInfoId);
			}
			while(lirs.next());

			try
			{
				// The member set is built after all skills are added, so members get the whole
				// current skill list, old and new, in one call.
				HashSet<String> users = new HashSet<String>(m_model.getUserMembers());
				
				// Null is passed as the listener, unlike in QueueUsersAndGroups, and the boolean
				// result is ignored; a new queue is named by its localized placeholder.
				QueueManagementUtil.editSkillForNewMembers(this, null, getWQName(), users, m_model.getSkillIds());
			}
			catch (DfException e)
			{
				ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_QUEUE_SKILLS", e); 
			}

			// The grid is rebuilt even if the member update failed, because the model already
			// holds the new skills.
			updateControls();
		}
	}

	/**
	 * Called from the prompt when the user answers yes or no to removing the skill.
	 */
	public void onReturn(Form f, Map p0)
	{
		// A missing success entry means the prompt closed without an answer, so the pending skill
		// is dropped.
		if((p0 == null) || (p0.get("success") == null))
		{
			m_skillToRemove = null;
			return;
		}

		String button = (String)p0.get("button");
		// Only the yes button removes the skill; any other button clears the pending one.
		if("yes".equals(button))
			removeSkill();
		else
			m_skillToRemove = null;
	}

	private void removeSkill()
	{
		if(m_skillToRemove != null)
		{
			m_model.removeSkill(m_skillToRemove);
			m_skillToRemove = null;

			updateControls();
		}
	}

	public void onRemoveSkill(Control c, ArgumentList av)
	{
		// The id is stored before the count query so that onReturn can still find it after the
		// prompt.
		m_skillToRemove = new DfId(av.get(DATA_FIELD_SKILL_INFO_ID));
		String skillName   = av.get("skillName");
		int count = 0;

		try 
		{
			count = m_model.getCountTaskSkillUsingSkill(m_skillToRemove);
		}
		catch (DfException e)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_QUEUE_SKILLS", e); 
			// A failed count shows an error and removes nothing.
			return;
		}

		if(count > 0)
		{
			// Ask for confirmation before removing a skill that tasks still use
			String title = getString("MSG_REMOVE_SKILL_TITLE");
			// With skill name Billing and a count of 3, the pattern's {0} becomes Billing and {1}
			// becomes 3.
			String message = MessageFormat.format(getString("MSG_REMOVE_SKILL_CONFIRM"), new Object[] {skillName, count});
			ArgumentList arg = new ArgumentList();
			
			arg.add("title", title);
			arg.add("message", message);
			arg.add("icon", "warning");
			arg.add("button", new String[] {"yes", "no"});
			// This component is the return listener, so the answer arrives in onReturn.
			setComponentNested("prompt", arg, getContext(), this);
		}
		else
			removeSkill();
	}
	//-----------------------------------------------------------------------
	//                             UI SECTION
	//-----------------------------------------------------------------------	

	protected void updateControls() 
	{
		try
		{
			updateDataGrid();
		}
		catch (DfException e)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_QUEUE_SKILLS", e); 
		}
	}

	//-----------------------------------------------------------------------------------------------------
	//                          								datagrid section
	//-----------------------------------------------------------------------------------------------------

	// columns in datagrid
	protected final String[] m_colNames = new String[]
	{
		DATA_FIELD_SKILL,
		DATA_FIELD_DESCRIPTION,
		DATA_FIELD_SKILL_INFO_ID
	};

	/**
	 * The column indexes follow the order of m_colNames: skill, description, id.
	 */
	protected final int TOTAL_COL_COUNT  		= m_colNames.length;
	protected final int COL_SKILL			= 0;
	protected final int COL_DESCRIPTION	= 1;
	protected final int COL_SKILL_INFO_ID = 2;

	protected void updateDataGrid() throws DfException
	{
		Datagrid grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

		// Initialize the resultset
		TableResultSet crs = new TableResultSet(m_colNames);
		int totalCount = m_model.getSkillCount();

		// Fill the datagrid
		for(int skillIndex = 0; skillIndex < totalCount; skillIndex++)
		{
			IDfId skillInfoId  = m_model.getSkillId(skillIndex);
			String name = m_skillInfoStore.getWQSkillNameById(skillInfoId);
			String description = m_skillInfoStore.getWQSkillDescriptionById(skillInfoId);

			String[] row_data = new String[TOTAL_COL_COUNT];

			row_data[COL_SKILL] = name;
			row_data[COL_DESCRIPTION]  = description;
			// The id column uses the same field name, DATA_FIELD_SKILL_INFO_ID, that onRemoveSkill
			// reads its argument from.
			row_data[COL_SKILL_INFO_ID] = skillInfoId.toString();

			crs.add(row_data);
		}

		// Attach the data set to the datagrid control
		grid.getDataProvider().clearResults();
		// Old rows are cleared before the new result set and session are attached.
		grid.getDataProvider().setDfSession(getDfSession());
		grid.getDataProvider().setResultSet(crs, null);
	}

	private	String getWQName() throws DfException
	{
		String wqName = m_model.getWQName();
		if(m_model.isNew())
		{
			// For a new queue, the model's name is replaced by the localized MSG_NEW_WORKQUEUE
			// text.
			wqName = getString("MSG_NEW_WORKQUEUE");
		}

		return wqName;
	}

	public static final String PARAM_OBJECT_NAME					= "objectname";
	public static final String PARAM_OBJECT_ID						= "objectId";

	public static final String DATA_FIELD_SKILL					= "skill";
	public static final String DATA_FIELD_DESCRIPTION				= "skill_description";
	public static final String DATA_FIELD_SKILL_INFO_ID			= "skillInfoId";

	public static final String USER_LABEL_CONTROL       ="__SKILL_USER_LABEL_CONTROL";
	public static final String CONTROL_GRID             = "__SKILL_CONTROL_GRID";

	public static final String ITEM_CHECKBOX							= "__SKILL_ITEM_CHECK";
}
