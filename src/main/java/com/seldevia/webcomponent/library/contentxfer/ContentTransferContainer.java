/*
 * Abstract web container that prepares the applet-based content-transfer pages for a set of
 * repository objects. onInit decodes the encoded "componentArgs", turns the per-object values into
 * comma-joined lists, reads the client transfer settings from configuration and builds servlet
 * URLs from the request context path. The event handlers move through the applet install and check
 * pages and end in the subclass's continueAfterAppletCheck; transfer failures and a missing VM are
 * reported as non-fatal errors before returning. A single lazy query finds which selected objects
 * are virtual documents or XML, and for those it collects the locked descendants, caches them and
 * can render them as a two-column warning table. The inner UtilAppletHelper records the XML ids
 * that the util applet reports.
 */
package com.seldevia.webcomponent.library.contentxfer;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.control.UtilApplet;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.contentxfer.server.IContentXferServiceMgr;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.util.Base64;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.cancelcheckout.CancelCheckoutContainer;
import com.seldevia.webcomponent.library.checkin.CheckinContainer;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public abstract class ContentTransferContainer extends ComboContainer implements IContentXferServiceMgr
{
	/**
	 * Client transfer settings read from configuration in onInit and returned unchanged by the
	 * protected getters. The Windows user directory is the one value that can change afterwards,
	 * through onGetUserDir.
	 */
	private String m_strContentLocUnix = null;
	private String m_strContentLocWin = null;
	private String m_strCheckoutLocUnix = null;
	private String m_strCheckoutLocWin = null;
	private String m_strRegLocUnix = null;
	private String m_strBufferSize = null;
	private String m_strDebug = null;
	private String m_strServerVersion = null;
	private String m_strUserDirWin = null;
	/**
	 * Comma-joined page modifiers, built only when both contentType and pageModifier values are
	 * present.
	 */
	private String m_strPageModifiers = null;
	/**
	 * Servlet URLs relative to the web application's context path, set in onInit.
	 */
	private String m_strContentSenderUrl = null;
	private String m_strContentReceiverUrl = null;
	private String m_strXmlAppServletURL = null;
	/**
	 * Per-object values taken as they are from the decoded componentArgs; initArgLists indexes all
	 * three arrays by the position of the object id.
	 */
	private String[] m_strArrayObjectIds = null;
	private String[] m_strArrayContentTypes = null;
	/**
	 * Comma-joined forms built by initArgLists, in the same order as m_strArrayObjectIds.
	 */
	private String      m_strObjectIds = null;
	private String      m_strSourceObjectIds = null;
	private String      m_strContentTypes = null;
	/**
	 * One "false" entry per object id, comma-joined.
	 */
	private String m_strDescendantsFlags = null;
	private String[] m_strArrayPageModifier = null;
	/**
	 * Cache of locked-descendant lists, filled across calls to getVdmWarnings. A vdm id is stored
	 * only when it has at least one locked node.
	 */
	private Map m_vdmWarnings;//<String(vdmId), List<IDfTypedObject> >
	/**
	 * Filled together by initExtraObjectInfo and wrapped as unmodifiable. m_vdmIds holds XML
	 * objects as well as virtual documents, so m_xmlIds is a subset of it.
	 */
	private Set m_vdmIds;
	private Set m_xmlIds;
	public static final String WARNING_GRID_CONTROL_NAME = "__WARNING_GRID_CONTROL_NAME";
    public static final String SUCCESS_RETURN = "success";
    public static final String NEW_OBJECTIDS_RETURN = "newObjectIds";
    /**
     * Control name under which onGetUserDir looks up the UtilApplet.
     */
    public static final String UTILAPPLET_CONTROL_NAME = "utilappletgetuserdir";

    /**
     * Signature matches that of overriden method.
     */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);

        // Each "componentArgs" value is an encoded ArgumentList. Decoding them and merging the
        // results gives the objectId, contentType and pageModifier values that initArgLists reads.
        String[]  strComponentArgs = args.getValues("componentArgs");
		ArgumentList componentArgs = new ArgumentList();

        for (int i = 0; i < strComponentArgs.length; i++)
        {
	        String strEncodedArgs = strComponentArgs[i];
    	    componentArgs.add(ArgumentList.decode(strEncodedArgs));
        }

        // Runs before the configuration lookups; it uses the DFC session to resolve reference
        // objects to their remote ids.
        initArgLists(componentArgs);

		// lookup content transfer config parms
		IConfigLookup lookup = ConfigService.getConfigLookup();
		Context context = this.getContext();

		m_strContentLocUnix = lookup.lookupString("application.contentxfer.client.contentlocationunix", context);
		m_strContentLocWin = lookup.lookupString("application.contentxfer.client.contentlocationwindows", context);
		m_strCheckoutLocUnix = lookup.lookupString("application.contentxfer.client.checkoutlocationunix", context);
		m_strCheckoutLocWin = lookup.lookupString("application.contentxfer.client.checkoutlocationwindows", context);
		m_strRegLocUnix = lookup.lookupString("application.contentxfer.client.registrylocationunix", context);
		m_strBufferSize = lookup.lookupString("application.contentxfer.client.buffersize", context);
		m_strDebug = lookup.lookupString("application.contentxfer.client.debug", context);
		m_strServerVersion = lookup.lookupString("application.contentxfer.server.version", context);
		m_strUserDirWin = lookup.lookupString("application.contentxfer.client.userlocationwindows", context);

		// get base url for servlets
		HttpServletRequest httprequest = (HttpServletRequest) getPageContext().getRequest();
		String strContextPath = httprequest.getContextPath();

		// For example, a context path of "/app" gives "/app/wdk5-contentsender".
		m_strContentSenderUrl = strContextPath + "/wdk5-contentsender";
		m_strContentReceiverUrl = strContextPath + "/wdk5-contentreceiver";
		m_strXmlAppServletURL = strContextPath + "/wdk5-xmlutil";

		setManageBrowserHistory(false);
	}

    /**
     * Starts the content transfer service.
     */
    abstract public void startService(IContentXferServiceListener l);

    public void onContentTransferError(Control control, ArgumentList args)
    {
        // A server-side exception stored in the session takes priority over the applet's
        // "appletException" text. The same message is set as the component's return error and is
        // also passed to the error service before the component returns.
        NlsResourceBundle nlsResBndl = new NlsResourceBundle("com.seldevia.web.contentxfer_5_2_5.common.ContentXferCommonNlsProp");
        String strException = args.get("appletException");

        Object serverException = SessionState.getAttribute("contentXferServerError");

        if (serverException != null)
        {
            if (serverException instanceof Exception)
            {
                strException = ((Exception) serverException).getMessage();
            }
            // The attribute is removed even when it is not an Exception, so a later error cannot
            // pick up a stale value.
            SessionState.removeAttribute("contentXferServerError");
        }

        String strErrorMessageNlsId = "MSG_CONTENT_TRANSFER_ERROR";
        Object  args2[] = {strException};

        // set as the component's return error
        setReturnError(nlsResBndl, strErrorMessageNlsId, args2, null);

        // also report it through the error service
        WebComponentErrorService.getService().setNonFatalError(nlsResBndl, strErrorMessageNlsId, this,
                                                                                args2, null);
        setComponentReturn();
    }

    public void onNeedInstall(Control control, ArgumentList args)
    {
        // The install page is expected to come back through onInstallComplete, or through
        // onNoVMInstalled when no VM is present.
        setComponentPage("installapplet");
    }

    public void onInstallComplete(Control control, ArgumentList args)
    {
        HttpServletRequest httprequest = (HttpServletRequest) getPageContext().getRequest();
        ClientInfo clientInfo = ClientInfoService.getInfo();

        // An extra verification page is shown only for Windows with MSIE on the MS JVM; every
        // other client goes straight to continueAfterAppletCheck.
        if (clientInfo.isPlatform(ClientInfo.WIN) &&
            clientInfo.isBrowser(ClientInfo.MSIE) &&
            clientInfo.isJvm(httprequest, ClientInfo.MS_JVM))
            setComponentPage("verifyinstallapplet");
        else
            continueAfterAppletCheck();
    }

    public void onVerifyInstallComplete(Control control, ArgumentList args)
    {
        // onInstallComplete, this handler and onCheckAppletComplete all end in
        // continueAfterAppletCheck.
        continueAfterAppletCheck();
    }

    public void onCheckAppletComplete(Control control, ArgumentList args)
    {
        continueAfterAppletCheck();
    }

    public void onGetUserDir(Control control, ArgumentList args)
    {
        String strUserDirInReg = args.get("userdir");
        // The UtilApplet class object is resolved once through classForName and cached in the
        // static utilAppletClass.
        UtilApplet utilapplet = (UtilApplet)getControl(UTILAPPLET_CONTROL_NAME, (utilAppletClass == null ? (utilAppletClass = classForName("com.seldevia.web.contentxfer.control.UtilApplet")) : utilAppletClass));

        // When the applet reports encoded results, the value is Base64-decoded before it is
        // checked.
        if (utilapplet.isEncodeResult())
            strUserDirInReg = Base64.decode(strUserDirInReg);

        // Only a non-empty value replaces the configured Windows user directory, so a blank
        // registry value keeps the configuration value.
        if (strUserDirInReg != null && strUserDirInReg.length() > 0)
            m_strUserDirWin = strUserDirInReg;
    }

    /**
     * Deliberate no-op, so this event can fire without changing page or state.
     */
    public void onContinueAfterWarning(Control control, ArgumentList args)
    {
    }

    public void onNoVMInstalled(Control control, ArgumentList args)
    {
        NlsResourceBundle nlsResBndl = new NlsResourceBundle("com.seldevia.web.contentxfer_5_2_5.common.ContentXferCommonNlsProp");
        // The message is given no arguments, and the component returns at once.
        WebComponentErrorService.getService().setNonFatalError(nlsResBndl, "MSG_EXCEPTION_NO_VM_INSTALLED", this, null, null);
        setComponentReturn();
    }

    protected abstract void continueAfterAppletCheck();

    protected String getContentSenderUrl()
    {
        return m_strContentSenderUrl;
    }

    protected String getContentReceiverUrl()
    {
        return m_strContentReceiverUrl;
    }

	protected String getXmlAppServletUrl()
	{
		return m_strXmlAppServletURL;
	}

    protected String getContentLocationUnix()
    {
        return m_strContentLocUnix;
    }

    protected String getContentLocationWin()
    {
        return m_strContentLocWin;
    }

    protected String getCheckoutLocationUnix()
    {
        return m_strCheckoutLocUnix;
    }

    protected String getCheckoutLocationWin()
    {
        return m_strCheckoutLocWin;
    }

    protected String getRegistryLocationUnix()
    {
        return m_strRegLocUnix;
    }

    protected String getBufferSize()
    {
        return m_strBufferSize;
    }

    protected String getDebugMode()
    {
        return m_strDebug;
    }

    protected String getServerVersion()
    {
        return m_strServerVersion;
    }

    protected String getUserDirWin()
    {
        return m_strUserDirWin;
    }

    /**
     * The arrays are returned as stored, not copied, so callers share them with this container.
     */
    protected String[] getObjectIdArray()
    {
        return m_strArrayObjectIds;
    }

    protected String getObjectIds()
    {
        return m_strObjectIds;
    }

    /**
     * The same as getObjectIds, except that a reference object's remote id takes the place of its
     * local id.
     */
    protected String getSourceObjectIds()
    {
        return m_strSourceObjectIds;
    }

    protected String getDescendantsFlags()
    {
        return m_strDescendantsFlags;
    }

    protected String[] getContentTypeArray()
    {
        return m_strArrayContentTypes;
    }

    protected String getContentTypes()
    {
        return m_strContentTypes;
    }
    /**
     * An empty modifier appears as the placeholder token that initArgLists substitutes.
     */
    protected String getPageModifiers()
    {
        return m_strPageModifiers;
    }

    /**
     * @param ids set that contains String representations of the
     * r_object_id of all objects for which warnings should be
     * retrieved
     * @return a Map with String object id keys and warning info values
     */
    protected Map getVdmWarnings(Set ids)
    {
        // warnings about locked vdm descendents inaccessible
        Map warnings = new HashMap(2, 1.0f);

        // retain only the VDM IDs
        Set vdmIds = new HashSet(getVdmIds());
        // Intersects the selected virtual-document and XML ids with the requested ids. For
        // example, ids {a,b,c} with vdm ids {a,c} leaves {a,c}.
        vdmIds.retainAll(ids);

        if (!vdmIds.isEmpty())
        {
            // The first pass copies cached warnings and removes those ids from vdmIds, so only
            // uncached ids reach the repository. Ids that earlier had no locked nodes were never
            // cached, so they are queried again on each call.
            if(m_vdmWarnings != null)
            {
                copyWarningsForIds(m_vdmWarnings, warnings, vdmIds);
            }

            if (!vdmIds.isEmpty())
            {
                if(m_vdmWarnings == null)
                {
                    m_vdmWarnings = new HashMap(2, 1.0f);
                }

                try
                {
                    // Any DfException stops the loop and is rethrown as a WrapperRuntimeException,
                    // which leaves the results already cached in place.
                    for (Iterator iter = vdmIds.iterator(); iter.hasNext();)
                    {
                        String vdmId = (String)iter.next();
                        List lockedNodes = getLockedVdmNodes(vdmId);
                        if (!lockedNodes.isEmpty())
                        {
                            // Only non-empty lists are cached, which keeps the cache free of ids
                            // that have nothing to report.
                            m_vdmWarnings.put(vdmId, lockedNodes);
                        }
                    }
                }
                catch (DfException e)
                {
                    throw new WrapperRuntimeException(e);
                }
            }

            // The second copy picks up the ids found in this call. Ids with no locked nodes get no
            // entry, so an empty map means no warnings. The map is new on each call, but its List
            // values are shared with the cache.
            if (m_vdmWarnings != null)
            {
                copyWarningsForIds(m_vdmWarnings, warnings, vdmIds);
            }
        }

        return warnings;
    }

    /** copies from src to dest each id that has a warning in src
     * and removes that id from ids
     * @param src
     * @param dest
     * @param ids
     */
    private void copyWarningsForIds(Map src, Map dest, Set ids)
    {
        // Removes each id through the iterator so the set can be changed while it is iterated.
        // getVdmWarnings relies on this in-place removal to learn which ids still need querying.
        for (Iterator iter = ids.iterator(); iter.hasNext();)
        {
            Object id = iter.next();

            Object warning = src.get(id);

            if(warning != null)
            {
                dest.put(id, warning);
                iter.remove();
            }
        }
    }

    protected Set getVdmIds()
    {
        // Both getters trigger the same lazy initialization, so one query fills both sets.
        initExtraObjectInfo();
        return m_vdmIds;
    }

    protected Set getXmlIds()
    {
        initExtraObjectInfo();
        return m_xmlIds;
    }

    private void initExtraObjectInfo()
    {
        try
        {
            // The query runs only while either set is null. The sets therefore reflect the object
            // ids present at the first call.
            if (m_vdmIds == null || m_xmlIds == null)
            {
                Set vdmIds = new HashSet();
                Set xmlIds = new HashSet();
                IDfCollection coll = null;
                try
                {
                    String[] ids = this.getObjectIdArray();
                    StringBuffer sbuf = new StringBuffer(100 + ids.length * 19);// room for each quoted id and separator
                    sbuf.append("SELECT r_object_id,r_is_virtual_doc,a_content_type FROM dm_sysobject WHERE r_object_id IN (");
                    // For ids {"x","y"} this builds "IN ('x','y',"; the trailing comma is then cut
                    // off before the closing parenthesis is added.
                    for (int i = 0; i < ids.length; i++)
                    {
                        sbuf.append('\'');
                        // Doubling the quotes keeps an id that contains a quote inside its string
                        // literal.
                        appendDqlLiteral(sbuf, ids[i]);
                        sbuf.append("',");
                    }
                    sbuf.setLength(sbuf.length()-1);
                    sbuf.append(')');
                    IDfQuery query = DfcUtils.getClientX().getQuery();
                    query.setDQL(sbuf.toString());
                    coll = query.execute(this.getDfSession(), IDfQuery.DF_READ_QUERY);
                    IDfXMLUtils xmlUtils = DfcUtils.getClientX().getXMLUtils();
                    xmlUtils.setSession(this.getDfSession());
                    while(coll.next())
                    {
                        String strContentType;
                        // An object counts as a vdm id when it is a virtual document or its
                        // content type is XML by xmlUtils. The second test puts only XML objects
                        // into xmlIds.
                        if(coll.getBoolean("r_is_virtual_doc") || ((strContentType = coll.getString("a_content_type")) != null &&
                                               strContentType.length() > 0 &&
                                               xmlUtils.isXML(strContentType)))
                        {
                            String id = coll.getString("r_object_id");
                            vdmIds.add(id);
                        }
                        if((strContentType = coll.getString("a_content_type")) != null &&
                                               strContentType.length() > 0 &&
                                               xmlUtils.isXML(strContentType))
                        {
                            String id = coll.getString("r_object_id");
                            xmlIds.add(id);
                        }
                    }
                }
                finally
                {
                    // The collection is closed in finally whatever happens. A failure to close is
                    // ignored so that it does not replace the query's own outcome.
                    if (coll != null)
                    {
                        try
                        {
                            coll.close();
                        }
                        catch (DfException ignore){}
                    }
                }
                // The fields are assigned only after the loop completes, so a failed query leaves
                // them null and the next call retries.
                m_vdmIds = Collections.unmodifiableSet(vdmIds);
                m_xmlIds = Collections.unmodifiableSet(xmlIds);
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /** appends the value to the buffer with each single quote doubled for use inside a DQL string literal */
    private static void appendDqlLiteral(StringBuffer sbuf, String value)
    {
        // String.valueOf turns a null value into the text "null". For example, O'Neil is appended
        // as O''Neil.
        String str = String.valueOf(value);
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (c == '\'')
            {
                sbuf.append("''");
            }
            else
            {
                sbuf.append(c);
            }
        }
    }

    /** get all locked nodes in the descendent hierarchy of the vdm the id of which is suppled.
      * @param vdmDocId is the string version of the id of a vdm
      * @return List<IDfTypedObject>
      */
    private List getLockedVdmNodes(String vdmDocId) throws DfException
    {
        IDfSession dfSession = this.getDfSession();
        VdmStore vdmStore = VdmStore.getInstance();
        // The root node is included in the walk, so a locked root appears among its own
        // "descendants".
        IDfVirtualDocument vdoc = vdmStore.get(dfSession, vdmDocId, true);
        IDfVirtualDocumentNode vdocNode = vdoc.getRootNode();
        List nodes = new LinkedList();
        gatherAllLockedChildren(vdocNode, nodes);

        List lockedVdmNodes = null;
        // nodes now contains all locked descendent nodes
        if (!nodes.isEmpty())
        {
            int size = nodes.size();
            final int LEN = 250;

            // Queries the locked ids in batches of 250 to keep each IN clause bounded. For
            // example, 600 ids give batches at offsets 0, 250 and 500, the last one holding 100
            // ids.
            for (int i = 0; i < size; i+= LEN)
            {
                IDfCollection coll = null;
                try
                {
                    coll = getObjectsFromIds(nodes, i, LEN);
                    // A null collection means DocbaseQueryUtil produced no clause for that slice,
                    // and the slice is skipped.
                    if (coll != null && coll.next())
                    {
                        // delay LinkedList construction till here to avoid the overhead when possible
                        if (lockedVdmNodes == null)
                        {
                            lockedVdmNodes = new LinkedList();
                        }
                        lockedVdmNodes.add(coll.getTypedObject());
                        while (coll.next())
                        {
                            lockedVdmNodes.add(coll.getTypedObject());
                        }
                    }
                }
                finally
                {
                    if (coll != null)
                    {
                        try
                        {
                            coll.close();
                        }
                        catch (DfException ignore){}
                    }
                }
            }
        }

        if (lockedVdmNodes == null)
        {
            // Collections.EMPTY_LIST is immutable, and getVdmWarnings caches only non-empty
            // results.
            lockedVdmNodes = Collections.EMPTY_LIST;
        }

        return lockedVdmNodes;
    }

    /**
     * @param ids is a list of object ids as strings
     * @param off is the index into ids from which to start
     * @param len is the number of IDs to use
     * @return collection containing info for the ids from off to off+len, or null if there are none
     * @throws DfException
     */
    private IDfCollection getObjectsFromIds(List ids, int off, int len) throws DfException
    {
        // Builds the IN clause for ids[off..off+len); null means there is nothing to query.
        String strObjectIdsInClause = DocbaseQueryUtil.getObjectIdsInClause(ids, off, len);

        if (strObjectIdsInClause == null)
        {
            return null;
        }

        StringBuffer sbuf = new StringBuffer(128 + len * 19);// room for each quoted id and separator
        sbuf.append("SELECT r_object_id,object_name,r_lock_owner FROM dm_sysobject (ALL) WHERE ")
            .append(strObjectIdsInClause);
        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(sbuf.toString());
        // Returns an open collection that the caller must close.
        return query.execute(this.getDfSession(), IDfQuery.DF_EXECREAD_QUERY);
    }

    protected ScrollableResultSet createLockedVdmDescendentsWarningResultSet(Map vdmWarnings)
    {
        try{
            // create warnings content
            IDfSession dfsession = this.getDfSession();

            // Builds one row per vdm in the warning map; the row order follows the map's key
            // iteration.
            IDfXMLUtils xmlUtils = DfcUtils.getClientX().getXMLUtils();
            xmlUtils.setSession(dfsession);

            // for each vdm we need a warning message and details from its associated locked descendent list
            LinkedList warningMessages = new LinkedList();

            for (Iterator keysIter = vdmWarnings.keySet().iterator(); keysIter.hasNext();)
            {
                String vdmId = (String)keysIter.next();
                IDfSysObject vdmObj = (IDfSysObject)dfsession.getObject(new DfId(vdmId));

                String warningMsg = null;
                IDfFormat format = vdmObj.getFormat();
                // The message depends on whether the vdm's format is XML; both messages take the
                // object name as their argument.
                if(format != null && xmlUtils.isXML(format))
                {
                    warningMsg = this.getString("MSG_WARNING_XML_VDM_DESCENDENTS", new Object[] { vdmObj.getObjectName() });
                }
                else
                {
                    warningMsg = this.getString("MSG_WARNING_VDM_DESCENDENTS", new Object[] { vdmObj.getObjectName() });
                }

                StringBuffer warningDetails = new StringBuffer(128);
                List lockedNodes = (List)vdmWarnings.get(vdmId);
                // Each locked node adds a line with its object_name and r_lock_owner, taken from
                // the query in getObjectsFromIds.
                for (Iterator nodesIter = lockedNodes.iterator(); nodesIter.hasNext();)
                {
                    IDfTypedObject node = (IDfTypedObject)nodesIter.next();

                    String nodeDocName = node.getString("object_name");
                    String lockedBy = node.getString("r_lock_owner");

                    String nodeDesc = this.getString("MSG_WARNING_DETAILS_LOCKED_VDM_DESCENDENTS", new Object[]{ nodeDocName, lockedBy });

                    warningDetails.append(nodeDesc).append('\n');
                }

                // Removes the final newline, so the details column holds the lines joined by "\n".
                warningDetails.setLength(warningDetails.length() - 1);
                String[] row = new String[]
                {
                    warningMsg,
                    warningDetails.toString()
                };

                warningMessages.add(row);
            }

            // The column names "warning" and "warning_details" match the two positions in each row
            // array.
            TableResultSet rset = new TableResultSet(warningMessages, new String[]{"warning", "warning_details"});

            return rset;
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    private void gatherAllLockedChildren(IDfVirtualDocumentNode currentNode, List nodes) throws DfException
    {
        // A depth-first, pre-order walk: the current node is added if it is locked, and children
        // are visited only when it is a virtual document. No deduplication is done, so a repeated
        // object is listed once per occurrence.
        IDfBasicAttributes basicAttrs = currentNode.getBasicAttributes();
        if (basicAttrs.getIsLocked())
        {
            String objectId = basicAttrs.getObjectId().toString();
            nodes.add(objectId);
        }

        if (currentNode.isVirtualDocument())
        {
            int size = currentNode.getChildCount();
            for (int i = 0; i < size; i++)
            {
                IDfVirtualDocumentNode childNode = currentNode.getChild(i);
                gatherAllLockedChildren(childNode, nodes);
            }
        }
    }

    private void initArgLists(ArgumentList args)
    {
        IDfSession session = this.getDfSession();
        m_strArrayObjectIds = args.getValues("objectId");
        m_strArrayContentTypes = args.getValues("contentType");
        m_strArrayPageModifier = args.getValues("pageModifier");

        // For ids [A,B], where B is a reference to R, this gives object ids "A,B", source ids
        // "A,R" and flags "false,false".
        for (int i=0; i < m_strArrayObjectIds.length; i++)
        {
            String strSourceObjectId = null;

            try
            {
                IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(m_strArrayObjectIds[i]));

                if (sysObject.isReference())
                {
                    IDfId remoteId = sysObject.getRemoteId();
                    strSourceObjectId = remoteId.getId();
                }
            }
            catch (DfException e)
            {
                // If the object cannot be fetched, the exception is printed and the local id is
                // used in the source list.
                System.out.println("Exception in ContentTransferContainer.initArgsList(): " + e);
            }

            // The first entry starts each list and later entries append with a comma.
            if (i==0)
            {
                m_strObjectIds = m_strArrayObjectIds[i];
                if (strSourceObjectId != null)
                    m_strSourceObjectIds = strSourceObjectId;
                else
                    m_strSourceObjectIds = m_strArrayObjectIds[i];
                m_strDescendantsFlags = "false";
                // Content types are joined only when contentType values were supplied; page
                // modifiers additionally need pageModifier values. An empty modifier becomes the
                // placeholder token so that each position still holds a value.
                if (m_strArrayContentTypes != null)
                {
                    m_strContentTypes = m_strArrayContentTypes[i];
                    if (m_strArrayPageModifier != null)
                        m_strPageModifiers = m_strArrayPageModifier[i].equalsIgnoreCase("") ? "DuMmYpAgEmOdIfIeR": m_strArrayPageModifier[i];
                }
            }
            else
            {
                m_strObjectIds = m_strObjectIds + "," + m_strArrayObjectIds[i];
                if (strSourceObjectId != null)
                    m_strSourceObjectIds = m_strSourceObjectIds + "," + strSourceObjectId;
                else
                    m_strSourceObjectIds = m_strSourceObjectIds + "," + m_strArrayObjectIds[i];
                m_strDescendantsFlags = m_strDescendantsFlags + ",false";
                if (m_strArrayContentTypes != null)
                {
                    m_strContentTypes = m_strContentTypes + "," + m_strArrayContentTypes[i];
                    if (m_strArrayPageModifier != null)
                        m_strPageModifiers = m_strPageModifiers + "," +
                        (m_strArrayPageModifier[i].equalsIgnoreCase("") ? "DuMmYpAgEmOdIfIeR": m_strArrayPageModifier[i]);
                }
            }
        }
    }

    static Class classForName(String className) {
            try {
                    // A missing class is turned into a NoClassDefFoundError, an unchecked error.
                    return Class.forName(className);
            } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
            }
    }
    /**
     * Filled on first use by onGetUserDir.
     */
    static Class utilAppletClass;

    /**
     * Inner, non-static helper, so it can call the outer container's getXmlIds. Its maps are used
     * as sets, with each id mapped to itself.
     */
    public final class UtilAppletHelper implements Serializable
    {
        private Map m_vdmCheckedoutWithDesc;
        private Map m_xmlDocsCheckedoutAsInlineDesc;

        /**
         * The Friend argument is not stored; the constructors can be called only by code that can
         * supply a CheckinContainer or CancelCheckoutContainer Friend.
         */
        public UtilAppletHelper(CheckinContainer.Friend friend){}
        public UtilAppletHelper(CancelCheckoutContainer.Friend friend){}

        public void init(UtilApplet uapplet)
        {
            // Reads the applet result only when some selected object is XML. The result is a
            // Hashtable whose two keys hold Vectors of ids.
            if(uapplet != null && !getXmlIds().isEmpty())
            {
                Hashtable ht = (Hashtable)uapplet.getResult();
                Vector ids = (Vector)ht.get("xmlVdmsCheckedOutWithDesc");
                if(ids != null && ids.size() > 0)
                {
                    String[] idsArr = new String[ids.size()];
                    ids.copyInto(idsArr);
                    setXmlVdmsCheckedoutWithDesc(idsArr);
                }
                ids = (Vector)ht.get("xmlDocsCheckedAsInlineDesc");
                if(ids != null && ids.size() > 0)
                {
                    String[] idsArr = new String[ids.size()];
                    ids.copyInto(idsArr);
                    setXmlDocsCheckedoutAsInlineDesc(idsArr);
                }
            }
        }

        private void setXmlVdmsCheckedoutWithDesc(String[] ids)
        {
            // An empty or null array clears the map. A non-empty array is stored only while the
            // map is null, so the first non-empty list is kept and later ones are ignored.
            if(ids == null || ids.length == 0)
            {
                m_vdmCheckedoutWithDesc = null;
            }
            else if(m_vdmCheckedoutWithDesc == null)
            {
                HashMap map = new HashMap();
                for(int i = 0; i < ids.length; i++)
                {
                    Object id = ids[i];
                    map.put(id, id);
                }
                m_vdmCheckedoutWithDesc = map;
            }
        }

        public boolean isXmlVdmCheckedoutWithDesc(String id)
        {
            // Returns false when no ids were recorded.
            if(m_vdmCheckedoutWithDesc == null)
            {
                return false;
            }
            else
            {
                return m_vdmCheckedoutWithDesc.containsKey(id);
            }
        }

        private void setXmlDocsCheckedoutAsInlineDesc(String[] ids)
        {
            // Follows the same rules as setXmlVdmsCheckedoutWithDesc: empty input clears the map,
            // and only the first non-empty list is stored.
            if(ids == null || ids.length == 0)
            {
                m_xmlDocsCheckedoutAsInlineDesc = null;
            }
            else if(m_xmlDocsCheckedoutAsInlineDesc == null)
            {
                HashMap map = new HashMap();
                for(int i = 0; i < ids.length; i++)
                {
                    Object id = ids[i];
                    map.put(id, id);
                }
                m_xmlDocsCheckedoutAsInlineDesc = map;
            }
        }

        public boolean isXmlCheckedoutAsInlineDesc(String id)
        {
            if(m_xmlDocsCheckedoutAsInlineDesc == null)
            {
                return false;
            }
            else
            {
                return m_xmlDocsCheckedoutAsInlineDesc.containsKey(id);
            }
        }

    }
}
