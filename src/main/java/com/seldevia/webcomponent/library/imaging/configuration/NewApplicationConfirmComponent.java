package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.BookmarkLink;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Open;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * This component displays URL of the configuration that was just created
 *
 */
public class NewApplicationConfirmComponent extends Component
{
    /**
     * Properties
     */
    private String m_newapp;
    private String m_newappTitle;

    /**
     * Control names
     */
    public static final String CONTROL_TEXT_GREETING       = "greeting";
    public static final String CONTROL_OPEN_NEWAPP   	   = "newapp";
    public static final String CONTROL_BOOKMARK_NEWAPP     = "bookmark";

    /**
     * Default component method that is called when first starting the component
     */
    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);

        // Argument keys match the text control names that the container adds on OK.
        m_newapp = arguments.get("newappname");
        // The title may be absent, since the container adds it only when it is not empty.
        m_newappTitle = arguments.get("newapptitle");
        initControls();
    }


    public String getTitle()
    {
        return getString("MSG_TITLE");
    }


    /**
     * Default component method that is called when saving any data, should not happen
     */
    public boolean canCommitChanges()
    {
        // Returning false for both commit and cancel leaves the confirmation page with no save or
        // cancel action.
        return false;
    }

    /**
     * Default component method that is called when canceling
     */
    public boolean canCancelChanges()
    {
        return false;
    }


    public String getNewApplicationFullUrl()
    {
		HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
		String host = Form.makeFullUrl(request, request.getContextPath());
		
		StringBuilder buf = new StringBuilder();
		buf.append( host );
		buf.append("?");
		buf.append("appname");
		buf.append("=");
		// The name is appended without URL encoding; the name pattern only allows letters, digits
		// and underscore.
		buf.append(m_newapp);
		return ( buf.toString() );
    }

    public String getNewApplicationUrl()
    {
		HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
		
		StringBuilder buf = new StringBuilder();
		// Relative form of the same link, used for the bookmark.
		buf.append( request.getContextPath() );
		buf.append("?");
		buf.append("appname");
		buf.append("=");
		buf.append(m_newapp);
		return ( buf.toString() );
    }

    /**
     * Update controls.
     */
    public void initControls()
    {
       	/* update the greeting label text */

       	Label greetingLbl = (Label)getControl(CONTROL_TEXT_GREETING, Label.class);
       	
       	// The application name replaces "%1" in the localized greeting.
       	String newName = StringUtil.replace(getString("MSG_GREETING_LBL"), "%1", m_newapp);
       	greetingLbl.setLabel(newName);

        /* set the new application URL into the open control */

		// full url
		String fullHost = this.getNewApplicationFullUrl();
       	
        Open newOpen = (Open)getControl(CONTROL_OPEN_NEWAPP, Open.class);
        newOpen.setLabel(fullHost);
        newOpen.setUri(fullHost);
        
        /* set the new application URL into the bookmark link control */

		// partial url
        String hostUrl = this.getNewApplicationUrl();
        
        BookmarkLink newBookmark = (BookmarkLink)getControl(CONTROL_BOOKMARK_NEWAPP, BookmarkLink.class);
        newBookmark.setHREF(hostUrl);
        // The bookmark is named after the title when one was given, and after the application name
        // otherwise.
        if(m_newappTitle != null && m_newappTitle.length() > 0) {
        	newBookmark.setDesktopName(m_newappTitle);
        }
        else {
        	newBookmark.setDesktopName(m_newapp);
        }
        newBookmark.setLabel(getString("MSG_BOOKMARK"));
    }
}
