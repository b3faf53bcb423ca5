/*
 * Walks the node trees of checkout, checkin and cancel-checkout operations and, for each node that
 * has an object id, asks a VdmStore to resync every virtual document it holds against that id with
 * an event-specific trigger code. The checkout and checkin walks handle a node before its
 * children. The cancel-checkout walk handles the children first, then reverts and resyncs the
 * node. Children are always visited from the last index to the first. Every public resync funnels
 * into one private method that rejects a null store, and VdmStore itself ignores a DfException
 * from any single tree.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCancelCheckoutNode;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.web.common.WrapperRuntimeException;

/**
 * Used to resync vdms across different instances (ie the vdmstore is not an application
 * wide singleton, so we need to walk to the vdm trees of different users to do notifications
 */

public class VdmStoreResyncUtil
{
  public VdmStoreResyncUtil()
  {
  }

  /**
   * Recurses depth-first, resyncing each node with trigger code 3 before its children. A node
   * whose id is null is skipped together with its whole subtree.
   */
  public static void resyncNodes(VdmStore vdmstore, IDfSession session, IDfCheckoutNode node) throws DfException{
    //resync up to the docbase
    IDfId id = node.getObjectId();
    if(id != null)
    {
      VdmStoreResyncUtil.resyncOnCheckout(vdmstore, session, id.getId());
      IDfList children = node.getChildren();
      // Counts down from getCount()-1, so three children are visited at indexes 2, 1, 0. An empty
      // list runs no iterations.
      for(int i=children.getCount()-1; i >= 0; i--){
        IDfCheckoutNode child = (IDfCheckoutNode) children.get(i);
        VdmStoreResyncUtil.resyncNodes(vdmstore, session, child);
      }
    }

  }

  public static void resyncOnCheckout(VdmStore vdmstore, IDfSession session, String rootObjectKey)
  {
    VdmStoreResyncUtil.resync(vdmstore, session, rootObjectKey, 3);
  }

  public static void resyncNodes(VdmStore vdmstore, IDfSession session, IDfCheckinNode node) throws DfException{
    IDfId id = node.getObjectId();
    if(id != null)
    {
      //resync up to the docbase
      VdmStoreResyncUtil.resyncOnCheckin(vdmstore, session, id.getId());
      IDfList children = node.getChildren();
      for(int i=children.getCount()-1; i >= 0; i--){
        IDfCheckinNode child = (IDfCheckinNode) children.get(i);
        VdmStoreResyncUtil.resyncNodes(vdmstore, session, child);
      }
    }
    ;
  }

  public static void resyncOnCheckin(VdmStore vdmstore, IDfSession session, String rootObjectKey)
  {
    VdmStoreResyncUtil.resync(vdmstore, session, rootObjectKey, 1);
  }

  /**
   * Reverses the parent-first order of the other two walks. Leaves are reverted and resynced
   * before the objects above them.
   */
  public static void resyncNodes(VdmStore vdmstore, IDfSession session, IDfCancelCheckoutNode node) throws DfException{
    IDfId id = node.getObjectId();
    if(id != null)
    {
      //resync down to the leaves
      IDfList children = node.getChildren();
      for(int i=children.getCount()-1; i >= 0; i--){
        IDfCancelCheckoutNode child = (IDfCancelCheckoutNode) children.get(i);
        VdmStoreResyncUtil.resyncNodes(vdmstore, session, child);
      }
      //resync up to the docbase
      VdmStoreResyncUtil.resyncOnCancelCheckout(vdmstore, session, id.getId());
    }
    ;
  }

  /**
   * Reverts the object only when it is a sysobject that is no longer checked out, then resyncs
   * with trigger code 1. A DfException from the check or the revert becomes a
   * WrapperRuntimeException, and the resync is then skipped.
   */
  public static void resyncOnCancelCheckout(VdmStore vdmstore, IDfSession session, String rootObjectKey)
  {
    //need to revert if applicable
    IDfPersistentObject rootObject = null;
    try{
      IDfId id = new DfId(rootObjectKey);
    try{
      // A failed lookup leaves rootObject null, which skips the revert and goes straight to the resync.
      rootObject = session.getObject(id);
    } catch (DfException dfe){
    }

    if(rootObject != null && rootObject instanceof IDfSysObject){
      IDfSysObject sysObj = (IDfSysObject)rootObject;
      if(!sysObj.isCheckedOut()){
        sysObj.revert();
      }
    }
  } catch (DfException dfe){
    throw new WrapperRuntimeException("Failure to revert changes on document", dfe);
  }
    VdmStoreResyncUtil.resync(vdmstore, session, rootObjectKey, 1);

  }

  public static void resyncOnDelete(VdmStore vdmstore, IDfSession session, String rootObjectKey)
  {
    VdmStoreResyncUtil.resync(vdmstore, session, rootObjectKey, 1);
  }

  /**
   * Every public resync path ends here. A null store throws IllegalStateException before any tree
   * is touched.
   */
  private static void resync(VdmStore vdmstore, IDfSession session, String rootObjectKey, int triggerCode)
  {
    if(vdmstore == null)
    throw new IllegalStateException("vdm store must be initialized");
    vdmstore.resync(session, rootObjectKey, triggerCode);
  }
}
