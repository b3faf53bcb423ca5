package com.seldevia.webcomponent.library.records.request;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.prm.ILibraryRequest;
import com.seldevia.records.prm.LibraryRequestBean;
import com.seldevia.records.rps.IContact;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.webcomponent.library.attributes.Attributes;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

public class LibraryRequestAttributes extends Attributes
{
	
	/**
	 * The objectId of the library request edited by this component
	 */
	private String m_objectIdStr; 
	
	/**
     * Type of the library request, used to check for optional attributes such as the phone number.
     */
    protected IDfType         m_libraryRequestType;
    
    private LibraryRequestBean m_libraryRequestBean = new LibraryRequestBean();   
    
    /**
     * Form controls of the library request
     */   
    private DateInput         m_requestDate         = null;   
    private Radio             m_viaEmailRadioControl   = null;
    private Radio             m_viaPhoneRadioControl = null;
    private Radio             m_viaDocumentumInboxRadioControl     = null;
    private Radio             m_pickupAtLocationControl  = null;
    private Radio             m_shipToContactDirectlyControl = null;
    private Radio             m_shipToLocationControl    = null;
    private Panel             m_phoneNumberPanel     = null;
    private TextArea          m_textAreaNoteControl          = null;
    private Checkbox          m_sendAllAtOnceCheckControl    = null;
    private Label             m_libraryrequestRequestorLabelControl   = null;
    private Checkbox   		  m_forMeCheckBoxControl		 = null;
    private Label             m_textShippingLocation    = null;
    private Link              m_addressLinkControl         = null;
    private Panel             m_shipToLocationPanel;
    /** 
     *  whether the requestor has an address the request can be shipped to directly
     */
    private boolean           m_canSendDirectlyToContact;
    private IDfId             m_shippingLocationId;
    private Label             m_shippingLocationErrorLabelControl = null;;
    protected Text            m_phoneNumber                = null;
    
    public final static String OBJECT_NAME                  = "object_name";
    public final static String FOR_ME_CHECKBOX_NAME			= "for_me_checkbox_name";
    public final static String SHIPPING_LOCATION            = "shipping_location"; 
    public final static String EDIT_SHIPPING_LOCATION_LINK	= "edit_shipping_location_link";  
    public final static String SEND_ALL_ATONCE_CHECKBOX     = "SEND_ALL_ATONCE_CHECKBOX";               // boolean

    public final static String VIA_EMAIL_RADIO               = "viaEmailRadio";
    public final static String VIA_PHONE_RADIO               = "viaPhoneRadio";
    public final static String VIA_DOCUMENTUM_INBOX_RADIO    = "viaDocumentumInboxRadio";
    public final static String PICKUP_AT_LOCATION            = "pickupAtLocation";
    public final static String ATTRI_PHONE_NUMBER            = "phone_number"; 
    public final static String SHIP_TO_CONTACT_DIRECTLY      = "shipToContactDirectly";
    public final static String SHIP_TO_LOCATION              = "shipToLocation";
  
    public final static String VIA_EMAIL_VALUE               = "VIA_EMAIL";
    public final static String VIA_PHONE_VALUE               = "VIA_PHONE";
    public final static String VIA_DOCUMENTUM_VALUE    		 = "VIA_INBOX";
    
    public final static String PICKUP_AT_LOCATION_VALUE      = "PICKUP_AT_LOCATION";
    public final static String SHIP_TO_CONTACT_DIRECTLY_VALUE= "SHIP_TO_CONTACT_DIRECTLY";
    public final static String SHIP_TO_LOCATION_VALUE        = "SHIP_TO_LOCATION";
    
    public final static String EDIT_CONTACT_LINK              = "editcontactlink";
    public final static String NEW_CONTACT_BUTTON             = "newcontactbutton";
    public final static String LIBRARY_REQUEST_REQUESTOR      = "requestor";
    
    public final static String ATTRI_REQUESTED_DATE          = "requested_date"; 
    public final static String ATTRI_LIBRARY_REQUEST_NOTE    = "request_note";
    
    public final static String SHIPPING_LOCATION_ERROR       = "shipping_location_error";
    
    /**
	 * Address of the requestor
     */
	protected IDfId m_contactAddressId;             // id of address - used by onShippingPreferenceRadioChanged
	protected String m_contactAddressName;          // name of address

