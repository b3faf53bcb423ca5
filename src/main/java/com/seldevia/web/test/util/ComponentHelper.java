/*
 * Static helpers for finding a component or the component held by a container, building component
 * and action URLs from an argument list, and formatting ids for trace messages. getComponent looks
 * at the given component and then at most one level down through getContainedComponent. Both URL
 * builders share appendURLParams and pass the relative path to Form.makeUrl.
 */
package com.seldevia.web.test.util;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

import java.util.Iterator;

import javax.servlet.ServletRequest;

public class ComponentHelper
{

    /**
     * Returns null unless the component is a Container with a non-empty contained-component name;
     * that name is then looked up as a control of the same component.
     */
    public static Component getContainedComponent(Component component)
    {
        Component containedComponent = null;
        if (component instanceof Container)
        {
            Container containerComponent = (Container)component;
            String containeredComponentName = containerComponent.getContainedComponentName();

            if (containeredComponentName != null && containeredComponentName.length() > 0)
            {
                containedComponent = (Component)component.getControl(containeredComponentName);
            }
        }
        return containedComponent;
    }

    public static Component getComponent(Component component, String componentName)
    {
        Component result;

        // The component id must not be null, since equals is called on it.
        String compId = component.getComponentId();
        if (compId.equals(componentName))
        {
            result = component;
        }
        else
        {
            // Only one level is searched; if there is no contained component, the null falls
            // through as the result.
            result = getContainedComponent(component);
            if (result != null)
            {
                compId = result.getComponentId();
                // A contained component with another id, or one not yet initialized, counts as not
                // found.
                if (!compId.equals(componentName) || !result.isInitialized())
                {
                    return null;
                }
            }
        }

        return result;
    }
    /**
     * @param request
     * @param name
     * @param args
     * @return String url of component
     */
    public static String makeComponentURL(ServletRequest request, String name, ArgumentList args)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("/component/");
        buffer.append(name);
        // Passing false makes the first pair start with "?": name "search" with args q=a and n=1
        // gives "/component/search?q=a&n=1". Names and values are appended as they are, without
        // URL encoding.
        appendURLParams(buffer, args, false);
        return Form.makeUrl(request, buffer.toString());
    }

    /**
     * @param request
     * @param name
     * @param args
     * @return String url of action
     */
    public static String makeActionURL(ServletRequest request, String name, ArgumentList args)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("/action/");
        buffer.append(name);
        appendURLParams(buffer, args, false);
        return Form.makeUrl(request, buffer.toString());
    }

    /**
     * Returns the component id for tracing.
     *
     * @param component component to trace
     * @return component id for tracing
     */
    public static String getTraceIdentity(Component component)
    {
        // The cast needs the component to be a Form, or it throws ClassCastException.
        return getTraceIdentity((Form)component);
    }

    /**
     * Returns the form id for tracing.
     *
     * @param form form to trace
     * @return form id for tracing
     */
    public static String getTraceIdentity(Form form)
    {
        String prefix = "form= ";
        if (form instanceof Component)
        {
            prefix = "component= ";
        }
        // Example: a Component with id "c1" gives "component= id: c1, class: " followed by its
        // class name.
        return prefix + "id: " + form.getId() + ", class: " + form.getClass().getName();
    }


    private static void appendURLParams(StringBuffer buffer, ArgumentList args, boolean addQuestionMark)
    {
        // No arguments leaves the buffer unchanged, with no "?" added.
        if (args == null || args.isEmpty())
        {
            return;
        }

        // When addQuestionMark is true, every pair, the first included, is prefixed by "&".
        boolean isFirst = !addQuestionMark;

        for (Iterator it = args.nameIterator(); it.hasNext();)
        {
            String name = (String)it.next();
            String[] values = args.getValues(name);
            // A name with several values is repeated once per value, as in a=1&a=2.
            for (int i = 0; i < values.length; i++)
            {
                if (isFirst)
                {
                    buffer.append("?");
                    isFirst = false;
                }
                else
                {
                    buffer.append("&");
                }

                String value = values[i];
                buffer.append(name).append("=").append(value);
            }
        }
    }
}
