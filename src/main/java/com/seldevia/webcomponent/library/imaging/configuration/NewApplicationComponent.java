package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationFactory;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.StringTokenizer;

/**
 * Display new ECI Application name dialog
 * 
 */
public class NewApplicationComponent extends Component 
{
    /** New title text control name **/
	public static final String CONTROL_LABEL_TITLE = "lblTitle";
	
	/** New ECI Application text control name **/
    public static final String CONTROL_TEXT_NAME = "newappname";
     
    /** Error Display Control
     */
    public static final String CONTROL_PANEL_ERROR = "errorpanel";
    
    /** Error Label Control on Error Display Panel
     */
    public static final String CONTROL_LABLE_ERROR = "errorlabel";
    
    /** New Title text control name **/
    public static final String CONTROL_TEXT_TITLE = "newapptitle";
    
    /** Characters are forbidden for Windows machine **/
    public static final String FORBIDDEN_CHARS_WINDOWS = "\\/:*?\"<>|";
    
    /** Characters are forbidden for UNIX machine **/
    public static final String FORBIDDEN_CHARS_UNIX = "#<>`|&; *^$[]\\/'\"";
    
    /**
     * Label informing user 
     * that one or more normal characters needed 
     *   */
    private Label m_labelNormalCharsNeeded;

	/**
     *  Initialize New Application Component
     *  
     *  @param arguments passed from framework
     */
    public void onInit(ArgumentList arguments)
    {
    	
    	// The label starts hidden and is shown by validate only when the entered name consists
    	// solely of forbidden characters.
    	m_labelNormalCharsNeeded = (Label)getControl("labelnormalcharsneeded", Label.class);
    	if(m_labelNormalCharsNeeded != null) {
    		m_labelNormalCharsNeeded.setVisible(false);
    	}
    	
    	// The instruction label is looked up without a null check, so the page must define this
    	// control.
    	Label appNameRegExp = (Label)getControl("CONTROL_NEW_APP_NAME_REGEXP", Label.class);
    	appNameRegExp.setLabel(getString("MSG_NAME_INST"));
    	
    	// Controls are set up before the framework init runs.
    	super.onInit(arguments);
    }
    
    public String getTitle()
    {
        return getString("MSG_NEW_APP");
    }

    /**
     *  Validate name entered by user
     */
    public void validate()
    {
    	// Form-level validators run first; the forbidden-character check can only add to
    	// invalidity, never clear it.
    	getTopForm().validate();
    	
    	boolean invalidName = nameContainsOnlyForbiddenChars();
		if(invalidName) {
		    setInvalid();
		}
    	
		// -- name contains only forbidden characters
		if(m_labelNormalCharsNeeded != null) {
			m_labelNormalCharsNeeded.setVisible(invalidName);
		}
		
		// The repository lookup is skipped when the form is already invalid.
		if( !getIsValid() ) {
			return;
		}
    	    	
    	// The parent application comes from the session attribute "app"; it is passed as-is to the
    	// application manager.
    	String parentApp = (String)SessionState.getAttribute("app");
    	    	    	
    	String appName = ((Text)getControl(CONTROL_TEXT_NAME, Text.class)).getValue();
    	
    	TaskSpaceApplicationManager appManager = null;
    	
    	try
    	{
            appManager = TaskSpaceUtil.getApplicationManager((String)parentApp, getCurrentDocbase());
        
            // An existing name marks the form invalid and shows the message in the dialog's error
            // panel.
            if(appManager.appExists(appName)) {
                setInvalid();
                displayError(getString("MSG_APP_EXISTS"));
            }
    	}
        catch(ConfigServiceException e) {
        	setInvalid();
            displayError(e.getLocalizedMessage());
        }
    }

	/**
	 * 
	 * @return true if only forbidden (for Windows/UNIX system) characters entered in new application name
	 */
	private boolean nameContainsOnlyForbiddenChars() {

		boolean nameContainsOnlyForbiddenChars = false;
		String appName = ((Text)getControl(CONTROL_TEXT_NAME, Text.class)).getValue();
		// Null or empty input returns false here, leaving emptiness to the form validators.
		if(appName != null && appName.length() > 0 ) {
			if(removeForbiddenChars(appName).length() == 0 ) {
				nameContainsOnlyForbiddenChars = true;
			}
		}
		return nameContainsOnlyForbiddenChars;
	}
	
    /**
     * Strip all Windows/UNIX forbidden characters from the given text
     * @param otherThanNormalChars text to strip
     * @return the text without forbidden characters
     */
	private String removeForbiddenChars(String otherThanNormalChars) {
		
		StringBuffer normalChars = new StringBuffer("");
		StringTokenizer st = new StringTokenizer(otherThanNormalChars, FORBIDDEN_CHARS_WINDOWS+FORBIDDEN_CHARS_UNIX);
		while(st.hasMoreTokens()) {
			normalChars.append(st.nextToken());
		}
		return normalChars.toString();
	}

    /**
     * Display error message
     * @param message error message
     */
    private void displayError(String message)
    {
    	// Both controls are created on demand, so the panel becomes visible even if nothing showed
    	// it before.
    	Panel panel = (Panel)getControl(CONTROL_PANEL_ERROR, Panel.class);
        Label label = (Label)getControl(CONTROL_LABLE_ERROR, Label.class);
        
        panel.setVisible(true);
        label.setLabel(message);
    }
    
    /**
     *  Commit new application (i.e. save it in the repository) and set its title
     *  @return Boolean, FALSE if new application is not created successfully
     */
    public boolean onCommitChanges()
    {
        boolean bRet = false;

    	// Validation is repeated at commit so a name taken since the last check is rejected.
    	validate();
    	
    	if( getIsValid() ) {
    		try
    		{
    			String appName = ((Text)getControl(CONTROL_TEXT_NAME, Text.class)).getValue();
    			String title = ((Text)getControl(CONTROL_TEXT_TITLE, Text.class)).getValue();
    	    	
    	    	IDfSessionManager sessionManager = null;
    	    	
		    	String parentApp = (String)SessionState.getAttribute("app");
		    	sessionManager = SessionManagerHttpBinding.getSessionManager();
		    	TaskSpaceApplicationFactory appFactory = new TaskSpaceApplicationFactory(sessionManager);
		    	
		    	// The application is created first, and its own manager is then fetched by the new
		    	// name to set the title.
		    	appFactory.newApplication(appName, parentApp, this.getCurrentDocbase());
		    	
		    	// If setting the title fails, the application already exists but false is
		    	// returned.
		    	TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager((String)appName, getCurrentDocbase());
		    	appManager.setApplicationTitle(title);
		    	
		    	bRet = true;
    		}
    		catch(ConfigServiceException cse) 
    		{
    			Trace.error("Failed to create new applciaiton.", cse);
    			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_CREATE_APP", cse);
    			
    			// display error in-dialog
    			displayError( cse.getLocalizedMessage() );
    		}
    	}
    	
        return(bRet);
    }

    public static String getAppNameRegExp() {
    	
    	// For example this yields "[a-zA-Z0-9_]*", which also matches the empty string.
    	String regExp = "[" + APPNAME_CHARS + "]*";
    	return regExp;
    }
    
    /**
     * New Application name cannot contain characters forbidden by Windows  
     * and will contain only alphanumeric or underscore characters.
     */
    public static final String APPNAME_CHARS = "a-zA-Z0-9_";  
}
