/*
 * Builds, parses and remaps colon-delimited node ids of the form
 * vdoc:root:vdmNode:vdmNumber:relationship:object that point into virtual document trees, and
 * gathers helpers for virtual document objects, preferences and content types.
 * createNodeIdForVdmNode writes such an id and the get...ForNode methods read its slots back.
 * mapOldNodeIdToNewNodeId uses those readers to rebuild an id whose tree node has gone, searching
 * the current tree by relationship id and then by vdm number. updateVdmPortionsOfId applies that
 * remapping to each vdoc token of a dot-separated on-screen id. The remaining methods load trees,
 * detect circular containment, resync stale nodes and read configuration and preference flags, and
 * those that open a session release it in a finally block.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfDocbaseConstants;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;

import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Holds only static members and constants, with no instance state.
 */
public final class VdmUtil {

    /**
     * Separates the slots of a node id; vdm numbers are encoded so this colon never appears inside
     * one.
     */
    public final static String NODE_PREFIX_TERMINATOR   = ":";
    public final static String NODE_PREFIX              = "vdoc";
    public final static String NODE_PREFIX_INCLUDING_TERMINATOR =
        "vdoc" + VdmUtil.NODE_PREFIX_TERMINATOR;

    /**
     * Used when the preference store holds no value for PREF_VDM_INCLUDE_BROKEN_BINDINGS.
     */
    public final static Boolean PREF_VDM_INCLUDE_BROKEN_BINDINGS_DEFAULT =
        Boolean.FALSE;

    public final static String PREF_VDM_INCLUDE_BROKEN_BINDINGS =
        "vdm.include_broken_bindings";

    // Entity reference values used to escape the characters that are illegal in a node id component.
    private final static String ENCODED_PERIOD = "&002E;";
    private final static String ENCODED_COLON = "&003A;";

    /**
     * Slots of the two-element array filled by findMatchingNode: slot 0 holds a node matched by
     * relationship id, slot 1 one matched by vdm number, and a relationship match wins in
     * mapOldVdmNodeIdToNewVdmNodeId.
     */
    private final static int MATCHING_RELATIONSHIP_NODE_INDEX       = 0;
    private final static int MATCHING_VIRTUAL_DOCUMENT_NUMBER_NODE_INDEX  = 1;


    /**
     * Returns the 16 characters right after the 'vdoc:' prefix, or null for null or non-vdoc ids;
     * it assumes a 16-character root id, and a shorter id string makes substring throw.
     */
    public static final String getRootObjectIdForNode( String nodeId ) {
        String rootObjectId = null;

        if ( (nodeId != null) && (nodeId.startsWith( VdmUtil.NODE_PREFIX_INCLUDING_TERMINATOR )) )
        {
            rootObjectId = nodeId.substring( VdmUtil.NODE_PREFIX_INCLUDING_TERMINATOR.length(),
                                             (VdmUtil.NODE_PREFIX_INCLUDING_TERMINATOR.length() + 16) );
        }

        return rootObjectId;
    }


    /**
     * Reads the second slot, which starts 17 characters past the prefix (16-character root id plus
     * its colon) and runs to the next colon. For vdoc:RRRRRRRRRRRRRRRR:N1:1:Q:O, begin is 22 and
     * the result is N1; an empty slot gives begin == end and so null, which
     * mapOldNodeIdToNewNodeId treats as not a vdm id.
     */
    public static final String getVdmNodeIdForNode( String nodeId ) {
        String vdmNodeId = null;



        if ( (nodeId != null) && (nodeId.startsWith( VdmUtil.NODE_PREFIX_INCLUDING_TERMINATOR )) )
        {
            int begin = NODE_PREFIX_INCLUDING_TERMINATOR.length() + 17;
            int end = nodeId.indexOf( VdmUtil.NODE_PREFIX_TERMINATOR, begin );
            if ( begin < end )
            {
                vdmNodeId = nodeId.substring( begin, end );
            }
        }

        return vdmNodeId;
    }


