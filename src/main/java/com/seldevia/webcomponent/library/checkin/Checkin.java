package com.seldevia.webcomponent.library.checkin;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfVersionPolicy;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;
import com.seldevia.webcomponent.library.httpcheckin.HttpCheckinContainer;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Checkin extends Component
{
	
	private String m_strObjectId = null;
	private String m_strNodeId = null;

	private DataDropDownList m_formatList = null;
	private String m_strFormat = null;	
	private String m_strType = null;
	private Radio m_radioBranchRevision = null;
	private Radio m_radioNewVersion = null;
	private Radio m_radioSameVersion = null;
	private Radio m_radioMinorVersion = null;
	private Radio m_radioMajorVersion = null;

	private boolean m_bIsVirtualDoc = false;  
	private boolean m_bIsXmlDoc = false; 
	private boolean m_bIsVirtualXmlDoc = false; 	
	private String m_strXmlApplicationId = null; 	
	
	private String m_strDosExtension = null;
	private HashMap m_extensionMap = null;
	private String m_strCheckoutPath = null;
	private boolean m_bShowOptions = false;
	private boolean m_bErrorMode = false;
	private Label    m_versionLabelErrorMessage = null;
	private Label    m_checkinFromFileLabelErrorMessage = null;
	
	private Label    m_unknownFormatLabel = null;	
	private static final String UNKNOWN_FORMAT = "unknown";

	// indicator that this component is running on http
	private boolean m_bHTTP = false;
	
	//
	// Methods
	//
	public void onInit(ArgumentList arg)
	{
		super.onInit(arg);

		Control container = getContainer();
		
		if (container instanceof HttpCheckinContainer)
			m_bHTTP = true;
	

		m_strObjectId = arg.get("objectId");
		m_strCheckoutPath = arg.get("checkoutPath");

		//get the id of the node from the nodeId argument
		m_strNodeId = arg.get("nodeId");

		// tell DocbaseObject which object we're using
		DocbaseObject docbaseObject = (DocbaseObject)getControl("object", DocbaseObject.class);
		docbaseObject.setObjectId(m_strObjectId);
		
		IDfSysObject sysObj = null;
		try
		{
			sysObj = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
			IDfType dfType = sysObj.getType();
			m_strType = dfType.getName();
			m_strFormat = sysObj.getContentType();

			// set the icon of this item
		DocbaseIcon icon = (DocbaseIcon)getControl("obj_icon", DocbaseIcon.class);
			if(icon != null)
			{
		icon.setFormat(m_strFormat);
		icon.setType(m_strType);
			}
			updateCheckinFromFile();

			// Determine if this is a virtual document
			m_bIsVirtualDoc = sysObj.isVirtualDocument();
			if (!m_bIsVirtualDoc)
			{
				//hide vdm panel if not a virtual document
				Panel vdmPanel = (Panel)getControl("vdmoptions", Panel.class);
				vdmPanel.setVisible(false);
			}

			// is this an xml document? - if so, get its app id 
			IDfFormat dfFormat = sysObj.getFormat();
			IDfXMLUtils xmlUtils = DfcUtils.getClientX().getXMLUtils();
			xmlUtils.setSession(getDfSession());
			
			// A null format means the object is not treated as XML and its DOS extension becomes
			// "".
			m_bIsXmlDoc = dfFormat != null && xmlUtils.isXML(dfFormat);			
			if(m_bIsXmlDoc)
			{
				String strCategory = sysObj.getString("a_category");
				if(strCategory != null && strCategory.length() > 0)
					m_strXmlApplicationId = xmlUtils.getApplication(strCategory, true);
				else
					m_strXmlApplicationId = "0000000000000000";
			}

			if(m_bIsVirtualDoc && m_bIsXmlDoc)
				m_bIsVirtualXmlDoc = true;

			// get file extension	
			m_strDosExtension = dfFormat != null ? dfFormat.getDOSExtension() : "";
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}

		initControls();
		
		// stop here if we have no checkout path (i.e., we're probably checking
		// in something that we've imported via drag & drop), unless we're using HTTP, since file locations are only relevant with applet
		if (isObjectContentless() || hasCheckoutPath() || m_bHTTP == true)
		{
			setComponentPage("ui");
		}
		else
		{
			// An XML document checked out as an inline descendant gets "do not check in"
			// preselected and its own page; other cases keep whichever page was already set.
			if(isXmlDocCheckedoutAsInlineDesc())
			{
				Radio radioDonotCheckin = (Radio) getControl("donotcheckin", Radio.class);
				radioDonotCheckin.setValue(true);
				setComponentPage("xmlnotincontext");
			}

			// stop here, since our subclass's UI isn't ready to display,
			// and instead go to an error page
			m_bErrorMode = true;
		}
	}
	
	
	protected void initControls()
	{	
		// hide the unknown format label
		m_unknownFormatLabel = (Label)getControl("unknown_format_info_label", Label.class);
		m_unknownFormatLabel.setVisible(false);
		
		// load the format combo box
		initFormatCombo();
			
		// disable descendent checkin and retain lock options for XML (IE appear checked and disabled) docs in certain context
		Checkbox chckDesc = (Checkbox) getControl("checkindescendents", Checkbox.class);
		if(isXmlVdmCheckedoutWithDescendents())
		{
			chckDesc.setValue(true);
			chckDesc.setEnabled(false);
		}

		// HTTP mode always clears and locks descendant check-in, overriding the XML setting just
		// above.
		if(m_bHTTP)
		{
			chckDesc.setValue(false);
			chckDesc.setEnabled(false);
		}				

		if (m_bIsXmlDoc)
		{
			Checkbox checkboxRetainLock = (Checkbox) getControl("retainlock", Checkbox.class);
			if(checkboxRetainLock != null)
				checkboxRetainLock.setVisible(false);
		}
		
		// get the version panel	
		m_radioBranchRevision = (Radio) getControl("branchrevision", Radio.class);
		m_radioNewVersion = (Radio) getControl("newversion", Radio.class);
		m_radioSameVersion = (Radio) getControl("sameversion", Radio.class);
		m_radioMinorVersion = (Radio) getControl("minorversion", Radio.class);
		m_radioMajorVersion = (Radio) getControl("majorversion", Radio.class);
			
		if (m_radioBranchRevision != null && m_radioNewVersion != null && 
			m_radioSameVersion != null && m_radioMinorVersion != null
			&& m_radioMajorVersion != null)
			initNextVersionDisplays();
		
		if(!m_bHTTP)
		{
			Panel panel = (Panel)getControl("optionspanel", Panel.class);
			if (panel != null)
				panel.setVisible(false);
		}
		else
		{
			//hide the keep local file panel
			Panel panel = (Panel)getControl("keeplocalfilepanel", Panel.class);
			if (panel != null)
				panel.setVisible(false);
			updateCheckinFromFile();
		}
			
		Label filebrowselabel = (Label)getControl("filebrowselabel", Label.class);
		if (filebrowselabel != null)
			filebrowselabel.setVisible(false);				
					
		//set the default value for make current checkbox to true
		Checkbox makeCurrentCheckbox = (Checkbox) getControl("makecurrent", Checkbox.class);
		makeCurrentCheckbox.setValue(true);

		initSubscriptionControls();

		//show or hide the options panel according to the current options state
		 Link linkShowHideOptions = (Link)getControl("showhideoptions", Link.class);  
		 if (linkShowHideOptions != null)
		 {
		 	//if in HTTP mode, then always show the options link
		 	if (m_bHTTP)
		 	{ 
		 		m_bShowOptions = true;
		 	}
		 	
			showHideOptions(linkShowHideOptions, m_bShowOptions);
		 	
		 }
		 
		 //if superuser show full text panel
		 Panel panelFullText =(Panel)getControl("fulltext", Panel.class) ;
		 if (panelFullText != null)
		 {
		 	panelFullText.setVisible(false);
		 	try
		 	{
		 		String strUserName = getDfSession().getLoginUserName();
	    		IDfUser dfUser = (IDfUser)getDfSession().getUser(strUserName);
	    		boolean isSuperUser = dfUser.isSuperUser();
	    		if (isSuperUser == true)
	    		{
	    			panelFullText.setVisible(true);	    		
	    		}
		 	}
		 	catch (DfException e)
		 	{	 		
		 	}
		 }
		 
		//set the version label to ""	
		Text textVersionLabel = (Text)getControl("versionlabel", Text.class);  
		if (textVersionLabel != null)
		 { 
		 	textVersionLabel.setValue("");
		 }
		 
		 //set the description to ""
		 DocbaseAttributeValue docbaseAttributeValueDescription = (DocbaseAttributeValue)getControl("attr_value_description", DocbaseAttributeValue.class);
		 if (docbaseAttributeValueDescription != null)
		 {
	   		docbaseAttributeValueDescription.setValue(""); 
		 }
		 
		 //initialize the version label error message to invisible
		 m_versionLabelErrorMessage = (Label)getControl("versionlabelerrormessage", Label.class);
		 if (m_versionLabelErrorMessage != null)
		 	m_versionLabelErrorMessage.setVisible(false); 
		 
		 //initialize the check in file label error message
		 m_checkinFromFileLabelErrorMessage = (Label)getControl("checkinfromfilelabelerrormessage", Label.class);
		 if (m_checkinFromFileLabelErrorMessage != null)
		 	showCheckinFromFileErrorInformation(getCheckinFromFileNeedsValue());

		 
		 Panel httppanel = (Panel)getControl("httpoptions", Panel.class); 
		 Panel appletpanel = (Panel)getControl("appletoptions", Panel.class); 
		 if (httppanel != null)
		 {
		 	httppanel.setVisible(m_bHTTP);
		 	appletpanel.setVisible(!m_bHTTP);
	
		 }
  	}




	 public void onRender()
	 {
	 	super.onRender();
	 	
	 	// get the current format choice
	 	String strSelectedFormat = m_formatList.getValue();
	 	if (!isObjectContentless())
	 	{
	 		boolean bIsUnknownFormat = UNKNOWN_FORMAT.equals(strSelectedFormat);
	 		m_unknownFormatLabel.setVisible(bIsUnknownFormat);
	 	}	
	 	
	 	//use same logic as in validate to determine if we show error message
	 	boolean bShowErrorLabel = getCheckinFromFileNeedsValue(); 	
	 	showCheckinFromFileErrorInformation(bShowErrorLabel);
	 	
	 	bShowErrorLabel = getVersionLabelNeedsValue(); 
	 	Label versionLabelErrorMessage = (Label)getControl("versionlabelerrormessage", Label.class);
     	versionLabelErrorMessage.setVisible(bShowErrorLabel);
		
		if (m_bHTTP)
		{
			updateCheckinFromFile();
		}
		
	}
	 	
	/**
	 * This method is called when the next button is pushed.  If the
	 * subclass needs to do any processing before the UI is changed, 
	 * it should override this method, do its work, and then call
	 * the super implementation.
	 * 
	 * @return true if the UI is ready to move forward, false otherwise
	 */
	public boolean onNextPage()
	{		
		// if user selects do not checkin option then
		// close the attachment container
		if(m_bErrorMode)
		{
			boolean bDnocheckin = getDoNotCheckin();
			if(bDnocheckin)
			{
				m_bErrorMode = false;
				
				if(!isXmlDocCheckedoutAsInlineDesc())
					setComponentPage("ui");

				return true;
			}
		
			FileBrowse fNotFoundFileBrowse = (FileBrowse)getControl("filenotfoundfilebrowse", FileBrowse.class);
			if (fNotFoundFileBrowse != null)
			{
			
				String strUserProvidedPath = fNotFoundFileBrowse.getValue();

				if (strUserProvidedPath != null && strUserProvidedPath.trim().length() > 0)
				{
					strUserProvidedPath = strUserProvidedPath.trim();
					//set the filePath to the checkout path
					setCheckoutPath(strUserProvidedPath);
					
					//set the checkin from file checkbox to be selected
					Checkbox checkinFromFile = (Checkbox) getControl("checkinfromfile", Checkbox.class);
					checkinFromFile.setValue(true);
					FileBrowse fileBrowse = (FileBrowse) getControl("filebrowse", FileBrowse.class);
					fileBrowse.setVisible(false);
					Label fileBrowseLabel = (Label) getControl("filebrowselabel", Label.class);
					fileBrowseLabel.setLabel(strUserProvidedPath);
					fileBrowseLabel.setVisible(true);
					updateFormatCombo(strUserProvidedPath);
					m_bShowOptions = true;
			 		Link linkShowHideOptions = (Link)getControl("showhideoptions", Link.class);  
					if (linkShowHideOptions != null)
					{
			 		showHideOptions(linkShowHideOptions, m_bShowOptions);
			 		}
					m_bErrorMode = false;
					setComponentPage("ui");
					// Returning false keeps the user on the main page that was just filled in
					// rather than advancing past it.
					return false;
				}
				else
				{
				 	// we'll assume that the user wants to bail and not check anything in since there our main checkin 
				 	//ccontainer will only close if the object has made it to ready
				 	setComponentPage("start");
				 	return false;				
				}				
			}	
			else
			{
				// we'll assume that the user wants to bail and not check anything in since there our main checkin 
			 	//ccontainer will only close if the object has made it to ready
			 	setComponentPage("start");
				return false;
			}
		}	
		else
		{
			super.onNextPage();
			return true;	
		}				
	}
	
	
	  public boolean hasNextPage()
	{
		if(m_bErrorMode)
			return true;
		else
			return false;
	}

	  /**
	   * Returns a boolean indicating if it is OK to call commitChanges()
	   * at this time.
	   */
	public boolean canCommitChanges()
	{
		// Inline XML descendants are never committed here; this test comes before do-not-check-in
		// so that choice cannot override it.
		if(isXmlDocCheckedoutAsInlineDesc())
			return false;

		// the user chose not to check in this object
		if(getDoNotCheckin())
			return true;

		// Committing needs either no content to send or a known local path.
		return isObjectContentless() || hasCheckoutPath();
	}


	 /**
	  * If the subclass is ready to commit its changes to its object, it
	  * implements this method and performs those changes.
	  */
	public boolean onCommitChanges() {
		boolean fCanCommit = getIsValid();
		if (fCanCommit)
		{			
			Checkbox checkboxSubscribe = (Checkbox) getControl("subscribe", Checkbox.class);
			// Subscription is only changed when the checkbox is enabled, which
			// initSubscriptionControls leaves true only if the service is installed.
			if (checkboxSubscribe != null && checkboxSubscribe.isEnabled())
			{
				ISubscriptions subscriptions = new SubscriptionsHttpBinding().getSubscriptionsService();
				String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
				boolean bSubscribe = checkboxSubscribe.getValue();
				if (bSubscribe)
				{
					subscriptions.subscribe(strDocbase, m_strObjectId);
				}
				else
				{
					subscriptions.unsubscribe(strDocbase, m_strObjectId);
				}
			}
			
		}
		return fCanCommit;
	}
	

	
	public void onClickShowHideOptions(final Link linkShowHideOptions, ArgumentList arg)
	{

		 m_bShowOptions = !m_bShowOptions;
	     showHideOptions(linkShowHideOptions, m_bShowOptions);  

 	}
 	
 	public void onClickMakeCurrent(final Checkbox checkbox, ArgumentList arg)
 	{
	    //use same logic as in validate to determine if we show error message
	    boolean bShowErrorLabel = getVersionLabelNeedsValue();
		
    		if(bShowErrorLabel)
    		{	    		    		
    			m_versionLabelErrorMessage.setVisible(true);
    		}
    		else
    		{
    			m_versionLabelErrorMessage.setVisible(false);	    			
    		}
    		
  	}
 	
 	 
	public void onSelectFileBrowse(final FileBrowse fileBrowse, ArgumentList args)
	{
		if (m_bHTTP)
			return;			
		
		String strFileNameWithPath = fileBrowse.getValue();

		if (strFileNameWithPath != null && strFileNameWithPath.trim().length() > 0)
		{
			strFileNameWithPath = strFileNameWithPath.trim();
			//set the filePath to the checkout path
			setCheckoutPath(strFileNameWithPath);
			
			//hide the file browse edit and its browse button
			getControl("filebrowse", FileBrowse.class).setVisible(false);
			
			Label fileBrowseLabel = (Label) getControl("filebrowselabel", Label.class);
			fileBrowseLabel.setVisible(true);
			fileBrowseLabel.setLabel(strFileNameWithPath);
			
			//set the checkin from file checkbox to be selected
			Checkbox checkinFromFile = (Checkbox) getControl("checkinfromfile", Checkbox.class);
			checkinFromFile.setValue(true);
			
			updateFormatCombo(strFileNameWithPath);
		}
	}

	public String getNodeId()
	{
		return m_strNodeId;
	}
	
	
	public String getObjectId()
	{
		return m_strObjectId;		
	}
		
	public void setObjectId(String strObjectId)
	{
		m_strObjectId = strObjectId;

		DocbaseObject docbaseObject = (DocbaseObject)getControl("object", DocbaseObject.class);
		docbaseObject.setObjectId(m_strObjectId);
		
		
	} 

	public String getSameMinorMajorVersion()
	{
		//this is a hack because we need to decide if we're going to bump up the minor or major version numbers
		//as a pmf value, so the only way to see the difference is whether the sameVersion button is visible
		String strVersion = "MINOR";
			
		if (m_radioBranchRevision != null && m_radioBranchRevision.isVisible())
		{
			strVersion = "BRANCH";
		}
		else if (m_radioNewVersion != null && m_radioNewVersion.isVisible())
		{
			strVersion = "SAME";
		}
		else if (m_radioSameVersion != null && m_radioSameVersion.getValue())
		{
			strVersion = "SAME";
		}	
		else if (m_radioMinorVersion != null && m_radioMinorVersion.getValue())
		{
			strVersion = "MINOR";
		}
		else if (m_radioMajorVersion != null && m_radioMajorVersion.getValue())
		{
			strVersion = "MAJOR";		
		} 
		
		return strVersion;
	
	}
	
	public String getFormat()
	{
		String strFormat = "";
		// Contentless objects report "" unless check-in from file is on; the drop-down choice
		// overrides the object's own format when present.
		if (!isObjectContentless() || getCheckinFromFile() == true)
		{
			strFormat = m_strFormat;
			if (m_formatList != null)
				strFormat = m_formatList.getValue();
		}

		return strFormat;
	}
	
		
	public String getLabel()
	{
		String strVersionLabel = "";
		
		Text textVersionLabel = (Text)getControl("versionlabel", Text.class);  
		if (textVersionLabel != null)
		 { 
		 	strVersionLabel = textVersionLabel.getValue();
		 }
		
		return strVersionLabel;
		
	}
		
	
	public String getDescription()
	{
		String strDescription = "";
		
		DocbaseAttributeValue docbaseAttributeValueDescription = (DocbaseAttributeValue)getControl("attr_value_description", DocbaseAttributeValue.class);
        if (docbaseAttributeValueDescription != null)
        {
	   		strDescription = docbaseAttributeValueDescription.getValue(); 
		}
		 
		return strDescription;
		
	}
	
	
	public boolean getMakeCurrent()
	{
		boolean bMakeCurrent = true;
		Checkbox makeCurrentCheckbox = (Checkbox) getControl("makecurrent", Checkbox.class);
		if (makeCurrentCheckbox != null)
			bMakeCurrent = makeCurrentCheckbox.getValue();
			
		return bMakeCurrent;
	}

	public boolean getKeepLocalFile()
	{
		boolean bKeepLocalFile = false;

		Checkbox checkinFromFile = (Checkbox) getControl("checkinfromfile", Checkbox.class);
		if (checkinFromFile != null)
		{ 
			bKeepLocalFile = checkinFromFile.getValue();
			
			// Checking in from a chosen file always keeps the local file, whatever the keep-local
			// checkbox says.
			if (bKeepLocalFile == true)
				return true;
			
			Checkbox checkBoxKeepLocalFile = (Checkbox) getControl("keeplocalfile", Checkbox.class);
			bKeepLocalFile = checkBoxKeepLocalFile.getValue();
		}
		
		return bKeepLocalFile;
	}

	
	public boolean getRetainLock()
	{
		boolean bRetainLock = false;
		Checkbox retainLock = (Checkbox) getControl("retainlock", Checkbox.class);
		if (retainLock != null)
			bRetainLock = retainLock.getValue();
			
		return bRetainLock;
	}



	public boolean getCheckinDescendants()
	{
		boolean bCheckinDescendents = false;
		Checkbox checkinDescendents = (Checkbox) getControl("checkindescendents", Checkbox.class);
		// Virtual XML documents always check in their descendants, regardless of the checkbox.
		if(m_bIsVirtualXmlDoc)
		{
			// If this is a virtual xml document then
			// force checkin of descendants
			bCheckinDescendents = true;			
		}
		else if (m_bIsVirtualDoc && checkinDescendents != null && checkinDescendents.getValue())
		{
			bCheckinDescendents = true;			
		}
					
		return bCheckinDescendents;

	}

	public boolean getCheckinFromFile()
	{
		//see if we are checking in from a file
		Checkbox checkinFromFile = (Checkbox) getControl("checkinfromfile", Checkbox.class);
		if (checkinFromFile != null)
		{
			return checkinFromFile.getValue();
		}
		
		return false;
		
	}
	public String getFileBrowserPath()
	{
		FileBrowse fileBrowse = (FileBrowse) getControl("filebrowse", FileBrowse.class);
		if (fileBrowse != null)
		{
			if (fileBrowse.isVisible())
			{
				return fileBrowse.getValue();
			}				
			else
			{
				Label fileBrowseLabel = (Label) getControl("filebrowselabel", Label.class);
				return fileBrowseLabel.getLabel();
			}
		}
		
		return null;
		
	}

	public boolean getIsVirtualXmlDoc()
	{
		return m_bIsVirtualXmlDoc;
	}

	public boolean getIsXmlDoc()
	{
		return m_bIsXmlDoc;
	}

	public String getXmlAppId()
	{
		return m_strXmlApplicationId;
	}

	public String getCheckoutPath()
	{
		return m_strCheckoutPath;
	}

	public void setCheckoutPath(String strCheckoutPath)
	{
		m_strCheckoutPath = strCheckoutPath;
	}

	public boolean getDoNotCheckin()
	{
		boolean bDnocheckin = false;
		Radio donotcheckin = (Radio)getControl("donotcheckin", Radio.class);
		if (donotcheckin != null)
		{
			bDnocheckin = donotcheckin.getValue();
		}
		return bDnocheckin;
	}
					  	
  	
	//
	// Custom methods below
	//
	
	
	public boolean getVersionLabelNeedsValue()
	{
		boolean bNeedsValue  = false;
		boolean bMakeCurrent = getMakeCurrent();
		// A version label is required only when the new version will not be made current.
		if (bMakeCurrent == false)
		{
			String strVersionLabel = getLabel(); 
			if (strVersionLabel == null || strVersionLabel.trim().length() == 0)
			{
				bNeedsValue = true;
			}
		}
	  
	  return bNeedsValue;
	}	
	
	
	public boolean getCheckinFromFileNeedsValue()   
	{

		boolean bNeedsValue = false;
		boolean bCheckinFromFile = getCheckinFromFile();
		String filePath = getFileBrowserPath();
		boolean bFilePathHasValue = filePath != null && filePath.trim().length() > 0;		
		// As a side effect this sets the error label text whenever a file is required but no path
		// is given.
		if (bCheckinFromFile == true && bFilePathHasValue == false)
		{
			bNeedsValue = true;
	  		m_checkinFromFileLabelErrorMessage.setLabel(getString("MSG_CHECKIN_FROM_FILE_NEEDED"));
	  	}
	  	
	  	return bNeedsValue;

	}
	
	public void showCheckinFromFileErrorInformation(boolean bShow)
	{
		
		// Showing the error also opens the options panel and ticks check-in-from-file so the user
		// can see and fix the path.
		if (bShow)
		{
			//show the error label and open the options show the user to fix the problem.
			m_checkinFromFileLabelErrorMessage.setVisible(true);
			Link linkShowHideOptions = (Link)getControl("showhideoptions", Link.class);  
			if (linkShowHideOptions != null)
			{
				showHideOptions(linkShowHideOptions, true);
				m_bShowOptions = true;
			}	
			Checkbox checkinFromFile = (Checkbox) getControl("checkinfromfile", Checkbox.class);
			if (checkinFromFile != null)
			{
				checkinFromFile.setValue(true);
			}
		 }
		 else
		 {
     		m_checkinFromFileLabelErrorMessage.setVisible(false);	    			
		 }

	}

	public String getPropertySettings()
	{
		//recursively visit all the controls looking for enabled docbase attribute value controls that 
		//are "Dirty"
		Visitor visitor = new Visitor(m_strType);
		
		this.visitDepthFirst(visitor);

		String strPropertySettings = visitor.getPropertySettings();
		
		return strPropertySettings;
	}
							    	   	  
						    		    
	
	/**
	 * Collects edited attribute values from the form into a map of prefixed attribute name to
	 * value list, then flattens them into one settings string.
	 */
	private final class Visitor implements IVisitor
	{	
		/**
		 * The type lookup fails fast with a runtime wrapper so a bad type name stops property
		 * collection instead of producing an empty string.
		 */
		public Visitor(String strType)
	    {
			try
			{
				m_dfType = getDfSession().getType(strType);
			}
			catch (DfException e)
			{
	    		throw new WrapperRuntimeException("Failed to get object type: " + strType, e);
			}
	    }

	
	    public boolean visit(Control control)
	    {
	    	// Only enabled, dirty attribute controls are collected; returning true keeps the
	    	// depth-first walk going over every control.
	    	if (control.isEnabled() && control instanceof DocbaseAttributeValue)
	    	{
				DocbaseAttributeValue value = (DocbaseAttributeValue) control;	    	
				if (value.isDirty())
				{
		    		// The key carries a "dmf_" prefix; two dirty controls bound to the same
		    		// attribute add two entries under one key.
		    		String strAttrName = "dmf_" + value.getAttribute();
		    		List lis = (List) m_map.get(strAttrName);	    	  
		    		if (lis == null)
		    		{
		  				lis = new ArrayList();
		  				m_map.put(strAttrName, lis);
		    		}				
		    		if (value.isRepeating())
		    		{
		  				//append repeating values into a string
		  				Vector vec = value.getValues();
		  				StringBuffer buf = new StringBuffer(128);
		  				if(vec != null)
		  				{	
		  					for (int i = 0; i < vec.size(); i ++)
		  					{
		  						// Repeating values are joined with __prs__, e.g. values "a","b"
		  						// become "a__prs__b", and the joined string forms one list entry
		  						// for the attribute.
		  						if (i > 0)
		  						{
		    						buf.append("__prs__");		    							
		  						}
			    	
		  						String strVecValue = (String)vec.get(i);
		    					String strFormattedValue = value.getActualValue(strVecValue);

		  						// data type 0 is a boolean attribute
		  						if (value.getDataType() == 0)
		  						{
		    						strFormattedValue = strFormattedValue.equals("T") ? "true" : "false";
		  						}  		  

	          					buf.append(strFormattedValue);
		  					}
		    			}
		  
		  				lis.add(value.getActualValue(buf.toString()));
					}
					else
					{
						lis.add(value.getActualValue(value.getValue()));
					}
				}
	    	}
	    	
			return true;
	    }


	    public String getPropertySettings()
	    {
			StringBuffer buf = new StringBuffer(256);
			Iterator it = m_map.keySet().iterator();
		
			boolean bSeparator = false;
			while(it.hasNext())
			{
				String strAttr = (String)it.next();
				List lis = (List)m_map.get(strAttr);
				// Output is attr~~pfs~~value pairs joined by ~~pfs~~, e.g. two dirty controls give
				// "dmf_title~~pfs~~A~~pfs~~dmf_subject~~pfs~~B". Attribute order follows HashMap
				// iteration, so it is not fixed.
				for (int nIdx = 0; nIdx < lis.size(); nIdx++)
				{
					if(bSeparator)
					{
						buf.append("~~pfs~~");
					}
					else
					{
						bSeparator = true;
 					}		  	

					buf.append(strAttr).append("~~pfs~~").append((String)lis.get(nIdx));
	      		}
	    	}
		
			return buf.toString();
		} 

		IDfType m_dfType = null;
		Map m_map = new HashMap(11, (float)1.0);
     }	
         
	
	private void showHideOptions(Link linkShowHideOptions, boolean showOptions)
	{
	 	Panel panel = (Panel) getControl("optionspanel", Panel.class);
	 								  
    	if(showOptions)
    	{
    		panel.setVisible(true);
    		linkShowHideOptions.setLabel(getString("MSG_HIDE_OPTIONS"));
    								    					    	  					    	  	
    	}
    	else
    	{
    		panel.setVisible(false);
    		linkShowHideOptions.setLabel(getString("MSG_SHOW_OPTIONS"));
    	}


   	}
   	    	    		
  
    protected boolean isObjectContentless()
    {
    	// No content type means the object has no content to check in.
    	return (m_strFormat == null || m_strFormat.length() == 0);
    }

	private boolean hasCheckoutPath()
	{
		return (m_strCheckoutPath != null && m_strCheckoutPath.length() > 0);
	}
	
		
	private void initNextVersionDisplays()
	{
		try
		{

			String branchRevision="";	
    		String sameVersion="";    	
    		String minorVersion="";    
    		String majorVersion="";    

			branchRevision = "(" + getString("MSG_BRANCH_REVISION")+")";
			sameVersion = "(" + getString("MSG_SAME_VERSION")+")";
			minorVersion = "(" + getString("MSG_MINOR_VERSION")+")";
			majorVersion = "(" + getString("MSG_MAJOR_VERSION")+")";

			IDfSession iDfSession = getDfSession();
			DfId id = new DfId(m_strObjectId);    
			IDfSysObject docObj = (IDfSysObject)iDfSession.getObject(id);
			int effectivePermission = docObj.getPermit();
			IDfVersionPolicy verPolicy = docObj.getVersionPolicy();

			String verLabel = docObj.getString("r_version_label");
			String strLatest = docObj.getValue("i_latest_flag").asString();
			boolean branchOnly = false;
			// i_latest_flag "F" means this is not the latest version, so the only offered option
			// is a branch revision and the next minor and major labels are never fetched.
			if (strLatest.equals("F")) 
			{
				branchOnly = true;
			}
		
			// These are the displayed values for the checkin panel
			String strBranchText = ""; 
			String strNewText = ""; 
			String strSameText = ""; 
			String strMinorText = ""; 
			String strMajorText = ""; 

			//These are the flags, on whether these panels will be displayed			
			boolean displayBranchVersion = false; 
			boolean displayNewVersion = false;
			boolean displaySameVersion = false;
			boolean displayMinorVersion = false;
			boolean displayMajorVersion = false;
			String minor="";
			String major="";


			if (branchOnly)
			{
				strBranchText = branchRevision;
				displayBranchVersion = true;
			}
			else
			{
				minor =  verPolicy.getNextMinorLabel();
				major =  verPolicy.getNextMajorLabel(); 

				// Check if object carries the _NEW_ version label
				int isnewidx = docObj.findString("r_version_label", "_NEW_");
				// findString returns the index of "_NEW_" among the version labels; a match at
				// index 0 is not counted, so only a "_NEW_" label after the first one shows the
				// same-version-of-new-object choice.
				if (isnewidx > 0)
				{
					strNewText = verLabel + " " + "(" + getString("MSG_SAME_VERSION") +")";
					displayNewVersion = true;
				}
				else
				{
					// Can only show Same Version if Permission > 5
					if (effectivePermission > 5)
					{
						strSameText= verLabel + " " + sameVersion;
						displaySameVersion = true;
					}
		
					strMinorText = minor + " " + minorVersion;
					strMajorText = major + " " + majorVersion;
	
					displayMinorVersion = true;
					displayMajorVersion = true;
				
				}			
			}		
			
			boolean fIsImmutableFlagOn = docObj.getBoolean("r_immutable_flag");
			
			// This check runs after the choices are built, so an immutable object loses Same
			// Version even when the permit allowed it; minor and major stay as they were.
			if(fIsImmutableFlagOn)
			{
				//Can not store the same version of a immutable document
				displaySameVersion = false;
			}
			
			
			Label labelBranchRevision = (Label)getControl("branchrevisionnum", Label.class);
			Label labelNewVersion = (Label)getControl("newversionnum", Label.class);
			Label labelSameVersion = (Label)getControl("sameversionnum", Label.class);
			Label labelMinorVersion = (Label)getControl("minorversionnum", Label.class);
			Label labelMajorVersion = (Label)getControl("majorversionnum", Label.class);

			labelBranchRevision.setLabel(strBranchText);
			labelNewVersion.setLabel(strNewText);      			
			labelSameVersion.setLabel(strSameText);      			
			labelMinorVersion.setLabel(strMinorText);
			labelMajorVersion.setLabel(strMajorText);


			Panel panelExistingObj = (Panel)getControl("existingobjversion", Panel.class);
			Panel panelNewObj = (Panel)getControl("newobjversion", Panel.class);
			Panel panelBranch = (Panel)getControl("branchversion", Panel.class);
			

			if (displayBranchVersion == false)
			{
				m_radioBranchRevision.setVisible(false);
				panelBranch.setVisible(false);
			}

			if (displayNewVersion == false) 
			{
     			m_radioNewVersion.setVisible(false);
				panelNewObj.setVisible(false);		
			}	
			
			if (displaySameVersion == false)  
			{
     			m_radioSameVersion.setVisible(false);
				labelSameVersion.setVisible(false);		
			}	
			
			if (displayMinorVersion == false)  
			{
     			m_radioMinorVersion.setVisible(false);
				labelMinorVersion.setVisible(false);		
			}	
			
			if (displayMajorVersion == false) 
			{
     			m_radioMajorVersion.setVisible(false);
				labelMajorVersion.setVisible(false);		
			}				
			
			// The existing-object panel is hidden only when none of its three radios remain; a
			// branch or new-object display alone leaves it hidden.
			if (displaySameVersion == false && displayMinorVersion == false && displayMajorVersion == false)
			{
				panelExistingObj.setVisible(false);		
			}
		}		
		catch (DfException e)
		{
			throw new WrapperRuntimeException("Unable to set next version label", e);
		}
	}
		

	private void initSubscriptionControls()
	{
		Checkbox checkboxSubscribe = (Checkbox) getControl("subscribe", Checkbox.class);
		if (checkboxSubscribe != null)
		{
			ISubscriptions subscriptions = new SubscriptionsHttpBinding().getSubscriptionsService();
			String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
			if (subscriptions.isInstalled(strDocbase))
			{
				checkboxSubscribe.setValue(subscriptions.isSubscribed(strDocbase, m_strObjectId));
			}
			else
			{
				checkboxSubscribe.setEnabled(false);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null);
			}
		}
	}

	private void initFormatCombo()
	{
		TableResultSet resultSet = new TableResultSet(new String[] { "name", "description" });
		IDfQuery query = DfcUtils.getClientX().getQuery();
		query.setDQL("select name,description,dos_extension from dm_format where is_hidden=0 order by description");
		//try to get the expected number of results
		m_extensionMap = new HashMap(401, (float)1);
  		IDfCollection iCollection = null;
  
  		try
  		{
			iCollection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
		
			while (iCollection.next())
			{
	    		String strName = iCollection.getString("name");	
	    		String strDescription = iCollection.getString("description");	
	    		String strDosExtension = iCollection.getString("dos_extension");	
	    		String[] formatInfo = { strName, strDescription };
	     		resultSet.add(formatInfo);      
				m_extensionMap.put(strDosExtension, strName);
	  		}
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException("Unable to query format types from docbase!", e);
		}
		finally
		{
			try
			{
				if (iCollection != null)
			  	{
					iCollection.close();
	  			}
			}
			catch (DfException e)
			{
			}
		}

		m_formatList = (DataDropDownList)getControl("formatlist", DataDropDownList.class);
		if (m_formatList != null)
		{
			m_formatList.getDataProvider().setResultSet(resultSet, null);
		
			// A contentless object starts on the "unknown" format entry.
			if (m_strFormat != null && m_strFormat.length() > 0)
		  		m_formatList.setValue(m_strFormat);
		  	else
		  		m_formatList.setValue(UNKNOWN_FORMAT);
		  	  		  		
		}

	}
	

	private void updateFormatCombo(String strFileNameWithPath)
	{
		//set the format based on the filename
		if (strFileNameWithPath != null)
		{
			String strDosExtension = UploadUtil.extractExtension(strFileNameWithPath);	
			if (strDosExtension != null && strDosExtension.length() > 0)
			{		
				// An extension equal to the object's current one leaves the chosen format
				// untouched; a missing extension or an unmapped one selects "unknown".
				if (strDosExtension.equals(m_strDosExtension) == false)
				{
					//this is the new format so find the doc base name of the format and set it in the format list
					String strFormat = (String)m_extensionMap.get(strDosExtension);							
					if (strFormat != null && strFormat.length() > 0)
					{
						m_formatList.setValue(strFormat);			  		
			  			m_unknownFormatLabel.setVisible(false);
					}
					else
					{
						m_formatList.setValue(UNKNOWN_FORMAT);	
					}							
				}
			}
			else
			{
				m_formatList.setValue(UNKNOWN_FORMAT);					
			}
		}	
	}


	private void updateCheckinFromFile()
	{
		//checkin from file is always selected and locked in HTTP mode
		Checkbox checkinFromFile = (Checkbox) getControl("checkinfromfile", Checkbox.class);
		if (checkinFromFile != null)
		{ 
			// Check-in from file follows the mode: ticked and locked in HTTP mode, unticked
			// otherwise.
			checkinFromFile.setValue(m_bHTTP);
			if (m_bHTTP)	
				checkinFromFile.setEnabled(false);
		}
		
		
	}
	
	private boolean isXmlVdmCheckedoutWithDescendents()
	{
		Form form = getTopForm();
		if(form != null && form instanceof CheckinContainer)
		{
			CheckinContainer cont= (CheckinContainer)form;
			String id = getObjectId();
			return cont.isXmlVdmCheckedoutWithDesc(id);
		}
		
		// Outside a check-in container, every virtual XML document counts as checked out with
		// descendants.
		return (m_bIsVirtualXmlDoc);
	}


	private boolean isXmlDocCheckedoutAsInlineDesc()
	{
		Form form = getTopForm();
		if(form != null && form instanceof CheckinContainer)
		{
			CheckinContainer cont= (CheckinContainer)form;
			String id = getObjectId();
			return cont.isXmlCheckedoutAsInlineDesc(id);
		}

		// Outside a check-in container, no document counts as an inline descendant.
		return false;
	}
	
}
