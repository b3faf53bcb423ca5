package com.seldevia.web.test;

import com.seldevia.web.common.CookieJar;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to make sure that a testcase will not be affected by the preferences
 * changed by a previous testcase: preference store, cookie store and custom preferences.
 * 
 * The lifecycle:
 * 
 * 1. onSetUp():
 *  nothing is done.
 * 
 * 2. Preference changes:
 *  * Cached the old value for each revised preference but just once, no matter how many times this preference is modified 
 *    before the testcase is torn down.  
 *  * Cached the new value for each revised Custom Preference; later changes only update this new value. 
 * 
 * 3. onTearDown() of an autonomous testcase:
 *  - reset the revised custom preferences back with the corresponding original values.
 *  - remove the temporary cookies and notify all registered listeners.
 *  - reset the revised preferences back with the corresponding original values and notify all registered listeners.
 */
public class PreferenceRestorer implements Lifecycle.ITestCaseListener, Lifecycle.ITestSuiteListener
{
    private boolean m_initStorage = false; /* use to encapsulate lazy loading for store retrieval */
    private boolean m_bIsRestoring = false; /* ignore any changes while the preferences are being restored */
    
    private IPreferenceStore m_preferenceStore = null;
    private CookieJar m_cookieJar = null;
    private Map<String, CustomStore> m_customPreferences = new HashMap<String, CustomStore>();
    
    private Set<String> m_tempPreferences = new HashSet<String>();
    
    /* the original values of the preferences modified by this testcase */
    private Map<String, String> m_oldPreferences = new HashMap<String, String>();
    
    private Set<IListener> m_restoreListeners = new HashSet<IListener>();
    
    private static final String EMPTY_VALUE = "";
    private static final String PREFERENCE_RESTORER = "TestPreferenceRestorer";
    
    /**
     * One restorer per client session; a new one is created when the attribute is missing or its
     * wrapper no longer holds an object.
     */
    public static synchronized PreferenceRestorer getInstance()
    {
        PreferenceRestorer r = null;
        TransientObjectWrapper w = (TransientObjectWrapper)ClientSessionState.getAttribute(PREFERENCE_RESTORER);
        if (w == null || (r = (PreferenceRestorer)w.get()) == null)
        {
            r = new PreferenceRestorer();
            ClientSessionState.setAttribute(PREFERENCE_RESTORER, new TransientObjectWrapper(r));
        }
        return r;
    }
    
    static synchronized Object getArchive()
    {
        return getInstance();
    }
    
    public static Object getArchive(TestStepRecorder.Friend friend)
    {
        assertFriend(friend);
        return getArchive();
    }
    
    /**
     * Replaces the session's restorer with an archived one; anything that is not a
     * PreferenceRestorer is rejected.
     */
    static synchronized void restoreArchive(Object restorer)
    {
        if (restorer instanceof PreferenceRestorer)
        {
            ClientSessionState.setAttribute(PREFERENCE_RESTORER, new TransientObjectWrapper(restorer));
        }
        else
        {
            throw new IllegalStateException("PreferenceRestorer.restore can't restore with the specified archive");
        }
    }
    
    public static void restoreArchive(Object restorer, TestStepRecorder.Friend friend)
    {
        assertFriend(friend);
        restoreArchive(restorer);
    }
    
    /**
     * Only a non-null Friend token can call the public archive methods; the check is on null, not
     * on the caller's class.
     */
    private static void assertFriend(TestStepRecorder.Friend friend)
    {
        if (friend == null)
        {
            throw new IllegalArgumentException("Only TestStepRecorder.Friend is allowed here"); 
        }
    }
    
    private PreferenceRestorer()
    {
    }
    
    /* see ITestCaseListener/ITestSuiteListener */
    void initLifecycleListener(Lifecycle.Manager manager)
    {
        manager.registerTestCaseListener(this);
        manager.registerTestSuiteListener(this);
    }
    
    public synchronized void setTemporaryPreference(String name, String newValue)
    {
        // The first call for a name records it; later calls for the same name, or calls during a
        // restore, are ignored.
        if (!m_bIsRestoring && !m_tempPreferences.contains(name))
        {
            initStorage();
            
            m_tempPreferences.add(name);
            
            if (Trace.TESTCASE || Trace.TESTRECORDER)
            {
                Trace.println("setTemporaryPreference: name= " + name + ", value=" + newValue);
            }
        }
    }
    
    public synchronized void removeTemporaryPreference(String name)
    {
        if (!m_bIsRestoring && m_tempPreferences.contains(name))
        {
            m_tempPreferences.remove(name);
            
            if (Trace.TESTCASE || Trace.TESTRECORDER)
            {
                Trace.println("removeTemporaryPreference: name= " + name);
            }
        }
    }
    