    /**
     * Walks back from the end: the last colon precedes the object id, the one before it the
     * relationship id, and the one before that the vdm number, so the encoded number lies between
     * the third- and second-last colons and is then decoded. For
     * vdoc:RRRRRRRRRRRRRRRR:N1:1&002E;2:Q:O this yields 1.2. Expects a full id as built by
     * createNodeIdForVdmNode.
     */
    public static final String getVdmNumberForNode( String nodeId ) {
        String   encodedVdmNumber = null;
        String   vdmNumber = null;



        int index = nodeId.lastIndexOf(VdmUtil.NODE_PREFIX_TERMINATOR);
        String nodeIdPrefix = nodeId.substring(0, index);
        index = nodeIdPrefix.lastIndexOf(VdmUtil.NODE_PREFIX_TERMINATOR);
        nodeIdPrefix = nodeId.substring(0, index);
        int index2 = nodeIdPrefix.lastIndexOf(VdmUtil.NODE_PREFIX_TERMINATOR);
        encodedVdmNumber = nodeId.substring(index2 + 1, index);

        vdmNumber = decodeNodeIdComponent(encodedVdmNumber);
        return vdmNumber;
    }


    /**
     * Takes the text between the last two colons, the relationship slot; that slot is never
     * encoded, so no decoding is done. With no colon at all, substring(0, -1) throws.
     */
    public static final String getRelationshipIdForNode( String nodeId ) {
        String   relationshipId = null;



        int index = nodeId.lastIndexOf(VdmUtil.NODE_PREFIX_TERMINATOR);
        String nodeIdPrefix = nodeId.substring(0, index);
        int index2 = nodeIdPrefix.lastIndexOf(VdmUtil.NODE_PREFIX_TERMINATOR);
        relationshipId = nodeId.substring(index2 + 1, index);

        return relationshipId;
    }


    /**
     * Returns everything after the last colon, so an object id must contain no colon; with no
     * colon at all the result is null.
     */
    public static final String getObjectIdForNode( String nodeId ) {
        String   objectId = null;



        int index = nodeId.lastIndexOf(VdmUtil.NODE_PREFIX_TERMINATOR);
        if (index != -1)
            objectId = nodeId.substring(index + 1);

        return objectId;
    }


    /**
     * Writes the five slots in the fixed order read back by the get...ForNode methods. A null or
     * empty vdmNodeId, vdmNumber or relationshipId leaves an empty slot but keeps its colon, so
     * slot positions never shift; only vdmNumber is encoded, because it may contain '.' or ':'
     * that would split the id.
     */
    public static final String createNodeIdForVdmNode( String rootObjectId,
                                                       String vdmNodeId,
                                                       String vdmNumber,
                                                       String relationshipId,
                                                       String objectId ) {
        StringBuffer vdmNodeIdBuffer = new StringBuffer(100);



        vdmNodeIdBuffer.append(VdmUtil.NODE_PREFIX_INCLUDING_TERMINATOR);
        vdmNodeIdBuffer.append(rootObjectId);
        vdmNodeIdBuffer.append(VdmUtil.NODE_PREFIX_TERMINATOR);
        if ((vdmNodeId != null) && (vdmNodeId.length() > 0))
            vdmNodeIdBuffer.append(vdmNodeId);

        vdmNodeIdBuffer.append(VdmUtil.NODE_PREFIX_TERMINATOR);
        if ((vdmNumber != null) && (vdmNumber.length() > 0))
            vdmNodeIdBuffer.append(encodeNodeIdComponent(vdmNumber));

        vdmNodeIdBuffer.append(VdmUtil.NODE_PREFIX_TERMINATOR);
        if ((relationshipId != null) && (relationshipId.length() > 0))
            vdmNodeIdBuffer.append(relationshipId);

        vdmNodeIdBuffer.append(VdmUtil.NODE_PREFIX_TERMINATOR);
        vdmNodeIdBuffer.append(objectId);

        return vdmNodeIdBuffer.toString();
    }


