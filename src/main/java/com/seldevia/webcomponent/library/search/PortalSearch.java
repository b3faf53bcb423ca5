package com.seldevia.webcomponent.library.search;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.PortalEnvironment;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

/**
 * A simple search bar that launches the search component, either nested in a portal container or
 * as a jump from the top form.
 */
public class PortalSearch extends Component
{
    public void onInit(ArgumentList arguments)
    {
    	if(EnvironmentService.getEnvironment() != null &&
    			EnvironmentService.getEnvironment().isPortalEnvironment()){
    		// In a portal, showwait is defaulted to false unless the caller set it explicitly.
    		if(arguments.get("showwait") == null)
    		{
    			arguments.add("showwait", "false");
    		}
    	}
        super.onInit(arguments);
        
        // Init the help button on the simple search bar.
        this.initHelpButton();
    }
    
    public void onRender()
    {
        super.onRender();
        // Init the help button on the simple search bar.
        this.initHelpButton();
    }


    public void onClickSearch(Button button, ArgumentList arguments)
    {        
        Text textBox = (Text) getControl("txtSearch");
        String query = textBox.getValue();
        if(query != null)
        {
            query = query.trim();
        }
            
        // Blank or whitespace-only input, or an invalid form, means no search is started.
        if((query != null) && (query.length() > 0) && (getIsValid()))
        {
            // The init arguments are copied so that the replaced query values do not change the
            // component's own arguments.
            ArgumentList arg = new ArgumentList(getInitArgs());
            arg.replace("queryType", "string");
            arg.replace("query", query);
                        
            this.doSearch(arg, getContext());
        }
    }
    
    
    
    protected void doSearch(ArgumentList args, Context context){
    	if(EnvironmentService.getEnvironment() != null &&
    			EnvironmentService.getEnvironment().isPortalEnvironment())
    	{
    		args.replace("component","search");
    		// In a portal, the search runs inside a nested searchcontainer rather than replacing
    		// the page.
    		setComponentNested("searchcontainer",args,context,null);
    	}
    	else
    	{
    		Form topForm = getTopForm();
    		if (topForm instanceof Component) 
    		{
    			Form callerForm = getCallerForm();
				// When the call comes from another form, a return jump is used so that closing the
				// search goes back to that caller.
				if (callerForm != null && callerForm != this) 
				{
					((Component) topForm).setComponentReturnJump("search", args, context);
				} 
				else 
				{
					((Component) topForm).setComponentJump("search", args, context);
				}
			}
    	}
    }
    
    /**
     * This method is used to init/render the help button if the portal environment is enabled.
     */
    private void initHelpButton() {
    	Button helpButton = (Button)this.getControl("help",
                Button.class);
    	if(helpButton != null) {
            // Check the environment
            if (EnvironmentService.getEnvironment() instanceof PortalEnvironment)
            {
            	// if the portal environment enabled, hide the help button.
                helpButton.setVisible(false);
            }
            else
            {
            	// If the portal environment hasn't been enabled, always show the help button.
            	helpButton.setVisible(true);
            }
    	}
    }
}
