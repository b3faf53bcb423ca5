/*
 * Presents a virtual document as a navigable list. It turns launch arguments (a plain object id,
 * or an encoded pathInfo string) into a starting folder path and a slash-joined VDM path, and it
 * records every path prefix in a map from path to virtual document node id. updateCurrentVdm then
 * stores the current path and id and refreshes the header controls and the context from the node
 * that path maps to. Breadcrumb clicks, child clicks and binding changes move the view through
 * that same map. onRefreshData acts on exit states left by other handlers and on object ids
 * reported back by checkin or cancel-checkout, and resyncs the tree grid when the current object
 * has changed. Drag and drop calls go to a builder whose drop target is switched on or off for
 * each node shown.
 */
package com.seldevia.webcomponent.navigation.vdm;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfObjectPath;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.common.BreadcrumbService;
import com.seldevia.web.form.common.ISupportsRelativeBreadcrumb;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTree;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseLockIcon;
import com.seldevia.web.formext.control.docbase.IDocbaseFolderTreeAssemblyNodeDataHelper;
import com.seldevia.web.formext.control.docbase.IDocbaseFolderTreeVdmNodeDataHelper;
import com.seldevia.web.formext.control.docbase.VDMTreeGrid;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.docbase.AssemblyUtil;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contenttransfer.cancelcheckout.CancelCheckoutContainer;
import com.seldevia.webcomponent.library.contenttransfer.checkin.CheckinContainer;
import com.seldevia.webcomponent.navigation.NavigationObservable;
import com.seldevia.webcomponent.navigation.homecabinet.HomeCabinetService;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class VDMList extends VDMView
  implements IControlListener, IDragDropDataProvider, IDragSource, IDropTarget, ISupportsRelativeBreadcrumb, BreadcrumbService.IVDMList
{
  public static final String CONTROL_BREADCRUMB = "vdmlist_path";
  public static final String CONTROL_VDMPATH = "vdmlist_backpath";
  /**
   * Name of the drop-down of version labels that updateControls fills and onDefaultBindingChanged
   * reacts to.
   */
  public static final String CONTROL_DEFAULT_BINDING = "vdmlist_labels";
  /**
   * Same literal that getColumnsPreferenceId returns and onReturn writes the chosen columns under.
   */
  private static final String PREF_CLASSIC_VDM = "application.display.classic_vdm_columns";
  protected static final String PATH_SEPARATOR = "/";
  /**
   * Always added to the version drop-down, and selected when the current node has no late-binding
   * value.
   */
  private static final String CURRENT = "CURRENT";
  /**
   * Repository folder path above the VDM, used as the breadcrumb prefix; onClickVdmPath and
   * getTreeDepth cut it off clicked paths. initVdm never leaves it null: its last fallback is the
   * empty string.
   */
  private String m_strStartingFolderPath = null;
  /**
   * Escaped object names from the VDM root down to the current node, joined by "/", for example
   * "Root/Child". The string is also the key into m_vdmPathToId.
   */
  private String m_strCurrentVdmPath = null;
  private String m_strCurrentVdmId = null;
  /**
   * Path shown before the latest navigation. onRefreshData returns to it after exit states 3, 4 or
   * 5, and resyncTreeGrid resyncs with the object it maps to.
   */
  private String m_strOldVdmPath = null;
  /**
   * Set by setCurrentObjectId only to an id with the same chronicle as the current VDM. Together
   * with the flag below it makes onRefreshData rename the path and resync.
   */
  private String m_strCurrentObjectId = null;
  private boolean m_bHasCurrentObjectChanged = false;
  /**
   * Folder chosen by a breadcrumb click above the VDM; onRefreshData jumps to it when it sees exit
   * state 2.
   */
  private String m_strJumpingFolderPath = null;
  /**
   * Path to node id map. Code here only adds or overwrites entries, so the paths of earlier
   * positions stay resolvable.
   */
  private HashMap m_vdmPathToId = new HashMap();
  private DragDropSupportBuilder m_dragDropSupportBuilder = new DragDropSupportBuilder();
  /**
   * Drop setting from the configuration, kept so that updateControls can turn the drop target back
   * on after disabling it for a locked node.
   */
  private boolean m_isDropEnabledByDefault = false;
  private static String FOLDER_PATH = "folderPath";
  /**
   * First node from the selectedNodeIds argument; onRender uses it once to page the grid, then
   * clears it.
   */
  private String m_firstSelectedNodeId = null;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    // The builder must be set up before initVdm runs, because updateCurrentVdm reaches
    // updateControls, which calls setDropTargetEnabled with m_isDropEnabledByDefault.
    IConfigElement dragDropConfig = lookupElement("dragdrop");
    m_dragDropSupportBuilder.initialize(dragDropConfig);
    m_isDropEnabledByDefault = m_dragDropSupportBuilder.isDropEnabled();

    initVdm(args);
  }

  private void initVdm(ArgumentList args)
  {
    String strObjectId = args.get("objectId");
    String strNodeId = args.get("nodeId");
    String pathInfo = args.get("pathInfo");
    String strVdmPath = null;

    String strVdmId = null;
    IDfVirtualDocumentNode vNode;
    try
    {
      IDfSession session = getDfSession();
      VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
      IDfVirtualDocument vdm = grid.getVirtualDocumentTree();

      // A nodeId argument selects the object behind that node as the current VDM; when it is
      // absent or unknown, the objectId argument is used instead.
      if ((strNodeId != null) && (strNodeId.length() > 0))
      {
        vNode = vdm.getNodeFromNodeId(new DfId(strNodeId));
        if (vNode != null)
          strVdmId = vNode.getBasicAttributes().getObjectId().getId();
      }
      if (strVdmId == null)
        strVdmId = strObjectId;
      // The grid tree's root node id is the node id stored for the top-level path.
      String strVdmRootId = vdm.getRootNode().getId().getId();

      // With no pathInfo the path is just the root object's name. The name has "/" replaced so it
      // stays one path segment both in the map and in getTreeDepth.
      if (pathInfo == null)
      {
        DfId rootObjId = new DfId(strObjectId);
        IDfSysObject rootObject = (IDfSysObject)ObjectCacheUtil.getObject(session, strObjectId);
        strVdmPath = StringUtil.replace(rootObject.getObjectName(), "/", "&002F;");
        putVdmNodeIdByPath(strVdmPath, strVdmRootId);

        // Prefers the object path that matches the folderPath context argument, then the primary
        // folder path, then "" so later indexOf and length calls never meet null.
        m_strStartingFolderPath = getFolderPathFromContext(session.getObjectPaths(rootObjId));
        if (m_strStartingFolderPath == null) {
          m_strStartingFolderPath = FolderUtil.getPrimaryFolderPath(rootObject.getObjectId().getId());
          if (m_strStartingFolderPath == null) {
            m_strStartingFolderPath = "";
          }

        }

      }
      else if (!grid.getUseAssembly())
      {
        IDocbaseFolderTreeVdmNodeDataHelper dsHelper = (IDocbaseFolderTreeVdmNodeDataHelper)DocbaseFolderTree.getDataHelperForVirtualDocuments();

        String strPrefix = dsHelper.getNodeIdPrefix();
        // With the first three dot-separated parts removed, the rest is either "prefix:..." (VDM
        // nodes only) or cabinet ids, then "." and the prefix, then VDM nodes. Example with prefix
        // "P": "c1.f2.P:x.P:y" gives separatorIndex 5, cabinetPaths "c1.f2" and vdmPaths
        // "P:x.P:y". When there is no cabinet part, separatorIndex stays -1, so substring(0) keeps
        // the whole string and cabinetPaths is null.
        pathInfo = stripComponentInfoFromPathInfo(pathInfo);

        int separatorIndex = -1;
        String cabinetPaths = null;
        if (!pathInfo.startsWith(strPrefix + ":"))
        {
          separatorIndex = pathInfo.indexOf("." + strPrefix);
          cabinetPaths = pathInfo.substring(0, separatorIndex);
        }
        String vdmPaths = pathInfo.substring(separatorIndex + 1);

        setupStartingFolderPathFromPathInfo(cabinetPaths, session);
        strVdmPath = getVdmPathsFromPathInfo(vdmPaths, session, dsHelper, strVdmRootId);
      }
      else
      {
        // Same parsing as the branch above, but with the assembly helper's prefix and node id
        // lookup when the grid is in assembly mode.
        IDocbaseFolderTreeAssemblyNodeDataHelper dsHelper = (IDocbaseFolderTreeAssemblyNodeDataHelper)DocbaseFolderTree.getDataHelperForAssemblies();

        String strPrefix = dsHelper.getNodeIdPrefix();
        pathInfo = stripComponentInfoFromPathInfo(pathInfo);

        int separatorIndex = -1;
        String cabinetPaths = null;
        if (!pathInfo.startsWith(strPrefix + ":"))
        {
          separatorIndex = pathInfo.indexOf("." + strPrefix);
          cabinetPaths = pathInfo.substring(0, separatorIndex);
        }
        String assemblyPaths = pathInfo.substring(separatorIndex + 1);

        setupStartingFolderPathFromPathInfo(cabinetPaths, session);
        strVdmPath = getAssemblyPathsFromPathInfo(assemblyPaths, session, dsHelper, strVdmRootId);
      }

      // Multiselect items carry objectId and nodeId. Each node listed in the comma-separated
      // selectedNodeIds argument is preselected, and the first one is kept so onRender can page to
      // it.
      ActionMultiselect multiselect = (ActionMultiselect)getControl("multi", ActionMultiselect.class);
      if (multiselect != null) {
        HashSet argset = new HashSet();
        argset.add("objectId");
        argset.add("nodeId");
        multiselect.setSelectionArgs(argset);

        String strSelectItems = args.get("selectedNodeIds");
        if ((strSelectItems != null) && (strSelectItems.length() > 0)) {
          StringTokenizer st = new StringTokenizer(strSelectItems, ",");
          while (st.hasMoreTokens()) {
            String nodeId = st.nextToken();
            vNode = vdm.getNodeFromNodeId(new DfId(nodeId));
            if (m_firstSelectedNodeId == null) {
              m_firstSelectedNodeId = vNode.getId().getId();
            }
            String selectObjId = vNode.getBasicAttributes().getObjectId().getId();
            ArgumentList selections = new ArgumentList();
            selections.add("objectId", selectObjId);
            selections.add("nodeId", nodeId);

            multiselect.selectMultiselectItem(selections);
          }
        }
      }
    }
    catch (DfException dfe)
    {
      // Repository errors during setup become unchecked exceptions, so the component fails to
      // initialize.
      throw new WrapperRuntimeException("onInit", dfe);
    }

    // The hidden control keeps the current path on the client; updateAndViewVDM reads it back to
    // build a child's path.
    Hidden backPath = (Hidden)getControl("vdmlist_backpath", Hidden.class);
    backPath.setEventHandler("onchange", "onVDMPathChanged", this);
    backPath.setValue(strVdmPath);
    // Runs after the map has been filled, because updateControls and updateContext look up the
    // node id of strVdmPath in it.
    updateCurrentVdm(strVdmId, strVdmPath);

    // Registering as control listener is what lets onControlInitialized route every action
    // control's completion to onActionComplete.
    addControlListener(this);
  }

  protected String getCurrentVdmId()
  {
    return this.m_strCurrentVdmId;
  }

  public void onaction(ActionControl ctl, ArgumentList args)
  {
    // In relative breadcrumb mode, actions get an objectNamePrefix built from the current path. A
    // selection type starting with '1' gets the parent path ("A/B/C" gives "A/B/"), and nothing is
    // added at top level where the path has no "/". Other selections get the whole path ("A/B"
    // gives "A/B/").
    if (BreadcrumbService.getBreadcrumbService().getMode() == BreadcrumbService.BreadcrumbMode.RELATIVE)
    {
      String strSelectionType = args.get("selection");
      if ((strSelectionType != null) && (strSelectionType.charAt(0) == '1'))
      {
        int dotIndex = this.m_strCurrentVdmPath.lastIndexOf("/");
        if (dotIndex > 0) {
          args.add("objectNamePrefix", this.m_strCurrentVdmPath.substring(0, dotIndex).concat("/"));
        }
      }
      else {
        args.add("objectNamePrefix", this.m_strCurrentVdmPath.concat("/"));
      }
    }
    // The grid is marked for refresh after every action, since the action may have changed the
    // structure.
    super.onaction(ctl, args);
    ((VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class)).setRefreshNeeded(true);
  }

  public void onRefreshData()
  {
    boolean bRefresh = true;
    boolean bNodeChanged = false;
    // Kept in a local variable so the check after super.onRefreshData still sees the state after
    // the stored one is reset.
    int state = getExitState();
    // Exit states 5 and 3 fall through to a normal refresh. Only the stored state is reset; the
    // local copy keeps its value, so the later check returns the view to the old VDM path. State 4
    // does not reach that check, since bRefresh is false.
    if ((state == 5) || (state == 3))
    {
      setExitState(0);
    }
    else if (state == 4)
    {
      bRefresh = false;
      setExitState(0);
      // Replays the jump saved in VDMView's m_control and m_arg.
      super.onComponentJump(this.m_control, this.m_arg);
    }
    else if (state == 2)
    {
      bRefresh = false;
      setExitState(0);
      // Exit state 2 is set by onClickVdmPath for a breadcrumb folder above the VDM.
      navigateToFolderPath(this.m_strJumpingFolderPath);
    }
    else if (state == 6)
    {
      bRefresh = false;
      setExitState(0);
      updateView();
    }
    else if (state == 1)
    {
      bRefresh = false;
      setExitState(0);
      setComponentReturn();
    }

    String strObjectId = getCurrentObjectId();
    try
    {
      // A non-VDM object shown in assembly mode with a null assembled-from id leaves nothing to
      // list, so the component returns. Repository errors here are ignored and the refresh goes
      // on.
      IDfSysObject dfObj = (IDfSysObject)getDfSession().getObject(new DfId(strObjectId));
      VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
      if ((!dfObj.isVirtualDocument()) && (grid.getUseAssembly()) && (dfObj.getAssembledFromId().isNull()))
      {
        setExitState(0);
        bRefresh = false;
        setComponentReturn();
      }
    }
    catch (DfException dfe)
    {
    }
    // Runs when checkin reported a new id for the current object (the ids differ) or
    // cancel-checkout flagged it. The path's last segment gets the new name, and the grid is
    // rebuilt around it.
    if ((strObjectId != null) && ((!this.m_strCurrentVdmId.equals(strObjectId)) || (hasCurrentObjectChanged())))
    {
      updateLatestCurrentVdm(strObjectId);
      resyncVDM(this.m_strCurrentVdmId);
    }

    // A changed column list needs a new result set, not just a redraw.
    if (hasAttributeListChanged())
    {
      setHasAttributeListChanged(false);

      VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
      grid.getDataProvider().refresh(grid.buildVDMresultSet());
    }

    if (bRefresh)
    {
      super.onRefreshData();
      updateContext(this.m_strCurrentVdmId);
      if ((!bNodeChanged) && ((state == 4) || (state == 5) || (state == 3)))
      {
        setExitState(0);
        // getObjectIdFromPath falls back to the root node's object when the old path has no mapped
        // node, for example when it is still null.
        String oldObjectId = getObjectIdFromPath(this.m_strOldVdmPath);
        String oldVDMNodeId = getVdmNodeIdFromPath(this.m_strOldVdmPath);
        if (oldObjectId != null)
        {
          updateVdmTreeGrid(oldObjectId, oldVDMNodeId);
          updateCurrentVdm(oldObjectId, this.m_strOldVdmPath);
        }
      }
    }
  }

  public boolean isRefreshDataRequired()
  {
    // Skips the refresh once the current object no longer exists, so onRefreshData never fetches a
    // deleted object.
    if (!DocbaseUtils.doesDocbaseObjectExist(getCurrentObjectId()))
    {
      return false;
    }
    return super.isRefreshDataRequired();
  }

  public void onRender()
  {
    super.onRender();

    setRefreshDataRequired(true, false);

    // A deleted current VDM ends the component with a non-fatal error instead of rendering.
    if (!DocbaseUtils.doesDocbaseObjectExist(this.m_strCurrentVdmId))
    {
      WebComponentErrorService.getService().setNonFatalError(getNlsClass(), "MSG_OBJECT_NOT_EXIST", this, null, null);

      setComponentReturn();
      return;
    }

    try
    {
      IDfSession session = getDfSession();
      VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
      IDfVirtualDocument vdm = grid.getVirtualDocumentTree();

      // The lock icon follows the object behind the node that the current path maps to.
      String strNodeId = getVdmNodeIdFromPath(this.m_strCurrentVdmPath);
      IDfVirtualDocumentNode vdmNode = vdm.getNodeFromNodeId(new DfId(strNodeId));
      if (vdmNode != null)
      {
        IDfSysObject sysObj = VdmUtil.getSysObjectForNode(session, vdmNode);

        DocbaseLockIcon lockIcon = (DocbaseLockIcon)getControl("lockicon", DocbaseLockIcon.class);
        lockIcon.setLockowner(sysObj.getLockOwner());
      }

    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException("onRender", dfe);
    }

    try
    {
      // Pages to the first preselected node. Its VDM number minus the parent's number and dot
      // gives its place among siblings: number "2.15" under parent "2" gives 15, and with 10 items
      // per page 15 / 10 is page 1, which is sent to the client. Page 0 sends nothing. The finally
      // block clears the id, so this runs only on the first render after init, even if a
      // repository error occurs.
      if (this.m_firstSelectedNodeId != null) {
        VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
        int nItemsPerPage = grid.getDataProvider().getPageSize();
        IDfVirtualDocument vdm = grid.getVirtualDocumentTree();
        IDfVirtualDocumentNode vNode = vdm.getNodeFromNodeId(new DfId(this.m_firstSelectedNodeId));
        String parentPageNumber = vNode.getParent().getVDMNumber();
        String pageNumber = vNode.getVDMNumber();
        String subNumber = pageNumber;
        if (parentPageNumber != null) {
          subNumber = pageNumber.substring(parentPageNumber.length() + 1);
        }

        int targetPageNumber = Integer.parseInt(subNumber) / nItemsPerPage;
        if (targetPageNumber > 0) {
          ArgumentList args = new ArgumentList();
          args.add("page", Integer.toString(targetPageNumber));
          args.add("objectId", vNode.getBasicAttributes().getObjectId().getId());
          args.add("nodeId", this.m_firstSelectedNodeId);
          setClientEvent("selectInVdmGrid", args);
        }
      }
    }
    catch (DfException dfe)
    {
    } finally {
      this.m_firstSelectedNodeId = null;
    }
  }

  /**
   * Selects the item described by args, then shows its page; the page argument must parse as an
   * int.
   */
  public void onShowPageAndSelect(Control ctl, ArgumentList args)
  {
    String pageNumber = args.get("page");
    ActionMultiselect multiselect = (ActionMultiselect)getControl("multi", ActionMultiselect.class);
    multiselect.selectMultiselectItem(args);

    VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
    grid.getDataProvider().setCurrentPage(Integer.parseInt(pageNumber));
  }

  public void onReturn(Form control, Map returnValues)
  {
    // Handles the column chooser's return: the chosen columns are saved as a user preference, and
    // observers of this component's navigation are notified. A write failure is rethrown
    // unchecked.
    String selectedColumns = (String)returnValues.get("selectedColumns");
    if ((selectedColumns != null) && (selectedColumns.length() > 0))
    {
      IPreference prefService = EnvironmentService.getEnvironment().getPreferenceContract();
      try
      {
        prefService.writeString(getColumnsPreferenceId(), selectedColumns, EnvironmentConfigScope.USER);
        NavigationObservable.getObservable(this).notifyObservers();
      }
      catch (EnvironmentPreferenceException pe)
      {
        throw new WrapperRuntimeException(pe);
      }
    }
  }

  public void onClickVdmPath(Breadcrumb breadcrumb, ArgumentList args)
  {
    // Removes the leading repository segment, so "/repo/Cab/F/Doc" becomes "/Cab/F/Doc".
    String strVdmPath = stripDocbaseRoot(breadcrumb.getValue());
    // A clicked path contained in the starting folder path is a folder above the VDM. Changes are
    // saved and the jump is deferred through exit state 2. Otherwise the starting folder and its
    // separator are cut off: starting "/Cab/F" and click "/Cab/F/Doc/Sub" give "Doc/Sub", a key in
    // m_vdmPathToId.
    if (this.m_strStartingFolderPath.indexOf(strVdmPath) != -1)
    {
      saveChanges();

      setExitState(2);
      this.m_strJumpingFolderPath = strVdmPath;
    }
    else
    {
      strVdmPath = strVdmPath.substring(this.m_strStartingFolderPath.length() + 1);

      String strObjectId = getObjectIdFromPath(strVdmPath);
      String strNodeId = getVdmNodeIdFromPath(strVdmPath);
      if (strObjectId != null)
      {
        updateVirtualDocumentIfNeeded(strNodeId);

        // The previous path is saved before moving, so exit states 3, 4 or 5 can return to it
        // later.
        this.m_strOldVdmPath = this.m_strCurrentVdmPath;
        updateVdmTreeGrid(strObjectId, strNodeId);
        updateCurrentVdm(strObjectId, strVdmPath);
      }
    }
  }

  public void onClickObject(Control ctl, ArgumentList args)
  {
    String strObjectId = args.get("objectId");
    String strNodeId = args.get("nodeId");

    IDfSession session = getDfSession();
    try
    {
      IDfSysObject dfObj = (IDfSysObject)session.getObject(new DfId(strObjectId));
      // Virtual documents open in place as the new current node, objects with zero content raise a
      // non-fatal error, and any other object is opened by an action.
      if (dfObj.isVirtualDocument())
      {
        updateAndViewVDM(dfObj, strNodeId, strObjectId);
      }
      else if (dfObj.getContentSize() == 0L)
      {
        Exception e = new Exception();
        setReturnError("MSG_OBJECT_HAS_NO_CONTENT", null, e);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_OBJECT_HAS_NO_CONTENT", e);
      }
      else
      {
        openNonVDMObject(dfObj, args);
      }
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException("onClickObject", dfe);
    }
  }

  public String getPathToIgnore()
  {
    return getStartingFolderPath();
  }

  protected void updateAndViewVDM(IDfSysObject dfObj, String strNodeId, String strObjectId)
    throws DfException
  {
    // Builds the child path from the back-path value, or from the current path when the hidden
    // control has none. Example: back path "Root/Ch" and object "Part" give "Root/Ch/Part", which
    // is mapped to the clicked node id before the view moves.
    String newPathToVdm = StringUtil.replace(dfObj.getObjectName(), "/", "&002F;");

    Hidden backPathControl = (Hidden)getControl("vdmlist_backpath", Hidden.class);
    String backPathValue = backPathControl.getValue();
    if (backPathValue == null)
  newPathToVdm = this.m_strCurrentVdmPath + "/" + newPathToVdm;
    else {
      newPathToVdm = backPathValue + "/" + newPathToVdm;
    }
    putVdmNodeIdByPath(newPathToVdm, strNodeId);

    this.m_strOldVdmPath = this.m_strCurrentVdmPath;
    updateVirtualDocumentIfNeeded(strNodeId);
    updateVdmTreeGrid(strObjectId, strNodeId);
    updateCurrentVdm(strObjectId, newPathToVdm);
  }

  protected void openNonVDMObject(IDfSysObject dfObj, ArgumentList args)
    throws DfException
  {
    // Runs editfile when isCheckedOutBy(null) returns true, and view otherwise, with the click
    // arguments passed on unchanged.
    if (dfObj.isCheckedOutBy(null))
    {
      ActionService.execute("editfile", args, getContext(), this, null);
    }
    else ActionService.execute("view", args, getContext(), this, null);
  }

  public void onVDMPathChanged(Hidden vdmPathControl)
  {
    // Registered in initVdm as the hidden control's onchange handler; it stores the value the
    // control already holds.
    vdmPathControl.setValue(vdmPathControl.getValue());
  }

  public void onActionComplete(String action, boolean success, Map outArgs)
  {
    // Shared tracker of nodes with unsaved changes, used to decide when the client is told
    // everything is saved or discarded.
    ModifiedVDMNodes modifiedNodes = ModifiedVDMNodes.getInstance();

    if ((action.equals("checkin")) || (action.equals("savechanges")))
    {
      String strSuccess = (String)outArgs.get("success");
      if ((strSuccess != null) && (strSuccess.equals("true")))
      {
        // Maps each checked-in id to its new version id. Every new id is offered to
        // setCurrentObjectId, which accepts only ids in the current VDM's chronicle; when several
        // match, the last one iterated wins.
        Map outMap = CheckinContainer.retrieveReturnObjectIds(outArgs);
        Iterator iterator = outMap.keySet().iterator();
        while (iterator.hasNext())
        {
          setCurrentObjectId((String)outMap.get(iterator.next()));
        }

        Set keySet = outMap.keySet();
        // When the root itself was checked in, the root id moves to its new version.
        String vdmRootId = getVdmRootId();
        String strNewId = (String)outMap.get(vdmRootId);
        if (strNewId != null)
        {
          setVdmRootId(strNewId);
        }
        // The old ids are no longer pending, so they are dropped from the tracker.
        iterator = keySet.iterator();
        while (iterator.hasNext())
        {
          modifiedNodes.removeModifiedObject((String)iterator.next());
        }
      }
      // Checked even when the action failed, so the client still hears once no modified nodes
      // remain.
      if (!modifiedNodes.doModifiedNodesExist())
      {
        setClientEvent("AllChangesSavedOrDiscarded", null);
      }
    }
    else if (action.equals("cancelcheckout"))
    {
      String strSuccess = (String)outArgs.get("success");
      if ((strSuccess != null) && (strSuccess.equals("true")))
      {
        Map outMap = CancelCheckoutContainer.retrieveReturnObjectIds(outArgs);
        // A cancelled checkout of the current object sets the changed flag, so onRefreshData
        // resyncs and shows the restored version.
        for (Object nodeId : outMap.keySet())
        {
          String objectId = (String)outMap.get(nodeId);
          setHasCurrentObjectChanged(objectId);
          modifiedNodes.removeModifiedObject(objectId);
        }
      }
      if (!modifiedNodes.doModifiedNodesExist())
        setClientEvent("AllChangesSavedOrDiscarded", null);
    }
  }

  public void onControlInitialized(Form form, Control ctl)
  {
    // Every action control created in this form reports completion to onActionComplete.
    if (ctl instanceof ActionControl)
    {
      ActionControl actionControl = (ActionControl)ctl;
      actionControl.setOnComplete("onActionComplete");
    }
  }

  public void onReturnFromCommitChanges(String action, boolean success, Map outArgs)
  {
    super.onReturnFromCommitChanges(action, success, outArgs);

    // A missing success value parses to false.
    boolean bSuccess = Boolean.valueOf((String)outArgs.get("success")).booleanValue();

    if (bSuccess)
    {
      Map outMap = CheckinContainer.retrieveReturnObjectIds(outArgs);
      if (!outMap.isEmpty())
      {
        VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
        try
        {
          IDfVirtualDocument vdm = grid.getVirtualDocumentTree();
          // Looks up the new id of the root object. When the root got a new version, the grid is
          // resynced to depth 1 around it and the tree is replaced.
          String nodeId = vdm.getRootNode().getBasicAttributes().getObjectId().getId();
          String newRootId = (String)outMap.get(nodeId);
          if (newRootId != null)
          {
            setVdmRootId(newRootId);

            grid.resync(newRootId, 1);

            updateVirtualDocument(grid.getVirtualDocumentTree());
          }

        }
        catch (DfException dfe)
        {
          throw new WrapperRuntimeException(dfe);
        }
        // Afterwards the view is resynced with the object of the old path.
        resyncTreeGrid();
      }
    }
  }

  public void onDefaultBindingChanged(DropDownList ctl, ArgumentList args)
  {
    // The selected version label becomes the late binding. The tree is reloaded from VdmStore for
    // the root id and label, the grid is reset to its root node, and the current path is kept. A
    // repository error leaves the old tree in place.
    String version = ctl.getValue();
    VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
    try {
      IDfSession session = getDfSession();

      IDfSysObject rootObj = VdmUtil.getSysObjectForNode(session, grid.getVirtualDocumentTree().getRootNode());
      String rootId = rootObj.getObjectId().getId();

      IDfVirtualDocument newVirtualDoc = VdmStore.getInstance().get(session, rootId, version, true);

      grid.preprocessVDMResultSet(newVirtualDoc);

      updateVirtualDocument(newVirtualDoc);
      updateVdmTreeGrid(rootId, newVirtualDoc.getRootNode().getId().getId());
      updateCurrentVdm(rootId, this.m_strCurrentVdmPath);
    } catch (DfException dfe) {
    }
  }

  /**
   * This method and the other drag and drop interface methods below hand the call to the builder.
   * Only the drop target's enabled state changes per node, in updateControls.
   */
  public IDragDropData getDragDropData(Class dataTypeInterface, String format)
  {
    return this.m_dragDropSupportBuilder.getDragDropData(dataTypeInterface, format);
  }

  public IDragDropDataProvider.SupportOptions isFormatSupportedForItem(Class dataTypeInterface, String format)
  {
    return this.m_dragDropSupportBuilder.isFormatSupportedForItem(dataTypeInterface, format);
  }

  public Class[] getFormats()
  {
    return this.m_dragDropSupportBuilder.getFormats();
  }

  public boolean isDragEnabled()
  {
    return this.m_dragDropSupportBuilder.isDragEnabled();
  }

  public IDragSourceAction[] getDragSourceActions()
  {
    return this.m_dragDropSupportBuilder.getDragSourceActions();
  }

  public boolean executeDragSourceAction(Form form, String actionName, String format, IDragDropDataProvider[] dataProviders, IDragDropDataProvider dataOriginatingDataProvider, String[] dragSourceItemIds, String dropTargetItemId)
  {
    return this.m_dragDropSupportBuilder.executeDragSourceAction(form, actionName, format, dataProviders, dataOriginatingDataProvider, dragSourceItemIds, dropTargetItemId);
  }

  public boolean isDropEnabled()
  {
    return this.m_dragDropSupportBuilder.isDropEnabled();
  }

  public IDropTargetAction[] getDropTargetActions()
  {
    return this.m_dragDropSupportBuilder.getDropTargetActions();
  }

  public boolean executeDropTargetAction(Form form, String actionName, String format, IDragDropDataProvider[] dataProviders, IDragDropDataProvider dataOriginatingDataProvider, String[] dragSourceItemIds, String dropTargetItemId)
  {
    return this.m_dragDropSupportBuilder.executeDropTargetAction(form, actionName, format, dataProviders, dataOriginatingDataProvider, dragSourceItemIds, dropTargetItemId);
  }

  protected void setCurrentObjectId(String strId)
  {
    IDfSession session = getDfSession();
    try
    {
      // Accepts only a version of the current VDM, judged by equal chronicle ids. A new version
      // from checkin passes and sets the changed flag; unrelated ids and null are ignored.
      if (strId != null)
      {
        IDfSysObject dfVdmObj = (IDfSysObject)ObjectCacheUtil.getObject(session, this.m_strCurrentVdmId);
        String strVdmChronicle = dfVdmObj.getChronicleId().toString();

        IDfSysObject dfObj = (IDfSysObject)session.getObject(new DfId(strId));
        String strChronicle = dfObj.getChronicleId().toString();
        if (strVdmChronicle.equals(strChronicle))
        {
          this.m_strCurrentObjectId = strId;
          this.m_bHasCurrentObjectChanged = true;
        }
      }
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException("vdmlist::setCurrentObjectId", dfe);
    }
  }

  protected String getCurrentObjectId()
  {
    return this.m_strCurrentObjectId;
  }

  /**
   * Protected, so a subclass can store its column choice under another preference.
   */
  protected String getColumnsPreferenceId()
  {
    return "application.display.classic_vdm_columns";
  }

  protected boolean hasCurrentObjectChanged()
  {
    return this.m_bHasCurrentObjectChanged;
  }

  /**
   * Sets the flag only for the current object id, and never clears it; updateCurrentVdm and
   * updateLatestCurrentVdm clear it.
   */
  protected void setHasCurrentObjectChanged(String id)
  {
    if ((id != null) && (id.equals(this.m_strCurrentObjectId)))
      this.m_bHasCurrentObjectChanged = true;
  }

  protected void updateContext(String strObjectId)
  {
    // The values come from the object behind the node mapped to m_strCurrentVdmPath. Booleans are
    // stored as "true" or "false", and sizes and counts as decimal strings, because context values
    // are strings.
    try
    {
      Context context = getContext();

      IDfSession dfSession = getDfSession();
      VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
      IDfVirtualDocument vdm = grid.getVirtualDocumentTree();

      String strCurrentVdmNodeId = getVdmNodeIdFromPath(this.m_strCurrentVdmPath);

      IDfVirtualDocumentNode currentNode = vdm.getNodeFromNodeId(new DfId(strCurrentVdmNodeId));
      IDfSysObject dfObj = VdmUtil.getSysObjectForNode(dfSession, currentNode);

      String strObjId = dfObj.getObjectId().getId();
      String strType = dfObj.getType().getName();
      String strLockOwner = dfObj.getLockOwner();
      String strOwner = dfObj.getOwnerName();
      String strSize = "" + dfObj.getContentSize();
      String strFormat = dfObj.getContentType();
      boolean bIsVdm = dfObj.isVirtualDocument();
      String strIsVdm = null;
      if (bIsVdm)
        strIsVdm = "true";
      else {
        strIsVdm = "false";
      }
      String strIsReplica = "false";
      if (dfObj.isReplica()) {
        strIsReplica = "true";
      }
      String strIsReference = "false";
      if (dfObj.isReference()) {
        strIsReference = "true";
      }
      String strLinkCount = Integer.toString(dfObj.getLinkCount());
      String strParentId = dfObj.getAssembledFromId().toString();
      boolean bIsFrozen = dfObj.getHasFrozenAssembly();
      String strIsFrozen = "false";
      if (bIsFrozen) {
        strIsFrozen = "true";
      }
      String strArchitecture = dfObj.getCompoundArchitecture();
      String strProductRootId = getVdmRootId();

      context.set("objectId", strObjId);

      context.set("objectId", strObjId);
      context.set("type", strType);
      context.set("lockOwner", strLockOwner);
      context.set("ownerName", strOwner);
      context.set("contentSize", strSize);
      context.set("contentType", strFormat);
      context.set("isVirtualDoc", strIsVdm);
      context.set("linkCount", strLinkCount);
      context.set("i_is_replica", strIsReplica);
      context.set("i_is_reference", strIsReference);
      context.set("assembledFromId", strParentId);
      context.set("bIsFrozenAssembly", strIsFrozen);
      context.set("compoundArchitecture", strArchitecture);
      context.set("nodeId", strCurrentVdmNodeId);
      context.set("vdmRootObjectId", strProductRootId);
    }
    catch (DfException dfe)
    {
      dfe.printStackTrace();
      // The stack trace is printed before the error is rethrown unchecked with its message.
      throw new WrapperRuntimeException("Error updating context: " + dfe.getMessage());
    }
  }

  protected void updateControls(String strCurrentVdmId, String strCurrentVdmPath)
  {
    try
    {
      IDfSession session = getDfSession();
      VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
      IDfVirtualDocument vdm = grid.getVirtualDocumentTree();

      // The node of the given path supplies everything shown. The breadcrumb is the starting
      // folder followed by "/" and the path, and the hidden back path is set to match.
      String strVdmNodeId = getVdmNodeIdFromPath(strCurrentVdmPath);
      IDfVirtualDocumentNode currentNode = vdm.getNodeFromNodeId(new DfId(strVdmNodeId));
      IDfSysObject dfObj = VdmUtil.getSysObjectForNode(session, currentNode);
      String objName = dfObj.getObjectName();

      Breadcrumb breadcrumb = (Breadcrumb)getControl("vdmlist_path", Breadcrumb.class);
      breadcrumb.setSeparator(" / ");
      FolderUtil.initBreadcrumb(breadcrumb, getCurrentDocbase(), this.m_strStartingFolderPath, "/" + strCurrentVdmPath);

      ((Hidden)getControl("vdmlist_backpath", Hidden.class)).setValue(strCurrentVdmPath);

      ((Label)getControl("objectname", Label.class)).setLabel(objName);
      ((Label)getControl("versionlabel", Label.class)).setLabel(dfObj.getString("r_version_label"));

      Label modifyDateField = (Label)getControl("modifydate", Label.class);
      Date date = dfObj.getModifyDate().getDate();
      // The date label is left unchanged when the object has no modify date.
      if (date != null) {
        modifyDateField.setLabel(DateTime.toValue(date));
      }
      DropDownList labels = (DropDownList)getControl("vdmlist_labels", DropDownList.class);
      if (labels != null)
      {
        labels.setMutable(true);
        labels.clearOptions();

        // The TreeSet sorts and deduplicates labels from the configured filter values, the root's
        // version labels and CURRENT. Example: configured "Approved" and root labels "1.0" and
        // "CURRENT" give the options "1.0", "Approved", "CURRENT".
        TreeSet versions = new TreeSet();
        IConfigElement configElement = lookupElement("default_binding_filter_values");
        if (configElement != null)
        {
          Iterator childElements = configElement.getChildElements("version_label");
          while (childElements.hasNext()) {
            versions.add(((IConfigElement)childElements.next()).getValue());
          }
        }
        IDfSysObject rootObj = VdmUtil.getSysObjectForNode(session, vdm.getRootNode());

        int versionCount = rootObj.getVersionLabelCount();
        for (int i = 0; i < versionCount; i++) {
          versions.add(rootObj.getVersionLabel(i));
        }

        versions.add("CURRENT");

        Option option = null;
        for (String version : (TreeSet<String>)versions)
        {
          option = new Option();
          option.setLabel(version);
          option.setValue(version);
          labels.addOption(option);
        }
        // The node's late-binding value is selected, or CURRENT when it is empty.
        String lbVal = currentNode.getLateBindingValue();
        if ((lbVal == null) || (lbVal.length() == 0)) {
          lbVal = "CURRENT";
        }
        labels.setValue(lbVal);
        // Only the root node's binding can be changed from this list.
        if (currentNode.isRoot())
          labels.setEnabled(true);
        else {
          labels.setEnabled(false);
        }
      }
      DocbaseIcon icon = (DocbaseIcon)getControl("obj_icon", DocbaseIcon.class);
      String objType = dfObj.getType().getName();
      icon.setFormat(dfObj.getContentType());
      icon.setType(objType);

      DocbaseLockIcon lockIcon = (DocbaseLockIcon)getControl("lockicon", DocbaseLockIcon.class);
      String lockOwner = dfObj.getLockOwner();
      lockIcon.setLockowner(lockOwner);

      String loginUserName = session.getLoginUserName();
      // Locked means a non-empty lock owner who is not the login user. Drops are allowed only on a
      // node that can be restructured and is not locked, and then only if the configuration
      // allowed them.
      boolean locked = (lockOwner.length() > 0) && (!lockOwner.equals(loginUserName));

      if ((currentNode.canBeRestructured()) && (!locked)) {
        this.m_dragDropSupportBuilder.setDropTargetEnabled(this.m_isDropEnabledByDefault);
      }
      else this.m_dragDropSupportBuilder.setDropTargetEnabled(false);
    }
    catch (DfException dfe)
    {
      dfe.printStackTrace();
      throw new WrapperRuntimeException("Error updating controls: " + dfe.getMessage(), dfe);
    }
  }

  protected void updateCurrentVdm(String strVdmId, String strVdmPath)
  {
    // The fields are set first because updateContext reads m_strCurrentVdmPath rather than its
    // argument.
    this.m_strCurrentVdmPath = strVdmPath;
    this.m_strCurrentVdmId = strVdmId;
    updateControls(strVdmId, strVdmPath);
    updateContext(strVdmId);

    // The tracked object is reset to the VDM itself, so later checkin results are compared against
    // the newly shown node.
    this.m_strCurrentObjectId = this.m_strCurrentVdmId;
    this.m_bHasCurrentObjectChanged = false;
  }

  /**
   * Drops the first segment: "/repo/Cab/F" becomes "/Cab/F". Returns "" for null, for strings of
   * length 1 or less, and when there is no second "/", as in "/repo".
   */
  protected String stripDocbaseRoot(String path)
  {
    String strPath = "";
    if ((path != null) && (path.length() > 1) && (path.indexOf('/', 1) != -1))
    {
      strPath = path.substring(path.indexOf('/', 1));
    }

    return strPath;
  }

  protected String getStartingFolderPath()
  {
    return this.m_strStartingFolderPath;
  }

  protected void setStartingFolderPath(String strStartingFolderPath)
  {
    this.m_strStartingFolderPath = strStartingFolderPath;
  }

  protected void navigateToFolderPath(String strFolderPath)
  {
    ArgumentList args = new ArgumentList();
    args.add("folderPath", strFolderPath);

    // A copy of the context without the object and folder keys, so the drilldown does not inherit
    // the VDM object.
    Context c = new Context(getContext());

    c.remove("type");
    c.remove("objectId");
    c.remove("folderId");
    c.remove("folderPath");

    setComponentJump("drilldown", args, c);
  }

  protected void resyncVDM(String strObjectId)
  {
    // A null id falls back to the current VDM id, the same id the grid is rebuilt from below.
    if (strObjectId == null)
    {
      strObjectId = this.m_strCurrentVdmId;
    }
    resync(strObjectId);

    VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
    grid.resyncVirtualDocumentTree(this.m_strCurrentVdmId);

    // Depth comes from the breadcrumb. At depth 1 (the root itself) the header controls are
    // refreshed too, and the context node id is reset afterwards in every case.
    int depth = getTreeDepth();
    grid.resync(this.m_strCurrentVdmId, depth);
    updateVirtualDocument(grid.getVirtualDocumentTree());
    if (depth == 1)
    {
      updateControls(this.m_strCurrentVdmId, this.m_strCurrentVdmPath);
    }
    getContext().set("nodeId", getVdmNodeIdFromPath(this.m_strCurrentVdmPath));
  }

  /**
   * Does nothing here; onRefreshData calls it for exit state 6, so a subclass can override it.
   */
  protected void updateView()
  {
  }

  protected void updateVirtualDocument(IDfVirtualDocument vdm)
  {
    super.updateVirtualDocument(vdm);
    try
    {
      IDfVirtualDocumentNode rootNode = vdm.getRootNode();

      // Maps the escaped root name to the new tree's root node again, so the top-level path still
      // resolves after the tree is replaced, for example after checkin.
      putVdmNodeIdByPath(StringUtil.replace(rootNode.getBasicAttributes().getObjectName(), "/", "&002F;"), rootNode.getId().getId());
    }
    catch (DfException dfex)
    {
      onError(dfex);
    }
  }

  private int getTreeDepth()
  {
    // Counts the "/" characters after the starting folder prefix. Example: breadcrumb
    // "/repo/Cab/F/Root/Child" with starting path "/Cab/F" leaves "/Root/Child", which gives depth
    // 2; the root alone gives 1.
    String strPath = stripDocbaseRoot(((Breadcrumb)getControl("vdmlist_path", Breadcrumb.class)).getValue());
    int startIndex = 0;
    if (this.m_strStartingFolderPath != null)
    {
      startIndex = this.m_strStartingFolderPath.length();
    }
    if (startIndex < strPath.length())
      strPath = strPath.substring(startIndex);
    else {
      strPath = "";
    }
    int depth = 0;
    int index = 0;
    do
    {
      index = strPath.indexOf("/");
      if (index != -1)
      {
        depth++;
        strPath = strPath.substring(index + 1);
      }
    }
    while (index != -1);

    return depth;
  }

  private void resyncTreeGrid()
  {
    // Uses the object of the path shown before the last move.
    String oldObjectId = getObjectIdFromPath(this.m_strOldVdmPath);
    resyncVDM(oldObjectId);
  }

  /**
   * Called when checkin returned a new version id. The last path segment is replaced by the
   * object's current name while the node id is kept: "Root/Child" with the name "Child2" becomes
   * "Root/Child2", mapped to the old node id.
   */
  private void updateLatestCurrentVdm(String strObjectId)
  {
    this.m_strCurrentVdmId = strObjectId;
    this.m_bHasCurrentObjectChanged = false;

    int index = this.m_strCurrentVdmPath.lastIndexOf("/");
    try
    {
      IDfSysObject dfObj = (IDfSysObject)getDfSession().getObject(new DfId(strObjectId));
      String objName = dfObj.getObjectName();

      String newPath = null;
      if (index != -1)
      {
        newPath = this.m_strCurrentVdmPath.substring(0, index);
        newPath = newPath + "/" + objName;
      }
      else
      {
        newPath = objName;
      }
      String nodeId = getVdmNodeIdFromPath(this.m_strCurrentVdmPath);

      this.m_strCurrentVdmPath = newPath;
      putVdmNodeIdByPath(this.m_strCurrentVdmPath, nodeId);
      updateControls(this.m_strCurrentVdmId, this.m_strCurrentVdmPath);
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException("updateLatestCurrentVdm", dfe);
    }
  }

  protected void putVdmNodeIdByPath(String path, String nodeId)
  {
    this.m_vdmPathToId.put(path, nodeId);
  }

  protected String getVdmNodeIdFromPath(String path)
  {
    // Returns null for a path that was never mapped.
    return (String)this.m_vdmPathToId.get(path);
  }

  protected String getObjectIdFromPath(String strVdmPath)
  {
    IDfSession session = null;
    String strObjectId = null;

    String nodeId = getVdmNodeIdFromPath(strVdmPath);
    try
    {
      session = getDfSession();
      VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
      IDfVirtualDocument vdm = grid.getVirtualDocumentTree();
      IDfVirtualDocumentNode vdmNode = null;
      // An unmapped or empty node id falls back to the root node, so the result is the root's
      // object id.
      if ((nodeId != null) && (nodeId.length() > 0))
      {
        vdmNode = vdm.getNodeFromNodeId(new DfId(nodeId));
      }
      if (vdmNode == null) {
        vdmNode = vdm.getRootNode();
      }
      session = getDfSession();
      strObjectId = vdmNode.getBasicAttributes().getObjectId().getId();
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException("getObjectIdFromPath", dfe);
    }

    return strObjectId;
  }

  private String stripComponentInfoFromPathInfo(String pathInfo)
  {
    // Drops everything up to and including the third '.', so "a.b.c.rest.more" becomes
    // "rest.more".
    return pathInfo.substring(pathInfo.indexOf(".", pathInfo.indexOf(".", pathInfo.indexOf(".") + 1) + 1) + 1);
  }

  private void setupStartingFolderPathFromPathInfo(String cabinetPaths, IDfSession session)
  {
    StringBuffer buf = new StringBuffer();
    try
    {
      // The first cabinet id gives "/" plus its name when it is a cabinet, or else the home
      // cabinet path plus "/" plus its name; each later id adds "/" plus its name. Example: ids
      // for Cab, F1 and F2 give "/Cab/F1/F2". With no cabinet part the home cabinet path is used.
      if (cabinetPaths != null)
      {
        StringTokenizer st = new StringTokenizer(cabinetPaths, ".", false);

        String cabinetId = st.nextToken();
        if (FolderUtil.isCabinetType(cabinetId)) {
          buf.append("/");
          buf.append(getObjectName(cabinetId, session));
        } else {
          buf.append(HomeCabinetService.getHomeCabinetPath());
          buf.append("/");
          buf.append(getObjectName(cabinetId, session));
        }
        while (st.hasMoreTokens())
        {
          cabinetId = st.nextToken();
          buf.append("/");
          buf.append(getObjectName(cabinetId, session));
        }
      } else {
        buf.append(HomeCabinetService.getHomeCabinetPath());
      }

    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException("setupStartingFolderPathFromPathInfo", dfe);
    }

    this.m_strStartingFolderPath = buf.toString();
  }

  private String getVdmPathsFromPathInfo(String vdmPaths, IDfSession session, IDocbaseFolderTreeVdmNodeDataHelper vdmDsHelper, String defaultVdmNodeId)
  {
    StringBuffer buf = new StringBuffer();
    try
    {
      // Each token is one node. Its escaped object name is appended, and the path built so far is
      // mapped to the token's node id, or to the root node id when the token has none. Root R and
      // child C map "R" and "R/C" and return "R/C", so every ancestor of the result can be
      // resolved by a breadcrumb click.
      StringTokenizer st = new StringTokenizer(vdmPaths, ".", false);
      while (st.hasMoreTokens())
      {
        String fullName = st.nextToken();
        String vdmNodeId = VdmUtil.getVdmNodeIdForNode(fullName);

        buf.append(StringUtil.replace(getObjectName(vdmDsHelper.getObjectIdForNode(fullName), session), "/", "&002F;"));

        if (vdmNodeId == null)
        {
          vdmNodeId = defaultVdmNodeId;
        }
        putVdmNodeIdByPath(buf.toString(), vdmNodeId);

        if (st.hasMoreTokens()) {
          buf.append("/");
        }
      }
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException("getVdmPathsFromPathInfo", dfe);
    }

    return buf.toString();
  }

  private String getAssemblyPathsFromPathInfo(String assemblyPaths, IDfSession session, IDocbaseFolderTreeAssemblyNodeDataHelper assemblyDsHelper, String defaultVdmNodeId)
  {
    StringBuffer buf = new StringBuffer();
    try
    {
      // Same building of prefixes as the VDM version, with node ids taken through AssemblyUtil and
      // object ids through the assembly helper.
      StringTokenizer st = new StringTokenizer(assemblyPaths, ".", false);
      while (st.hasMoreTokens())
      {
        String fullName = st.nextToken();
        String vdmNodeId = AssemblyUtil.getVdmNodeIdForNode(fullName);

        buf.append(StringUtil.replace(getObjectName(assemblyDsHelper.getObjectIdForNode(fullName), session), "/", "&002F;"));

        if (vdmNodeId == null)
        {
          vdmNodeId = defaultVdmNodeId;
        }
        putVdmNodeIdByPath(buf.toString(), vdmNodeId);

        if (st.hasMoreTokens()) {
          buf.append("/");
        }
      }
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException("getAssemblyPathsFromPathInfo", dfe);
    }

    return buf.toString();
  }

  private String getObjectName(String strObjectId, IDfSession session)
    throws DfException
  {
    return ((IDfSysObject)session.getObject(new DfId(strObjectId))).getObjectName();
  }

  // Finds the object path matching the folderPath argument in the context's string form
  private String getFolderPathFromContext(IDfEnumeration paths)
  {
    // The context's string form is read between the first "(" and ")" as comma-separated key=value
    // pairs. Only the first folderPath key is used, matched ignoring case. The object paths are
    // scanned for an accessible path equal to its value, also ignoring case, and null is returned
    // when nothing matches.
    String result = null;
    if (paths != null)
    {
      String ctxt = getContext().toString();
      ctxt = ctxt.substring(ctxt.indexOf("(") + 1, ctxt.indexOf(")"));
      StringTokenizer st = new StringTokenizer(ctxt, ",");
      while (st.hasMoreTokens())
      {
        String arg = st.nextToken();
        int index = arg.indexOf("=");
        if ((index == -1) || (arg.substring(0, index).compareToIgnoreCase(FOLDER_PATH) != 0))
          continue;
        while (paths.hasMoreElements())
        {
          String docbasePath = ((IDfObjectPath)paths.nextElement()).getAccessiblePath();
          if (docbasePath.compareToIgnoreCase(arg.substring(arg.indexOf("=") + 1)) != 0) continue;
          result = docbasePath;
          break;
        }
        break;
      }

    }

    return result;
  }

  public String getCurrentVdmPath()
  {
    return this.m_strCurrentVdmPath;
  }

  public String getOldVdmPath()
  {
    return this.m_strOldVdmPath;
  }

  public void setOldVdmPath(String oldPath)
  {
    this.m_strOldVdmPath = oldPath;
  }

  public void setJumpingFolderPath(String path)
  {
    this.m_strJumpingFolderPath = path;
  }

  private void updateVirtualDocumentIfNeeded(String vdmNodeId)
  {
    VDMTreeGrid grid = (VDMTreeGrid)getControl("vdmgrid", VDMTreeGrid.class);
    IDfVirtualDocument vdm = grid.getVirtualDocumentTree();
    try
    {
      IDfVirtualDocumentNode vdmNode = null;
      // An empty node id means the root node. onVirtualDocumentUpdated runs only when VdmUtil
      // reports that it updated the document.
      if ((vdmNodeId == null) || (vdmNodeId.length() == 0))
        vdmNode = vdm.getRootNode();
      else {
        vdmNode = vdm.getNodeFromNodeId(new DfId(vdmNodeId));
      }

      boolean bDoUpdate = VdmUtil.updateVirtualDocumentIfNeeded(getDfSession(), vdmNode);
      if (bDoUpdate)
        onVirtualDocumentUpdated();
    }
    catch (DfException dfex)
    {
      onError(dfex);
    }
  }
}
