/*
 * Stores three ticket strings, for setup, class and teardown, and hands the TestItem constructor
 * the literal "adhoctestcase" plus two nulls.
 */
package com.seldevia.web.test;

public class AdHocTestCaseItem extends TestItem
{
  private String m_setupTicket;
  private String m_classTicket;
  private String m_tearDownTicket;
  private static final String ADHOCTESTCASE = "adhoctestcase";

  /**
   * Each ticket is stored exactly as given, and none is checked for null.
   */
  public AdHocTestCaseItem(String setupTicket, String classTicket, String tearDownTicket)
  {
    super("adhoctestcase", null, null);

    m_setupTicket = setupTicket;
    m_tearDownTicket = tearDownTicket;
    m_classTicket = classTicket;
  }

  public String getSetupTicket()
  {
    return m_setupTicket;
  }

  public String getClassTicket()
  {
    return m_classTicket;
  }

  public String getTearDownTicket()
  {
    return m_tearDownTicket;
  }
}
