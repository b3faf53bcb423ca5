package com.seldevia.web.test.recorder;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.Trace;
import com.seldevia.web.test.util.ClassInstantiator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

// Produces the source of test step class(es) for a recorded request, based on
// its transport & related client events, concurrent transport, actions,
// server events, and async jobs
//
class TestStepClassProducer
{
	TestStepClassProducer(TestStepRecorder recorder)
	{
		m_recorder = recorder;
	}

	// Produce a test step class(es) given the recorded transport (form submit)
	// action execution, server events, async job, and client events which are all
	// recorded in this request
	//
	String produce(PrintWriter out)
	{
		// if client events were recorded in this request, produce a test step
		// class for them
		//
		if (!m_recorder.getEventManager().isEmpty())
		{
			if (m_recorder.isConcurrentRequest())
			{
				// The first matching branch wins, so a concurrent request that also carries an
				// action, job or server event is reported once and nothing else is produced for
				// it.
				writeConcurrentErrorComment(out, "control events are unexpectedly recorded and are ignored");
			}
			else
			{
				writeControlEventTestStepClass(out);
			}
		}

		// otherwise if an action was executed in this request, produce a
		// test step class that validates the action
		else if (m_recorder.getActionExecuted() != null)
		{
			if (m_recorder.isConcurrentRequest())
			{
				writeConcurrentErrorComment(out, "action is unexpectedly recorded and is ignored");
			}
			else
			{
				writeActionExecutionTestStepClass(out);
			}
		}

		// otherwise if an async job was launched in this request, produce a 
		// test step class that validates the job
		//
		else if (m_recorder.isAsyncJobLaunched())
		{
			if (m_recorder.isConcurrentRequest())
			{
				writeConcurrentErrorComment(out, "async job is unexpectedly recorded and is ignored");
			}
			else
			{
				writeAsyncJobTestStepClass(out);
			}
		}

		else if (m_recorder.getServerEventName() != null &&
			m_recorder.getServerEventName().length() > 0)
		{
			if (m_recorder.isConcurrentRequest())
			{
				writeConcurrentErrorComment(out, "server event " +
					m_recorder.getServerEventName() +
					" is unexpectedly recorded and is ignored");
			}
			else
			{
				writeOnServerEventTestStepClass(out);
			}
		}

		// otherwise generate the class for the last test step
		else if (m_recorder.isInStopRecording())
		{
			if (m_recorder.isConcurrentRequest())
			{
				writeConcurrentErrorComment(out, "unexpected request to produce last step event; the request is ignored");
			}
			else
			{
				writeLastTestStepClass(out);
			}
		}
		
		if (Trace.TESTRECORDER)
		{
			if (m_recorder.getComponentLaunched() != null)
			{
				Trace.println("TestStepClassProducer.produce: component " +
					m_recorder.getComponentLaunched() +
					" was launched in this request");
			}
		}

		// Stays null unless one of the branches above wrote a step class declaration; concurrent
		// and unmatched requests return null.
		return m_stepClassName;
	}

	// Write a regular test step class that contains a validate step to be
	// performed for user events
	//
	private void writeControlEventTestStepClass(PrintWriter out)
	{
		IndentedPrintWriter writer = new IndentedPrintWriter(out);

		// The class header and any consuming steps must come before the opening brace, so this
		// call always runs first.
		writeStepClass(writer);
		writer.println("{");  
		writer.incrementTab();
		writeStepIsApplicableMethod(writer);
		writeStepGetClientEventsMethod(writer);
		writeStepVerifyInitialRenderingMethod(writer);
		writeStepServerEventHandler(writer);
		writeStepAsyncEventHandler(writer);
		writeStepActionListener(writer);
		writeStepActionCompleteListener(writer);
		writeStepCompleteMethod(writer);
		writeStepMemberVariables(writer);
		writer.decrementTab();
		writer.println("}"); 
	}

	// Write a regular test step class that verifies an action
	//
	private void writeActionExecutionTestStepClass(PrintWriter out)
	{
		IndentedPrintWriter writer = new IndentedPrintWriter(out);

		writeStepClass(writer);
		writer.println("{");  
		writer.incrementTab();
		writeStepIsApplicableMethod(writer);
		writer.println();
		writeNoOpClientEventMethod(writer);
		writeStepAsyncEventHandler(writer);
		writeStepActionListener(writer);
		writeStepActionCompleteListener(writer);
		writeStepMemberVariables(writer);
		writer.decrementTab();
		writer.println("}"); 
	}

