/*
 * Builds and records client events that call a server handler method on a control through a
 * JavaScript safeCall of postServerEvent, for control events that have no name. The argument
 * constructor resolves the handler control, checks the method name and assembles the script once
 * into m_jsScript, which getJavaScript returns. produce works the other way: when the recording
 * session's current control event is an unnamed one, it marks the event handled and writes a Java
 * generator method whose body rebuilds this event with the same constructor arguments. It returns
 * a call to that method as the only tag.
 */
package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.IndentedPrintWriter;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;
import com.seldevia.web.util.SafeHTMLString;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Impersonate control's client event that has unnamed handler. An unnamed control event
 * is a control's client event that has no 'name' attribute in JSP file. Here an UnnamedControlEvent
 * is a forced JS call to postServerEvent through safeCall.
 */
public class UnnamedControlEvent extends ClientEvent implements IControlEventProducer
{
    /**
     * Set only by the argument constructor, so an instance made with the default constructor
     * returns null from getJavaScript.
     */
    private String m_jsScript = null;


    /**
     * default constructor
     */
    public UnnamedControlEvent()
    {
    }  // end UnnamedControlEvent()


    /**
     * constructor
     * @param component the component on which the control event is generated
     * @param handlerName the name of control who handles the client event
     * @param handlerMethod method to execute in server tier to handle the click event
     * @param actionParams action parameters
     */
    public UnnamedControlEvent(Component component, String handlerName, String handlerMethod, ArgumentList actionParams)
    {
        // get the handler control
        Control handler;
        // A null or empty handler name makes the component itself the handler, so the component's
        // element name is written as the control name in the script.
        if (handlerName != null && handlerName.length() > 0)
        {
            handler = (Control)ControlHelper.getControl(component, handlerName);
        }
        else
        {
            handler = component;
        }

        // ControlHelper yields null for a name it cannot resolve; failing here with the
        // component's identity keeps the element name from being read off a null handler later.
        if (handler == null)
            throw new TestCaseError("UnnamedControlEvent: Failed to retrieve the handler; " +
                "component =" + ComponentHelper.getTraceIdentity(component) +
                ", handlerName = " + handlerName +
                ", handlerMethod = " + handlerMethod);

        // now generate the JS
        if (handlerMethod == null || handlerMethod.length() == 0)
            throw new TestCaseError("UnnamedControlEvent: 'handlerMethod' can't be null; " +
                "component =" + ComponentHelper.getTraceIdentity(component) +
                ", handlerName = " + handlerName);
        StringBuffer sb = new StringBuffer();
        AbstractEnvironment env = EnvironmentService.getEnvironment();
        // The plain function name is kept unless the environment is an IRender whose preProcess
        // returns true, in which case the environment supplies a namespaced name.
        String postServerEvent = "postServerEvent";
        // The script takes the shape safeCall(postServerEvent,"form","","control","method",...);
        // for example, method onSave with no parameters gives
        // safeCall(postServerEvent,"myForm","","btn","onSave"); where the function is passed
        // unquoted as a reference.
        sb.append("safeCall").append('(');
        if (env != null &&
            env instanceof IRender &&
            ((IRender)env).preProcess())
        {
            postServerEvent = ((IRender)env).namespaceJsMethodName(postServerEvent);
        }
        sb.append(postServerEvent);

        // form name
        sb.append(',');
        sb.append('"');
        sb.append(component.getTopForm().getElementName());
        sb.append("\",");
        // component ID: empty
        sb.append('"');
        // The component ID argument is always an empty string literal.
        sb.append("\",");
        //control name
        sb.append('"');
        sb.append(handler.getElementName());
        sb.append("\",");
        //handler method
        sb.append('"');
        sb.append(handlerMethod);
        sb.append('"');

        // Each action parameter adds a quoted name and a quoted value, both escaped as script
        // literals, in the order of the list's name iterator; a parameter a=1 appends ,"a","1"
        // before the closing parenthesis.
        if (actionParams != null)
        {
            Iterator names = actionParams.nameIterator();
            while (names.hasNext())
            {
                String paramName = (String)names.next();
                String paramValue = actionParams.get(paramName);
                sb.append(",\"");
                sb.append(SafeHTMLString.escapeScriptLiteral(paramName));
                sb.append('"');
                sb.append(",\"");
                sb.append(SafeHTMLString.escapeScriptLiteral(paramValue));
                sb.append('"');
            }
        }
        
        sb.append(");");
        m_jsScript = sb.toString();
    }  // end UnnamedControlEvent


