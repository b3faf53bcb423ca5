/*
 * Reads pairs of work queue name and task list from a DOM element into the two-column table
 * inherited from ComponentMapping, and writes them back as XML under workqueuetasklists. Row i
 * holds the queue name in column 0 and the task list in column 1, in document order.
 */
package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkQueueFormMapping extends ComponentMapping
{
    
    public WorkQueueFormMapping()
    {
        super();
    }
    
    public WorkQueueFormMapping (Element element)
    {
        super();
        NodeList nodes = 
            element.getElementsByTagName(TAG_WORKQUEUE_TASKLIST);
        int nodecnt = nodes.getLength();
        m_cols = 2;
        // Creates one row per workqueue-tasklist element at any depth; with none, the table is
        // empty and toXML writes only the wrapper.
        m_mappingData = new String[nodecnt][m_cols];
        for (int i = 0; i < nodecnt; i ++)
        {
            Element formNode = (Element)nodes.item(i);
            // docTypeNode holds the queue name and formValNode the task list; only the first of
            // each inside an entry is read.
            Node docTypeNode = 
                formNode.getElementsByTagName(TAG_QUEUENAME).item(0);
            Node formValNode =
                formNode.getElementsByTagName(TAG_TASKLIST).item(0);
            m_mappingData[i][0] = TaskSpaceUtil.getValue(docTypeNode);
            m_mappingData[i][1] = TaskSpaceUtil.getValue(formValNode);
        }
    }

    public String toXML()
    {
        String xmlStr = "<workqueuetasklists>";
        for (int i = 0; i < m_mappingData.length; i ++)
        {
            xmlStr += "<workqueue-tasklist>";
            // The closing tags come from the constants, which match the literal opening names, so
            // parsing this output reads the same rows back.
            xmlStr += "<queuename>" + m_mappingData[i][0] + 
                "</" + TAG_QUEUENAME + ">";
            xmlStr += "<workqueuetasklist>" + m_mappingData[i][1] + "</" + TAG_TASKLIST + ">";
            xmlStr += "</workqueue-tasklist>";
        }
        xmlStr += "</workqueuetasklists>";
        return xmlStr;
    }
    
    private static final String TAG_WORKQUEUE_TASKLIST = "workqueue-tasklist";
    private static final String TAG_QUEUENAME = "queuename";
    private static final String TAG_TASKLIST = "workqueuetasklist";
}