	// Write a regular test step class that verifies an async job
	//
	private void writeAsyncJobTestStepClass(PrintWriter out)
	{
		IndentedPrintWriter writer = new IndentedPrintWriter(out);

		writeStepClass(writer);
		writer.println("{");  
		writer.incrementTab();
		writeStepIsApplicableMethod(writer);
		writer.println();
		writeNoOpClientEventMethod(writer);
		writeStepAsyncEventHandler(writer);
		writeStepMemberVariables(writer);
		writer.decrementTab();
		writer.println("}"); 
	}

	// Write a regular test step class that verifies server event(s)
	//
	private void writeOnServerEventTestStepClass(PrintWriter out)
	{
		IndentedPrintWriter writer = new IndentedPrintWriter(out);

		writeStepClass(writer);
		writer.println("{");  
		writer.incrementTab();
		writeStepIsApplicableMethod(writer);
		writer.println();
		writeNoOpClientEventMethod(writer);
		writeStepServerEventHandler(writer);
		writeStepMemberVariables(writer);
		writer.decrementTab();
		writer.println("}"); 
	}

	// Write a regular test step class that verifies the final test step.
	// The test step should be handled as the last step or a test step that will
	// consume any events in the request, still.  
	//
	private void writeLastTestStepClass(PrintWriter out)
	{
		IndentedPrintWriter writer = new IndentedPrintWriter(out);

		writeStepClass(writer);
		writer.println("{");  
		writer.incrementTab();
		writeStepIsApplicableMethod(writer);
		writeLastStepGetClientEventsMethod(writer);
		writeStepMemberVariables(writer);
		writer.decrementTab();
		writer.println("}"); 
	}

	// Writes a comment stating that a concurrent request cannot be recorded
	//
	private void writeConcurrentErrorComment(PrintWriter writer, String error)
	{
		if (error != null)
		{
			writer.println();
			writer.println("// *** problem with concurrent request: " + error);
		}

		if (Trace.TESTRECORDER)
		{
			Trace.println("TestStepClassProducer: produce no test step for concurrent request" +
				(error == null ? "" : ", *** error = " + error));
		}
	}

	// First writes the test step class(es) needed to consume prior reoccuring
	// or concurrent request(s), then the class info and declaration of the
	// test step class itself
	//
	private void writeStepClass(IndentedPrintWriter out)
	{
		// gather the transport for consumption info
		//
		List info = null;
		TestStepRecorder.Transport transport = m_recorder.getTransport();
		// Consuming steps are written as separate classes ahead of the main declaration, so they
		// take lower numbers from the generator than the step itself.
		writeConsumeReoccuringStep(out);
		if (transport.isConcurrent())
		{
			info = writeConsumeConcurrentStep(out);
		}
		else
		{
			if (transport.getForm() == null)
			{
				// Without a form there is no transport info to show, so the class comment lists
				// only the heading.
				info = Collections.EMPTY_LIST;
			}
			else
			{
				info = transport.getInfo();
			}
		}

		// write class info and declaration
		//
		writeStepClassInfo(out, info, "Test step is transported by:");
		writeStepClassDeclaration(out);
	}

	// Check the request history for form(s) of the current transport that were
	// requested more than once and write a consuming test step for each
	// reoccurence
	//
	private void writeConsumeReoccuringStep(IndentedPrintWriter out)
	{
		RequestedFormHistoryManager frm = RequestedFormHistoryManager.getInstance();	
		TestStepRecorder.Transport transport = m_recorder.getTransport();
		if (transport.getForm() != null)
		{
			// count = reoccuring requests of the form minus the 1 count
			// of the request itself
			//
			int count = frm.getCount(transport.getForm());
			// The form's own request counts once in the history; only the extra occurrences need
			// consuming steps. A count of 3 yields 2 consuming steps, and a count of 1 or less
			// yields none.
			count--;
			
			// if concurrent, add counts for the concurrent form minus its
			// own 1 count
			//
			if (transport.isConcurrent())
			{
				count += frm.getCount(transport.getConcurrentForm());
				// With a concurrent form, its occurrences beyond its own single request add to the
				// same total; two forms each seen twice give 1 + 1 = 2 steps.
				count--;
			}

			// generate test step(s) to consume reoccuring request(s)
			//
			for (int i = 0; i < count; i++)
			{
				writeConsumingStep(out, "Test step to consume a reoccuring request");
			}
		}

		// clear prior history for the current request
		//
		frm.clear();
	}

