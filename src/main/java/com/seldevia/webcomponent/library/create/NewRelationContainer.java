/*
 * Runs a two-page wizard for relating a parent object to a document: first a locator page where
 * the user picks the child, then the "newrelation" page that creates the relation. onInit reads
 * the parent id and an optional child id, and jumps straight to "newrelation" when a child id is
 * already given. onNextPage checks the locator selection, stores it as the child, adds it to the
 * contained component's arguments, switches to "newrelation" and refreshes the header and labels.
 * onPrevPage goes back to the remembered component and clears the child. Two boolean fields track
 * which navigation buttons apply, and both header areas are filled from objects fetched through
 * ObjectCacheUtil.
 */
package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.IconWell;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.library.locator.ILocator;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

/**
* Container that lets the user pick a document and then create a relation to it.
*/
public class NewRelationContainer extends LocatorContainer
{
	public static final String CTRL_DOCBASEICON_PARENT = "iconCtrl";
	public static final String CTRL_DOCBASEICON_CHILD = "iconCtrl2";
	public static final String LABEL_OBJ_NAME_PARENT = "objNameLbl";
	public static final String LABEL_OBJ_NAME_CHILD = "objNameLbl2";
	public static final String LABEL_CONTENT_TYPE_TITLE_PARENT = "contentTypeTitleLbl";
	public static final String LABEL_CONTENT_TYPE_TITLE_CHILD = "contentTypeTitleLbl2";
	public static final String LABEL_CONTENT_TYPE_VALUE_PARENT = "contentTypeValueLbl";
	public static final String LABEL_CONTENT_TYPE_VALUE_CHILD = "contentTypeValueLbl2";
	public static final String LABEL_OBJ_TYPE_TITLE_PARENT = "objTypeTitleLbl";
	public static final String LABEL_OBJ_TYPE_TITLE_CHILD = "objTypeTitleLbl2";
	public static final String LABEL_OBJ_TYPE_VALUE_PARENT = "objTypeValueLbl";
	public static final String LABEL_OBJ_TYPE_VALUE_CHILD = "objTypeValueLbl2";
	public static final String LABEL_RELATION_OBJ_HEADER_NOTE = "objHeaderNoteLbl";
	public static final String LABEL_COMPONENT_NOTE = "componentNoteLbl";

	/**
	 * The parent id comes from the "objectId" argument. The child id comes from "childObjectId" or
	 * from the locator selection. A null child means no document has been chosen yet, and the
	 * child header is then hidden.
	 */
	private String m_parentObjectId = null;
	private String m_childObjectId = null;
	/**
	 * The wizard starts on the locator page, where only Next is offered.
	 */
	private boolean m_bHasNextPage = true;
	private boolean m_bHasPrevPage = false;
	/**
	 * onNextPage sets this to the locator's component id so that onPrevPage can return to it. It
	 * stays null when onInit jumps straight to "newrelation", but Prev is not offered in that
	 * case.
	 */
	private String m_prevComponentId = null;

	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		m_parentObjectId = args.get("objectId");
		m_childObjectId = args.get("childObjectId");

		// The parent header is filled once here. The child header is rebuilt on every page change.
		updateParentObjHeader();
		updateChildObjHeader();

