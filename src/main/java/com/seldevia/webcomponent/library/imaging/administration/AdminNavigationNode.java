/*
 * Builds the children of an administration tree node from the web configuration. getData reads
 * this node's nodes element, passes each entry through canAddComponent, and creates each surviving
 * child by reflection, using the handler class named in config or, by default, this node's own
 * runtime class. Two entries depend on repository checks: one asks whether a process engine is
 * installed, the other reads the rows of a BAM status query. Each check opens its own session for
 * the current docbase and releases it before returning, and each check absorbs repository errors,
 * so the entry is hidden rather than failing the tree.
 */
package com.seldevia.webcomponent.library.imaging.administration;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.control.NavigationTreeNode;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public class AdminNavigationNode extends NavigationTreeNode
{

    public static final String BAM_GEN_CONFIG_TYPE = "bam_gen_config";

    /**
     * DQL run by getBamStatus; only the status column is read from each row.
     */
    public static final String BAM_SELECT_QUERY = "select status,reason from bam_status";

    /**
     * Status meaning BAM is absent; getBamStatus also returns it when the query fails or yields no
     * rows.
     */
    public static final int BAM_NOT_INSTALLED = 0;

    /**
     * Returns false whenever the session cannot be obtained or the check throws DfException, which
     * hides the bpmcallist entry.
     */
    private boolean isProcessEngineInstalled()
    {
        IDfSession session = null;
        boolean hasPE = false;
        try
        {
            session = SessionManagerHttpBinding.getSessionManager()
                    .getSession(SessionManagerHttpBinding.getCurrentDocbase());
            hasPE = QueueManagementUtil.isProcessEngineInstalledOnDocbase(session);
        }
        catch (DfException e)
        {
            // ignore it
        }
        finally
        {
            if (session != null)
            {
                SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }
        return hasPE;
    }

    /**
     * Determine if this repository's status supports BAM administration
     * 
     * @return boolean true if BAM administration is supported
     */
    private boolean isBamAdministrationSupported()
    {
        // Session handling matches isProcessEngineInstalled: acquire one for the current docbase,
        // release it in finally, and treat DfException as not supported.
        IDfSession session = null;
        boolean hasBAM = false;

        try
        {
            session = SessionManagerHttpBinding.getSessionManager()
                    .getSession(SessionManagerHttpBinding.getCurrentDocbase());

            int iStatus = getBamStatus(session);
            // Any nonzero status counts as supported; for example a final status of 3 gives true,
            // while 0, no rows or a failed query give false.
            hasBAM = (iStatus != AdminNavigationNode.BAM_NOT_INSTALLED);
        }
        catch (DfException e)
        {
            // ignore it
        }
        finally
        {
            if (session != null)
            {
                SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }

        return hasBAM;
    }

    /**
     * The session is borrowed from the caller and not released here; the collection this method
     * opens is closed in finally.
     */
    private int getBamStatus(IDfSession session)
    {
        IDfCollection coldata = null;
        int iStatus = AdminNavigationNode.BAM_NOT_INSTALLED;

        try
        {
            // run the BAM status query; the last row's status wins
            coldata = runQuery(session, AdminNavigationNode.BAM_SELECT_QUERY, 0);

            while (coldata.next())
            {
                // For rows with status 2 then 0, iStatus ends as 0, so BAM is reported as not
                // installed.
                iStatus = coldata.getInt("status");
            }
        }
        catch (DfException e)
        {
            // ignore it and return that it's not installed
        }
        finally
        {
            closeCollection(coldata);
        }
        return iStatus;
    }

    /**
     * Accepts null and swallows DfException, so it can run from a finally block without replacing
     * the earlier outcome.
     */
    public static void closeCollection(IDfCollection coldata)
    {
        try
        {
            if (coldata != null)
            {
                coldata.close();
            }
        }
        catch (DfException e)
        {
            // ignore
        }
    }


    /**
     * Builds a fresh query object per call and passes queryType straight to execute; the caller
     * owns the returned collection and must close it, as getBamStatus does through
     * closeCollection.
     */
    public static IDfCollection runQuery(IDfSession session, String dql, int queryType) throws DfException
    {
        IDfClientX clientx = new DfClientX();
        IDfQuery query = clientx.getQuery();
        query.setDQL(dql);
        return query.execute(session, queryType);
    }

    public AdminNavigationNode(Tree tree, String id, String iconFolder, String label, String docbaseName, TreeNode parent)
    {
        super(tree, id, iconFolder, label, docbaseName, parent);
    }

    /**
     * Always true, so the tree offers expansion before getData has read the configuration, even if
     * no child ends up being created.
     */
    public boolean mayHaveChildren()
    {
        return true;
    }

    /**
     * Reads the child nodes from config and instantiates them.
     */
    protected void getNodesFromComponent()
    {
        String searchPath;
        // For a node id of admin this yields component[id=admin].nodes, looked up in m_oContext.
        searchPath = "component[id=" + this.getId() + "]." + "nodes";
        // look for the config/webcomponents/component[id=SearchComponentName]/nodes
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        IConfigElement nodeChildren;

        // a leaf's component has no nodes element: the node has no children
        nodeChildren = configLookup.lookupElement(searchPath, m_oContext);
        if (nodeChildren == null)
            return;

        // create the child trees from what's in the config file
        Iterator subtrees = nodeChildren.getChildElements("node");
        String componentId;
        String label;
        String iconPath;
        String handler;
        final String kstrCompIdTag = "componentid";
        final String kstrCompHandlerTag = "handlerclass";
        final String kstrCompIconTag = "icon";
        final String kstrCompLabelTag = "label";

        while (subtrees.hasNext())
        {
            IConfigElement node = (IConfigElement) subtrees.next();

            componentId = node.getAttributeValue(kstrCompIdTag);
            label = node.getChildValue(kstrCompLabelTag);
            // The icon path is the folder prefix plus the configured icon value; a missing icon
            // element is concatenated as the text null.
            iconPath = getIconFolder() + node.getChildValue(kstrCompIconTag);
            handler = node.getChildValue(kstrCompHandlerTag);

            // Entries with a null or empty componentid are skipped without consulting
            // canAddComponent.
            boolean bHasComponent = (componentId != null && componentId.length() > 0) ? canAddComponent(componentId)
                    : false;
            if (bHasComponent)
            {
                // Without a handlerclass element the child gets this node's runtime class, so a
                // subclass builds children of its own type.
                if (handler == null)
                    handler = getClass().getName();
                // make sure that the handler is a subclass of NavigationTreeNode
                try
                {
                    Class handlerClass = Class.forName(handler);
                    // A handler must declare a public constructor with exactly this six-parameter
                    // signature; otherwise the NoSuchMethodException is wrapped below.
                    Constructor nodeConstructor = handlerClass.getConstructor(new Class[] { Tree.class, String.class,
                            String.class, String.class, String.class, TreeNode.class });
                    // The new node is not kept here; it is given this node as its parent and an id
                    // from createNodeId on the component id. An object that is not a
                    // NavigationTreeNode raises IllegalArgumentException, which none of the
                    // catches below handle.
                    if (!(nodeConstructor.newInstance(new Object[] { m_tree,
                            NavigationTreeNode.createNodeId(componentId, null), iconPath, label, this.getDocbaseName(),
                            this }) instanceof com.seldevia.imaging.processmanager.control.NavigationTreeNode))
                        throw new IllegalArgumentException("Custom tree node handler class not of correct type");

                }
                catch (ClassNotFoundException ce)
                {
                    // Each reflection failure is rethrown as WrapperRuntimeException with its
                    // cause attached, which ends the loop so later entries are not created.
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, " + "ClassNotFoundException: " + ce.toString(), ce);
                }
                catch (NoSuchMethodException me)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, " + "NoSuchMethodException: " + me.toString(), me);
                }
                catch (InvocationTargetException te)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, " + "InvocationTargetException: " + te.toString(), te);
                }
                catch (IllegalAccessException ae)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, " + "IllegalAccessException: " + ae.toString(), ae);
                }
                catch (InstantiationException ie)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, " + "InstantiationException: " + ie.toString(), ie);
                }
            }
        }
    }

    /**
     * Only processessystem and bpmcallist are gated; any other id is allowed. Each gated check
     * opens a fresh session per call.
     */
    protected boolean canAddComponent(String componentId)
    {
        boolean bCanAddComp = true;

        // hide the server management if BAM is not installed
        if (componentId.equals("processessystem"))
        {
            bCanAddComp = isBamAdministrationSupported();
        }
        // hide the bpm call activities admin component if there isn't a PE installed
        else if (componentId.equals("bpmcallist"))
        {
            bCanAddComp = isProcessEngineInstalled();
        }

        return bCanAddComp;
    }

    /**
     * Builds the child nodes from the component configuration
     */
    public void getData()
    {
        // Delegates to getNodesFromComponent, so each call re-reads the configuration and
        // constructs the configured children again.
        getNodesFromComponent();
    }

}
