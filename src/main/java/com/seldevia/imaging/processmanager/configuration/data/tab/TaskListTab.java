/*
 * Reads a tab's user task lists and tree-view flag lazily from its XML config data and caches each
 * result. getUserTaskLists turns each non-empty usertasklist element under the first usertasklists
 * element into a [label, form id] row. isShowTree reads the showtree element as a boolean.
 * validate runs the base checks first and then rejects a tab with no task lists, while
 * setConfigData accepts its arguments but changes nothing.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaskListTab extends TaskSpaceTab {

    /**
     * Stays null until a parse finds at least one task list, so an empty result is parsed again on
     * every call.
     */
    private String[][] m_taskLists = (String[][]) null;
    /**
     * Boxed so that null can mean not yet read; once set, later isShowTree calls skip parsing.
     */
    private Boolean m_showTree = null;

    public TaskListTab(String name, String label, boolean enabled,
            boolean visible, String type, String descr, String toolTip,
            String data) {
        super(name, label, enabled, visible, type, descr, toolTip, data);
    }

    public void setConfigData(String name, String label, String type, String data) {
    }

    public String[][] getUserTaskLists() {
        if (m_taskLists != null)
            return m_taskLists;
        try {
            Document doc = getDocument(m_data);
            Element root = doc.getDocumentElement();
            NodeList larray = root.getElementsByTagName("usertasklists");
            if (larray != null) {
                Element listsEle = (Element) larray.item(0);
                NodeList labels = listsEle.getElementsByTagName("usertasklist");

                Element ele = null;
                String label = null;
                List config = new ArrayList();
                for (int i = 0; i < labels.getLength(); ++i) {
                    ele = (Element) labels.item(i);
                    label = TaskSpaceUtil.getValue(ele);
                    // Entries with no text are dropped; each kept entry pairs its text with the
                    // form id looked up by that text.
                    if (label != null && label.length() > 0)
                        config.add(new String[] {
                                label,
                                TaskSpaceUtil.getFormIdByName(label) });
                }

                // With no rows the cache stays null and the method returns null.
                if (config.size() > 0) {
                    m_taskLists = new String[config.size()][2];
                    config.toArray(m_taskLists);
                }
            }
        } catch (Exception e) {
            DfLogger.error(this,
                    "Failed to retrieve user task listd forms tempaltes for tab:"
                            + getLabel() + e.getMessage(), null, e);
        }

        return m_taskLists;
    }

    public boolean isShowTree() {
        if (m_showTree != null)
            return m_showTree.booleanValue();
        try {
            Document doc = getDocument(m_data);
            Element root = doc.getDocumentElement();
            NodeList showTreeList = root.getElementsByTagName("showtree");
            if (showTreeList != null) {
                Element showTreeEle = (Element) showTreeList.item(0);
                // Boolean.valueOf gives true only for "true" in any letter case, so "yes", "1" or
                // a null value all give false.
                m_showTree = Boolean
                        .valueOf(TaskSpaceUtil.getValue(showTreeEle));
            }
        } catch (Exception e) {
            DfLogger.error(this,
                    "Failed to retrieve tree view visibility for tab:"
                            + getLabel() + e.getMessage(), null, e);
            // Caching false after a failure means a broken config is logged once rather than on
            // every call.
            m_showTree = Boolean.FALSE;
        }

        if (m_showTree != null)
            return m_showTree.booleanValue();
        // Reached only when nothing was cached; the tree is then treated as hidden.
        return false;
    }

    @Override
    public boolean validate(IDfSession session) throws TabConfigException {
        NlsResourceBundle bundle = getNlsResourceBundleInstance();

        // The base check throws on any failure and otherwise returns true.
        boolean baseValid = super.validate(session);
        if (baseValid)
        {
            String[][] taskLists = getUserTaskLists();
            // No task lists, whether null or a zero-length array, fails validation with a
            // localized TabConfigException.
            if (taskLists == null || taskLists.length ==0)
            {
                String errMessage = bundle.getString("MSG_TAB_NAME_EMPTY",
                                    LocaleService.getLocale());
                throw new TabConfigException(errMessage);
            }
        }
        return baseValid;
    }
}
