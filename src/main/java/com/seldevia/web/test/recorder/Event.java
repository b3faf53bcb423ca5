/*
 * Holds the shared state of one recorded event: the form (returned as a component), frame,
 * control, event name, optional info, argument list and the control's old and new string values.
 * Subclasses fill it in through the package-private setters and implement prepare(). updateValue()
 * copies values from server-side string input controls. On its first call, isDataBound() works out
 * whether the control is data-bound and caches both the answer and the arguments it found.
 * toString() builds a multi-line summary of the event.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.databound.CellTemplate;
import com.seldevia.web.form.control.databound.DatagridRow;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.util.ControlHelper;

abstract class Event
{
    private Form m_form = null;
    private String m_frame = null;
    private Control m_control = null;
    /**
     * Tri-state cache: null until isDataBound() computes it or setIsDataBound() sets it.
     */
    private Boolean m_isDataBound = null;
      private ArgumentList m_argumentList = null;
    private String m_oldValue = null;
    private String m_newValue = null;
    private String m_eventName = null;
    private String m_info = null;


    Event()
    {
    }

    Event(Form form, Control control, String frame, String eventName)
    {
        m_form = form;
        m_frame = frame;
        m_control = control;
        m_eventName = eventName;
    }

    /**
     * Casts the stored form, so a form that is not a Component throws ClassCastException here.
     */
    public Component getComponent()
    {
        return (Component)m_form;
    }

    public String getFrame()
    {
        return m_frame;
    }

    void setComponent(Form form)
    {
        m_form = form;
    }

    void setFrame(String frame)
    {
        m_frame = frame;
    }

    void setControl(Control control)
    {
        m_control = control;
    }

    /**
     * Setting a value here skips the lazy lookup in isDataBound(), which then returns it without
     * touching the argument list.
     */
    void setIsDataBound(boolean isDataBound)
    {
        if (isDataBound)
        	m_isDataBound = Boolean.TRUE;
        else
        	m_isDataBound = Boolean.FALSE;
    }

    public boolean isDataBound()
    {
    	// Computed only once. The cache is set to false first, so a lookup that finds nothing is
    	// not repeated on later calls.
    	if (m_isDataBound == null) {
    		m_isDataBound = Boolean.FALSE;
    		Control control = getControl();
    		Control dataBoundControl = null;
    		if (control != null) {
    			// A DatagridRow container is tried first; CellTemplate is only tried when no row
    			// is found.
    			dataBoundControl = 	ControlHelper.getContainerWithType(control, DatagridRow.class);
        		if (dataBoundControl == null) {
        			dataBoundControl = 	ControlHelper.getContainerWithType(control, CellTemplate.class);
        		}
    		}
    		
        	if (dataBoundControl != null) {
        		// This replaces any list set earlier through setArgumentList(). The event counts
        		// as data-bound only when the list is non-null and non-empty.
        		m_argumentList = ControlHelper.getDataBoundControlArguments(control);
        		if (m_argumentList != null && !m_argumentList.isEmpty())
        			m_isDataBound = Boolean.TRUE;
        	}     		
    	}
    	
        return m_isDataBound.booleanValue();
    }

    public Control getControl()
    {
        return m_control;
    }

    public String getInfo()
    {
        return m_info;
    }

    void setInfo(String info)
    {
    	this.m_info = info;
    }
    
    public ArgumentList getArgumentList()
    {
        return m_argumentList;
    }

    void setArgumentList(ArgumentList argumentList)
    {
        m_argumentList = argumentList;
    }

    public String getEventName()
    {
        return m_eventName;
    }

    void setEventName(String eventName)
    {
        m_eventName = eventName;
    }

    abstract void prepare();
    
    void updateValue()
    {
    	Control control = getControl();
    	// Client-side controls and non-string controls leave the old and new values as they were,
    	// which is null unless an earlier call set them.
    	if (control instanceof StringInputControl && !control.isRunAtClient()) {
    		StringInputControl stringControl = (StringInputControl)control;
    		m_oldValue = stringControl.getOldValue();
    		m_newValue = stringControl.getValue();
    	}
    }
    
	public String getOldValue() {
		return m_oldValue;
	}

	public String getNewValue() {
		return m_newValue;
	}

    
    private static final String STR_NULL = "null";

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        Control control = getControl();
        Component component = getComponent();
        ArgumentList argList = getArgumentList();
        // A null component, control or argument list prints as the text null. Frame and event name
        // are appended as they are, and StringBuilder also renders a null as null.
        sb.append("component = ").append(null!=component?component.getId():STR_NULL).append('\n');    
        sb.append("frame = ").append(getFrame()).append('\n');
        sb.append("control name = ").append(null!=control?control.getName():STR_NULL).append('\n');
        sb.append("control type = ").append(null!=control?getControl().getClass().getName():STR_NULL).append('\n');
        sb.append("arg list = ").append(null!=argList?argList.toString():STR_NULL).append('\n');        
        sb.append("event = ").append(getEventName());
        
        return sb.toString();
    }

}
