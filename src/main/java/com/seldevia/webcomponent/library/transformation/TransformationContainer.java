package com.seldevia.webcomponent.library.transformation;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.cts.df.transform.ICTSAddJobService;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IMediaProfileInternal;
import com.seldevia.services.dam.df.transform.ITransformRequest;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.docbase.format.DocFormatValueFormatter;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The root class of the Transformation Container Component. It initializes the
 * various components and stores the settings for the renditions that shall be
 * created.
 */
public class TransformationContainer extends PropertySheetWizardContainer {

	// rendition methods
	public static final String TRANSFORM_NEW_RENDITION = "transformnewrendition";
	public static final String TRANSFORM_NEW_RELATION = "transformnewrelation";
	/**
	 * Name of the control that holds the available output formats for the given
	 * source format
	 */
	public static final String FORMAT_OUTPUT_CONTROL_NAME = "formatOutput";
	/**
	 * Name of the listing on the first page that shows the sources that are
	 * selected
	 */
	public static final String LIST_GRID_NAME = "rendition_list_grid";
	/** Object type of a selected rendition. */
	public static final String DMR_CONTENT = "dmr_content";

	public static final String TRANSFORM_CONTAINER_RENDITION = "transformation.rendition";
	public static final String TRANSFORM_CONTAINER_RELATION = "transformation.relation";
	public static final String TRANSFORM_CONTAINER_CHOOSE = "transformation.choose";

	public static final String VALUE_ATTR = "value";

	/** The columns of the listing of the selected sources */
	protected static final String COLUMN_NAMES[] = { "full_format",
			"rendition_name", "page_modifier" };
	/**
	 * Holds the default value of the description for the new rendition object
	 */
	private String m_strDefaultDesc = null;

	/**
	 * Stores the description for the new rendition object set by the user
	 */
	private String m_strNewDesc = null;

	/** The object ids of the objects that shall be transformed */
	private String[] m_strObjectIds = null;

	/** The object id of the object the new rendition shall be attached to */
	private String m_strRelatedObjectId = null;

	/** The target format of the transformations selected by the user */
	private String m_strTargetFormat = null;

	/** The source formats of the objects that are selected for the conversion */
	private String[] m_strSourceFormats = null;

	/** The page modifiers of the selected input objects */
	private String[] m_strSourcePageModifiers = null;

	/** The media profile that holds the configuration for the transformations */
	private String m_strProfileId = null;

	/**
	 * Indicates if the configuration parameters have to be reloaded.
	 */
	private boolean m_boolDoesConfigurationNeedRefreshed = true;

	/**
	 * Is (allowed to be) OK enabled
	 */
	private boolean m_boolIsOKEnabled = false;

	/** What type of operation it is: transformnewrendition, etc. */
	private String m_strTransformOperation = null;

	/**
	 * The set of transformation requests that shall be sent to the transform
	 * server
	 */
	transient protected ICTSRequest[] m_request = null;

	/** The object type of the input objects */
	private String m_objectType = null;

	/** The arguments supplied to the container */
	public ArgumentList m_args = null;

	/** Name of the container for rendition types */
	public String m_transformRenditionName = null;

	/** Name of the container for relation types */
	public String m_transformRelationName = null;

	/** Name of the container for choice types */
	public String m_transformChooseName = null;