	public void onInit(ArgumentList argumentlist)
    {
    	super.onInit(argumentlist);
    	m_objectIdStr = argumentlist.get("objectId");            
    	
    	try  {
    		initGuiControls();
    	} 
    	catch (DfException wde) {
    		throw new WrapperRuntimeException(wde);
    	}
    }
    
    /**
     * Initializes the GUI controls of the appropriate sections of the form.
     * @throws DfException in case of any system error.
     */
	private void initGuiControls() throws DfException {
		// With a missing or blank objectId nothing is initialised and every control field stays
		// null, so later handlers and saveModel would fail on them.
		if ((m_objectIdStr != null) && (m_objectIdStr.trim().length() > 0)) { 
		    ILibraryRequest libraryrequest   = (ILibraryRequest)((getDfSession()).getObject(new DfId(m_objectIdStr)));

		    //The name of the request is shown but cannot be changed
			Text objectNameTextControl   = (Text)getControl(OBJECT_NAME, Text.class);
			objectNameTextControl.setValue(libraryrequest.getObjectName());
			objectNameTextControl.setEnabled(false);
			
			m_libraryrequestRequestorLabelControl  = (Label)getControl(LIBRARY_REQUEST_REQUESTOR, Label.class);
			m_forMeCheckBoxControl					= (Checkbox)getControl(FOR_ME_CHECKBOX_NAME, Checkbox.class);
			
			m_requestDate = (DateInput)getControl(ATTRI_REQUESTED_DATE, DateInput.class);
			// Assumes the stored request always has a requested date; getRequestedDate returning
			// null would throw here.
			m_requestDate.setValue(libraryrequest.getRequestedDate().getDate());
			
			IDfSession session = getDfSession();
			
			try{
			    // The type is looked up once here and later used to check whether the optional
			    // phone_number attribute exists, so it must be set before
			    // initNotificationPreferenceControl and before saveModel.
			    m_libraryRequestType =  session.getType("dmc_prm_library_request");
			    m_phoneNumberPanel          = (Panel)getControl("phoneNumberPanel", Panel.class);
			    m_viaEmailRadioControl      = (Radio)getControl(VIA_EMAIL_RADIO, Radio.class);
			    m_viaPhoneRadioControl      = (Radio)getControl(VIA_PHONE_RADIO, Radio.class);
			    m_viaDocumentumInboxRadioControl      = (Radio)getControl(VIA_DOCUMENTUM_INBOX_RADIO, Radio.class);   
	
			    /** Set the radio button regarding the current value of the contactMethod **/
				String  contactMethod = libraryrequest.getContactMethod();
				m_libraryRequestBean.setContactMethod(contactMethod);
	
			//Notification
				initNotificationPreferenceControl(contactMethod);
			//PhoneNumber
					
			    if (m_libraryRequestType.findTypeAttrIndex("phone_number")  != -1) {
			    	Text phoneNumbercontrol_2 =(Text)getControl(ATTRI_PHONE_NUMBER, Text.class);
			    	phoneNumbercontrol_2.setValue( libraryrequest.getPhoneNumber() );
			    }
    	
			    m_pickupAtLocationControl  	=(Radio)getControl(PICKUP_AT_LOCATION, Radio.class);
			    m_shipToContactDirectlyControl=(Radio)getControl(SHIP_TO_CONTACT_DIRECTLY, Radio.class);
			    m_shipToLocationControl    	=(Radio)getControl(SHIP_TO_LOCATION, Radio.class);   
			    m_shipToLocationPanel       =(Panel)getControl("addressPanel", Panel.class);
			    m_textShippingLocation    	=(Label)getControl(SHIPPING_LOCATION, Label.class);
			    m_addressLinkControl	 	= (Link)getControl(EDIT_SHIPPING_LOCATION_LINK, Link.class);
			    
			    // Must run after the shipping radio controls are fetched, because it enables or
			    // disables the ship to contact directly radio depending on whether the requestor
			    // has an address.
			    initControlForContact(libraryrequest);			    
			    
			    // Runs after initControlForContact, so it can read the controls and contact state
			    // set there.
			    initShippingPreferenceControl(libraryrequest);   
			    
			  //"Send all requests together when document or project is accessioned"
			    m_sendAllAtOnceCheckControl = (Checkbox)getControl(SEND_ALL_ATONCE_CHECKBOX, Checkbox.class);
			    m_sendAllAtOnceCheckControl.setValue(libraryrequest.getSendAllTogether());
			    
			  //request note initialisation
					String note = libraryrequest.getNote();		    
					m_textAreaNoteControl = (TextArea)getControl(ATTRI_LIBRARY_REQUEST_NOTE, TextArea.class);
					m_textAreaNoteControl.setValue(note);
			    
					//Message displayed when no shipping location is select
					m_shippingLocationErrorLabelControl =(Label)getControl(SHIPPING_LOCATION_ERROR, Label.class);
					m_shippingLocationErrorLabelControl.setVisible(false);
					
			}catch(DfException dfex){
			    throw new WrapperRuntimeException(dfex);
			}    	
		}		
	}

