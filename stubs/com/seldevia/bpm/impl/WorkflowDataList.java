// Stand-in for the process-engine list library: base of the task, instance and process lists. Rows are built from
// repository objects read through the repository client; values of related objects (work item, workflow, process)
// and of process variables are looked up per row.
package com.seldevia.bpm.impl;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.IDfProcessVariableMetaData;
import com.seldevia.bpm.sdt.DfPrimitiveType;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.impl.AbstractDataList;
import com.seldevia.datalist.impl.DataRow;
import com.seldevia.datalist.impl.Values;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.util.DOMUtility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class WorkflowDataList extends AbstractDataList implements DataRow.Resolver
{
    public static final String ROW_QUEUE_ITEM = "dmi_queue_item";
    public static final String ROW_WORKITEM = "dmi_workitem";
    public static final String ROW_WORKFLOW = "dm_workflow";
    public static final String ROW_PROCESS = "dm_process";

    private final IDfSessionManager m_sessionManager;
    private final String m_docbase;
    private IDfSession m_session;

    protected WorkflowDataList(IDfSessionManager sessionManager, String docbase, int pageSize, int cacheSize)
    {
        super(pageSize, cacheSize);
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    /** The rows of the list: loaded, filtered, sorted and their shown values read while a session is held. */
    protected List<DataRow> buildRows() throws DfException
    {
        m_session = m_sessionManager.getSession(m_docbase);
        try
        {
            List<DataRow> rows = super.buildRows();
            for (DataRow row : rows)
                preload(row);
            return rows;
        }
        finally
        {
            m_sessionManager.release(m_session);
            m_session = null;
        }
    }

    protected final List<DataRow> loadRows() throws DfException
    {
        List<DataRow> rows = new ArrayList<DataRow>();
        for (IDfPersistentObject object : loadObjects(m_session))
        {
            DataRow row = new DataRow(this);
            fillRow(row, object);
            rows.add(row);
        }
        return rows;
    }

    protected IDfSession getSession()
    {
        return m_session;
    }

    /** The repository objects the rows are made of. */
    protected abstract List<IDfPersistentObject> loadObjects(IDfSession session) throws DfException;

    /** Puts the row's own objects into the row context (ROW_* names). */
    protected abstract void fillRow(DataRow row, IDfPersistentObject object) throws DfException;

    /** The value of a computed attribute of the list's pseudo type. */
    protected abstract Object resolvePseudo(DataRow row, String attr) throws DfException;

    /** The repository object a type of the list stands for in a row, or null. */
    protected IDfPersistentObject objectFor(DataRow row, String tableName)
    {
        return (IDfPersistentObject) row.getContext(tableName);
    }

    private void preload(DataRow row)
    {
        for (Object attr : getViewSpec().getAvailableAttributes())
        {
            com.seldevia.datalist.common.IAttrDescriptor d = (com.seldevia.datalist.common.IAttrDescriptor) attr;
            row.getValue(d.getType(), d.getAttr());
        }
    }

    public Object resolve(DataRow row, IObjectType type, String attr)
    {
        try
        {
            if (type instanceof WorkflowObjectType)
            {
                WorkflowObjectType wt = (WorkflowObjectType) type;
                switch (wt.getKind())
                {
                    case WorkflowObjectType.PSEUDO:
                        return resolvePseudo(row, attr);
                    case WorkflowObjectType.VARIABLE:
                        return variableValue(row, attr);
                    case WorkflowObjectType.SDT:
                        return structuredValue(row, wt.getSDTName(), attr);
                    default:
                        break;
                }
            }
            return Values.read(objectFor(row, type.getTableName()), attr);
        }
        catch (DfException e)
        {
            throw new IllegalStateException("Cannot read " + type + "." + attr + ": " + e.getMessage(), e);
        }
    }

    private Object variableValue(DataRow row, String name) throws DfException
    {
        IDfPersistentObject workflow = objectFor(row, ROW_WORKFLOW);
        IDfPersistentObject process = objectFor(row, ROW_PROCESS);
        if (workflow == null || process == null)
            return null;
        if (ProcessData.indexOf(process, ProcessData.VAR_NAME, name) < 0)
            return null;
        IDfProcessVariableMetaData meta = new DfProcessExtension(process).getVariableMetaData(name);
        if (!meta.isPrimitiveType())
            return null;
        return new DfWorkflowExtension(workflow).getPrimitiveVariableValue(name);
    }

    /** The values at an XPath of the variable(s) of a structured data type. */
    private Object structuredValue(DataRow row, String sdtName, String xpath) throws DfException
    {
        IDfPersistentObject workflow = objectFor(row, ROW_WORKFLOW);
        IDfPersistentObject process = objectFor(row, ROW_PROCESS);
        if (workflow == null || process == null)
            return null;
        String[] names = ProcessData.values(process, ProcessData.VAR_NAME);
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < names.length; i++)
        {
            if (process.getRepeatingInt(ProcessData.VAR_TYPE, i) != ProcessData.STRUCTURED
                || !sdtName.equals(process.getRepeatingString(ProcessData.VAR_SDT_NAME, i)))
                continue;
            org.w3c.dom.Element value = new DfWorkflowExtension(workflow).getStructuredValue(names[i]);
            if (value == null)
                continue;
            try
            {
                NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, value, XPathConstants.NODESET);
                for (int n = 0; n < nodes.getLength(); n++)
                    values.add(nodes.item(n).getTextContent());
            }
            catch (Exception e)
            {
                throw new DfException("Cannot read " + xpath + " of variable " + names[i] + ": " + e.getMessage());
            }
        }
        if (values.isEmpty())
            return null;
        return values.size() == 1 ? values.get(0) : values;
    }

    /** Ids of the objects of a type, read with a plain query (conditions are applied by the list). */
    protected static List<IDfId> queryIds(IDfSession session, String typeName) throws DfException
    {
        List<IDfId> ids = new ArrayList<IDfId>();
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id from " + typeName);
        IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
        try
        {
            while (coll.next())
                ids.add(coll.getId("r_object_id"));
        }
        finally
        {
            coll.close();
        }
        return ids;
    }

    protected static IDfPersistentObject related(IDfSession session, IDfPersistentObject object, String idAttr) throws DfException
    {
        if (object == null || !object.hasAttr(idAttr))
            return null;
        IDfId id = object.getId(idAttr);
        if (id == null || id.isNull())
            return null;
        return session.getObject(id);
    }
}
