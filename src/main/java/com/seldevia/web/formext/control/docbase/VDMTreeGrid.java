/*
 * Shows a virtual document or assembly as a flattened, expandable tree inside a datagrid.
 * buildVDMresultSet picks the node to root at and builds VDMNode objects down to the expand depth,
 * registering each by node id in m_hashNodes. It then walks the expanded nodes depth-first into a
 * VDMResultSet, which fetches attribute rows with batched queries, one group per docbase. The
 * cached tree m_dfVirtualDocumentTree is state shared by every step: it comes from
 * preprocessVDMResultSet or from VdmStore/AssemblyStore, and nodes with no query result are
 * removed from it. resync briefly swaps the VDM id and the depth for one rebuild, then restores
 * them.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.DFCQueryDataHandler;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.docbase.AssemblyStore;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 This control provides a tree view of a VDM allowing expansion
 and collapse of virtual nodes.
 */
public class VDMTreeGrid extends Datagrid
{
  /**
   * The VDMNode state values. VDMNode and walkVisibleChildNodes use the literals 0, 1 and 2
   * directly, so a change here must be matched there.
   */
  public static final int NODE_NOCHILDREN = 0;
  public static final int NODE_COLLAPSED = 1;
  public static final int NODE_EXPANDED = 2;
  /**
   * Object id of the VDM shown. buildVDMresultSet first looks it up in m_hashNodes before deciding
   * which node to root at.
   */
  private String m_strVdmId = null;
  /**
   * Used as the root node id only when no node is registered under m_strVdmId and the cached
   * tree's node with this id refers to the object m_strVdmId.
   */
  private String m_strVdmNodeId = null;
  private String m_strAttrs = null;
  /**
   * Passed to VDMNode.getData. With 1, the root's children are loaded but not their children. With
   * 2, the children of each virtual child are loaded as well.
   */
  private int m_iExpandDepth = 1;
  private boolean m_bShowRoot = true;
  /**
   * Chooses AssemblyStore instead of VdmStore when createVDMRootNode has to load the tree.
   */
  private boolean m_useAssembly = false;
  private VDMNode m_rootNode = null;
  /**
   * resync compares chronicle ids against this object and uses it as the root for rebuilds deeper
   * than one level.
   */
  private String m_strStartingVMDObjectId = null;
  /**
   * Cached tree that node creation, node-id lookups and node removal all work on. Clearing it
   * makes createVDMRootNode reload it from a store.
   */
  private IDfVirtualDocument m_dfVirtualDocumentTree = null;
  /**
   * Built lazily by getColumnArray and reset by setAttributeList. Its last entry is always
   * "node_id".
   */
  private String[] m_columns = null;
  /**
   * Names from m_strAttrs that are not in STANDARD_ATTRS. They are left out of the select list and
   * handed to DFCQueryDataHandler separately.
   */
  private String[] m_customColumns = null;
  /**
   * Set by setVdmId and cleared once buildVDMresultSet has created the nodes.
   */
  private boolean m_bVdmIdChanged = false;
  /**
   * Maps each node id to its VDMNode. It is created lazily in createVDMnodes, and resync and
   * populateResultSetData remove entries from it.
   */
  private HashMap m_hashNodes = null;
  private boolean m_bDataHandlerInitBindCalled = false;
  private boolean m_bRefreshNeeded = false;
  private static final String VDM_SELECT = "select ";
  /**
   * The same list appears literally in getColumnArray, so every query selects these columns
   * whatever the attribute list holds.
   */
  private static final String VDM_ATTRS = "r_object_id,object_name,r_lock_owner,r_object_type,a_content_type,r_link_cnt,r_is_virtual_doc,i_is_reference,i_is_replica,r_policy_id";
  /**
   * Names that never count as custom attributes, even when they are listed in the attribute list.
   */
  private static final String[] STANDARD_ATTRS = { "r_object_id", "object_name", "r_lock_owner", "r_object_type", "a_content_type", "r_link_cnt", "r_is_virtual_doc", "i_is_reference", "i_is_replica", "r_policy_id", "owner_name", "r_content_size", "r_assembled_from_id", "r_has_frzn_assembly", "a_compound_architecture", "r_modify_date", "r_creator_name", "r_version_label", "r_modifier", "title", "r_creation_date", "group_name", "r_access_date", "authors" };
  private static final String VDM_FROM = " from dm_sysobject(all) where";
  /**
   * Matches the literal that getColumnArray puts in the last column.
   */
  private static final String NODEID = "node_id";

  /**
   Specifies the object ID of the VDM or Assembly root.
   Assemblies are supported as well as VDMs.
   @param strVdmId -  object id of the vdm or assembly root
   */
  public void setVdmId(String strVdmId)
  {
    // The flag is set on the first call and whenever the id differs, including when a non-null id
    // is replaced by null. Setting the same id again clears it.
    if ((this.m_strVdmId == null) || (!this.m_strVdmId.equals(strVdmId)))
      this.m_bVdmIdChanged = true;
    else
      this.m_bVdmIdChanged = false;
    this.m_strVdmId = strVdmId;
  }

  /**
   @return String Returns the object ID of the current vdmID object set.
   */
  public String getVdmId()
  {
    return this.m_strVdmId;
  }

  /**
   Sets the node ID of the initial VDM to expand.
   @param strVdmNodeId -  node id of the vdm or assembly root to expand
   */
  public void setVdmNodeId(String strVdmNodeId)
  {
    this.m_strVdmNodeId = strVdmNodeId;
  }

