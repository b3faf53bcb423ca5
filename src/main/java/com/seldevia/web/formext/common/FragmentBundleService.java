package com.seldevia.web.formext.common;

import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IConfigRefreshListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.ServletContext;
import javax.servlet.jsp.PageContext;

/**
 * Provides access to fragments.
 * 
 * The resolved fragment paths are cached by the service, and the default fragment bundle structure is cached
 * in the {@link com.seldevia.web.common.SessionState SessionState}.  If a {@link com.seldevia.web.formext.config.ConfigService ConfigService} refresh occurs, both caches are invalidated.
 * 
 **/
public final class FragmentBundleService implements IConfigRefreshListener
   {
   //---------------------------------------------------------------------------
   // Private Constants
   //---------------------------------------------------------------------------
   
   /** Location of the fragment bundles configuration.  */
   private static final String FRAGMENT_BUNDLES = "application.fragmentbundles";

   /** Attribute name of a fragment bundles subelement.  */
   private static final String FRAGMENT_BUNDLE = "fragmentbundle";
   
   /** Attribute name of a fragment bundles subelement.  */
   private static final String BUNDLE_NAME = "name";
   
   /** Attribute name of a fragment bundles subelement.  */
   private static final String BUNDLE_FOLDER = "folder";
   
   /** Attribute name of a fragment bundles subelement.  */
   private static final String BASE_BUNDLE = "base-fragmentbundle";
   
   /** Attribute name of a fragment bundles subelement.
    * It defines the name of the default fragment bundle; it is also the session attribute holding that bundle.
    */
   private static final String DEFAULT_BUNDLE = "default-fragmentbundle";
   
   /** Session attribute name of the flag used to verify the validity of the default fragment bundle cache.
    */
   private static final String DEFAULT_BUNDLE_VALIDITY_FLAG = "default-fragmentbundle-flag";
   
   /** Base bundle subfolder of fragment bundles. */
   private static final String FRAGMENT_BUNDLE_FOLDER = "fragments";

   
   //--------------------------------------------------------------------------------
   // Private Data Members
   //--------------------------------------------------------------------------------
   
   /** Map of all fragment locators to paths for a particular fragment bundle.  */
   private Map m_mapFragmentPathsByBundle = new HashMap(17, 1);

   /** Instance of the fragment bundle service, a singleton. */
   private static FragmentBundleService s_service = null;
   
   /** Indicates whether the cache in the user session is valid. */
   private static ValidityFlag s_validityFlagHolder = null;
   
   //--------------------------------------------------------------------------------
   // Constructors
   //--------------------------------------------------------------------------------
   
   /**
    * Get an instance of the FragmentBundleService.
    * @return FragmentBundleService
    */
   public static synchronized FragmentBundleService getInstance()
      {
      // The instance is created and registered as a refresh listener only once, so later
      // ConfigService refreshes reach this single cache.
      if (s_service == null)
      	{
         s_service = new FragmentBundleService();
         ConfigService.addRefreshListener(s_service);
      	}

      return s_service;
      }
      
   /**
    * Constructor.
    */
   private FragmentBundleService()
      {
      // Starting from a cleared state also drops any validity flag left by an earlier instance, so
      // sessions built against it rebuild their bundle chain.
      refresh();
      }
      
   /**
    * Called immediately after a refresh has been sucessully performed on the ConfigService.
    */
   public void onPostRefresh()
      {
      refresh();   
      }
      
   /**
    * Clear any cached data.  This must be called after ConfigService returns
    * an element to which this service has made a reference.
    */
   public synchronized void refresh()
      {
      if (Trace.FRAGMENTBUNDLESERVICE)
      	Trace.println("Refresh fragment bundle cache");

      // Clear the path cache.  It will automatically be recreated as needed.
      m_mapFragmentPathsByBundle.clear();
      
      // Invalidate the versioning mechanism for the fragment bundle structure cache.
      if (s_validityFlagHolder != null)
      	{
         // Sessions keep a reference to this same flag object, so flipping it tells every session
         // at once that its cached bundle chain is stale; nulling the holder makes the next
         // rebuild get a fresh flag.
         s_validityFlagHolder.invalidate();
         s_validityFlagHolder = null;
      	}
      }

  
   //--------------------------------------------------------------------------------
   // Public Methods
   //--------------------------------------------------------------------------------
   
   /**
    * Resolve a fragment locator to a full path.
    * @param strLocator String
    * @param pageContext PageContext
    * @param bAllowInvalidLocators boolean
    * @return String
    */
   public String getFragmentPath(String strLocator, PageContext pageContext, boolean bAllowInvalidLocators)
   	{
   	return getFragmentPath(strLocator, pageContext.getServletContext(), bAllowInvalidLocators);
   	}
   	
   	
   /**
    * Resolve a fragment locator to a full path.
    * 
    * Locators beginning with "/" are already relative to the web application directory and are checked against the servlet context.
    * Other locators are searched under the "fragments" folder of the default bundle, then of its base bundles.
    * Resolved paths are cached per default bundle.
    * 
    * @param strLocator String
    * @param servletContext ServletContext
    * @param bAllowInvalidLocators boolean
    * @return String
    */
   public synchronized String getFragmentPath(String strLocator, ServletContext servletContext, boolean bAllowInvalidLocators)
      {
  		if (strLocator == null)
  			throw new IllegalArgumentException("strLocator can't be null");

  		String strPath = null;
  		Bundle bundle = null;
  		String strKey = null;

      // Search for a converted version of the fragment path.
  		// At the first level the paths are associated with the string
  		// defining the path, rather than Fragment objects.
   	bundle = getDefaultBundle();
		StringBuffer  strbufKey = new StringBuffer(128);
   	// The key joins the whole inheritance chain with the locator, e.g. bundle "a" with base "b"
   	// and locator "x.jsp" gives "a.b:x.jsp", so a refresh that changes the chain never reuses old
   	// paths.
   	strbufKey.append(bundle.getLongName()).append(':').append(strLocator);
   	strKey = strbufKey.toString();      
   
  		// containsKey is used rather than a null check on get because a null path is cached too,
  		// so a locator that failed once is not searched again until refresh.
  		if (m_mapFragmentPathsByBundle.containsKey(strKey))
  			{
  			strPath = (String)m_mapFragmentPathsByBundle.get(strKey);
  			}
  		else
  			{
  			// An empty locator falls through to the bundle search rather than the servlet context.
  			if ((strLocator.length() > 0) && (strLocator.charAt(0) == '/'))
  				{
  				strPath = getFragmentPathFromServletContext(strLocator, servletContext);
  				
  				if (strPath == null)
  					{
  					if (Trace.FRAGMENTBUNDLESERVICE)
  						Trace.println("Fragment: " + strLocator + " not found in servlet context");
  					
  					// If the fragment was not found then use it literally anyway.
  					// This allows the locator to be a link.
  					if (bAllowInvalidLocators)
  						{
  						// With bAllowInvalidLocators false the method returns null here, and that
  						// null is still cached below.
  						strPath = strLocator;
  						}
  					}
  				}
  			else
  				{
   			// Default bundle first, then each base in turn; the first match wins.
   			strPath = getFragmentPathFromBundle(bundle, strLocator);
	  			
	  			if (strPath == null)
	  				{
	               if (Trace.FRAGMENTBUNDLESERVICE)
	  					Trace.println("Fragment: " + strLocator + " for bundle: " + bundle.getLongName() + " not found");
	  				
		  			// Return the generic (non existent) path under the "_unknown_" subfolder of the "fragments" folder.
		  			if (bAllowInvalidLocators)
	  					strPath = "/" + FRAGMENT_BUNDLE_FOLDER + "/" + "_unknown_" + "/" + strLocator;
	  				}
  				}

  			// Cache the converted value.
  			m_mapFragmentPathsByBundle.put(strKey, strPath);
  			
        	if (Trace.FRAGMENTBUNDLESERVICE)
				Trace.println("Fragment: " + strLocator + " for bundle: " + bundle.getLongName() + " => " + strPath);
  			}
  			
      return strPath;
      }   
      

	private Bundle getDefaultBundle()
	{
		// The configuration may have been refreshed since the moment the default bundle was stored in the HttpSession.
		ValidityFlag validityFlag = (ValidityFlag) SessionState.getAttribute(DEFAULT_BUNDLE_VALIDITY_FLAG);
		// A session with no flag yet skips this check and simply builds its chain below.
		if (validityFlag != null && !validityFlag.isValid())
		{
			if (Trace.FRAGMENTBUNDLESERVICE)
				Trace.println("Cache of fragment bundle structure for the user is no longer valid; refresh cache");

			// Cleanup the invalidated bundle structure.
			SessionState.setAttribute(DEFAULT_BUNDLE, null);
		}

		// The default bundle, linked to its chain of base bundles, is cached in the session.
		Bundle topBundle = (Bundle) SessionState.getAttribute(DEFAULT_BUNDLE);
		if (topBundle == null)
		{
			// The flag is taken before the configuration is read, so a refresh during the build
			// invalidates this flag too and the chain is rebuilt on the next call.
			ValidityFlag newValidityFlag = getValidityFlag();
			
			// Retrieve the default bundle name
		  	String defaultBundleName = null;
   			IConfigLookup configLookup = ConfigService.getConfigLookup();
			defaultBundleName = configLookup.lookupString(FRAGMENT_BUNDLES + "." + DEFAULT_BUNDLE, new Context());
			if (defaultBundleName == null)
			{
				// A missing default bundle name is a configuration error; every later resolution
				// depends on it.
				throw new NoSuchElementException("Fail to retrieve the value of " + FRAGMENT_BUNDLES + "." + DEFAULT_BUNDLE);
			}

			// Collect all the fragment bundle settings into maps indexed by their names.
			Map baseBundlesMap = new HashMap();
			Map foldersBundlesMap = new HashMap();

			IConfigElement fbundlesElement = configLookup.lookupElement(FRAGMENT_BUNDLES, new Context());
			for (Iterator i = fbundlesElement.getChildElements(FRAGMENT_BUNDLE); i.hasNext();)
			{
				IConfigElement subElement = (IConfigElement)i.next();

		 		String fbName = null;
		 		String fbFolder = null;
		 		String baseBundle = null;
		  	
		  		IConfigElement childElement = subElement.getChildElement(BUNDLE_NAME);
		  		if (childElement != null)
		 			fbName = childElement.getValue();
		 	  	
		 		// Bundles are keyed by name, so an unnamed bundle cannot be linked into any chain.
		 		if (fbName == null || fbName.length() == 0)
		 			throw new IllegalStateException("Fragment bundle must have a name: " + subElement.toString());
			  	
				childElement = subElement.getChildElement(BUNDLE_FOLDER);
				if (childElement != null)
					fbFolder = childElement.getValue();
			
				childElement = subElement.getChildElement(BASE_BUNDLE);
				if (childElement != null)
					baseBundle = childElement.getValue();
			
				// A later bundle with the same name replaces the earlier entry in both maps.
				baseBundlesMap.put(fbName, baseBundle);
				foldersBundlesMap.put(fbName, fbFolder);
				if (Trace.FRAGMENTBUNDLESERVICE)
					Trace.println("found fragment bundle \'" + fbName +"\' with base bundle '" + baseBundle + "'");
			}

			// Now resolve the default bundle by folding its inheritance chain.
			String bundleName = defaultBundleName;
			String bundleFolder = (String)foldersBundlesMap.get(bundleName);
			Bundle bundle = null;
			// Each pass creates the next bundle and links it as the base of the one before, so the
			// first one created is the top of the chain. A base naming an unknown bundle still
			// gets a link with a null folder, and the loop stops after it. A cycle in base names
			// never ends this loop.
			do
			{
				Bundle previousBundle = bundle;
				bundle = new Bundle(bundleName, bundleFolder, null);
				if (previousBundle != null)
					previousBundle.setBase(bundle);
				else
					topBundle = bundle;

				bundleName = (String)baseBundlesMap.get(bundle.getName());
				bundleFolder = (String)foldersBundlesMap.get(bundleName);
			}
			while (bundleName != null);
			
			// The chain is stored before the flag; both are needed, since a chain with no flag is
			// never checked for staleness.
			SessionState.setAttribute(DEFAULT_BUNDLE, topBundle);
			SessionState.setAttribute(DEFAULT_BUNDLE_VALIDITY_FLAG, newValidityFlag);
		}
		return topBundle;
	}
	   
   /**
    * Resolve a fragment locator to a full path using the designated bundle,
    * then its base bundles recursively.
    * @param bundle Bundle
    * @param strLocator String
    * @return String
    */
   private String getFragmentPathFromBundle(Bundle bundle, String strLocator)
   	{
      StringBuffer  strbufName      = new StringBuffer(128);
      String       strPath         = null;

		String strFBFolder = bundle.getFolder();
  		// An empty or missing folder means the file is looked up directly under "fragments/", e.g.
  		// "fragments/x.jsp" instead of "fragments/f/x.jsp".
  		if (strFBFolder != null && strFBFolder.length() != 0)
	   		strFBFolder += '/';
	  	else
	  		{
	   		strFBFolder = "";
	  		}
   	
      // Common folder used in fragment bundles.
      strbufName.append(FRAGMENT_BUNDLE_FOLDER).append('/').append(strFBFolder);
      strbufName.append(strLocator);

      strPath = ResourceFileUtil.findFile(strbufName.toString(), false);

      // If not found in the designated bundle, then check base bundle.
      if (strPath == null)
         {
         Bundle baseBundle  = bundle.getBase();

         if (baseBundle != null)
         	{
            // Lookup in base bundles recursively
            strPath = getFragmentPathFromBundle(baseBundle, strLocator);
         	}
         }

      return strPath;
   	}
   

   private String getFragmentPathFromServletContext(String strLocator, ServletContext servletContext)
   	{
	   String strPath = null;
   	try
			{
			// Opening the resource only tests that it exists; the stream is closed straight away.
			InputStream stream = servletContext.getResourceAsStream(strLocator);
			
			// If the resource exists, then this path is ok.
			if (stream != null)
				{
				stream.close();
				strPath = strLocator;
				}
			}
   	catch (IOException except)
   		{
   		// If we could not open the stream, then this path does not exists.
   		strPath = null;
   		}
   	
   	return strPath;
   	}

	/**
	 * Synchronized with refresh so that a request cannot get a flag that a concurrent refresh is
	 * about to drop.
	 */
	private synchronized ValidityFlag getValidityFlag()
	{
		if (s_validityFlagHolder == null)
		{
			s_validityFlagHolder = new ValidityFlag();
		}
		return s_validityFlagHolder;
	}
   
   //--------------------------------------------------------------------------------
   // Private Classes
   //--------------------------------------------------------------------------------
	
   /**
    * Structure grouping the elements of a Fragment Bundle
    *
    *
    **/  
	private static class Bundle
	implements Serializable
	{
	   String m_name;
	   String m_folder;
	   Bundle m_base;
	   
	   Bundle(String name, String fbFolder, Bundle baseBundle)
	   	{
		   m_name = null;
		   m_folder = null;
		   m_base = null;
		   
			m_name = name;
			m_folder = fbFolder;
			m_base = baseBundle;
	   	}
		
		String getLongName()
			{
			// The long name lists this bundle and every base, dot separated, and serves as the
			// path-cache key prefix.
			StringBuffer sb = new StringBuffer(m_name);
			for (Bundle baseBundle = m_base;
				baseBundle != null;
				baseBundle = baseBundle.m_base)
				sb.append("." + baseBundle.m_name);
			return sb.toString();
			}

		/**
		 * @return Returns the m_name.
		 */
		String getName()
			{
			return m_name;
			}
		/**
		 * @return Returns the m_folder.
		 */
		String getFolder()
			{
			return m_folder;
			}
		/**
		 * @return Returns the m_base.
		 */
		Bundle getBase()
			{
			return m_base;
			}
		/**
		 * @param base The m_base to set.
		 */
		void setBase(Bundle base)
			{
			m_base = base;
			}
	}
	
	/**
	 * A single shared instance is stored in every session that built its chain after the last
	 * refresh; serializable because it lives in the session.
	 */
	private static class ValidityFlag
	implements Serializable
	{
		boolean m_valid = true;
		
		void invalidate()
			{
			m_valid = false;
			}
		boolean isValid()
			{
			return m_valid;
			}
	}
   }
