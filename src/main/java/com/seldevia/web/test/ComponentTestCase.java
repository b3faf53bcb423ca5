package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.formext.component.Component;

/**
 * Test case driven through component client events. setUp and tearDown do nothing unless
 * overridden. They receive null when no repository connection exists.
 */
public abstract class ComponentTestCase extends TestCase
{
  private IClientEventGetListener m_clientEventGetListener = null;

  public void setUp(IDfSession session)
  {
  }

  public void tearDown(IDfSession session)
  {
  }

  public void setClientEventGetListener(IClientEventGetListener listener)
  {
    m_clientEventGetListener = listener;
  }

  public IClientEventGetListener getClientEventGetListener()
  {
    return m_clientEventGetListener;
  }

  protected void addComponentTestStep(ComponentTestStep testStep)
  {
    super.addTestStep(testStep);
  }

  protected ComponentTestStep getCurrentComponentTestStep()
  {
    return (ComponentTestStep)super.getCurrentTestStep();
  }

  /**
   * Notified around each step's retrieval of client events, only for forms that are components.
   */
  public static abstract interface IClientEventGetListener
  {
    public abstract void onPreGetClientEvent(Component paramComponent);

    public abstract void onPostGetClientEvent(Component paramComponent);
  }
}
