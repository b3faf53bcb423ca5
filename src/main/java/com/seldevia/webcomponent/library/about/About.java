package com.seldevia.webcomponent.library.about;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * This component is used to display the About screen which displays
 * information about the currently installed product.
 *
 * @see com.seldevia.web.formext.component.Component
 */
public class About extends Component
{
	public static final String CONTROL_BUILD = "lblBuild";

	public static final String CONTROL_PORTALPANEL = "panelPortal";
    public static final String CONTROL_DFCVERSION = "lblDFC";
    public static final String CONTROL_PORTALVERSION = "lblPortal";
    public static final String CONTROL_CLOSE = "btnClose";

    // Controls for designers tools
    public static final String CONTROL_HIDDENTOOLS = "pnlTools";
    public static final String CONTROL_DQLEDITOR = "btnDQL";
    public static final String CONTROL_IAPIEDITOR = "btnIAPI";

    /**
     * Boolean parameter used to show the hidden tools panel
     */
    private static final String ARG_ENABLE_TOOLS = "enableTools";

    private static final String DFC_VERSION_PROPERTIES = "DfVersion";

    private static final String PORTAL_STRING = "Portal";

    private static final String WDK_BUILD_PROPERTIES =       "com.seldevia.WDKBuild";
    private static final String PORTAL_BUILD_PROPERTIES = "com.seldevia.WDKforPortletsBuild";

    /**
     * Called when the component is initialized to retrieve and set the component argument values.
     * @param args the component arguments passed into the component.
     * @see com.seldevia.web.formext.component.Component#onInit(com.seldevia.web.common.ArgumentList)
     */
    public void onInit(ArgumentList args)
    {
    	super.onInit(args);
        Button btnClose = (Button) getControl(CONTROL_CLOSE, Button.class);
        // The close button only makes sense when a caller can receive the return, so it is hidden
        // otherwise.
        if (!isReturnAllowed())
        {
          btnClose.setVisible(false);
        }

        Panel  panelTools = (Panel) getControl(CONTROL_HIDDENTOOLS, Panel.class);
        // Check if the tools are enabled
        String argValue = args.get(ARG_ENABLE_TOOLS);
        // Only a case-insensitive "true" shows the tools panel; a missing argument or any other
        // value, including "yes" or "1", hides it.
        if (argValue != null && argValue.equalsIgnoreCase("true"))
        {
            panelTools.setVisible(true);
        }
        else
        {
            panelTools.setVisible(false);
        }

       //Display DFC versioning info
        try
        {
           // The bundle name has no package, so it is looked up at the root of the classpath; if
           // it is not found, the catch leaves the DFC label with its default text.
           ResourceBundle resource = ResourceBundle.getBundle(DFC_VERSION_PROPERTIES);
           if (resource != null)
           {
            // getString throws MissingResourceException when the "Version" key is missing, and the
            // catch below treats that like a missing bundle.
            String dfcBuild = resource.getString("Version");
            if (dfcBuild != null && dfcBuild.length() != 0)
            {
                Label lblDFCVersion = (Label) getControl(CONTROL_DFCVERSION, Label.class);
                lblDFCVersion.setLabel(dfcBuild);
            }
           }
        }
	catch (MissingResourceException e)
        {
            // version info is optional
        }

       //Display WDK/Portal versioning info
        AbstractEnvironment envi = EnvironmentService.getEnvironment();
        try
        {
           ResourceBundle resource = null;
            // A portal deployment reads its build number from the portlet build bundle, and any
            // other environment reads the WDK bundle; only one of them is ever loaded.
            if (envi.isPortalEnvironment())
            {
                resource = ResourceBundle.getBundle(PORTAL_BUILD_PROPERTIES);
            }
            else
            {
                resource = ResourceBundle.getBundle(WDK_BUILD_PROPERTIES);
            }

           if (resource != null)
           {
             // An empty "Build" value leaves the build label unchanged, so the label is only
             // overwritten with a real build string.
             String wdkBuild = resource.getString("Build");
             if (wdkBuild != null && wdkBuild.length() != 0)
             {
                Label lblBuild = (Label) getControl(CONTROL_BUILD, Label.class);
                lblBuild.setLabel(wdkBuild);
             }
           }
       }
        catch (MissingResourceException e)
        {
            // build info is optional
        }
    }



    /**
      * This event handler is executed when the close button is clicked.
      */
    public void onClose(Button btnClose, ArgumentList params)
    {
        // This hands control back to the caller that opened the About screen.
        setComponentReturn();
    }
}