	// Write a test step class that consumes a concurrent request and return
	// the transport info of both concurrent requests, in the order they occured
	//
	private List writeConsumeConcurrentStep(IndentedPrintWriter out)
	{
		List info = null;
		TestStepRecorder.Transport transport = m_recorder.getTransport();
		// The consuming step is written before the info list is built, and it also draws a number
		// from the generator.
		writeConsumingStep(out, "Test step to consume a concurrent request");
		info = new ArrayList();
		info.add("- first concurrent request - ");
		info.addAll(transport.getInfo());
		info.add("- second concurrent request - ");
		info.addAll(transport.getConcurrentInfo());
		return info;
	}

	// Write a test step that consumes requests that occured between steps
	//
	private void writeConsumingStep(IndentedPrintWriter out, String cause)
	{
		// write class info
		//
		writeStepClassInfo(out, Collections.EMPTY_LIST, cause);

		// generate the step
		//
		StringBuffer declaration = new StringBuffer();
		StringBuffer classname = new StringBuffer("Step");
		classname.append(m_recorder.getNumberGenerator().generate());
		String consumingStepName = classname.toString();
		// The recorder keeps the name of every consuming class alongside the main step class name
		// that produce() returns.
		m_recorder.addConsumingStepClass(consumingStepName);
		declaration.append("public static class ").append(consumingStepName).
			append(" extends SharableTestStep");
		out.println(declaration.toString());
		out.println("{");
			out.incrementTab();
			writeStepIsApplicableMethod(out);
			writeNoOpClientEventMethod(out);
			out.decrementTab();
		out.println("}");

		if (Trace.TESTRECORDER)
		{
			Trace.println("TestStepClassProducer.writeConsumingStep: produce " +
				consumingStepName + " - " + cause);
		}
	}

	// Writes test step class information used to help visualize test step resource
	// events
	//
	private void writeStepClassInfo(IndentedPrintWriter writer, List info, String msg)
	{
		writer.println();
		writer.println("/**");
		// The thread name appears only while tracing is on, so generated output differs between
		// traced and untraced runs.
		if (Trace.TESTRECORDER)
		{
			StringBuffer metadataTrace = new StringBuffer(" * [");
			metadataTrace.append(Thread.currentThread().getName()).append("]");
			writer.println(metadataTrace.toString());
		}
		
		writer.println(" * " + msg);
		writer.println(" *");
		// Each entry is cast to String; a list holding anything else throws ClassCastException.
		Iterator entries = info.iterator();
		for (; entries.hasNext(); )
		{
			writer.print(" * ");
			writer.println((String) entries.next());
		}
		writer.println(" */");
	}

	// Writes a test step class name and extends declaration.  Save off the 
	// test step class name, which produce() returns
	//
	private void writeStepClassDeclaration(IndentedPrintWriter writer)
	{
		StringBuffer data = new StringBuffer();

		StringBuffer classname = new StringBuffer("Step");
		// The number is drawn after any consuming steps, so it is always higher than theirs in the
		// same request.
		classname.append(m_recorder.getNumberGenerator().generate());
		String action = m_recorder.getActionExecuted();
		if (action != null)
		{
			classname.append("_Execute").
				append(capitalizeFirstLetter(action)).append("Action");
		}
		m_stepClassName = classname.toString();
		
		data.append("public static class ").append(m_stepClassName).
			append(" extends SharableTestStep");

		// A launched async job takes precedence, so a step with both an action and a job
		// implements only IAsyncEventHandler, matching the listener writers that skip action
		// output when a job is present.
		if (m_recorder.isAsyncJobLaunched())
		{
			data.append(" implements IAsyncEventHandler");
		}
		else if (action != null)
		{
			data.append(" implements IActionListener, IActionCompleteListener");
		}
		writer.println(data.toString());
	}