  /**
   The depth to which the tree should be expanded to.
   Default is 1.
   @param iExpandDepth -  number of levels to expand
   */
  public void setExpandDepth(int iExpandDepth)
  {
    this.m_iExpandDepth = iExpandDepth;
  }

  /**
   The depth to which the tree should be expanded to.
   @return int the number of levels expanded by this VDMTree.
   */
  public int getExpandDepth()
  {
    return this.m_iExpandDepth;
  }

  /**
   Setting this property to true causes the root node to be shown.
   Default is true.
   @param bShowRoot
   */
  public void setShowRoot(boolean bShowRoot)
  {
    this.m_bShowRoot = bShowRoot;
  }

  /**
   @return boolean Returns true if the root node is shown.
   */
  public boolean getShowRoot()
  {
    return this.m_bShowRoot;
  }

  /**
   Sets the flag which determines whether to use acquired assemblies or not.
   @param bUseAssembly
   */
  public void setUseAssembly(boolean bUseAssembly)
  {
    this.m_useAssembly = bUseAssembly;
  }

  /**
   Get the flag which determines whether to use acquired assemblies or not.
   @return boolean Returns true if using acquired assemblies.
   */
  public boolean getUseAssembly()
  {
    return this.m_useAssembly;
  }

  /**
  Rebuilds the tree data for the given VDM to the given depth.
  @param strVdmId -  object id of the vdm or assembly root
  @param iExpandDepth -  number of levels to resync.
  */
  public void resync(String strVdmId, int iExpandDepth)
  {
    if (Trace.VDMTREEGRID)
      Trace.println("VDMTreeGrid::resync strVdmId= " + strVdmId + ", nDepth=" + iExpandDepth);
    // Drops the root and all registered nodes, so the build below recreates them from scratch.
    this.m_rootNode = null;
    if (this.m_hashNodes != null)
      this.m_hashNodes.clear();

    // The caller's depth is saved so that the depth given here only applies to this one rebuild.
    int iSaveDepth = getExpandDepth();
    setExpandDepth(iExpandDepth);
    // At depth 1 the view is rooted at strVdmId only when it shares a chronicle id with the
    // starting object. Otherwise m_strVdmId keeps its current value. Any other depth rebuilds from
    // the starting object.
    if (iExpandDepth == 1)
    {
      IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
      IDfSession session = null;

      try
      {
        session = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        IDfSysObject dfSysObjectLink = (IDfSysObject)ObjectCacheUtil.getObject(session, strVdmId);
        IDfSysObject dfSysObjectForm = (IDfSysObject)ObjectCacheUtil.getObject(session, this.m_strStartingVMDObjectId);

        // Chronicle ids are compared case-insensitively.
        String strVdmOfInterestChronID = dfSysObjectLink.getChronicleId().toString();
        String strTopMostChronID = dfSysObjectForm.getChronicleId().toString();

        if ((strVdmOfInterestChronID != null) && (strTopMostChronID != null) && (strVdmOfInterestChronID.equalsIgnoreCase(strTopMostChronID)))
        {
          // Clearing the cached tree forces createVDMRootNode to reload it for the new root.
          this.m_dfVirtualDocumentTree = null;
          setVdmId(strVdmId);
        }
      }
      catch (DfException ex)
      {
        throw new WrapperRuntimeException("Error during resync()", ex);
      }
      finally
      {
        if (session != null)
          sessMgr.release(session);
      }
    }
    else
    {
      setVdmId(this.m_strStartingVMDObjectId);
    }

    // The fresh result set replaces the data provider's rows.
    ScrollableResultSet resultSet = buildVDMresultSet();
    getDataProvider().refresh(resultSet);

    // Whichever branch ran, m_strVdmId ends as strVdmId. setVdmId flags a change if the build used
    // another id.
    setVdmId(strVdmId);
    setExpandDepth(iSaveDepth);
  }

  /**
   Set the list of attribute names that will be fetched for the nodes.
   @param strAttrs Comma separated list of attribute names to fetch.
   */
  public void setAttributeList(String strAttrs)
  {
    this.m_strAttrs = strAttrs;
    // Clearing the cached columns makes getColumnArray recompute both the columns and the custom
    // columns on the next build.
    this.m_columns = null;
  }

  /**
   Get the VDMNode registered under the given id.
   @param strId The id the node is registered under
   */
  public VDMNode getNode(String strId)
  {
    VDMNode node = null;
    // Returns null before any build or when the id is unknown. Keys are node ids.
    if (this.m_hashNodes != null)
      node = (VDMNode)this.m_hashNodes.get(strId);
    return node;
  }

  /**
   Get the VDM Tree node id of the node registered under the given id. The node id is unique within
   the VDM tree.
   @param strId The id the node is registered under
   */
  public String getNodeId(String strId)
  {
    String strNodeId = null;
    VDMNode node = getNode(strId);
    if (node != null)
      strNodeId = node.getNodeId();
    return strNodeId;
  }