    public String getJavaScript()
    {
        return m_jsScript;
    }  // end getJavaScript()


    /**
     * From IControlEventProducer
     */
    public String[] produce(
        String componentId,
        PrintWriter out,
        IEventStore recordedSession,
        String methodPrefix)
    {
        String[] ctrlTags = null;

        // Only a current entry of type IEventStore.UnnamedControlEvent is consumed; any other
        // result makes produce return null and leaves the event in place.
        IEventStore.ControlEvent eventControl = recordedSession.getCurrentControlEvent(this);
        if (eventControl != null &&
            eventControl instanceof IEventStore.UnnamedControlEvent)
        {
            // Marks the recorded event handled before code is written, so the session moves past
            // it.
            recordedSession.handleCurrentEvent();

            // The event counts as cross-frame when the recorded component's id differs from the
            // componentId of the page being generated.
            IEventStore.UnnamedControlEvent controlEvent = (IEventStore.UnnamedControlEvent)eventControl;
            // check whether need cross frame
            boolean crossFrame =
                (eventControl.getComponent().getId().equals(componentId) == false)
                ? true
                : false;

            String handlerName = null;
            // The handler name stays null when the handler is the component itself (a reference
            // comparison), which matches the constructor's rule that a missing name selects the
            // component on replay.
            if (controlEvent.getHandler() != controlEvent.getComponent())
            {
                handlerName = ((Control)controlEvent.getHandler()).getName();
            }

            IndentedPrintWriter writer = new IndentedPrintWriter(out);

            // generate the generator method for the control click
            String controlClickMethodName = methodPrefix + "generate";
            // Writes a method named methodPrefix plus generate; a prefix of step3_ yields private
            // ClientEvent step3_generate(Component component).
            writer.println(" ");
            writer.print("private ClientEvent ");
            writer.print(controlClickMethodName);
            writer.println("(Component component)");
            writer.println("{");

            writer.incrementTab();

            // declare cross frame component if necessary
            String componentVar = "component";
            // For a cross-frame event, the helper writes code that fetches the remote component
            // and returns the variable name that replaces component.
            if (crossFrame)
            {
                componentVar = EventProducerHelper.produceRemoteComponentGetter(
                    writer,
                    eventControl.getComponent().getId());
                writer.println();
            }

            // declare new ArgumentList
            String arugmentVar =
                EventProducerHelper.produceArgumentListCreator(writer,
                                                               eventControl.getArgumentList());
            // The argument-list variable written by the helper becomes the fourth argument of the
            // generated constructor call.
            String newEvent = produceNewPostServerEvent(componentVar,
                                                        handlerName,
                                                        controlEvent.getHandlerMethod(),
                                                        arugmentVar);
            writer.println();
            writer.println("return " + newEvent + ";");
            writer.decrementTab();
            writer.println("}");

            // The tag is the call to the generated method; for a cross-frame event the helper
            // wraps it so that the call is aimed at the other frame.
            String getterCall = controlClickMethodName + "(component)";
            if (crossFrame)
            {
                getterCall = EventProducerHelper.wrapFrameClientEvent(eventControl, getterCall);
            }
            ctrlTags = new String[]{getterCall};
        }

        return ctrlTags;
    }  // end produce()


    /**
     * Returns a Java expression such as new UnnamedControlEvent(component, quotedName,
     * quotedMethod, argsVar), with the name and method passed through EventProducerHelper.quote.
     */
    private String produceNewPostServerEvent(
        String componentVar,
        String handlerName,
        String handlerMethod,
        String argList)
    {
        StringBuffer sb = new StringBuffer();
        String className = UnnamedControlEvent.class.getName();
        // Strips the package, so com.seldevia.web.test.controlevent.UnnamedControlEvent becomes
        // UnnamedControlEvent.
        className = className.substring(className.lastIndexOf('.') + 1);

        sb.append("new ").append(className).append("(");
        sb.append(componentVar).append(", ");
        sb.append(EventProducerHelper.quote(handlerName)).append(", ");
        sb.append(EventProducerHelper.quote(handlerMethod)).append(", ");
        sb.append(argList).append(")");

        return sb.toString();
    }  // end produceNewPostServerEvent

}  // end UnnamedControlEvent