    /**
     * Returns the node id itself when that node still exists in vdmTree; otherwise searches the
     * tree below the root for a node with the same relationship id, falling back to the first node
     * found with the same vdm number. Returns null when nothing matches or any DfException occurs,
     * including one from parsing oldVdmNodeId.
     */
    public static final String mapOldVdmNodeIdToNewVdmNodeId( IDfVirtualDocument vdmTree,
                                                              String             oldVdmNodeId,
                                                              String             relationshipId,
                                                              String             vdmNumber ) {
        IDfVirtualDocumentNode nodeToUse = null;
        DfId nodeId = null;



        try
        {
            nodeId = new DfId(oldVdmNodeId);
            nodeToUse = vdmTree.getNodeFromNodeId(nodeId);
            if (nodeToUse == null)
            {
                // mapping needed
                IDfVirtualDocumentNode rootNode = vdmTree.getRootNode();
                // Filled by findMatchingNode and indexed by the MATCHING_* constants.
                IDfVirtualDocumentNode[] foundMatchingNodes
                    = new IDfVirtualDocumentNode[] { null, null };


                findMatchingNode( rootNode, relationshipId, vdmNumber, foundMatchingNodes );
                if (foundMatchingNodes[VdmUtil.MATCHING_RELATIONSHIP_NODE_INDEX] != null)
                    nodeToUse = foundMatchingNodes[VdmUtil.MATCHING_RELATIONSHIP_NODE_INDEX];
                else if (foundMatchingNodes[VdmUtil.MATCHING_VIRTUAL_DOCUMENT_NUMBER_NODE_INDEX] != null)
                    nodeToUse = foundMatchingNodes[VdmUtil.MATCHING_VIRTUAL_DOCUMENT_NUMBER_NODE_INDEX];
            }
        }
        catch (DfException e)
        {
            // ignore
        }

        return ((nodeToUse != null) ? nodeToUse.getId().toString() : null);
    }


    /**
     * Rebuilds a vdoc id so its vdm node id, vdm number, relationship id and object id come from
     * the node that now corresponds to it in vdmTree, while keeping the original root id. Ids
     * without a vdm node slot, including non-vdoc ids, come back unchanged; a vdm id that cannot
     * be mapped, or whose lookup throws, gives null.
     */
    public static final String mapOldNodeIdToNewNodeId( IDfVirtualDocument vdmTree,
                                                        String             oldNodeId ) {
        String newNodeId = null;



        String vdmNodeId = getVdmNodeIdForNode(oldNodeId);
        if (vdmNodeId == null)
            newNodeId = oldNodeId;
        else
        {
            String relationshipId = getRelationshipIdForNode(oldNodeId);
            String vdmNumber = getVdmNumberForNode(oldNodeId);
            String rootObjectId = getRootObjectIdForNode(oldNodeId);

            String newVdmNodeId = mapOldVdmNodeIdToNewVdmNodeId(vdmTree,
                                                                vdmNodeId,
                                                                relationshipId,
                                                                vdmNumber);
            if (newVdmNodeId != null)
            {
                try
                {
                    IDfVirtualDocumentNode foundNode = vdmTree.getNodeFromNodeId(new DfId(newVdmNodeId));
                    if (foundNode != null)
                    {
                        // The relationship id is refreshed from the found node because a match
                        // made through the vdm-number fallback may carry a different one.
                        relationshipId = foundNode.getRelationshipId().getId();
                        String objectId = foundNode.getBasicAttributes().getObjectId().getId();
                        newNodeId = createNodeIdForVdmNode(rootObjectId,
                                                           newVdmNodeId,
                                                           foundNode.getVDMNumber(),
                                                           relationshipId,
                                                           objectId);
                    }
                }
                catch (DfException e)
                {
                    // ignore
                }
            }
        }

        return newNodeId;
    }


