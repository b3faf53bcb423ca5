package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.clientevent.LastStepClientEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ComponentUnitTestCaseMediator extends TestCaseMediator
{
  private static final Class[] g_componentTestMethodParamTypes = { Component.class };
  /**
   * Greedy matching makes group 1 the text after the last "component/", up to a slash, '?', '&' or
   * '='. For example, "/app/component/search?x=1" yields "search".
   */
  private static final String COMPONENT_URL_REGEX = ".*/?component/([^/?&=]*)";
  private static final Pattern s_componentURLPattern = Pattern.compile(".*/?component/([^/?&=]*)");
  private static final int COMPONENT_GROUP_NUMBER = 1;

  ComponentUnitTestCaseMediator(ComponentUnitTestCase testCase)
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
      ComponentUnitTestCase testCase = getComponentUnitTestCase();
      testCase.setUp(session);

      // A single placeholder step; the test methods themselves run from isStepApplicable.
      testCase.addTestStep(new UnitTestStep(testCase));
    }
    catch (DfException e)
    {
      throw new TestCaseError(e);
    }
    finally
    {
      if (session != null)
        SessionManagerHttpBinding.getSessionManager().release(session);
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
      getComponentUnitTestCase().tearDown(session);
    }
    catch (DfException e)
    {
      throw new TestCaseError(e);
    }
    finally
    {
      if (session != null)
        SessionManagerHttpBinding.getSessionManager().release(session);
    }
  }

  boolean isStepApplicable(TestStep testStep, Form form)
  {
    if (TestCaseProcessor.getInstance().isRedirectingLogin())
    {
      return false;
    }
    // The URL must name a component, otherwise the case errors before the form type is even
    // checked.
    String url = getComponentUnitTestCase().getTestURL(form.getPageContext().getRequest());

    Matcher matcher = s_componentURLPattern.matcher(url);
    if (!matcher.find())
    {
      throw new TestCaseError("Component Test Case not firing a component URL!");
    }
    String componentName = matcher.group(1);
    if (!(form instanceof Component))
    {
      return false;
    }

    // Only the named component qualifies: a URL ending "component/unittestcase" matches only a
    // component whose id is "unittestcase".
    if (!componentName.equals(((Component)form).getId()))
    {
      return false;
    }

    String[] testMethods = getComponentUnitTestCase().getTestMethods();
    if ((testMethods == null) || (testMethods.length == 0))
    {
      throw new TestCaseError("The unit test case doesn't specify any test method");
    }

    // Applicability runs the test methods, which throw on any fault, so returning true means every
    // method passed.
    invokeAllUnitTestMethods(form, testMethods);

    return true;
  }

  void verifyInitialRendering(TestStep testStep, Form form)
  {
  }

  TestStep getCurrentTestStep()
  {
    return getComponentUnitTestCase().getCurrentTestStep();
  }

  void onPreGetClientEventFromStep(Form form)
  {
  }

  void onPostGetClientEventFromStep(Form form)
  {
  }

  ClientEvent[] getClientEventsFromStep(TestStep testStep, Form form)
  {
    return LastStepClientEvent.getEvents();
  }

  Class[] getServerEventVerifierParamTypes()
  {
    return null;
  }

  private ComponentUnitTestCase getComponentUnitTestCase()
  {
    return (ComponentUnitTestCase)getTestCase();
  }

  private void invokeAllUnitTestMethods(Form form, String[] testMethods)
  {
    // failed is set before each call and cleared only on normal return, so finally appends the
    // name of each method that threw.
    boolean failed = false;
    StringBuilder methodNames = new StringBuilder();
    List faultList = new ArrayList();

    for (String testMethodName : testMethods)
    {
      try
      {
        failed = true;
        invokeUnitTestMethod(form, testMethodName);

        failed = false;
      }
      catch (TestCaseFailure failure)
      {
        faultList.add(failure);
      }
      catch (TestCaseError error)
      {
        faultList.add(error);
      }
      catch (Exception e)
      {
        // Any other exception is wrapped, so each listed fault is a TestCaseFailure or a
        // TestCaseError.
        faultList.add(new TestCaseError(e));
      }
      finally
      {
        if (failed)
        {
          if (methodNames.length() > 0)
          {
            methodNames.append(", ");
          }
          methodNames.append(testMethodName);
        }
      }

    }

    if (!faultList.isEmpty())
    {
      TestCaseFaultList faults = new TestCaseFaultList(methodNames.toString(), faultList);

      StringBuilder errorMsg = new StringBuilder();
      // For example, 2 faults among 5 methods gives "2 out of 5 test methods failed", with the
      // failing names joined by ", ".
      errorMsg.append(faultList.size()).append(" out of ")
        .append(testMethods.length).append(" test methods failed");
      throw new TestCaseError(errorMsg.toString(), faults);
    }
  }

  private void invokeUnitTestMethod(Form form, String testMethodName)
  {
    ComponentUnitTestCase testCase = getComponentUnitTestCase();

    Object[] args = { form };
    Class[] paramTypes = g_componentTestMethodParamTypes;

    // Looks up a method with this name taking one Component on the concrete test case class.
    Method method = findMethod(testCase.getClass(), testMethodName, paramTypes, args);
    if (method == null)
    {
      throw new TestCaseError("The unit test case doesn't declare test method: public void " + testMethodName + "(Component component)");
    }

    if (Trace.TESTCASE)
    {
      Trace.println("Invoke unit test method: " + testMethodName + " of test case: "
        + traceTestCase());
    }
    try
    {
      method.invoke(testCase, args);
    }
    catch (IllegalAccessException e)
    {
      throw new TestCaseError(e);
    }
    catch (IllegalArgumentException e)
    {
      throw new TestCaseError(e);
    }
    catch (InvocationTargetException e)
    {
      // Unwraps the test body's own exception so failures and errors keep their type; anything
      // else becomes a TestCaseError.
      Throwable cause = e.getCause();

      if ((cause instanceof TestCaseFailure))
      {
        throw ((TestCaseFailure)cause);
      }
      if ((cause instanceof TestCaseError))
      {
        throw ((TestCaseError)cause);
      }

      throw new TestCaseError(cause);
    }
  }

  /**
   * Step with no behavior of its own beyond being tied to the test case.
   */
  private static class UnitTestStep extends TestStep
  {
    private UnitTestStep(TestCase testCase)
    {
      super(testCase);
    }
  }
}
