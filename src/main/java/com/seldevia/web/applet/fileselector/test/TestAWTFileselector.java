/*
 * Builds a standalone AWT window that shows the AWT FileSelectorPanel outside an applet. go first
 * registers the Test* image, NLS, style, preference and config sources with the shared managers,
 * and only then creates the panel. It then lays the panel out, centres the frame and shows it.
 * Closing the window ends the JVM.
 */
package com.seldevia.web.applet.fileselector.test;

import com.seldevia.web.applet.fileselector.awt.FileSelectorPanel;
import com.seldevia.web.applet.fileselector.resource.ConfigManager;
import com.seldevia.web.applet.fileselector.resource.DocbaseFormatImageManager;
import com.seldevia.web.applet.fileselector.resource.ImageManager;
import com.seldevia.web.applet.fileselector.resource.NlsManager;
import com.seldevia.web.applet.fileselector.resource.PreferenceManager;
import com.seldevia.web.applet.fileselector.resource.StyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

/**
 * Wrap the Fileselector Control for testing purposes.
 */
public class TestAWTFileselector
{
   public TestAWTFileselector()
   {
   }
   

   public void go()
      throws IOException
   {
      // Passing this frame to both image managers comes before any component is added to it.
      Frame frame = new Frame();
		
      // Initialize the image managers
      DocbaseFormatImageManager.getDefaultManager().initManager(new TestFormatImageSource(), frame);
      ImageManager.getDefaultManager().initManager(new TestImageSource(), frame);

      // Initialize the other manager instances
      NlsManager.getDefaultManager().initManager(new TestNlsSource());
      StyleManager.getDefaultManager().initManager(new TestStyleSource());
      TestPreferenceSource prefs = new TestPreferenceSource();
      PreferenceManager.getDefaultManager().initManager(prefs);
      ConfigManager.getDefaultManager().initManager(new TestConfigSource());

      // Exits the whole JVM, since the frame is the program's only window.
      frame.addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent evt)
            {
               System.exit(0);
            }
         }
         );

      // create a BorderLayout manager for the frame
      frame.setLayout(new BorderLayout());
	
      // add the panel to the frame
      frame.add(getPanelToTest(), BorderLayout.CENTER);
		
      // set the background color to white 
      frame.setBackground(Color.white);
            
      // set the size of the frame
      frame.setSize(500, 300);
	
      //Center the frame 
      Dimension dimScreen =  Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the 500 x 300 frame. On a 1920 x 1080 screen, for example, it goes at
      // ((1920-500)/2, (1080-300)/2) = (710, 390).
      frame.setLocation( (dimScreen.width - frame.getSize().width)/2,
                         (dimScreen.height -frame.getSize().height)/2 );

      // display the frame
      frame.show();
   }

   /**
    * A subclass can override this to put a different component in the same frame.
    */
   public Component getPanelToTest()
   {
      return new FileSelectorPanel();
   }
	

   /**
    * No arguments are read; go builds and shows the window.
    */
   public static void main(String [] args)
      throws IOException
   {
      TestAWTFileselector plug = new TestAWTFileselector();
      plug.go();
   }
}
