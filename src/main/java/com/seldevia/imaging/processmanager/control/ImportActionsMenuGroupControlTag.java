package com.seldevia.imaging.processmanager.control;

import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.imaging.processmanager.configuration.data.selector.LocatorConfigDataImportedObject;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.MenuGroupTag;
import com.seldevia.web.form.control.MenuTag;
import com.seldevia.web.formext.control.ArgumentTag;
import com.seldevia.web.formext.control.action.ActionMenuItemTag;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Class that implements the MenuGroup tag control for the
 * drop down used to render the file importer action menu items.
 * This Tag class implements the javax.servlet.jsp.tagext.Tag
 * interface and rendered as a custom Tag within JSP code.
 *
 */

public class ImportActionsMenuGroupControlTag extends ControlTag
{
    private String m_onClick;
    /**
     * This is the action id that every generated import menu item calls.
     */
    public static final String TS_IMPORT_ACTION_ID = "taskspaceimportdialog";

    /**
     * Method that returns the actual Control Class, this tag is implementing
     */
    protected Class<? extends Control> getControlClass()
    {
        return ImportActionsMenuGroupControl.class;
    }

    public void release()
    {
        super.release();

        // Clearing the field matters because the container may reuse tag instances. Otherwise a
        // stale onclick could carry into the next use.
        m_onClick = null;
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        if(control instanceof ImportActionsMenuGroupControl)
        {
            ImportActionsMenuGroupControl menuGroupControl = (ImportActionsMenuGroupControl)control;
            // A null value keeps whatever onclick the control already holds.
            if(m_onClick != null)
                menuGroupControl.setOnClick(m_onClick);
        }
    }

    /**
     * Renders the beginning of this MenuGroup tag control. 
     */
    protected void renderStart(JspWriter out)
        throws IOException, JspTagException
    {
        super.renderStart(out);
    }

    /**
     * Renders the end of this MenuGroup tag control.
     * This method creates the button menu group and in addition
     * creates the menu components under this group.
     */
    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {    
    	// The menu group is built only after the base end rendering, so its markup comes after the
    	// control's own output.
    	super.renderEnd(out);
        createAndInitMenuGroupTag(this);
    }    

    /**
     * Creates this menu group tag control. 
     *
     * @param parent - tag that becomes the parent of the menu group tag.
     */
    protected void createAndInitMenuGroupTag(ControlTag parent)
    {
        // The menu group is named as form type, control name and "_menugroup". For example, form
        // "f" and control "c" give "f_c_menugroup".
        MenuGroupTag menuGroupTag = (MenuGroupTag) createTagClassInstance("com.seldevia.web.form.control.MenuGroupTag");
        menuGroupTag.setMenuclass("menu");
        menuGroupTag.setRender("button");
        menuGroupTag.setPageContext(pageContext);
        menuGroupTag.setParent(parent);
        menuGroupTag.setName(getForm().getTypeName() + "_" + getControl().getName() + "_menugroup");     
        ArgumentList argList = getEventArgs();
        if(argList != null)
        {
            String arg;
            // Each event argument of this tag is copied onto the menu group. The add happens in
            // the loop update, after arg is read.
            for(Iterator i = argList.nameIterator(); i.hasNext(); menuGroupTag.addEventArg(arg, argList.get(arg)))
                arg = (String)i.next();

        }
        try
        {
        	// The start tag, the menu and the end tag must run in this order so the menu nests
        	// inside the group.
        	menuGroupTag.doStartTag();
        	renderMenu(menuGroupTag);
            menuGroupTag.doEndTag();
        }
        catch(JspTagException jtEx)
        {
            throw new WrapperRuntimeException(jtEx);
        }
        // The group tag is released after doEndTag. It is not released if a JspTagException was
        // wrapped and thrown.
        menuGroupTag.release();
    }

    /**
     * Renders the menu component within the menu group tag.  
     */
    protected void renderMenu(ControlTag menuGroupTag)
    {
    	MenuTag menu = (MenuTag) createTagClassInstance("com.seldevia.web.form.control.MenuTag");
        menu.setName("importactionmenu");
        menu.setNlsid("MSG_IMPORT_FILES");
        menu.setHorizontal("false"); 
    	
        menu.setPageContext(pageContext);
        menu.setParent(menuGroupTag);
        
        try
        {
        	// This cast assumes the control is an ImportActionsMenuGroupControl. getControlClass
        	// guarantees it.
        	List<ITaskSpaceLocatorConfigData> locatorConfigs = ((ImportActionsMenuGroupControl) getControl()).getLocatorsData();
            // With no locators, the menu is still written but marked invisible, so the page
            // structure stays the same.
            if ((locatorConfigs == null) || (locatorConfigs.size() <= 0))
            {
            	menu.setVisible(Boolean.FALSE.toString());
            	menu.doStartTag();
            	menu.doEndTag();
            }
            else
            {
            	menu.doStartTag();
            	for (ITaskSpaceLocatorConfigData locatorConfig : locatorConfigs)
            	{
                    // Every locator must be a LocatorConfigDataImportedObject. Any other type
                    // throws ClassCastException.
                    renderActionMenuItems(menu, (LocatorConfigDataImportedObject) locatorConfig);
            	}
            	menu.doEndTag();
            }
        }
        catch(JspTagException jtEx)
        {
            throw new WrapperRuntimeException(jtEx);
        }
        menu.release();
    }
    
    
    
