// Stand-in for the repository client library (operations): the base of the operations: nodes, steps, monitor, errors and the run of the steps on the nodes.
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.acs.IDfAcsTransferPreferences;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfOperationInternal;
import com.seldevia.operations.IDfOperationMonitor;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.operations.contentpackage.impl.DfContentPackage;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;
import com.seldevia.registry.IDfClientRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a tree of nodes from a content package's items through the subclass's createNode, then
 * execute runs every step in order over all nodes in parent-first order, skipping nodes that
 * failed, are done, or sit below a failed node. An error thrown by processNode fails its node and
 * is recorded, and the monitor, if any, decides whether to go on. A refusal from the monitor, or a
 * progress reply of -1, marks the run aborted and hands the nodes that finished the last step to
 * rollback. Session, properties, remote mode and the other setters only hold values for subclasses
 * to read.
 */
public abstract class DfOperation implements IDfOperation, IDfOperationInternal
{
    private final String m_name;
    private final List m_steps = new ArrayList();
    private final List m_rootNodes = new ArrayList();
    private final List m_errors = new ArrayList();
    private final Map m_itemNodes = new HashMap();
    private IDfSession m_session;
    private IDfOperationMonitor m_monitor;
    private IDfProperties m_properties;
    private DfContentPackage m_package;
    private boolean m_aborted;
    private int m_macOption;
    private IDfAcsTransferPreferences m_acsPreferences;
    private boolean m_remoteMode;
    private String m_remoteDirectory;
    private boolean m_registryUpdatesDisabled;

    protected DfOperation(String name, String[] stepNames)
    {
        m_name = name;
        for (int i = 0; i < stepNames.length; i++)
            m_steps.add(new DfOperationStep(stepNames[i]));
    }

    /** Runs the given step on one node; throws to report an error on the node. */
    protected abstract void processNode(DfOperationStep step, DfOperationNode node) throws DfException;

    /** Makes the node of a package item (and, below it, of its children). */
    protected abstract DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException;