    // Handles ids whose components are delimited by '.'
    public static final String updateVdmPortionsOfId( String onscreenId ) {
        // Replaces each dot-separated token that starts with 'vdoc:' by its remapped id and
        // rejoins the tokens with '.'. A token keeps its old text when the tree is missing,
        // mapping fails or a DfException occurs. Empty tokens from leading, trailing or doubled
        // dots are skipped by StringTokenizer and so disappear from the result.
        StringBuffer buf = new StringBuffer(onscreenId.length());
        StringTokenizer tok = new StringTokenizer( onscreenId, "." );


        while ( tok.hasMoreTokens() )
        {
            String token = tok.nextToken();
            if ( token.startsWith( VdmUtil.NODE_PREFIX_INCLUDING_TERMINATOR ) )
            {
                IDfVirtualDocument vdmTree = null;
                String newNodeId = null;


                String rootObjectId = getRootObjectIdForNode( token );
                DfId rootId = new DfId( rootObjectId );
                IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
                IDfSession session = null;
                try
                {
                    // The session is taken for the docbase named by the root object id, and the
                    // finally block releases it even when loading or mapping throws.
                    session = sMgr.getSession( DocbaseUtils.getDocbaseNameFromId( rootId ) );
                    vdmTree = VdmStore.getInstance().get(session, rootObjectId, true);
                    if (vdmTree != null)
                    {
                        newNodeId = mapOldNodeIdToNewNodeId(vdmTree, token);
                    }
                }
                catch ( DfException dfe )
                {
                    newNodeId = null;
                }
                finally
                {
                    if ( session != null )
                        sMgr.release( session );
                }

                if ( newNodeId != null )
                    token = newNodeId;
            }

            buf.append( token );
            if ( tok.hasMoreTokens() )
                buf.append( "." );
        }

        return buf.toString();
    }


    /**
     * A missing preference falls back to false via PREF_VDM_INCLUDE_BROKEN_BINDINGS_DEFAULT.
     */
    public static final boolean getIncludeBrokenBindingPreference() {
        Boolean prefIncludeBrokenBindings =
            PreferenceService.getPreferenceStore().readBoolean( VdmUtil.PREF_VDM_INCLUDE_BROKEN_BINDINGS );

        if ( prefIncludeBrokenBindings == null )
            prefIncludeBrokenBindings = VdmUtil.PREF_VDM_INCLUDE_BROKEN_BINDINGS_DEFAULT;

        return prefIncludeBrokenBindings.booleanValue();
    }


    /**
     * Opens the object as a virtual document using its resolution label, or 'CURRENT' when the
     * label is null or empty, and applies the user's include-broken-bindings preference to the
     * result before returning it.
     */
    public static final IDfVirtualDocument getVirtualDocumentFromSysObject( IDfSysObject object )
                                                                            throws DfException {
        IDfVirtualDocument vdocVDoc = null;



        String rtn = object.getResolutionLabel();
        if ( (null != rtn) && (rtn.length() > 0) )
            vdocVDoc = object.asVirtualDocument( rtn, false );
        else
            vdocVDoc = object.asVirtualDocument( "CURRENT", false );
        vdocVDoc.setIncludeBrokenBindings(getIncludeBrokenBindingPreference());

        return vdocVDoc;
    }


    /**
     * Returns the node's selected object when it has one; otherwise loads the object through
     * session by the node's object id. Returns null for a null node, or when neither the
     * attributes nor their object id are available.
     */
    public static final IDfSysObject getSysObjectForNode( IDfSession session,
                                                          IDfVirtualDocumentNode node )
                                                          throws DfException {
        IDfSysObject readObject = null;



        if ( null != node )
        {
            readObject = (IDfSysObject) node.getSelectedObject();
            if ( null == readObject )
            {
                IDfBasicAttributes attrs = node.getBasicAttributes();
                if ( null != attrs )
                {
                    IDfId objectId = attrs.getObjectId();
                    if ( null != objectId )
                        readObject = (IDfSysObject) session.getObject( objectId );
                }
            }
        }

        return readObject;
    }