  /**
   Get a description of a VDM node's binding rule.
   @param form The web form that is using this component
   @param session The session in which the binding rule was determined
   @param dfVdmNode The VDM node whose binding rule we want to describe.
   */
  public static String getBindingRule(Form form, IDfSession session, IDfVirtualDocumentNode dfVdmNode)
  {
    try
    {
      String strName = null;
      String strVersion = null;
      // Four cases are possible: a root that is not from an assembly, a null binding, an empty
      // binding or an assembly node, and a fixed binding. For example, a non-root node with
      // binding "1.0" that is not from an assembly returns MSG_VDM_FIXED_TO with "1.0".
      String strBinding = dfVdmNode.getBinding();
      boolean bFromAssembly = dfVdmNode.isFromAssembly();

      if ((bFromAssembly == false) && (dfVdmNode.isRoot() == true))
        return form.getString("MSG_VDM_ROOT");
      else if (strBinding == null)
      {
        strVersion = dfVdmNode.getLateBindingValue();
        return form.getString("MSG_VDM_NONE_DEFAULT_TO", new Object[] { strVersion });
      }
      else if ((strBinding.equals("") == true) || (bFromAssembly == true))
      {
        strVersion = dfVdmNode.getLateBindingValue();
        IDfVirtualDocumentNode dfZNode = dfVdmNode;
        // Climbs toward the root, which is itself never checked. It looks for the nearest ancestor
        // that overrides late binding with a binding equal to this node's late-binding value (two
        // nulls count as equal).
        while (!dfZNode.isRoot())
        {
          if ((dfZNode.getOverrideLateBindingValue() == true) && (strVersion == null ? dfZNode.getBinding() == null : strVersion.equals(dfZNode.getBinding())))
          {
            // The ancestor's "ATTRVALUES" properties supply the object_name for the message.
            IDfProperties dfProps = (IDfProperties)dfZNode.getProperties().get("ATTRVALUES");
            strName = dfProps.getString("object_name");
            break;
          }

          dfZNode = dfZNode.getParent();
        }

        String sRCMName = "";
        // When no ancestor matched, the message reports the late-binding value as the default.
        if (strName == null)
          return form.getString("MSG_VDM_NONE_DEFAULT_TO", new Object[] { strVersion });


        return form.getString("MSG_VDM_SAME_AS", new Object[] { strName, strVersion });
      }
      else
      {
        return form.getString("MSG_VDM_FIXED_TO", new Object[] { strBinding });
      }
    }
    catch (DfException ex)
    {
    }
    // Reached only after a DfException, so a failed lookup shows an empty rule.
    return "";
  }

  /**
   @return In memory cached virtual document tree.
   */
  public IDfVirtualDocument getVirtualDocumentTree()
  {
    return this.m_dfVirtualDocumentTree;
  }

  /**
   Sets the object id of the VDM the tree was started from.
   @param strPathFindId the object id of the starting VDM object.
   */
  public void setStartingVDMObjectId(String strPathFindId)
  {
    this.m_strStartingVMDObjectId = strPathFindId;
  }

  /**
   Sets the cached virtual document tree and builds the result set from it.
   */
  public void preprocessVDMResultSet(IDfVirtualDocument dfVirtualDocumentTree)
  {
    // The built result set is not returned. The call is used to fill m_rootNode and m_hashNodes
    // from the given tree.
    this.m_dfVirtualDocumentTree = dfVirtualDocumentTree;
    buildVDMresultSet();
  }

  /**
   Executes a resync() call on this in memory cached virtual document
   tree from a particular node.
   */
  public void resyncVirtualDocumentTree(String strVdmId)
  {
    // Does nothing when no tree is cached.
    if (this.m_dfVirtualDocumentTree != null)
    {
      IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
      IDfSession session = null;
      try
      {
        session = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        // Refreshes one level of the cached tree at strVdmId. VDMNode objects and m_hashNodes are
        // left as they are.
        this.m_dfVirtualDocumentTree.resync(session, new DfId(strVdmId), 1);
      }
      catch (DfException ex)
      {
        throw new WrapperRuntimeException("Error during resync()", ex);
      }
      finally
      {
        if (session != null)
          sessMgr.release(session);
      }
    }
  }

  /**
   Build the ScrollableResultSet for this VDM Tree.  This method creates the
   VDM node objects for this tree, flattens the tree for presentation
   in the datagrid, and exposes the data fetching methods needed by
   the datagrid.
   @return ScrollableResultSet
   */
  public ScrollableResultSet buildVDMresultSet()
  {
    // The column array must exist before the query, because getColumnArray also sets
    // m_customColumns, which the result set reads.
    VDMResultSet resultSet = new VDMResultSet(getColumnArray());

    IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
    IDfSession session = null;
    try
    {
      session = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

      // Decides the root node id. It uses the node registered under m_strVdmId, or else
      // m_strVdmNodeId if it checks out against the cached tree. Otherwise it stays null, and
      // createVDMRootNode uses the tree's own root.
      VDMNode nodeById = getNode(this.m_strVdmId);
      String strNodeId = null;
      if (nodeById != null)
      {
        strNodeId = nodeById.getNodeId();
      }
      else
      {
        if ((this.m_strVdmNodeId != null) && (this.m_dfVirtualDocumentTree != null))
        {
          DfId dfObjectId = new DfId(this.m_strVdmNodeId);
          IDfVirtualDocumentNode dfVdmNode = this.m_dfVirtualDocumentTree.getNodeFromNodeId(dfObjectId);
          if ((dfVdmNode != null) && (dfVdmNode.getBasicAttributes().getObjectId().getId().equals(this.m_strVdmId)))
          {
            strNodeId = this.m_strVdmNodeId;
          }
        }
      }

      // Replaces m_rootNode. Entries from earlier builds stay in m_hashNodes unless resync cleared
      // them.
      createVDMnodes(session, this.m_strVdmId, strNodeId);
      this.m_bVdmIdChanged = false;
      // Rows run from the root (when shown) followed by the expanded descendants in depth-first
      // order.
      if (this.m_bShowRoot == true)
        resultSet.add(this.m_rootNode);
      walkVisibleChildNodes(resultSet, this.m_rootNode);
      // Must come after every add, because it queries the rows for the node ids collected so far.
      resultSet.populateResultSetData();
    }
    catch (DfException ex)
    {
      throw new WrapperRuntimeException("Error during buildVDMresultSet()", ex);
    }
    finally
    {
      if (session != null)
        sessMgr.release(session);
    }
    return resultSet;
  }