    public synchronized void setPreference(String name, String newValue)
    {
        // Only the first change of a name captures the store's value, so teardown restores what
        // existed before the testcase, not an intermediate value.
        if (!m_bIsRestoring && !m_oldPreferences.containsKey(name))
        {
            initStorage();
            
            String oldValue = m_preferenceStore.readString(name);
            // A missing preference is recorded as the empty string, so on teardown it is written
            // back as "" rather than removed.
            if (oldValue == null)
            {
                oldValue = EMPTY_VALUE;
            }
            
            /* only the first original value of a preference is kept */
            m_oldPreferences.put(name, oldValue);
            
            if (Trace.TESTCASE || Trace.TESTRECORDER)
            {
                Trace.println("setPreference: name= " + name + ", new value=" + newValue + ", old value=" + oldValue);
            }
        }
    }
    
    public synchronized void setCustomPreference(String name, ICustomHandler handler, ICustomValue oldValue, ICustomValue newValue)
    {    	
    	if (m_bIsRestoring)
        {
    		return;
        }
    	
    	// The first call fixes the handler and old value; later calls only replace the new value.
    	if (!m_customPreferences.containsKey(name))
        {
    		/* put a CustomStore instance which has the values for both restoring and updating */
    		m_customPreferences.put(name, new CustomStore(handler, oldValue, newValue));
    		
    		if (Trace.TESTCASE || Trace.TESTRECORDER)
            {
                // newValue and oldValue must be non-null here, or tracing throws.
                Trace.println("setCustomPreference: name= " + name + ", new value=" + newValue.asString() + ", old value=" + oldValue.asString());
            }
        }
    	else
        {
    		/* just update the original CustomStore's new value */
    		m_customPreferences.get(name).m_newValue = newValue;
        }      	
    }
    
    public synchronized void clearTemporaryPreference()
    {
    	try
        {
    		// The flag suppresses tracking of changes made while clearing, and finally resets it
    		// even if a listener throws.
    		m_bIsRestoring = true;
    		_clearTemporaryPreference();
        }
        finally
        {
        	m_bIsRestoring = false;
        }
    }
    
    public synchronized void registerListener(IListener listener)
    {
        m_restoreListeners.add(listener);
        if (Trace.TESTCASE || Trace.TESTRECORDER)
        {
            Trace.println("registerListener: " + listener.getClass().getName());
        }
    }
    
    public synchronized void unRegisterListener(IListener listener)
    {
        m_restoreListeners.remove(listener);
        if (Trace.TESTCASE || Trace.TESTRECORDER)
        {
            Trace.println("unRegisterListener: " + listener.getClass().getName());
        }
    }
    
    /* see ITestCaseListener */
    public synchronized void onSetUp(TestCaseMediator mediator)
    {    	
    	/* 
    	 * nothing to do : all the reseting will be done on the onTearDown
    	 */
    }
    
    /* see ITestCaseListener */
    public synchronized void onTearDown(TestCaseMediator mediator)
    {    	
    	// Only autonomous testcases trigger restoring; other mediators keep the tracked changes
    	// for a later teardown.
    	if (mediator instanceof IAutonomous)
        {
    		onTearDownAutonomousTestEntity((IAutonomous)mediator);
        }    	
    }
    
    /* see ITestSuiteListener */
    public synchronized void onSetUp(TestSuiteMediator mediator)
    {    	
        /* 
         * nothing to do : all the reseting will be done on the onTearDown
         */    
    }
    
    /* see ITestSuiteListener */
    public synchronized void onTearDown(TestSuiteMediator mediator)
    {    	
    	if (mediator instanceof IAutonomous)
        {
    		onTearDownAutonomousTestEntity((IAutonomous)mediator);
        }    	
    }
    
    private void onTearDownAutonomousTestEntity(IAutonomous testEntity)
    {
    	/* only entities running as a testcase are restored */
        if (!testEntity.asTestCase())
        {
            return;
        }
	    
	    if (Trace.TESTCASE || Trace.TESTRECORDER)
	    {
	    	if (testEntity instanceof TestSuiteMediator)
	        {	    		
	    		Trace.println("onTearDown autonomous compound testcase: " + ((TestSuiteMediator)testEntity).getTestSuite().getName());
	        }
	    	else if (testEntity instanceof TestCaseMediator)
	        {	    		
	    		Trace.println("onTearDown autonomous testcase: " + ((TestCaseMediator)testEntity).traceTestCase());
	        }
	    }
	    
    	try
        {
    		// The order is custom, then temporary cookies, then permanent preferences. Everything
    		// is restored before any error is thrown, so a failing testcase still leaves original
    		// values.
    		m_bIsRestoring = true;
    		
    		StringBuffer customBuffer = new StringBuffer();
    		
    		/* 
    		 * reset the custom preferences with the original values which were specified  
    		 * when they were first set.
    		 */
    		restoreCustomPreference(customBuffer);
    		
    		/*
    		 * clear the temporary preferences from the cookie store and cascade this 
    		 * change to all the interested participants
    		 */
    		_clearTemporaryPreference();
    		
    		/*
    		 * restore the permanent preferences tracked by this class to their original 
    		 * values and cascade this change to the interested participants.
    		 */
    		restorePermanentPreference();
    		
    		/*
    		 * throw TestCaseError when custom preferences differed from their original values. 
    		 * All the original values have been restored despite the errors though.
    		 */
    		if (customBuffer.length() > 0)
            {
                // The error lists every custom preference whose last value differed from its
                // original value.
                StringBuffer failure = new StringBuffer("Testcase failed to reset preferences back to original values:");
                failure.append(customBuffer);
                failure.append("\n   Note that the system will re-initialize preferences with the original values");
                throw new TestCaseError(failure.toString());
            }
        }
        finally
        {
	    	m_bIsRestoring = false;
        }
    }
    
