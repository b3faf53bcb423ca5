package com.seldevia.web.contentxfer_5_2_5.applet;

import java.applet.Applet;

/**
 * Class: InstallationApplet
 *
 * Applet used during installation of the content transfer applets.
 *
 *
 */
public class InstallationApplet extends Applet
{

   /**
    * Method: init
    * This method is called when the applet is initialized and does nothing.
    */
   public void
   init()
   {
   }

}
