package com.seldevia.web.contentxfer;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.FileCleaner;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Use this class to configure content transfer.
 * <p>The content transfer mechanism is read from the
 * <i>application.contentxfer.mechanism</i> setting, falling back to
 * <i>application.contentxfer.default-mechanism</i>.
 * </p>
 * <p>These settings are also used:</p>
 * <dl>
 * <dt><i>application.contentxfer.server.contentlocationwindows</i></dt>
 * <dd>The directory on a Windows server in which content files are staged.</dd>
 * <dt><i>application.contentxfer.server.contentlocationunix</i></dt>
 * <dd>The directory on a UNIX or Linux server in which content files are staged.</dd>
 * <dt><i>application.contentxfer.client.userlocationwindows</i></dt>
 * <dd>The user location for Windows clients.</dd>
 * <dt><i>application.contentxfer.client.userlocationunix</i></dt>
 * <dd>The user location for non-Windows clients.</dd>
 * <dt><i>application.contentxfer.server.debug</i></dt>
 * <dd>If true, staged files and directories are not tracked for cleanup.</dd>
 * </dl>
 * <p>A subclass can be used instead by naming it as <i>configReaderClass</i>
 * in the resource bundle of this class.</p>
 */

public class ContentTransferConfig implements Serializable
{
    /**
     * Transfer method via HTTP.
     */
    public static final String HTTP_MECHANISM = "http";
    
    /**
     * Transfer method via UCF.
     */
    public static final String UCF_MECHANISM = "ucf";
    
    private static final String APPLICATION_CONTENTXFER_MECHANISM = "application.contentxfer.mechanism";
    private static final String APPLICATION_CONTENTXFER_DEFAULT_MECHANISM = "application.contentxfer.default-mechanism";
           
    private static ContentTransferConfig s_config;
    private static File s_tempDir;
    
    private static final String SESSION_CONTENT_LOCATION_KEY = ContentTransferConfig.class.getName() + ".SESSION_CONTENT_LOCATION";
   
    protected ContentTransferConfig() {}

    /**
     * Returns the configuration instance.
     * @return ContentTransferConfig
     */
    public static ContentTransferConfig getConfig()
    {
        // Unsynchronized first check; the lock below does not test again, so two threads that both
        // see null may each build an instance and the last one stays.
        if (s_config == null)
        {
	        synchronized (ContentTransferConfig.class)
	        {	        	
	            ResourceBundle msgBundle = ResourceBundle.getBundle(ContentTransferConfig.class.getName());
	            String configReaderClassName = null;
	            try
	            {
	            	// An absent key is treated the same as an empty value: the base class is used.
	            	configReaderClassName = msgBundle.getString("configReaderClass");
	            }
	            catch(MissingResourceException e)
	            {
	            	configReaderClassName = null;
	            }
	            if(configReaderClassName != null && configReaderClassName.length() > 0)
		        {
		            // load config reader class at runtime
		            try
		            {
			            Class configReaderClass = Class.forName(configReaderClassName); 
			            // The named class must be a ContentTransferConfig subclass with an
			            // accessible no-argument constructor, or the cast or instantiation fails.
			            s_config = (ContentTransferConfig)configReaderClass.newInstance();
		            }
		            catch(ClassNotFoundException e)
		            {
		            	throw new WrapperRuntimeException("Failed to initialize config reader", e);
		            }
		            catch(InstantiationException e)
		            {
		            	throw new WrapperRuntimeException("Failed to initialize config reader", e);		            	
		            }
		            catch(IllegalAccessException e)
		            {
		            	throw new WrapperRuntimeException("Failed to initialize config reader", e);		            	
		            }
		        }
	            else
	            {
	                s_config = new ContentTransferConfig();
	            }
	        }
        }
        return s_config;
    }
    