    /** Undoes what was done on the nodes when the operation is aborted; nothing by default. */
    protected void rollback(List doneNodes) throws DfException
    {
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescription() throws DfException
    {
        return m_name + " (" + getAllNodes().size() + ")";
    }

    public void setSession(IDfSession session)
    {
        m_session = session;
    }

    /** The session set, else the session of the first node's object. */
    public IDfSession getSession() throws DfException
    {
        return m_session;
    }

    protected IDfSession getSession(IDfSysObject object) throws DfException
    {
        if (m_session == null && object != null)
            m_session = object.getSession();
        return m_session;
    }

    public void setOperationMonitor(IDfOperationMonitor monitor)
    {
        m_monitor = monitor;
    }

    public IDfProperties getProperties() throws DfException
    {
        if (m_properties == null)
            m_properties = new DfProperties();
        return m_properties;
    }

    /** A string property of the operation, or null when it is not set. */
    protected String getStringProperty(String name)
    {
        try
        {
            return getProperties().getString(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** A boolean property of the operation, false when it is not set. */
    protected boolean getBooleanProperty(String name)
    {
        try
        {
            return getProperties().getBoolean(name);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void add(IDfContentPackage contentPackage) throws DfException
    {
        if (!(contentPackage instanceof DfContentPackage))
            throw new DfException("Unknown content package: " + contentPackage);
        m_package = (DfContentPackage) contentPackage;
        List roots = m_package.getRootItems();
        for (int i = 0; i < roots.size(); i++)
            addItem(null, (DfContentPackageItem) roots.get(i));
    }

    private void addItem(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfOperationNode node = createNode(parent, item);
        if (node == null)
            return;
        node.setPackageItem(item);
        m_itemNodes.put(item, node);
        if (parent == null)
            m_rootNodes.add(node);
        List children = item.getChildItems();
        for (int i = 0; i < children.size(); i++)
            addItem(node, (DfContentPackageItem) children.get(i));
    }

    /** The content package added, or null. */
    protected DfContentPackage getPackage()
    {
        return m_package;
    }

    protected void addRootNode(DfOperationNode node)
    {
        m_rootNodes.add(node);
    }

    protected void removeNodeFromOperation(DfOperationNode node)
    {
        if (node == null)
            return;
        m_rootNodes.remove(node);
        if (node.getParentNode() != null)
            node.getParentNode().removeChild(node);
        m_itemNodes.values().remove(node);
    }

    public boolean execute() throws DfException
    {
        m_aborted = false;
        List nodes = getAllNodes();
        List done = new ArrayList();
        boolean ok = true;
        int total = Math.max(1, nodes.size() * m_steps.size());
        int count = 0;
        for (int stepIndex = 0; stepIndex < m_steps.size(); stepIndex++)
        {
            DfOperationStep step = (DfOperationStep) m_steps.get(stepIndex);
            for (int i = 0; i < nodes.size(); i++)
            {
                DfOperationNode node = (DfOperationNode) nodes.get(i);
                if (node.isFailed() || node.isDone() || isUnderFailedNode(node))
                    continue;
                try
                {
                    processNode(step, node);
                    if (stepIndex == m_steps.size() - 1)
                    {
                        node.setDone(true);
                        done.add(node);
                    }
                }
                catch (DfOperationException e)
                {
                    ok = false;
                    node.setFailed(true);
                    if (!reportError(node, e.getErrorCode(), e.getMessage(), e.getReason() != null ? e.getReason() : e))
                        return abortRun(done);
                }
                catch (DfException e)
                {
                    ok = false;
                    node.setFailed(true);
                    if (!reportError(node, DfOperationError.GENERAL_ERROR, e.getMessage(), e))
                        return abortRun(done);
                }
                catch (RuntimeException e)
                {
                    ok = false;
                    node.setFailed(true);
                    if (!reportError(node, DfOperationError.GENERAL_ERROR, String.valueOf(e.getMessage()), e))
                        return abortRun(done);
                }
                count++;
                if (m_monitor != null)
                {
                    int stepPercent = (int) ((i + 1) * 100L / nodes.size());
                    int reply = m_monitor.progressReport(this, (int) (count * 100L / total), step, stepPercent, node);
                    if (reply == -1)
                        return abortRun(done);
                }
            }
            if (m_monitor != null && nodes.isEmpty())
                m_monitor.progressReport(this, 100, step, 100, null);
        }
        return ok && m_errors.isEmpty();
    }

    private boolean isUnderFailedNode(DfOperationNode node)
    {
        for (DfOperationNode p = node.getParentNode(); p != null; p = p.getParentNode())
        {
            if (p.isFailed())
                return true;
        }
        return false;
    }

    private boolean abortRun(List done) throws DfException
    {
        m_aborted = true;
        rollback(done);
        return false;
    }

    /** Records the error and asks the monitor whether to go on; false to stop. */
    protected boolean reportError(DfOperationNode node, int code, String message, Throwable cause) throws DfException
    {
        DfOperationError error = new DfOperationError(this, node, code, message, cause);
        m_errors.add(error);
        if (m_monitor == null)
            return true;
        return m_monitor.reportError(error) == 1;
    }

    /** Asks the monitor a yes/no question about the node; yes when there is no monitor. */
    protected boolean ask(DfOperationNode node, int code, String question) throws DfException
    {
        if (m_monitor == null)
            return true;
        return m_monitor.getYesNoAnswer(new DfOperationError(this, node, code, question, null)) == 1;
    }

    public boolean abort() throws DfException
    {
        m_aborted = true;
        List done = new ArrayList();
        List nodes = getAllNodes();
        for (int i = 0; i < nodes.size(); i++)
        {
            DfOperationNode node = (DfOperationNode) nodes.get(i);
            if (node.isDone())
                done.add(node);
        }
        rollback(done);
        return true;
    }

    public boolean isAborted()
    {
        return m_aborted;
    }

    /** All the nodes, each parent before its children. */
    public List getAllNodes()
    {
        List all = new ArrayList();
        for (int i = 0; i < m_rootNodes.size(); i++)
            collect((DfOperationNode) m_rootNodes.get(i), all);
        return all;
    }

    private static void collect(DfOperationNode node, List all)
    {
        all.add(node);
        List children = node.getChildNodes();
        for (int i = 0; i < children.size(); i++)
            collect((DfOperationNode) children.get(i), all);
    }

    public IDfList getNodes() throws DfException
    {
        return toList(getAllNodes());
    }

    public IDfList getRootNodes() throws DfException
    {
        return toList(m_rootNodes);
    }

    public IDfList getErrors() throws DfException
    {
        return toList(m_errors);
    }

    public IDfList getSteps() throws DfException
    {
        return toList(m_steps);
    }

    protected static IDfList toList(List items) throws DfException
    {
        IDfList list = new DfList();
        for (int i = 0; i < items.size(); i++)
            list.append(items.get(i));
        return list;
    }

    public void logError(IDfOperationError error)
    {
        if (error != null && !m_errors.contains(error))
            m_errors.add(error);
    }

    public void disableRegistryUpdates(boolean disable)
    {
        m_registryUpdatesDisabled = disable;
    }

    protected boolean isRegistryUpdatesDisabled()
    {
        return m_registryUpdatesDisabled;
    }

    public IDfOperationNode getNode(IDfContentPackageItem item)
    {
        return (IDfOperationNode) m_itemNodes.get(item);
    }

    /** The files this stand-in keeps track of (checked out and viewed objects). */
    public IDfClientRegistry getClientRegistry()
    {
        return DfLocalFiles.getClientRegistry();
    }

    public void enableRemoteMode(boolean remote)
    {
        m_remoteMode = remote;
    }

    protected boolean isRemoteMode() throws DfException
    {
        return m_remoteMode || getBooleanProperty("RemoteMode");
    }

    public void setRemoteDirectory(String directory)
    {
        m_remoteDirectory = directory;
    }

    /** The server directory the files of a remote client are put in or read from, or null. */
    protected String getRemoteDirectory() throws DfException
    {
        if (m_remoteDirectory != null)
            return m_remoteDirectory;
        return getStringProperty("RemoteDirectory");
    }

    public void setMacOption(int option)
    {
        m_macOption = option;
    }

    protected int getMacOption()
    {
        return m_macOption;
    }

    public void setAcsTransferPreferences(IDfAcsTransferPreferences preferences)
    {
        m_acsPreferences = preferences;
    }

    public IDfAcsTransferPreferences getAcsTransferPreferences()
    {
        return m_acsPreferences;
    }
}