  /**
   Tells if the VDM to be displayed has changed since the last build.
   @return A flag telling whether the VDM target has changed.
   */
  boolean hasVdmIdChanged()
  {
    return this.m_bVdmIdChanged;
  }

  /**
   Records whether the data handler's initBind has been called.
   */
  public void setDataHandlerInitBindCalled(boolean bFlag)
  {
    this.m_bDataHandlerInitBindCalled = bFlag;
  }

  /**
    A flag telling whether the data handler has been initialized.
    See {@link #getRefreshNeeded()}.
    @return A flag telling whether the data handler has been initialized.
   */
  public boolean getDataHandlerInitBindCalled()
  {
    return this.m_bDataHandlerInitBindCalled;
  }

  /**
   Tells whether the tree needs to be refreshed to the latest modifications
   @param bRefreshNeeded set this flag to true to tell the tree
   needs to be updated.
   */
  public void setRefreshNeeded(boolean bRefreshNeeded)
  {
    this.m_bRefreshNeeded = bRefreshNeeded;
  }

  /**
    Tells whether the tree needs to be refreshed to the latest modifications.
    @return a flag telling whether the tree needs to be refreshed.
   */
  public boolean getRefreshNeeded()
  {
    return this.m_bRefreshNeeded;
  }

  /**
   * Adds descendants in preorder and descends only into nodes in state 2. For example, an expanded
   * root with an expanded child A (child A1) and a collapsed child B gives rows A, A1, B. The
   * caller adds the starting node itself.
   */
  private void walkVisibleChildNodes(VDMResultSet resultSet, VDMNode node)
  {
    if (node.getNodeState() == 2)
    {
      List children = node.getChildList();
      if ((children != null) && (children.size() > 0))
      {
        Iterator iter = children.iterator();
        while (iter.hasNext())
        {
          VDMNode kid = (VDMNode)iter.next();
          resultSet.add(kid);
          walkVisibleChildNodes(resultSet, kid);
        }
      }
    }
  }

  private VDMNode createVDMRootNode(IDfSession session, String strVdmId, String strNodeId)
    throws DfException
  {
    Object root = null;
    VDMNode vdmNode = null;
    VdmStore vdmStore = null;
    AssemblyStore assemblyStore = null;
    IDfSysObject dfSysObject = (IDfSysObject)ObjectCacheUtil.getObject(session, strVdmId);
    // True when the object has an assembled-from id.
    boolean bRoot = !dfSysObject.getAssembledFromId().isNull();
    boolean bVirtualDoc = dfSysObject.isVirtualDocument();
    // Rejects the object only when assembly mode is on and the object is neither a virtual
    // document nor assembled from anything.
    if ((bVirtualDoc == false) && (getUseAssembly() == true) && (bRoot == false))
    {
      throw new IllegalArgumentException("Object ID specified is not a VDM or assembly!");
    }
    else if (this.m_dfVirtualDocumentTree == null)
    {
      if (Trace.VDMTREEGRID)
      {
        Trace.println("VDMTreeGrid::CreateVDMRootNode(), somehow the m_dfVirtualDocumentTree is NULL!!");
      }
      vdmStore = VdmStore.getInstance();
      assemblyStore = AssemblyStore.getInstance();
      if (getUseAssembly() == false)
      {
        this.m_dfVirtualDocumentTree = vdmStore.get(session, strVdmId, true);
      }
      else
      {
        this.m_dfVirtualDocumentTree = assemblyStore.get(session, strVdmId, true);
      }
    }

    IDfVirtualDocumentNode dfVdmNode;
    // A null or empty node id roots the view at the tree's root. Any other id is looked up in the
    // cached tree.
    if ((strNodeId == null) || (strNodeId.length() <= 0))
    {
      dfVdmNode = this.m_dfVirtualDocumentTree.getRootNode();
      if (Trace.VDMTREEGRID)
        Trace.println("VDMTreeGrid::CreateVDMRootNode(), First time creation of virtualDocNode!!");
    }
    else
    {
      DfId nodeId = new DfId(strNodeId);
      dfVdmNode = this.m_dfVirtualDocumentTree.getNodeFromNodeId(nodeId);
      if (Trace.VDMTREEGRID)
        Trace.println("VDMTreeGrid::CreateVDMRootNode(), strNodeId = " + strNodeId);
    }
    // The root wrapper has no parent and is treated as virtual whatever the object is, so getData
    // always tries to load its children.
    vdmNode = new VDMNode(session, this.m_dfVirtualDocumentTree, dfVdmNode, strVdmId, null, true);
    return vdmNode;
  }

  private void createVDMnodes(IDfSession session, String strVdmId, String strNodeId)
    throws DfException
  {
    if (this.m_hashNodes == null)
      this.m_hashNodes = new HashMap(31, 1.0F);
    VDMNode newRootNode = createVDMRootNode(session, strVdmId, strNodeId);
    // Registered before its children load. Afterward the root is expanded (2) if a child list was
    // built and has no children (0) otherwise, so it never starts collapsed.
    this.m_hashNodes.put(newRootNode.getNodeId(), newRootNode);
    newRootNode.getData(session, this.m_iExpandDepth);
    if (newRootNode.getChildList() != null)
      newRootNode.setNodeState(2);
    else
      newRootNode.setNodeState(0);
    this.m_rootNode = newRootNode;
  }

