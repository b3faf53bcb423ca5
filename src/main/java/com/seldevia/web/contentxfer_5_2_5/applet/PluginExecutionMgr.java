/*
 * Runs the applet's executeImpl directly, asserting no privileges beforehand.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

public class PluginExecutionMgr extends ExecutionMgr
{
  public String execute(SecureApplet applet) throws Exception
  {
    return applet.executeImpl();
  }
}