    /**
     * This method dynamically creates and initializes an action menu item
     * tag for the given locator configuration. The menu item tag is
     * added to the menu tag for rendering.
     * @param menu        -- MenuTag control to which the menu item has to be added. 
     */
    protected void renderActionMenuItems(ControlTag menu, LocatorConfigDataImportedObject locatorConfig)
    {
        ActionMenuItemTag importFileActionMenuItem = (ActionMenuItemTag) createTagClassInstance("com.seldevia.web.formext.control.action.ActionMenuItemTag");
        importFileActionMenuItem.setDynamic("false");
        // The locator id sets both the item name and its id, so locator ids must be unique within
        // the menu.
        importFileActionMenuItem.setName("import_file_" + locatorConfig.getLocatorId());
        importFileActionMenuItem.setId(locatorConfig.getLocatorId());
        importFileActionMenuItem.setNlsid(locatorConfig.getLocatorNlsString());
        importFileActionMenuItem.setAction(TS_IMPORT_ACTION_ID);
        importFileActionMenuItem.setPageContext(pageContext);
        importFileActionMenuItem.setParent(menu);
        // These event arguments are passed to the import action: the target folder, the importer
        // config and the multiselect flag.
        importFileActionMenuItem.addEventArg("objectId", locatorConfig.getTargetFolder());
        importFileActionMenuItem.addEventArg("configId", locatorConfig.getImporterName());
        // The multiselect value must not be null, because toString is called on it.
        importFileActionMenuItem.addEventArg("multiselect", locatorConfig.getLocatorMultiSelect().toString());

        try
        {
        	importFileActionMenuItem.doStartTag();
        	importFileActionMenuItem.doEndTag();
        }
        catch(JspTagException jtEx)
        {
            throw new WrapperRuntimeException(jtEx);
        }
        importFileActionMenuItem.release();
    }

    /**
     * Need to know importer/importersettings configId in Action
     * This method attempts to dynamically create and initialize the specified 
     * Argument tag within the specified parent tag. The argument tag is 
     * dynamically instantiated and added to the specified parent tag. 
     * @param parent -- parent tag to which the argument tag needs to be added. 
     */
    protected void renderArgumentConfigId(ControlTag parent, LocatorConfigDataImportedObject locatorConfig)
    {
    	ArgumentTag argumentTag = null;
        try
        {
        	
        	argumentTag = (ArgumentTag) Class.forName("com.seldevia.web.formext.control.ArgumentTag").newInstance();
        	argumentTag.setName("configId");
        	argumentTag.setValue(locatorConfig.getImporterName());
        	argumentTag.setPageContext(pageContext);
        	argumentTag.setParent(parent);
        	argumentTag.doStartTag();
        	argumentTag.doEndTag();
        	argumentTag.release();
        }
        catch (ClassNotFoundException cnfex)
        {
            throw new WrapperRuntimeException(cnfex);
        }
        catch (IllegalAccessException iaex)
        {
            throw new WrapperRuntimeException(iaex);
        }
        catch (InstantiationException iex)
        {
            throw new WrapperRuntimeException(iex);        
        }
        catch (JspTagException jtEx)
        {
            throw new WrapperRuntimeException(jtEx);        
        }       

    }
    
    /**
     * This works like renderArgumentConfigId, but it passes the locator's target folder as
     * objectId.
     */
    protected void renderArgumentObjectId(ControlTag parent, LocatorConfigDataImportedObject locatorConfig)
    {
    	ArgumentTag argumentTag = null;
        try
        {
        	
        	argumentTag = (ArgumentTag) Class.forName("com.seldevia.web.formext.control.ArgumentTag").newInstance();
        	argumentTag.setName("objectId");
        	argumentTag.setValue(locatorConfig.getTargetFolder());
        	argumentTag.setPageContext(pageContext);
        	argumentTag.setParent(parent);
        	argumentTag.doStartTag();
        	argumentTag.doEndTag();
        	argumentTag.release();
        }
        catch (ClassNotFoundException cnfex)
        {
            throw new WrapperRuntimeException(cnfex);
        }
        catch (IllegalAccessException iaex)
        {
            throw new WrapperRuntimeException(iaex);
        }
        catch (InstantiationException iex)
        {
            throw new WrapperRuntimeException(iex);        
        }
        catch (JspTagException jtEx)
        {
            throw new WrapperRuntimeException(jtEx);        
        }       

    }

    /**
     * This instantiates a tag class by name and binds it to the current page context. Any
     * reflection failure becomes WrapperRuntimeException.
     */
    private ControlTag createTagClassInstance(String controlTagClass)
    {
        Control control = null;
        ControlTag controlTag = null;
        try
        {
        	controlTag = (ControlTag) Class.forName(controlTagClass).newInstance();
            controlTag.setPageContext(pageContext);
        }
        catch (ClassNotFoundException cnfex)
        {
            throw new WrapperRuntimeException(cnfex);
        }
        catch (IllegalAccessException iaex)
        {
            throw new WrapperRuntimeException(iaex);
        }
        catch (InstantiationException iex)
        {
            throw new WrapperRuntimeException(iex);
        }

        return controlTag;
    }

    public void setOnclick(String onClick)
    {
    	m_onClick = onClick;
    }

}