    /**
     * Returns true if the object associated with 'newChild' is referenced as an ancestor of 'node',
     * or if any descendant of 'newChild' is. This function is typically used to verify that a
     * circular link will not be established by creating a containment between the vdm node and
     * 'newChild'.
     */
    public static final boolean doesObjectCauseCircularLink( IDfVirtualDocumentNode node,
                                                             IDfVirtualDocumentNode newChild )
                                                             throws DfException {
        boolean causesCircularLink = false;



        if ( newChild != null )
        {
            // Collects the object ids of node and each of its ancestors up to the root. The loop
            // stops early only when newChild's own object is among them, so the descendant check
            // always receives a complete set. Example: with root A above node B and a newChild C
            // whose child is A, the set becomes {B, A}; C is not in it, but the descendant check
            // finds A and gives true.
            HashSet setOfParentsObjectIds = new HashSet();
            String newChildObjectId = newChild.getBasicAttributes().getObjectId().getId();
            IDfVirtualDocumentNode test = node;
            while ( test != null )
            {
                String testsObjectId = test.getBasicAttributes().getObjectId().getId();
                setOfParentsObjectIds.add( testsObjectId );

                if ( newChildObjectId.equals( testsObjectId ) )
                {
                    causesCircularLink = true;
                    break;
                }

                test = test.getParent();
            }

            if ( !causesCircularLink )
                causesCircularLink = areDescendentsInSet( setOfParentsObjectIds, newChild );
        }

        return causesCircularLink;
    }

    /**
     * Depth-first search of node's subtree, excluding node itself, for any object id in the set.
     * Recursion stops once a match is found because the loop condition checks inTree, and a null
     * node or set gives false.
     */
    private static boolean areDescendentsInSet( HashSet setOfParentsObjectIds,
                                                IDfVirtualDocumentNode node )
                                                throws DfException {
        boolean inTree = false;



        if ( (node != null) && (setOfParentsObjectIds != null) )
        {
            int numChildren = node.getChildCount();
            for ( int ii = 0; (ii < numChildren) && !inTree; ii++ )
            {
                IDfVirtualDocumentNode child = node.getChild(ii);
                String childsObjectId = child.getBasicAttributes().getObjectId().getId();

                if ( setOfParentsObjectIds.contains( childsObjectId ) )
                {
                    inTree = true;
                    break;
                }
                else
                    inTree = areDescendentsInSet( setOfParentsObjectIds, child );
            }
        }

        return inTree;
    }

    /**
     * Resolves the docbase from the object id, fetches the object through ObjectCacheUtil in a
     * session that is released in finally, and reports isVirtualDocument for sysobjects; any other
     * object type gives false. A DfException is rethrown as WrapperRuntimeException.
     */
    public static boolean isVirtualDocument(String objId) {
        boolean isVDm = false;


        IDfSession session = null;
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();

        try {
            String docbase = DfcUtils.getClientX().getLocalClient().getDocbaseNameFromId(new DfId(objId));
            session = sMgr.getSession( docbase );

            IDfPersistentObject persistentObject = ObjectCacheUtil.getObject( session, objId );
            if ( persistentObject instanceof IDfSysObject )
                isVDm = ((IDfSysObject) persistentObject).isVirtualDocument();
        }
        catch ( DfException dfe ) {
            throw new WrapperRuntimeException( dfe );
        }
        finally {
            if ( session != null )
                sMgr.release( session );
        }
        return isVDm;
    }