	private void initControlForContact(ILibraryRequest libraryrequest) {
		try{
			Button newContactButton   = (Button)getControl(NEW_CONTACT_BUTTON, Button.class);
			newContactButton.setVisible(false);

			IContact contact = (IContact)((getDfSession()).getObject(libraryrequest.getLibraryRequestRequestor()));
			
			m_libraryrequestRequestorLabelControl.setLabel(contact.getObjectName());
			
			//this checkbox is not used
			m_forMeCheckBoxControl.setVisible(false);
			
			//Initialization of the ship to contact address
			if (contact.getAddressId() != null && !contact.getAddressId().isNull()) {
				IDfSysObject address = (IDfSysObject)getDfSession().getObject(contact.getAddressId());
				m_contactAddressId = contact.getAddressId();;
				m_contactAddressName = address.getObjectName();
				// A contact with an address enables direct shipping and records the address id and
				// name for later use by onShippingPreferenceRadioChanged.
				m_canSendDirectlyToContact = true;
				m_shipToContactDirectlyControl.setEnabled(true);
		    }
			else {
		    	m_canSendDirectlyToContact = false;
		    	// Clearing the address id makes the ship to contact directly handler do nothing,
		    	// even if the radio is clicked.
		    	m_contactAddressId = null;
		    	m_shipToContactDirectlyControl.setEnabled(false);	    	
		    }
		    
		}catch(DfException dfex){
		    throw new WrapperRuntimeException(dfex);
		}
	}
		
	/**
	 * Validates the form and, if it is valid and a shipping location is set where needed,
	 * commits the changes and saves the library request.
	 */
	public boolean onCommitChanges(){
		//check whether the fields are correctly formated
		validate();

		if (!this.getIsValid()) return false; 

		//check whether shipping preference is shipToLocation and no location is selected--
		if(!checkShipToLocation()){
			return false;
		}

		// The superclass commit runs first and saveModel runs only if it succeeds; saveModel
		// re-reads the request by id and writes its own fields on top.
		boolean success = super.onCommitChanges();
		if(success) {
			/** persist the request **/
			success = saveModel();	
		}
		return success;
	}
	
	private boolean checkShipToLocation(){
		// The bean's shipping preference is set only from the stored request in
		// initShippingPreferenceControl or by the radio handler; if it is null here, equals throws
		// a NullPointerException.
		if(m_libraryRequestBean.getShippingPreference().equals(SHIP_TO_LOCATION_VALUE)){
			IDfId shiplocAddress = m_libraryRequestBean.getShippingLocation();
			// An id that is present but null-valued counts the same as a missing id, so ship to
			// location with no chosen location blocks the commit.
			if(shiplocAddress==null || shiplocAddress.isNull()){
				//Message if no ship to location is selected
				m_shippingLocationErrorLabelControl.setVisible(true); 
				return false;
			}
		}
		return true;
	}
	