	// Write test step class isApplicable() method to cause the test step to 
	// be processed only for the form being processed
	//
	private void writeStepIsApplicableMethod(IndentedPrintWriter writer)
	{
		writer.println("public boolean isApplicable(Component component)");
		writer.println("{");
		writer.incrementTab();
		TestStepRecorder.Transport transport = m_recorder.getTransport();
		if (transport.getForm() != null)
		{
			Form form = transport.getForm();
			String formId = form.getId();
			if (form instanceof Component)
			{
				// For components, the component id is used instead of the form id, because
				// ComponentHelper looks components up by that id.
				formId = ((Component) form).getComponentId();
			}

			if (!transport.isConcurrent())
			{
				writer.println("return ComponentHelper.getComponent(component, \"" +
					formId + "\") != null;");
			}
			else
			{
				form = transport.getConcurrentForm();
				String concurrentFormId = form.getId();
				if (form instanceof Component)
				{
					concurrentFormId = ((Component) form).getComponentId();
				}
				
				// A concurrent step applies to whichever of the two forms is current.
				writer.println("return (ComponentHelper.getComponent(component, \"" +
					formId + "\") != null || " +
					"ComponentHelper.getComponent(component, \"" +
					concurrentFormId + "\") != null);");
			}
		}
		else if (m_recorder.getActionExecuted() != null)
		{
			// With no form but an executed action, the step applies only where the action
			// dispatcher component is present.
			String dispatcherId = "actiondispatcher";
			writer.println("return ComponentHelper.getComponent(component, \"" +
				dispatcherId + "\") != null;");
		}
		else
		{
			writer.println("return true;");
		}
		writer.decrementTab();
		writer.println("}");
	}

	// Produce the client event statement(s) for the current event in the store,
	// writing any helper methods the producers need to the given writer
	//
	private String[] getCurrentEventStatementsAndWriteInternalMethods(IEventStore eventStore,
		PrintWriter writer, String referenceId,
		int eventNumber,
		IControlEventProducer[] controlProducers,
		IClientUserEventProducer[] userProducers)
	{	
		String[] statements = null;

		if (eventStore.isControlEventCurrent())
		{
			IEventStore.ControlEvent controlEvent =
				eventStore.getCurrentControlEvent(g_eventProducer);
			if (controlEvent != null)
			{
				String remoteComponentId = 
					controlEvent.getComponent().getId();
				// Components whose id differs from the reference are tracked as remote; for a
				// concurrent request the marker never matches, so every component counts as
				// remote.
				if (!remoteComponentId.equals(referenceId))
				{
					m_remoteComponents.add(remoteComponentId);
				}
			}
		
			// invoke control event producers until one of them consumes the
			// event from the store
			//
			int origSize = eventStore.size();
			int newSize = eventStore.size();
			// Producers are tried in configured order; a producer consumes the event by shrinking
			// the store, and the loop stops at the first one that does. If none does, statements
			// stays as returned by the last producer.
			for (int i = 0; origSize == newSize && i < controlProducers.length;)
			{
				statements = controlProducers[i].produce(referenceId,
					writer, eventStore, EVENT_NAMESPACE + eventNumber + "_");
				newSize = eventStore.size();
				i++;
			}
		}
			
		else 
		{
			IEventStore.ClientUserEvent userEvent = 
				eventStore.getCurrentUserEvent(g_eventProducer);
			if (userEvent != null)
			{
				String remoteComponentId = userEvent.getComponent().getId();
				if (!remoteComponentId.equals(referenceId))
				{
					m_remoteComponents.add(remoteComponentId);
				}
			}

			// invoke user event producers until one of them consumes the
			// event from the store
			//
			int origSize = eventStore.size();
			int newSize = eventStore.size();
			for (int i = 0; origSize == newSize && i < userProducers.length;)
			{
				statements = userProducers[i].produce(referenceId,
					writer, eventStore, EVENT_NAMESPACE + eventNumber + "_");
				newSize = eventStore.size();
				i++;
			}
		}

		// Once the store empties while recording stops, one extra statement is added to consume
		// the final browser event, so a store holding two statements produces three.
		if (eventStore.size() == 0 && m_recorder.isInStopRecording())
		{
			// the last event was produced, so have client event consume
			// last event that fires to the browser
			//
			String[] oldStatements = statements;
			// This assumes a producer returned statements; a null array here throws
			// NullPointerException.
			statements = new String[oldStatements.length + 1];
			for (int i = 0; i < oldStatements.length; i++)
			{
				statements[i] = oldStatements[i];
			}
			statements[statements.length - 1] = "LastStepClientEvent.getEvent()";
		}

		return statements;
	}