    /**
     * Resyncs the node's tree when the repository object's vstamp is higher than the vstamp held
     * in the node's attributes; for example, a node stamp of 3 against a stored 5 triggers resync.
     * Objects locked by the session's login user are never resynced. Returns true only when resync
     * ran, and a DfException is wrapped in WrapperRuntimeException.
     */
    public static boolean updateVirtualDocumentIfNeeded(IDfSession session, IDfVirtualDocumentNode vdmNode) {
        boolean updated = false;

        try {
            IDfBasicAttributes vdmNodeAttributes = vdmNode.getBasicAttributes();
            IDfId objId = vdmNodeAttributes.getObjectId();
            IDfSysObject newObjInfo = (IDfSysObject)session.getObject(objId);

            if ( !session.getLoginUserName().equals(newObjInfo.getLockOwner()) ) {
                int newVstamp = newObjInfo.getVStamp();
                int curVdmNodeVStamp = vdmNodeAttributes.getVStamp();
                if ( (curVdmNodeVStamp < newVstamp) ) {
                    IDfVirtualDocument vdmTree = vdmNode.getVirtualDocumentFromNode();

                    vdmTree.resync(session, objId, 1);
                    updated = true;
                }
            }
        }
        catch (DfException dfex) {
            throw new WrapperRuntimeException("Error checking virtual document for updates.", dfex);
        }

        return updated;
    }

    /* Determine from content_type if the document is a compound document */
    public static boolean isCompoundDoc (String contentType)
    {
        // Any non-null, non-empty content type counts as compound; a null or empty one does not.
        return (contentType != null) && (contentType.length() > 0);
    }

    /* Determine OLE scanning server capability */
    public static boolean isOLEScanSupported()
    {
        boolean ret = false;

        // True only when the embedded-links-scan config element exists and its 'enabled' child is
        // exactly the string 'true'; any other value, including 'TRUE', gives false.
        IConfigElement confElm = ConfigService.getConfigLookup().lookupElement("application.contentxfer.embedded-links-scan", Context.getApplicationContext());
        if (confElm != null)
        {
            String enabled = confElm.getChildValue("enabled");
            if ( (enabled != null) && (enabled.equals("true")) )
                ret = true;
        }

        return ret;
    }
    
    /** checks the user check state of the user preference
     * @return boolean 
     */
    public static boolean getOLEScanPreference()
    {
        boolean ret = false;
        // Reads a preference under the same key as the config element checked by
        // isOLEScanSupported; an unset preference gives false.
        Boolean oleScanPref = PreferenceService.getPreferenceStore().readBoolean( "application.contentxfer.embedded-links-scan" );
        if ( oleScanPref != null )
                ret = oleScanPref.booleanValue();
        return ret;    
    }
    
    /* Regular docs (non compound docs) and compound docs whose
     * 16-character content type ends in 'E' are editable. */
    public static boolean isEditable (String contentType)
    {
        boolean editable = false;
        
        // Example: a 16-character compound type ending in 'E' is editable, while the same type
        // ending in another letter, or any 15-character compound type, is not.
        if (!isCompoundDoc(contentType))
        	// regular doc
        	editable = true;
        else
        {
        	// compound doc
        	if ((contentType.length() == 16) && (contentType.charAt(15) == 'E'))
        		editable = true;
        }
        return editable;
    }
    
    public static boolean isXMLCompoundDoc (String contentType)
    {
        boolean xmlCompoundDoc = false;
        
        // Matches 'XML' anywhere in the content type, case-sensitively, so 'xml' does not count.
        if (!isCompoundDoc(contentType))
        	// not a compound doc
        	xmlCompoundDoc = false;
        else
        	if (contentType.indexOf("XML") != (-1))
                xmlCompoundDoc = true;

        return xmlCompoundDoc;
    }