    /* clear the temporary cookies used by the last testcase */
    private void _clearTemporaryPreference()
    {
        /* the temporary preferences are kept as cookies */
        if (!m_tempPreferences.isEmpty())
        {
            // m_cookieJar is set by initStorage, which setTemporaryPreference always runs before
            // adding a name, so it is non-null when the set is non-empty.
            for (String name : m_tempPreferences)
            {
                m_cookieJar.removeCookie(name);
                
                if (Trace.TESTCASE || Trace.TESTRECORDER)
                {
                    Trace.println("clearTemporaryPreference: name= " + name);
                }
            }
            
            m_tempPreferences.clear();
        }
        
        // Listeners are notified even when no temporary preference was tracked.
        for (IListener listener : m_restoreListeners)
        {
            if (Trace.TESTCASE || Trace.TESTRECORDER)
            {
                Trace.println("clearTemporaryPreference: notify restorer: " + listener.getClass().getName());
            }
            
            listener.restoreTemporary();
        }
    }
    
    /* reset the permanent preferences back to the values which were stored before they were modified */
    private void restorePermanentPreference()
    {        	
        if (!m_oldPreferences.isEmpty())
        {
        	/* reset the preferences that were revised by the last testcase */
            for (String name : m_oldPreferences.keySet())
            {
                // Missing values are compared as "", matching how the old value was recorded, so
                // an unchanged missing preference is not rewritten.
                String currentValue = m_preferenceStore.readString(name);
                if (currentValue == null)
                {
                    currentValue = EMPTY_VALUE;
                }
                
                String resetValue = m_oldPreferences.get(name);
                
                /* only rewrite the preference when its value has been changed */
                if (!currentValue.equals(resetValue))
                {
                	m_preferenceStore.writeString(name, resetValue);
                	
                	if (Trace.TESTCASE || Trace.TESTRECORDER)
                    {
                        Trace.println("resetPermanentPreference: name= " + name + ", current value= " + currentValue + ", reset value= " + resetValue);
                    }
                }
            }
            
            m_oldPreferences.clear();
        }
        
        // Listeners are always notified, even when nothing was tracked.
        for (IListener listener : m_restoreListeners)
        {
            if (Trace.TESTCASE || Trace.TESTRECORDER)
            {
                Trace.println("resetPermanentPreference: notify restorer: " + listener.getClass().getName());
            }
            
            listener.restore();
        }
    }
    
    /* restore the custom preferences back to the values which were stored when they were first set */
    private void restoreCustomPreference(StringBuffer failure)
    {    	
    	if (m_customPreferences.isEmpty())
        {
    		return;
        }
		
		for(String name : m_customPreferences.keySet())
        {
    		/* reset the preferences that were revised by the last testcase */
			CustomStore custom = m_customPreferences.get(name);
			
			// A custom preference whose new value equals its old value is not restored and is not
			// reported.
			if(!custom.m_handler.equals(custom.m_oldValue, custom.m_newValue))
            {
				if (failure != null)
                {
                    failure.append("\n   name = ")
                           .append(name)
                           .append(", current value = ")
                           .append(custom.m_newValue.asString())
                           .append(", original value = ")
                           .append(custom.m_oldValue.asString());
                }
                
                custom.m_handler.restore(custom.m_oldValue);
                
                if ((Trace.TESTCASE || Trace.TESTRECORDER) && failure != null)
                {
                    Trace.println("*** (unexpected) restoreCustomPreference: name= " + name + ", value= " + custom.m_oldValue.asString());
                }
            }
        }
        
        // The map is cleared after restoring, so each teardown starts tracking afresh.
        m_customPreferences.clear();
    }
    