  private String[] getColumnArray()
  {
    if (this.m_columns == null)
    {
      // Duplicates collapse in the HashSet, but the column order follows hash iteration rather
      // than input order. Only node_id has a fixed place, at the end.
      List defaultColumns = Arrays.asList(STANDARD_ATTRS);
      HashSet columns = new HashSet(20);
      StringTokenizer tk = new StringTokenizer("r_object_id,object_name,r_lock_owner,r_object_type,a_content_type,r_link_cnt,r_is_virtual_doc,i_is_reference,i_is_replica,r_policy_id", ",");
      while (tk.hasMoreTokens())
      {
        columns.add(tk.nextToken());
      }
      if (this.m_strAttrs != null)
      {
        ArrayList customColumns = new ArrayList(20);
        // Tokens are not trimmed, so names must have no spaces around the commas. For example,
        // "title,my_attr,object_name" adds title and my_attr to the ten base columns, giving 12
        // plus node_id. Only my_attr becomes custom.
        tk = new StringTokenizer(this.m_strAttrs, ",");
        while (tk.hasMoreTokens())
        {
          String attrName = tk.nextToken();
          if (!defaultColumns.contains(attrName))
            customColumns.add(attrName);
          columns.add(attrName);
        }
        this.m_customColumns = new String[customColumns.size()];
        customColumns.toArray(this.m_customColumns);
      }

      // one extra column at the end holds the node id
      this.m_columns = new String[columns.size() + 1];
      int i = 0;
      for (Iterator iter = columns.iterator(); iter.hasNext(); )
      {
        this.m_columns[(i++)] = ((String)iter.next());
      }
      this.m_columns[i] = "node_id";
    }
    return this.m_columns;
  }

  private String getObjectIdFromNodeId(String nodeId)
  {
    String objectId = null;
    try
    {
      // Returns null when no tree is cached, the id is null, the node is not found, or its
      // attributes or id are absent. Failures are only traced.
      if ((this.m_dfVirtualDocumentTree == null) || (nodeId == null))
        return null;
      IDfId dfNodeId = new DfId(nodeId);
      IDfVirtualDocumentNode node = this.m_dfVirtualDocumentTree.getNodeFromNodeId(dfNodeId);
      if (node != null)
      {
        IDfBasicAttributes attribs = node.getBasicAttributes();
        if (attribs != null)
        {
          IDfId objId = attribs.getObjectId();
          if (objId != null)
            objectId = objId.getId();
        }

      }

    }
    catch (DfException e)
    {
      if (Trace.VDMTREEGRID)
      {
        Trace.println("VDMTreeGrid::getObjectIdFromNodeId: " + e);
      }
    }
    return objectId;
  }

  /**
   * Rows are String arrays kept in the order nodes were added. Column indexes are one-based, and
   * the last column holds the node id.
   */
  private class VDMResultSet extends ScrollableResultSet
  {
    private ArrayList m_data = new ArrayList(20);
    /**
     * Starts before the first row, so the first next() moves to row 0.
     */
    private int m_rowIndex = -1;
    private String[] m_columns = null;
    /**
     * Node ids are collected by add and resolved to rows only in populateResultSetData.
     */
    private List m_nodeIds = new ArrayList();
    private ResultSetMetaData m_metaData = null;
    /**
     * Column types by name, taken from the query handler and read by the metadata.
     */
    private Map<String, Integer> m_hashColumnTypes = new HashMap();

    public VDMResultSet(String[] columns)
    {
      super(columns);
      this.m_columns = columns;
    }

    public ResultSetMetaData getMetaData()
    {
      if (this.m_metaData == null)
      {
        this.m_metaData = new VDMResultSetMetaData();
      }
      return this.m_metaData;
    }

    /**
    Fetches the element data for the collected node ids.
    */
    public void populateResultSetData()
    {
      Map mapContainerIds = new HashMap();
      Map mapResults = new HashMap();
      Map resultSet = null;
      String strParentNodeId = "";

      // With no nodes there are no rows and nothing is queried.
      if (this.m_nodeIds.isEmpty())
        return;
      // The parent of the last collected node supplies one parentNodeId that goes into every
      // queried row. When that node is the tree root, the value stays "".
      String nodeId = (String)this.m_nodeIds.get(this.m_nodeIds.size() - 1);  //fetch parent node id for these VDM elements
      try
      {
        IDfVirtualDocumentNode node = VDMTreeGrid.this.m_dfVirtualDocumentTree.getNodeFromNodeId(new DfId(nodeId));
        node = node.getParent();
        if (node != null)
          strParentNodeId = node.getId().getId();
        else
          strParentNodeId = "";
      }
      catch (DfException e)
      {
        Trace.error("VDMTreeGrid:VDMResultSet:populateResultSetData: " + e, e);
      }
      Iterator iterator = this.m_nodeIds.iterator();
      // Groups object ids by docbase id. Nodes with no object id or docbase id are skipped here
      // and dropped below for lack of data.
      while (iterator.hasNext())  //get list of unique ids per docbase in vdm being build.
      {
        String currentObjId = null;
        String current = (String)iterator.next();
        currentObjId = getObjectIdFromNodeId(current);
        if (currentObjId != null)
        {
          String docbaseId = DocbaseUtils.getDocbaseIdFromObjectId(currentObjId);
          if (docbaseId != null)
          {
            HashSet ids = (HashSet)mapContainerIds.get(docbaseId);
            if (ids == null)
            {
              ids = new HashSet();
              mapContainerIds.put(docbaseId, ids);
            }
            ids.add(currentObjId);
          }
        }
      }

      Iterator it = mapContainerIds.values().iterator();
      // One getResultSetData call runs per docbase, and the results merge into one map keyed by
      // object id. Nodes that share an object share its fetched data.
      while (it.hasNext())  //for each docbase, fetch its element data.
      {
        HashSet ids = (HashSet)it.next();
        resultSet = getResultSetData(strParentNodeId, Arrays.asList(ids.toArray()));  //once for each docbase we need it in the tree
        if (resultSet == null)
          continue;
        mapResults.putAll(resultSet);  //save all results in common map.
      }
      // When nothing came back, m_data stays empty and no node is removed.
      if (mapResults.isEmpty()) return;
      String[] rowData = null;
      Object[] data = null;
      int length = this.m_columns.length;
      for (int i = 0; i < this.m_nodeIds.size(); i++)
      {
        nodeId = (String)this.m_nodeIds.get(i);
        data = (Object[])mapResults.get(getObjectIdFromNodeId(nodeId));
        // A node whose object returned no row is removed from m_hashNodes and the cached tree and
        // gets no row. Failures during removal are ignored.
        if (data == null)  //remove this node id from the hashnodes and from the virtual document tree.
        {
          VDMTreeGrid.this.m_hashNodes.remove(nodeId);
          try
          {
            IDfVirtualDocumentNode node = VDMTreeGrid.this.m_dfVirtualDocumentTree.getNodeFromNodeId(new DfId(nodeId));
            VDMTreeGrid.this.m_dfVirtualDocumentTree.removeNode(node);
          }
          catch (DfException dfEx)
          {
          }
          continue;
        }
        // Each node gets its own copy, so two nodes for the same object still carry different node
        // ids in the last column.
        rowData = new String[length];
        System.arraycopy(data, 0, rowData, 0, length);
        rowData[(length - 1)] = nodeId;
        this.m_data.add(rowData);
      }
    }