	// Generates a helper method that builds a composite (deferred) client event
	//
	private void writeDeferredClientEventsMethod(IEventStore eventStore, int deferredEventsNumber,
		String referenceId,
		IControlEventProducer[] controlProducers,
		IClientUserEventProducer[] userProducers,
		PrintWriter writer,
		int eventNumber)
	{
		StringWriter staticMethodStringWriter = new StringWriter();
		// The helper is built in its own buffer so that nested deferred helpers reach the outer
		// writer first and this helper follows them complete.
		PrintWriter dummyWriter = new PrintWriter(staticMethodStringWriter);
		IndentedPrintWriter staticMethodHelper = new IndentedPrintWriter(dummyWriter);
		
		// generate a helper that will build series of deferred client events
		//
		staticMethodHelper.println(" ");
		staticMethodHelper.println("private ClientEvent " + DEFERRED_EVENTS_NAMESPACE +
			deferredEventsNumber + "_generate(Component component)");
		staticMethodHelper.println("{");
		staticMethodHelper.incrementTab();
		staticMethodHelper.println("return new DeferredClientEvent(new ClientEvent[]\n");
		staticMethodHelper.incrementTab();
		staticMethodHelper.println("{");
		staticMethodHelper.incrementTab();

		int newEventNumber = eventNumber;
		// The number is incremented before the loop, so nested deferred helpers get higher numbers
		// than this one. Siblings on the same level get the same number.
		deferredEventsNumber++;		
		IEventStore.ClientUserEvent userEvent = null;
		String[] statements = null;
		// This loop drains the entire remaining store, so all events after the deferred marker go
		// into this composite event.
		while (!eventStore.isEmpty())
		{
			userEvent = eventStore.getCurrentUserEvent(g_eventProducer);
			
			if (userEvent instanceof DeferredClientUserEvent)
			{
				statements = getDeferredEventsStatementAndWriteInternalMethods(
					eventStore, writer, referenceId, newEventNumber, deferredEventsNumber,
					controlProducers, userProducers);
			}
			else
			{
				statements = getCurrentEventStatementsAndWriteInternalMethods(
					eventStore, writer, referenceId, newEventNumber, controlProducers, userProducers);
			}
			
			for (int i = 0; statements != null && i < statements.length; i++)
			{
				staticMethodHelper.println(statements[i] + ",");
			}

			newEventNumber++;
		}
		
		staticMethodHelper.decrementTab();
		staticMethodHelper.println("}");
		staticMethodHelper.decrementTab();
		staticMethodHelper.println(");");
		staticMethodHelper.decrementTab();
		staticMethodHelper.println("}");
		
		StringBuffer buf = staticMethodStringWriter.getBuffer();
		String newLine = System.getProperty("line.separator");
		// The output is split into lines so every line goes through the target writer's own
		// println. Because tokens are non-empty, blank lines are dropped.
		StringTokenizer tokenizer = new StringTokenizer(buf.toString(), newLine);
		while (tokenizer.hasMoreTokens())
		{
			writer.println(tokenizer.nextToken());
		}
	}

	// Produce the statement that calls the helper method for deferred events
	//
	private String[] getDeferredEventsStatementAndWriteInternalMethods(
		IEventStore eventStore, PrintWriter writer,
		String referenceId, int eventNumber, int deferredEventsNumber,
		IControlEventProducer[] controlProducers,
		IClientUserEventProducer[] userProducers)
	{
		// skip the deferred events marker
		//
		eventStore.handleCurrentEvent();
		
		// write the helper that creates the composite client event; nested
		// deferred events recurse back here
		//
		writeDeferredClientEventsMethod(eventStore, deferredEventsNumber,
			referenceId,
			controlProducers,
			userProducers,
			writer,
			eventNumber);

		// The call references the helper just written, using the same number that was passed in.
		return new String[] {DEFERRED_EVENTS_NAMESPACE +
			deferredEventsNumber + "_generate(component)"};
	}

