/*
 * Fills two computed columns, events and notification_status, for each row of a record set keyed
 * by r_object_id, showing the current session user's notification registrations. getData first
 * maps each chronicle id to the listed object ids that share it, then reads that user's
 * dmi_registry rows for those chronicles in batches, joins each chronicle's events into a
 * comma-separated string and writes it to every mapped row. setCustomAttributeValue turns that
 * string into a localized status label through NotificationService and the NLS bundle, and rows
 * with no registration get empty strings. Both query builders page the id list through
 * getObjectIdsInClause.
 */
package com.seldevia.webcomponent.library.subscription;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.notification.NotificationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

public class NotificationsDataHandler implements ICustomAttributeDataHandler 
{
	
	/**
	 * Name of the computed column that receives the comma-joined event list;
	 * setCustomAttributeValue writes it for every handled row.
	 */
	protected static String s_attributeName = "events";
	/**
	 * Column that receives the localized label built by getNotificationStatusValue.
	 */
	protected static String s_notificationStatusAttributeName = "notification_status";
	
    
    /**
     * Bundle named after this class plus NlsProp; it supplies the read-on and change-on labels
     * used both for status values and by the static checks below.
     */
    private static NlsResourceClass s_nlsclass = new NlsResourceBundle(NotificationsDataHandler.class.getName() + "NlsProp");

    public NotificationsDataHandler() 
    {
    }

    public String[] getRequiredAttributes() 
    {
    	// The record set must provide these columns; getData reads r_object_id, and the other two
    	// are the ones written back.
    	return new String[] {"r_object_id", "events", "notification_status"};
    }

