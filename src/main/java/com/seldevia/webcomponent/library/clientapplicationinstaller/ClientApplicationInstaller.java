package com.seldevia.webcomponent.library.clientapplicationinstaller;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.transport.IResponseError;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.HostUtil;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class ClientApplicationInstaller extends Component
{
   private String m_strApplication = null;

   private String m_strAppServerURL = null;

   private String m_strCmdArgs = null;

   private String m_strServerName = null;

   private String m_strInstallerFilePath = null;

   private int m_intPort = 0;

   private String m_strProtocol = null;

   private String m_strRootPath = null;

   public static final String APPLICATIONINSTALLERS = "applicationinstallers";

   public static final String APPLICATIONINSTALLER = "applicationinstaller";

   public static final String CMDARGS = "cmdargs";

   public static final String INSTALLER = "installer";

   public static final String APPLICATION = "application";

   public static final String INVOKEUCF = "invokeucf";

   public static final String START = "start";

   public static final String _PANEL = "_panel";

   public static final String _LABEL = "_label";

   public static final String _DESCRIPTION = "_description";

   // Following are the system variables that can be replaced
   public static final String $APPLICATION = "$APPLICATION";
   public static final String $APP_SERVER = "$APP_SERVER";
   public static final String $SERVER = "$SERVER";
   public static final String $PORT = "$PORT";
   public static final String $PROTOCOL = "$PROTOCOL";

   /**
    * Initializes the component.
    * This method is invoked at the very beginning of the component's life cycle.
    *
    * @param args The initialization arguments.
    */
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      // hide/show panels accordingly
      String strAppList = args.get(APPLICATION);
      // With no application argument, every installer panel keeps its configured state.
      if (strAppList != null && strAppList.length() > 0)
         enableInstallerPanels(strAppList);
      initAppServerInfo();
   }

   /**
    * Called when the Cancel button is clicked.
    *
    * @param btn The clicked button.
    * @param args Arguments associated with the event.
   */
   public void onCancel(Button btn, ArgumentList args)
   {
      setComponentReturn();
      setReturnValue("success", null);
   }

   /**
    * Called when Install button on any installer panel is clicked.
    *
    * @param ctl The clicked control.
    * @param args Arguments associated with the event.
   */
   public void onClickInstall(Control ctl, ArgumentList args)
   {
      // args contains the name, location and cmdargs for the installer
      m_strInstallerFilePath = args.get(INSTALLER);
      // A missing or empty installer argument leaves the component on its current page.
      if (m_strInstallerFilePath != null && m_strInstallerFilePath.length() > 0)
      {
         // The installer argument is appended to the web application root; if the result resolves
         // outside that root, the stored path is cleared and the page is not changed.
         m_strInstallerFilePath = getRootPath() + m_strInstallerFilePath;
         if (!isInRootPath(m_strInstallerFilePath))
         {
            m_strInstallerFilePath = null;
            return;
         }
         // Backslashes become forward slashes only after the root check, which ran on the platform
         // form of the path.
         m_strInstallerFilePath = StringUtil.replace(m_strInstallerFilePath,
            "\\", "/");
         // command line arguments
         m_strCmdArgs = args.get(CMDARGS);
         if (m_strCmdArgs != null && m_strCmdArgs.length() > 0)
            m_strCmdArgs = replaceSystemVariables(m_strCmdArgs);
         // The install itself runs in onReturnFromInvokeUcf, so the path and arguments are kept in
         // fields until then.
         setComponentPage(INVOKEUCF);
      }
   }

   /**
    * Called when return from UCF upon completion of the UCF install wizard.
    *
    * @param ctl The clicked control.
    * @param args Arguments associated with the event.
   */
   public void onReturnFromInvokeUcf(Control ctl, ArgumentList args)
   {
      // Uses the fields set by onClickInstall; with a null path nothing is downloaded or launched,
      // but the page still returns to START.
      installApplication(m_strInstallerFilePath, m_strCmdArgs);
   }

   /**
    * Downloads and launches the installer file.
    * @param strInstaller - the name, path and extension of the installer file.
    * @param strCmdArgs - the arguments for the program to run
    * @return void.
   */
   public void installApplication(String strInstaller, String strCmdArgs)
   {
      // downloads the file and
      String strDownloadedFilePath = downloadInstaller(strInstaller);

      // invokes the program
      if (strDownloadedFilePath != null && strDownloadedFilePath.length() > 0)
         launchInstaller(strDownloadedFilePath, strCmdArgs);

      // return to the starting page
      setComponentPage(START);
   }

   /**
    * Downloads the installer file.
    * @param strFileName -  the name, path and extension of the file
    * to download. This is relative from the root of this server.
    * @return the path of the downloaded file on the client.
   */
   private String downloadInstaller(String strFileName)
   {
      String strFilePath = null;

      // if input file is null or empty, return null
      if (strFileName == null || strFileName.length() == 0)
         return strFilePath;
      else
      {
         // gets a transport session to download this file to the client.
         IServerSession session = UcfTransportManager.getManager().getSessionManager().getSession();

         // determines the target file path
         strFilePath = getClientInstallerFilePath(strFileName);

         if (strFilePath != null && strFilePath.length() > 0)
         {
            // downloads this file to the client
            try
            {
               IRequestFactory requestFactory = session.getRequestFactory();
               IServerResponse response = null;
               // download the file
               session.addRequest(requestFactory.newPutFileRequest(strFileName,
                  strFilePath));
               // Only the first response and its first error are read; rethrowing as UCFException
               // sends it through the same catch and non-fatal error report below.
               response = session.execute().next().getResponse();
               if (response.getErrorCount() != 0)
               {
                  strFilePath = null;
                  IResponseError error = response.getErrors()[0];
                  throw new UCFException(error.getCode(), error.getMessage());
               }
            }
            catch(TransportException e)
            {
               // Download failures are non-fatal; the null path makes installApplication skip the
               // launch.
               strFilePath = null;
               // log the error
               WebComponentErrorService.getService().setNonFatalError(this,
                  "MSG_DOWNLOAD_ERROR", e);
            }
            catch(UCFException e)
            {
               strFilePath = null;
               // log the error
               WebComponentErrorService.getService().setNonFatalError(this,
                  "MSG_DOWNLOAD_ERROR", e);
            }
            finally
            {
               // Finally, we release the session on the pool
               if (session != null)
                     UcfTransportManager.getManager().getSessionManager().release(session);
            }
         }
      }
      // Null for an empty name, an unresolvable client path or any download error.
      return strFilePath;
   }

   /**
    * Gets the full path of the file on the client
    * @param strFilePath - the path of the file on the server
    * @return strClientPath - the full path of the file on the client that
    * is downloaded from the server
   */
   private String getClientInstallerFilePath(String strFilePath)
   {
      String strClientPath = null;
      if (strFilePath != null && strFilePath.length() > 0)
      {
         // This takes and releases its own session, so during a download two sessions are held at
         // once.
         IServerSession session = UcfTransportManager.getManager().getSessionManager().getSession();
         try
         {
            // The client path is the UCF temporary working directory plus the file name, joined
            // with a backslash.
            String strDestFolderPath = session.getClientProxyFactory().getClientConfigurationService()
               .getConfiguration("com.seldevia.ucf").getOptionValue("temp.working.dir");
            String strFileName = UploadUtil.getFilenameFromPath(strFilePath);
            if(strFileName != null && strFileName.length() > 0)
               strClientPath = strDestFolderPath + "\\" + strFileName;
         }
         catch(UCFException e)
         {
            strClientPath = null;
            // log the error
            WebComponentErrorService.getService().setNonFatalError(this,
               "MSG_GET_CLIENT_FILEPATH_ERROR", e);
         }
         finally
         {
            // Finally, we release the session on the pool
            if (session != null)
                  UcfTransportManager.getManager().getSessionManager().release(session);
         }
      }
      return strClientPath;
   }


   /**
    * Launches the installer
    * @param strFilePath - the fully qualified path and name for the program to launch
    * @param strCmdArgs - the arguments for the program to run
    * @return void.
   */
   private void launchInstaller(String strFilePath, String strCmdArgs)
   {
      if (strFilePath != null && strFilePath.length() > 0)
      {
         IServerSession session = UcfTransportManager.getManager().getSessionManager().getSession();

         try
         {
            IRequestFactory requestFactory = session.getRequestFactory();
            IServerResponse response = null;
            // launch the installer
            session.addRequest(requestFactory.newLaunchApplicationRequest(new String[] {strFilePath, strCmdArgs}, new String[0]));
            response = session.execute().next().getResponse();
            if (response.getErrorCount() != 0)
            {
               IResponseError error = response.getErrors()[0];
               throw new UCFException(error.getCode(), error.getMessage());
            }
         }
         catch(UCFException e)
         {
            // log the error
            WebComponentErrorService.getService().setNonFatalError(this,
               "MSG_LAUNCH_ERROR", e);
         }
         finally
         {
            // Finally, we release the session on the pool
            if (session != null)
                  UcfTransportManager.getManager().getSessionManager().release(session);
         }
      }
   }

   /**
    * Enables individual installer panel based on the specified applications.
    * @param strAppList - a list of applications separated by ","
   *@return void.
   */
   private void enableInstallerPanels(String strAppList)
   {
      // break up the applications
      ArrayList strSpecificAppInstaller = new ArrayList();
      // Entries are trimmed and blanks dropped, so "a, ,b" yields a and b.
      StringTokenizer st = new StringTokenizer(strAppList, ",");
      while (st.hasMoreTokens())
      {
         String strToken = st.nextToken().trim();
         if (strToken.length() > 0)
         strSpecificAppInstaller.add(strToken);
      }
      // loops thru all installers
      ArrayList strAllAvaliableInstaller = new ArrayList();
      IConfigElement installers = lookupElement(APPLICATIONINSTALLERS);
      if (installers != null)
      {
         Iterator installerItr = installers.getChildElements(APPLICATIONINSTALLER);
         while (installerItr.hasNext())
         {
            IConfigElement installer = (IConfigElement) installerItr.next();
            String strApplication = installer.getChildValue(APPLICATION);
            if (strApplication != null && strApplication.length() > 0)
            {
               strAllAvaliableInstaller.add(strApplication);
            }
         }
      }
      // loop for individual installer
      Iterator aitr = strAllAvaliableInstaller.iterator();
      // Panels of configured installers not in the requested list are disabled and hidden;
      // requested names with no configured installer are ignored.
      while (aitr.hasNext())
      {
         // check whether the available installer is in the requested list
         String strSaa = aitr.next().toString();
         boolean bInList = false;
         Iterator sitr = strSpecificAppInstaller.iterator();
         while (sitr.hasNext())
         {
            // Exact, case-sensitive match on the configured application value.
            if (strSaa.equals(sitr.next().toString()))
               bInList = true;
         }
         // disable (and hide) the panel
         if (!bInList)
         {
            // if not found in the list, then disable the corresponding panel
            Panel panel = (Panel) getControl(strSaa + _PANEL, Panel.class);
            panel.setEnabled(false);
            panel.setVisible(false);
         }
      }
   }

   /**
    * Retrieves the application server information from the current web request.
    *
    */
   private void initAppServerInfo()
   {
      HttpServletRequest request =
            (HttpServletRequest)getPageContext().getRequest();

      // initializes the protocol and server name
      m_strProtocol = request.getScheme().toLowerCase();
      m_strServerName = request.getServerName();
      m_intPort = request.getServerPort();

      String strQualifier = "";
      // The qualifier is dropped only for port 80 with a scheme starting "http", which includes
      // https on port 80; https on 443 gives ":443".
      if (!(m_intPort == 80 && m_strProtocol.startsWith("http")))
            strQualifier = ":" + m_intPort;

      // initializes the application name
      m_strApplication = request.getContextPath();
      // The context path is empty for the root application; otherwise its leading slash is
      // removed, so "/app" becomes "app".
      if (m_strApplication.length() > 0)
         m_strApplication = m_strApplication.substring(1);

      // initializes the application url
      if (isPortRequired(request))
      {
         // The port is included only when the Host header, or the server name if there is none,
         // carried a port itself.
         m_strAppServerURL = m_strProtocol + "://" +
            m_strServerName + strQualifier + request.getContextPath();
      }
      else
      {
         m_strAppServerURL = m_strProtocol + "://" +
            m_strServerName + request.getContextPath();
      }

      // initializes the root directory
      m_strRootPath = getPageContext().getServletContext().getRealPath("");
   }

   /**
    * Checks if port should be appended to a URL when building the URL for the server
    *
    * @param request - The servlet request.
    *
    */
  private static boolean isPortRequired(ServletRequest request)
  {
      boolean bPortReq = false;

      HttpServletRequest httpRequest = (HttpServletRequest) request;
      String strHostFromHeader = httpRequest.getHeader("Host");
      if (strHostFromHeader == null)
         strHostFromHeader = httpRequest.getServerName();
      // A non-empty port string from HostUtil means the host value named a port.
      if (HostUtil.getPortNumber(strHostFromHeader).length() > 0)
         bPortReq = true;
      return bPortReq;
  }

   /**
    * Replace system-supplied variables in the command line arguments with
    * their current values.
    * @param strCmdArgs - the command line arguments
    * @return - the command arguments after system variable replacement
   */
   private String replaceSystemVariables(String strCmdArgs)
   {
      String strNewCmdArgs = "";

      // Each replacement runs on the previous result, so a value inserted earlier that contains a
      // later token is substituted again; for example "-s $SERVER -p $PORT" with host "srv" and
      // port 8080 becomes "-s srv -p 8080".
      strNewCmdArgs = StringUtil.replace(strCmdArgs, $PROTOCOL, getProtocol());
      strNewCmdArgs = StringUtil.replace(strNewCmdArgs, $SERVER, getServerName());
      strNewCmdArgs = StringUtil.replace(strNewCmdArgs, $PORT, String.valueOf(getPort()));
      strNewCmdArgs = StringUtil.replace(strNewCmdArgs, $APPLICATION, getApplication());
      // The URL is substituted last, so nothing inside it is replaced afterwards.
      strNewCmdArgs = StringUtil.replace(strNewCmdArgs, $APP_SERVER, getAppServerURL());

      return strNewCmdArgs;
   }

   /**
    * Gets the protocol for the current application server
    * @return the protocol for the current application server
   */
   private String getProtocol()
   {
      return m_strProtocol;
   }

   /**
    * Gets the name of the current application server as configured on the client machine
    * @return the name the current application server as configured on the client machine
   */
   private String getServerName()
   {
      return m_strServerName;
   }

   /**
    * Gets the port number for the current application server
    * @return the port number for the current application server
   */
   private int getPort()
   {
      return m_intPort;
   }

   /**
    * Gets the application relative path for the dmc web application
    * @return the application relative path for the dmc web application
   */
   private String getApplication()
   {
      return m_strApplication;
   }

   /**
    * Gets the url for the application server on which dmc is hosted
    * @return the url for the application server
   */
   private String getAppServerURL()
   {
      return m_strAppServerURL;
   }

   /**
    * Gets the root directory for the dmc web application
    * @return the root directory for the dmc web application
   */
   private String getRootPath()
   {
      return m_strRootPath;
   }

   /**
    * Checks whether the given path resolves to a location under the root directory
    * @param strPath - the path to check
    * @return true if the path lies under the root directory
   */
   private boolean isInRootPath(String strPath)
   {
      String strRoot = getRootPath();
      try
      {
         // Canonical paths resolve ".." segments and links before comparing; a null root falls
         // back to the current working directory.
         String strBase = new File(strRoot != null ? strRoot : "").getCanonicalPath();
         String strTarget = new File(strPath).getCanonicalPath();
         // The trailing separator stops a sibling such as "/webapp2" from matching root "/webapp",
         // and makes the root directory itself fail the check.
         if (!strBase.endsWith(File.separator))
            strBase = strBase + File.separator;
         return strTarget.startsWith(strBase);
      }
      catch (IOException e)
      {
         // A path that cannot be resolved is treated as outside the root.
         return false;
      }
   }
}
