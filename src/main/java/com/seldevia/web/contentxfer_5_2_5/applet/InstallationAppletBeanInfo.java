package com.seldevia.web.contentxfer_5_2_5.applet;

import java.beans.SimpleBeanInfo;

/**
 * Class: InstallationAppletBeanInfo
 *
 * This class provides bean-related info for the content transfer installation
 * applet.
 *
 *
 */
public class InstallationAppletBeanInfo extends SimpleBeanInfo
{

   // constructor

   /**
    * Method: InstallationAppletBeanInfo
    * Constructor that will create an instance of the InstallationAppletBeanInfo
    */
   public
   InstallationAppletBeanInfo()
   {
   }

}
