package com.seldevia.web.test;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.validation.ui.UIValidationHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

class InspectorActionHandler extends TestCaseDriverActionHandler
{
	/**
	 * The constant value associated with the action that
	 * this action handler will handle.
	 */
    private static final String ACTION = "inspector";

    /**
     * Request parameter used for the control test id
     * parameter.
     */
    private static final String CONTROLTESTID = "controlTestId";
    
    /**
     * Request parameters used for the unique form id
     * parameter.
     */
    private static final String UNIQUEFORMID = "uniqueFormId";
    
    /**
     * Request parameters used for the optional args
     * parameter.
     */
    private static final String OPTIONALARGS = "optArgs";

	/**
	 * Request parameter used for the parent client id
	 * parameters.
	 */
    private static final String PARENTCLIENTID = "parentClientId";
    
    /**
     * This map maps control classes to their corresponding service validation
     * components.
     */
    private static Map s_controlClassToValidationComponentMap = null;
    
    /**
     * Creates a new <code>InspectorActionHandler</code> instance
     * associated with the test driver provided and maps
     * to the action name of {@link #ACTION ACTION}. 
     * @param driver the <code>TestCaseDriver</code> to associate 
     * this action handler with.
     */
    InspectorActionHandler(TestCaseDriver driver)
    {
        super(driver, ACTION);
    }

    /**
     * This action handler may be called during the
     * bootstrapping of a requested component/url.
     * @return <code>true</code> to indicate that it 
     * may be called during boostrap; <code>false</code>
     * otherwise.
     */
    @Override
    boolean bootstrap()
    {
        return true;
    }
    
    @Override
    void service(ServletRequest req, ServletResponse resp)
    {
        if (Trace.TESTCASE) Trace.println("run InspectorActionHandler.service()");
        
        // Redirects to the inspector component chosen for the control's class, passing the ids
        // through unencoded.
        StringBuffer redirectURL = new StringBuffer(Form.makeUrl(req, "/component/"));
        String controlTestId = req.getParameter(CONTROLTESTID);
        String uniqueFormId = req.getParameter(UNIQUEFORMID);
        String optArgs = req.getParameter(OPTIONALARGS);
        String parentClientId = req.getParameter(PARENTCLIENTID);
        
        // The control is looked up in the HTTP session; a missing control falls back to the
        // default inspector component.
        Object control = UIValidationHelper.getControl(((HttpServletRequest)req).getSession(), uniqueFormId, controlTestId);
        String uiDefinitionComponent = getUIDefintionComponent(control != null ? control.getClass().getName() : null);
        redirectURL.append(uiDefinitionComponent);

        redirectURL.append("?");
        redirectURL.append(CONTROLTESTID);
        redirectURL.append("=");
        redirectURL.append(controlTestId);

        
        redirectURL.append("&");
        redirectURL.append(UNIQUEFORMID);
        redirectURL.append("=");
        redirectURL.append(uniqueFormId);

        if (optArgs != null)
        {
            redirectURL.append("&");
            redirectURL.append(OPTIONALARGS);
            redirectURL.append("=");
            redirectURL.append(optArgs);
        }

        redirectURL.append("&");
        redirectURL.append("__dmfFrameId");
        redirectURL.append("=");
        redirectURL.append("inspector");

        redirectURL.append("&");
        redirectURL.append("__dmfRefreshFrame");
        redirectURL.append("=");
        redirectURL.append("true");
        
        redirectURL.append("&");
        redirectURL.append(PARENTCLIENTID);
        redirectURL.append("=");
        // parentClientId is appended even when absent, producing the literal "null".
        redirectURL.append(parentClientId);

        redirectURL(redirectURL.toString(), req, resp);
    }

    /**
     * Retrieves the name of the component that will serve as
     * the inspector window for the control with the 
     * specified control class name.
     * @param controlClassName the fully-qualified class name
     * of the control.
     * @return the name of the component mapped to the control
     * class or its nearest mapped ancestor; if none is mapped,
     * the component mapped to "*".
     */
    private String getUIDefintionComponent(String controlClassName)
    {
        // Builds the class-to-component map once per JVM from the "uivalidation" configuration.
        initializeControlMap();

        String definitionComponent = (String)s_controlClassToValidationComponentMap
                .get(controlClassName);
        if (definitionComponent == null && controlClassName != null)
        {
            // the control class itself isn't mapped ...
            // try to find an ancestor in the control/component map

            try
            {
                Class controlClazz = null;
                // Class.forName uses this class's loader, so a control class it cannot see throws
                // IllegalStateException.
                controlClazz = Class.forName(controlClassName);
                Class controlClazzParent = controlClazz.getSuperclass();

                while (controlClazzParent != null)
                {
                    // get the service component mapped to this control class
                    definitionComponent = (String)s_controlClassToValidationComponentMap
                            .get(controlClazzParent.getName());
                    if (definitionComponent != null)
                    {
                    	// we have a winner!
                        break;
                    }

                    // try the parent
                    controlClazzParent = controlClazzParent.getSuperclass();
                }
            }
            catch (ClassNotFoundException e)
            {
                // this really shouldn't happen
                throw new IllegalStateException(
                        "Control class or control class ancestor could not be found!",
                        e);
            }
        }

        // The "*" entry is the default; without it the result is null and "null" ends up in the
        // redirect URL.
        if (definitionComponent == null)
        {
        	// as a last resort, get the default inspector component
            definitionComponent = (String)s_controlClassToValidationComponentMap
                    .get("*");
        }

        return definitionComponent;
    }

    /**
     * Initializes {@link #s_controlClassToValidationComponentMap s_controlClassToValidationComponentMap}
     * if it is <code>null</code>.
     */
    private static synchronized void initializeControlMap()
    {
        // Synchronized lazy initialization; readers afterwards use the map unsynchronized and it
        // is never rebuilt, so config changes need a restart.
        if (s_controlClassToValidationComponentMap == null)
        {
            s_controlClassToValidationComponentMap = new HashMap();
            IConfigElement uiValidationRoot = TestFrameworkBootstrapService
                    .getService().getConfigChildElement("uivalidation");
            if (uiValidationRoot != null)
            {
                IConfigElement controlsRoot = uiValidationRoot
                        .getChildElement("controls");
                if (controlsRoot != null)
                {
                    Iterator itControlElements = controlsRoot
                            .getChildElements("control");
                    while (itControlElements.hasNext())
                    {
                        IConfigElement controlElement = (IConfigElement)itControlElements
                                .next();
                        String controlClass = controlElement
                                .getChildValue("class");
                        // the "definitioncomponent" value identifies
                        // the component that will serve as the attribute
                        // definition component for the control class
                        // specified by the "class" value (above)
                        String attrDefComponent = controlElement
                                .getChildValue("definitioncomponent");

                        // A repeated class entry keeps only the last definition component.
                        s_controlClassToValidationComponentMap.put(
                                                                   controlClass,
                                                                   attrDefComponent);
                    }
                }
            }
        }
    }
}