    public boolean next()
    {
      this.m_rowIndex += 1;
      return this.m_rowIndex < this.m_data.size();
    }

    public void setCursor(int rowIndex)
    {
      // An index at or beyond the row count is ignored.
      if (rowIndex < this.m_data.size())
        this.m_rowIndex = rowIndex;
    }

    public int getResultsCount()
    {
      return this.m_data.size();
    }

    public Object getObject(int columnIndex)
    {
      String[] rowData = (String[])this.m_data.get(this.m_rowIndex);
      // columnIndex is one-based, and the last column returns the node id.
      return rowData[(columnIndex - 1)];
    }

    /**
     * The body is empty, so rows stay in tree order.
     */
    public void sort(String columnName, int columnNbr, int direction)
    {
    }

    public void close()
    {
    }

    private void add(VDMTreeGrid.VDMNode node)
    {
      String nodeId = node.getNodeId();
      this.m_nodeIds.add(nodeId);
    }

    private Map getResultSetData(String pathFindId, List ids)
    {
      IDfSession session = null;
      boolean bReset = false;
      String strCurrentDocbase = null;
      Map resultSet = new HashMap();
      try
      {
        session = VDMTreeGrid.this.getDataProvider().getDfSession();
        // Returns null, which populateResultSetData skips, when there is no session or no ids.
        if ((session == null) || (ids == null) || (ids.size() <= 0))
          return null;
        strCurrentDocbase = session.getDocbaseScope();
        // All ids in one call come from the same docbase, so the first id decides the scope. The
        // finally block restores the previous scope.
        String strDocbase = DocbaseUtils.getDocbaseNameFromId(new DfId((String)ids.get(0)));
        if (!strCurrentDocbase.equals(strDocbase))
        {
          session.setDocbaseScope(strDocbase);
          bReset = true;
        }

        int MAX_BATCH_SIZE = 250;
        // Queries in batches of 250 starting at offsets 0, 250, 500 and so on. For example, 600
        // ids start batches at 0, 250 and 500.
        for (int i = 0; i < ids.size(); i += MAX_BATCH_SIZE)
        {
          int nBatchSize = MAX_BATCH_SIZE;
          StringBuffer strbuffer = new StringBuffer(160);
          strbuffer.append("select ");
          strbuffer.append(getQueryStandardAttributes());
          // parentNodeId and vdmRootObjectId are added as constant columns in every row of the
          // query.
          strbuffer.append(", '").append(pathFindId).append("' ").append("as parentNodeId, '");
          strbuffer.append(VDMTreeGrid.this.m_rootNode.getRootObjectId());
          strbuffer.append("' as vdmRootObjectId");
          strbuffer.append(" from dm_sysobject(all) where");
          strbuffer.append(DocbaseQueryUtil.getObjectIdsInClause(ids, i, nBatchSize));
          DFCQueryDataHandler queryHandler = new DFCQueryDataHandler(session, strbuffer.toString(), VDMTreeGrid.this.m_customColumns);
          queryHandler.initBind();
          queryHandler.setCacheSize(MAX_BATCH_SIZE);
          int count = queryHandler.getResultsCount();

          String strObjectId = null;
          if (count > 0)
          {
            int length = this.m_columns.length;
            // The node_id column is not an attribute, so it is neither typed nor read from the
            // query.
            int numColumns = length - 1;   // the last column is reserved for the node id

            for (int j = 0; j < numColumns; j++)
            {
              String columnName = this.m_columns[j];

              int columnType = queryHandler.getColumnType(columnName);
              this.m_hashColumnTypes.put(columnName, Integer.valueOf(columnType));
            }

            for (int j = 0; j < count; j++)
            {
              String[] rowData = new String[length];
              for (int col = 0; col < numColumns; col++)
              {
                String columnName = this.m_columns[col];
                String data = queryHandler.getDataField(columnName);
                if (data == null)
                  data = "";
                rowData[col] = data;

                if ((!this.m_hashColumnTypes.containsKey(columnName)) && (isCustomAttribute(columnName)))
                {
                  int columnType = queryHandler.getColumnType(columnName);
                  this.m_hashColumnTypes.put(columnName, Integer.valueOf(columnType));
                }

                // Rows are keyed by r_object_id, which is always selected because it is in the
                // base column list.
                if (columnName.equals("r_object_id"))
                  strObjectId = data;
              }

              // The last slot stays null until populateResultSetData writes the node id.
              resultSet.put(strObjectId, rowData);
              queryHandler.nextRow();
            }
          }

        }

      }
      catch (DfException e)
      {
        // On a DfException, whatever rows were collected so far are returned after the scope is
        // restored.
        return resultSet;
      }
      finally
      {
        if (bReset == true)
        {
          try
          {
            if (session != null)
              session.setDocbaseScope(strCurrentDocbase);
          }
          catch (DfException e2)
          {
          }
        }
      }

      return resultSet;
    }

