package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfOperationInternal;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.records.util.AssemblyUtil;
import com.seldevia.records.util.RecordUtil;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.ServiceProcessorSupport;
import com.seldevia.web.formext.docbase.AssemblyStore;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base processor for service processors
 *
 */
abstract class BaseProcessor extends ServiceProcessorSupport
{
    /**
     * Virtual document store
     */
    private VdmStore m_vdmStore;

    /**
     * Assemblies store
     */
    private AssemblyStore m_assemblyStore;

    /**
     * Tells if broken bindings should be included in the DFC
     * virtual documents
     */
    private boolean m_includeBrokenBindings;
    
    /**
     * Object Id on remote repository
     */
    private String m_remoteId = null;

    /**
     * Gets the operation node associated with this processor's package item.
     */
    protected IDfOperationNode getDfOperationNode() throws  ContentTransferException, DfException
    {
        IDfOperationNode node = null;
        IServiceOperation operation = getOperation();

        if(operation != null)
        {
            // The node lookup needs the internal DFC operation view; with no operation the result
            // is null.
            IDfOperationInternal opInt = (IDfOperationInternal) operation.getDfOperation();
            node = opInt.getNode(getDfPackageItem());
        }
        
        return node;
    }

    /**
     * Is the current package item a part of the node passed? Subclasses
     * compare the object ids.
     */

    protected boolean isCorrespondingOperationNode(IDfOperationNode node) throws DfException, ContentTransferException
    {
      // The base class never matches a node; subclasses override this to compare ids.
      return false;
    }

	/**
	 * Gets the package item corresponding to this processor. This method
	 * iterates on the items in the package searching for the matching one.
	 * 
	 * @return {@link IDfContentPackageItem} this processor's item
	 * @throws ContentTransferException
	 */
	protected IDfContentPackageItem getDfPackageItem()
			throws ContentTransferException {

      IDfContentPackageItem result = null;

      // Nothing to do if there is no package defined
      IDfContentPackage pkg = getDfPackage();
      // Returns null when there is no package or no item matches; callers must handle both.
      if (pkg != null) {
        // Iterate on the package items
        for (IDfEnumeration enumeration = pkg.getItems(); enumeration
            .hasMoreElements();) {

          IDfContentPackageItem item = (IDfContentPackageItem) enumeration
              .nextElement();

          // If this item has matching object ids then we found that we are
          // looking for
          if (isCorrespondingPackageItem(item)) {
            result = item;
            // Only the first matching item is returned, even if several match.
            break;
          }
        }
      }

      return result;
    }

	/**
	 * Indicates if the given item corresponds to this processor
	 * 
	 * @param item
	 *            {@link IDfContentPackageItem} to be tested
	 * @return <code>true</code> if the given item has the same object Id of
	 *         this processor, or <code>false</code> otherwise
	 */
	protected abstract boolean isCorrespondingPackageItem(
			IDfContentPackageItem item);

    /**
     * Gets the virtual document from the object store
     */
    IDfVirtualDocument getAsVirtualDoc(IDfSession sess, String objectId) throws DfException
    {
        if (m_vdmStore == null)
        {
            // setVdmStore must be called first; this also loads the broken-binding preference used
            // below.
            throw new IllegalStateException("vdm store must be initialized");
        }
        IDfVirtualDocument vdoc = m_vdmStore.get(sess, objectId, true);
        // Only touched when it differs, so a cached document is not changed needlessly.
        if(vdoc.getIncludeBrokenBindings()!=m_includeBrokenBindings)
            vdoc.setIncludeBrokenBindings(m_includeBrokenBindings);

        return vdoc;
    }

    /**
     * Gets the assembly document from the assembly store
     */
    IDfVirtualDocument getAsAssemblyDoc(IDfSession sess, String objectId) throws DfException
    {
        if (m_assemblyStore == null)
        {
            // The binding preference comes from setVdmStore, not setAssemblyStore, so both setters
            // are needed for the right value.
            throw new IllegalStateException("assembly store must be initialized");
        }
        IDfVirtualDocument vdoc = m_assemblyStore.get(sess, objectId, true);
        if(vdoc.getIncludeBrokenBindings()!=m_includeBrokenBindings)
            vdoc.setIncludeBrokenBindings(m_includeBrokenBindings);

        return vdoc;
    }

