package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSession;

import javax.servlet.ServletRequest;

public abstract class ComponentUnitTestCase extends TestCase
{
  private static final String UNIT_TEST_CASE_URL = "/component/unittestcase";
  private static final String TEST_METHOD = "testMethod";
  private static final String TEST_METHOD_0 = "testMethod_0";
  private static final String[] EMPTY_STRING_ARRAY = new String[0];

  public void setUp(IDfSession session)
  {
  }

  public void tearDown(IDfSession session)
  {
  }

  public String getTestURL(ServletRequest request)
  {
    return "/component/unittestcase";
  }

  /**
   * A single "testMethod" variable wins. Otherwise, if "testMethod_0" is declared, getVariables
   * reads the names from index 0. With neither declared, an empty array is returned.
   */
  public String[] getTestMethods()
  {
    if (isVariableDeclared("testMethod"))
    {
      String testMethod = getVariable("testMethod");
      return new String[] { testMethod };
    }

    if (isVariableDeclared("testMethod_0"))
    {
      String[] testMethods = getVariables("testMethod", 0);
      return testMethods;
    }
    return EMPTY_STRING_ARRAY;
  }
}
