/*
 * A wizard container that shows DashboardConfigComponent as its "dashboardconfig" component on the
 * "start" page, then swaps in a "dashboardedit" component on the "dashboard" page. onNextPage
 * switches only after the commit checks pass, and it passes the entered name, label and
 * create-or-edit flag as arguments. onPrevPage brings back the config component with the
 * container's original init arguments. The title says create or modify depending on object_name.
 * The OK button is relabelled through MSG_FINISH and is enabled only when there is no next page.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.WizardContainer;

/*
 Container for dashboard dataobject edit or create

 This container is used by two components:
 - dashboardconfig component (create new dashobject)
 - dashboardedit component (edit existing dashboard object)
*/
public class DashboardConfigContainer extends WizardContainer {
    /**
     * Control name of the title label that setTitleLabel fills.
     */
    public static final String TITLE = "title";
    
    public DashboardConfigContainer() {
    }
    
    /* 
     * (non-Javadoc)
     * @see com.seldevia.web.formext.component.WizardContainer#onInit(com.seldevia.web.common.ArgumentList)
     */
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        setTitleLabel(argumentlist);
    }
    
    /* 
     * (non-Javadoc)
     * @see com.seldevia.web.formext.component.WizardContainer#onNextPage()
     * 
     * Switches the contained component from dashboardconfig to dashboardedit.
     */
    public boolean onNextPage()
    {
        Component comp = getContainedComponent();

        // If either check fails, the method returns false and the wizard stays on the current
        // page. If the checks pass but the contained component is not a DashboardConfigComponent,
        // it returns true without switching.
        if (canCommitChanges() && onCommitChanges()) 
        {
            if (comp instanceof DashboardConfigComponent)
            {
                //get an edit form, reset page
                String name_field = ((DashboardConfigComponent) comp).getDashboardName();
                String label_field = ((DashboardConfigComponent) comp).getDashboardLabel();
                boolean newObj = ((DashboardConfigComponent) comp).isNew();
                
                ArgumentList args = new ArgumentList();
                args.add("name", name_field);
                args.add("label", label_field);
                // String.valueOf turns the flag into "true" or "false", so the edit component can
                // tell a create from a modify.
                args.add("isNew", String.valueOf(newObj));  //needed to figure if it is a create or modify op
                String id = "dashboardedit";
                // Arguments, id and the name "dashboardedit_contents" are all set before the page
                // change, so the new page is built with the edit component.
                setContainedComponentArgs(args); 
                setContainedComponentId(id);      
                setContainedComponentName(id+"_contents");       
                //change the container page
                setComponentPage("dashboard");
            }
        } 
        else
        {
            return false;
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.seldevia.web.formext.component.WizardContainer#onPrevPage()
     */
    public boolean onPrevPage()
    {
        //go back to the dashboardconfig component
        String id = "dashboardconfig";
        // Reusing the container's init arguments gives object_name back to the config component,
        // so an edit restores the locked name and the edit mode.
        setContainedComponentArgs(getInitArgs()); 
        setContainedComponentId(id);      
        setContainedComponentName(id+"_contents");       
        setComponentPage("start");
        return true;
    }
    
    /* 
     * (non-Javadoc)
     * @see com.seldevia.web.formext.component.WizardContainer#onOk()
     */
    public void onOk(Control control, ArgumentList argumentlist)
    {
        // A return value is set only when this form was opened from a caller form.
        if (getTopForm().getCallerForm() != null)
        {
            setComponentReturn();
        }
    }

    /* 
     * (non-Javadoc)
     * @see com.seldevia.web.formext.component.WizardContainer#updateControls()
     */
    public void updateControls()
    {
        super.updateControls();
        Button hButton = (Button) getControl("ok", Button.class);
        // The OK button is enabled only while hasNextPage reports no further page.
        hButton.setEnabled(!hasNextPage());
    }
    
    /* 
     * (non-Javadoc)
     * @see com.seldevia.web.formext.component.Component#getString(java.lang.String)
     */
    public String getString(String name)
    {
        String ret;
        // Only the MSG_OK key is mapped to MSG_FINISH; every other key is looked up unchanged.
        if ("MSG_OK".equals(name))
        {
            ret = super.getString("MSG_FINISH");
        }
        else
        {
            ret = super.getString(name);
        }
        return ret;
    }
    
    private void setTitleLabel(ArgumentList argumentlist) 
    {
        Component comp = getContainedComponent();
        // With no contained component, or one that is not a DashboardConfigComponent, the title
        // label is left unchanged.
        if (comp != null)
        {
            String title = null;
            if (comp instanceof DashboardConfigComponent)
            {
            	String objectName = argumentlist.get("object_name");
        		if(objectName != null && objectName.length() > 0)
        		{
        			title = this.getString("MSG_TITLE_MODIFY");
        		}
        		else
        		{
        			title = this.getString("MSG_TITLE_CREATE");
        		}
            }
            if (title != null)
            {
                Label lbl = (Label) getControl(TITLE, Label.class);
                lbl.setLabel(title);
            }
        }
    }    
}
