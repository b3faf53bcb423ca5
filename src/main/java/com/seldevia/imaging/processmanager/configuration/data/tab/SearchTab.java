/*
 * Holds a tab's search forms, read lazily from its XML config data. getSearchForms parses the
 * available_search_forms section into [label, form id] rows and caches them in m_searchForms,
 * which setSearchForms can also preset so that no parsing happens. validate runs the base name and
 * label checks first, then requires at least one search form.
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

public class SearchTab extends TaskSpaceTab {

    /**
     * Null means not yet parsed or nothing found, so the next getSearchForms call parses again.
     */
    private String[][] m_searchForms = (String[][]) null;
    /**
     * Only stored and returned here; starts false.
     */
    private boolean m_enableSave = false;

    public SearchTab(String name, String label, boolean enabled,
            boolean visible, String type, String descr, String toolTip,
            String data) {
        super(name, label, enabled, visible, type, descr, toolTip, data);
    }

    public String[][] getSearchForms() {
        if (m_searchForms != null)
            return m_searchForms;
        try {
            Document doc = getDocument(m_data);
            Element root = doc.getDocumentElement();
            // Only the first available_search_forms element is read; if there is none, the cast
            // gives null and the next line throws, which the catch below logs.
            Element searchFormsEle = (Element) root.getElementsByTagName(
                    "available_search_forms").item(0);
            NodeList labels = searchFormsEle.getElementsByTagName("search_form");

            Element ele = null;
            String label = null;
            List config = new ArrayList();
            for (int i = 0; i < labels.getLength(); ++i) {
                ele = (Element) labels.item(i);
                label = TaskSpaceUtil.getValue(ele);
                // Blank entries are skipped, so elements with text "Invoices" and "" give one row:
                // {"Invoices", getFormIdByName("Invoices")}.
                if (label != null && label.length() > 0)
                    config.add(new String[] {
                            label,
                            TaskSpaceUtil.getFormIdByName(label) });
            }

            // An empty list leaves the cache null, so callers get null rather than an empty array.
            if (config.size() > 0) {
                m_searchForms = new String[config.size()][2];
                config.toArray(m_searchForms);
            }
        } catch (Exception e) {
            // Parse failures are logged, not thrown; the caller then gets the cache as it stood.
            DfLogger.error(
                    this,
                    "Failed to retrieve available search forms for tab:"
                            + getLabel() + e.getMessage(), null, e);
        }

        return m_searchForms;
    }

    public void setSearchForms(String[][] searchForms) {
        this.m_searchForms = searchForms;
    }

    public boolean isEnableSave() {
        return m_enableSave;
    }

    public void setEnableSave(boolean enableSave) {
        this.m_enableSave = enableSave;
    }
     
    @Override
    public boolean validate(IDfSession session) throws TabConfigException {
        NlsResourceBundle bundle = getNlsResourceBundleInstance();

        // super.validate either throws or returns true, so the form check runs whenever the base
        // checks pass.
        boolean baseValid = super.validate(session);
        if (baseValid)
        {
            String[][] forms = getSearchForms();
            // A null or zero-length result counts as no forms and becomes a localized
            // TabConfigException.
            if (forms == null || forms.length ==0)
            {
                String errMessage = bundle.getString("MSG_TAB_SEARCHFORMS_EMPTY",
                                    LocaleService.getLocale());
                throw new TabConfigException(errMessage);
            }
        }
        return baseValid;
    }
}