	/**
	 * Initializes the configuration that the user selected and stores it in
	 * member variables
	 */
	public void onInit(ArgumentList args) {
		super.onInit(args);
		m_args = args;

		// Each componentArgs value is an encoded ArgumentList describing one selected source; the
		// three per-source arrays below are sized from it and share its indexes.
		String[] collectionIds = args.getValues("componentArgs");

		ArgumentList[] als = new ArgumentList[collectionIds.length];

		for (int i = 0; i < collectionIds.length; i++) {
			als[i] = ArgumentList.decode(collectionIds[i]);
		}

		m_strObjectIds = new String[collectionIds.length];
		m_strSourceFormats = new String[collectionIds.length];
		m_strSourcePageModifiers = new String[collectionIds.length];
		for (int i = 0; i < collectionIds.length; i++) {
			String objId = (String) als[i].get("objectId");
			String contentType = (String) als[i].get("contentType");
			// Overwritten on every pass, so the last source's type is what is kept; all sources
			// are treated as one object type from here on.
			m_objectType = (String) als[i].get("type");
			m_strObjectIds[i] = objId;
			setSourceFormat(contentType, i);
			// Page modifiers start empty for every source; the grid and the requests read them as
			// given.
			setSourcePageModifier("", i);
		}

		setIsOKEnabled(false);

		// The choose container name is optional and stays null when not configured; the rendition
		// name below is always read.
		IConfigElement confElement = lookupElement(TRANSFORM_CONTAINER_CHOOSE);
		if (confElement != null) {
			m_transformChooseName = confElement
					.getAttributeValue(TransformationContainer.VALUE_ATTR);
		}
		confElement = lookupElement(TRANSFORM_CONTAINER_RENDITION);
		m_transformRenditionName = confElement
				.getAttributeValue(TransformationContainer.VALUE_ATTR);

		String compId = this.getComponentId();

		Button r = (Button) getControl("componentprev", Button.class);

		// In the choose container there is no earlier page, so Previous starts disabled; any other
		// container is a plain rendition transform.
		if (compId.equals(m_transformChooseName)) {
			if (r != null) {
				r.setEnabled(false);
			}
		} else {
			m_strTransformOperation = TRANSFORM_NEW_RENDITION;
			if (r != null) {
				r.setEnabled(true);
			}
		}

		// Turn the 'Next' button off
		r = (Button) getControl("componentnext", Button.class);
		if (r != null) {
			r.setEnabled(false);
		}

		// Turn the 'OK' button off
		r = (Button) getControl("ok", Button.class);
		if (r != null) {
			r.setEnabled(false);
		}

		// Hide the 'Close' button
		r = (Button) getControl("close", Button.class);
		if (r != null) {
			r.setVisible(false);
		}

		Datagrid dg = (Datagrid) getControl(LIST_GRID_NAME, Datagrid.class);

		TableResultSet trs = createListResultSetTable();
		dg.getDataProvider().setScrollableResultSet(trs);

		// turn the New Object and rendition definition tabs off
		setNewObjectTabVisibility(false);
		setRenditionDefTabVisibility(false);
	}

	/**
	 * Called each time the page is rendered
	 */
	public void onRender() {
		super.onRender();

		// and now set the session for the datagrid so that it can be displayed
		Datagrid dg = (Datagrid) getControl(LIST_GRID_NAME, Datagrid.class);
		// The grid gets the current session on each render, before it reads object data.
		dg.getDataProvider().setDfSession(getDfSession());
	}

	/**
	 * Invoked when the user presses Previous. Performs logic related on what
	 * tab is being shown.
	 */
	public boolean onPrevComponent(Control ctl, ArgumentList args) {
		setIsOKEnabled(false);

		Component c = getContainedComponent();
		if (c instanceof TransformationNewObjectDef) {
			// Disable the rendition definition tab after going back
			setRenditionDefTabVisibility(false);

			// Changing the tabs means that the configuration parameters don't
			// have to be reloaded anymore.
			setDoesConfigurationNeedRefreshed(false);
			// Returning from the new-object page hides the rendition tab and keeps the current
			// request settings.
			return super.onPrevComponent(ctl, args);
		}

		if (c instanceof ChooseTransformationType) {
			super.onPrevComponent(ctl, args);
			// After the Choose tab is turned off we turn the previous button on
			Button r = (Button) getControl("componentprev", Button.class);
			if (r != null) {
				r.setEnabled(true);
			}
			return true;
		}

		// From the details page Previous jumps to the choose component instead of stepping back,
		// and returns false.
		if (c instanceof TransformationDetails) {
			// send user to "choose" component
			setComponentJump(m_transformChooseName, m_args, this.getContext());
			return false;
		}

		return super.onPrevComponent(ctl, args);
	}

