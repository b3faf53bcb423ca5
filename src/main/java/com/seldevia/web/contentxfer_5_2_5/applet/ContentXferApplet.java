package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferListener;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressListener;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressMonitor;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * The ContentXferApplet class provides a skeletal implementation
 * of the IContentXferProgressListener interface and functionality
 * to retrieve and set parameters that are common to most of the
 * applets implementing content transfer functionality.
 *
 * <p>
 * This class supports the transfer of content to and from an applet.
 * </p>
 *
 *
 * The interface it implements enables applets to be notified of
 * beginning, progress or completion events for content
 * transfer.
 *
 * @see IContentXferListener
 * @see IContentXferProgressListener
 * @see IContentXferReceiver
 */
public abstract class ContentXferApplet extends SecureApplet
                                        implements IContentXferProgressListener {

   /**
    * Specifies the amount of time (in milliseconds) that should be slept
    * by the corresponding <code>DefaultProgressMonitor</code> before
    * repainting its progress bar.
    *
    * @see ContentXferApplet.DefaultProgressMonitor
    * @see ContentXferApplet.DefaultProgressMonitor.MonitorRepaint
    */
   private final static int REFRESH_DELAY = 1000;

      /**
    * Invoked by the system to initialize the applet.
    *
    * <p>
    * Initializes the applet by setting the background color,
    * making the applet visible, and invoking <code>SecureApplet.init</code>.
    * </p>
    *
    * @see   SecureApplet#init
    */
   public void init()
   {
      // set the background color
      setBackground(BACKGROUND_COLOR);
   
      // make the applet visible
      setVisible(true);
      
      super.init();
   }

   /**
    * Initializes the applet by retrieving the parameters common to most
    * implementations of the content transfer functionality.
    *
    * <p>
    * This method retrieves the following parameters that can be specified
    * in the applet HTML tag and creates (instantiates) the objects that
    * listen to content transfer events.
    * </p>
    *
    * <p>
    * <ul>
    * <li><code>serviceUrl</code> (mandatory) - The absolute URL or the
    *                         context-relative path of the content transfer
    *                         servlet. </li>
    * <li><code>contentLocationUNIX</code> (mandatory) - The content
    *                         directory used on UNIX and Macintosh
    *                         clients. </li>
    * <li><code>contentLocationWindows</code> (mandatory) - The content
    *                         directory used on Windows clients. </li>
    * <li><code>checkoutLocationWindows</code> (optional) - The default
    *                         checkout directory on Windows clients.</li>
     * <li><code>checkoutLocationUNIX</code> (mandatory on non-Windows
    *                         clients) - The default checkout directory on
    *                         other clients.</li>
    * <li><code>contentXferListeners</code> (optional) - A comma-separated list
    *                         of fully qualified class names implementing the
    *                         IContentXferListener interface.</li>
    * <li><code>bufferSize</code> (optional) - The size of the buffer used for
    *                         reading from or writing to the input and output
    *                         streams.</li>
    * <li><code>progressMonitorClassName</code> (optional) - The fully qualified
    *                         name of the class that is to be used to show
    *                         progress of file transfer to a user.</li>
    * <li><code>showProgress</code> (optional) - Specifies whether file transfer
    *                         progress is displayed to a user (if
    *                         <code>true</code>) or hidden (if
    *                         <code>false</code>); the default is
    *                         <code>true</code>.</li>
    * <li><code>debug</code> (optional) - Specifies if debugging is
    *                         enabled.</li>
    * <li><code>inlineCompressionMode</code> (optional) - Specifies whether
    *                         content is compressed on the fly; the default
    *                         is <code>true</code>.</li>
    * <li><code>serverVersion</code> (optional) - The version of the
    *                          application server hosting the servlet
    *                          specified by the parameter
    *                          <code>serviceUrl</code>.</li>
    * </ul></p>
    * <p>The <code>progressMonitorClassName</code> optional applet HTML
    * tag parameter specifies which class should be used to display
    * content transfer progress to a user.
    *
    * If a value for this parameter is not provided, the default progress
    * monitor of the <code>ContentXferApplet</code> class is used.
    * This default progress monitor is implemented as a private static class
    * <code>DefaultProgressMonitor</code>.
    *
    * @exception IllegalArgumentException if a mandatory applet HTML tag
    *                                     parameter is missing or empty.
    * <p>The following applet HTML tag parameters are mandatory:
    *    <code>serviceUrl</code>, <code>contentLocationUNIX</code>,
    *    <code>contentLocationWindows</code>, and (on non-Windows clients)
    *    <code>checkoutLocationUNIX</code>.
    *
    * @see #getContentXferService
    * @see #getReceiverContentLocation
    * @see #getSenderContentLocation
    * @see #isShowProgressEnabled
    * @see #getDefaultCheckoutLocation
    * @see #getBufferSize
    * @see #isDebugEnabled
    * @see #getServerVersion
    * @see IContentXferListener
    * @see IContentXferProgressMonitor
    * @see ContentXferApplet.DefaultProgressMonitor
    * @see ContentXferApplet.DefaultProgressMonitor.MonitorRepaint
    * @see ContentXferApplet#initContentXfer
    */
   protected void initService()
   {
      // get the URL of the content transfer servlet
      m_strContentXferService = getParameter("serviceUrl");
      // getParameter returns null when the tag omits serviceUrl, so both null and empty are
      // rejected here before any string method is called on the value.
      if (m_strContentXferService == null || m_strContentXferService.length() == 0)
         throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_SERVICEURL_MANDATORY"));

      // Only the literal prefixes "http:" and "https:" count as absolute; anything else, including
      // a differently cased scheme, is resolved against the code base.
      if(!m_strContentXferService.startsWith("http:") && !m_strContentXferService.startsWith("https:"))
      {
         // MalformedURLException is rethrown as IllegalArgumentException with the same message as
         // a missing serviceUrl, so callers see one failure kind for a bad service URL.
         try
         {
            // no protocol specified. Assume that the context-relative URL was specified.
            if (m_strContentXferService.charAt(0) != '/')
               m_strContentXferService = "/" + m_strContentXferService;

            m_strContentXferService = new URL(getCodeBase(), m_strContentXferService).toExternalForm();
         }
         catch (MalformedURLException exMalformedURL)
         {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_SERVICEURL_MANDATORY"));
         }
      }

		// The host check runs on the absolute form, so a relative serviceUrl is checked only after
		// it has been given the code base host.
		m_strContentXferService = verifyHostName(m_strContentXferService);

		// get the content locations for each platform
		String strContentLocationUNIX = resolvePathVariables(getParameter("contentLocationUNIX"));
		// Path variables are resolved before the emptiness test, so a parameter that resolves to
		// null or empty is rejected just like a missing one.
		if (strContentLocationUNIX == null || strContentLocationUNIX.length() == 0)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_CONTENTLOCATIONUNIX_MANDATORY"));

		String strContentLocationWindows = resolvePathVariables(getParameter("contentLocationWindows"));
		if (strContentLocationWindows == null || strContentLocationWindows.length() == 0)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_CONTENTLOCATIONWINDOWS_MANDATORY"));
		// Receiver and sender start from the same directory. Only the set methods later make them
		// differ.
		m_strReceiverContentLocationUNIX = strContentLocationUNIX;
		m_strSenderContentLocationUNIX = strContentLocationUNIX;
		m_strReceiverContentLocationWindows = strContentLocationWindows;
		m_strSenderContentLocationWindows = strContentLocationWindows;
		
		// On Windows an empty checkoutLocationWindows is accepted, so null can reach
		// resolvePathVariables and the registry helper. On other clients checkoutLocationUNIX is
		// mandatory.
		String strCheckoutLocation = null;
		if(ContentXferMgr.IS_WINDOWS_CLIENT)
		{			
			strCheckoutLocation = getParameter("checkoutLocationWindows");
			if(strCheckoutLocation == null||strCheckoutLocation.length() == 0)
			{
			}
		}
		else
		{		
			strCheckoutLocation = getParameter("checkoutLocationUNIX");
			if(strCheckoutLocation == null||strCheckoutLocation.length() == 0)
				throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_CHECKOUTLOCATIONUNIX_MANDATORY"));
		}
		strCheckoutLocation = resolvePathVariables(strCheckoutLocation);
		ContentXferRegistryHelper.setDefaultCheckoutLocation(strCheckoutLocation);

		// get the other parameters and instantiate the corresponding classes	
		m_strBufferSize = getParameter("bufferSize");
		m_strServerVersion = getParameter("serverVersion");

		// The listeners are created before the flag parameters are read, so a listener class that
		// fails to load cannot stop the rest of the parameters from being read.
		instantiateContentXferListeners();
		
		String strShowProgress = getParameter("showProgress");
		if (strShowProgress != null && strShowProgress.length() > 0)
		{
			// The Boolean(String) constructor gives true only for "true" in any case. Any other
			// non-empty value, such as "yes", turns the option off, while an absent or empty value
			// keeps the field default.
			Boolean showProgress = new Boolean(strShowProgress);
			m_bShowProgress = showProgress.booleanValue();
		}

		String strDebug = getParameter("debug");
		if (strDebug != null && strDebug.length() > 0)
		{
			Boolean debug = new Boolean(strDebug);
			m_bDebugMode = debug.booleanValue();
		}
		
		String strInlineCompressionMode = getParameter("inlineCompressionMode");
		if (strInlineCompressionMode != null && strInlineCompressionMode.length() > 0)
		{
			Boolean inlineCompressionMode = new Boolean(strInlineCompressionMode);
			m_bInlineCompressionMode = inlineCompressionMode.booleanValue();
		}		

		// When showProgress is off, no monitor is created and m_iProgressMonitor stays null, so
		// every progress callback below does nothing.
		if (isShowProgressEnabled())
		{
			// create the named progress monitor, or use the default one
			String strProgressMonitor = getParameter("progressMonitorClassName");
			// If the named monitor class cannot be loaded or instantiated, this is null and
			// progress is silently not shown. The default monitor is used only when no name is
			// given.
			m_iProgressMonitor = instantiateProgressMonitor(strProgressMonitor);
		}

      // now the derived classes can create specific objects
      initContentXfer();
   }

   /**
    * Creates and stores references to the objects that will listen
    * to the various content transfer events from the comma-separated
    * list of class names specified with the <code>contentXferListeners</code>
    * applet HTML tag parameter.
    * <p>
    * The classes listed in the <code>contentXferListeners</code> parameter are
    * instantiated and the resulting instances of implementations of the
    * <code>IContentXferListener</code> interface are stored in a vector
    * <code>m_vecContentXferListeners</code>. A class that cannot be
    * instantiated is stored as <code>null</code>.
    * </p>
    */
   private void instantiateContentXferListeners()
   {
      // With no contentXferListeners parameter, the vector stays null, and addContentXferListeners
      // checks for that.
      String   strListeners = getParameter("contentXferListeners");
      if (strListeners != null && strListeners.length() > 0)
      {
         m_vecContentXferListeners = new Vector();

         Vector   vecClassNames = splitParameters(strListeners, ",");

         String   strClassName = null;
         IContentXferListener   iListener = null;
         for (int n = 0; n < vecClassNames.size(); n++)
         {
            // This is reset on each pass so that a class that failed to load adds null, not the
            // previous listener. The vector keeps one slot per listed name, in order.
            iListener = null;
            strClassName = (String) vecClassNames.elementAt(n);
            try
            {
               Class   listener = Class.forName(strClassName);
               iListener = (IContentXferListener) listener.newInstance();
            }
            catch (IllegalAccessException iae)
            {
               System.out.println(iae);
            }
            catch (ClassNotFoundException cnfe)
            {
               System.out.println(cnfe);
            }
            catch (InstantiationException ie)
            {
               System.out.println(ie);
            }
            // A null entry is added whenever the class was not found, could not be accessed or
            // could not be instantiated. A ClassCastException from a class that is not a listener
            // is not caught and ends initialization.
            m_vecContentXferListeners.addElement(iListener);
         }
      }
   }
   
   /**
    * Initializes the content transfer functionality of the applet.
    *
    * <p>
    * Implemented by subclasses for the instantiation of any content
    * transfer objects specific to the type of implementation required.
    * </p>
    */
   protected abstract void initContentXfer();

   /**
    * Tests if the display of file transfer progress is enabled.
    *
    * <p>
    * This method returns <code>true</code> if the <code>showProgress</code>
    * applet HTML tag parameter was not specified or was any value other than
    * <code>false</code>.
    * </p>
    *
    * @return <code>true</code> to display progress monitoring screen.
    *
    * @see #initService
    */
   protected boolean isShowProgressEnabled()
   {
      return m_bShowProgress;
   }

   /**
    * Tests if debugging is enabled.
    *
    * <p>
    * This method returns the value specified for the <code>debug</code> applet
    * HTML tag parameter or <code>false</code> if not specified.
    * </p>
    *
    * @return <code>true</code> for debugging code to run.
    *
    * @see #initService
    */
   protected boolean isDebugEnabled()
   {
      return m_bDebugMode;
   }

  /**
    * Gets the absolute URL built from the applet HTML tag parameter
    * <code>serviceUrl</code>.
    *
    * @return the content transfer service URL.
    *
    * @see #initService
    */
   protected String getContentXferService()
   {
      return m_strContentXferService;
   }

   /**
    * Gets the value of the applet HTML tag parameter <code>bufferSize</code>.
    *
    * @return value of the <code>bufferSize</code> applet HTML tag parameter.
    *
    * @see #initService
    */
   protected String getBufferSize()
   {
      return m_strBufferSize;
   }
   
   /**
    * The default checkout location is held by ContentXferRegistryHelper, not by this applet. It is
    * whatever initService last stored there.
    */
   protected String getDefaultCheckoutLocation()
   {
		return ContentXferRegistryHelper.getDefaultCheckoutLocation();
   }
   
   /**
    * Gets the value of the applet HTML tag parameter <code>serverVersion</code>.
    *
    * @return value of the <code>serverVersion</code> applet HTML tag
    *         parameter.
    *
    * @see #initService
    */
   protected String getServerVersion()
   {
      return m_strServerVersion;
   }
   
   /**
    * Gets the value of the applet HTML tag parameter <code>inlineCompressionMode</code>.
    *
    * @return value of the <code>inlineCompressionMode</code> applet HTML tag
    *         parameter, <code>true</code> if not specified.
    *
    */
   protected boolean getInlineCompressionMode()
   {
      return m_bInlineCompressionMode;
   }   

   /**
    * Gets the receiver content location for the current platform.
    *
    * @return  the receiver content location, or <code>null</code> for
    *          an unknown platform.
    */
   protected String getReceiverContentLocation()
   {
      String strReceiverContentLocation = null;

      // The platform string is matched exactly for "windows" and "unix" and by prefix for "mac".
      // Any other value leaves the location null.
      String strCurrentPlatform = getCurrentPlatform();
      if (strCurrentPlatform.equals("windows"))
      {
         strReceiverContentLocation = m_strReceiverContentLocationWindows;
      }
      else if (strCurrentPlatform.equals("unix"))
      {
         strReceiverContentLocation = m_strReceiverContentLocationUNIX;
      }
      else if (strCurrentPlatform.startsWith("mac"))
      {
         // Macintosh directory structure is similar to UNIX
         strReceiverContentLocation = m_strReceiverContentLocationUNIX;
      }

      return strReceiverContentLocation;
   }

   /**
    * Gets the sender content location for the current platform.
    *
    * @return  the sender content location, or <code>null</code> for
    *          an unknown platform.
    */
   protected String getSenderContentLocation()
   {
      String strSenderContentLocation = null;

      String strCurrentPlatform = getCurrentPlatform();
      if (strCurrentPlatform.equals("windows"))
      {
         strSenderContentLocation = m_strSenderContentLocationWindows;
      }
      else if (strCurrentPlatform.equals("unix"))
      {
         strSenderContentLocation = m_strSenderContentLocationUNIX;
      }
      else if (strCurrentPlatform.startsWith("mac"))
      {
         // Macintosh directory structure is similar to UNIX
         strSenderContentLocation = m_strSenderContentLocationUNIX;
      }

      return strSenderContentLocation;
   }

   /**
    * There is only one registry location, the UNIX one. It is null until setRegistryLocation is
    * called with a non-empty value.
    */
   protected String getRegistryLocation()
   {
		return m_strRegistryLocationUNIX;
   }

   /**
    * Overrides the receiver content location for the current platform.
    * A <code>null</code> or empty value is ignored.
    *
    * @param   strContentLocation      The path to store files in.
    *
    * @see     ContentXferApplet#getReceiverContentLocation
    * @see     ContentXferApplet#getSenderContentLocation
    */
   protected void setReceiverContentLocation(String strContentLocation)
   {
      // Null or empty input is ignored, so an existing location cannot be cleared through this
      // method. On an unknown platform nothing is changed.
      if (strContentLocation != null && strContentLocation.length() > 0)
      {
         String strCurrentPlatform = getCurrentPlatform();
         if (strCurrentPlatform.equals("windows"))
         {
            m_strReceiverContentLocationWindows = strContentLocation;
         }
         else if (strCurrentPlatform.equals("unix"))
         {
            m_strReceiverContentLocationUNIX = strContentLocation;
         }
         else if (strCurrentPlatform.startsWith("mac"))
         {
            // Macintosh directory structure is similar to UNIX
            m_strReceiverContentLocationUNIX = strContentLocation;
         }
      }
   }

   /**
    * Overrides the sender content location for the current platform.
    * A <code>null</code> or empty value is ignored.
    *
    * @param   strContentLocation      The path to store files in.
    *
    * @see     ContentXferApplet#getReceiverContentLocation
    * @see     ContentXferApplet#getSenderContentLocation
    */
   protected void setSenderContentLocation(String strContentLocation)
   {
      if (strContentLocation != null && strContentLocation.length() > 0)
      {
         String strCurrentPlatform = getCurrentPlatform();
         if (strCurrentPlatform.equals("windows"))
         {
            m_strSenderContentLocationWindows = strContentLocation;
         }
         else if (strCurrentPlatform.equals("unix"))
         {
            m_strSenderContentLocationUNIX = strContentLocation;
         }
         else if (strCurrentPlatform.startsWith("mac"))
         {
            // Macintosh directory structure is similar to UNIX
            m_strSenderContentLocationUNIX = strContentLocation;
         }
      }
   }

   protected void setRegistryLocation(String strRegistryLocation)
   {
      if (strRegistryLocation != null && strRegistryLocation.length() > 0)
         m_strRegistryLocationUNIX = strRegistryLocation;
   }

   /**
    * Adds the objects created by the class names listed in the
    * <code>contentXferListeners</code> applet HTML tag parameter
    * (instantiated in the <code>instantiateContentXferListeners</code>
    * method) to the targeted object implementing the
    * <code>IContentXferMgr</code> interface.
    *
    * @param   iContentXferMgr      object implementing the
    *          <code>IContentXferMgr</code> interface.
    *
    * @exception IllegalArgumentException if <code>iContentXferMgr</code>
    *         is <code>null</code>.
    */
   protected void addContentXferListeners(IContentXferMgr iContentXferMgr)
   {
      if (iContentXferMgr == null)
         throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_ICONTENTXFERMGR_MANDATORY"));

      // Null entries left by failed class loads are passed on to the manager as they are.
      if (m_vecContentXferListeners != null)
      {
         IContentXferListener   iListener = null;
         for (int n = 0; n < m_vecContentXferListeners.size(); n++)
         {
            iListener = (IContentXferListener) m_vecContentXferListeners.elementAt(n);
            iContentXferMgr.addContentXferListener(iListener);
         }
      }
   }

   /**
    * Retrieves the extension specified by the applet parameter
    * <code>appledoubleResourceFileExtensionParam</code> that is applied to
    * identify files containing the resource fork of the native MacOS file
    * during the transfer of Appledouble files.
    *
    * <p>
    * The value is read once and cached; it defaults to <code>adp</code>.
    * </p>
    *
    * @return the Appledouble resource file extension.
    */
   protected String getAppledoubleResourceFileExtension()
   {
      // The result is cached after the first call. An explicitly empty parameter is kept as the
      // empty string and does not fall back to "adp".
      if(m_strAppledoubleResourceFileExtension == null)
      {
         m_strAppledoubleResourceFileExtension = getParameter("appledoubleResourceFileExtensionParam");
         if(m_strAppledoubleResourceFileExtension == null)
         {
            m_strAppledoubleResourceFileExtension = "adp";
         }
      }
      return m_strAppledoubleResourceFileExtension;
   }

   /**
    * Disposes an applet form object by copying it to an area where it can be
    * retrieved by a channel handler and then deleted.
    *
    * <p>
    * This method moves a form object designated by <code>file</code>
    * to a directory corresponding to the designated application name.
    * The form object is deleted if the move operation completed successfully.
    * </p>
    *
    * @param file original location of the form object to be moved.
    * @param strXmlAppName the name of the application folder.
    * @param iReceiver interface storing and providing useful property
    * values.
    * @exception IOException if an I/O error occurred or the exception
    *            <code>IllegalArgumentException</code> if one of the
    *            parameters is <code>null</code>
    */
   protected void moveXmlFile(File file, String strXmlAppName, IContentXferReceiver iReceiver)
                              throws IOException
   {
      // The destination keeps the source file's own name.
      moveXmlFileWithFileName(file, strXmlAppName, iReceiver, file.getName());
   }


	/**
	 * Disposes an applet form object by copying it to an area where it can be 
	 * retrieved by a channel handler and then deleted.   
	 * <p>
	 * This method moves a form object designated by <code>file</code> to a 
	 * directory corresponding to the designated application name. 
	 * The form object is copied and deleted if the move operation completed 
	 * successfully.
	 * </p>
	 *
	 * @param file original location of the form object to be moved. 
	 * @param strXmlAppName the name of the application folder. 
	 * @param iReceiver interface storing and providing useful property 
	 * values. 
	 * @param fileName the name of the destination file.
	 * @exception IOException if an I/O error occurred or the exception
	 *            <code>IllegalArgumentException</code> if one of the
	 *            parameters is <code>null</code>
	 */
	protected void moveXmlFileWithFileName(File file, String strXmlAppName, IContentXferReceiver iReceiver,
                              String fileName)
		throws IOException
	{
		if (file == null)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_FILE_MANDATORY"));
		if (strXmlAppName == null || strXmlAppName.length() == 0)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRXMLAPPNAME_MANDATORY"));
		if (iReceiver == null)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_IRECEIVER_MANDATORY"));
		String strUserDir = iReceiver.getTransferProperty("userLocation");
		strUserDir = resolvePathVariables(strUserDir);

		// This check runs after path variables are resolved, so it applies to the resolved
		// directory.
		if (strUserDir == null || strUserDir.length() == 0)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRUSERDIR_MANDATORY"));
		String strDocbaseName = iReceiver.getTransferProperty("docbaseName");
		// Only null is rejected, so an empty docbase name puts the file directly under the
		// application folder.
		if (strDocbaseName == null)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRDOCBASENAME_MANDATORY"));

		if (file.exists())
		{

			/*
			 * first we must create the destination directory
			 */
			String strDestinationFile = strUserDir + File.separator +
												 "XML Applications" + File.separator +
												 strDocbaseName + File.separator +
												 strXmlAppName + File.separator +
												 fileName;
			// Both sides are made canonical so that ".." segments or links in docbaseName,
			// strXmlAppName or fileName cannot place the file outside "XML Applications". The
			// separator suffix stops a sibling such as "XML Applications2" from matching.
			String strXmlAppsDir = new File(strUserDir + File.separator +
												 "XML Applications").getCanonicalPath();
			String strCanonicalDestination = new File(strDestinationFile).getCanonicalPath();
			if (!strCanonicalDestination.startsWith(strXmlAppsDir + File.separator))
				throw new IOException(strDestinationFile);
			// If the directory cannot be created, nothing is copied and the source stays in place,
			// without any error.
			if (iReceiver.createDirectory(strDestinationFile) == true)
			{
				File outputFile = new File(strDestinationFile);

				FileInputStream inputStream = null;
				FileOutputStream outputStream = null;
				int    bytesRead = 0;

				// The default is 2048 bytes. A bufferSize value that is not a number is ignored,
				// while a zero or negative value would fail when the array is allocated.
				int nBufferSize = 2048;
				try
				{
					if (m_strBufferSize != null && m_strBufferSize.length() > 0)
						nBufferSize = Integer.parseInt(m_strBufferSize);
				}
				catch (NumberFormatException nfeBufferSize) { }

				try
				{
					inputStream  = new FileInputStream(file);
					outputStream = new FileOutputStream(outputFile);

					byte buffer[] = new byte[nBufferSize];
					// read returns -1 only at end of stream, and only the bytes actually read are
					// written.
					while ((bytesRead = inputStream.read(buffer)) != -1)
					{
						outputStream.write(buffer, 0, bytesRead);
					}
				}
				finally
				{
					// If closing the input throws, the output stream is not closed.
					if (inputStream != null)
						inputStream.close();
					if (outputStream != null)
						outputStream.close();
				}
				// The source is deleted only after a copy with no exception. The result of delete
				// is not checked, so a failed delete leaves both copies.
				file.delete();
			}
		}
	}

   /**
    * Notifies the progress monitor that a file transfer has begun.
    *
    * @param progressEvent Contains information about the file transfer in
    *        progress.
    */

   public void transferStarted(ContentXferProgressEvent progressEvent)
   {
      if (m_iProgressMonitor !=  null)
          m_iProgressMonitor.initiate(progressEvent);
   }

   /**
    * Notifies the progress monitor that a file transfer has completed.
    *
    * @param progressEvent Contains information about the file transfer in
    *        progress.
    */
   public void transferFinished(ContentXferProgressEvent progressEvent)
   {
      if (m_iProgressMonitor !=  null)
          m_iProgressMonitor.terminate(progressEvent);
   }

   /**
    * Notifies the progress monitor that a file transfer is in progress.
    *
    * @param progressEvent Contains information about the file transfer in
    *        progress.
    */
   public void bytesTransferred(ContentXferProgressEvent progressEvent)
   {
      if (m_iProgressMonitor != null)
         m_iProgressMonitor.updateProgress(progressEvent);
   }

   /**
    * Instantiates a progress monitor implementing the
    * <code>IContentXferProgressMonitor</code> interface.
    * <p>
    * If no class name is given, the default progress monitor
    * <code>m_defaultProgressMonitor</code> is returned. If the named
    * class could not be instantiated, <code>null</code> is returned.
    * </p>
    *
    * @param strClassName      the class name of a progress monitor
    *        implementation to create
    * @return a reference to an object implementing the
    *         <code>IContentXferProgressMonitor</code> interface
    */
   private IContentXferProgressMonitor instantiateProgressMonitor(String strClassName)
   {
      IContentXferProgressMonitor   iProgressMonitor = null;
      try
      {
         // An absent name selects the built-in monitor. A bad name is swallowed and gives null.
         if (strClassName == null || strClassName.length() == 0)
            iProgressMonitor = m_defaultProgressMonitor;
         else
         {
            Class   monitor = Class.forName(strClassName);
            iProgressMonitor= (IContentXferProgressMonitor) monitor.newInstance();
         }
      }
      catch(ClassNotFoundException cnfex) {}
      catch(IllegalAccessException iaex)  {}
      catch(InstantiationException sex)   {}

      return iProgressMonitor;
   }

   /**
    * Notify the <code>IContentXferProgressMonitor</code> interface to stop
    * displaying content transfer progress monitoring
    */
   protected void terminateProgressMonitor()
   {
      if (m_iProgressMonitor != null)
      {
             // A bare event carrying only this applet as its source is enough here, because the
             // default monitor's terminate does not read the event.
             ContentXferProgressEvent progressEvent = new ContentXferProgressEvent(this);
         m_iProgressMonitor.terminate(progressEvent);
      }
   }
   
   /**
    * Updates this <code>ContentXferApplet</code>.
    * <p>
    * This method simply calls the <code>paint</code> method.
    * </p>
    * 
    * @param       graphics the specified <b>Graphics</b> window
    *
    * @see         ContentXferApplet#paint
    */
   public void update(Graphics graphics)
   {
      // Background clearing is skipped because paint redraws the whole area from an off-screen
      // image, which avoids flicker.
      paint(graphics);
   }

   /**
    * Paints this <code>ContentXferApplet</code> with its progress bar.
    * <p>
    * Draws into an off-screen buffer a blue rectangle up to the current
    * progress position and the current message, then copies the buffer
    * to the screen.
    * </p>
    *
    * @param       g the specified <b>Graphics</b> window
    */
   public void paint(Graphics g)
   {
      // The position and message are copied to locals first, because the monitor's callbacks can
      // change them while painting is in progress.
      int nCurrentPos = m_nCurrentPos;
      String strMessage = m_strMessage;

      // initialize
      Image buffer = createImage(this.getSize().width, this.getSize().height);
      Graphics bg = buffer.getGraphics();
      
      bg.setColor(BACKGROUND_COLOR);
      bg.fillRect(0,0,getSize().width-1,getSize().height-1);
      
      bg.setColor(PROGRESS_BAR_COLOR);
      // The bar width is in pixels. updateProgress scales it to the applet width.
      bg.fillRect(0,0,nCurrentPos,getSize().height-1);
   
      bg.setColor(FOREGROUND_COLOR);
      bg.drawRect(0,0,getSize().width-1,getSize().height-1);

		// The field is tested, but the local copy is the one drawn.
		if (m_strMessage != null)
		{
			// draw the message twice so the part over the bar appears inverted
			bg.setColor(PROGRESS_BAR_COLOR);
			bg.drawString(strMessage, MESSAGE_POS_X, MESSAGE_POS_Y);
			// The clip is set only after the first, bar-colored pass. The second pass in the
			// background color then shows only over the filled part, so the text stays readable on
			// both sides.
			bg.clipRect(0, 0, nCurrentPos, getSize().height-1);
			bg.setColor(BACKGROUND_COLOR);
			bg.drawString(strMessage, MESSAGE_POS_X, MESSAGE_POS_Y);
		}
 
      g.drawImage( buffer, 0, 0, null);
      super.paint(g);
   }

   private static NLSContentXfer   s_lookup = new NLSContentXfer();

   private String   m_strContentXferService = null;

   private boolean   m_bShowProgress = true;

   private boolean   m_bDebugMode = false;

   private String   m_strServerVersion = null;

   private IContentXferProgressMonitor   m_iProgressMonitor = null;

   /**
    * The location for the files on UNIX based systems.
    */  
   private String   m_strReceiverContentLocationUNIX = null;

   /**
    * The location for the files on UNIX based systems.
    */  
   private String   m_strSenderContentLocationUNIX = null;

   /**
    * The location for the files on Windows based systems.
    */  
   private String   m_strReceiverContentLocationWindows = null;

   /**
    * The location for the files on Windows based systems.
    */  
   private String   m_strSenderContentLocationWindows = null;

   /**
    * The location for the registry.
    */  
   private String   m_strRegistryLocationUNIX = null;

   private String   m_strBufferSize = null;
   
   private Vector   m_vecContentXferListeners = null;

   /**
    * There is one default monitor per applet, created even when progress display is off.
    */
   private DefaultProgressMonitor   m_defaultProgressMonitor = new DefaultProgressMonitor(this);

   /**
    * the current x-axis position of the progress bar
    */  
   private int m_nCurrentPos = 0;

   private String m_strMessage = null;

   private static Color PROGRESS_BAR_COLOR = Color.blue;
   private static Color BACKGROUND_COLOR = Color.white;
   private static Color FOREGROUND_COLOR = Color.black;
   private static int MESSAGE_POS_X = 10;
   private static int MESSAGE_POS_Y = 17;

   private String 	m_strAppledoubleResourceFileExtension = null;

   private boolean	m_bInlineCompressionMode = true;



	/**
 	* A default progress monitor implementation that draws an animated
 	* progress bar in the applet; used when no progress monitor class name
 	* is specified.
 	*/
	private static class DefaultProgressMonitor implements IContentXferProgressMonitor
	{
                
		/**
		 * Initializes a new <code>DefaultProgressMonitor</code>
		 */
                private DefaultProgressMonitor(ContentXferApplet applet)
		{
                        super();
                        this.applet = applet;
			m_monitorRepaint = null;
		}

		/**
		 * Resets the progress bar and starts its repaint thread.
		 */
		public void initiate(ContentXferProgressEvent progressEvent)
		{
			applet.m_strMessage = progressEvent.getDescription();

			applet.m_nCurrentPos = 0;

			// Calling initiate again while a repaint thread is running only resets the bar and
			// message, so no second thread is started.
			if (m_monitorRepaint == null)
			{
				// if a thread monitoring the animated progress bar was not already
				// started, then start it

				m_monitorRepaint = new MonitorRepaint(this);
				
				// A daemon thread does not keep the JVM alive if terminate is never called.
				m_monitorRepaint.setDaemon(true);
				m_monitorRepaint.start();
			}
		}

		/**
		 * Stops the repaint thread of the progress bar.
		 */

		public void terminate(ContentXferProgressEvent progressEvent)
		{
			if (m_monitorRepaint != null)
			{
				m_monitorRepaint.flagStop();
				
				// The thread stops at its next wake-up, up to REFRESH_DELAY later. A new initiate
				// before then starts a fresh thread.
				m_monitorRepaint = null;
			}
		}

		/**
		 * Updates the progress bar position.
		 *
		 * <p>
		 * The ratio of <code>getCurrent</code> to <code>getTarget</code>
		 * of <code>progressEvent</code> is scaled to the applet width and
		 * rounded to give the current position of the progress bar.
		 * </p>
		 * <p>
		 * If the target is 0, the position is not changed.
		 * </p>
		 *
		 * @param       progressEvent Contains information about the file
                 *                  transfer in progress.
		 */

		public void updateProgress(ContentXferProgressEvent progressEvent)
		{
			float   flCurrentPos = 0;
			long lTarget = progressEvent.getTarget();
			// A zero target would cause a division by zero, so the bar is left where it is.
			if(lTarget != 0)
			{
				Long target = new Long (lTarget);
				float   flTarget = target.floatValue();
				Long current = new Long(progressEvent.getCurrent()); 
				float   flCurrent = current.floatValue();
			
				// The value is converted to a percentage and then to pixels. For example, 512 of
				// 2048 bytes on a 400-pixel applet gives 25% and position 100.
				float   flPercentComplete = 100f / flTarget * flCurrent;
				flCurrentPos = flPercentComplete / 100f * applet.getSize().width;
				applet.m_nCurrentPos = Math.round(flCurrentPos);
			}
		}

		private static class MonitorRepaint extends Thread
		{
                    private MonitorRepaint(DefaultProgressMonitor monitor)
                        {
                            super();
                            this.monitor = monitor;
                            m_bFlagStop = false;
                        }

                        public void run()
                        {
                            try
                            {
                                // The flag is a plain field, so whether this thread sees the
                                // change promptly is not guaranteed under the Java memory model.
                                while (m_bFlagStop == false)
                                {
                                    monitor.applet.repaint();
                                    // The applet is repainted once a second while a transfer is
                                    // running, whether or not progress has changed.
                                    sleep(REFRESH_DELAY);
                                }
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }	

                    public void flagStop()
                    {
                        m_bFlagStop = true;
                    }

                    private boolean   m_bFlagStop;

                    private final DefaultProgressMonitor monitor;
		}

                private MonitorRepaint   m_monitorRepaint;

                private final ContentXferApplet applet;
	};
}