    /**
     * Returns a directory on the server in which to store content files for transfer to users' machines.
     *
     * @return directory on the server.
     */
    public File getServerContentLocation()
    {
        File result = null;
        // The directory is cached per session, wrapped so it is not carried with the session
        // state.
        TransientObjectWrapper wrappedFile = (TransientObjectWrapper)SessionState.getAttribute(SESSION_CONTENT_LOCATION_KEY);
        if (wrappedFile != null && wrappedFile.get() != null)
        {
            result = (File) wrappedFile.get();
        }
        else
        {
            // Locks on a shared static string, so all sessions serialize here; the attribute is
            // read again because another request may have set it while this one waited.
            synchronized(SESSION_CONTENT_LOCATION_KEY)
            {
                wrappedFile = (TransientObjectWrapper)SessionState.getAttribute(SESSION_CONTENT_LOCATION_KEY); 
                if (wrappedFile != null && wrappedFile.get() != null)
                {
                    result = (File) wrappedFile.get();
                }
                else
                {
                    synchronized(ContentTransferConfig.class)
                    {    	
                        try
                        {
                            // One process-wide parent directory is reused until it is deleted from
                            // disk, then recreated.
                            if(s_tempDir == null || !s_tempDir.exists())
                            {
                                File configuredLocation = getConfiguredServerContentLocation();   
                                // The quoted parts are literal, so a name looks like
                                // host-2024.01.31-1530h.07s_ followed by the random digits the
                                // temp-file call adds.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy'.'MM'.'dd'-'HHmm'h.'ss's_'");                                       
                                // The empty .lck file reserves a unique name; the directory beside
                                // it takes the same name without the suffix.
                                File temp = File.createTempFile(getHostName() + "-" + format.format(new Date()), ".lck", configuredLocation);
                                String tempName = temp.getName();
                                String dirName = tempName.substring(0, tempName.length() - ".lck".length());
                                File tempDir = new File(configuredLocation, dirName);
                                // mkdirs returns false if the directory already exists, which is
                                // also reported as a failure here.
                                if (!tempDir.mkdirs())
                                    throw new RuntimeException("Configure content location could not be created");
                                s_tempDir = tempDir;
                                if ( !isDebug() )
                                {
                                    // The parent is tracked at a lower level than the per-session
                                    // directory tracked below.
                                    FileCleaner.track(tempDir, 1);
                                    FileCleaner.track(temp, 1);  
                                }                               
                            }
                        }
                        catch(IOException e)
                        {
                            throw new WrapperRuntimeException(e);
                        }
                    }    
                    // Each session gets its own subdirectory under the shared parent, named from a
                    // fresh UID.
                    result = new File(s_tempDir, getUniqueDirName());
                    if (!result.mkdirs())
                    {
                        throw new WrapperRuntimeException("failed to create directory: " + result);
                    }    
                    if ( !isDebug() )
                        FileCleaner.track(result, 2);    
                    // Stored only after the directory exists, so a failed mkdirs leaves no cache
                    // and the next call tries again.
                    SessionState.setAttribute(SESSION_CONTENT_LOCATION_KEY, new TransientObjectWrapper(result));
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the configured user location for the client's platform.
     *
     * @return the configured client user location.
     */
     public String getClientUserLocation()
     {
    	 // Any client not reported as Windows gets the UNIX setting.
    	 String configParam = ClientInfoService.getInfo().isPlatform(ClientInfo.WIN)
	             ? "application.contentxfer.client.userlocationwindows"
	             : "application.contentxfer.client.userlocationunix";
	     String userLoc = ConfigService.getConfigLookup().lookupString(configParam,
	    		 															Context.getSessionContext());
	     return userLoc;
    }

    /**
     * Returns the mechanism to be used for file transfer.
     * The <i>application.contentxfer.mechanism</i> setting is used; if it is
     * blank, the <i>application.contentxfer.default-mechanism</i> setting is
     * used instead, or an empty string if that is not set either.
     *
     * @return mechanism to be used for file transfer
     */
    public String getContentTransferMechanism()
    {
    	String result = null;
    	result = ConfigService.getConfigLookup().lookupString(APPLICATION_CONTENTXFER_MECHANISM,
		             													Context.getSessionContext());
    	// A value of only whitespace counts as unset and falls back to the default setting.
    	if (result == null || result.trim().length() == 0)
    	{
	    	String defaultMechanism = ConfigService.getConfigLookup().lookupString(APPLICATION_CONTENTXFER_DEFAULT_MECHANISM,
						                                     	Context.getSessionContext());
	    	// Never returns null, so callers may test length directly.
	    	result = (defaultMechanism == null) ? "" : defaultMechanism;
    	}
    	return result;
    }
    
    /**
     * Check for <i>ucf</i> enabling.
     * @return true of false
     */
    public boolean isUcfEnabled()
    {
    	String mech = getContentTransferMechanism();
        // Case-sensitive, so "UCF" does not enable it.
        return (mech != null && mech.equals(UCF_MECHANISM)) ? true : false;
    }
    
    /**
     * Create unique directory name to store file.
     * 
     * @return directory name
     */
    private String getUniqueDirName()
    {
        String uid = new UID().toString();
        int len = uid.length();
        StringBuffer result = new StringBuffer(len + 10);
        for (int i = 0; i < len; i++)
        {
            char ch = uid.charAt(i);
            // Keeps ASCII letters and digits as they are; every other character, such as the
            // colons and minus signs in a UID, is replaced with its unsigned value in radix 2^5,
            // so the name stays portable on file systems.
            if (ch < 128 && Character.isLetterOrDigit(ch))
            {
                result.append(ch);
            }
            else
            {
                result.append(StringUtil.toUnsignedString(ch, 5));
            }
        }
        return result.toString();
    }
    
    /**
     * Returns the configured server content location.
     *
     * @return configured server content location.
     */
    protected File getConfiguredServerContentLocation()
    {
    	// Chosen by the server's OS name, unlike the user location, which depends on the client's
    	// platform.
    	String mech = isWindowsPlatform() 
				        ? "application.contentxfer.server.contentlocationwindows"
				        : "application.contentxfer.server.contentlocationunix";
    	String loc =  ConfigService.getConfigLookup().lookupString(mech, Context.getSessionContext());
    	
        if (loc == null || loc.length() == 0)
            throw new RuntimeException("Content location not configured");
        File file = new File(loc);
        // An existing file at that path is rejected; an existing directory is used as it is.
        if (file.exists())
        {
            if ( file.isFile() )
                throw new RuntimeException("Configured location must be a directory: " + file);
        }
        else
        {
            if (!file.mkdirs())
                throw new RuntimeException("Configure content location could not be created");
        }
        return file;
    }

    /**
     * Check the debug flag in the configuration.
     * @return true or false
     */
    private boolean isDebug()
    {
    	String debug = ConfigService.getConfigLookup().lookupString("application.contentxfer.server.debug", Context.getSessionContext());
        // Anything other than "true", ignoring case, including an unset value, means not in debug
        // mode.
        return Boolean.valueOf(debug).booleanValue();
    }
    
    /**
     * Determines if the file system is based on Windows platform.
     * 
     * @return true if the file system is based on Windows platform. Otherwise returns false.
     */
    private boolean isWindowsPlatform()
    {
        String osname = null; // an unknown OS name is treated as non-Windows
        if ((osname = System.getProperty("os.name")) != null) 
        {
	        // Any OS name containing "windows", in any case, counts as Windows.
	        return osname.toLowerCase().indexOf("windows") != -1;
        }
        return false;
    }
    
    private static String getHostName()
    {
        // Runs privileged so a security manager does not block the local host lookup.
        String result = (String) AccessController.doPrivileged(new PrivilegedAction()
        {
          public Object run()
          {
              String hostname = "";
              try
              {
                  InetAddress inet = InetAddress.getLocalHost();
                  hostname = inet.getHostName();
              }
              catch (UnknownHostException e)
              {
                  // An unresolvable host still yields a usable prefix for the temp name.
                  hostname = "0.0.0.0";
              }
              return hostname;
          }
          });    
        
        return result;
    }


}  // end of class