    private String getQueryStandardAttributes()
    {
      String attribString = "";

      StringBuffer strBuffer = new StringBuffer();
      // Joins every column except node_id and the custom ones with commas. For example,
      // [r_object_id, object_name, my_attr, node_id] with custom [my_attr] gives
      // "r_object_id,object_name".
      List customColumns = (VDMTreeGrid.this.m_customColumns != null) ? Arrays.asList(VDMTreeGrid.this.m_customColumns) : Collections.emptyList();
      List m_columnsList = Arrays.asList(this.m_columns);
      int nSize = m_columnsList.size() - 1;

      for (int i = 0; i < nSize; i++)
      {
        String attrName = (String)m_columnsList.get(i);
        if (customColumns.contains(attrName))
          continue;
        strBuffer.append(attrName).append(",");
      }

      if (strBuffer.length() > 0)
        attribString = strBuffer.substring(0, strBuffer.length() - 1);

      return attribString;
    }

    private boolean isCustomAttribute(String currentColumnName)
    {
      boolean bfound = false;
      // Returns false when there are no custom columns, and otherwise searches them linearly by
      // exact name.
      if ((VDMTreeGrid.this.m_customColumns == null) || (VDMTreeGrid.this.m_customColumns.length <= 0))
        return bfound;

      for (int i = 0; i < VDMTreeGrid.this.m_customColumns.length; i++)
      {
        if (currentColumnName.equals(VDMTreeGrid.this.m_customColumns[i]))
        {
          bfound = true;
          break;
        }
      }
      return bfound;
    }