    /**
     * Sets the vdm store to be used
     */
    void setVdmStore(VdmStore store)
    {
        m_vdmStore = store;
        m_includeBrokenBindings = VdmUtil.getIncludeBrokenBindingPreference();
    }

    /**
     * Gets the vdm store associated
     */
    VdmStore getVdmStore()
    {
        return m_vdmStore;
    }

    /**
     * Sets the assembly store to be used
     */
    void setAssemblyStore(AssemblyStore store)
    {
        m_assemblyStore = store;
    }

    /**
     * Gets the assembly store associated
     */
    AssemblyStore getAssemblyStore()
    {
        return m_assemblyStore;
    }
    
    /**
     * Retrieves the object's id on the remote repository, caching it once found.
     * @param objId
     * @return
     * @throws ContentTransferException
     */
    String getRemoteObjectId(String objId) throws ContentTransferException {
      // The first non-null lookup is cached for the life of the processor, and later calls return
      // it whatever id they pass.
      if (m_remoteId == null && objId != null) {
        try {
          // Any DFC failure here, such as the object not being found, is wrapped as a content
          // transfer error.
          m_remoteId = ((IDfSysObject) getContext().getDfSession().getObject(new DfId(objId))).getRemoteId().getId();
        } catch (DfException dfe) {
          throw new ContentTransferException(dfe); 
        }
      }
      return m_remoteId;
    }

    /**
     * Retrieve an IDfList current versions child ids of an assembly document.
     *
     * @param sess    The active IDfSession.
     * @param docId   The id of the assembly document for which the children ids are to be retrieved.
     * @return        An IDfList of ids, empty if specified document is not formal or is not an assembly.
     * @throws DfException on DFC error
     */
    IDfList getChildrenIdsFromAssemblyDoc(IDfSession sess, String docId) throws DfException
    {
        IDfSysObject assemblyDoc = (IDfSysObject)sess.getObject(new DfId(docId));
        return getChildrenIdsFromAssemblyDoc(assemblyDoc);
    }

    /**
     * Retrieve an IDfList containing the current version component ids of an assembly document.
     *
     * @param assemblyDoc    The active assembly document for which the children ids are to be retrieved.
     * @return               An IDfList of Ids, empty if not formal or not an assembly.
     * @throws DfException on DFC error
     */
    IDfList getChildrenIdsFromAssemblyDoc(IDfSysObject assemblyDoc) throws DfException
    {
        IDfList currentVersionChildIdsList = new DfList();
        // Non-formal records yield an empty list, not an error.
        if (!RecordUtil.isFormalRecord(assemblyDoc))
          return currentVersionChildIdsList;

        // retrieve the "assembled_from_id" property
        IDfId assembledFromId = assemblyDoc.getAssembledFromId();

        // An assembly with no valid source id also yields an empty list.
        if ( assembledFromId.isObjectId() )
        {
            // verify it is assembly doc
            IDfSysObject vdocDSO = (IDfSysObject)assemblyDoc.getSession().getObject(assembledFromId);
            if ( vdocDSO.isVirtualDocument() )
            {
                List currentVersionChildIds = getAssemblyCurrentVersionChildrenIds(assemblyDoc);
                // The source virtual document is excluded so only its components stay; ids are
                // compared by their string form.
                for (Iterator iter = currentVersionChildIds.iterator(); iter.hasNext(); ) {
                    IDfId curChildId = (IDfId)iter.next();
                    if (!curChildId.getId().equals(assembledFromId.getId()))
                        currentVersionChildIdsList.appendId(curChildId);
                }
            }
        }

        return currentVersionChildIdsList;
    }

    List getAssemblyCurrentVersionChildrenIds(IDfSysObject assemblyDoc) throws DfException
    {
      IDfSession session =  assemblyDoc.getSession();
      List childIds = AssemblyUtil.getChildrenIdsFromAssembly(session, assemblyDoc.getObjectId());

      return getCurrentVersionChildrenIds(session, childIds);
    }

    private List getCurrentVersionChildrenIds(IDfSession session, List childIds) throws DfException
    {
      List result = new ArrayList();
      for (Iterator iter = childIds.iterator(); iter.hasNext();) {
          IDfId objectId = (IDfId)iter.next();
          // Children that are not the current version are skipped, so the result may be shorter
          // than the assembly.
          if (AssemblyUtil.isCurrentVersion(session, objectId))
            result.add(objectId);
      }
      return result;
    }
}