    public void getData(IDfSession session, ICustomAttributeRecordSet crs) 
    {
    	String [] chronicle_objectIds = crs.getAttributeValues("r_object_id");
    	List objectIds = new ArrayList(Arrays.asList(chronicle_objectIds));
    	
    	//get the object id of this chronicle
    	Map chronicle_objectId_map = getChronicleObjectIdMap(session, objectIds);
    	
    	// Working copy: each id written with real events is removed here, so after the batches it
    	// holds only ids with no registration for the current user, which get empty values at the
    	// end, while objectIds stays unchanged for paging.
    	List unHandledIds = new ArrayList(objectIds);
    	
    	// Getting notifications in batches of numObjectsPerQuery
        int numObjectsPerQuery = 250;
        // Pages the ids 250 at a time; for example 600 ids give batches starting at 0, 250 and
        // 500, the last holding 100, and each batch's in-clause is further split into lists of 100
        // by getObjectIdsInClause.
        for (int j = 0; j < objectIds.size(); j += numObjectsPerQuery) {
            IDfCollection enum_collection = null;
            String query = buildQuery(objectIds, j, numObjectsPerQuery);
            IDfQuery dfQuery = DfcUtils.getClientX().getQuery();
            dfQuery.setDQL(query);

            try {
                enum_collection = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);            
            	// chronicleId and events carry the group being built from row to row and are reset
            	// for each batch.
            	String chronicleId = null;
            	String tempId = null;
            	StringBuffer events = null;
            	
            	while (enum_collection != null && enum_collection.next()) { 
                    // In our case, the strings are ordered by registered id

                    tempId = enum_collection.getString("registered_id");
                   
                    String event = enum_collection.getString("event");
                    
                    // A change in registered_id means the previous chronicle's rows are complete,
                    // which relies on the query's order by registered_id, so that group is written
                    // out before the new one starts.
                    if (chronicleId != null && !chronicleId.equals(tempId)) {
                        // Found end of events for current chronicleId,
                        //translated it to r_object_id
                        setCustomAttributeValues(crs, chronicle_objectId_map, chronicleId, events.toString(), unHandledIds);
                    }

                    // Starts a new group on the first row or a new id, otherwise appends; rows
                    // (c1,a), (c1,b), (c2,x) give a,b for c1 when c2 arrives and x for c2 after
                    // the loop.
                    if (chronicleId == null || !chronicleId.equals(tempId)) {
                        chronicleId = tempId;
                        events = new StringBuffer(event);
                    } else {
                        events.append(",").append(event);
                    }
                }

                // events is still null only when the batch returned no rows; otherwise the last
                // group was never written inside the loop, and tempId here equals its chronicle
                // id.
                if (events != null) {

                    // The object ids listed for the last chronicle are looked up and written here.
                    setCustomAttributeValues(crs, chronicle_objectId_map, tempId, events.toString(), unHandledIds);
                }
            } catch (DfException e) {
                // Query failures abort the whole fill as an unchecked exception; the finally block
                // still closes the collection.
                throw new WrapperRuntimeException("NotificationDataHandler exception", e);
            } finally {
                if (enum_collection != null) {
                    try {
                        enum_collection.close();
                    } catch (DfException e) {
                        throw new WrapperRuntimeException("NotificationDataHandler exception", e);
                    }
                }
            }
        }
        // fill out with empty values those which are not found
        for (int i = 0; i < unHandledIds.size(); i++)
        {
        		// Ids left over get an empty events value and, through setCustomAttributeValue, a
        		// status computed from an empty string.
        		setCustomAttributeValue(crs, (String)unHandledIds.get(i), "");        	
        }        
    }
    
    /**
     * Substring test against the localized read-on label, so it matches status text produced by
     * getNotificationStatusValue in the same locale, including the combined read/change form;
     * events must not be null.
     */
    public static boolean isReadNotificationOn (String events)
    {
    	Locale locale = LocaleService.getLocale();
    	String readOn = s_nlsclass.getString("MSG_READ_NOTIFICATION_ON", locale);
    	if (events.contains(readOn) == true )
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Same test as isReadNotificationOn, but for the localized change-on label.
     */
    public static boolean isChangeNotificationOn (String events)
    {
    	Locale locale = LocaleService.getLocale();
    	String changeOn = s_nlsclass.getString("MSG_CHANGE_NOTIFICATION_ON", locale);
    	if (events.contains(changeOn) == true )
    	{
    		return true;
    	}
    	return false;
    }

    /**
     * Selects chronicle and object id pairs for one page of ids; dm_sysobject(all) includes
     * non-current versions, so ids of old versions resolve too.
     */
    private String buildChronicleObjectIdQuery(List objectIds, int startIndex, int size)
    {
     	StringBuffer builder = new StringBuffer("select i_chronicle_id, r_object_id from dm_sysobject(all) where");
    	builder.append(getObjectIdsInClause(objectIds, startIndex, size));
    	builder.append(" order by r_object_id");

        return builder.toString();
    	
    }
    
    /**
     * The subquery turns the page's object ids into chronicle ids, registrations are matched on
     * registered_id_i against them and limited to the session user, distinct drops duplicate
     * pairs, and the ordering is what lets getData group rows by chronicle.
     */
    private String buildQuery(List objectIds, int startIndex, int size) {
        String query = null;
        StringBuffer builder = new StringBuffer("select distinct ");
        builder.append("registered_id");
        builder.append(", ");
        builder.append("event");
        builder.append(" from dmi_registry where registered_id_i in (select all i_chronicle_id from dm_sysobject(all) where");
        builder.append(getObjectIdsInClause(objectIds, startIndex, size));
        builder.append(") and ");
        builder.append("user_name");
        builder.append(" = USER order by registered_id");

        query = builder.toString();
        return query;
    }
    
    /**
     * Writes one chronicle's events to every listed object id that shares it and marks those ids
     * handled; a chronicle absent from the map is ignored.
     */
    private void setCustomAttributeValues(ICustomAttributeRecordSet crs, Map map, String chronicleId, String eventsStr, List unHandledIds)
    {
    	Object o = map.get(chronicleId);
    	if (o != null)
    	{
    		List ids = (List)o;
    		for (int i = 0; i < ids.size(); i++)
    		{
    			setCustomAttributeValue(crs, (String)ids.get(i), eventsStr);
    			unHandledIds.remove(ids.get(i));
    		}
    	}
    }
    
    private Map getChronicleObjectIdMap(IDfSession session, List objectIds)
    {
    	// Maps chronicle id to the list of requested object ids in that version tree, so several
    	// listed versions of one document all receive the same events.
    	Map chronicleIdObjectMap = new HashMap();
    	// Same 250-id paging as getData, so both passes work on identical pages of ids.
    	for (int j=0; j < objectIds.size(); j += 250)
    	{
    	   IDfCollection collection = null;
           String query = buildChronicleObjectIdQuery(objectIds,j, 250);
    	   IDfQuery dfQuery = DfcUtils.getClientX().getQuery();
    	
    	   dfQuery.setDQL(query);
    	
    	   try
    	   {
    		   collection = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);
    	
                while (collection != null && collection.next()) {
                    String chronId = collection.getString("i_chronicle_id");
                    List ids = (List)chronicleIdObjectMap.get(chronId);
                    if (ids == null) {
                        ids = new ArrayList();
                        chronicleIdObjectMap.put(chronId, ids);
                    }
                    ids.add(collection.getString("r_object_id"));
                }
    	   }
    	   catch (DfException e) 
    	   {
               throw new WrapperRuntimeException("NotificationDataHandler exception", e);
    	   } finally {
               if (collection != null) {
                   try {
                       collection.close();
                   } catch (DfException e) {
                       throw new WrapperRuntimeException("NotificationDataHandler exception", e);
                   }
               }
           }
    	}    	
    	return chronicleIdObjectMap;
    }
    
    /**
     * Builds r_object_id in ('a','b',...) for up to size ids from startIndex, opening a new
     * OR-joined in-list after each 100 ids, so 250 ids give lists of 100, 100 and 50; returns null
     * for a negative start or size, or a start past the list end.
     */
    private String getObjectIdsInClause(List objectIds, int startIndex, int size)
    {
        if ((objectIds.size() < startIndex) || (startIndex < 0) || (size < 0)) {
            return null;
        }
        StringBuffer buff = new StringBuffer(64 + 19 * size);
        buff.append(" r_object_id in (");

        int endIndex = startIndex + size;
        int numItemsInsertedSinceLastNrIn = 0;

        ListIterator iterator = objectIds.listIterator(startIndex);
        while (iterator.hasNext() && (iterator.nextIndex() < endIndex)) {
            // At every 100th item the trailing comma is swapped for a closing parenthesis and a
            // new list is opened; the greater-than-zero check keeps this from firing before the
            // first item.
            if ((numItemsInsertedSinceLastNrIn > 0) && (numItemsInsertedSinceLastNrIn % 100 == 0)) {
                // Replace the last ',' with ')' and open the next in list
                buff.setLength(buff.length() - 1);
                buff.append(") OR r_object_id in (");
            }
            Object registeredObject = iterator.next();
            String id = (String) registeredObject;
            buff.append('\'').append(id).append("',");
            numItemsInsertedSinceLastNrIn++;            
        }
        // Replace the last ',' with ')'
        buff.setLength(buff.length() - 1);
        buff.append(')');

        return buff.toString();
    }
    
    private void setCustomAttributeValue(ICustomAttributeRecordSet crs, String r_object_id, String eventsStr)
    {
    	//get to the right row
    	if (r_object_id != null && r_object_id.length() > 0)
    	{
    		// Finds the row by id; the events column gets the raw event list whatever the status
    		// turns out to be.
    		int rowIndex = crs.getRow("r_object_id", r_object_id);
    	
    		crs.setCustomAttributeValue(rowIndex, s_attributeName, eventsStr);
    		
    		boolean notificationOn = false;
    		NotificationService service = NotificationService.getInstance();
	        String readNotificationEvent = service.getReadNotificationEvent();
    		String [] eventsArray = service.tokenizeEvents(eventsStr);
    		ArrayList list = new ArrayList();
    		// The read-notification event is left out before asking isAllEventsRegistered, so read
    		// tracking does not decide the change-notification flag; it is tested separately below
    		// by substring.
    		for (int i=0; i < eventsArray.length; i ++)
    		{
    			String event = eventsArray[i];
    			if (event.equals(readNotificationEvent) == false)
    				list.add(event);
    		}
    		
    		if (eventsStr != null && 
    				service.isAllEventsRegistered((String[])list.toArray(new String[]{})))
    		{
    			notificationOn = true;
    		}
    		
    		boolean readNotificationOn = false;
    		if (eventsStr != null && 
    				eventsStr.contains(readNotificationEvent) == true)
    		{
    			readNotificationOn = true;
    		}
    		
    		// Stores a localized label rather than a flag; see getNotificationStatusValue.
    		crs.setCustomAttributeValue(rowIndex,	s_notificationStatusAttributeName, getNotificationStatusValue(notificationOn, readNotificationOn));  
    	}
    }
    
    /**
     * Maps the two flags to a label: both give readOn/changeOn, one gives its own label, neither
     * gives an empty string.
     */
    private String getNotificationStatusValue(boolean notificationOn, boolean readNotificationOn)
    {
    	Locale locale = LocaleService.getLocale();
    	String readOn = s_nlsclass.getString("MSG_READ_NOTIFICATION_ON", locale);
    	String changeOn = s_nlsclass.getString("MSG_CHANGE_NOTIFICATION_ON", locale);
    	
    	if (notificationOn == true && readNotificationOn == true)
    	{
    		return readOn + "/" + changeOn;
    	}
    	else if (notificationOn == true)
    	{
    		return changeOn;
    	}
    	else if (readNotificationOn == true)
    	{
    		return readOn;
    	}
    	else
    		return "";
    		
    }
}
