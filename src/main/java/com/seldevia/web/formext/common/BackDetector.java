package com.seldevia.web.formext.common;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.IComponentNavigationHook;
import com.seldevia.web.formext.config.Context;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This component is a general utility that will nest a specified component in such a
 * way that it can detect whether the user presses the Back button. Since the Browser
 * client does not have events to detect Back presses, this component implements
 * sensors. This component can be used in many ways, but it is mainly useful for
 * detecting a need for page re-initialization after the user presses the Back button
 * of his web browser.
 * 
 * @ingroup common
 */
public class BackDetector extends Component
{
    /**
     *  Nests another component, detecting when the user presses the Back button.
     *  
     *  @param caller							Component that nests the given component
     *  @param strComponentName					Name of component to nest
     *  @param strStartPage						Name of start page for component
     *  @param arg  							Arguments for component
     *  @param context							Context for component
     *  @param retListener  					Listener to call on return from component
     */
    public static void setComponentNested( Component caller,
										   String strComponentName,
										   String strStartPage,
										   ArgumentList arg,
										   Context context,
										   IReturnListener retListener )
    {
		// [1] hold nested-component info
		IComponentNavigationHook navHook = caller.getNavigationHook();
		// The ticket is only valid within the current HTTP session, because the pending map lives
		// in session state; BackDetector.onInit must run in the same session to find it.
		String ticket = holdComponentNested( strComponentName, strStartPage, arg, context, navHook );

		// [2] nest BackDetector, which will then nest given component by itself
		ArgumentList arg2 = new ArgumentList();
		arg2.add( "ticket", ticket );
		// The caller's navigation hook is cleared so that it does not intercept the nesting of
		// BackDetector itself, and is restored right after. The hook instead travels with the
		// pending entry and is applied only when the target component is nested.
		caller.setNavigationHook( null );
		caller.setComponentNested( "backdetector", arg2, context, retListener );
		caller.setNavigationHook( navHook );
    }

    /**
     *  Checks if the user clicked the Back button whilst viewing nested component.
     *  
     *  @param retArgs  The return arguments of the nested component.
     *	@return <code>true</code> if user clicked Back
     */
    public static boolean clickBackButton( Map retArgs )
    {
	    // A missing key gives null, which compares as not equal, so a normal return (no Back
	    // press) yields false.
	    String backValue = (String) retArgs.get( DETECT_BACK_BUTTON );
	    return TRUE.equals(backValue);
    }
    
    /*
     *  Hold nested-component info until the render phase where the BackDetector detects
     *  whether the page is shown on Back or forwards
     */
    public static String holdComponentNested( String strComponentName,
											  String strStartPage,
											  ArgumentList arg,
											  Context context,
											  IComponentNavigationHook navHook )
    {
		// [1] place into nested-component list
		Map pendingNested = (Map) SessionState.getAttribute( PENDINGS );
		if ( pendingNested == null )
		{
		    // A Hashtable is used because requests in the same session may add or remove tickets
		    // concurrently.
		    pendingNested = new Hashtable();
		    SessionState.setAttribute( PENDINGS, pendingNested );
		}

		// [2] build nested-component datum
		PendingNested pending = new PendingNested(
									strComponentName,
									strStartPage,
									arg,
									context,
									navHook );

		// [3] add datum to list
		String ticket = generateTicket();
		// Each ticket is removed exactly once, in onInit. An entry whose BackDetector is never
		// initialised stays in the session map.
		pendingNested.put( ticket, pending );
		return ticket;
    }

    /**
     *  BackDetector has to be nested rather than jumped, as this component will want
     *  to return to the component that called it.
     */
    public void onInit( ArgumentList args )
    {
		super.onInit( args );

		// Only a nested BackDetector can hand the return values and the back flag to its caller; a
		// jump has no caller to return to.
		if ( !isReturnAllowed() )
		{
		    throw new WrapperRuntimeException(
		    				"'backdetector' component can only be nested (not jumped)",
		    				null	);
		}

		String ticket = (String) args.get( TICKET_ARG );
		// Removing the entry makes the ticket single-use, so a second init with the same ticket
		// fails with the exception below.
		m_pending = removePending( ticket );
		if ( m_pending == null )
		{
		    throw new WrapperRuntimeException(
		    				"Invalid ticket '" + args.get( TICKET_ARG ) + "' parameter to 'backdetector' component",
		    				null 	);
		}
    }

	/**
	 * On return from the original nested component set BackDetector arguments and
	 * end the component
	 */
    public void onReturnFromPending( Form form, Map retArgs )
    {
		// Set before returning so that any later render of this instance does not fire another
		// client event.
		m_taskComplete = true;
		for ( Iterator it = retArgs.entrySet().iterator(); it.hasNext(); )
		{
		    java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
		    setReturnValue( (String) entry.getKey(), entry.getValue() );
		}
		
		setComponentReturn();
    }

