package com.seldevia.webcomponent.library.create;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfRelationType;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.HashSet;
import java.util.Iterator;

/**
* Component that creates a dm_relation between a parent and a child object.
*/
public class NewRelation extends Component
{
	/*
	 * Relation Types can either be external (controlled by a program running
	 * outside the repository) or internal (controlled by a program running in the repository).
	 * a_controlling_kind - specifies the source for the program that
	 * maintains the relationship. Valid Values include:
	 * INTERNAL --program is an internal Docbase facility
	 * EXTERNAL	--program is located outside the Docbase. This is the default
	 */
	public static final String EXTERNAL_VALUE = "External";


	public static final String DROPDOWN_RELATION_TYPES = "dropdownRelationTypes";
	public static final String TEXTAREA_DESC = "textareaDesc";

	private String m_parentObjectId = null;
	private String m_childObjectId = null;
	private boolean m_bIsSuperUserOrSysAdmin = false;

	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		IDfSession session = this.getDfSession();

		m_parentObjectId = args.get("objectId");
		m_childObjectId = args.get("childObjectId");

		try{

			IDfUser currentUser = UserCacheUtil.getCurrentUserObject(session);

			// Cached once at init; it drops the security_type restriction in the query and skips
			// the permit filter.
			if (currentUser.isSuperUser() || currentUser.isSystemAdmin())
				m_bIsSuperUserOrSysAdmin = true;

			DropDownList dropdownRelationTypes = (DropDownList)getControl(DROPDOWN_RELATION_TYPES, DropDownList.class);

			//Get the applicable relation types between the parent
			//and child objects
			HashSet applicableRelationTypes = getApplicableRelationTypes(m_parentObjectId, m_childObjectId);
			Iterator it = applicableRelationTypes.iterator();

			while(it.hasNext()){
				IDfRelationType relationType = (IDfRelationType) it.next();
				Option option = new Option();
				String name = relationType.getRelationName();
				option.setLabel(name);
				option.setValue(name);
				dropdownRelationTypes.addOption(option);
			}
		}catch(DfException e){
			throw new WrapperRuntimeException(e);
		}

	}

	/**
	 * Returns the relation type applicable to parent and child
	 *
	 * @param parentId - object id of the parent
	 * @param childId - object id of the child
	 * @return HashSet with the applicable relation type
	 */
	protected HashSet getApplicableRelationTypes(String parentId, String childId){

		HashSet applicableRelationTypes = new HashSet();

		IDfSession session = this.getDfSession();

		IDfCollection relationTypes = null;

		try{

			// When the attribute is absent, no query runs and the returned set is empty, so the
			// dropdown has no options and nothing can be committed.
			if(isExternalAttrFlagPresent()){

				String strRelationType = getRelationTypeQueryStr();

				IDfQuery query = new DfQuery();
				query.setDQL(strRelationType);
				relationTypes = query.execute(session, IDfQuery.DF_READ_QUERY);
				while(relationTypes.next()){
					String objId = relationTypes.getString("r_object_id");
					// Each row is loaded as a full relation type object so its security type can
					// be read by the filter.
					IDfRelationType rt = (IDfRelationType)session.getObject(new DfId(objId));
					applicableRelationTypes.add(rt);
				}

				// if user isn't super user or system admin
				if(!m_bIsSuperUserOrSysAdmin){
					// we need to check security_types
					applicableRelationTypes = filterForCorrectParentChildSecurity(applicableRelationTypes, parentId, childId);
				}

			}

		}catch(DfException e){
			throw new WrapperRuntimeException("Error obtaining applicable relation types", e);
		}finally{
			try{
				// The collection is closed even on failure; a close error replaces any earlier
				// exception.
				if(relationTypes != null){
					relationTypes.close();
				}
			}catch(DfException e){
				throw new WrapperRuntimeException("Failed to close collection", e);
			}
		}

		return applicableRelationTypes;
	}

	protected String getRelationTypeQueryStr(){

		StringBuffer quer = new StringBuffer();
		quer.append("Select * from dm_relation_type where");

		quer.append(" (a_controlling_kind=" + "'" + EXTERNAL_VALUE + "'" + ")" + " and ");

		//Get all the super types of the parent type
		IDfSession session = this.getDfSession();
		try{
			IDfSysObject parentObj = (IDfSysObject)ObjectCacheUtil.getObject(session, m_parentObjectId);
			String parentType= parentObj.getTypeName();

			// The set holds every ancestor type, so a relation type declared for any supertype of
			// the parent also matches. For a type with supertypes A and B the clause becomes
			// (parent_type='A' or parent_type='B' or parent_type='t').
			HashSet parentSuperTypes = getSuperTypes(parentType);

			Iterator parentsIt = parentSuperTypes.iterator();
			quer.append( "(" );
			while(parentsIt.hasNext()){
				String eachSuperType = (String)parentsIt.next();
				quer.append("parent_type=" + "'" + eachSuperType + "'" + " or ");
			}
			// The object's own type ends the clause, which also closes the trailing "or" left by
			// the loop; with no supertypes the clause is just the own type.
			quer.append( "parent_type=" + "'" + parentType + "'" + ")" );
			quer.append(" and ");

			IDfSysObject childObj = (IDfSysObject)ObjectCacheUtil.getObject(session, m_childObjectId);
			String childType= childObj.getTypeName();

			//Get all the super types of the child type
			HashSet childSuperTypes = getSuperTypes(childType);

			Iterator childIt = childSuperTypes.iterator();
			quer.append( "(" );
			while(childIt.hasNext()){
				String eachSuperType = (String)childIt.next();
				quer.append("child_type=" + "'" + eachSuperType + "'" + " or ");
			}
			quer.append( "child_type=" + "'" + childType + "'" + ")" );


			// Non-admins see only these three security types; other values are excluded from the
			// query altogether.
			if(!m_bIsSuperUserOrSysAdmin){
				quer.append(" and ");
				quer.append("(security_type=" + "'NONE'" + " or security_type=" + "'PARENT'" + " or security_type=" + "'CHILD'" +")");
			}
		}catch(DfException e){
			throw new WrapperRuntimeException("Error generating relation type query string", e);
		}

		return quer.toString();
	}

	public boolean canCommitChanges()
	{
		//Only way we can't commit changes is if the user does not
		//select a relation type

		DropDownList dropDownRelationType = (DropDownList) this.getControl(DROPDOWN_RELATION_TYPES, DropDownList.class);
		String selectedRelationTypeStr = dropDownRelationType.getValue();
		// An empty or whitespace-only selection means no relation type was chosen.
		if(selectedRelationTypeStr == null || selectedRelationTypeStr.trim().length() <= 0){
			return false;
		}else{
			return true;
		}
	}

	public boolean onCommitChanges()
	{
		IDfSession session = this.getDfSession();
		DropDownList dropDownRelationType = (DropDownList) this.getControl(DROPDOWN_RELATION_TYPES, DropDownList.class);
			String selectedRelationTypeStr = dropDownRelationType.getValue();

		TextArea relationDesc = (TextArea) this.getControl(TEXTAREA_DESC, DropDownList.class);
		String relationDescStr = relationDesc.getValue();

		try{
			IDfRelation relation = (IDfRelation)session.newObject("dm_relation");
			IDfId parentId = new DfId(m_parentObjectId);
			relation.setParentId(parentId);
			IDfId childId = new DfId(m_childObjectId);
			relation.setChildId(childId);
			relation.setRelationName(selectedRelationTypeStr);
			relation.setDescription(relationDescStr);

			// The relation is saved before the success message and return value are set, so they
			// only appear once it is stored.
			relation.save();

			MessageService.addMessage(this, "MSG_RELATION_CREATED_SUCCESS");

			setReturnValue("newRelationObjId", relation.getObjectId().getId());

			return true;

		}catch(DfException e){
			throw new WrapperRuntimeException("Error creating relation.", e);
		}

	}

	public boolean onCancelChanges()
	{
			return true;
	}

	/*
	 * Filter a hashset for relation types with Parent/Child security
	 *
	 * @param originalSet - the original set of relation types
	 * @param parentId - object id of the parent, whose permit is checked for PARENT security
	 * @param childId - object id of the child, whose permit is checked for CHILD security
	 * @return HashSet set of relation types where Parent/Child permissions
	 * have been taken into account
	 */
	private HashSet filterForCorrectParentChildSecurity(HashSet originalSet, String parentId, String childId)
	{
		HashSet newSet = new HashSet();
		Iterator setIt = null;

		IDfSession session = this.getDfSession();
		try{
			IDfSysObject parentObj = (IDfSysObject)ObjectCacheUtil.getObject(session, parentId);
			IDfSysObject childObj = (IDfSysObject)ObjectCacheUtil.getObject(session, childId);

			int parentGetPermit = parentObj.getPermit();
			int childGetPermit = childObj.getPermit();

			setIt = originalSet.iterator();

			while (setIt.hasNext())
			{
				Object nextObj = setIt.next();
				if (nextObj instanceof IDfRelationType)
				{
					IDfRelationType dfRelType = (IDfRelationType) nextObj;
					String securityType = dfRelType.getSecurityType();

					if (securityType.equalsIgnoreCase("PARENT"))
					{
						// The permit must be at least 0x4.
						if (parentGetPermit >= 0x4 )
						{
							newSet.add(dfRelType);
						}
					}
					else if (securityType.equalsIgnoreCase("CHILD"))
					{
						if (childGetPermit >= 0x4)
						{
							newSet.add(dfRelType);
						}
					}
					else
					{
						newSet.add(dfRelType);
					}
				}
				else
				{
					// Any element that is not a relation type aborts the whole filter instead of
					// being skipped.
					throw new java.lang.IllegalArgumentException("Provided HashSet must contain IDfRelationType objects");
				}
			}
		}catch(DfException e){
			throw new WrapperRuntimeException(e);
		}
		return newSet;
	}

	private HashSet getSuperTypes(String docbaseTypeName)
	{
		IDfSession session = this.getDfSession();
		HashSet superTypes = new HashSet();
		String currentTypeName = docbaseTypeName;
		boolean cont = true;

		try{
			// Walks up the type hierarchy until a type reports no supertype; the starting type
			// itself is not added to the set.
			while(cont){
				IDfType docbaseType = session.getType(currentTypeName);
				String superName = docbaseType.getSuperName();
				if (superName != null && superName.length() >0 ){
					superTypes.add(superName);
					currentTypeName = superName;
				}else{
					cont = false;
				}
			}
		}catch(DfException e){
			// The original DfException is not passed on; only the type name being looked up is
			// reported.
			throw new WrapperRuntimeException("Fail to retrieve docbase type " + currentTypeName);
		}
		return superTypes;
	}
	private boolean isExternalAttrFlagPresent(){
		try{
			IDfSession session = this.getDfSession();
			// One dm_relation_type object is fetched just to test whether its type has the
			// attribute.
			IDfRelationType relationType = (IDfRelationType)session.getObjectByQualification("dm_relation_type");
			return relationType.hasAttr("a_controlling_kind");
		}catch(DfException e){
			throw new WrapperRuntimeException(e);
		}
	}
}
