package com.seldevia.imaging.scratch;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.imaging.processmanager.configuration.configmanager.*;
import com.seldevia.imaging.processmanager.configuration.data.action.*;
import com.seldevia.imaging.processmanager.nls.*;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import org.junit.Test;

public class ScratchT6Test
{
    @Test
    public void explore() throws Exception
    {
        ImagingTestSupport.useApplicationConfig();
        TaskSpaceConfigureableNlsResources.setNlsFilePath(java.nio.file.Files.createTempDirectory("t6nls").toString());
        ImagingTestSupport.login("dmadmin", "dmadmin", "x");
        String app = ImagingTestSupport.newApplication("T6App");
        com.seldevia.web.common.SessionState.setAttribute("app", app);
        TaskSpaceApplicationManager mgr = TaskSpaceUtil.getApplicationManager(app, "main");
        TaskSpaceAction a = new TaskSpaceAction("act1", "Label 1", true, false, "tip", "");
        a.setActionScope("application=taskspace type=dm_document");
        a.setTargetAction("checkout");
        a.setDescription("d1");
        try { mgr.addAction(a, "en_US"); } catch (Exception e) { e.printStackTrace(System.out); }
        try { System.out.println("ACTIONS " + mgr.getActions() + " " + mgr.doesActionIdExist("act1")); 
              TaskSpaceAction r = mgr.getActionById("act1");
              System.out.println(r.getLabel()+"|"+r.getDescription()+"|"+r.getTargetAction()+"|"+r.getFullActionScope()+"|"+r.isInherited());
        } catch (Exception e) { e.printStackTrace(System.out); }
        IDfSession s = ImagingTestSupport.session();
        try {
            System.out.println("NLS " + TaskSpaceConfigureableNlsResources.getInstance("en_US", app, "main").getNlsResourcesAsProperties(s, app, "en_US", EnumNlsBundleCategory.APP_ACTION_BUNDLE));
        } finally { ImagingTestSupport.release(s); }
        System.out.println("PROP " + TaskSpaceConfigureableNlsResources.getInstance("en_US", app, "main").getProperty("act1.label", false, EnumNlsBundleCategory.APP_ACTION_BUNDLE));
        try { mgr.deleteAction(new String[]{"act1"}); System.out.println("AFTER DEL " + mgr.getActions()); } catch (Exception e) { e.printStackTrace(System.out); }
        ImagingTestSupport.logout();
        ImagingTestSupport.dropApplicationConfig();
    }
}
