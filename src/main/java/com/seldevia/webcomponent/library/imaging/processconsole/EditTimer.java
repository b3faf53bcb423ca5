/*
 * Lets the user view and change the due date of one workflow timer. onInit reads the timer and
 * workflow ids and then, in this order, loads the timer's name and date by DQL, reads the last and
 * next run times of the dm_WfmsTimer job, and fills the controls; setupControls uses the date
 * loaded first. On commit, a valid form writes the date from the date-time control through the
 * workflow's updateTimer. A checkbox switches the displayed date between now and the stored date,
 * and a pair of links shows or hides an extra information panel.
 */
package com.seldevia.webcomponent.library.imaging.processconsole;

import com.seldevia.bpm.IDfWorkflowEx;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

public class EditTimer extends Component 
{
    protected String m_timerId = null;
    protected String m_workflow_id = null;
    
    /**
     * Name and date come from the first row of TIMER_QUERY; both stay null if no row matches.
     */
    protected IDfTime m_timer = null;
    protected String  m_timerName = null;
    
    private IDfTime m_timerJobLastInvocation = null;
    
    private IDfTime m_timerJobNextInvocation = null;
    
    /**
     * MessageFormat turns each '' into one literal quote, so {0} lands inside single quotes: id
     * abc gives "... where r_object_id='abc'".
     */
    public static String TIMER_QUERY = "select r_timer_name, r_timer from dmi_wf_timer where r_object_id=''{0}''";
    
    public static final String TIMER_DATE              = "timer_date";     
    public static final String TIMER_NAME              = "timer_name";
    
    public static final String CONTROL_LINK            = "template_link_control";
    public static final String CONTROL_LINK_IMAGE      = "template_link_image_control";
    public static final String CONTROL_PANEL           = "template_panel_control";
    public static final String CHECKBOX                = "current_time_checkbox_ctrl";

    
    private static final String SHOW_MORE_TRIANGLE_STYLE = "disclosureTriangleClosed";
    private static final String HIDE_MORE_TRIANGLE_STYLE = "disclosureTriangleOpen";   
    
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_timerId = (String)(args.get("timerId"));
        m_workflow_id = (String)(args.get("workflowId"));
        
