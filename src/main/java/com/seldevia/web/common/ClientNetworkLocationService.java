package com.seldevia.web.common;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfNetworkLocationEntry;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The <code>ClientNetworkLocationService</code> is a singleton class that controls the retrieval, adjustment and display of the Network Location information available
 * to the current user.
 * </p>
 * @see PreferenceService
 */
public class ClientNetworkLocationService
{
	/**
	 * Singleton instance of this class.
	 */
	private static ClientNetworkLocationService s_instance = null;
	/**
	 * Key/attribute name that the client's Network Location preference will be stored to and read-from.
	 */
	public static final String CLIENT_NETWORK_LOCATION_PREFERENCE = "clientnetworklocation";
	/**
	 * Attribute that will be used to store the available Network Locations for the client.
	 */
	private static final String AVAIL_NETWORK_LOCATIONS_ATTRIBUTE = "availnetworklocations";
	/**
	 * Value stored to the client's Network Location preference when the preference is cleared.
	 */
	private static final String NULL_LOCATION_VALUE = "";

	/**
	 * Private constructor that will prohibit any calls to instantiate the class.
	 */
	private ClientNetworkLocationService()
	{
		super();
	}

	/**
	 * Returns the singleton instance of this class.
	 */
	public static synchronized ClientNetworkLocationService getInstance()
	{
		// Synchronized so that concurrent first calls cannot each create an instance; after the
		// first call the same object is always returned.
		if (s_instance == null)
			s_instance = new ClientNetworkLocationService();
		return s_instance;
	}

	/**
	 * Returns the user's current Network Location preference, if any.
	 * @return Network Location preference if set, otherwise null will be returned.
	 */
	public String getClientNetworkLocationId()
	{
		String netLocId = null;
		// A cleared preference reads back as the empty string written by
		// clearClientNetworkLocationId, and is turned into null below.
		netLocId = PreferenceService.getPreferenceStore().readString(CLIENT_NETWORK_LOCATION_PREFERENCE);
		//if for any reason the value retrieved from preferences is the null location preference, then set the network location id to be null.
		if ((netLocId != null) && ((netLocId.equals(NULL_LOCATION_VALUE)) || (netLocId.length() == 0)))
			netLocId = null;

		// Building this trace resolves the id through DFC, so enabling the trace adds a repository
		// lookup, and a DfException from it surfaces as WrapperRuntimeException.
		if (Trace.CLIENTNETWORKLOCATION)
			trace("Users Current Network Location Preference = " + dumpNetworkLocation(getClientNetworkLocation(netLocId)));
		return netLocId;
	}

	/**
	 * Sets the user's current Network Location preference, if any.
	 * @param value Network Location ID to be used as the client's preference, if null it is ignored.
	 */
	public void setClientNetworkLocationId(String value)
	{
		// Null and empty values are ignored and leave the stored preference unchanged; use
		// clearClientNetworkLocationId to reset it.
		if ((value != null) && (value.length() > 0))
		{
			PreferenceService.getPreferenceStore().writeString(CLIENT_NETWORK_LOCATION_PREFERENCE, value);
    		if (Trace.CLIENTNETWORKLOCATION)
    			trace("Storing Network Location Preference For User = " + dumpNetworkLocation(getClientNetworkLocation(value)));
		}
	}

	/**
	 * Clears a user's current Network Location preference, if any.
	 */
	public void clearClientNetworkLocationId()
	{
		// Writes the empty string instead of removing the key; readers map it back to null.
		PreferenceService.getPreferenceStore().writeString(CLIENT_NETWORK_LOCATION_PREFERENCE, NULL_LOCATION_VALUE);
		if (Trace.CLIENTNETWORKLOCATION)
			trace("Cleared Network Location Preference for User");
	}

