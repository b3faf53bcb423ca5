/*
 * Narrows a configured preset of ACLs to those the current docbase returns as non-internal dm_acl
 * objects, and can list all such ACLs as a system default. AclEntryFactory turns each configured
 * entry element into an Entry whose name slot holds an ACL id looked up from the ACL name and
 * owner. getSelection gathers those ids and runs DQL queries over them in pages of 250, collecting
 * the r_object_id values returned. Each query takes a session from the HTTP-bound session manager,
 * then closes its collection and releases the session in a finally block. Two static helpers
 * convert between an entry list and a preset_item XML string.
 */
package com.seldevia.web.preset;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AclObjectSelector extends ObjectSelector {

	public AclObjectSelector(String configBasePath, String presetBaseLocation,
			Context context) {
		super(configBasePath, presetBaseLocation, context);
	}

	/**
	 * @return A factory for initializing entries.
	 */
	protected Entry.IFactory getEntryFactory() {
		// getPresetEntries calls this once for each configured entry element, so every preset
		// entry goes through AclEntryFactory.
		return new AclEntryFactory();
	}

	/** @return A list of Objects as selected */
	public List<Entry> getSelection() {
	    // Each result Entry carries only an ACL id, with null as the second constructor argument.
	    // Configured ids that the queries do not return are left out of the result.
	    List<Entry> entries = new ArrayList<Entry>();
	    List<Entry> baseEntries = getPresetEntries(getConfigBasePath(), getPresetBasePath(), getPresetId());
        List<String> aggregatedIds = new ArrayList<String>(baseEntries.size());
	    
	    for (Entry baseEntry : baseEntries) {
	        // AclEntryFactory stores the looked-up ACL id in the entry's name slot, so getName
	        // yields the id here.
	        aggregatedIds.add(baseEntry.getName());
	    }
	    
	    // query the ids in pages
	    int pageSize = 250;
	    // Paging example: with 600 ids, index takes the values 0, 250 and 500, giving three
	    // queries. Results are appended in page order, and in query order within each page.
	    for (int index = 0; index < aggregatedIds.size(); index += pageSize) {
	        String query = getSelectionIntersectorQuery(aggregatedIds, index, pageSize);
	        entries.addAll(executeSelectionIntersectorQuery(query));
	    }

        return entries;
	}

    /**
     * Returns an empty list when no lookup path is found or no config element exists at that path.
     */
    private List<Entry> getPresetEntries(String configBasePath, String presetBasePath,
            String presetId) {
        
        List<Entry> entries = new ArrayList<Entry>();
        
        String presetLookupPath =
            PresetUtils.getSelectionLookupPath(configBasePath, presetBasePath, presetId);
        if (presetLookupPath != null) {
            IConfigElement selectionConfig = ConfigService.getConfigLookup().lookupElement(
                presetLookupPath, getContext());
            if (selectionConfig != null) {
                Iterator subConfignIterator = selectionConfig.getChildElements("entry");
                while (subConfignIterator.hasNext()) {
                    IConfigElement entryConfig = (IConfigElement) subConfignIterator.next();
                    Entry entry = getEntryFactory().newInstance(entryConfig);
                    // Entries whose factory produced a null name are dropped and never reach the
                    // id query.
                    if (entry.getName() != null) {
                        entries.add(entry);
                    }
                }
            }
        }
        
        return entries;
    }
    
    /**
     * Runs a read query and wraps each r_object_id row in an Entry. A DfException is rethrown
     * unchecked as a WrapperRuntimeException.
     */
    private List<Entry> executeSelectionIntersectorQuery(String actualQuery) {
        List<Entry> resultList = new ArrayList<Entry>();
        IDfCollection resultCollection = null;
        IDfQuery dfcQuery = DfcUtils.getClientX().getQuery();
        dfcQuery.setDQL(actualQuery);

        IDfSessionManager sessionManager =
                SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;

        try {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            resultCollection = dfcQuery.execute(session, IDfQuery.DF_READ_QUERY);
            while (resultCollection.next()) {
                String id = resultCollection.getString("r_object_id");
                resultList.add(new Entry(id, null));
            }
        } catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        } finally {
            // A failure while closing the collection is swallowed, so the session release below
            // still runs.
            try {
                if (resultCollection != null) {
                    resultCollection.close();
                }
            } catch (DfException e) {
            }
            if (session != null) {
                sessionManager.release(session);
            }
        }
        return resultList;
    }

    /**
     * The IN clause covers the ids from startIndex for up to pageSize items, as chosen by
     * DocbaseQueryUtil, and is joined to the internal-ACL filter with AND.
     */
    private String getSelectionIntersectorQuery(List aclIds, int startIndex, int pageSize) {
        StringBuffer tmp = new StringBuffer();

        tmp.append("SELECT r_object_id FROM dm_acl WHERE r_is_internal=0 AND");
        tmp.append(DocbaseQueryUtil.getObjectIdsInClause(aclIds, startIndex, pageSize));
        
        return tmp.toString();
    }
	
	/**
	 * Lists every non-internal ACL in one unpaged query, using the same session and cleanup
	 * pattern as executeSelectionIntersectorQuery.
	 */
	protected List<Entry> getSystemDefaultList() {
	    List<Entry> resultList = new ArrayList<Entry>();
	    StringBuffer tmp = new StringBuffer(215);

	    tmp.append("SELECT r_object_id FROM dm_acl WHERE r_is_internal=0");
	    
	    // Prepare queries and query results
	    IDfCollection resultCollection = null;
	    IDfQuery dfcQuery = DfcUtils.getClientX().getQuery();
	    dfcQuery.setDQL(tmp.toString());

	    // Get a session on the current docbase for our query.
	    IDfSessionManager sessionManager =
	            SessionManagerHttpBinding.getSessionManager();
	    IDfSession session = null;

	    try {
	        session =
	            sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
	        resultCollection = dfcQuery.execute(session, IDfQuery.DF_READ_QUERY);

	        while (resultCollection.next()) {
	            String id = resultCollection.getString("r_object_id");
	            resultList.add(new Entry(id, null));
	        }
	    } catch (DfException dfe) {
	        // Throw our exception indicating error
	        throw new WrapperRuntimeException(dfe);
	    } finally {
	        // Clean up as needed
	        try {
	            if (resultCollection != null) {
	                // Collection must be closed regardless
	                resultCollection.close();
	            }
	        } catch (DfException e) {
	        }
	        if (session != null) {
	            // Session must be released back to sessionManager
	            sessionManager.release(session);
	        }
	    }
	    return resultList;
	}

	/**
	 * Example: id p1 with one entry named a and described o gives <preset_item
	 * id='p1'><selection><entries><entry><name>a</name><owner_name>o</owner_name></entry></entries></selection></preset_item>.
	 * A non-null preparedConfig is inserted after </selection>, inside preset_item. A null name or
	 * description is written as the text null, as StringBuilder does.
	 */
	public static String entriesToConfigData(String id, List<Entry> entries, String preparedConfig) {
		StringBuilder configData = new StringBuilder();
		configData.append("<").append("preset_item").append(" ");
		configData.append("id").append("='").append(id).append("'").append(">");
		configData.append("<").append("selection").append(">");
		
		configData.append("<").append("entries").append(">");
		for (Entry entry : entries) {
			configData.append("<").append("entry").append(">");
			configData.append("<").append("name").append(">");
			configData.append(entry.getName());
			configData.append("</").append("name").append(">");
			configData.append("<").append("owner_name").append(">");
			configData.append(entry.getDescription());
			configData.append("</").append("owner_name").append(">");
			configData.append("</").append("entry").append(">");
		}
		configData.append("</").append("entries").append(">");

		configData.append("</").append("selection").append(">");
		if (preparedConfig != null) configData.append(preparedConfig);

		configData.append("</").append("preset_item").append(">");
		return configData.toString();
	}

	/**
	 * Parsing is left entirely to SelectionConfigDataParser.
	 */
	public static List<Entry> configDataToEntries(String configData) {
		SelectionConfigDataParser parser = new SelectionConfigDataParser(configData);
		return parser.getSelectionEntries();
	}

	public static class AclEntryFactory implements Entry.IFactory {
		public Entry newInstance(IConfigElement config) {
			String aclName = config.getChildValue("name");
			String owner = config.getChildValue("owner_name");
			// The trace line, printed only when Trace.PRESET is set, reads the name and owner_name
			// children a second time.
			if (Trace.PRESET) Trace.println("DescriptionItemFactory: preset entry name: " +
					config.getChildValue("name") + " value: " +
					config.getChildValue("owner_name"));
			// The entry's name slot receives the ACL id looked up from name and owner, not the ACL
			// name itself.
			return new Entry(PresetUtils.getAclIdFromNameAndOwner(aclName, owner), null);
		}
	}

}
