package com.seldevia.webcomponent.library.permissions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfException;
import com.seldevia.job.Job;

import java.util.Collection;
import java.util.List;

/**
 * A service that collects permit, revoke and ACL changes for one or more ACLs and commits them in
 * saveChanges.
 */
public interface IPermissionsService
{
   /**
    * Initializes the service.
    *
    * @param session current session to server.
    * @param listAclIds a list of ACL identifiers
    */
   void init(IDfSession session, List<String> listAclIds) throws DfException;

   /**
    * Gets a list of ACL identifiers associated with the permissions service.
    *
    * @return List a list of ACL identifiers
    */
   List<String> getAclIds();

   /**
    * Determines whether current ACL identifiers have more that one element.
    *
    * @return boolean true if more than one ACL id's
    * false if no ACL ids or one element only
    */
   boolean hasMultipleAcls();

   /**
    * Determines whether contains valid ACLs.
    *
    * @return boolean
    */
   boolean hasValidAcls();

   /**
    * Determines if server commit is needed, either
    * to save Acl changes, revoke changes,
    * or update descriptions.
    *
    * @return boolean true if changes exist,
    * false if no changes have been made
    */
   boolean hasChanges();

   /**
    * Indicates whether the specified user can change permissions.
    *
    * @param session current session to server
    * @return boolean
    * @throws DfException
    */
   boolean canUserChangePermissions(IDfSession session) throws DfException;

   /**
    * Indicates whether the specified user can change extended permissions.
    *
    * @param session current session to server
    * @return boolean
    * @throws DfException
    */
   boolean canUserChangeExtendedPermissions(IDfSession session) throws DfException;

   /**
    * Changes one ACL id to a different ACL id that has
    * the same user permissions.
    *
    * @param session   current session to server.
    * @param sAclId the replacement ACL identifier
    */
   void changeAclId(IDfSession session, String sAclId) throws DfException;

   /**
    * Returns a collection of permission sets.
    * Each permission set object wraps a working
    * ACL object and a list of permissions.
    *
    * @return Collection a collection of working sets
    */
   Collection<PermissionsWorkingSet> getPermissionsWorkingSets();

   /**
    * Adds a permit.
    *
    * @param objPermit new permit to add
    */
   void addPermit(Permit objPermit);


   /**
    * Adds permits to the service.
    * @param collPermit - new permits to add
    */
   void addAllPermits(Collection collPermit);

   /**
    * Removes permits from the service
    * @param collPermit - permits to remove
    */
   void removeAllPermits(Collection collPermit);
   
   /**
    * Returns the collection containing new access permits.
    *
    * @return Collection the collection of new permits
    */
   Collection getNewAccessPermits();

   /**
    * Gets list of all accessors to be revoked.
    *
    * @return List list of accessors to be revoked
    */
   List<String> getAccessorsToRevoke();

   /**
    * Sets an accessor to revoke.
    * Revokes all permissions for given
    * accessor from each ACL being changed.
    *
    * @param sAccessorName name of accessor
    */
   void addToRevokeList(String sAccessorName);

   /**
    * Undoes an accessor that was marked for deletion.
    *
    * @param sAccessorName name of accessor to permit again
    */
   void removeFromRevokeList(String sAccessorName);

   /**
    * Clears permission from immediate working set.
    *
    * @param sPermitAccessorName name of accessor to clear permission for
    * @param sPermitName name of the permission to clear
    */
   void clearPermit(String sPermitAccessorName, String sPermitName);

   /**
    * Saves changes to server.
    *
    * @param session current session to server
    * @param job job reporting the progress
    * @return List a list of exceptions that occurred, or null if no exceptions
    */
   List<IDfException> saveChanges(IDfSession session, Job job);
}
