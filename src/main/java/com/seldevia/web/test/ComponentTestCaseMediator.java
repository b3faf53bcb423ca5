package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.clientevent.ClientEvent;

class ComponentTestCaseMediator extends TestCaseMediator
{
  /**
   * Parameter types Component, Control and ArgumentList, returned as the signature expected of
   * server-event verifier methods.
   */
  private static final Class[] g_componentServerEventVerifierParamTypes = { Component.class, Control.class, ArgumentList.class };

  ComponentTestCaseMediator(ComponentTestCase testCase)
  {
    super(testCase);
  }

  void setUp()
  {
    IDfSession session = null;
    try
    {
      if (SessionManagerHttpBinding.isConnected())
      {
        session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
      }

      getComponentTestCase().setUp(session);
    }
    catch (DfException e)
    {
      throw new TestCaseError(e);
    }
    finally
    {
      // Released in finally so the session goes back even when the hook throws.
      if (session != null)
      {
        SessionManagerHttpBinding.getSessionManager().release(session);
      }
    }
  }

  void tearDown()
  {
    IDfSession session = null;
    try
    {
      if (SessionManagerHttpBinding.isConnected())
      {
        session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
      }

      getComponentTestCase().tearDown(session);
    }
    catch (DfException e)
    {
      throw new TestCaseError(e);
    }
    finally
    {
      if (session != null)
      {
        SessionManagerHttpBinding.getSessionManager().release(session);
      }
    }
  }

  void onPreGetClientEventFromStep(Form form)
  {
    ComponentTestCase.IClientEventGetListener listener = getComponentTestCase().getClientEventGetListener();

    // Forms that are not components are skipped silently, matching isStepApplicable.
    if ((listener == null) || (!(form instanceof Component)))
    {
      return;
    }
    listener.onPreGetClientEvent((Component)form);
  }

  void onPostGetClientEventFromStep(Form form)
  {
    ComponentTestCase.IClientEventGetListener listener = getComponentTestCase().getClientEventGetListener();

    if ((listener == null) || (!(form instanceof Component)))
    {
      return;
    }
    listener.onPostGetClientEvent((Component)form);
  }

  boolean isStepApplicable(TestStep testStep, Form form)
  {
    if (!(form instanceof Component))
    {
      return false;
    }
    Component component = (Component)form;

    // Pause is checked first, so the step is never consulted while playback is paused.
    return (!TestCaseDriver.getInstance().isPlaybackPaused()) && (((ComponentTestStep)testStep).isApplicable(component));
  }

  ClientEvent[] getClientEventsFromStep(TestStep testStep, Form form)
  {
    // The cast is unchecked and relies on isStepApplicable having accepted this form as a
    // Component.
    Component component = (Component)form;
    return ((ComponentTestStep)testStep).getClientEvents(component);
  }

  void verifyInitialRendering(TestStep testStep, Form form)
  {
    Component component = (Component)form;
    ((ComponentTestStep)testStep).verifyInitialRendering(component);
  }

  Class[] getServerEventVerifierParamTypes()
  {
    return g_componentServerEventVerifierParamTypes;
  }

  TestStep getCurrentTestStep()
  {
    return getComponentTestCase().getCurrentComponentTestStep();
  }

  private ComponentTestCase getComponentTestCase()
  {
    return (ComponentTestCase)getTestCase();
  }
}
