/*
 * Checks how TaskSpaceActionParams derives each parameter's flags and the name lists from that
 * parameter's selection method. It also checks how allParamsHaveValues reads context-mapped values
 * from a TaskSpaceTabContext held in the session. The method helper parses a selection-method
 * definition from XML, and param pairs a name and configured value with it. The second test binds
 * a proxy HttpSession with bindSession before it touches SessionState, and @After releases that
 * binding.
 */
package com.seldevia.imaging.processmanager.configuration.data.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.TaskSpaceSelectionMethodDefinitionFactory;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.common.SessionState;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.library.imaging.uiframework.context.TaskSpaceTabContext;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * The parameters of a configured action: what their selection method makes of them (mapped to
 * the tab context, required, current object) and whether the action has all its values.
 */
public class TaskSpaceActionParamsTest
{
    /**
     * With dataType null no data element is written, so the method has only a type, label and
     * tooltip.
     */
    private static ITaskSpaceSelectionMethodDefinition method(String type, String dataType) throws Exception
    {
        String xml = "<selection-method id='" + type + "'><type>" + type + "</type><label>l</label><tooltip>t</tooltip>"
            + (dataType == null ? "" : "<data><type>" + dataType + "</type></data>") + "</selection-method>";
        return TaskSpaceSelectionMethodDefinitionFactory.getSelectionMethodDefinition(
            ScreenTestSupport.config(xml), null, null);
    }

    private static TaskSpaceActionParam param(String name, boolean required, String value, ITaskSpaceSelectionMethodDefinition method)
    {
        // The assertions show that isParamRequired follows the selection method rather than the
        // required flag passed here: folderId is added as not required yet reports required, and
        // format the reverse.
        TaskSpaceActionParam param = new TaskSpaceActionParam(name, required, true, name);
        param.setActionParamValue(new TaskSpaceActionParamValue(value, name, method));
        return param;
    }

    @After
    public void release()
    {
        // Releases any session bound by bindSession, so later tests start without one.
        HttpSessionState.releaseHttpSession(null);
    }

    @Test
    public void selectionMethodDecidesMappingAndRequirement() throws Exception
    {
        ITaskSpaceSelectionMethodDefinition context = method("LIST", "CONTEXT");
        TaskSpaceActionParams params = new TaskSpaceActionParams();
        params.addActionParam(param("folderId", false, "parentFolderId", context));
        params.addActionParam(param("objectId", true, "objectId", context));      // mapped onto itself
        params.addActionParam(param("format", true, "pdf", method("LIST", "PLAIN")));
        params.addActionParam(param("target", true, "$path$/Temp", method("SEARCH", null)));

        TaskSpaceActionParam folderId = params.getActionParam("folderId");
        // A CONTEXT list maps the value to the tab context. Mapped to parentFolderId, it is both
        // required and a current-object parameter.
        assertTrue(folderId.isContextMapped());
        assertTrue(folderId.isParamRequired());
        assertTrue(folderId.isCurrentObjectParam());
        // Although a value is configured, this parameter reports none.
        assertFalse(params.getActionParam("objectId").hasValue());
        assertFalse(params.getActionParam("format").isParamRequired());
        assertFalse(params.getActionParam("target").isParamRequired());

        // Both name lists keep insertion order: the required names are the two CONTEXT parameters,
        // and the mapped names are all but objectId. Only folderId, with its mapped value, enters
        // the configurable map.
        assertEquals(Arrays.asList("folderId", "objectId"), params.getRequiredParamNames());
        assertEquals(Arrays.asList("folderId", "format", "target"), params.getMappedParamNames());
        assertEquals(Collections.singletonMap("folderId", "parentFolderId"), params.getConfigurableActionParamMap());
        assertTrue(params.hasCurrentObjectActionParamValue());
    }

    @Test
    public void contextMappedValuesComeFromTheTabContext() throws Exception
    {
        bindSession();
        TaskSpaceActionParams params = new TaskSpaceActionParams();
        params.addActionParam(param("folderId", false, "parentFolderId", method("LIST", "CONTEXT")));
        params.addActionParam(param("queue", false, "queueName", method("LIST", "CONTEXT")));
        TaskSpaceTabContext context = new TaskSpaceTabContext();
        SessionState.setAttribute(ITaskSpaceTabContext.TAB_CONTEXT, context);

        context.set("currentObjectId", "0b00000180000100");
        // Setting the current object alone is not enough, because queueName still has no value in
        // the context.
        assertFalse(params.allParamsHaveValues());
        // a parentFolderId mapping reads the current object of the tab
        context.set("queueName", "claims");
        assertTrue(params.allParamsHaveValues());

        // Adding a required parameter with no value turns the result back to false.
        params.addActionParam(new TaskSpaceActionParam("comment", true, true, "comment"));
        assertFalse(params.allParamsHaveValues());
    }

    private static void bindSession()
    {
        // Backing store for the proxy session's attributes.
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        HttpSessionState.bindHttpSession((HttpSession)Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] {HttpSession.class}, (proxy, m, a) -> {
                if (m.getName().equals("getAttribute"))
                    return attributes.get(a[0]);
                if (m.getName().equals("setAttribute"))
                    attributes.put(a[0], a[1]);
                if (m.getName().equals("getId"))
                    return "t6-params";
                return null;
            }));
    }
}