    /**
     * First render: turns the sensor on and asks the client to nest the target. A second render of
     * this page can only come from the browser showing it again (Back), so it reports a Back
     * press. After either outcome m_taskComplete stops further events.
     */
    public void onRender()
    {
		super.onRender();
		
		// ensure this method gets executed only once per BackDetector call
		if ( m_taskComplete )
		    return;
    
		// [1] if currently sensing for Back-Button press, fire onDetectBackButton
		//     otherwise, switch the sensor on and nest to component
		//
		// Logic: nesting the pending component causes another page render, but
		//        is only actually shown if user presses 'forwards' (clears
		//        BackDetector from form history)
		if ( m_sensorOn )
		{
		    m_taskComplete = true;

		    // end computing page immediately and fire event onDetectBackButton()
		    setClientEvent( "onDetectBackButton", null );
		}
		else
		{
		    m_sensorOn = true;
		    
		    // end computing page immediately and fire event onNestToPending()
		    setClientEvent( "onNestToPending", null );
		}
    }

	/**
	 * Nest the original component
	 */
    public void onNestToPending( Control control, ArgumentList args )
    {
		// [0] check whether the pending component was already nested
		if ( m_pending == null )
		{
		    // m_pending is cleared after the first nesting, so a repeated nest request just ends
		    // BackDetector instead of nesting the target twice.
		    setComponentReturn();
		}
		else
		{
			// [1] nest specified component (target), detecting Back press, if any
			//     will return to this component (BackDetector)
			Context context = m_pending.m_context;
			// The hook is set only around this nesting call, so that it applies to the target
			// component and not to later navigation of BackDetector.
			setNavigationHook( m_pending.m_navigationHook );
			setComponentNested(
			    m_pending.m_componentName,
			    m_pending.m_startPage,
			    m_pending.m_argList,
			    context,
			    new FormActionReturnListener(
			        this,
			        "onReturnFromPending"	) );
			setNavigationHook( null );
	
			// clear user's nested-component list of this component
			m_pending = null;
		}
    }
    
    /**
     *  Add BackDetector back-press indicator to return parameters and end component
     */
    public void onDetectBackButton( Control control, ArgumentList args )
    {
		setReturnValue( DETECT_BACK_BUTTON, TRUE );
		setComponentReturn();
    }

    /** remove and return the pending nested component held for the ticket.
     */
    private static PendingNested removePending( String ticket )
    {
		Map pendingNested = (Map) SessionState.getAttribute( PENDINGS );
		if ( pendingNested != null )
		{
		    return (PendingNested) pendingNested.remove( ticket );
		}
		return null;
    }

    private static synchronized String generateTicket()
    {
		// Synchronized because the counter is shared by all sessions. Tickets are unique only
		// within this JVM run, since the counter restarts at zero.
		s_uniqueTicket++;
		return "" + s_uniqueTicket;
    }

    // ~ inner classes =======================================================---

    private static class PendingNested
    {
		PendingNested(
			    String strComponentName,
			    String strStartPage,
			    ArgumentList arg,
			    Context context,
			    IComponentNavigationHook navigationHook )
		{
		    m_componentName = strComponentName;
		    m_startPage = strStartPage;
			// The arguments and context are copied, so later changes by the caller do not affect
			// what gets nested. A null stays null.
			if ( arg != null )
			    m_argList = new ArgumentList( arg );
			if ( context != null )
			    m_context = new Context( context );
			m_navigationHook = navigationHook;
		}
	
		String m_componentName;
    	String m_startPage;
		ArgumentList m_argList = null;
		Context m_context = null;
		IComponentNavigationHook m_navigationHook;
    }

    // ~ state variables =====================================================---

    /** 'flag' for when BackDetector page is rendered a second time (Back).
     */
    private boolean m_sensorOn = false;
    
    /** 'flag' for when the BackDetector has finished its work.
     */
    private boolean m_taskComplete = false;
    
    /** data about pending nested component
     */
    private PendingNested m_pending = null;

    /** for creating UIDs to identify pending nested component
     */
	private static long s_uniqueTicket = 0; 

    // ~ constants ===========================================================---

    /**  tag that is set in the return arguments if user pressed Back. */
    public static final String DETECT_BACK_BUTTON = "detectBackButton";

    private static final String TICKET_ARG		  = "ticket";  
    private static final String PENDINGS 		  = "ToBeNested";
    private static final String TRUE 			  = "true";
}