	/**
	  * Initializes the notification preference radio button control and phone number 
	  * @param preference - current notification preference set for library request object
	  * @throws DfException
	  */
	 private void initNotificationPreferenceControl(String preference) throws DfException {
	    // Any value other than email or phone, including an unknown one, selects the inbox radio;
	    // a null preference throws a NullPointerException.
	    if (preference.equals(VIA_EMAIL_VALUE)){
	    	m_viaEmailRadioControl.setValue(true);
	    	m_viaPhoneRadioControl.setValue(false);
	    	m_viaDocumentumInboxRadioControl.setValue(false);
	    	m_phoneNumberPanel.setVisible(false);
	    } else {
	      if (preference.equals(VIA_PHONE_VALUE)) {
	    	m_viaPhoneRadioControl.setValue(true);
	    	m_viaEmailRadioControl.setValue(false);
	    	m_viaDocumentumInboxRadioControl.setValue(false);
	      	// The phone number panel is shown only when the type defines phone_number, so requests
	      	// of a type without it never show the field.
	      	if (m_libraryRequestType.findTypeAttrIndex("phone_number") != -1) {
	          	m_phoneNumberPanel.setVisible(true);
	        }
	      	else {
	      		m_phoneNumberPanel.setVisible(false);
	      	}	    	  
	      }
	      else {
	    	m_viaDocumentumInboxRadioControl.setValue(true);
	    	m_viaPhoneRadioControl.setValue(false);
	    	m_viaEmailRadioControl.setValue(false);
	        m_phoneNumberPanel.setVisible(false);
	      }
	    }
	 }
	
	/**
	 * Initializes the shipping preference radio button control.
	 * @param libary the library request
	 * @throws DfException
	 */
	private void initShippingPreferenceControl(ILibraryRequest libary) throws DfException {
		String shippingPreference = libary.getShippingPreference();
		m_libraryRequestBean.setShippingPreference(shippingPreference);
		String shippingLocationName = null;		
		
		m_shippingLocationId = libary.getShippingLocation();
		m_libraryRequestBean.setShippingLocation(m_shippingLocationId);
		// The location name is looked up only for a non-null id; otherwise the shipping label
		// keeps its current text.
		if ((m_shippingLocationId != null) && !m_shippingLocationId.isNull()) {
			IDfSysObject loc = (IDfSysObject)getDfSession().getObject(m_shippingLocationId);		
			shippingLocationName = loc.getObjectName();		
		}
		
		if (shippingPreference.equals(PICKUP_AT_LOCATION_VALUE)) {
			m_pickupAtLocationControl.setValue(true);
			m_shipToContactDirectlyControl.setValue(false);
			m_shipToLocationControl.setValue(false);
			m_shipToLocationPanel.setVisible(false);
			m_textShippingLocation.setLabel("");
		} 
		else if (shippingPreference.equals(SHIP_TO_CONTACT_DIRECTLY_VALUE)) {
			m_shipToContactDirectlyControl.setValue(true);
			m_pickupAtLocationControl.setValue(false);
			m_shipToLocationControl.setValue(false);
			m_shipToLocationPanel.setVisible(true);
			if(shippingLocationName != null){
				m_textShippingLocation.setLabel(shippingLocationName);
			}
			// For direct shipping the address comes from the contact, so the link for choosing a
			// location is hidden.
			m_addressLinkControl.setVisible(false);
		}
		else { //SHIP_TO_LOCATION preference
			m_shipToLocationControl.setValue(true);
			m_pickupAtLocationControl.setValue(false);
			m_shipToContactDirectlyControl.setValue(false);
			if(shippingLocationName != null){
				m_textShippingLocation.setLabel(shippingLocationName);			
			}
			m_addressLinkControl.setVisible(true);
		}
	}
		
	/**
	 * Handler method for the <i>onClick</i> event of the Notification Preference control
	 * @param radio 
	 * @param argumentlist
	 * @throws DfException
	 */
	public void onNotificationPreferenceRadioChanged(Radio radio, ArgumentList argumentlist) throws DfException {
		// 0. get the property name of the calling radio button
	    String property_name = radio.getName();

	    if (property_name.equals(VIA_EMAIL_RADIO)) { 
	    	// 1. Set the corresponding radio button to checked,
	    	m_viaEmailRadioControl.setValue(true);
	    	
	    	// 2. uncheck the other radio buttons
	    	m_viaPhoneRadioControl.setValue(false);
	    	m_viaDocumentumInboxRadioControl.setValue(false);
	    	
	    	// 3. modify the contact method of the library request
	    	m_libraryRequestBean.setContactMethod(VIA_EMAIL_VALUE);
	    	
	    	// 4. if there is a phone number raidio/textInput , it should be hidden 
	    	m_phoneNumberPanel.setVisible(false);
	    } 
	    else if(property_name.equals(VIA_PHONE_RADIO)) {
	    	// 1. Set the corresponding radio button to checked,
	    	m_viaPhoneRadioControl.setValue(true);
	    	
	    	// 2. uncheck the other radio buttons
	    	m_viaEmailRadioControl.setValue(false);
	    	m_viaDocumentumInboxRadioControl.setValue(false);
	    	
	    	// 3. modify the contact method of the library request
	    	m_libraryRequestBean.setContactMethod(VIA_PHONE_VALUE);
	    	
	    	// 4. if there is a phone number raidio/textInput , it should be displayed
	    	if (m_libraryRequestType.findTypeAttrIndex("phone_number")  != -1)
	    	{
	      		m_phoneNumberPanel.setVisible(true);
	    	}
	    } 
	    else {
	    	// 1. Set the corresponding radio button to checked,
	    	m_viaDocumentumInboxRadioControl.setValue(true);
	    	
	    	// 2. uncheck the email radio button
	    	m_viaEmailRadioControl.setValue(false);
	    	m_viaPhoneRadioControl.setValue(false);
	    	
	    	// 3. modify the contact method of the library request
	    	m_libraryRequestBean.setContactMethod(VIA_DOCUMENTUM_VALUE);
	    	
	    	// saveModel reads the phone radio to decide whether to keep the phone number.
	    	m_phoneNumberPanel.setVisible(false);
	    }		
	}
	
