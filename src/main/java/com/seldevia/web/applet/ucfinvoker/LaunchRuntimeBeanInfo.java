/*
 * Declares nothing beyond a public no-argument constructor.
 */
package com.seldevia.web.applet.ucfinvoker;

public class LaunchRuntimeBeanInfo
{

    public LaunchRuntimeBeanInfo()
    {
    }
}
