/*
 * Backs the form that creates a library request. onInit reads the controls and sets defaults: a
 * request date from a system offset, email as the contact method and pickup as the shipping
 * choice. When the current user maps to exactly one contact, it also fills in the requestor,
 * address and phone from that contact. Radio and link handlers keep the shared LibraryRequestBean
 * in step with each choice, opening nested locators for contact and shipping location and writing
 * their results into the bean. onCommitChanges validates the form, requires a location when
 * shipping to a location and checks that the name is unique before copying the remaining fields
 * into the bean, which the container then reads through getLibraryRequestBean.
 */
package com.seldevia.webcomponent.library.records.request;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.records.prm.IPrmSystemDefaults;
import com.seldevia.records.prm.LibraryRequestBean;
import com.seldevia.records.rps.IContact;
import com.seldevia.records.rps.IContactService;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MakeLibraryRequest extends Component
{
  /**
   * Loaded in initControls; whether this type defines phone_number decides whether the phone panel
   * can be shown and whether the phone is copied into the bean.
   */
  protected IDfType m_libraryRequestType;
  /**
   * Handlers set contact method, shipping preference, location and requestor here as the user
   * clicks, while setupBeanFromGui adds name, date, note, send-all flag and phone at commit.
   */
  protected LibraryRequestBean m_libraryRequestBean = new LibraryRequestBean();
  protected DateInput m_requestDateControl = null;
  protected Radio m_viaEmailRadioControl = null;
  protected Radio m_viaPhoneRadioControl = null;
  protected Radio m_viaDocumentumInboxRadioControl = null;
  protected Radio m_pickupAtLocationControl = null;
  protected Radio m_shipToContactDirectlyControl = null;
  protected Radio m_shipToLocationControl = null;
  protected Link m_editContactControl = null;
  protected Checkbox m_sendAllAtOnceCheckControl = null;
  protected Label m_libraryrequestRequestorLabelControl;
  protected Checkbox m_forMeCheckBoxControl = null;
  protected Panel m_shipToLocationPanel = null;
  protected Panel m_phoneNumberPanel = null;
  protected Label m_locationErrorLabelControl = null;
  protected Label m_shippingLocationErrorLabelControl = null;
  /**
   * Set only when the user has exactly one contact; it becomes the requestor at commit when the
   * for-me checkbox is ticked.
   */
  protected IDfId m_myContactId;
  protected String m_myContactName;
  protected boolean m_canSendDirectlyToContact;
  /**
   * Address id of the user's own contact, or null when it has none; the ship-to-contact choice is
   * ignored while this is null.
   */
  protected IDfId m_contactAddressId;
  protected String m_contactAddressName;
  protected String m_contactPhoneNumber;
  protected Text m_phoneNumber;
  public static final String OBJECT_NAME = "object_name";
  public static final String FOR_ME_CHECKBOX_NAME = "for_me_checkbox_name";
  public static final String SHIPPING_LOCATION = "shipping_location";
  public static final String EDIT_SHIPPING_LOCATION_LINK = "edit_shipping_location";
  public static final String SEND_ALL_ATONCE_CHECKBOX = "SEND_ALL_ATONCE_CHECKBOX";

  public static final String VIA_EMAIL_RADIO = "viaEmailRadio";
  public static final String VIA_PHONE_RADIO = "viaPhoneRadio";
  public static final String VIA_DOCUMENTUM_INBOX_RADIO = "viaDocumentumInboxRadio";
  public static final String VIA_EMAIL_VALUE = "VIA_EMAIL";
  public static final String VIA_PHONE_VALUE = "VIA_PHONE";
  public static final String VIA_DOCUMENTUM_VALUE = "VIA_INBOX";
  public static final String ATTRI_PHONE_NUMBER = "phone_number";
  public static final String PICKUP_AT_LOCATION_VALUE = "PICKUP_AT_LOCATION";
  public static final String SHIP_TO_CONTACT_DIRECTLY_VALUE = "SHIP_TO_CONTACT_DIRECTLY";
  public static final String SHIP_TO_LOCATION_VALUE = "SHIP_TO_LOCATION";
  public static final String PICKUP_AT_LOCATION = "pickupAtLocation";
  public static final String SHIP_TO_CONTACT_DIRECTLY = "shipToContactDirectly";
  public static final String SHIP_TO_LOCATION = "shipToLocation";
  public static final String EDIT_CONTACT_LINK = "edit_contact";
  public static final String LIBRARY_REQUEST_REQUESTOR = "requestor";
  public static final String ATTRI_REQUESTED_DATE = "requested_date";
  public static final String ATTRI_LIBRARY_REQUEST_NOTE = "request_note";
  public static final String SHIPPING_LOCATION_ERROR = "shipping_location_error";

  /**
   * Initializes the component and its form controls
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    initControls();
  }

  /**
   * The order matters: setDefaultAddressInitControl dereferences the shipping radios and address
   * panel, so they must be fetched first, and initControlForContact runs after because
   * updateAddressForContact resets those same controls.
   */
  protected void initControls()
  {
    m_libraryrequestRequestorLabelControl = (Label)getControl(
      LIBRARY_REQUEST_REQUESTOR, Label.class);
    m_editContactControl = (Link)getControl(EDIT_CONTACT_LINK, Link.class);
    m_forMeCheckBoxControl = ((Checkbox)getControl(
      FOR_ME_CHECKBOX_NAME, Checkbox.class));
    m_requestDateControl = ((DateInput)getControl(
      "requested_date", DateInput.class));
    // The default is now plus the configured number of days, for example an offset of 3 on the
    // 10th gives the 13th.
    m_requestDateControl.setValue(calculateTheDefaultRequestDate().getDate());
    m_viaEmailRadioControl = ((Radio)getControl(VIA_EMAIL_RADIO, Radio.class));
    m_viaEmailRadioControl.setValue(true);
    // The bean is set to match the preselected radio, so a request committed without touching the
    // radios still records VIA_EMAIL.
    m_libraryRequestBean.setContactMethod("VIA_EMAIL");
    m_viaPhoneRadioControl = ((Radio)getControl(VIA_PHONE_RADIO, Radio.class));
    m_viaPhoneRadioControl.setValue(false);
    m_viaDocumentumInboxRadioControl = ((Radio)getControl(VIA_DOCUMENTUM_INBOX_RADIO, Radio.class));
    m_viaDocumentumInboxRadioControl.setValue(false);
    IDfSession session = getDfSession();
    try
    {
      // Any DfException in this block is rethrown unchecked as WrapperRuntimeException, so a
      // missing type aborts initialisation.
      m_libraryRequestType = session.getType(
        "dmc_prm_library_request");

      m_phoneNumberPanel = ((Panel)getControl("phoneNumberPanel", Panel.class));
      m_pickupAtLocationControl = ((Radio)getControl("pickupAtLocation", Radio.class));
      m_shipToContactDirectlyControl = ((Radio)getControl("shipToContactDirectly", Radio.class));
      m_shipToLocationPanel = ((Panel)getControl("addressPanel", Panel.class));
      m_shipToLocationControl = ((Radio)getControl("shipToLocation", Radio.class));
      m_sendAllAtOnceCheckControl = ((Checkbox)getControl(
        "SEND_ALL_ATONCE_CHECKBOX", Checkbox.class));
      setDefaultAddressInitControl();
      // Hidden at start because email, not phone, is the default contact method.
      m_phoneNumberPanel.setVisible(false);

      initControlForContact();
      m_shippingLocationErrorLabelControl = ((Label)getControl(
        "shipping_location_error", Label.class));
      // Stays hidden until checkShipToLocation fails or a location selection comes back empty.
      m_shippingLocationErrorLabelControl.setVisible(false);
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Asks the IPrmSystemDefaults module of the session's repository for the default offset, then
   * converts now plus that offset into a DfTime.
   */
  private IDfTime calculateTheDefaultRequestDate()
  {
    Date requestDate;
    try
    {
      int requestDateOffset = ((IPrmSystemDefaults)DfClient.getLocalClient().newModule(
        getDfSession().getDocbaseName(), IPrmSystemDefaults.class.getName(), getDfSession().getSessionManager())).getDefaultRequestDateOffset();

      requestDate = addDefaultRequestDateWithOffset(requestDateOffset);
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    return new DfTime(requestDate);
  }

  private Date addDefaultRequestDateWithOffset(int offset)
  {
    Calendar calendar = Calendar.getInstance();
    // Field 5 is Calendar.DATE, so the offset counts days and may be negative; Calendar rolls
    // months and years over (Jan 30 plus 3 gives Feb 2), and the current time of day is kept.
    calendar.add(5, offset);
    return calendar.getTime();
  }

  private void initControlForContact()
  {
    try
    {
      IContactService contactService = (IContactService)DfClient.getLocalClient().newModule(
        getDfSession().getDocbaseName(),
        IContactService.class.getName(),
        getDfSession().getSessionManager());

      List contactIds = contactService.getContactsByUserId(
        getDfSession().getUser(null).getObjectId());

      // Only a single contact is unambiguous enough to fill in the requestor; with zero or several
      // contacts the edit-contact link is shown so the user picks one through the contact locator.
      if (contactIds.size() == 1)
      {
        IDfId contactId = (IDfId)contactIds.get(0);
        IContact contact = (IContact)getDfSession().getObject(contactId);
        m_myContactName = contact.getObjectName();
        m_myContactId = contact.getObjectId();
        m_libraryrequestRequestorLabelControl.setLabel(contact.getObjectName());
        m_forMeCheckBoxControl.setVisible(false);
        // The box is hidden but ticked so that setupBeanFromGui takes m_myContactId as the
        // requestor.
        m_forMeCheckBoxControl.setValue(true);
        m_editContactControl.setVisible(false);
        updateAddressForContact(contact);
        updatePhoneForLibraryRequest(contact);
      }
      else
      {
        m_forMeCheckBoxControl.setVisible(false);
        // Unticked, so the requestor stays whatever onReturnFromEditContactSelection put in the
        // bean.
        m_forMeCheckBoxControl.setValue(false);
        m_editContactControl.setVisible(true);
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Resets the shipping controls to pickup first, then enables ship-to-contact only when the
   * contact has a non-null address id, caching that id and the address object's name for
   * onShippingPreferenceRadioSelected.
   */
  protected void updateAddressForContact(IContact contact)
    throws DfException
  {
    setDefaultAddressInitControl();
    if ((contact.getAddressId() == null) ||
      (contact.getAddressId().isNull()))
    {
      m_canSendDirectlyToContact = false;
      m_contactAddressId = null;
    }
    else
    {
      m_canSendDirectlyToContact = true;
      m_shipToContactDirectlyControl.setEnabled(true);
      IDfSysObject address = (IDfSysObject)getDfSession().getObject(
        contact.getAddressId());

      m_contactAddressId = contact.getAddressId();
      m_contactAddressName = address.getObjectName();
    }
  }

  /**
   * Puts the contact's first phone into the phone_number text; an empty list leaves both the field
   * and m_contactPhoneNumber unchanged.
   */
  protected void updatePhoneForLibraryRequest(IContact contact)
    throws DfException
  {
    List phoneNumbers = contact.getPhones();

    if (!phoneNumbers.isEmpty())
    {
      m_contactPhoneNumber = ((String)phoneNumbers.get(0));
      Text phoneControl = (Text)getControl(
        "phone_number", Text.class);
      phoneControl.setValue(m_contactPhoneNumber);
    }
  }

  /**
   * Puts shipping back to pickup in both radios and bean, disables ship-to-contact until
   * updateAddressForContact re-enables it, hides the address panel and blanks the location label;
   * the bean's shipping location itself is not cleared here.
   */
  protected void setDefaultAddressInitControl()
  {
    m_pickupAtLocationControl.setValue(true);
    m_libraryRequestBean.setShippingPreference("PICKUP_AT_LOCATION");
    m_shipToContactDirectlyControl.setEnabled(false);
    m_shipToContactDirectlyControl.setValue(false);
    m_shipToLocationControl.setValue(false);
    m_shipToLocationPanel.setVisible(false);
    Label shippingLocationLabelControl = (Label)getControl(
      "shipping_location", Label.class);
    Link shippingLocationLinkControl = (Link)getControl(
      "edit_shipping_location", Link.class);
    shippingLocationLabelControl.setLabel("");
    shippingLocationLinkControl.setVisible(true);
  }

  /**
   * Copies only the fields that the handlers do not keep in step; onCommitChanges calls it after
   * validation and the name check have passed.
   */
  protected void setupBeanFromGui(String objectName)
    throws DfException
  {
    m_libraryRequestBean.setObjectName(objectName);
    m_libraryRequestBean.setRequestedDate(new DfTime(m_requestDateControl.toDate()));
    TextArea requestNoteControl = (TextArea)getControl(
      "request_note", TextArea.class);

    m_libraryRequestBean.setNote(requestNoteControl.getValue());
    m_libraryRequestBean.setSendAllAtOnce(m_sendAllAtOnceCheckControl.getValue());

    if (m_forMeCheckBoxControl.getValue())
    {
      m_libraryRequestBean.setLibraryRequestRequestor(m_myContactId);
    }
    // findTypeAttrIndex returns -1 when the type lacks the attribute, so the phone is stored only
    // when the type has it and the phone radio is selected.
    if ((m_libraryRequestType.findTypeAttrIndex("phone_number") != -1) &&
      (m_viaPhoneRadioControl.getValue()))
    {
      Text phoneControl = (Text)getControl(
        "phone_number", Text.class);
      m_libraryRequestBean.setPhoneNumber(phoneControl.getValue());
    }
  }

  /**
   * Returns false without changing the bean when form validation fails, a ship-to-location request
   * has no location, or the name is taken; the container creates the request only on true.
   */
  public boolean onCommitChanges()
  {
    validate();
    if (!getIsValid())
    {
      return false;
    }

    if (!checkShipToLocation())
      return false;
    try
    {
      Text objectNameControl = (Text)getControl(
        "object_name", Text.class);
      // Trimmed so both the uniqueness check and the stored name ignore surrounding blanks.
      String objectName = objectNameControl.getValue().trim();

      boolean vaidName = checkName(objectName);
      if (vaidName)
      {
        setupBeanFromGui(objectName);
      }

      return vaidName;
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Uniqueness is checked among dmc_prm_library_request objects only; a duplicate adds
   * MSG_NOT_UNIQUE with the name as its argument.
   */
  private boolean checkName(String objectName)
  {
    boolean unique;
    try
    {
      unique = DocbaseUtil.isObjectNameUniqueWithType(getDfSession(), objectName, "dmc_prm_library_request");
    }
    catch (DfException e1)
    {
      throw new WrapperRuntimeException(e1);
    }
    if (!unique)
    {
      MessageService.addDetailedMessage(this, "MSG_NOT_UNIQUE", new Object[] { objectName }, null, true);
    }
    return unique;
  }

  /**
   * Only the ship-to-location preference needs a chosen location; a null id or a null-valued id
   * fails and reveals the error label.
   */
  private boolean checkShipToLocation()
  {
    boolean successful = true;
    if (this.m_libraryRequestBean.getShippingPreference().equals("SHIP_TO_LOCATION"))
    {
      IDfId shippingLocation = this.m_libraryRequestBean.getShippingLocation();
      if ((shippingLocation == null) || (shippingLocation.isNull()))
      {
        successful = false;
        this.m_shippingLocationErrorLabelControl.setVisible(true);
      }
    }
    return successful;
  }

  public LibraryRequestBean getLibraryRequestBean()
  {
    return m_libraryRequestBean;
  }

  /**
   * The picked contact comes back through onReturnFromEditContactSelection.
   */
  public void onClickEditContact(Control control, ArgumentList args)
  {
    ArgumentList nestedArgs = new ArgumentList();
    nestedArgs.add("component", "contactlocator");
    setComponentNested("contactlocatorcontainer", nestedArgs, 
      getContext(), new FormActionReturnListener(this, "onReturnFromEditContactSelection"));
  }

  /**
   * Uses the first row of the _locator_sel result: its r_object_id becomes requestor and label,
   * and its first phone is loaded. Address controls are not updated, and a null map or empty
   * selection changes nothing.
   */
  public void onReturnFromEditContactSelection(Form form, Map arg)
  {
    try
    {
      if (arg != null)
      {
        LocatorItemResultSet results = (LocatorItemResultSet)arg.get("_locator_sel");
        if ((results != null) && 
          (results.first()))
        {
          String contactId = (String)results.getObject("r_object_id");
          IContact contact = (IContact)getDfSession().getObject(new DfId(contactId));
          m_libraryrequestRequestorLabelControl.setLabel(contact.getObjectName());
          m_libraryRequestBean.setLibraryRequestRequestor(new DfId(contactId));
          updatePhoneForLibraryRequest(contact);
        }
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
  }

  /**
   * Any radio name other than viaEmailRadio or viaPhoneRadio is treated as the inbox choice; the
   * phone panel appears only when the type has phone_number.
   */
  public void onNotificationPreferenceRadioSelected(Radio radio, ArgumentList args)
    throws DfException
  {
    String radioName = radio.getName();
    if (radioName.equals("viaEmailRadio"))
    {
      m_phoneNumberPanel.setVisible(false);
      m_viaEmailRadioControl.setValue(true);
      m_libraryRequestBean.setContactMethod("VIA_EMAIL");
    }
    else if (radioName.equals("viaPhoneRadio"))
    {
      m_viaPhoneRadioControl.setValue(true);
      m_viaEmailRadioControl.setValue(false);
      m_libraryRequestBean.setContactMethod("VIA_PHONE");
      if (m_libraryRequestType.findTypeAttrIndex("phone_number") != -1)
      {
        m_phoneNumberPanel.setVisible(true);
      }
    }
    else
    {
      m_phoneNumberPanel.setVisible(false);
      m_viaDocumentumInboxRadioControl.setValue(true);
      m_viaEmailRadioControl.setValue(false);
      m_libraryRequestBean.setContactMethod("VIA_INBOX");
    }
  }

  /**
   * Pickup clears the location; ship-to-contact takes effect only when a contact address is known
   * and otherwise changes nothing; any other name means ship to location, clearing the location
   * until one is picked through onSelectShippingLocation.
   */
  public void onShippingPreferenceRadioSelected(Radio radio, ArgumentList args)
    throws DfException
  {
    String radioName = radio.getName();

    if (radioName.equals("pickupAtLocation"))
    {
      m_shipToLocationPanel.setVisible(false);
      m_pickupAtLocationControl.setValue(true);
      m_libraryRequestBean.setShippingPreference("PICKUP_AT_LOCATION");
      m_libraryRequestBean.setShippingLocation(null);
    }
    else if (radioName.equals("shipToContactDirectly"))
    {
      if (m_contactAddressId != null)
      {
        m_shipToLocationPanel.setVisible(false);
        m_shipToContactDirectlyControl.setValue(true);
        m_pickupAtLocationControl.setValue(false);
        m_libraryRequestBean.setShippingPreference("SHIP_TO_CONTACT_DIRECTLY");
        m_shipToLocationPanel.setVisible(true);
        Label shippingLocationLabelControl = (Label)getControl(
          "shipping_location", Label.class);
        Link shippingLocationLinkControl = (Link)getControl(
          "edit_shipping_location", Link.class);
        // The contact's address is shown as a fixed label with the edit link hidden, since the
        // location comes from the contact.
        shippingLocationLabelControl.setLabel(m_contactAddressName);
        shippingLocationLinkControl.setVisible(false);
        m_libraryRequestBean.setShippingLocation(m_contactAddressId);
      }
    }
    else
    {
      m_shipToLocationPanel.setVisible(true);
      m_shipToLocationControl.setValue(true);
      m_pickupAtLocationControl.setValue(false);
      Label shippingLocationLabelControl = (Label)getControl(
        "shipping_location", Label.class);
      Link shippingLocationLinkControl = (Link)getControl(
        "edit_shipping_location", Link.class);
      shippingLocationLabelControl.setLabel("");
      shippingLocationLinkControl.setVisible(true);
      m_libraryRequestBean.setShippingPreference("SHIP_TO_LOCATION");
      m_libraryRequestBean.setShippingLocation(null);
    }
  }

  /**
   * The chosen address comes back through onReturnFromFolderSelection.
   */
  public void onSelectShippingLocation(Control control, ArgumentList args)
  {
    ArgumentList nestedArgs = new ArgumentList();
    setComponentNested("dmc_rps_address_locatorcontainer", nestedArgs, 
      getContext(), new FormActionReturnListener(this, "onReturnFromFolderSelection"));
  }

  /**
   * The first selected row supplies label and location id; an empty selection clears both and
   * shows the error label, while a null map or result set leaves everything as it was.
   */
  public void onReturnFromFolderSelection(Form form, Map arg)
  {
    if (arg != null)
    {
      LocatorItemResultSet results = (LocatorItemResultSet)arg.get("_locator_sel");
      if (results != null)
      {
        Label shippingLocationLabelControl = (Label)getControl(
          "shipping_location", Label.class);

        if (results.first())
        {
          String locationName = results.getObject("object_name").toString();
          String locationId = results.getObject("r_object_id").toString();
          if ((locationName != null) && (locationId != null))
          {
            shippingLocationLabelControl.setLabel(locationName);
            m_libraryRequestBean.setShippingLocation(new DfId(locationId));
          }
        }
        else
        {
          shippingLocationLabelControl.setLabel("");
          m_libraryRequestBean.setShippingLocation(null);
          m_shippingLocationErrorLabelControl.setVisible(true);
        }
      }
    }
  }
}