		// When a child id is supplied, the locator page is skipped and both flags are set false,
		// so neither Next nor Prev is offered.
		if(m_childObjectId == null){
			updateControlsForLocatorComponent();
		}else{
			updateControlsForNewRelationComponent();
			m_bHasNextPage = false;
			m_bHasPrevPage = false;
			setCurrentComponent("newrelation");
		}

	}


	public boolean canCommitChanges()
	{
		//only the new relation component can commit changes
		Component co = getContainedComponent();
		// This returns true only while "newrelation" is showing and that component has a relation
		// type selected. On the locator page it is always false.
		if (co.getComponentId().equals("newrelation") && co.canCommitChanges())
			return true;
		else
			return false;
	}

	/**
	 * Returns true, if a next page exists
	 * \return true if next page exists, otherwise false
	 */
	public boolean hasNextPage()
	{

		return m_bHasNextPage;
	}

	/**
	 * Returns true, if a previous page exists
	 * \return true if previous page exists, otherwise false
	 */
	public boolean hasPrevPage()
	{

		return m_bHasPrevPage;
	}
	/**
	 * Moves the container one page forward, from the locator to the new relation component.
	 * @return true if the move succeeded, false otherwise.
	 */
	public boolean onNextPage()
	{
		try{
			String selectedChildObjId = null;
			Component current=getContainedComponent();
			// The current component is remembered before any check, so a rejected selection still
			// leaves the locator as the page to return to.
			m_prevComponentId = current.getComponentId();

			ILocator loc = (ILocator)current;
			LocatorItemResultSet recordSet = loc.getSelections();
			// The loop walks every selected row and keeps the last id. If several documents are
			// selected, only the last one is used; if none is selected, the id stays null.
			while (recordSet.next()){
				selectedChildObjId = (String)recordSet.getObject("r_object_id");
			}

			if(selectedChildObjId == null){
				ErrorMessageService.getService().setNonFatalError(this,"MSG_ERROR_NO_DOC_SELECTED",null);
				return false;
			}

			IDfSession session = this.getDfSession();
			IDfSysObject childObj = (IDfSysObject)ObjectCacheUtil.getObject(session, selectedChildObjId);
			String childDocType= childObj.getType().getName();
			// Objects whose type is neither dm_document nor a subtype of it are rejected with a
			// non-fatal error, and the page does not change.
			if(!TypeUtil.isSubtypeOf(childDocType,"dm_document")){
				ErrorMessageService.getService().setNonFatalError(this,"MSG_ERROR_INCORRECT_DOC_TYPE_SELECTED",null);
				return false;
			}

			// A document cannot be related to itself.
			if(selectedChildObjId.equals(m_parentObjectId)){
				ErrorMessageService.getService().setNonFatalError(this,"MSG_ERROR_SAME_DOC_SELECTED",null);
				return false;
			}

			m_childObjectId = selectedChildObjId;

			//update the arg list
			ArgumentList arg = getContainedComponentArgs();
			// With no existing argument list, a new one is built with both ids. Otherwise the
			// child id is added to the list that is already there.
			if(arg == null){
				arg = new ArgumentList();
				arg.add("objectId", m_parentObjectId);
				arg.add("childObjectId", m_childObjectId);

			}else{
				arg.add("childObjectId", m_childObjectId);
			}
			setContainedComponentArgs(arg);

			// The arguments are set before the switch, so they are in place when "newrelation" is
			// shown. That component reads objectId and childObjectId from its arguments in onInit.
			setCurrentComponent("newrelation");
			updateChildObjHeader();

			updateControlsForNewRelationComponent();

			//update the next and previous button
			m_bHasNextPage = false;
			// On the relation page, only Prev is offered.
			m_bHasPrevPage = true;

		}catch(DfException e){
			throw new WrapperRuntimeException(e);
		}

		return true;


	}

	/**
	 * Moves the container back to the previous (locator) page.
	 * @return true if the move succeeded, false otherwise.
	 */
	public boolean onPrevPage()
	{
		// The child id is cleared before updateChildObjHeader runs, so that call takes its null
		// branch and hides the child controls.
		setCurrentComponent(m_prevComponentId);
		m_childObjectId = null;
		updateChildObjHeader();
		updateControlsForLocatorComponent();

		//update the next and previous button
		m_bHasNextPage = true;
		m_bHasPrevPage = false;

		return true;
	}

	private void updateControlsForNewRelationComponent(){

		// This method and updateControlsForLocatorComponent mirror each other. The relation page
		// hides the icon well and breadcrumb, and the locator page shows them, each with its own
		// pair of note texts.
		IconWell iconWell = (IconWell)getControl("iconwell");
		iconWell.setVisible(false);

		Label objHeaderNoteLbl = (Label)getControl(LABEL_RELATION_OBJ_HEADER_NOTE, Label.class);
		objHeaderNoteLbl.setLabel(getString("MSG_CREATE_RELATION_BTW_DOCS"));

		Label componentNoteLbl = (Label)getControl(LABEL_COMPONENT_NOTE, Label.class);
		componentNoteLbl.setLabel(getString("MSG_CHOOSE_RELATION"));

		Breadcrumb breadCrumb = (Breadcrumb)getControl("breadcrumb", Breadcrumb.class);
		breadCrumb.setVisible(false);
	}

	private void updateControlsForLocatorComponent(){
		IconWell iconWell = (IconWell)getControl("iconwell");
		iconWell.setVisible(true);

		Label objHeaderNoteLbl = (Label)getControl(LABEL_RELATION_OBJ_HEADER_NOTE, Label.class);
		objHeaderNoteLbl.setLabel(getString("MSG_ADD_RELATION_TO_DOC"));

		Label componentNoteLbl = (Label)getControl(LABEL_COMPONENT_NOTE, Label.class);
		componentNoteLbl.setLabel(getString("MSG_CHOOSE_DOC_TO_RELATE"));

		Breadcrumb breadCrumb = (Breadcrumb)getControl("breadcrumb", Breadcrumb.class);
		breadCrumb.setVisible(true);
	}

	/**
	 * The icon type and the type label are always set. The name is set only for sysobjects, and
	 * the format only when the sysobject has a content format.
	 */
	private void updateParentObjHeader(){

		DocbaseIcon docbaseIcon;
		Label label;

		try{
			IDfPersistentObject persistentObject = ObjectCacheUtil.getObject(this.getDfSession(), m_parentObjectId);

			docbaseIcon = (DocbaseIcon)this.getControl(CTRL_DOCBASEICON_PARENT, DocbaseIcon.class);
			String objType = persistentObject.getType().getName();
			docbaseIcon.setType(objType);

			label = (Label)this.getControl(LABEL_OBJ_TYPE_VALUE_PARENT, Label.class);
			label.setLabel(objType);

			if(persistentObject instanceof IDfSysObject){
				IDfSysObject dfSysObj = (IDfSysObject)persistentObject;

				label = (Label)this.getControl(LABEL_OBJ_NAME_PARENT, Label.class);
				label.setLabel(dfSysObj.getObjectName());

				IDfFormat format = dfSysObj.getFormat();
				// A null format means the object has no content format. The icon format and the
				// content-type label are then left as they were.
				if(format != null){
					String fmtName = format.getName();

					docbaseIcon.setFormat(fmtName);

					label = (Label)getControl(LABEL_CONTENT_TYPE_VALUE_PARENT, Label.class);
					label.setLabel(fmtName);
				}
			}
		}catch(DfException e){
			throw new WrapperRuntimeException("Failed to update controls for parent object header", e);
		}

	}

	private void updateChildObjHeader(){

		DocbaseIcon docbaseIcon;

		try{
			docbaseIcon = (DocbaseIcon)this.getControl(CTRL_DOCBASEICON_CHILD, DocbaseIcon.class);

			Label objNameLbl = (Label)getControl(LABEL_OBJ_NAME_CHILD, Label.class);
			Label objTypeValueLbl = (Label)this.getControl(LABEL_OBJ_TYPE_VALUE_CHILD, Label.class);
			Label objTypeTitleLbl = (Label)getControl(LABEL_OBJ_TYPE_TITLE_CHILD, Label.class);
			Label objContentValueLbl = (Label)getControl(LABEL_CONTENT_TYPE_VALUE_CHILD, Label.class);
			Label objContentTitleLbl = (Label)getControl(LABEL_CONTENT_TYPE_TITLE_CHILD, Label.class);

			// With no child, the controls are hidden rather than cleared, so they keep any earlier
			// text while invisible.
			if(m_childObjectId == null){
				 docbaseIcon.setVisible(false);
				 objNameLbl.setVisible(false);
				 objTypeValueLbl.setVisible(false);
				 objTypeTitleLbl.setVisible(false);
				 objContentValueLbl.setVisible(false);
				 objContentTitleLbl.setVisible(false);

			}else{

				// The child object is fetched only after the null check, because a null id means
				// there is nothing to look up.
				IDfPersistentObject persistentObject = ObjectCacheUtil.getObject(this.getDfSession(), m_childObjectId);

				docbaseIcon.setVisible(true);
				objNameLbl.setVisible(true);
				objTypeValueLbl.setVisible(true);
				objTypeTitleLbl.setVisible(true);
				objContentValueLbl.setVisible(true);
				objContentTitleLbl.setVisible(true);

				String objType = persistentObject.getType().getName();
				docbaseIcon.setType(objType);

				objTypeValueLbl.setLabel(objType);

				if(persistentObject instanceof IDfSysObject){
					IDfSysObject dfSysObj = (IDfSysObject)persistentObject;

					objNameLbl.setLabel(dfSysObj.getObjectName());

					IDfFormat format = dfSysObj.getFormat();
					if(format != null){
						String fmtName = format.getName();

						docbaseIcon.setFormat(fmtName);

						objContentValueLbl.setLabel(fmtName);
					}
				}
			}
		}catch(DfException e){
			throw new WrapperRuntimeException("Failed to update controls for child object header.", e);
		}

	}

}
