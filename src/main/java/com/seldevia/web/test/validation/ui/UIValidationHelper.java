package com.seldevia.web.test.validation.ui;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.util.ClassInstantiator;
import com.seldevia.web.test.validation.ui.fieldhandler.IUIValidationFieldHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Reads the fields of controls for UI validation.
 *
 * <p>
 * A field of a control is read by the field handler configured for the
 * control class and the field in the test framework configuration:
 * </p>
 * <pre>
 * &lt;uivalidation&gt;
 *     &lt;fieldhandlers&gt;
 *         &lt;fieldhandler&gt;
 *             &lt;class&gt;com.seldevia.web.form.control.Label&lt;/class&gt;
 *             &lt;field&gt;label&lt;/field&gt;
 *             &lt;handler&gt;com.seldevia.web.test.validation.ui.fieldhandler.LabelFieldHandler&lt;/handler&gt;
 *             &lt;parameters&gt;&lt;parameter&gt;column&lt;/parameter&gt;&lt;/parameters&gt;
 *         &lt;/fieldhandler&gt;
 *     &lt;/fieldhandlers&gt;
 * &lt;/uivalidation&gt;
 * </pre>
 * <p>
 * A handler configured for a class also serves its subclasses; the class "*"
 * stands for any control. The parameters name the arguments the field needs
 * (e.g. the column of a datagrid). A field without a handler is read through the
 * control's property accessor (get&lt;Field&gt; or is&lt;Field&gt;).
 * </p>
 */
public class UIValidationHelper
{
    /**
     * The class has only static methods and is not instantiated.
     */
    private UIValidationHelper()
    {
    }

    /**
     * Finds a control of a form of the HTTP session.
     *
     * @param session the HTTP session
     * @param uniqueFormId the unique id of the form
     * @param controlTestId the test id of the control
     * @return the control, or null if the form or the control is not found
     */
    public static Control getControl(HttpSession session, String uniqueFormId, final String controlTestId)
    {
        Form form = FormProcessor.getFormInSession(session, uniqueFormId);
        // A missing form or test id gives null without walking the controls.
        if (form == null || controlTestId == null)
        {
            return null;
        }

        class ControlFinder implements IVisitor
        {
            Control m_found = null;

            public boolean visit(Control control)
            {
                // Test ids are compared in their string form. Of several matches, the first one in
                // depth-first order is kept.
                if (m_found == null && controlTestId.equals(String.valueOf(control.getTestId())))
                {
                    m_found = control;
                }
                // Returns false once a control is found. The m_found test above keeps the first
                // match even if visiting goes on.
                return m_found == null;
            }
        }

        ControlFinder finder = new ControlFinder();
        form.visitDepthFirst(finder);
        return finder.m_found;
    }

    /**
     * Reads the value of a field of a control.
     *
     * @param control the control
     * @param field the field
     * @param args the arguments of the field (see getFieldParameters)
     * @return the value, or null if the control has no such field
     */
    public static String getFieldValue(Control control, String field, ArgumentList args)
    {
        // The handler is looked up by the runtime class, so a handler for the subclass wins over
        // one for a superclass.
        IUIValidationFieldHandler handler = getFieldHandler(control.getClass().getName(), field);
        if (handler != null)
        {
            return handler.getValue(control, field, args);
        }
        return getPropertyValue(control, field);
    }

    /**
     * Returns the field handler configured for the control class and the field.
     *
     * @return the handler, or null if none is configured
     */
    public static IUIValidationFieldHandler getFieldHandler(String controlClassName, String field)
    {
        FieldHandlerConfig config = getFieldHandlerConfig(controlClassName, field);
        return config != null ? config.getHandler() : null;
    }

    /**
     * Picks the arguments that are parameters of the field.
     *
     * @param control the control
     * @param field the field
     * @param args the arguments at hand, may be null
     * @return the parameters of the field found among the arguments; empty if the field has none
     */
    public static ArgumentList getFieldParameters(Control control, String field, ArgumentList args)
    {
        ArgumentList parameters = new ArgumentList();
        FieldHandlerConfig config = getFieldHandlerConfig(control.getClass().getName(), field);
        if (config != null && args != null)
        {
            for (Iterator it = config.getParameterNames().iterator(); it.hasNext();)
            {
                String name = (String) it.next();
                String[] values = args.getValues(name);
                // A parameter with no value is left out, not added empty.
                if (values != null && values.length > 0)
                {
                    parameters.add(name, values);
                }
            }
        }
        return parameters;
    }

