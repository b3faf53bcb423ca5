package com.seldevia.web.contentxfer_5_2_5.applet;

/**
 * Interface: IAppletPrivileges
 *
 * This interface provides access to the various Java Privileges that we need
 * to execute a multi-file transfer and view the files.
 *
 *
 */
public interface IAppletPrivileges
{

   ////////////////////
   // Public Constants

   /**
    * Gets the full system access to allow auto installation of the applet.
    */
   public static final String FULL_ACCESS                  = "FullSystemAccess";
   /**
    * Gives permission to read from the client machine's local disk.
    */
   public static final String READ_FILE                    = "ReadFile";
   /**
    * Gives permission to write to the client machine's local disk.
    */
   public static final String WRITE_FILE                   = "WriteFile";
   /**
    * Gives permission to delete files on the client machine's local disk.
    */
   public static final String DELETE_FILE                  = "DeleteFile";
   /**
    * Gives permission to access files on the client machine's local disk.
    */
   public static final String FILE_ACCESS                  = "FileAccess";
   /**
    * Gives permission to access the client's registry.
    */
   public static final String ADMIN_REGISTRY_ACCESS        = "AdminRegistryAccess";
   /**
    * Gives permission to access the client's registry.
    */
   public static final String STANDARD_REGISTRY_ACCESS     = "StandardRegistryAccess";
   /**
    * Gives permission to access the client's browser.
    */
   public static final String BROWSER_ACCESS               = "BrowserAccess";
   /**
    * Gives permission so the applet may accept network connections.
    */
   public static final String ACCEPT_NETWORK_CONNECTIONS   = "AcceptNetConnections";
   /**
    * Gives permission so the applet may allow network connections.
    */
   public static final String ALLOW_NETWORK_CONNECTIONS    = "AllowNetConnections";
   /**
    * Gives permission so the applet may access native programs.
    */
   public static final String NATIVE_CODE_ACCESS           = "NativeCodeAccess";
   /**
    * Gives permission so the applet may read the client's preferences.
    */
   public static final String READ_PREFERENCES             = "ReadUserPrefs";
   /**
    * Gives permission so the applet may write to the client's preferences.
    */
   public static final String WRITE_PREFERENCES            = "WriteUserPrefs";
   /**
    * Gives permission so the applet may read the clients properties.
    */
   public static final String READ_PROPERTIES              = "ReadProperty";
   /**
    * Gives permission so the applet may write to the client's properties.
    */
   public static final String WRITE_PROPERTIES             = "WriteProperty";
   /**
    * Gives permission so the applet may execute local applications.
    */
   public static final String EXEC_APPLICATIONS            = "ExecuteApplications";


}
