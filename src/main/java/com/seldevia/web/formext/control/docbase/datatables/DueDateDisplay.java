package com.seldevia.web.formext.control.docbase.datatables;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.DateValueFormatter;

/**
 * Holds a formatted due date and a done flag for the tag to render; setFormat must be called
 * before setDueDate, because setDueDate formats at once.
 */
public class DueDateDisplay extends Control
{
    private String m_strFormat = null;
    private boolean m_blnShowDoneStatus = true;
    /**
     * Defaults are an image status on the left; the tag only overrides these when its attributes
     * say "Text" or "Right".
     */
    private int m_showDoneStatusAs = RENDER_DONE_STATUS_AS_IMAGE;
    private int m_doneStatusAlign = DONE_STATUS_ALIGN_LEFT;
    private String m_strDate = null;
    private boolean m_blnIsDone = false;
    
    public static final int RENDER_DONE_STATUS_AS_IMAGE = 1;
    public static final int RENDER_DONE_STATUS_AS_TEXT = 2;
    
    public static final int DONE_STATUS_ALIGN_LEFT = 1;
    public static final int DONE_STATUS_ALIGN_RIGHT = 2;
    
    /**
     * Returns the format to display the date in
     */
    public String getFormat() 
    {
        return m_strFormat;
    }
    
    /**
     * The date format to use
     * @param newFormat the format to set to
     */
    public void setFormat(String newFormat) 
    {
        this.m_strFormat = newFormat;
    }  
    
    /**
     * Determines whether to show the done status
     */
    public boolean isShowDoneStatus() 
    {
        return m_blnShowDoneStatus;
    }
    
    /**
     * Set whether to show the done status
     * @param newShowDoneStatus whether to show the done status
     */
    public void setShowDoneStatus(boolean newShowDoneStatus) 
    {
    	m_blnShowDoneStatus = newShowDoneStatus;
    }      
    
    /**
     * Gets how we should display ShowDoneStatus
     */
    public int getShowDoneStatusAs() 
    {
        return m_showDoneStatusAs;
    }
    
    /**
     * Sets how we should display the ShowDoneStatus
     * @param newShowDoneStatusAs how to render the done status
     */
    public void setShowDoneStatusAs(int newShowDoneStatusAs) 
    {
    	m_showDoneStatusAs = newShowDoneStatusAs;
    }        
    
    /**
     * Gets how we should align the DoneStatus
     */
    public int getDoneStatusAlign() 
    {
        return m_doneStatusAlign;
    }
    
    /**
     * Sets how we should align the DoneStatus
     * @param newDoneStatusAlign the alignment to set to
     */
    public void setDoneStatusAlign(int newDoneStatusAlign) 
    {
    	m_doneStatusAlign = newDoneStatusAlign;
    } 

    public String getDate() 
    {
        return m_strDate;
    }
    
    public void setDate(String newDate) 
    {
    	m_strDate = newDate;
    }

    public boolean isDone() 
    {
        return m_blnIsDone;
    }
    
    public void setIsDone(boolean newIsDone) 
    {
    	m_blnIsDone = newIsDone;
    }
    
    /**Set dueDate values
     * @param dueDateValue the date, optionally followed by a space and "true" when done
     */
    public void setDueDate(String dueDateValue)
    {
    	formatDueDate(dueDateValue);
    }
    
    /**
     * Set due date properties.
     * @param dueDate
     */
    private void formatDueDate(String dueDate)
    {
    	// A null input leaves the date and done flag unchanged.
    	if(dueDate != null)
    	{
	    	// The input is "<date>" or "<date> true", split on single spaces.
	    	String[] dueDtAry = dueDate.split(" ");
	    	// An all-space input splits to an empty array, so nothing is set.
	    	if(dueDtAry != null && dueDtAry.length > 0)
	    	{
	    		String dtStr = dueDtAry[0];
	    		DateValueFormatter dtValueFmrt = new DateValueFormatter();
	    		// Without a format, the formatter's default type is used.
	    		if(getFormat() != null) dtValueFmrt.setType(getFormat());
				String gtDueDate = dtValueFmrt.format(dtStr);
				setDate(gtDueDate);
				// Only a second token equal to "true" in any case sets the flag. This method never
				// sets it back to false.
				if(dueDtAry.length > 1 && dueDtAry[1].equalsIgnoreCase("true"))
					setIsDone(true);
	    	}
    	}
    }
}