	/**
	 * Handler method for the <i>onClick</i> event of the Shipping Preference control
	 * @param radio 
	 * @param argumentlist
	 * @throws DfException
	 */	
	public void onShippingPreferenceRadioChanged(Radio radio, ArgumentList argumentlist ) throws DfException {
		// 0. get the property name of the calling radio button
	    String property_name = radio.getName();

	    if (property_name.equals(PICKUP_AT_LOCATION)) {
	    	// 1. Set the corresponding radio button to checked,
	    	m_pickupAtLocationControl.setValue(true);
	    	
	    	// 2. uncheck the other radio buttons
	    	m_shipToContactDirectlyControl.setValue(false);
	    	m_shipToLocationControl.setValue(false);
	    	
	    	// 3. modify the shipping preference of the library request
	    	m_libraryRequestBean.setShippingPreference(PICKUP_AT_LOCATION_VALUE);
	    	
	    	// 4. set ships to field as invisible
	    	m_shipToLocationPanel.setVisible(false);
	    	m_textShippingLocation.setLabel("");
	    	// Picking up clears the bean's location but leaves m_shippingLocationId as it was, and
	    	// that field is what saveModel writes.
	    	m_libraryRequestBean.setShippingLocation(null);
	    }
	    else if (property_name.equals(SHIP_TO_CONTACT_DIRECTLY)) {
	    	// nothing to do if the requestor has no address
	    	if (m_contactAddressId == null) {
	    		return;
	    	}
	    	
	    	// 1. Set the corresponding radio button to checked,
	    	m_shipToContactDirectlyControl.setValue(true);
	    	
	    	// 2. uncheck the other radio buttons
	    	m_pickupAtLocationControl.setValue(false);
	    	m_shipToLocationControl.setValue(false);
	    	
	    	// 3. modify the shipping preference of the library request
	    	m_libraryRequestBean.setShippingPreference(SHIP_TO_CONTACT_DIRECTLY_VALUE);
	    	
	    	// 4. hide the location selection link and fill ship to with the contact's address
	    	m_shipToLocationPanel.setVisible(true);
	    	m_addressLinkControl.setVisible(false);
	    	m_textShippingLocation.setLabel(m_contactAddressName);
	    	// The contact's address becomes the shipping location in both the bean and the field
	    	// that saveModel persists.
	    	m_libraryRequestBean.setShippingLocation(m_contactAddressId);
	    	m_shippingLocationId = m_contactAddressId;
	    }
	    else {
	    	// 1. Set the corresponding radio button to checked,
	    	m_shipToLocationControl.setValue(true);
	    	
	    	// 2. uncheck the other radio buttons
	    	m_pickupAtLocationControl.setValue(false);
	    	m_shipToContactDirectlyControl.setValue(false);
	    	
	    	// 3. modify the shipping preference of the library request
	    	m_libraryRequestBean.setShippingPreference(SHIP_TO_LOCATION_VALUE);
	    	
	    	// 4. display the shipping location with the link to select it, and clear the current location
	    	m_shipToLocationPanel.setVisible(true);
	    	m_addressLinkControl.setVisible(true);
	    	m_textShippingLocation.setLabel("");
	    	// Clears the location so a new one has to be chosen; checkShipToLocation reads the
	    	// bean, which is cleared here as well.
	    	m_shippingLocationId = null;
	    	m_libraryRequestBean.setShippingLocation(null);
	    }		
	}
	
