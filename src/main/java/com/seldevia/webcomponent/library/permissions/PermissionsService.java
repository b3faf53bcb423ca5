package com.seldevia.webcomponent.library.permissions;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.job.Job;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.properties.MultiObjectsJob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PermissionsService implements IPermissionsService, Serializable
{

	public PermissionsService()
	{
	}

	/**
	 * This method initializes permission information from docbase given list
	 * of object ids. It will also initialize the working set of permissions from
	 * the given list of object id.
	 *
	 * @param session docbase session.
	 * @param objectIds object ids for which permission information is needed.
	 * @throws DfException throws DfException
	 */
	public void init (IDfSession session, List<String> objectIds) throws DfException
	{
		// Order matters: initAcls reads m_objectIds, and the working sets are built from the ACL
		// ids that initAcls collects.
		initObjectIds (objectIds);
		initAcls (session);
		// This also empties the revoke list, so calling init again discards all pending edits.
		initPermissionsWorkingSets (session, m_origAclIds);
	}



	public List<String> getAclIds()
	{
		return m_origAclIds;
	}


	public boolean hasMultipleAcls()
	{
		// Counts distinct ACLs, since the map holds one working set per ACL id. Must not be called
		// before init, when the map is still null.
		return m_uniquePermissions.entrySet().size() > 1;
	}


	public boolean hasValidAcls()
	{
		boolean bResult = false;

		// The sizes differ when not every object got an ACL id recorded. An id string of any
		// length other than 16 also counts as "no ACL".
		if (m_objectIds.size() == m_origAclIds.size())
		{
			bResult = true;

			for (int i = 0; i < m_origAclIds.size(); i++)
			{
				//no acl for this item, we don't handle it yet
				if (((String)m_origAclIds.get(i)).length() != 16)
				{
					bResult = false;
					break;
				}
			}
		}

		return bResult;
	}



	public boolean hasChanges()
	{
		return m_hasChanges;
	}


	public boolean canUserChangePermissions (IDfSession session) throws DfException
	{
		return canUserChangePermissions (session, m_objectIds);
	}


	public boolean canUserChangeExtendedPermissions (IDfSession session) throws DfException
	{
		// Computed once over all selected objects and then kept for the life of this instance.
		// Neither init nor changeAclId resets it.
		if (m_bCanUserChangeExtPermit == null)
		{
			m_bCanUserChangeExtPermit =
				(canUserChangeExtendedPermissions (session, m_objectIds) ? Boolean.TRUE : Boolean.FALSE);
		}

		return m_bCanUserChangeExtPermit.booleanValue();
	}


	public void changeAclId(IDfSession session, String newAclId) throws DfException
	{
		m_newAclId = newAclId;
		// The working sets are rebuilt from this one ACL, so earlier permit edits and the revoke
		// list are dropped. hasMultipleAcls() then becomes false, and saveChanges takes the
		// single-ACL path.
		List<String> v = new ArrayList<String>();
		v.add (newAclId);
		initPermissionsWorkingSets (session, v);
		m_hasChanges = true;
	}


	public void addPermit (Permit permit)
	{

		// Before init there is nothing to edit. The call is then a no-op and does not set the
		// change flag.
		if (m_uniquePermissions != null)
		{
			Iterator<Entry<String, PermissionsWorkingSet>> iter = m_uniquePermissions.entrySet().iterator();

			while (iter.hasNext())
			{
				Entry<String, PermissionsWorkingSet> entry = (Entry<String, PermissionsWorkingSet>) iter.next();
				PermissionsWorkingSet workingSet = (PermissionsWorkingSet) entry.getValue();
				workingSet.addNewPermit(permit);
			}

			m_hasChanges = true;
		}
	}


	public void addAllPermits (Collection permits)
	{

		if (m_uniquePermissions != null)
		{
			// add the permit to the working set
			Iterator<Entry<String, PermissionsWorkingSet>> itr = m_uniquePermissions.entrySet().iterator();
			while (itr.hasNext())
			{
				Entry<String, PermissionsWorkingSet> entry = (Entry<String, PermissionsWorkingSet>) itr.next();
				PermissionsWorkingSet o = (PermissionsWorkingSet) entry.getValue();
				o.addAll(permits);
			}

			m_hasChanges = true;
		}
	}


	public void removeAllPermits (Collection permits)
	{

		if (m_uniquePermissions != null)
		{
			Iterator<Entry<String, PermissionsWorkingSet>> itr = m_uniquePermissions.entrySet().iterator();
			while (itr.hasNext())
			{
				Entry<String, PermissionsWorkingSet> entry = (Entry<String, PermissionsWorkingSet>) itr.next();
				PermissionsWorkingSet ws = (PermissionsWorkingSet) entry.getValue();
				ws.removeAll (permits);
			}

			m_hasChanges = true;
		}
	}


	public Collection getNewAccessPermits()
	{
		Collection permits = new ArrayList();
		PermissionsWorkingSet workingSet = null;

		// Only the first working set is read. HashMap order is unspecified, so with several ACLs
		// the choice of set is arbitrary. Must not be called before init.
		Iterator iter = m_uniquePermissions.values().iterator();
		if (iter.hasNext())
		{
			workingSet = (PermissionsWorkingSet) iter.next();
		}

		if (workingSet != null)
		{
			Iterator newPermits = workingSet.getNewPermits().iterator();
			while (newPermits.hasNext())
			{
				Permit permit = (Permit) newPermits.next();
				if (permit.getPermitType().equals(IDfPermit.DF_ACCESS_PERMIT_STR))
				{
					permits.add (permit);
				}
			}
		}

		return permits;
	}


	public List<String> getAccessorsToRevoke()
	{
		return m_accessorsToRevoke;
	}

	public void addToRevokeList (String accessorName)
	{
		// Duplicate names are ignored and leave the change flag untouched.
		if (!m_accessorsToRevoke.contains (accessorName))
		{
			m_accessorsToRevoke.add (accessorName);
			m_hasChanges = true;
		}
	}


	public void removeFromRevokeList (String accessorName)
	{
		m_accessorsToRevoke.remove (accessorName);
		// Marks a change even when the name was not in the list.
		m_hasChanges = true;
	}


	public void clearPermit (String permitType, String accessorName)
	{

		if (m_uniquePermissions != null)
		{
			// clear the permits from each working set
			Iterator iter = m_uniquePermissions.entrySet().iterator();
			while (iter.hasNext())
			{
				Entry entry = (Entry) iter.next();
				PermissionsWorkingSet o = (PermissionsWorkingSet) entry.getValue();
				clearPermissions (permitType, accessorName, o);
			}

			m_hasChanges = true;
		}
	}



	public List<IDfException> saveChanges (IDfSession session, Job job)
	{
		List<IDfException> errs = null;
		// check if we are having multiple origAclIds or we are assigning a
		// new ACL to all selected sysobjects
		if (hasMultipleAcls())
		{
			errs = applyChangesToMultipleOrigAcls (session, job);
		}
		else
		{
			errs = applySingleAclToAllObjects(session, job);
		}

		return errs;
	}


	public Collection<PermissionsWorkingSet> getPermissionsWorkingSets()
	{
		Collection<PermissionsWorkingSet> workingSets = null;
		if(m_uniquePermissions != null)
		{
			// This is a read-only view that follows later changes to the map. It is null before
			// init.
			workingSets = Collections.unmodifiableCollection(m_uniquePermissions.values());
		}
		return workingSets;
	}



	/**
	 * This method is used to initialize the object ids.
	 * The object ids are passed to create a working set of permissions.
	 *
	 * @param objectIds objectIds for which the permission attributes has to be initialized.
	 */
	private void initObjectIds (List<String> objectIds)
	{
		m_objectIds = objectIds;
	}



	/**
	 * This method is used to initialize all ACL ids associated with the object ids passed.
	 *
	 * @param session DFC Session
	 * @throws DfException throws DfException
	 */
	private void initAcls (IDfSession session) throws DfException
	{
		// Kept parallel to m_objectIds: entry i is the ACL of object i. getOriginalAclId depends
		// on this index alignment.
		m_origAclIds = new ArrayList<String>();

		if (m_objectIds != null)
		{
			IDfClientX clientx = DfcUtils.getClientX();
			try
			{
				for (int i = 0; i < m_objectIds.size(); i++)
				{
					IDfSysObject sysobj = (IDfSysObject) session.getObject(clientx.getId( (String) m_objectIds.get(i)));
					String aclId = sysobj.getACL().getObjectId().toString();
					m_origAclIds.add(aclId);
				}
			}
			catch (DfException dfe)
			{
				// A failure on any object aborts the loop and leaves m_origAclIds holding only the
				// ids read so far.
				throw (new DfException ("Cannot initialize ACLs", dfe));
			}
		}
	}



	/**
	 * This method builds a working set of permissions for each unique ACL id
	 * and clears the list of accessors to revoke.
	 *
	 * @throws DfException throws DfException
	 */
	private void initPermissionsWorkingSets (IDfSession session, List<String> aclIds) throws DfException
	{

		if (m_uniquePermissions == null)
		{
			m_uniquePermissions = new HashMap<String, PermissionsWorkingSet>();
		}
		else
		{
			m_uniquePermissions.clear();
		}

		// The revoke list belongs to the current working sets, so it is reset whenever they are
		// rebuilt.
		m_accessorsToRevoke.clear();

		if (aclIds != null)
		{
			PermissionsWorkingSet workingSet = null;
			String aclId = null;

			try
			{
				IDfClientX clientX = DfcUtils.getClientX();
				IDfId oAclId = null;

				//For each aclId in the aclIds list, lets try to build a working set for that ACL
				for (int i = 0; i < aclIds.size(); i++)
				{
					aclId = (String) aclIds.get(i);

					//if we haven't got yet
					if (!m_uniquePermissions.containsKey(aclId))
					{
						workingSet = new PermissionsWorkingSet();

						oAclId = clientX.getId(aclId);
						IDfACL acl = (IDfACL) session.getObject(oAclId);
						IDfList permitList = acl.getPermissions();
						for (int j = 0; j < permitList.getCount(); j++)
						{
							IDfPermit dfPermit = (IDfPermit) permitList.get(j);
							Permit permit = new Permit(dfPermit);
							workingSet.addOrigPermit(permit);

							try
							{
								// are there special cases that accessor name is not a group type? Lookup a group with this name.
								IDfGroup group = session.getGroup(permit.getAccessorName());
								if (group != null)
								{
									String groupDisplayNameAttr = "group_display_name";
									if (group.hasAttr(groupDisplayNameAttr))
									{
										String sGroupDisplayName =
											group.getString(groupDisplayNameAttr);
										if ((sGroupDisplayName != null) && (sGroupDisplayName.length() > 0))
										{
											permit.setAccessorDisplayName(sGroupDisplayName);
										}
									}
								}
							}
							catch (DfException ex)
							{
								//no op, an accessor is usually an user, not a group
							}

						}

						m_uniquePermissions.put(aclId, workingSet);
					}
				}
			}
			catch (DfException dfe)
			{
				// The map may already hold the working sets built before the failure.
				throw (new DfException ("Cannot initialize PermissionsWorkingSet", dfe));
			}
		}
	}



	/**
	 * This method is used by saveChanges() to update all permission attributes
	 * of the first modifiable object and then apply the resulting ACL of that
	 * object to all other objects. In this case, the selected objects only have one aclId.
	 *
	 * @param session DFC session.
	 * @param job Job object used to report progress and read-only objects.
	 * @return the errors raised while applying the changes.
	 */
	private List<IDfException> applySingleAclToAllObjects (IDfSession session, Job job)
	{
		List<IDfException> errs = new ArrayList<IDfException>();
		String aclId = null;

		boolean bFirstItemFlushed = false;
		String objectId = null;
		try
		{
			//getModifiableObjectIds create list of sysobject ids that we can modified
			List<String> modifiableIds = getModifiableObjectIds(session, job);

			for (int i = 0; i < modifiableIds.size(); i++)
			{
				objectId = modifiableIds.get(i);
				try
				{
					// Permission edits go only to the first object that saves successfully. If it
					// fails, the flag stays false and the next object is tried the same way.
					if (!bFirstItemFlushed)
					{
						String origAclId = getOriginalAclId (objectId);
						String newAclId;

						// With no replacement ACL, the working set keyed by this object's own
						// original ACL is used.
						if (m_newAclId == null)
						{
							newAclId = origAclId;
						}
						else
						{
							newAclId = m_newAclId;
						}

						//apply the same permission to all objectId's in the list
						applyPermissionChanges(session, origAclId, newAclId, m_uniquePermissions.get(newAclId), objectId);

						bFirstItemFlushed = true;
					}
					else
					{

						// aclId is null only on the step right after the first successful save, so
						// index i-1 is that saved object.
						if (aclId == null)
						{
							// get the first aclId that we successfully flushed
							String firstFlushedItem = modifiableIds.get(i-1);
							IDfSysObject sysObj = (IDfSysObject) session.getObject(DfcUtils.getClientX().getId(firstFlushedItem));
							// The ACL is read back from the saved object, so the remaining objects
							// receive whatever ACL that save produced, not newAclId.
							aclId = sysObj.getACL().getObjectId().toString();
						}

						//the aclId is set, we can apply it now
						applyAcl (session, objectId, aclId);
					}
				}
				catch (DfException dfe)
				{
					errs.add(dfe);

					// revert changes for those failed items.
					try
					{
						// Discards any unsaved changes on this object before it is reported as
						// read-only.
						revertChanges (session, objectId);
					}
					catch (DfException dfe2)
					{
						errs.add(dfe2);
					}

					addToReadOnlyObjects (job, objectId);
				}

				// Called for every object, failed ones included.
				updateJobStatus (job, i, modifiableIds.size());
			}
		}
		catch (DfException dfe)
		{
			// Only a failure outside the per-object handling, such as in getModifiableObjectIds,
			// escapes, and it does so as an unchecked exception.
			throw new WrapperRuntimeException(dfe);
		}

		return errs;
	}


	/**
	 * Returns the ids of the objects whose permissions may be saved; the others
	 * are reported to the job as read-only.
	 */
	private List<String> getModifiableObjectIds(IDfSession session, Job job) throws DfException
	{
		List<String> ids = new ArrayList<String>();

		// Objects that are filtered out here are never touched. Each one is reported to the job
		// once.
		for (String objectId : m_objectIds)
		{					
			if (isSavePermissionChangesAllowed(session, objectId))
			{
				ids.add(objectId);
			}
			else
			{
				addToReadOnlyObjects(job, objectId);
			}
		}
				
		return ids;
	}



	/**
	 * This method is used by saveChanges() to update all permission attributes
	 * of selected objects, if the selected objects belong to different ACLs
	 *
	 * @param session DFC session.
	 * @param job Job object used to report progress and read-only objects.
	 * @return the errors raised while applying the changes.
	 */
	private List<IDfException> applyChangesToMultipleOrigAcls (IDfSession session, Job job)
	{
		List<IDfException> errs = new ArrayList<IDfException>();
		String aclId = null;
		
		try
		{
			List<String> modifiableIds = getModifiableObjectIds(session, job);
			for (int i=0; modifiableIds != null && i < modifiableIds.size(); i++)
			{
				String objectId = modifiableIds.get(i);

				String origAclId = getOriginalAclId (objectId);
				aclId = origAclId;

				// Every origAclId found here came from initAcls, so the working set for it exists.
				PermissionsWorkingSet workingSet = (PermissionsWorkingSet) m_uniquePermissions.get(origAclId);

				try
				{
					//REVOKE ACCESSORS FROM WORKING SET
					revokePermits (workingSet);
					//REVOKE AND GRANT/DENY PERMITS
					applyPermissionChanges(session, origAclId, aclId, workingSet, objectId);
				}
				catch (DfException dfe)
				{
					errs.add(dfe);

					// revert changes for those failed items.
					try
					{
						revertChanges (session, objectId);
					}
					catch (DfException dfe2)
					{
						errs.add(dfe2);
					}

					addToReadOnlyObjects (job, objectId);
				}

				updateJobStatus (job, i, modifiableIds.size());
			}
		}
		catch (DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}

		return errs;
	}



	/**
	 * Removes all permits of the accessors to revoke from the working set.
	 *
	 * @param workingSet
	 */
	private void revokePermits (PermissionsWorkingSet workingSet)
	{
		// revoke the necessary permits from the working set
		for(int i=0; i < m_accessorsToRevoke.size(); i++)
		{
			// Removes every permit held by the accessor, whatever its type.
			Collection<Permit> permitsToRemove = workingSet.getPermitsByName(m_accessorsToRevoke.get(i));
			workingSet.removeAll(permitsToRemove);
		}
	}

	private void updateJobStatus (Job job, int totalProcessed, int totalObjects)
	{
		// Progress is reported only to a MultiObjectsJob. For any other job, or null, this does
		// nothing.
		if (job != null && job instanceof MultiObjectsJob)
		{
			((MultiObjectsJob) job).updateJobProgress (totalProcessed, totalObjects);
		}
	}



	/**
	 * This method is used to revert changes of the objectIds.
	 *
	 * @param session DFC Session
	 * @param objectId Selected object ids
	 * @throws DfException throws DfException.
	 */
	private void revertChanges (IDfSession session, String objectId) throws DfException
	{
		IDfId oid = new DfId(objectId);
		IDfSysObject sysobj = (IDfSysObject) session.getObject(oid);
		sysobj.revert();
	}


	/**
	 * This method is used to apply the same aclid to a sysobject with given objectId.
	 *
	 * @param session DFC Session
	 * @param objectId Object of DFC object to be applied.
	 * @param aclId ACL ID for the object to be assigned to.
	 * @throws DfException throws DfException.
	 */
	private void applyAcl (IDfSession session, String objectId, String aclId) throws DfException
	{
		IDfId oid = new DfId(objectId);
		IDfSysObject sysobj = (IDfSysObject) session.getObject(oid);
		// saveLock is used rather than save, so the object stays locked after saving.
		sysobj.setACL ((IDfACL)session.getObject(new DfId(aclId)));
		sysobj.saveLock ();
	}


	/**
	 * This method checks if a user can change permissions of at least one of the objects.
	 *
	 * @param session DFC Session
	 * @param objectIds object ids to be checked
	 * @return true if the user can change permissions of at least one object
	 * @throws DfException
	 */
	private boolean canUserChangePermissions(IDfSession session, List<String> objectIds) throws DfException
	{
		boolean bResult = false;

		if (objectIds != null && objectIds.size() > 0)
		{
			//the check succeeds as soon as one of the selected sysobjects allows it
			for (int i = 0; i < objectIds.size() && (! bResult); i++)
			{
				bResult = canUserChangePermission(session, objectIds.get(i));
			}
		}

		return bResult;
	}


	/**
	 * This method checks if a user can change permissions of a sysobject.
	 *
	 * @param session DFC Session
	 * @param objectId object id to be checked
	 * @return true if the user can change permission of an object
	 * @throws DfException
	 */
	private boolean canUserChangePermission(IDfSession session, String objectId) throws DfException
	{
		boolean bResult = false;
		IDfSysObject object = (IDfSysObject) session.getObject(DfcUtils.getClientX().getId(objectId));
		String loginName = session.getLoginUserName();
		IDfUser user = session.getUser (loginName);

		// These refusals are checked first, so even the owner or a superuser cannot change a
		// reference, a frozen object or an object checked out by someone else.
		if (object.isReference() ||
			object.isFrozen() ||
			(object.isCheckedOut() && !object.isCheckedOutBy(loginName)))
		{
			bResult = false;
		}
		// write permit or the change-permit extended permission
		else if (object.getPermit() >= IDfACL.DF_PERMIT_WRITE ||
				((object.getXPermit(loginName) & IDfACL.DF_XPERMIT_CHANGE_PERMIT) == IDfACL.DF_XPERMIT_CHANGE_PERMIT))
		{
			bResult = true;
		}
		else if (object.getOwnerName().equals(loginName) || user.isSuperUser())
		{
			bResult = true;
		}

		return bResult;
	}



	/**
	 * This method checks whether if an user can manipulate with the extended permission
	 * of at least one of the objects
	 * @param session DFC Session
	 * @param objectIds
	 * @throws DfException
	 */
	private boolean canUserChangeExtendedPermissions(IDfSession session, List<String> objectIds) throws DfException
	{
		boolean bResult = false;

		if (objectIds != null && objectIds.size() > 0)
		{
			//the check succeeds as soon as one of the selected sysobjects allows it
			for (int i = 0; i < objectIds.size() && !bResult; i++)
			{
				bResult = canUserChangeExtendedPermission(session, objectIds.get(i));
			}
		}

		return bResult;
	}



	/**
	 * This method checks whether if an user can manipulate with the object extended permission
	 * @param session DFC Session
	 * @param objectId
	 * @throws DfException
	 */
	private boolean canUserChangeExtendedPermission(IDfSession session, String objectId) throws DfException
	{
		boolean bResult = false;

		// Only the owner or a superuser may change extended permits.
		bResult = isSuperUserOrOwner(session, objectId);

		return bResult;
	}



	private boolean isSuperUserOrOwner(IDfSession session, String objectId) throws DfException
	{
		boolean bResult = false;

		IDfSysObject object = (IDfSysObject) session.getObject(DfcUtils.getClientX().getId(objectId));
		String loginName = session.getLoginUserName();
		IDfUser user = session.getUser (loginName);

		if (loginName.equals(object.getOwnerName()) || user.isSuperUser())
		{
			bResult = true;
		}

		return bResult;

	}



	/**
	 * This method is used by saveChanges() to update all permission attributes
	 * of the selected object, setting the new ACL first if it differs from the original one
	 *
	 * @param session DFC session.
	 * @param newAclId The new aclId which will be applied to the object.
	 * @param origAclId The original aclId belongs to the object.
	 * @param workingSet The working set of permissions.
	 * @throws DfException throws a Dfexception.
	 */
	private void applyPermissionChanges(IDfSession session,
										String origAclId,
										String newAclId,
										PermissionsWorkingSet workingSet,
										String objectId) throws DfException

	{
		boolean bTheObjectIsChanged = false;
		IDfSysObject sysobj = (IDfSysObject) session.getObject(new DfId(objectId));
		IDfACL acl = (IDfACL)session.getObject(new DfId(newAclId));

		// The cached answer covers the whole selection: it is true if the user may do this on any
		// one object, not necessarily on this one.
		boolean bCanUserChangeExtPermit = canUserChangeExtendedPermissions (session);

		//Only change its ACL if they are different
		if (! origAclId.equals(newAclId))
		{
			sysobj.setACL(acl);
			bTheObjectIsChanged = true;
		}

		//Revoke and Grant working set permits
		Iterator revokeit = workingSet.getPermitsToRevoke().iterator();
		Iterator grantit = workingSet.getPermitsToGrant().iterator();

		while (revokeit.hasNext())
		{
			Permit permit = (Permit) revokeit.next();
			boolean shouldRevoke = true;

			if (permit.getPermitType().equals(  IDfPermit.DF_ACCESS_PERMIT_STR ))
			{
				Collection permits = workingSet.getPermitsByTypeandName(IDfPermit.DF_ACCESS_PERMIT_STR,  permit.getAccessorName());
				// If the working set still holds an access permit for this accessor, the revoke is
				// skipped, since the grant below replaces the basic permission.
				if  (permits !=  null  &&  permits.size()  > 0)
				{
					if (Trace.PERMISSIONS)
					{
						Trace.println("No Need to revoke Basic Permission. " +
								"Grant will override Basic permission for accessor : " + permit.getAccessorName());
					}

					shouldRevoke = false;
				}
			}

			// Extended permits the user may not change are skipped without an error, so the rest
			// of the save still goes ahead.
			if (!bCanUserChangeExtPermit &&
				(permit.getPermitType().equals(IDfPermit.DF_EXTENDED_PERMIT_STR) ||
				 permit.getPermitType().equals(IDfPermit.DF_EXTENDED_RESTRICTION_STR)))
			{
				shouldRevoke = false;
				if (Trace.PERMISSIONS)
				{
					Trace.println("User can not Revoke Extended Permission on this object." +
					 			" Revoke call ignored.");
				}

			}

			if(shouldRevoke)
			{
				sysobj.revokePermit(permit.getIdfPermit());
				bTheObjectIsChanged = true;
			}
		}

		while (grantit.hasNext())
		{
			Permit permit = (Permit) grantit.next();
			boolean shouldGrant = true;

			if (!bCanUserChangeExtPermit &&
				(permit.getPermitType().equals(IDfPermit.DF_EXTENDED_PERMIT_STR) ||
				 permit.getPermitType().equals(IDfPermit.DF_EXTENDED_RESTRICTION_STR)))
			{
				shouldGrant = false;
				if (Trace.PERMISSIONS)
				{
					Trace.println("User can not Grant Extended permissions on this object." +
								" Grant call ignored.");
				}
			}

			if(shouldGrant)
			{
				sysobj.grantPermit(permit.getIdfPermit());
				bTheObjectIsChanged = true;

				// This runs after each grant. For a new accessor it removes the implicit extended
				// permits that were not explicitly requested.
				revokeImplicitExtendedPermits(workingSet, permit, sysobj);
			}
		}

		//Publish the changes if the object has been changed
		if (bTheObjectIsChanged)
		{
			String objId = sysobj.getObjectId().getId();
			if(FolderUtil.isFolderType(objId))
			{
				// A folder's permissions may be cached, so the cache is cleared before saving.
				FolderUtil.clearFolderCache();
			}
			sysobj.saveLock();
		}
	}



	/**
	 * Clear permissions from the working set
	 *
	 * @param sPermitPredicate
	 * @param accessorName
	 * @param workingSet
	 */
	private void clearPermissions(String sPermitPredicate, String accessorName, PermissionsWorkingSet workingSet)
	{

		// Clearing an access permit also clears the accessor's extended permits. Clearing an
		// access restriction also clears the extended restrictions. Any other type clears only
		// permits of that exact type.
		if (IDfPermit.DF_ACCESS_PERMIT_STR.equals(sPermitPredicate))
		{
			//When clearing access permit, also clear extended permit.
			// clear any IDfPermit.DF_ACCESS_PERMIT_STR by accessorName
			Collection<Permit> accessPermits =
				workingSet.getPermitsByTypeandName(IDfPermit.DF_ACCESS_PERMIT_STR, accessorName);
			workingSet.removeAll(accessPermits);

			//clear IDfPermit.DF_EXTENDED_PERMIT_STR by accessorName
			Collection<Permit> extPermits =
				workingSet.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, accessorName);
			workingSet.removeAll(extPermits);

		}
		else if (IDfPermit.DF_ACCESS_RESTRICTION_STR.equals(sPermitPredicate))
		{
			//When clearing access restriction, also clear extended restriction
			// clear any IDfPermit.DF_ACCESS_RESTRICTION_STR by accessorName
			Collection<Permit> accessRestrictions =
				workingSet.getPermitsByTypeandName(IDfPermit.DF_ACCESS_RESTRICTION_STR, accessorName);
			workingSet.removeAll(accessRestrictions);

			//clear IDfPermit.DF_EXTENDED_RESTRICTION_STR by accessorName
			Collection<Permit> extRestrictions =
				workingSet.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_RESTRICTION_STR, accessorName);
			workingSet.removeAll(extRestrictions);

		}
		else
		{
			Collection<Permit> permits =
				workingSet.getPermitsByTypeandName(sPermitPredicate, accessorName);
			workingSet.removeAll( permits );
		}
	}


	private void addToReadOnlyObjects(Job job, String objectId) {

		// instanceof is false for null, so a null job is ignored.
		if (job  instanceof MultiObjectsJob)
		{
			MultiObjectsJob multiObjectsJob = (MultiObjectsJob) job;
			multiObjectsJob.addReadOnlyObjectId(DfcUtils.getClientX().getId(objectId));
		}
	}


	/**
	 * Get original acl id.
	 * @param objectId
	 * @return the original acl id, or an empty string if the object is unknown
	 */
	private String getOriginalAclId(String objectId)
	{
		String sAclId = "";
		// Uses the first match, so a duplicated object id always maps to the ACL of its first
		// position. An unknown id yields an empty string.
		int index = m_objectIds.indexOf (objectId);

		if (index != -1)
		{
			sAclId = (String) m_origAclIds.get(index);
		}

		return sAclId;
	}



	private boolean isSavePermissionChangesAllowed (IDfSession session,
													String objectId)
		throws DfException
	{
		boolean bEnable = false;

		// A single selected object skips the per-object check and is always treated as modifiable.
		if (m_objectIds.size() > 1)
		{
			bEnable = canUserChangePermission(session, objectId);
		}
		else
		{
			bEnable = true;
		}

		return bEnable;
	}



	/**
	 * Revokes the implicit CHANGE_LOCATION and EXECUTE_PROC extended permits of a
	 * new accessor unless they were explicitly added to the working set
	 * @param workingSet
	 * @param permit
	 * @param sysobj
	 * @throws DfException
	 */
	private static void revokeImplicitExtendedPermits(
													  PermissionsWorkingSet	workingSet,
													  Permit permit,
													  IDfSysObject sysobj) throws DfException
	{

		String accessorName = permit.getAccessorName();

		// Existing accessors keep their current extended permits. Only a new accessor loses
		// CHANGE_LOCATION and EXECUTE_PROC.
		if (workingSet.isNewAccessor(accessorName) )
		{
			// revoke change location
			Permit ep1 = new Permit(IDfPermit.DF_EXTENDED_PERMIT_STR,
					accessorName,
					"CHANGE_LOCATION",
					permit.getAccessorDisplayName());

			if ((!workingSet.containsNewPermit(ep1)) )
			{
				sysobj.revokePermit(ep1.getIdfPermit());
			}

			// revoke execute proc
			Permit ep2 = new Permit(IDfPermit.DF_EXTENDED_PERMIT_STR,
					accessorName,
					"EXECUTE_PROC",
					permit.getAccessorDisplayName());

			if ((!workingSet.containsNewPermit(ep2) ))
			{
				sysobj.revokePermit(ep2.getIdfPermit());
			}
		}
	}


	/*	List of sysobject ids.  */
	private List<String>								m_objectIds				= null;
	/*	List of acl ids.  */
	private List<String>								m_origAclIds			= null;
	/*	Working set of permissions per unique acl id.  */
	private Map<String, PermissionsWorkingSet>									m_uniquePermissions				= null;
	/*	List of accessor names to be revoked. */
	private List<String>								m_accessorsToRevoke	= new ArrayList<String>();

	/**
	 * Stays null until changeAclId is called. While null, each object is saved under its own
	 * original ACL.
	 */
	private String										m_newAclId				= null;
	/*	Flag indicating whether if there is any changes applied to the working set of permissions.  */
	private boolean										m_hasChanges			= false;
	/* flag to indicate whether if an user can manipulate with extended permissions on this object.*/
	private Boolean										m_bCanUserChangeExtPermit = null;
}