    /* cache the preference store and cookie store in memory */
    private void initStorage()
    {
        // The stores are fetched once per restorer and kept for its lifetime.
        if (!m_initStorage)
        {
            m_initStorage = true;
            m_preferenceStore = PreferenceService.getPreferenceStore();
            m_cookieJar = CookieManager.getCookieJar();
        }
    }
    
    /* 
     * helper class to hold the custom preference values and handlers in memory; 
     * used to auto-restore preferences back to their original values.  
     */
    private static class CustomStore
    {
    	ICustomHandler m_handler = null;
    	ICustomValue m_oldValue = null;
    	ICustomValue m_newValue = null;
    	
    	CustomStore(ICustomHandler handler, ICustomValue oldValue, ICustomValue newValue)
        {
            m_handler = handler;
            m_oldValue = oldValue;
            m_newValue = newValue;
        }
    }
    
    public interface ICustomValue
    {
    	/**
    	 * used to seralize object to string.
    	 * @return asString
    	 */
    	String asString();
    }
    
    public static final class StringValue implements ICustomValue
    {
    	private String m_value;
    	
    	/**
    	 * @return true if two passed-in values are equivalent.
    	 */
    	public static boolean equals(ICustomValue oldValue, ICustomValue newValue)
        {
    		// Mixed or non-string types are never equal.
    		if (oldValue instanceof StringValue && newValue instanceof StringValue)
            {
    			return oldValue.asString().equals(newValue.asString());
            }
    		
    		return false;
        }
    	
    	public StringValue(String value)
    	{
    		m_value = value;
    		
    		// A null value is stored as "", so new StringValue(null) equals new StringValue("").
    		if(m_value == null)
            {
    			m_value = "";
            }
    	}

		/* see ICustomValue */
		public String asString()
		{
			return m_value;
		}
		
		public String getValue()
		{
			return m_value;
		}
    }
    
    public static final class BooleanValue implements ICustomValue
    {
    	private boolean m_value;
    	
    	public boolean getValue()
    	{
    		return m_value;
    	}
    	
    	/**
    	 * @return true if two passed-in values are equivalent.
    	 */
    	public static boolean equals(ICustomValue oldValue, ICustomValue newValue)
    	{
    		if (oldValue instanceof BooleanValue && newValue instanceof BooleanValue)
    		{
                return ((BooleanValue)oldValue).m_value == ((BooleanValue)newValue).m_value;
    		}
    		
    		return false;
    	}
    	
    	public BooleanValue(boolean value)
    	{
    		m_value = value;
    	}

		/* see ICustomValue */
		public String asString()
		{
			return Boolean.toString(m_value);
		}
    }
    
    public interface ICustomHandler
    {
    	/**
    	 * This method is used to reinstate the values that were saved when the custom preferences 
    	 * were first set.
    	 * <p>
    	 * Implementation of this method should not throw any run-time exception as this will leave the 
    	 * harness in an unstable state. Perhaps log the error and swallow the exception.
    	 * <p>
    	 * @param values
    	 *      original values of the custom preferences.
    	 */
    	void restore(ICustomValue values);
    	
    	/**
    	 * @return
    	 *      true if the old value which is for restoring and the new value which is for updating are the same.
    	 */
    	boolean equals(ICustomValue oldValue, ICustomValue newValue);
    }
    
    public static class BasicPreferenceHandler implements ICustomHandler
    {
    	private String m_name;
    	
    	public BasicPreferenceHandler(String name)
    	{
    		m_name = name;
    	}
    	
    	/* see ICustomHandler */
    	public void restore(ICustomValue values) 
    	{
    		// Value types other than StringValue and BooleanValue are silently ignored on restore.
    		if (values instanceof StringValue)
    		{
        	    PreferenceService.getPreferenceStore().writeString(m_name, values.asString());
    		}
    		else if (values instanceof BooleanValue)
    		{
    		    PreferenceService.getPreferenceStore().writeBoolean(m_name, ((BooleanValue)values).m_value);
    		}
    	}
    	
    	/**
    	 * Compares string values and boolean values.
    	 */
    	public boolean equals(ICustomValue oldValue, ICustomValue newValue)
    	{
    		// Unequal kinds compare unequal, so mixed values are always restored and reported.
    		if (oldValue instanceof StringValue && newValue instanceof StringValue)
    		{
    			return StringValue.equals(oldValue, newValue);
    		}
    		else if (oldValue instanceof BooleanValue && newValue instanceof BooleanValue)
    		{
    			return BooleanValue.equals(oldValue, newValue);
    		}
    		else
            {
    			return false;
            }
    	}
    	
    	public String getName()
    	{
    		return m_name;
    	}
    }
    
    public interface IListener
    {
        /* restore the permanent preferences */
        void restore();
        
        /* clear the temporary preferences */
        void restoreTemporary();
    }       
}