    private class VDMResultSetMetaData
      implements ResultSetMetaData
    {
      public VDMResultSetMetaData()
      {
      }

      public int getColumnCount()
      {
        // The count includes the trailing node_id column.
        return VDMTreeGrid.VDMResultSet.this.m_columns.length;
      }

      public int getColumnDisplaySize(int columnIndex)
      {
        // Only the column count, name and type are answered. The other metadata calls throw.
        throw new ScrollableResultSet.NotImplementedError();
      }

      public String getColumnLabel(int columnIndex)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public String getColumnName(int columnIndex)
      {
        String columnName = null;

        // Indexes are one-based. Out-of-range indexes give null.
        if ((columnIndex > 0) && (columnIndex <= VDMTreeGrid.VDMResultSet.this.m_columns.length))
        {
          columnName = VDMTreeGrid.VDMResultSet.this.m_columns[(columnIndex - 1)];  //column indexes are one based
        }

        return columnName;
      }

      public String getColumnClassName(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public int getColumnType(int column)
      {
        String columnName = getColumnName(column);
        // Columns with no recorded type, including node_id, report 2.
        int defColumntype = 2;

        if ((VDMTreeGrid.VDMResultSet.this.m_hashColumnTypes != null) && (VDMTreeGrid.VDMResultSet.this.m_hashColumnTypes.get(columnName) != null))
          defColumntype = ((Integer)VDMTreeGrid.VDMResultSet.this.m_hashColumnTypes.get(columnName)).intValue();

        return defColumntype;
      }

      public String getColumnTypeName(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public int getPrecision(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public int getScale(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public String getCatalogName(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public String getSchemaName(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public String getTableName(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isAutoIncrement(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isCaseSensitive(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isCurrency(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isDefinitelyWritable(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public int isNullable(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isReadOnly(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isSearchable(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isSigned(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isWritable(int column)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public <T> T unwrap(Class<T> iface)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        throw new ScrollableResultSet.NotImplementedError();
      }
    }
  }

  /**
   * A tree row that wraps one node of the cached virtual document tree. It holds the object id,
   * the node id that is unique in the tree, its parent, its state and its lazily loaded children.
   */
  public class VDMNode
  {
    private String m_strId = null;
    private VDMTreeGrid.VDMNode m_parent = null;
    private boolean m_bIsVirtual = false;
    /**
     * New virtual nodes start collapsed (1) and other nodes start with no children (0).
     */
    private int m_iState = 1;
    /**
     * Stays null until getData finds at least one child. A null list after loading means no
     * children.
     */
    private ArrayList m_children = null;
    private String m_strNodeId = null;
    /**
     * Object id of the whole tree's root, which every query sends as vdmRootObjectId.
     */
    private String m_vdmRootObjectId = null;
    private String m_strBindingRule = null;
    private boolean m_bBrokenBinding = false;

    public VDMNode(IDfSession session, IDfVirtualDocument dfVirtualDoc, IDfVirtualDocumentNode dfVdmNode, String strId, VDMTreeGrid.VDMNode parent, boolean bIsVirtual)
    {
      this.m_strId = strId;
      this.m_parent = parent;
      this.m_bIsVirtual = bIsVirtual;
      this.m_strNodeId = dfVdmNode.getId().toString();

      if (bIsVirtual == true)
        this.m_iState = 1;
      else
        this.m_iState = 0;
      // The binding rule is worked out once, when the node is built, using the grid's form for
      // messages.
      this.m_strBindingRule = 
                  VDMTreeGrid.getBindingRule(VDMTreeGrid.this.getForm(), session, dfVdmNode);
      try
      {
        // The broken-binding check runs only when the preference is on. Otherwise the flag stays
        // false.
        if (VdmUtil.getIncludeBrokenBindingPreference())
          this.m_bBrokenBinding = dfVdmNode.isBindingBroken();

        IDfVirtualDocumentNode dfVdmRootNode = dfVirtualDoc.getRootNode();
        this.m_vdmRootObjectId = dfVdmRootNode.getBasicAttributes().getObjectId().getId();
      }
      catch (DfException dfEx)
      {
      }
    }

    public void getData(IDfSession session, int iDepth)
    {
      IDfVirtualDocumentNode dfVdmNode = null;
      try
      {
        // Loads children only for virtual nodes and only once, while the list is still null. A
        // virtual node with zero children queries the tree again on each call.
        if ((this.m_bIsVirtual == true) && (this.m_children == null))
        {
          DfId nodeId = new DfId(this.m_strNodeId);
          dfVdmNode = VDMTreeGrid.this.m_dfVirtualDocumentTree.getNodeFromNodeId(nodeId);
          int nCount = dfVdmNode.getChildCount();
          if (nCount > 0)
          {
            ArrayList oldNodeList = new ArrayList();
            this.m_children = new ArrayList(nCount);
            for (int i = 0; i < nCount; i++)
            {
              IDfVirtualDocumentNode newChildNode = dfVdmNode.getChild(i);
              if (newChildNode == null)
                continue;
              IDfBasicAttributes attribs = newChildNode.getBasicAttributes();
              // Children without basic attributes are collected and removed from the tree only
              // after the loop, so the indexes used by getChild stay valid.
              if (attribs == null)
              {
                oldNodeList.add(newChildNode);
              }
              else
              {
                String strNewId = attribs.getObjectId().getId();

                // Each child's virtual flag comes from the tree, and the child is registered by
                // node id.
                VDMTreeGrid.VDMNode newNode = new VDMNode(session, VDMTreeGrid.this.m_dfVirtualDocumentTree, newChildNode, strNewId, this, newChildNode.isVirtualDocument());
                VDMTreeGrid.this.m_hashNodes.put(newNode.getNodeId(), newNode);
                this.m_children.add(newNode);

                // Recurses while the child's depth is below iDepth. With iDepth 2, children at
                // depth 1 load their own children, but those at depth 2 do not.
                if (newNode.getDepth() < iDepth)
                {
                  newNode.getData(session, iDepth);
                  if (newNode.getChildList() != null)
                    newNode.setNodeState(2);
                  else
                    newNode.setNodeState(0);
                }

              }

            }

            // children without attributes are removed from the tree
            Iterator iter = oldNodeList.iterator();
            IDfVirtualDocumentNode node = null;
            while (iter.hasNext())
            {
              node = (IDfVirtualDocumentNode)iter.next();
              VDMTreeGrid.this.m_dfVirtualDocumentTree.removeNode(node);
            }
          }
        }
      }
      catch (DfException dfEx)
      {
      }
    }

    public void getData(IDfSession session)
    {
      // Depth 0 loads only this node's children, since every child has depth 1 or more.
      getData(session, 0);
    }

    public void expand()
    {
      if (this.m_bIsVirtual == true)
      {
        IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
          session = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
          // Loads children on demand and then shows the node as expanded (2) or childless (0).
          // Non-virtual nodes are left unchanged.
          getData(session);
          if (this.m_children != null)
            this.m_iState = 2;
          else
            this.m_iState = 0;
        }
        catch (DfException ex)
        {
          throw new WrapperRuntimeException("Failed to expand node", ex);
        }
        finally
        {
          if (session != null)
            sessMgr.release(session);
        }
      }
    }

    public void collapse()
    {
      // Only expanded virtual nodes go back to 1. Their children are kept, so a later expand
      // reuses them without reloading.
      if ((this.m_bIsVirtual == true) && (this.m_iState == 2))
        this.m_iState = 1;
    }

    public int getNodeState()
    {
      return this.m_iState;
    }

    public void setNodeState(int iState)
    {
      this.m_iState = iState;
    }

    public List getChildList()
    {
      return this.m_children;
    }

    public String getNodeId()
    {
      return this.m_strNodeId;
    }

    public String getRootObjectId()
    {
      return this.m_vdmRootObjectId;
    }

    public String getId()
    {
      return this.m_strId;
    }

    public String getBindingRule()
    {
      return this.m_strBindingRule;
    }

    public boolean isBindingBroken()
    {
      return this.m_bBrokenBinding;
    }

    public VDMTreeGrid.VDMNode getParent()
    {
      return this.m_parent;
    }

    public int getDepth()
    {
      // Counts ancestors, so the root is 0 and its children are 1.
      int depth = 0;
      for (VDMTreeGrid.VDMNode node = getParent(); node != null; node = node.getParent())
        depth++;
      return depth;
    }
  }
}