	// Write test step class getClientEvents() method with statements produced
	// for the recorded client events, followed by any helper methods
	//
	private void writeStepGetClientEventsMethod(IndentedPrintWriter writer)
	{
		// write the client event originator info
		//
		List eventOriginators = m_recorder.getEventManager().getEventOriginatorInfo();
		writeStepClassInfo(writer, eventOriginators, "Client events fire on:");
		
		// retrieve event store + producers
		IEventStore eventStore = m_recorder.getEventManager().getEventStore();
		IControlEventProducer[] controlProducers = getControlEventProducers();
		IClientUserEventProducer[] userProducers = getClientUserEventProducers();

		// helper methods are collected separately and written after the method
		//
		StringWriter staticMethodStringWriter = new StringWriter();
		// Helper methods produced for the events are buffered here and written after
		// getClientEvents closes, keeping them outside that method body.
		PrintWriter dummyWriter = new PrintWriter(staticMethodStringWriter);		

		writer.println("public ClientEvent[] getClientEvents(Component component)");
		writer.println("{");
		writer.incrementTab();
		writer.println("return new ClientEvent[]");
		writer.println("{");
		writer.incrementTab();

		String[] statements = null;
		String localSrcMarkerToken = null;

		// reference id to compare event components against: none without a
		// form, a marker for concurrent requests, else the form id
		//
		TestStepRecorder.Transport transport = m_recorder.getTransport();
		if (transport.getForm() == null)
		{
			localSrcMarkerToken = null;
		}
		else if (transport.isConcurrent())
		{
			localSrcMarkerToken = CONCURRENT_REQUEST_MARKER;
		}
		else 
		{
			localSrcMarkerToken = transport.getForm().getId();
		}

		// the deferred events number qualifies the generated deferred events
		// helper methods; the event number qualifies the generated control
		// event methods
		//
		int deferredEventsNumber = 1;
		int newEventNumber = 1;
		IEventStore.ClientUserEvent userEvent = null;
		// Every event in the store is consumed, so the manager's event store is empty when this
		// method returns.
		while (!eventStore.isEmpty())
		{
			userEvent = eventStore.getCurrentUserEvent(g_eventProducer);
			
			if (userEvent instanceof DeferredClientUserEvent)
			{
				// Every top-level deferred group is passed number 1, so two groups at this level
				// write helpers with the same name.
				statements = getDeferredEventsStatementAndWriteInternalMethods(
					eventStore, dummyWriter, localSrcMarkerToken, 
					newEventNumber, deferredEventsNumber, controlProducers,
					userProducers);
			}
			else
			{
				statements = getCurrentEventStatementsAndWriteInternalMethods(
					eventStore, dummyWriter, localSrcMarkerToken,
					newEventNumber, controlProducers, userProducers);
			}
			
			for (int i = 0; statements != null && i < statements.length; i++)
			{
				// Each statement ends with a comma; Java accepts a trailing comma in an array
				// initializer.
				writer.println(statements[i] + ",");
			}

			newEventNumber++;
		}

		writer.decrementTab();
		writer.println("};");
		writer.decrementTab();
		writer.println("}");

		// write event conversion method(s) retrieved during produce, both control events
		// and deferred events
		String newLine = System.getProperty("line.separator");
		StringBuffer buf = staticMethodStringWriter.getBuffer();
		StringTokenizer tokenizer = new StringTokenizer(buf.toString(), newLine);
		while (tokenizer.hasMoreTokens())
		{
			writer.println(tokenizer.nextToken());
		}
	}

	// Write last client event statement 
	//
	private void writeLastStepGetClientEventsMethod(IndentedPrintWriter writer)
	{
		List eventOriginators = m_recorder.getEventManager().getEventOriginatorInfo();
		writeStepClassInfo(writer, eventOriginators, "Client events fire on:");
		
		writer.println("public ClientEvent[] getClientEvents(Component component)");
		writer.println("{");
		writer.incrementTab();
		writer.println("return LastStepClientEvent.getEvents();");
		writer.decrementTab();
		writer.println("}");
	}