	/**
	 * Returns the applicable Network Location for this client, based on its current preference
	 * or based on the available Network Locations.
	 * If no applicable location is available, null will be returned.
	 * The general steps for this method are as follows:
	 * <ol> <li>
	 * 	Retrieve the Available Network Locations for this client.
	 * </li>
	 * <li>
	 * 	If only 1 Network Location exists for this client, it will be returned.
	 * </li>
	 * <li>
	 * 	If the Available Network Locations contains more than one Network Location,
	 * 	the Network Location ID from the client's preferences will be retrieved and
	 * 	checked to see if it exists as an available Network Location. If it does,
	 *  the Network Location ID retrieved will be returned, otherwise null will be returned as the applicable location.
	 * </li>
	 * </ol>
	 * @return Applicable Network Location ID if one exists, otherwise null.
	 * @see #getAvailableClientNetworkLocations()
	 * @see #getClientNetworkLocationId()
	 */
	public String getApplicableClientNetworkLocationId()
	{
		if (Trace.CLIENTNETWORKLOCATION)
			trace("Determining Applicable Client Location");

		String applicableLocationId = null;
		List availLocations = getAvailableClientNetworkLocations();
		if ((availLocations != null) && (!availLocations.isEmpty()))
		{
			// A single location wins even when the stored preference names a different one.
			if (availLocations.size() == 1)
			{
				//the only available location is used regardless of the stored preference
				applicableLocationId = ((IDfNetworkLocationEntry)availLocations.get(0)).getId();
				if (Trace.CLIENTNETWORKLOCATION)
					trace("Only One Network Location = " + dumpNetworkLocation((IDfNetworkLocationEntry)availLocations.get(0)));
			}
			else
			{
				// With several locations the preference counts only if it is still in the current
				// list. For example, stored "B" with available [A, C] gives null, so the user must
				// choose again.
				String clientLocation = getClientNetworkLocationId();
				//simply check that the client network location id is valid, no point of returning it if its not valid, just say that the user must pick a location.
				//this also filters out the network location preference of NULL_LOCATION_VALUE.
				if (isClientNetworkLocationIdValid(clientLocation, availLocations))
					applicableLocationId = clientLocation;
			}
		}

		if (Trace.CLIENTNETWORKLOCATION)
			trace("Applicable Network Location = " + dumpNetworkLocation(getClientNetworkLocation(applicableLocationId)));
		return applicableLocationId;
	}

	/**
	 * Returns all Available Network Locations for the CURRENT client
	 * for the CURRENT session client and IP
	 * If no locations exist, an empty list is returned.
	 * @see com.seldevia.web.common.ClientInfo
	 * @see com.seldevia.web.common.LocaleService
	 */
	public List getAvailableClientNetworkLocations()
	{
		List ret = null;
		//try to retrieve the available network locations from the session, if it is there.
		TransientObjectWrapper objectWrapper = (TransientObjectWrapper)SessionState.getAttribute(AVAIL_NETWORK_LOCATIONS_ATTRIBUTE);
		if (objectWrapper != null)
			ret = (List)objectWrapper.get();
		//else go to DFC to get the locations. (this will set it in the session for future calls within the session context)
		if (ret == null)
		{
			try
			{
				// Created before the lookup so that callers get an empty list, never null, when
				// DFC finds nothing.
				ret = new ArrayList(5);
				String ip = ClientInfoService.getInfo().getIPAddress();
				String locale = LocaleService.getLocale().toString();
				IDfEnumeration networkLocEnum = DfcUtils.getClientX().getLocalClient().getClientNetworkLocations(ip, locale);
				// Only a non-empty result is cached, so an empty result sends the next call back
				// to DFC.
				if ((networkLocEnum != null) && (networkLocEnum.hasMoreElements()))
				{
					while(networkLocEnum.hasMoreElements())
						ret.add((IDfNetworkLocationEntry)networkLocEnum.nextElement());
					// The cache key depends on neither IP nor locale, so later calls in the same
					// session reuse this list even if either changes.
					SessionState.setAttribute(AVAIL_NETWORK_LOCATIONS_ATTRIBUTE, new TransientObjectWrapper(ret));
				}
			}
			catch(DfException dfe)
			{
				// Rethrown unchecked; nothing is cached for this call.
				throw new WrapperRuntimeException(dfe);
			}
		}
		if (Trace.CLIENTNETWORKLOCATION)
			trace("Available Network Locations For " + ClientInfoService.getInfo().getIPAddress() + " = " + dumpNetworkLocations(ret));
		return ret;
	}
	/**
	 * Checks to see if the specified locationId is valid in the list of locations
	 * given parameter.
	 * @param locationId The locationId to validate
	 * @param locations The list of IDfNetworkLocationEntry in which to validate locationId against. Also the locations should correspond to a correct client ip.
	 * @return True if the locationId exists in the list of IDfNetworkLocationEntry.
	 */
	private boolean isClientNetworkLocationIdValid(String locationId, List locations)
	{
		boolean valid = false;
		if ((locationId != null) && (locations != null))
		{
			for(Iterator iter = locations.iterator(); iter.hasNext();)
			{
				// Matched by id only; every list element must be an IDfNetworkLocationEntry or the
				// cast fails.
				if (locationId.equals(((IDfNetworkLocationEntry)iter.next()).getId()))
				{
					valid = true;
					break;
				}
			}
		}
		return valid;
	}