    /**
     * Finds the containment type of node's relationship by querying dmr_containment for the row
     * whose r_object_id is the relationship id, with the query scoped to the docbase of the node's
     * selected object. Returns null if there is no selected object, its id is null, or no row
     * matches; only the first row is read.
     */
    public static String getContainmentType(IDfVirtualDocumentNode node) throws DfException 
    {
        IDfSysObject parentObj = (IDfSysObject) node.getSelectedObject();
        if (parentObj == null)
            return null;    
        
        IDfId parentId = parentObj.getObjectId();
        if (parentId == null || parentId.isNull())
            return null;
        
        IDfSession session = parentObj.getSession();
        String containType = null;   
        
        DfQuery query = new DfQuery();
        StringBuffer dqlBuffer = new StringBuffer();
        dqlBuffer.append("select a_contain_type from dmr_containment where r_object_id = '");
        dqlBuffer.append(node.getRelationshipId().getId());
        dqlBuffer.append("'");            
        query.setDQL(dqlBuffer.toString()); 

        IDfCollection collection = query.executeDocbaseScopedQuery(session, parentId, DfQuery.DF_READ_QUERY);
        try
        {
            if (collection.next())
            {
                containType = collection.getString(DfDocbaseConstants.A_CONTAIN_TYPE);
            }
        }
        finally
        {
            // Closing in finally releases the collection even when next or getString throws.
            collection.close();
        }

        return containType;
    }

    /**
     * Replaces '.' and ':' with entity values so a vdm number can sit inside a colon-delimited id
     * that is itself split on '.'. A null input stays null; for example, 1.2 becomes 1&002E;2.
     */
    private static String encodeNodeIdComponent( String nodeIdComponent ) {
        String encoded = null;



        if ( nodeIdComponent != null )
        {
            encoded = StringUtil.replace( nodeIdComponent, ".", ENCODED_PERIOD );
            encoded = StringUtil.replace( encoded, ":", ENCODED_COLON );
        }

        return encoded;
    }


    /**
     * Reverses encodeNodeIdComponent for a value read back by getVdmNumberForNode.
     */
    private static String decodeNodeIdComponent( String encodedComponent ) {
        String decoded = null;



        decoded = StringUtil.replace( encodedComponent, ENCODED_COLON, ":" );
        decoded = StringUtil.replace( decoded, ENCODED_PERIOD, "." );

        return decoded;
    }


    /**
     * Depth-first search below parentNode. A child whose relationship id equals relationshipId is
     * stored in slot 0, and its own subtree is not searched. Otherwise the first child seen with
     * an equal vdm number fills slot 1, and later number matches are ignored. The entry check
     * makes every call after a relationship match return at once.
     */
    private static void findMatchingNode( IDfVirtualDocumentNode parentNode,
                                          String                 relationshipId,
                                          String                 vdmNumber,
                                          IDfVirtualDocumentNode[] foundMatchingNodes )
                                          throws DfException {
        int     childCount;
        int     i;
        String  nodeRelationshipId;
        IDfVirtualDocumentNode childNode = null;



        childCount = parentNode.getChildCount();

        if (foundMatchingNodes[VdmUtil.MATCHING_RELATIONSHIP_NODE_INDEX] != null)
            return;

        for (i = 0; i < childCount; i++)
        {
            childNode = parentNode.getChild(i);
            nodeRelationshipId = childNode.getRelationshipId().getId();
            if (nodeRelationshipId.equals(relationshipId))
            {
                foundMatchingNodes[VdmUtil.MATCHING_RELATIONSHIP_NODE_INDEX] = childNode;
                break;
            }
            else
            {
                if (foundMatchingNodes[VdmUtil.MATCHING_VIRTUAL_DOCUMENT_NUMBER_NODE_INDEX] == null)
                {
                    if (childNode.getVDMNumber().equals(vdmNumber))
                        foundMatchingNodes[VdmUtil.MATCHING_VIRTUAL_DOCUMENT_NUMBER_NODE_INDEX] = childNode;
                }
            }

            // recurse into child node to look for matching node
            findMatchingNode(childNode, relationshipId, vdmNumber, foundMatchingNodes);
        }
    }
} // end of VdmUtil class