    /**
     * Tests whether the arguments hold every parameter of the field.
     */
    public static boolean isArglistSufficientForFieldParameters(Control control, String field, ArgumentList args)
    {
        FieldHandlerConfig config = getFieldHandlerConfig(control.getClass().getName(), field);
        if (config == null)
        {
            // A field with no handler configuration needs no parameters. Otherwise a null argument
            // list is never sufficient.
            return true;
        }
        for (Iterator it = config.getParameterNames().iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            if (args == null || args.get(name) == null)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a property of the control through its accessor: get&lt;Field&gt;
     * or is&lt;Field&gt; with no arguments.
     *
     * @return the value as a string, or null if there is no such accessor
     */
    private static String getPropertyValue(Control control, String field)
    {
        if (field == null || field.length() == 0)
        {
            return null;
        }
        // The field "label" tries getLabel() and then isLabel(). getMethod finds public methods
        // only, inherited ones included.
        String suffix = Character.toUpperCase(field.charAt(0)) + field.substring(1);
        Method accessor = null;
        try
        {
            accessor = control.getClass().getMethod("get" + suffix, new Class[0]);
        }
        catch (NoSuchMethodException e)
        {
            try
            {
                accessor = control.getClass().getMethod("is" + suffix, new Class[0]);
            }
            catch (NoSuchMethodException e1)
            {
                return null;
            }
        }
        try
        {
            Object value = accessor.invoke(control, new Object[0]);
            return value != null ? value.toString() : null;
        }
        catch (IllegalAccessException e)
        {
            // Reflection failures become unchecked exceptions. For a failure inside the accessor,
            // the text of the exception it threw is used.
            throw new IllegalStateException(e.toString());
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException(e.getTargetException().toString());
        }
    }

    /**
     * Finds the handler configuration for the field: of the class, of its
     * nearest superclass, or of "*".
     */
    private static FieldHandlerConfig getFieldHandlerConfig(String controlClassName, String field)
    {
        Map configs = getFieldHandlerConfigs();
        FieldHandlerConfig config = (FieldHandlerConfig) configs.get(key(controlClassName, field));
        if (config == null)
        {
            try
            {
                // The superclasses are tried nearest first, and the walk stops at the first
                // configured one.
                for (Class cls = Class.forName(controlClassName).getSuperclass(); cls != null && config == null; cls = cls.getSuperclass())
                {
                    config = (FieldHandlerConfig) configs.get(key(cls.getName(), field));
                }
            }
            catch (ClassNotFoundException e)
            {
                // not a class of this application; only the "*" configuration can apply
            }
        }
        if (config == null)
        {
            // "*" is tried last, so any entry for the class or a superclass wins.
            config = (FieldHandlerConfig) configs.get(key(ANY_CONTROL_CLASS, field));
        }
        return config;
    }

    private static String key(String controlClassName, String field)
    {
        // For example "com.seldevia.web.form.control.Label|label".
        return controlClassName + '|' + field;
    }

    /**
     * Reads the field handler configuration once.
     */
    private static synchronized Map getFieldHandlerConfigs()
    {
        // The configuration is read only on the first call and never again. Each handler is
        // created once and shared by every lookup and thread.
        if (s_fieldHandlerConfigs == null)
        {
            Map configs = new HashMap();
            IConfigElement root = TestFrameworkBootstrapService.getService().getConfigChildElement(UI_VALIDATION_TAG);
            IConfigElement handlersElement = (root != null) ? root.getChildElement(FIELD_HANDLERS_TAG) : null;
            if (handlersElement != null)
            {
                for (Iterator it = handlersElement.getChildElements(FIELD_HANDLER_TAG); it.hasNext();)
                {
                    IConfigElement handlerElement = (IConfigElement) it.next();
                    String controlClass = handlerElement.getChildValue(CLASS_TAG);
                    String field = handlerElement.getChildValue(FIELD_TAG);
                    String handlerClass = handlerElement.getChildValue(HANDLER_TAG);
                    // A failure here leaves the map unset, so the next call reads the
                    // configuration again.
                    if (controlClass == null || field == null || handlerClass == null || handlerClass.length() == 0)
                    {
                        throw new Error("UIValidationHelper: testframeworkconfig." + UI_VALIDATION_TAG + "." + FIELD_HANDLERS_TAG
                            + "." + FIELD_HANDLER_TAG + " needs class, field and handler elements.");
                    }

                    List parameterNames = new ArrayList();
                    IConfigElement parametersElement = handlerElement.getChildElement(PARAMETERS_TAG);
                    if (parametersElement != null)
                    {
                        for (Iterator pi = parametersElement.getChildElements(PARAMETER_TAG); pi.hasNext();)
                        {
                            parameterNames.add(((IConfigElement) pi.next()).getValue());
                        }
                    }

                    IUIValidationFieldHandler handler = new ClassInstantiator<IUIValidationFieldHandler>(handlerClass,
                        IUIValidationFieldHandler.class).instantiate();
                    // An entry with the same class and field as an earlier one replaces it.
                    configs.put(key(controlClass, field), new FieldHandlerConfig(handler, parameterNames));
                }
            }
            // The map is stored only after every entry has been read, so other callers never see
            // it half filled.
            s_fieldHandlerConfigs = configs;
        }
        return s_fieldHandlerConfigs;
    }

    /**
     * The handler and the parameter names configured for a field.
     */
    private static class FieldHandlerConfig
    {
        private final IUIValidationFieldHandler m_handler;
        private final List m_parameterNames;

        FieldHandlerConfig(IUIValidationFieldHandler handler, List parameterNames)
        {
            m_handler = handler;
            m_parameterNames = parameterNames;
        }

        IUIValidationFieldHandler getHandler()
        {
            return m_handler;
        }

        List getParameterNames()
        {
            return m_parameterNames;
        }
    }

    private static final String ANY_CONTROL_CLASS = "*";
    private static final String UI_VALIDATION_TAG = "uivalidation";
    private static final String FIELD_HANDLERS_TAG = "fieldhandlers";
    private static final String FIELD_HANDLER_TAG = "fieldhandler";
    private static final String CLASS_TAG = "class";
    private static final String FIELD_TAG = "field";
    private static final String HANDLER_TAG = "handler";
    private static final String PARAMETERS_TAG = "parameters";
    private static final String PARAMETER_TAG = "parameter";

    /** Field handler configurations by control class and field. */
    private static Map s_fieldHandlerConfigs = null;
}