	/**
	 * Returns the IDfNetworkLocationEntry for the corresponding Network Location ID.
	 * @param locationId Network Location ID to retrieve.
	 * @return IDfNetworkLocationEntry corresponding to the locationId, otherwise null if locationId does not exist within repository, or is null.
	 */
	private IDfNetworkLocationEntry getClientNetworkLocation(String locationId)
	{
		IDfNetworkLocationEntry networkLocEntry = null;
		// A null or empty id returns null without calling DFC.
		if ((locationId != null) && (locationId.length() > 0))
		{
			try
			{
				networkLocEntry = DfcUtils.getClientX().getLocalClient().getNetworkLocation(locationId, LocaleService.getLocale().toString());
			}
			catch(DfException dfe)
			{
				throw new WrapperRuntimeException(dfe);
			}
		}
		return networkLocEntry;
	}

	/**
	 * Returns a displayable String representation of an IDfNetworkLocationEntry.
	 * @param networkLocEntry
	 * @return A String showing the network location Id and Name.
	 * null if networkLocEntry is null.
	 */
	private String dumpNetworkLocation(IDfNetworkLocationEntry networkLocEntry)
	{
		String ret = null;
		if (networkLocEntry != null)
		{
			StringBuffer sb = new StringBuffer("<");
			sb.append(networkLocEntry.getId()).append(", ").append(networkLocEntry.getName()).append(">");
			ret = sb.toString();
		}
		return ret;
	}
	/**
	 * Returns a displayable String representation of a list of IDfNetworkLocationEntry.
	 * @param networkLocEntries
	 * @return A String showing all the IDfNetworkLocationEntries.
	 * The String "[]" if locations is null or empty
	 */
	private String dumpNetworkLocations(List networkLocEntries)
	{
		// Example output: "[<id1, name1>, <id2, name2>]"; a null or empty list gives "[]".
		StringBuffer sb = new StringBuffer("[");
		if ((networkLocEntries != null) && (!networkLocEntries.isEmpty()))
		{
			boolean first = true;
			for (Iterator iter = networkLocEntries.iterator(); iter.hasNext();)
			{
				IDfNetworkLocationEntry loc = (IDfNetworkLocationEntry)iter.next();
				// The separator goes only before the second and later entries.
				if (first == false)
					sb.append(", ");
				first = false;
				sb.append(dumpNetworkLocation(loc));
			}
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Internal class trace method, also prepends the username to the trace string.
	 * @param message Text to trace.
	 * @see SessionManagerHttpBinding#getUsername()
	 * @see Trace
	 */
	private void trace(String message)
	{
		StringBuffer text = new StringBuffer(128);
		// Prefixes the current user name, e.g. "[user] Cleared Network Location Preference for
		// User".
		text.append("[" + SessionManagerHttpBinding.getUsername() + "] ");
		text.append(message);
		Trace.println(text.toString());
	}

}
