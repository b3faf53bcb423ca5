/*
 * An empty SimpleBeanInfo subclass, so each bean query returns the inherited default.
 */
package com.seldevia.web.applet.clientdetect;

import java.beans.SimpleBeanInfo;

public class CheckVMBeanInfo extends SimpleBeanInfo
{
}
