/*
 * Loads display rows for a set of document ids into memory and serves them to a data grid as a
 * scrollable result set. The constructor groups the ids by the docbase derived from each id and
 * runs one DQL query per docbase, switching the binding or creating a session manager when that
 * docbase differs from the current one. Ten columns per row are copied into a vector. next,
 * setCursor and getObject then move over that list through a row index that starts before the
 * first row.
 */
package com.seldevia.webcomponent.library.workflow.sendto;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class SendToDistributionListAttachmentResultSet extends ScrollableResultSet
{
	/**
	 * The order must match both the query's select list and the order in which setupCollection
	 * adds fields to each record, since getObject reads by position.
	 */
	private final static String[] COLUMN_NAMES = new String[]
	{
		"object_name",
		"a_content_type",
		"r_object_type",
		"r_link_cnt",
		"r_is_virtual_doc",
		"r_assembled_from_id",
		"r_has_frzn_assembly",
		"i_is_reference",
		"i_is_replica",
		"r_policy_id"
	};

	private final static String ATTATCHMENT_QUERY_START = "SELECT object_name, a_content_type, r_object_type, r_link_cnt, r_is_virtual_doc, r_assembled_from_id, r_has_frzn_assembly, i_is_reference, i_is_replica, r_policy_id, UPPER(object_name) FROM dm_sysobject (ALL) WHERE r_object_id IN (";
	private final static String ATTATCHMENT_QUERY_END = ") ORDER BY 10";

	private ArrayList m_data = null;
	/**
	 * -1 means before the first row, so next must be called before getObject.
	 */
	private int m_currentRow = -1;

	public SendToDistributionListAttachmentResultSet(HashMap docIdLookup)
	{
		super(COLUMN_NAMES);
		m_currentRow = -1;
		setupCollection(docIdLookup);
	}

	public int getResultsCount()
	{
		int resultsCount = 0;

		if (m_data != null)
			resultsCount = m_data.size();

		return resultsCount;
	}

	public boolean next()
	{
		boolean bHasNext = false;
		int size = 0;

		if (m_data != null)
			size = m_data.size();

		// Advances only while another row follows; e.g. with 3 rows it returns true for indexes 0,
		// 1 and 2, then false, leaving the index at 2.
		if (size > 0 && m_currentRow < (size - 1))
		{
			m_currentRow++;
			bHasNext = true;
		}

		return bHasNext;
	}

	public void close()
	{
	}

	public Object getObject(int columnPosition)
	{
		String stringVal = "";
	  	// Column positions are 1-based, so position 1 reads object_name.
	  	return (String)((java.util.Vector)m_data.get(m_currentRow)).get(columnPosition - 1);
	}

	public void setCursor(int rowNum)
	{
		if (m_data != null)
		{
			// Ignores an index at or past the end; no other check is made on the index.
			if (rowNum < m_data.size())
				m_currentRow = rowNum;
		}
	}

	public void sort(String columnName, int dir, int mode)
	{
	}

	private void setupCollection(HashMap docIdLookup)
	{
		boolean bChangeDocbase = false;
		boolean bBindingSwitched = false;
		String originalDocbaseName = "";
		IDfSession session = null;
		IDfSessionManager sMgr = null;
		IDfQuery query;
		IDfCollection collection = null;

		try
		{
			// Initialize the data set
			m_data = new ArrayList();

		        // Group doc ids by docbase name so we can run a query per docbase
		        HashMap groupByDocbase = groupObjectIdsByDocbase(docIdLookup);
		        Iterator it = groupByDocbase.entrySet().iterator();
		        while(it.hasNext() == true)
		        {
		            Map.Entry entry     = (Map.Entry)it.next();
		            String docbase      = (String)entry.getKey();
			    String docbaseObjIds = (String)entry.getValue();

	                    // Switch docbases only if the current doc base is not the same
	                    sMgr = SessionManagerHttpBinding.getSessionManager();
	                    // Captured only on the first pass, because a binding switch later in the
	                    // loop changes what getCurrentDocbase returns.
	                    if (originalDocbaseName.length() == 0)
	                        originalDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();

	                    // The session is switched only when the ids belong to a docbase other than
	                    // the user's original one.
	                    bChangeDocbase = (!originalDocbaseName.equals(docbase));

			    // If the docbase is not the same, we must switch and get a session manager
	                    if(bChangeDocbase)
	                    {
			        // If already connected, the binding itself switches and is restored in
			        // finally; otherwise a separate session manager gets the identity used for the
			        // original docbase, and the binding is left alone.
			        if (SessionManagerHttpBinding.isConnectedToDocbase(docbase) == true)
			        {
	                        	SessionManagerHttpBinding.setCurrentDocbase(docbase);
			        	bBindingSwitched = true;
			        	sMgr = SessionManagerHttpBinding.getSessionManager();
			        }
								else
								{
									IDfSessionManager originalSessionMgr = SessionManagerHttpBinding.getSessionManager();
								  sMgr = DfcUtils.getClientX().getLocalClient().newSessionManager();
									sMgr.setIdentity(docbase,originalSessionMgr.getIdentity(originalDocbaseName));
								}
	                    }
	
			    // Setup query and run it...
			    query = DfcUtils.getClientX().getQuery();
	                    // E.g. the ids a,b become IN ('a', 'b').
	                    query.setDQL(ATTATCHMENT_QUERY_START + addQoute(docbaseObjIds) + ATTATCHMENT_QUERY_END);
			    session = sMgr.getSession(docbase);
			    collection = query.execute(session,IDfQuery.DF_READ_QUERY);
			
			    // Add results to the local vector for local processing
			    while (collection.next())
			    {
				    Vector record = new Vector();
				    IDfTypedObject row = collection;
		
				    record.add(row.getString("object_name"));
				    record.add(row.getString("a_content_type"));
				    record.add(row.getString("r_object_type"));
				    record.add(row.getString("r_link_cnt"));
				    record.add(row.getString("r_is_virtual_doc"));
				    record.add(row.getString("r_assembled_from_id"));
				    record.add(row.getString("r_has_frzn_assembly"));
				    record.add(row.getString("i_is_reference"));
				    record.add(row.getString("i_is_replica"));
				    record.add(row.getString("r_policy_id"));

				    m_data.add(record);
			    }
	                    
			    // Each docbase's collection and session are closed and released inside the loop,
			    // so finally only has to clean up the pass that threw.
			    collection.close();
			    collection = null;

				if (session != null)
				{
					sMgr.release(session);
					session = null;
				}
		        }
		}
		catch (DfException dex)
		{
			   	throw new WrapperRuntimeException(dex);
		}
		finally
		{
			// Restores the user's docbase binding even when a query fails.
			if (bBindingSwitched)
			{
				SessionManagerHttpBinding.setCurrentDocbase(originalDocbaseName);
			}


			if (collection != null && collection.getState() != IDfCollection.DF_CLOSED_STATE)
			{
				try
				{
					collection.close();
				}
				catch (DfException dex) {};
			}

			if (session != null && sMgr != null)
			{
				sMgr.release(session);
			}
		}
	}

        /**
	 * This method iterates over a set of ids and returns hash map of ids grouped by docbase
	 */
	private HashMap groupObjectIdsByDocbase(HashMap objectIds)
	{
            // Example: ids X and Y in docbase d1 and Z in d2 give {d1: "X,Y", d2: "Z"}. A
            // DfException ends grouping and returns the entries gathered so far.
            HashMap groupIds = new HashMap(); // <String docbase, String comma-separated objectIds>
	    String currentDocbase = "";
	    String ids = "";

            try
            {
                Iterator it = objectIds.keySet().iterator();
		while (it.hasNext())
		{
			String objectId = (String)objectIds.get(it.next());
			DfId nextId = new DfId(objectId);
			currentDocbase = DocbaseUtils.getDocbaseNameFromId(nextId);
			ids = (String)groupIds.get(currentDocbase);
			if (ids != null && ids.length() > 0)
				ids +=  "," + objectId;
			else
				ids = objectId;

			groupIds.put(currentDocbase, ids);
		}
	    }
            catch(DfException e) {}

            return groupIds;
	}

	private String addQoute(String docBaseList)
	{
		// Splits on commas and rejoins with ", ", quoting each id; e.g. "a,b" gives "'a', 'b'",
		// and empty input gives "".
		String qoutedDocbaseList = "";
		StringTokenizer tokens = new StringTokenizer(docBaseList,",");

		while (tokens.hasMoreTokens())
		{
			// escape embedded quotes so an id can't break out of the DQL literal
			String fragment = tokens.nextToken().replace("'", "''");
			if ( qoutedDocbaseList.length() == 0)
				qoutedDocbaseList = "'" + fragment + "'";
			else
				qoutedDocbaseList = qoutedDocbaseList + ", " + "'" + fragment + "'";
		}

		return qoutedDocbaseList;
	}
}