        try{
        	setupTimer();
        	setupTimerJobInfo();
        	setupControls();
        } catch(DfException ex){
        	throw new WrapperRuntimeException(ex.getMessage(), ex);
        }
    }
    
    private String getTimerQuery(){
    	Object[] args = new Object[1];
    	// escapeQuotedString keeps any quote in the id inside the DQL literal.
    	args[0] = m_timerId != null ? DfUtil.escapeQuotedString(m_timerId) : null;
    	
    	String timerQuery = MessageFormat.format(TIMER_QUERY, args);
    	
    	return timerQuery;
    }
   
    public String getTimerJobLastInvocation(){
    	String strLastInvocation = "";
    	// Formats with short date and time styles in the session locale; a missing job or missing
    	// date yields the MSG_NOT_RUN_YET text.
    	if(m_timerJobLastInvocation != null && m_timerJobLastInvocation.getDate() != null){
    		strLastInvocation = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleService.getLocale()).format(m_timerJobLastInvocation.getDate());
    	}else{
    		strLastInvocation = getString("MSG_NOT_RUN_YET");
    	}
    	return strLastInvocation;
    }
    
    public String getTimerJobNextInvocation(){
    	String strNextInvocation = "";
    	// Unlike the last run, a missing next run time yields an empty string.
    	if(m_timerJobNextInvocation != null && m_timerJobNextInvocation.getDate() != null){
    		strNextInvocation = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleService.getLocale()).format(m_timerJobNextInvocation.getDate());
   	 	}
    	return strNextInvocation;
    }
    
    public void setupTimerJobInfo() throws DfException{
    	
    	IDfSession session = getDfSession();
    	
    	// Looks up the timer job by name; if none is found, both run times stay null and the
    	// getters above fall back.
    	IDfPersistentObject timerJob = session.getObjectByQualification("dm_job where object_name='dm_WfmsTimer'");
        if(timerJob != null){
        	m_timerJobLastInvocation = timerJob.getTime("a_last_invocation");
        	m_timerJobNextInvocation = timerJob.getTime("a_next_invocation");
        }
    }
    
    public boolean onCommitChanges()
    {
    	// Validation runs after the superclass commit; an invalid form or a failed update makes
    	// the commit return false.
    	super.onCommitChanges();    	
    	validate();
    	if(getIsValid()){
    		boolean success = updateTimer();
            return success;
    	}
    	else {
            return false;
        }
    }
    
    /**
     * This method is called by the onCommitChanges when the user is done editing a timer
     * @return true if the timer was updated, false on a Documentum error
     */
    public boolean updateTimer()
    {
    	try {
    		DateTime dateTimeCtrl = (DateTime)this.getControl(TIMER_DATE, DateTime.class);
    		// The control's date is converted to DfTime and passed with the timer id to the
    		// workflow's updateTimer.
    		Date dateTime = dateTimeCtrl.toDate();
    		
    		IDfTime newTimerDate = new DfTime( (Date) dateTime );
    		IDfSession session = getDfSession();
    		IDfWorkflowEx wf = (IDfWorkflowEx)session.getObject(new DfId(m_workflow_id));
    		   	    	
	    	wf.updateTimer(new DfId(m_timerId), newTimerDate);
	    	
	    	return true;
		} 
    	catch (DfException e) 
		{
			return false;

		}
    }
    
    public void setupTimer() throws DfException
    {
        IDfCollection col = null;
    	IDfQuery query = DfcUtils.getClientX().getQuery();
    	try{
    		
    		query.setDQL(getTimerQuery());
    		col = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
    		    		
    		// Only the first row is read; the collection is closed in finally once the query has
    		// produced one.
    		if(col.next()){
    			m_timerName = col.getString("r_timer_name");
    			m_timer = col.getTime("r_timer");
    		
    		}
    	}
        finally{
        	if (col != null){
        		col.close();
        	}
        }
    }
    
    protected void setupControls(){
    	
        Panel showMoreInfoTable = (Panel)getControl(CONTROL_PANEL, Panel.class);
        // The extra-info panel starts hidden; onShowOrHideInfo toggles it.
        showMoreInfoTable.setVisible(false);
         
        Label nameLabel = (Label)getControl(TIMER_NAME, Label.class);
        // Only the name label is checked for null; the date control is used directly.
        if(nameLabel != null){
        	nameLabel.setLabel(m_timerName);
        }
        
        DateTime timerDateTime = (DateTime)getControl(TIMER_DATE, DateTime.class);
        timerDateTime.setValue(m_timer.getDate());
    }
    
    public void onShowOrHideInfo(Link link, ArgumentList args)
    {
        boolean isShowInfo = false;
        Link infoLink = (Link)getControl(CONTROL_LINK, Link.class);
        Link imageLink = (Link)getControl(CONTROL_LINK_IMAGE, Link.class);

        // Either the text link, judged by its label, or the triangle image link, judged by its
        // closed CSS class, can trigger this. The new state is inferred from the clicked link, and
        // then both links are switched together so they stay in step.
        if(link.getLabel().equals(getString("MSG_SHOW_INFO")) || link.getCssClass().equals(SHOW_MORE_TRIANGLE_STYLE))
        {
        	isShowInfo = true;
            infoLink.setLabel(getString("MSG_HIDE_INFO"));
            infoLink.setToolTip(getString("MSG_HIDE_INFO_TIP"));
            imageLink.setCssClass(HIDE_MORE_TRIANGLE_STYLE);
            imageLink.setToolTip(getString("MSG_HIDE_INFO_TIP"));
        }
        else
        {
        	isShowInfo = false;
            infoLink.setLabel(getString("MSG_SHOW_INFO"));
            infoLink.setToolTip(getString("MSG_SHOW_INFO_TIP"));
            imageLink.setCssClass(SHOW_MORE_TRIANGLE_STYLE);
            imageLink.setToolTip(getString("MSG_SHOW_INFO_TIP"));
        }
        Panel showInfoPanel = (Panel)getControl(CONTROL_PANEL, Panel.class);
        showInfoPanel.setVisible(isShowInfo);
    }
    
    public void onClickPriorityModule(Control ctrl, ArgumentList args) throws DfException
    {
    	if (ctrl ==  null)
    	{
    		return;
    	}
    	boolean currentTime = ((Checkbox)ctrl).getValue();   	
    	DateTime timeDisplay = (DateTime)getControl(TIMER_DATE, DateTime.class);
    	// Clears the control first, then sets it: a checked box shows the current time, and an
    	// unchecked one restores the date loaded by setupTimer.
    	timeDisplay.clear();
    	if(currentTime)
    	{
    		timeDisplay.setValue(new Date());
    	}else{
    		timeDisplay.setValue(m_timer.getDate());
    	}
    }

}
