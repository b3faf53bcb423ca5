/*
 * Imports files dropped from the local file system into a folder, cabinet or virtual document
 * node. execute packs one file path, parent path and directory flag per dropped item into an
 * argument list. Folder targets run the import action at once. For a virtual document node, the
 * import container opens nested with this object as its return listener. The node, form and drop
 * position are kept in fields, so that onReturn can add the imported objects to the virtual
 * document through the addcomponent action.
 */
package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.VdmStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImportTargetAction extends AbstractModalTargetAction
    implements IReturnListener
{

    /**
     * Starts with no pending virtual document drop, so onReturn does nothing until execute records
     * one.
     */
    public ImportTargetAction()
    {
        m_vdmNodeData = null;
        m_form = null;
        m_position = null;
    }

    public String getName()
    {
        return "import";
    }

    public String getLabel()
    {
        return getString("MSG_ACTION_IMPORT");
    }

    public Class[] getSourceFormats()
    {
        // Only file drops are accepted as sources; a copy is returned so callers cannot change the
        // shared static array.
        return (Class[])(Class[])m_supportedSourceFormats.clone();
    }

    public Class[] getTargetFormats()
    {
        return (Class[])(Class[])m_supportedTargetFormats.clone();
    }

    /**
     * Both data formats are looked up for the same target context. A folder or cabinet id allows a
     * drop inside or over it. A virtual document node allows inside and over, and also before and
     * after unless its object id equals the document's root object id. For example, a child node
     * yields all four options and the root node only two.
     */
    public com.seldevia.web.dragdrop.IDropTargetAction.DropOptions getDropOptionsForItem(Form form, IDragDropDataProvider targetProvider, String targetContext)
    {
        boolean insertBefore = false;
        boolean insertOver = false;
        boolean insertAfter = false;
        boolean insertInside = false;
        ObjectIdData objectIdData = (ObjectIdData)targetProvider.getDragDropData(com.seldevia.web.formext.control.dragdrop.ObjectIdData.class, targetContext);
        if(objectIdData != null)
        {
            String objectId = objectIdData.getObjectId();
            if(FolderUtil.isFolderType(objectId) || FolderUtil.isCabinetType(objectId))
            {
                insertInside = true;
                insertOver = true;
            }
        }
        VdmNodeData vdmNodeData = (VdmNodeData)targetProvider.getDragDropData(com.seldevia.web.formext.control.dragdrop.VdmNodeData.class, targetContext);
        if(vdmNodeData != null)
        {
            insertInside = true;
            insertOver = true;
            if(!vdmNodeData.getObjectId().equals(vdmNodeData.getVdmRootObjectId()))
            {
                insertBefore = true;
                insertAfter = true;
            }
        }
        return new com.seldevia.web.dragdrop.IDropTargetAction.DropOptions(insertBefore, insertInside, insertAfter, insertOver);
    }

    public boolean execute(Form form, String insertPos, IDragDropDataProvider sourceProviders[], IDragDropDataProvider targetProvider, 
            String sourceContexts[], String targetContext)
    {
        // The Component's context and nesting are used below, so any other Form type is rejected
        // before any work is done.
        if(!(form instanceof Component))
            throw new IllegalArgumentException("ImportTargetAction.execute() expects a Component as the first argument");
        // Only one drag source is handled; a drop with several sources reports a non-fatal error
        // and returns false without importing anything.
        if(sourceContexts.length > 1 || sourceProviders.length > 1)
        {
            ErrorMessageService.getService().setNonFatalError(getResourceBundle(), "MSG_MULTIPLE_DRAG_SOURCE_ERROR", form, null, null);
            return false;
        }
        // The source data is treated as FileDropData, the only source format this action declares.
        IDragDropData sourceData = getSourceDataFromProvider(sourceProviders[0], sourceContexts[0]);
        IDragDropData targetData = getTargetDataFromProvider(targetProvider, targetContext);
        String targetObjectId = ((ObjectIdData)targetData).getObjectId();
        Component component = (Component)form;
        boolean success = false;
        ArgumentList passAlong = new ArgumentList();
        passAlong.add("component", "import");
        ImportTargetAction impTarget = null;
        // For a virtual document target, the node, form and drop position are stored for onReturn
        // and this object becomes the return listener; for a folder target, the id goes into the
        // import arguments instead.
        if(targetData instanceof VdmNodeData)
        {
            // Directories cannot be imported into a virtual document, so a drop that includes any
            // reports an error and returns false.
            if(sourceData != null && ((FileDropData)sourceData).getDirectoriesIncluded())
            {
                ErrorMessageService.getService().setNonFatalError(getResourceBundle(), "MSG_VDM_IMPORT_FOLDERS_ERROR", form, null, null);
                return success;
            }
            impTarget = this;
            m_vdmNodeData = (VdmNodeData)targetData;
            m_form = form;
            m_position = insertPos;
        } else
        {
            passAlong.add("objectId", targetObjectId);
        }
        // Encoded here, before the file items are added, so componentArgs carries only the
        // component name and, for folder targets, the target object id.
        String passAlongString = ArgumentList.encode(passAlong);
        // With no file data there is nothing to import, and false is returned.
        if(sourceData == null)
            return success;
        FileDropData filesData = (FileDropData)sourceData;
        int numFiles = filesData.getItemCount();
        Integer maxImportCount = getMaxImportCount();
        // The limit is optional, and with none any count passes; for example, 12 files against a
        // limit of 10 report an error with arguments 12 and 10.
        if(maxImportCount != null && numFiles > maxImportCount.intValue())
        {
            Object args[] = {
                new Integer(numFiles), new Integer(maxImportCount.intValue())
            };
            ErrorMessageService.getService().setNonFatalError(getResourceBundle(), "MSG_MAX_IMPORT_FILE_COUNT_EXCEEDED", form, args, null);
            return false;
        }
        // Each item adds its filePath, parentPath and isDirectory entries in item order, three
        // entries per item; a missing parent path is sent as an empty string.
        for(int i = 0; i < numFiles; i++)
        {
            FileDropData.DroppedFilesystemItem item = filesData.getItem(i);
            String filePath = item.getFilePath();
            String parentPath = item.getParentPath();
            if(parentPath == null)
                parentPath = "";
            boolean isDirectory = item.isDirectory();
            String isDirectoryStr = Boolean.toString(isDirectory);
            passAlong.add("filePath", filePath);
            passAlong.add("parentPath", parentPath);
            passAlong.add("isDirectory", isDirectoryStr);
        }

        passAlong.add("componentArgs", passAlongString);
        // A folder target runs the import action directly with no return listener, and a failed
        // start reports an error. A virtual document target instead opens the UCF or HTTP import
        // container nested, chosen by the content transfer config, with this object as listener.
        if(impTarget == null)
        {
            success = ActionService.execute("import", passAlong, component.getContext(), component, null);
            if(!success)
            {
                ErrorMessageService.getService().setNonFatalError(getResourceBundle(), "MSG_FAIL_TO_IMPORT", form, null, null);
                return false;
            }
        } else
        if(ContentTransferConfig.getConfig().isUcfEnabled())
            component.setComponentNested("importcontainer", passAlong, component.getContext(), impTarget);
        else
            component.setComponentNested("httpimportcontainer", passAlong, component.getContext(), impTarget);
        // true means the import was started, not that it has finished.
        return true;
    }

    /**
     * Reads the import container's optional max-import-file-count setting; null means no limit is
     * configured.
     */
    public static Integer getMaxImportCount()
    {
        return ConfigService.getConfigLookup().lookupInteger("component[id=importcontainer].max-import-file-count", new Context());
    }

    /**
     * Acts only after a virtual document drop, when m_vdmNodeData is set. A missing success value
     * returns silently, and any value other than true reports an import failure. Only true goes on
     * to add the returned objects as nodes.
     */
    public void onReturn(Form childForm, Map params)
    {
        if(m_vdmNodeData == null)
            return;
        Component component = (Component)m_form;
        String success = params == null ? null : (String)params.get("success");
        if(success == null || !Boolean.valueOf(success).booleanValue())
        {
            if(success == null || Boolean.valueOf(success).booleanValue())
                return;
            ErrorMessageService.getService().setNonFatalError(getResourceBundle(), "MSG_FAIL_TO_IMPORT", m_form, null, null);
            return;
        }
        ArgumentList passAlong = new ArgumentList();
        StringBuffer newObjIds = new StringBuffer();
        // params is non-null here, because success was read from it.
        List returnedIds = retrieveReturnObjectIds(params);
        if(returnedIds.size() > 0)
        {
            // Ids are joined with commas, so ids a and b give "a,b".
            boolean isFirst = true;
            Iterator iter = returnedIds.iterator();
            for(; iter.hasNext(); isFirst = false)
            {
                if(!isFirst)
                    newObjIds.append(",");
                newObjIds.append((String)iter.next());
            }

            String newNodeObjIds = newObjIds.toString();
            String origVdmRootObjectId = m_vdmNodeData.getVdmRootObjectId();
            String origObjId = null;
            String origNodeId = null;
            String afterId = null;
            // above: the new nodes go under the target's parent, after the sibling just before the
            // target. With children A, B, C, a drop above B gives afterId A, while a drop above A
            // leaves afterId null.
            if(m_position.equals("above"))
            {
                origObjId = m_vdmNodeData.getParentObjectId();
                origNodeId = m_vdmNodeData.getParentNodeId();
                try
                {
                    IDfSession session = component.getDfSession();
                    // The virtual document is fetched for the root object; an empty parent node id
                    // means the target's parent is the root node.
                    IDfVirtualDocument vdm = VdmStore.getInstance().get(session, origVdmRootObjectId, true);
                    IDfVirtualDocumentNode parentNode = null;
                    if(origNodeId == null || origNodeId.length() == 0)
                        parentNode = vdm.getRootNode();
                    else
                        parentNode = vdm.getNodeFromNodeId(new DfId(origNodeId));
                    IDfVirtualDocumentNode prevSibNode = null;
                    String origSibNodeId = m_vdmNodeData.getNodeId();
                    int num = parentNode.getChildCount();
                    for(int i = 0; i < num; i++)
                    {
                        IDfVirtualDocumentNode curSibNode = parentNode.getChild(i);
                        String sibNodeId = curSibNode.getId().getId();
                        if(sibNodeId.equals(origSibNodeId))
                        {
                            if(prevSibNode != null)
                                afterId = prevSibNode.getId().getId();
                            break;
                        }
                        prevSibNode = curSibNode;
                    }

                }
                catch(DfException dfe)
                {
                    // Repository errors are rethrown unchecked, so no import-failure message is
                    // shown for them.
                    throw new WrapperRuntimeException(dfe.getMessage(), dfe);
                }
            } else
            if(m_position.equals("below"))
            {
                // below: same parent, inserted directly after the target node itself.
                origObjId = m_vdmNodeData.getParentObjectId();
                origNodeId = m_vdmNodeData.getParentNodeId();
                afterId = m_vdmNodeData.getNodeId();
            } else
            {
                // Any other position drops into the target. It becomes the parent, and the new
                // nodes follow its current last child; children A, B give afterId B, and with no
                // children afterId stays null.
                origObjId = m_vdmNodeData.getObjectId();
                origNodeId = m_vdmNodeData.getNodeId();
                try
                {
                    IDfSession session = component.getDfSession();
                    IDfVirtualDocument vdm = VdmStore.getInstance().get(session, origVdmRootObjectId, true);
                    IDfVirtualDocumentNode parentNode = null;
                    if(origNodeId == null || origNodeId.length() == 0)
                        parentNode = vdm.getRootNode();
                    else
                        parentNode = vdm.getNodeFromNodeId(new DfId(origNodeId));
                    int num = parentNode.getChildCount();
                    if(num > 0)
                    {
                        IDfVirtualDocumentNode sibNode = parentNode.getChild(num - 1);
                        afterId = sibNode.getId().getId();
                    }
                }
                catch(DfException e)
                {
                    throw new WrapperRuntimeException(e);
                }
            }
            passAlong.add("newNodeObjectIds", newNodeObjIds);
            passAlong.add("objectId", origObjId);
            passAlong.add("vdmRootObjectId", origVdmRootObjectId);
            passAlong.add("nodeId", origNodeId);
            // insertAfterNodeId is sent only when a preceding node was found.
            if(afterId != null)
                passAlong.add("insertAfterNodeId", afterId);
            passAlong.add("preconditionShouldDisplayErrors", "true");
            // The addcomponent action performs the insertion; its result is not checked here.
            ActionService.execute("addcomponent", passAlong, component.getContext(), component, null);
        }
    }

    @Override
    protected String getActionId()
    {
        return "import";
    }

    @Override
    protected ArgumentList getActionArguments(Form form, IDragDropDataProvider targetProvider, String targetContext)
    {
        // Supplies only a type argument of dm_folder; the form and target are not consulted.
        ArgumentList arguments = new ArgumentList();
        arguments.add("type", "dm_folder");
        return arguments;
    }

    /**
     * Accepts the newObjectIds return value as a List or a String array; anything else, including
     * a missing value, yields an empty list.
     */
    private List retrieveReturnObjectIds(Map params)
    {
        List importedNewObjectIds = Collections.EMPTY_LIST;
        Object newObjIds = params.get("newObjectIds");
        if(newObjIds != null && (newObjIds instanceof List))
            importedNewObjectIds = (List)newObjIds;
        else
        if(newObjIds != null && (newObjIds instanceof String[]))
        {
            String objIds[] = (String[])(String[])newObjIds;
            importedNewObjectIds = new ArrayList(objIds.length);
            for(int i = 0; i < objIds.length; i++)
                ((List)importedNewObjectIds).add(objIds[i]);

        }
        return importedNewObjectIds;
    }

    private static final String ACTION_NAME = "import";
    private static final String ACTION_ID = "import";
    private static final String OBJECT_ID_IMPORT_ARG = "objectId";
    private static final String FILE_PATH_IMPORT_ARG = "filePath";
    private static final String PARENT_PATH_IMPORT_ARG = "parentPath";
    private static final String IS_DIRECTORY_IMPORT_ARG = "isDirectory";
    private static final String COMPONENT_IMPORT_ARG = "component";
    private static final String COMPONENT_ARGS_IMPORT_ARG = "componentArgs";
    private static final String IMPORT_COMPONENT = "import";
    private static final String IMPORT_CONTAINER = "importcontainer";
    private static final String HTTP_IMPORT_CONTAINER = "httpimportcontainer";
    private static final String NEW_IDS_RETURN_VALUE = "newObjectIds";
    private static final String OBJECT_ID_ADD_ARG = "objectId";
    private static final String VDM_ROOT_OBJECT_ID_ADD_ARG = "vdmRootObjectId";
    private static final String NODE_ID_ADD_ARG = "nodeId";
    private static final String NEW_NODE_OBJECT_IDS_ADD_ARG = "newNodeObjectIds";
    private static final String INSERT_AFTER_NODE_ID = "insertAfterNodeId";
    private static final String PRECONDITION_DISPLAY_ERRORS_ADD_ARG = "preconditionShouldDisplayErrors";
    private static final String ADD_VIRTUAL_DOCUMENT_NODE_ACTION = "addcomponent";
    private static final Class m_supportedSourceFormats[];
    private static final Class m_supportedTargetFormats[];
    private static final String MAX_IMPORT_COUNT = "component[id=importcontainer].max-import-file-count";
    /**
     * m_vdmNodeData, m_form and m_position carry a virtual document drop from execute to onReturn;
     * m_position holds insertPos, such as above or below.
     */
    private VdmNodeData m_vdmNodeData;
    private Form m_form;
    private String m_position;

    static 
    {
        m_supportedSourceFormats = (new Class[] {
            com.seldevia.web.formext.control.dragdrop.FileDropData.class
        });
        m_supportedTargetFormats = (new Class[] {
            com.seldevia.web.formext.control.dragdrop.VdmNodeData.class, com.seldevia.web.formext.control.dragdrop.ObjectIdData.class
        });
    }
}