	// Create a test step method stub for user to retest UI display if applicable
	//
	private void writeStepVerifyInitialRenderingMethod(IndentedPrintWriter writer)
	{
		writer.println();
		writer.println("public void verifyInitialRendering(Component component)");
		writer.println("{");
		writer.incrementTab();
		writer.println("// todo:  add your UI verification code");
		writer.decrementTab();
		writer.println("}");
	}
	
	// Write server event handler if a server event occured in this step
	//
	private void writeStepServerEventHandler(IndentedPrintWriter writer)
	{
		// The handler stub is skipped when an async job was launched, which keeps it aligned with
		// the interfaces chosen in writeStepClassDeclaration.
		if (m_recorder.getServerEventName() != null &&
			m_recorder.getServerEventName().length() > 0 &&
			!m_recorder.isAsyncJobLaunched())
		{
			writer.println();
			writer.println("public void verify" + capitalizeFirstLetter(
				m_recorder.getServerEventName()) +
				"(Component component, Control control, ArgumentList args)");
			writer.println("{");
			writer.incrementTab();
			writer.println("// todo: add your '" +
				m_recorder.getServerEventName() +
				"' server event verification logic here ");
			writer.decrementTab();
			writer.println("}");
		}
	}

	// Write async job event handlers if an async job was started in this request
	//
	private void writeStepAsyncEventHandler(IndentedPrintWriter writer)
	{
		if (m_recorder.isAsyncJobLaunched())
		{
			String specialMsgInfo = m_recorder.getActionExecuted() == null ?
				" " : " (due to '" +
				m_recorder.getActionExecuted() + "' action) ";
			
			writer.println();
			writer.println("public void onJobStart(Job job, IDfSessionManager sessionManager, String currentDocbase)");
			writer.println("{");
			writer.incrementTab();
			writer.println("// todo:  if applicable, add your onJobStart" + specialMsgInfo + "verification logic here ");
			writer.decrementTab();
			writer.println("}");
			writer.println();
			writer.println("public void onJobFinish(Job job, IDfSessionManager sessionManager, String currentDocbase)");
			writer.println("{");
			writer.incrementTab();
			writer.println("// todo: if applicable, add your onJobFinish" + specialMsgInfo + " verification logic here ");
			writer.decrementTab();
			writer.println("}");
		}
	}

	// Write action listener functions if an action was executed in this request
	//
	private void writeStepActionListener(IndentedPrintWriter writer)
	{
		if (m_recorder.getActionExecuted() != null && !m_recorder.isAsyncJobLaunched())
		{
			// onPreAction(String, ArgumentList, Context, Form)
			//
			writer.println();
			writer.println("public void onPreAction(String strActionId, ArgumentList args, Context context, Form form)");
			writer.println("{");
			
			writer.incrementTab();
				writer.println("if (m_actionValidator == null)");
				writer.println("{");
				writer.incrementTab();
				// The validator is created lazily on the first pre-action callback and reused for
				// later callbacks of the same step instance.
				writer.println("m_actionValidator = ActionValidatorInstantiator.instantiateValidator(strActionId);");
				writer.decrementTab();
				writer.println("}");
				
				writer.println();
				writer.println("if (m_actionValidator != null)");
				writer.println("{");
				writer.incrementTab();
				writer.println("m_actionValidator.saveInitialState(strActionId, args, context, form);");
				writer.decrementTab();
				writer.println("}");
			writer.decrementTab();
			writer.println("}");
			writer.println();

			// onPostAction(String, ArgumentList, Context, Form)
			//
			writer.println("public void onPostAction(String strActionId, ArgumentList args, Context context, Form form)");
			writer.println("{");
			writer.println("}");
		}
	}

	// Write action complete listener if an action was executed in this request
	//
	private void writeStepActionCompleteListener(IndentedPrintWriter writer)
	{
		if (m_recorder.getActionExecuted() != null && !m_recorder.isAsyncJobLaunched())
		{
			// onComplete(String, boolean, Map)
			//
			writer.println();
			writer.println("public void onComplete(String strAction, boolean bSuccess, Map completionArgs)");
			writer.println("{");
				
			writer.incrementTab();
			// The validator stays null if onPreAction never ran or no validator exists for the
			// action id, and validation is then skipped.
			writer.println("if (m_actionValidator != null)");
			writer.println("{");

			writer.incrementTab();
			writer.println("m_actionValidator.validateAction(strAction, bSuccess, completionArgs);");
			writer.decrementTab();
			writer.println("}");
			
			writer.println("// todo: if applicable, add your onComplete (due to '" +
				m_recorder.getActionExecuted() +
				"' action) verification logic here ");
			writer.decrementTab();
			writer.println("}");
		}
	}

