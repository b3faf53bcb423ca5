/*
 * A tab bar that stores settings for closable tabs: a style and class, the action and client
 * completion handler for tab clicks, the same pair for closing, and a close image and its class.
 * Each setting starts as null and is read and written only through its getter and setter or
 * directly by subclasses, since the fields are protected.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;

public class ClosableTabbar extends Tabbar 
{
	/**
	 * Style and class applied to closable tabs, exposed as the properties closablestyle and
	 * closableclass.
	 */
	protected String m_strClosableStyle = null;
	protected String m_strClosableClass = null;
	/**
	 * Action run when a tab is clicked, paired with the client handler run when that action
	 * completes.
	 */
	protected String m_tabClickAction = null;
	protected String m_tabClickOnCompleteClient = null;
	/**
	 * Same pairing for closing a tab: the close action and its client completion handler.
	 */
	protected String m_closeAction = null;
	protected String m_closeOnCompleteClient = null;
	/**
	 * Image shown as the close control, and the class applied to it.
	 */
	protected String m_closeImage = null;
	protected String m_closeImageClass = null;

	public ClosableTabbar() 
	{
		super();
	}

	/**
	 * Returns the base class result unchanged.
	 */
	protected boolean isTabSelected(Tab tab) 
	{
		boolean bSelected = super.isTabSelected(tab);
		return bSelected;
	}

	
	public String getClosablestyle() {
		return m_strClosableStyle;
	}

	
	public void setClosablestyle(String style) {
		m_strClosableStyle = style;
	}

	
	public String getClosableclass() {
		return m_strClosableClass;
	}
 
	
	public void setClosableclass(String closableclass) {
		m_strClosableClass = closableclass;
	}

	public String getTabClickAction() {
		return m_tabClickAction;
	}
    
	public void setTabClickAction(String strTabClickAction)
	{
		m_tabClickAction = strTabClickAction;
	}
	
	public String getTabClickOnCompleteClient() {
		return m_tabClickOnCompleteClient;
	}
    
	public void setTabClickOnCompleteClient(String strTabOnCompleteClient)
	{
		m_tabClickOnCompleteClient = strTabOnCompleteClient;
	}

	
	public String getCloseAction() {
		return m_closeAction;
	}
    
	public void setCloseAction(String strCloseAction)
	{
		m_closeAction = strCloseAction;
	}
	
	public String getCloseOnCompleteClient() {
		return m_closeOnCompleteClient;
	}
    
	public void setCloseOnCompleteClient(String strCloseOnCompleteClient)
	{
		m_closeOnCompleteClient = strCloseOnCompleteClient;
	}

    
    public String getCloseImage() {
        return m_closeImage;
    }
    
    public void setCloseImage(String strCloseImage) {
        m_closeImage = strCloseImage;
    }

    public String getCloseImageClass() {
        return m_closeImageClass;
    }
    
    public void setCloseImageClass(String strCloseImageClass) {
        m_closeImageClass = strCloseImageClass;
    }
}