	/**
	 * Persists the <code>LibraryRequest</code> object to the database.
	 */	
	private boolean saveModel() {
		try  {
			// The request is fetched again by id rather than reused from initialisation, so the
			// values written here go onto the object as the session returns it now.
			ILibraryRequest libraryrequest =  (ILibraryRequest)getDfSession().getObject(new DfId(m_objectIdStr));
			
			libraryrequest.setRequestedDate(new DfTime(m_requestDate.toDate()));

	        libraryrequest.setContactMethod(m_libraryRequestBean.getContactMethod());
	      	// The phone number is written only when the repository type defines the phone_number
	      	// attribute; when it does, any contact method other than phone clears the stored
	      	// number to null.
	      	if (m_libraryRequestType.findTypeAttrIndex("phone_number")  != -1) 
			{
				if (m_viaPhoneRadioControl.getValue()) {
					Text phoneNumbercontrol = (Text)getControl(ATTRI_PHONE_NUMBER, Text.class);
	       	    	libraryrequest.setPhoneNumber(phoneNumbercontrol.getValue());
	         	}else {
	       	    	libraryrequest.setPhoneNumber(null);	         		
	     		}
			}
	      	
	      	libraryrequest.setShippingPreference(m_libraryRequestBean.getShippingPreference());	       
	      	
	        libraryrequest.setSendAllTogether( m_sendAllAtOnceCheckControl.getValue());

	        libraryrequest.setNote(m_textAreaNoteControl.getValue());
			
			// m_shippingLocationId, not the bean, is what gets persisted: the radio handler and
			// the locator return keep the two in step, except that picking up clears only the
			// bean.
			libraryrequest.setShippingLocation(m_shippingLocationId); 
				
			libraryrequest.save();
		}
		catch (DfException wde) {
			throw new WrapperRuntimeException(wde);
		}
		return true;
	}

	/**
	 * Action handler for <code>onSelectShippingLocation</code> action on button ship to of shipping location.
	 * @param iControl
	 * @param argumentlist
	 */
	public void onSelectShippingLocation(Control iControl, ArgumentList argumentlist) {
		ArgumentList arglist = new ArgumentList();
		// Opens the address locator as a nested component; its result comes back in
		// onReturnFromFolderSelection.
		setComponentNested("dmc_rps_address_locatorcontainer", arglist, getContext(), new FormActionReturnListener(this, "onReturnFromFolderSelection"));
	}	
	
	/**
	 * Return method for <code>onSelectShippingLocation</code> handler. This method is used when a location 
	 * 	is selected or canceled in the location selection dialog. 
	 * 	This dialog is shown when the "...." button clicked to select
	 * 	a shipping location.
	 * @param idfform
	 * @param map
	 */
	public void onReturnFromFolderSelection(Form idfform, Map map) {
		   // A null map, or a map with no locator selection, leaves the current location
		   // unchanged.
		   if(map != null) {
			   LocatorItemResultSet locatorresultset = (LocatorItemResultSet)map.get("_locator_sel");
		   
			   if(locatorresultset != null){  //check whether a location has been picked up
				   Label shippingLocation = (Label)getControl("shipping_location", Label.class);		   	  
		   	  
				   // An empty selection clears the location and shows the error label, so the ship
				   // to location check fails on the next commit.
				   if(locatorresultset.first()){
					   // toString is called before the null check below, so a missing column
					   // throws instead of being skipped.
					   String object_name = locatorresultset.getObject("object_name").toString();
					   String id= locatorresultset.getObject("r_object_id").toString();
					   if((object_name != null) && (id != null)){
						   shippingLocation.setLabel(object_name);
						   m_shippingLocationId = new DfId(id);
						   // Keeps the bean and the persisted field in step, and hides the error
						   // shown by an earlier failed commit.
						   m_libraryRequestBean.setShippingLocation(m_shippingLocationId);
						   m_shippingLocationErrorLabelControl.setVisible(false);
					   }
				   }
				   else {
					   shippingLocation.setLabel("");
					   m_shippingLocationId = null;
					   m_libraryRequestBean.setShippingLocation(null);
					   m_shippingLocationErrorLabelControl.setVisible(true);
				   }
			   }
           }
	}	
}
