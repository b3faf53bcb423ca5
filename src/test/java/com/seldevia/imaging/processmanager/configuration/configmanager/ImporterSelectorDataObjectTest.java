package com.seldevia.imaging.processmanager.configuration.configmanager;

import static org.junit.Assert.assertEquals;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.web.common.SessionState;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Importer and selector profiles (dmc_ts_importer, dmc_ts_selector) are data objects of the application. */
public class ImporterSelectorDataObjectTest
{
    private TaskSpaceApplicationManager m_manager;

    @Before
    public void newApplication() throws Exception
    {
        ImagingTestSupport.useApplicationConfig();
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        String app = ImagingTestSupport.newApplication("R2Imp");
        SessionState.setAttribute("app", app);
        m_manager = TaskSpaceUtil.getApplicationManager(app, ImagingTestSupport.DOCBASE);
    }

    @After
    public void logout()
    {
        ImagingTestSupport.logout();
        ImagingTestSupport.dropApplicationConfig();
    }

    @Test
    public void importersAndSelectorsAreStoredListedAndLoaded() throws Exception
    {
        String importer = m_manager.newTSDataObject("dmc_ts_importer", "claims-import", "Claims import",
            "<importer id='claims'/>", "en_US");
        String selector = m_manager.newTSDataObject("dmc_ts_selector", "claims-select", "Claims select",
            "<selector id='claims'/>", "en_US");

        assertEquals("[claims-import]", names(m_manager.getTSDataObjects("dmc_ts_importer")));
        assertEquals("[claims-select]", names(m_manager.getTSDataObjects("dmc_ts_selector")));
        assertEquals(importer, m_manager.getTSDataObjectId("dmc_ts_importer", "claims-import"));
        assertEquals(selector, m_manager.getTSDataObjectId("dmc_ts_selector", "claims-select"));
        assertEquals("<selector id='claims'/>", m_manager.loadTSDataObject("dmc_ts_selector", "claims-select"));
        assertEquals("<importer id='claims'/>", m_manager.loadTSDataObject("dmc_ts_importer", "claims-import"));
    }

    private static String names(List<ApplicationComponent> components)
    {
        List<String> names = new ArrayList<String>();
        for (ApplicationComponent c : components)
            names.add(c.getName());
        return names.toString();
    }
}