	/**
	 * Invoked when the user selects Next. Performs logic related to what tab is
	 * being shown.
	 */
	public boolean onNextComponent(Control ctl, ArgumentList args) {
		Component c = getContainedComponent();
		String compId = this.getComponentId();
		if (c instanceof TransformationSelect) {
			// Finds the selected radio; the profile id sits in a hidden label inside the same
			// container as that radio.
			Iterator iter = c.getControlsByElement();
			while (iter.hasNext()) {
				Control control = (Control) iter.next();
				if (control instanceof Radio) {
					Radio r = (Radio) control;
					if (r.getValue() == true) {
						Panel p = (Panel) c.getControl("mustChooseProfile",
								Panel.class);
						p.setVisible(false);
						Iterator iter2 = control.getContainer()
								.getContainedControls();
						while (iter2.hasNext()) {
							Control control2 = (Control) iter2.next();
							if (control2 instanceof Label) {
								if (control2.getName().equals("hiddenProfileId")) {
									String strLabel = ((Label) control2)
											.getLabel();
									// Requests are rebuilt only when the chosen profile differs
									// from the stored one, so going back and forward with the same
									// profile keeps any settings already made on the requests.
									if (!strLabel.equals(m_strProfileId)) {
										setDoesConfigurationNeedRefreshed(true);
									}
									setProfileId(strLabel);
									break;
								}
							}
						}

						try {
							if (getDoesConfigurationNeedRefreshed()) {
								m_request = this.createTransformRequest();
							}
						} catch (DfException e) {
							throw new WrapperRuntimeException(
									getString("MSG_TRANSFORM_EXCEPTION"), e);
						}

						return super.onNextComponent(ctl, args);
					}
				}
			}

			// Means nothing was selected. Show the pop up message
			Panel p = (Panel) c.getControl("mustChooseProfile", Panel.class);
			p.setVisible(true);

			return false;

		}

		if (c instanceof ChooseTransformationType) {
			// OK is enabled here so that updateControls turns Next off for the chosen type's page.
			activateChooseTransformationTypeControls(c);
			// enable OK
			setIsOKEnabled(true);

			super.onNextComponent(ctl, args);
			return false;
		}

		if (c instanceof TransformationDetails) {
			setIsOKEnabled(false);
			DropDownList d = (DropDownList) c.getControl(
					TransformationContainer.FORMAT_OUTPUT_CONTROL_NAME,
					DropDownList.class);
			// The target format is read before validation so the container holds the user's
			// current choice.
			m_strTargetFormat = d.getValue();

			boolean result = false;
			try {
				result = ((TransformationDetails) c)
						.validateControls(m_request);
			} catch (DfException e) {
				throw new WrapperRuntimeException(getString("MSG_TRANSFORM_EXCEPTION"), e);
			}

			if (!result) {
				return false;
			}

			// do not show the new rendition etc
			setNewObjectTabVisibility(false);

			// In the choose container the rendition definition tab stays hidden; elsewhere it is
			// shown and OK becomes available.
			if (m_transformChooseName != null
					&& compId.equals(m_transformChooseName)) {
				setRenditionDefTabVisibility(false);
			} else {
				setRenditionDefTabVisibility(true);
				boolean moved = super.onNextComponent(ctl, args);
				setIsOKEnabled(true);
				return moved;
			}

			return super.onNextComponent(ctl, args);
		}

		// For any other page the requests are built only once, on the first Next, and the refresh
		// flag is set so later pages reload their settings.
		try {
			if (m_request == null) {
				m_request = this.createTransformRequest();
				setDoesConfigurationNeedRefreshed(true);
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(getString("MSG_TRANSFORM_EXCEPTION"), e);
		}

		// allow parent to do its thing
		return super.onNextComponent(ctl, args);
	}

	/**
	 * Validates the contained component and submits the transformation
	 * requests. Returns false if the input is not valid or a request is not
	 * valid.
	 */
	public boolean onCommitChanges() {

		Component c = getContainedComponent();

		// Every submission in this method is asynchronous.
		boolean doAsynch = true;
		ICTSService transformService = null;
		try {
			transformService = (ICTSService) DfClient.getLocalClient()
					.newService(ICTSService.class.getName(),
							SessionManagerHttpBinding.getSessionManager());
		} catch (DfException e) {
			throw new WrapperRuntimeException(getString("MSG_TRANSFORM_EXCEPTION"), e);
		}

		// The new-object page must be valid and have a location before anything is submitted.
		if (c instanceof TransformationNewObjectDef) {
			// Check if the component is valid
			c.validate();
			boolean isValid = c.getIsValid();
			boolean isLocationSelected = ((TransformationNewObjectDef) c)
					.isLocationSelected();

			if (!(isValid && isLocationSelected)) {
				return false;
			}

			// if true then create a placeholder object. But if false do not
			// create the place holder.
			boolean isValidPlaceHolder = ((TransformationNewObjectDef) c)
					.createPlaceholder();

			// Without a placeholder nothing is submitted, yet the commit still counts as done.
			if (isValidPlaceHolder == false) {
				return true;
			}

			try {
				for (int i = 0; i < m_request.length; i++) {
					// Every request gets the related object id held by the container before it is
					// checked and sent.
					m_request[i].setRelatedObjectId(m_strRelatedObjectId);

					// Requests before an invalid one have already been submitted when this returns
					// false.
					if (!m_request[i].isValid()) {
						return false;
					}
					transformService.submitRequest(getDfSession(), m_request[i],
							true, false, doAsynch);
				}
			} catch (DfException e) {
				// delete the place holder if it is created but a problem
				// occurred sending request

				((TransformationNewObjectDef) c).destroyPlaceholder();
				displayErrorMessage(e);
			}
		} else if (c instanceof TransformationDetails) {
			DropDownList d = (DropDownList) c.getControl(
					TransformationContainer.FORMAT_OUTPUT_CONTROL_NAME,
					DropDownList.class);
			m_strTargetFormat = d.getValue();

			// Begin to send the requests for transformation
			boolean result = false;
			try {
				result = ((TransformationDetails) c)
						.validateControls(m_request);
				if (!result) {
					return false;
				}

				// The target page modifier is cleared on all requests before any is sent from the
				// details page.
				for (int ii = 0; ii < m_request.length; ii++) {
					m_request[ii].setTargetPageModifier("");
				}

				for (int i = 0; i < m_request.length; i++) {
					if (!m_request[i].isValid()) {
						return false;
					}
					transformService.submitRequest(getDfSession(), m_request[i],
							true, false, doAsynch);
				}
			} catch (DfException e) {
				throw new WrapperRuntimeException(getString("MSG_TRANSFORM_EXCEPTION"), e);
			}
		} else {

			DropDownList d = (DropDownList) c.getControl(
					TransformationContainer.FORMAT_OUTPUT_CONTROL_NAME,
					DropDownList.class);
			m_strTargetFormat = d.getValue();

			// Begin to send the requests for transformation
			try {
				for (int i = 0; i < m_request.length; i++) {
					if (!m_request[i].isValid()) {
						return false;
					}
					transformService.submitRequest(getDfSession(), m_request[i],
							true, false, doAsynch);
				}
			} catch (DfException e) {
				throw new WrapperRuntimeException(getString("MSG_TRANSFORM_EXCEPTION"), e);
			}
		}

		return true;
	}

	/**
	 * This method will create the table result set that is shown in the
	 * datagrid of the transformation select object.
	 */
	protected TableResultSet createListResultSetTable() {
		try {
			TableResultSet rs = new TableResultSet(COLUMN_NAMES);
			IDfSession dfSess = getDfSession();

			for (int i = 0; i < m_strObjectIds.length; i++) {
				String pairs[] = new String[3];
				pairs[0] = m_strSourceFormats[i]; // full format.

				String objectName;

				// For rendition request, rendition_name is the full format,
				// not the object_name.
				if (DMR_CONTENT.equals(m_objectType)) {
					// For a rendition source the name column shows its full format instead of a
					// fetched object name.
					objectName = m_strSourceFormats[i];
				} else {
					IDfSysObject ctsObject = (IDfSysObject) dfSess
							.getObject(new DfId(m_strObjectIds[i]));
					objectName = ctsObject.getObjectName();
				}

				// format the name for display
				DocFormatValueFormatter formatValue = new DocFormatValueFormatter();
				objectName = formatValue.format(objectName);

				pairs[1] = objectName; // rendition_name.

				pairs[2] = m_strSourcePageModifiers[i]; // page_modifier

				rs.add(pairs);
			}

			return rs;
		} catch (DfException ex) {
			throw new WrapperRuntimeException("Error creating the table result set", ex);
		}
	}

	/**
	 * Helper function to create the transformation request
	 */
	protected ICTSRequest[] createTransformRequest() throws DfException {
		IDfSession dfSess = getDfSession(1);
		// One request per selected source, in the same order as m_strObjectIds.
		ICTSRequest request[] = new ICTSRequest[m_strObjectIds.length];
		ICTSAddJobService svc = null;

		// Notification is turned on only when this preference is present and true; a missing
		// preference leaves it off.
		Boolean sendToNotification = PreferenceService.getPreferenceStore()
				.readBoolean("application.notification.send_to");

		try {

			svc = (ICTSAddJobService) DfClient.getLocalClient().newService(
					ICTSAddJobService.class.getName(),
					SessionManagerHttpBinding.getSessionManager());
		} catch (DfException e) {
			throw new WrapperRuntimeException(getString("MSG_TRANSFORM_EXCEPTION"), e);
		}

		for (int i = 0; i < m_strObjectIds.length; i++) {
			request[i] = svc.getNewCTSRequest(SessionManagerHttpBinding
					.getCurrentDocbase());

			// This is the source object id and corresponds to dmr_content
			// id or actual object id.
			request[i].setSourceObjectId(m_strObjectIds[i]);
			request[i].setMediaProfileId(m_strProfileId);

			// This is the source format and corresponds to
			// renditions dmr_content "full_format" or object file format.
			request[i].setSourceFormat(m_strSourceFormats[i]);
			// This is the target format selected by the user
			request[i].setTargetFormat(m_strTargetFormat);

			// The object id set at the container level
			request[i].setRelatedObjectId(m_strRelatedObjectId);

			// This is the source page modifier. The user cannot change this.
			request[i].setSourcePageModifier(m_strSourcePageModifiers[i]);

			// This is the target page modifier, the description set by the
			// user
			request[i].setTargetPageModifier(m_strNewDesc);

			request[i].setLocale(LocaleService.getLocale());

			// Every request uses priority 1 and page 0 for both source and target.
			request[i].setPriority(1);

			request[i].setSourcePage(0);
			request[i].setTargetPage(0);

			// The profile is fetched again for each request, from the session obtained with
			// getDfSession(1).
			IMediaProfile mp = (IMediaProfile) dfSess
					.getObject(new DfId(m_strProfileId));

			// Object info is passed to the profile only for a single source, always the first one,
			// before its parameters are read.
			if (m_strObjectIds.length == 1) {
				((IMediaProfileInternal) mp)
						.setObjectInfo(m_strObjectIds[0],
								m_strSourcePageModifiers[0],
								m_strSourceFormats[0]);
			}
			request[i].setParameters(mp.getParameters());

			// Set the 'notify user' to true if the notification preference
			// is set
			if ((sendToNotification != null)
					&& (sendToNotification == true)) {
				request[i].setNotifyUser(true);
			}

			// profile name
			request[i].setMediaProfileName(mp.getString("object_name"));

			// profile label
			request[i].setMediaProfileLabel(mp.getString("title"));

			// The notify result is copied only when the profile supplies one.
			String result = mp.getNotifyResult();
			if (result != null) {
				request[i].setNotifyResult(result);
			}
		}

		return request;
	}

	/**
	 * Invoked when the user selects cancel.
	 */
	public boolean onCancelChanges() {
		// turn the save option back off since we are not saving
		// the changes. Only the OK button will allow us to save changes
		setIsOKEnabled(false);
		return super.onCancelChanges();
	}

	/**
	 * Updates the OK, Next and Previous buttons after the super class update.
	 */
	public void updateControls() {

		Component c = getContainedComponent();
		String compId = this.getComponentId();
		super.updateControls();

		Button r = (Button) getControl("ok", Button.class);
		// OK follows the flag, and Next is always its opposite, so only one of them is enabled at
		// a time.
		r.setEnabled(isOKEnabled());

		r = (Button) getControl("componentnext", Button.class);
		if (isOKEnabled()) {
			r.setEnabled(false); // turn the 'next' button off
		} else {
			r.setEnabled(true);
		}

		// On the details page Previous is always enabled, since it jumps back to the choose page.
		if (c instanceof TransformationDetails) {
			r = (Button) getControl("componentprev", Button.class);
			if (r != null) {
				r.setEnabled(true);
			}
		}
	}

	/**
	 * Sets the enabled and visible attributes of the new object tab
	 * 
	 * @param isVisible
	 *            A boolean indicating what state the attributes should be set
	 *            to
	 */
	public void setNewObjectTabVisibility(boolean isVisible) {
		boolean isEnabled = isVisible;

		Tabbar tabContainer = ((Tabbar) getControl("tabs"));
		if (tabContainer != null) {

			// Only the first matching tab is changed; it is shown and enabled together.
			for (Iterator i = tabContainer.getTabs(); i.hasNext();) {
				Tab tab = (Tab) i.next();
				if (tab != null) {
					if (tab.getName().equalsIgnoreCase(
							"transformationnewobjectdef")) {
						tab.setVisible(isVisible);
						tab.setEnabled(isEnabled);
						return;
					}
				}
			}
		}

	}

	/**
	 * Sets the enabled and visible attributes of the rendition definition tab
	 * 
	 * @param isVisible
	 *            A boolean indicating what state the attributes should be set
	 *            to
	 */
	public void setRenditionDefTabVisibility(boolean isVisible) {
		boolean isEnabled = isVisible;

		Tabbar tabContainer = ((Tabbar) getControl("tabs"));
		if (tabContainer != null) {

			for (Iterator i = tabContainer.getTabs(); i.hasNext();) {
				Tab tab = (Tab) i.next();
				if (tab != null) {
					// Either tab name counts as the rendition definition tab; only the first match
					// is changed.
					if (tab.getName().equalsIgnoreCase(
							"transformationrenditiondefex")
							|| tab.getName()
									.equalsIgnoreCase(
											"transformationrenditiondef")) {
						tab.setVisible(isVisible);
						tab.setEnabled(isEnabled);
						return;
					}
				}
			}
		}

	}

	/**
	 * @param newDesc
	 *            The newDesc to set.
	 */
	public void setNewDesc(String newDesc) {
		this.m_strNewDesc = newDesc;
	}

	/**
	 * @param transformOperation
	 *            The transformOperation to set.
	 */
	public void setTransformOperation(String transformOperation) {
		this.m_strTransformOperation = transformOperation;
	}

	/**
	 * @return Returns the transformOperation.
	 */
	public String getTransformOperation() {
		return m_strTransformOperation;
	}

	/**
	 * @return Returns the sourceFormats.
	 */
	public String[] getSourceFormats() {
		return (String[]) m_strSourceFormats.clone();
	}

	/**
	 * @return Returns the objectIds.
	 */
	public String[] getObjectIds() {
		return (String[]) m_strObjectIds.clone();
	}

	/**
	 * @return Returns the sourcePageModifiers.
	 */
	public String[] getSourcePageModifiers() {
		return (String[]) m_strSourcePageModifiers.clone();
	}

	/**
	 * @return Returns the request.
	 */
	public ITransformRequest[] getTransformRequest() {
		// The array is cloned, but the request objects inside are the same ones the container
		// uses.
		return (m_request == null) ? null : ((ICTSRequest[]) m_request.clone());
	}

	/**
	 * @param request
	 *            The transformation request that was created by the container.
	 */
	public void setTransformRequest(ICTSRequest[] request) {
		// The array is copied, so later changes to the caller's array do not affect the container;
		// the requests themselves are shared.
		this.m_request = (request == null) ? null : ((ICTSRequest[]) request
				.clone());
	}

	/**
	 * @param profileId
	 *            The MediaProfileId set by the user.
	 */
	public void setProfileId(String profileId) {
		this.m_strProfileId = profileId;
	}

	/**
	 * @return Returns the profileId.
	 */
	public String getProfileId() {
		return m_strProfileId;
	}

	/**
	 * @param relatedObjectId
	 *            The relatedObjectId to set.
	 */
	public void setRelatedObjectId(String relatedObjectId) {
		this.m_strRelatedObjectId = relatedObjectId;
	}

	/**
	 * @return Returns the relatedObjectId.
	 */
	public String getRelatedObjectId() {
		return m_strRelatedObjectId;
	}

	/**
	 * @param targetFormat
	 *            The targetFormat to set.
	 */
	public void setTargetFormat(String targetFormat) {
		this.m_strTargetFormat = targetFormat;
	}

	/**
	 * @return Returns the targetFormat.
	 */
	public String getTargetFormat() {
		return m_strTargetFormat;
	}

	/**
	 * @param doesConfigurationNeedRefreshed
	 *            The doesConfigurationNeedRefreshed to set.
	 */
	public void setDoesConfigurationNeedRefreshed(
			boolean doesConfigurationNeedRefreshed) {
		this.m_boolDoesConfigurationNeedRefreshed = doesConfigurationNeedRefreshed;
	}

	/**
	 * @return Returns the doesConfigurationNeedRefreshed.
	 */
	public boolean getDoesConfigurationNeedRefreshed() {
		return m_boolDoesConfigurationNeedRefreshed;
	}

	/**
	 * Sets the enabled state of the OK button
	 * 
	 * @param isOKEnabled
	 *            The isOKEnabled to set.
	 */
	public void setIsOKEnabled(boolean isOKEnabled) {
		this.m_boolIsOKEnabled = isOKEnabled;
	}

	/**
	 * @return Returns the isOKEnabled.
	 */
	public boolean isOKEnabled() {
		return m_boolIsOKEnabled;
	}

	/**
	 * @return Returns the contentType.
	 */
	public String getContentType() {
		return m_objectType;
	}

	/**
	 * @return Returns the strDefaultDesc.
	 */
	public String getDefaultDesc() {
		return m_strDefaultDesc;
	}

	/**
	 * @param strDefaultDesc
	 *            The strDefaultDesc to set.
	 */
	public void setDefaultDesc(String strDefaultDesc) {
		this.m_strDefaultDesc = strDefaultDesc;
	}

	/**
	 * A null format is skipped, so that slot keeps its previous value, which is null when called
	 * from onInit.
	 */
	protected void setSourceFormat(String srcFmt, int index) {
		if (srcFmt != null) {
			m_strSourceFormats[index] = srcFmt;
		}
	}

	protected void setSourcePageModifier(String pageMod, int index) {
		m_strSourcePageModifiers[index] = pageMod;
	}

	protected ArgumentList getArguments() {
		return m_args;
	}

	public String getTransformRenditionName() {
		return m_transformRenditionName;
	}

	public String getTransformRelationName() {
		return m_transformRelationName;
	}

	public String getTransformChooseName() {
		return m_transformChooseName;
	}

	/**
	 * Event handler to handle the removal of the Life Cycle
	 */
	public void onRemoveLifeCycle(Control ctl, ArgumentList args) {
		Component c = findTransformationNewObjectDef();
		if (c != null) {
			TransformationNewObjectDef trs = (TransformationNewObjectDef) c;
			trs.onRemoveLifeCycle(ctl, args);
		}
	}

	/**
	 * Event handler to handle the resetting of the object type
	 */
	public void onResetType(Control ctl, ArgumentList args) {
		Component c = findTransformationNewObjectDef();
		if (c != null) {
			TransformationNewObjectDef trs = (TransformationNewObjectDef) c;
			trs.onResetType(ctl, args);
		}
	}

	/**
	 * Show the success message
	 */
	protected void displaySuccessMessage() {
		MessageService.addMessage(this, "MSG_CREATE_SUCCESS");
	}

	/**
	 * Show the error message
	 */
	protected void displayErrorMessage(Exception de) {
		MessageService.addDetailedMessage(this, "MSG_CREATE_ERROR", de
				.getMessage(), true);
	}

	/**
	 * Returns the last initialized new-object component in the contained list, or null when none
	 * is initialized.
	 */
	protected Component findTransformationNewObjectDef() {
		ArrayList components = getContainedComponents();
		Component prev = null;
		for (int i = 0; i < components.size(); i++) {
			Component c = (Component) components.get(i);
			if (c instanceof TransformationNewObjectDef && c.isInitialized()) {
				prev = c;
			}
		}
		return prev;
	}

	public String[] getPageModifierAndNumber(String parentId) {
		IDfSession session = getDfSession();
		IDfCollection pageNumberCol = null;
		// Defaults of an empty modifier and page "0" are returned when no row is found or the
		// query fails.
		String[] returnValues = { "", "0" };

		try {
			// quote the id and escape embedded quotes
			String query = "Select DISTINCT  page_modifier, page from dmr_content where ANY  parent_id='"
					+ String.valueOf(parentId).replace("'", "''") + "' and rendition=0";
			IDfQuery getPageNumberQuery = new DfQuery();
			getPageNumberQuery.setDQL(query);

			pageNumberCol = getPageNumberQuery.execute(session, IDfQuery.DF_READ_QUERY);

			// Only the first row is used, even when the content has several pages or modifiers.
			if (pageNumberCol.next() == true) {
				returnValues[0] = pageNumberCol.getString("page_modifier");
				returnValues[1] = pageNumberCol.getString("page");
			}

		} catch (DfException e) {
			// ignore this error
		} finally {
			try {
				if (pageNumberCol != null) {
					pageNumberCol.close();
				}
			} catch (DfException e2) {
				throw new WrapperRuntimeException("Failed to close collection",
						e2);
			}
		}

		return returnValues;
	}

	/**
	 * Shows the rendition definition tab or the new object tab, depending on
	 * which radio button of the component is selected.
	 * 
	 * @param c
	 *            The component
	 */
	protected void activateChooseTransformationTypeControls(Component c) {

		// This is either the renditions icon or the new relationship icon
		Radio isRendition = (Radio) c
				.getControl("RENDITION_RADIO_CONTROL_NAME");
		Radio isRelationship = (Radio) c
				.getControl("NEW_OBJECT_RADIO_TYPE_CONTROL_NAME");

		// If both radios are selected the rendition choice wins; if neither is, both tabs keep
		// their state.
		if (isRendition != null && isRendition.getValue()) {
			// Show the rendition tab
			setRenditionDefTabVisibility(true);
			setNewObjectTabVisibility(false);
		} else if (isRelationship != null && isRelationship.getValue()) {
			setNewObjectTabVisibility(true);
			setRenditionDefTabVisibility(false);
		}

	}
}
