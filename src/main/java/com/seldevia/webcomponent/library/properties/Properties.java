/*
 * Hosts a tabbed property sheet for one repository object, named by the objectId init argument,
 * and guards saves against concurrent edits. onInit loads the object, fills the header labels,
 * bookmark link and reference/replica panels, and records the object's version stamp. onOk and
 * gotoTarget both pass through onCommitChanges, which compares that stamp with the current one
 * and, on a mismatch, opens a yes/no prompt whose answer comes back in onReturnFromPromptInput.
 * Tab changes are allowed only while the contained component validates. For references,
 * onGotoTargetClick may route through an authentication component first, sharing the remote
 * repository name through a field, and getContainedComponents reorders sub-components by a
 * configured commit order.
 */
package com.seldevia.webcomponent.library.properties;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfValidationException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ThumbnailService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.BookmarkLink;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.PropertySheetContainer;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.media.Thumbnail;
import com.seldevia.web.formext.drl.DRLComponent;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Properties extends PropertySheetContainer
{
	/**
	 * Name of the remote repository pending a jump to a reference's target; set in
	 * onGotoTargetClick, then read and reset to empty in onReturnFromAuthenticate, which does
	 * nothing while it is empty.
	 */
	private String m_remoteDocbaseName = "";
	private String m_objectId = null;
	/**
	 * Version stamp captured in onInit; onCommitChanges treats any different stamp at save time as
	 * a change made elsewhere.
	 */
	private int m_vStamp = 0;
	/**
	 * Cleared once the user confirms overwriting, so the repeated commit from
	 * onReturnFromPromptInput skips the stamp comparison; nothing in this class sets it back to
	 * true.
	 */
	private boolean m_bCheckVStamp = true;
	public static final String THUMBNAIL_PANEL = "thumbnail_panel";
	public static final String GOTO_TARGET_PANEL = "gototarget_panel";
	public static final String LAST_REFRESHED_PANEL = "lastrefreshed_panel";
	public static final String TABBAR_CONTROL_NAME = "tabs";

	private static final String AUTHENTICATE_COMPONENT_ID = "authenticate";
	private static final String AUTHENTICATE_COMPONENT_DOCBASE_ARG = "docbase";
	private static final String AUTHENTICATE_COMPONENT_SUPPRESS_LOGIN_EVENT_ARG = "suppressLoginEvent";

	public Properties()
	{
	}

	/**
	 * Commits only if the contained component is valid and onCommitChanges returns true;
	 * afterwards the object's full validator runs and, if a caller form exists, control returns to
	 * it.
	 */
	public void onOk(Control control, ArgumentList arglist)
	{
		Component component = getContainedComponent();
		component.validate();

		if (component.getIsValid() && canCommitChanges() && onCommitChanges())
		{
			try
			{
				IDfPersistentObject persistentObject = getDfSession().getObject(new DfId(this.m_objectId));
				IDfValidator validator = persistentObject.getValidator();
				validator.validateAll(null, false);

				Form form = getTopForm();
				if (form.getCallerForm() != null)
				{
					setComponentReturn();
				}

			}
			catch (DfException ex)
			{
				// On a failure the first tab is reselected and the error label shown; for a
				// DfValidationException the message loses its last character and gets the
				// attribute name in quotes, e.g. "Value is required." for attribute title becomes
				// "Value is required 'title'".
				if (getContainedComponents().size() >= 1)
				{
					Tabbar tabbar = (Tabbar) getControl(TABBAR_CONTROL_NAME,
							Tabbar.class);
					Iterator tabs = tabbar.getTabs();
					Tab tab = (Tab) tabs.next();
					onTabSelected(tab, arglist);
					tabbar.setValue(tab.getName());
					Label label = (Label) getControl("error_msg", Label.class);
					label.setVisible(true);
					if (ex instanceof DfValidationException)
					{
						DfValidationException valEx = (DfValidationException) ex;
						label.setLabel(ex.getMessage().substring(0,
								ex.getMessage().length() - 1) + " '"
								+ valEx.getAttrName() + "'");
					}
				}
			}

		}
	}

	/**
	 * This method is overridden to check whether the object being edited has
	 * been modified since it was loaded. If so a prompt component-over-component
	 * will be invoked to ask the user for overwriting the object.
	 */
	public boolean onCommitChanges()
	{
		// Returns false whenever the prompt is opened, so callers skip their own commit; the save
		// then happens from onReturnFromPromptInput only if the user answers yes.
		boolean bModified = false;

		if(m_bCheckVStamp)
		{
			try
			{
				IDfPersistentObject persistentObject = getDfSession().getObject(
						new DfId(m_objectId));

				// Any difference counts: a stamp of 3 loaded in onInit and 4 read now marks the
				// object as modified.
				int nVStamp = persistentObject.getVStamp();
				if (nVStamp != m_vStamp)
				{
					bModified = true;
				}
			}
			catch (DfException e)
			{
				throw new WrapperRuntimeException("Failed to get object state",
						e);
			}
	    }

		if (bModified)
		{
			ArgumentList arglist = new ArgumentList();
			arglist.add("title", getString("MSG_WARNING_TITLE"));
			arglist.add("message", getString("MSG_OVERWRITE"));
			arglist.add("button", new String[] {"yes", "no"});
			arglist.add("dontshowagain", "false");
			setComponentNested("prompt", arglist, getContext(),
					new FormActionReturnListener(this, "onReturnFromPromptInput"));
		}
		else
		{
			return super.onCommitChanges();
		}
		return false;
	}

	/**
	 * Only an exact "yes" continues; any other answer or a missing button value leaves the object
	 * unsaved. It calls the superclass onOk, not the override above, so that override's validator
	 * and error-label handling do not run.
	 */
	public void onReturnFromPromptInput(Form form, Map map)
	{
		String value = (String) map.get("button");
		if (value != null && value.equals("yes"))
		{
			m_bCheckVStamp = false;
			super.onOk(null, null);
		}
	}

	public void onInit(ArgumentList arglist)
	{
		m_objectId = arglist.get("objectId");
		DocbaseIcon objIcon = (DocbaseIcon) getControl("icon",
				DocbaseIcon.class);
		Label objectNameLabel = (Label) getControl("object_name", Label.class);
		objectNameLabel.setLabel("");

		try
		{
			IDfSession session = this.getDfSession();
			IDfPersistentObject persistentObject = session.getObject(new DfId(this.m_objectId));
            String typeName = persistentObject.getType().getName();
            
            // This stamp, read before super.onInit, is the baseline onCommitChanges compares
            // against.
            m_vStamp = persistentObject.getVStamp();
            
            objIcon.setType(typeName);
            
            Label typeLabel = (Label) getControl("r_object_type", Label.class);
            typeLabel.setLabel(typeName);
			
            String format = null;
			if (persistentObject instanceof IDfSysObject)
			{
				IDfSysObject sys_obj = (IDfSysObject) persistentObject;
				objectNameLabel.setLabel(sys_obj.getObjectName());

				IDfFormat fmt = sys_obj.getFormat();
				if (fmt != null)
				{
					format = fmt.getName();
					objIcon.setFormat(format);
					
					Label contentTypeLabel = (Label) getControl("a_content_type", Label.class);
					contentTypeLabel.setLabel(format);
				}
				// The bookmark URL is built from the object id and format, and the format stays
				// null when the object has none.
				BookmarkLink link = (BookmarkLink) getControl("bookmark", BookmarkLink.class);
				String bookmarkUrl = DRLComponent.constructDRL(m_objectId, null, format, this);
			    link.setHREF(bookmarkUrl);
			    link.setDesktopName(sys_obj.getObjectName());
				// deliberately runs a lookup that fails and ignores the exception
			    try
				{
					String folderQual = "dm_sysobject where r_object_id='doesntexist'";
					session.getObjectByQualification(folderQual);
				}
				catch(DfException e1)
				{  				    
				}

				// References are shown read-only: readOnly is added to arglist before super.onInit
				// receives it, and the go-to-target panel is visible only for references.
				boolean bReference = false;
				String readOnly = "false";
				if (sys_obj.isReference())
				{
					bReference = true;
					readOnly = "true";
				}

				Panel panel = (Panel) getControl(GOTO_TARGET_PANEL,
						Panel.class);
				if (panel != null)
				{
					panel.setVisible(bReference);
				}
				arglist.add("readOnly", readOnly);

				// The last-refresh panel shows for both references and replicas; its label holds
				// the refresh time as epoch-millisecond text, or empty text if there is none.
				boolean bReferenceOrReplica = false;
				if (sys_obj.isReference() || sys_obj.isReplica())
				{
					bReferenceOrReplica = true;

					Label lastRefreshDate =
							(Label) getControl("r_last_refresh", Label.class);
					if (lastRefreshDate != null)
					{
						String refreshDate = getLastRefreshDate(m_objectId);
						lastRefreshDate.setLabel(refreshDate);
					}
				}

				panel = (Panel) getControl(LAST_REFRESHED_PANEL, Panel.class);
				if (panel != null)
				{
					panel.setVisible(bReferenceOrReplica);
				}
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(
					"Failed to initialise docbase icon control", ex);
		}

		super.onInit(arglist);
		
		/**
         * Check if object get deleted when init associated properties page component
         */
        autocheckObjectDeleted(m_objectId);
		
		// Thumbnails show only when the media server is available for the current repository and
		// the configuration flag is explicitly true; a missing flag hides them.
		Boolean displayThumbnails = (Boolean) getConfigLookup()
				.lookupBoolean(
						"application.display.thumbnails",
						new com.seldevia.web.formext.config.Context());

		if (!ThumbnailService.isMediaServerAvailable(getCurrentDocbase()) || displayThumbnails == null || !displayThumbnails)
		{
			Panel thumbnailPanel = (Panel) getControl(THUMBNAIL_PANEL,
					Panel.class);
			thumbnailPanel.setVisible(false);
		}
		else
		{
			Panel thumbnailPanel = (Panel) getControl(THUMBNAIL_PANEL,
					Panel.class);
			thumbnailPanel.setVisible(true);

			Thumbnail thumbnailControl = (Thumbnail) getControl("thumbnail",
					Thumbnail.class);
			thumbnailControl.setObjectId(m_objectId);
		}
	}

	/**
	 * For MSG_TITLE the contained component's own title is appended, e.g. "Properties" and "Info"
	 * give "Properties: Info"; other keys pass through unchanged.
	 */
	public String getString(String str)
	{
		String sResult = super.getString(str);
		if (str.equals("MSG_TITLE"))
		{
			Component component = getContainedComponent();

			if (component != null)
			{
				StringBuffer title = new StringBuffer(128);
				title.append(sResult).append(": ").append(
				component.getString(str));
				sResult = title.toString();
			}
		}

		return sResult;
	}

    /**
     * This method is overridden for tab click event.
     */
	public void onTabSelected(Tab tab, ArgumentList arglist)
	{
		// An invalid component blocks the switch: the tab bar reverts to its previous value, or to
		// the first tab if it has none.
		Component component = getContainedComponent();
		component.validate();

		if (component.getIsValid())
		{
			// When PageNameInfo reports a page name, the tab's component is made current and
			// switched straight to that page instead of using the default tab handling.
			PageNameInfo pageNameInfo = new PageNameInfo(tab.getName());

			if (! pageNameInfo.hasPageName())
			{
				super.onTabSelected(tab, arglist);
			}
			else
			{
				String pageName = pageNameInfo.getPageName();
				
				setCurrentComponent(pageNameInfo.getComponentId());

				component = getContainedComponent();
				
				Tabbar tabbar = (Tabbar) getControl(TABBAR_CONTROL_NAME);
				tabbar.setValue(tab.getName());
							
				component.setComponentPage(pageName);
			}
		}
		else
		{
			Tabbar tabbar = (Tabbar)getControl(TABBAR_CONTROL_NAME);
			if (tabbar.getOldValue()!=null)
			{
				tabbar.setValue(tabbar.getOldValue());
			}
			else
			{
				Iterator iter = tabbar.getTabs();
				
				if (iter!=null && iter.hasNext())
				{
					tabbar.setValue(((Tab)iter.next()).getName());
				}
			}
		}
	}

	/**
	 * Acts only on reference objects; if no session to the remote repository exists yet, an
	 * authenticate component opens with the login event suppressed, and onReturnFromAuthenticate
	 * completes the jump.
	 */
	public void onGotoTargetClick(Link link, ArgumentList arglist)
	{
		try
		{
			String objectId = (String) getInitArgs().get("objectId");
			if (objectId != null)
			{
				IDfSession session = getDfSession();
				IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(
				objectId));

				if (sysObject.isReference())
				{
					m_remoteDocbaseName = DocbaseUtils
					.getDocbaseNameFromId(sysObject.getRemoteId());

					boolean bConnected = SessionManagerHttpBinding
					.isConnectedToDocbase(m_remoteDocbaseName);
					if (bConnected)
					{
						gotoTarget();
					}
					else
					{
						ArgumentList list = new ArgumentList();
						list.add(AUTHENTICATE_COMPONENT_DOCBASE_ARG,
								m_remoteDocbaseName);
						list.add(AUTHENTICATE_COMPONENT_SUPPRESS_LOGIN_EVENT_ARG,
								"true");
						setComponentNested(
								AUTHENTICATE_COMPONENT_ID,
								list,
								getContext(),
								new FormActionReturnListener(this,
								"onReturnFromAuthenticate"));
					}
				}
			}
		}
		catch (DfException ex)
		{
		}
	}

	public void onReturnFromAuthenticate(Form form, Map mapArgs)
	{
		// Proceeds only if a remote name is pending and authentication actually connected; past
		// this check the name is cleared whether or not the jump happened.
		if (m_remoteDocbaseName == null || m_remoteDocbaseName.length() == 0)
		{
			return;
		}

		boolean bConnected = SessionManagerHttpBinding
		.isConnectedToDocbase(m_remoteDocbaseName);

		if (bConnected)
		{
			gotoTarget();
		}

		m_remoteDocbaseName = "";
	}

	/**
	 * Uses the same commit check as onOk, so a stamp mismatch prompts first; a false result,
	 * including the prompt case, cancels the jump to findtarget.
	 */
	protected void gotoTarget()
	{
		if (canCommitChanges() && onCommitChanges())
		{
			ArgumentList arglist = new ArgumentList();
			arglist.add("objectId", getInitArgs().get("objectId"));
			arglist.add("isReference", "true");
			setComponentReturnJump("findtarget", arglist, getContext());
		}
	}

	/**
	 * Returns empty text unless the object is a reference or replica with a non-null refresh time;
	 * when several dm_reference rows match, the last one read wins.
	 */
	protected String getLastRefreshDate(String strMirrorObjectId)
	{
		String strLastRefreshDate = "";
		IDfCollection col = null;
		try
		{
			IDfSysObject sysObject = (IDfSysObject) getDfSession().getObject(
			new DfId(strMirrorObjectId));
			if (sysObject.isReference() || sysObject.isReplica())
			{
				IDfClientX clientX = DfcUtils.getClientX();
				IDfQuery query = clientX.getQuery();
				StringBuffer sbQuery = new StringBuffer();
				sbQuery
				.append("select r_last_refresh from dm_reference where r_mirror_object_id = ");
				sbQuery.append("'").append(strMirrorObjectId).append("'");
				query.setDQL(sbQuery.toString());

				col = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
				while (col.next())
				{
					IDfTypedObject tobj = (IDfTypedObject) col;
					IDfTime time = tobj.getTime("r_last_refresh");
					if (time != null && !time.isNullDate())
					{
						strLastRefreshDate = new Long(time.getDate()
						.getTime()).toString();
					}
				}
				col.close();
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Failed to get last refresh date.",
					ex);
		}
		finally
		{
			try
			{
				// Closes the collection only if the try block left it open, e.g. after an
				// exception mid-iteration.
				if (col != null && col.getState() != IDfCollection.DF_CLOSED_STATE)
				{
					col.close();
				}
			}
			catch (DfException ex)
			{
			}
		}

		return strLastRefreshDate;
	}

	/**
	 * Components named in the commitorder configuration come first in that order and the rest
	 * follow in their original order: components [a, b, c] with order [c, x, a] yield [c, a, b],
	 * the unknown x being ignored.
	 */
	protected ArrayList getContainedComponents()
	{
		ArrayList arrayList = super.getContainedComponents();
		List commitOrder = getCommitOrder();

		if (commitOrder.isEmpty())  
		{
			return arrayList;
		}
		else                         
		{
			List AL = new ArrayList(arrayList.size());
			for (int i = 0; i < arrayList.size(); i++)
			{
				AL.add(((Component) arrayList.get(i)).getComponentId());
			}
			
			ArrayList res = new ArrayList(arrayList.size());
			
			for (int i = 0; i < commitOrder.size(); i++)
			{
                // AL holds the ids parallel to arrayList, so both lists are removed at the same
                // index to keep them aligned for later lookups.
                int index = AL.indexOf((String)commitOrder.get(i));
				if(index > -1)
                {
                	Object tmp = arrayList.remove(index);
                	AL.remove(index);
                	res.add(tmp);
                }
			}
			
			if (arrayList.size() > 0)
			{
				res.addAll(arrayList);
			}
	
			return res;
		}
	}

	/**
	 * Collects the values of the component children of the commitorder element; an absent element
	 * gives an empty list, which leaves the order unchanged.
	 */
	private List getCommitOrder()
	{
		List result = new ArrayList();

		IConfigElement config = lookupElement("commitorder");
		if (config != null)
		{
			Iterator iter = config.getChildElements("component");
			while (iter != null && iter.hasNext())
			{
				result.add(((IConfigElement) iter.next()).getValue());
			}
		}

		return result;
	}
}