	// Create a test step complete() method stub
	//
	private void writeStepCompleteMethod(IndentedPrintWriter writer)
	{
		writer.println();
		writer.println("public void complete()");
		writer.println("{");
		writer.incrementTab();
		writer.println("// todo:  if applicable, add test step completion verification logic here (i.e., for multiselect actions which don't show UI)");
		writer.decrementTab();
		writer.println("}");
	}

	// Write class instance fields
	//
	private void writeStepMemberVariables(IndentedPrintWriter writer)
	{
		// The field is declared under the same condition as the listener methods that use it.
		if (m_recorder.getActionExecuted() != null && !m_recorder.isAsyncJobLaunched())
		{
			writer.println();
			writer.println("private ITestStepActionValidator m_actionValidator = null;");
		}
	}

	// Write empty client event method that can handle any request
	//
	private void writeNoOpClientEventMethod(IndentedPrintWriter writer)
	{
		writer.println("public ClientEvent[] getClientEvents(Component component)");
		writer.println("{");
		writer.incrementTab();
		writer.println("return NoOpClientEvent.getEvents();");
		writer.decrementTab();
		writer.println("}");
	}

	/**
	 * Producers are created once per class loader and shared by all instances; synchronization
	 * keeps concurrent callers from building the list twice.
	 */
	private static synchronized IControlEventProducer[] getControlEventProducers()
	{
		if (g_controlEventProducers == null)
		{
			g_controlEventProducers =
				(IControlEventProducer[]) ClassInstantiator.instantiateConfigurableClasses(
				IControlEventProducer.class,
				"controleventproducers").toArray(new IControlEventProducer[0]);
		}

		return g_controlEventProducers;
	}

	private static synchronized IClientUserEventProducer[] getClientUserEventProducers()
	{
		if (g_clientEventProducers == null)
		{
			g_clientEventProducers =
				(IClientUserEventProducer[]) ClassInstantiator.instantiateConfigurableClasses(
				IClientUserEventProducer.class,
				"clientusereventproducers").toArray(new IClientUserEventProducer[0]);
		}
		
		return g_clientEventProducers;
	}
	
	private static String capitalizeFirstLetter(String name)
	{		
		if (name == null || name.length() == 0)
		{
			return name;
		}

		String firstLetter = name.substring(0, 1);
		StringBuffer oneEventName = new StringBuffer();
		oneEventName.append(firstLetter.toUpperCase());
		String restOfName = name.substring(1, name.length());
		// substring never returns null, so this check always passes.
		if (restOfName != null)
		{
			oneEventName.append(restOfName);
		}
		return oneEventName.toString();
	}
	
	private TestStepRecorder m_recorder = null;
	private String m_stepClassName = null;
	private HashSet m_remoteComponents = new HashSet();

	// member static fields
	//
	private static IControlEventProducer[] g_controlEventProducers = null;
	private static IClientUserEventProducer[] g_clientEventProducers = null; 
	/**
	 * This stateless producer is only passed to the event store's get methods and returns no
	 * statements.
	 */
	private static EventProducer g_eventProducer = new EventProducer();
	
	// constants for generated method, code, etc.
	//
	private static final String EVENT_NAMESPACE = "controlEvent_";
	private static final String DEFERRED_EVENTS_NAMESPACE = "deferredEvents_";
	/**
	 * This marker never equals a component id that is in use, so during a concurrent request every
	 * event's component is recorded as remote.
	 */
	private static final String CONCURRENT_REQUEST_MARKER = "_concurrent_request_marker_";

	private static class EventProducer implements IControlEventProducer,
		IClientUserEventProducer
	{
		public String[] produce(String referenceId, PrintWriter writer, 
			IEventStore eventStore, String prefix)
		{
			return null;
		}
	}
}
