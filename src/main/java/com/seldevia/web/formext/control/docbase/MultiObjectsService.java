/*
 * Finds the nearest super type shared by a set of repository object types, and lists the visible
 * attribute names of a type. Both run DQL read queries through getQueryResult, which opens a
 * session on the current docbase for each query and releases it afterward. getCommonSuperType
 * climbs every type's hierarchy one level per round by asking getSuperTypes for parents. A
 * type-to-super-type map, created per call, caches answers so each type is looked up in the
 * database once. Query text is built from the space-prefixed constants at the end of the class,
 * with type names quote-escaped.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiObjectsService implements IMultiObjectsService, Serializable {	
	
	
	/**
	 * Returns null only if the loop ends without a match; with no types, or with types whose
	 * chains never meet, the loop stops once every chain has reached its end.
	 */
	public String getCommonSuperType(List<String> objectTypes) {
		String commonSuperType = null;
		
		// Working on a fresh list of distinct types leaves the caller's list untouched even though
		// the loop below overwrites its entries; positions follow HashSet iteration, not input
		// order.
		List<String> uniqueList = removeDuplicateObjectTypes(objectTypes);
		
		Map<String, String> typeSuperTypeMap = new HashMap<String, String>();
		
		// A single distinct type is its own answer, so no query runs.
		if (uniqueList.size() == 1) {
			commonSuperType = (String) uniqueList.get(0);
				
		} else {
			// Counts how many chains have reached each type; every starting type counts as reached
			// once by its own chain.
			Map<String, Integer> objectTypesMap = new HashMap<String, Integer>(10);		
							
			List<String> types = uniqueList;
					
			int uniqueCount = uniqueList.size();
							
			for (int i = 0; i < uniqueCount; i++) {
				objectTypesMap.put((String) types.get(i), new Integer(1));
			}
						
			// walk up each type hierarchy until one super type has been reached from every type
			while (commonSuperType == null && hasOpenChain(types)) {
									
				List<String> superTypes = getSuperTypes(typeSuperTypeMap, types);
					
				// Each position moves one level up per round. Example: for types A and B where B's
				// parent is A and A's parent is P, the first round counts P once and raises A to
				// 2, which equals uniqueCount 2, so A is returned.
				for (int i = 0; i < superTypes.size() && commonSuperType == null; i++) {
						
					String superType = (String) superTypes.get(i); 						
						
					// A null or empty super type is not counted; storing it at this position below
					// ends that chain for hasOpenChain.
					if (superType != null && superType.length() > 0) {
								
						if (objectTypesMap.containsKey(superType)) {									
							int superTypeCount = ((Integer) objectTypesMap.get(superType)).intValue();								
							int newCount = superTypeCount+1;
									
							objectTypesMap.put(superType, new Integer(newCount));
									
							// A count equal to uniqueCount means as many chains have reached this
							// type as there are distinct types.
							if (newCount == uniqueCount) {
								commonSuperType = superType;								
							}
						} else {							
							objectTypesMap.put(superType, new Integer(1));
						}
					}
							
					// Overwrites uniqueList itself, since types refers to the same list.
					types.set(i, superType);							
				}
					
			}
		}
		 
		return commonSuperType;
	}

	/**
	 * Returns attribute names in the order the query returns rows, or an empty list when no row
	 * matches.
	 */
	public List<String> getVisibleCommonAttributes(String commonType) {
		
		String strQuery = getVisibleCommonAttrQuery(commonType);
		
		// The constant carries a leading space for query building, so it is trimmed to the bare
		// column name that getString is given.
		String[] attrNames = new String[] {ATTR_NAME.trim()};
		
		List<String[]> results = getQueryResult(strQuery, attrNames);
		
		List<String> visibleCommonAttrs = new ArrayList<String>();
		
		for (int i = 0; i < results.size(); i++) {			
			visibleCommonAttrs.add(((String[]) results.get(i))[0]);			
		}
				
		return visibleCommonAttrs;
	}

	public List<String> getApplicableLifecycles(List<String> objectTypes) {
		throw new IllegalStateException("Not yet implemented");
	}


	/**
	 * Drops repeated names, keeping at most one null; the result order is HashSet order, not input
	 * order.
	 */
	private List<String> removeDuplicateObjectTypes(List<String> objectTypes) {
		
		Set<String> objTypeSet = new HashSet<String>(10);
				
				
		for (int i = 0; i < objectTypes.size(); i++) {			
			objTypeSet.add((String) objectTypes.get(i));			
		}
		
		List<String> uniqueList = new ArrayList<String>(objTypeSet);
		
		return uniqueList;
	}

	/**
	 * Produces text of the form select attr_name from dmi_dd_attr_info where type_name='t' and
	 * business_policy_id equal to NULL_POLICY_ID and state_name=' ' and is_hidden=0 and
	 * nls_key=DM_SESSION_DD_LOCALE.
	 */
	private String getVisibleCommonAttrQuery(String typeName) {
		StringBuffer buf = new StringBuffer(BUFFER_SIZE);	
		
		buf.append(SELECT_STATEMENT).append(ATTR_NAME);
		buf.append(FROM_STATEMENT).append(DMI_DD_ATTR_INFO);
		buf.append(WHERE_STATEMENT);
		buf.append(TYPE_NAME).append(OPEN_QUOTE).append(escapeQuotes(typeName)).append(CLOSE_QUOTE);
		buf.append(AND);		
		buf.append(POLICY_ID).append(OPEN_QUOTE).append(NULL_POLICY_ID).append(CLOSE_QUOTE);
		buf.append(AND);
		buf.append(POLICY_STATE_NAME).append(OPEN_QUOTE).append(SPACE).append(CLOSE_QUOTE);
		buf.append(AND);
		buf.append(IS_NOT_HIDDEN);
		buf.append(AND);
		// DM_SESSION_DD_LOCALE is appended without quotes, unlike the literal values before it.
		buf.append(NLS_KEY).append(DM_SESSION_DD_LOCALE);
		
		return buf.toString();
	}
	
	/**
	 * Only types missing from the cache map are queried, so a type reached by several chains or
	 * rounds is fetched once. A position whose type the query does not return gets null, which
	 * ends its chain in getCommonSuperType.
	 */
	private List<String> getSuperTypes(Map<String, String> typeSuperTypeMap, List<String> objectTypes) {
		
		List<String> typesToQuery = getTypesToQuery(typeSuperTypeMap, objectTypes);
		
		if (typesToQuery.size() > 0) {
		
			String strQuery = getSuperTypesQuery(typesToQuery);
					
			// Trimmed so the column names match what getString expects.
			String[] attrNames = new String[] {NAME.trim(), SUPER_NAME.trim()};
		
			List<String[]> results = getQueryResult(strQuery, attrNames);
		
			for (int i = 0; i < results.size(); i++) {
				String result[] = results.get(i);
				String type = result[0];
				String superType = result[1];
			
				typeSuperTypeMap.put(type, superType);
			}
		}
		
		List<String> superTypes = new ArrayList<String>();
		
		for (int i = 0; i < objectTypes.size(); i++) {
			String type = (String) objectTypes.get(i);
			String superType = (String) typeSuperTypeMap.get(type);
			superTypes.add(superType);			
		}
						
		return superTypes;
	}

	/**
	 * For types a and b it produces select name, super_name from dm_type where name in ('a', 'b'
	 * ); getSuperTypes calls it only with a non-empty list.
	 */
	private String getSuperTypesQuery(List<String> objectTypes) {
		StringBuffer buf = new StringBuffer(BUFFER_SIZE);	
		
		buf.append(SELECT_STATEMENT).append(NAME).append(COMMA).append(SUPER_NAME);
		buf.append(FROM_STATEMENT).append(DM_TYPE);
		buf.append(WHERE_STATEMENT);
		
		buf.append(NAME).append(IN).append(LPAREN);
		
		for (int i = 0; i < objectTypes.size(); i++) {
			String objectType = (String) objectTypes.get(i);
			
			// A separator goes before every value but the first.
			if (i > 0) {
				buf.append(COMMA);
			}
			buf.append(OPEN_QUOTE).append(escapeQuotes(objectType)).append(CLOSE_QUOTE);
		}
		
		buf.append(RPAREN);			
		
		return buf.toString();	
	}

	// true while at least one chain still has a type to climb from
	private static boolean hasOpenChain(List<String> types) {
		for (int i = 0; i < types.size(); i++) {
			String type = types.get(i);
			if (type != null && type.length() > 0) {
				return true;
			}
		}
		return false;
	}

	// doubles single quotes so the value stays inside a DQL string literal
	private static String escapeQuotes(String value) {
		// Example: O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Copies each row's values for attrNames into a String array in the same order. A DfException
	 * is rethrown as WrapperRuntimeException, and the finally block still runs.
	 */
	private List<String[]> getQueryResult(String queryString, String[] attrNames) {		
		
		IDfSessionManager sessionMgr = null;
		IDfSession session = null;
		IDfCollection collection = null;
		
		List<String[]> queryResult = new ArrayList<String[]>();
		
		int attrNamesCount = attrNames.length;		
		
		try {
			
			String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
			
			sessionMgr = SessionManagerHttpBinding.getSessionManager();
			
			session = sessionMgr.getSession(docbaseName);
			
			IDfQuery query = DfcUtils.getClientX().getQuery();
			
			query.setDQL(queryString);
			
			collection = query.execute(session, IDfQuery.DF_READ_QUERY);
			
			while (collection.next()) {
				
				String[] attrValues = new String[attrNamesCount];
											
				for (int i = 0; i < attrNamesCount; i++) {									
					attrValues[i] = collection.getString(attrNames[i]);					
				}	
				
				queryResult.add(attrValues);
			}						
		} catch (DfException e) {	
			
			throw new WrapperRuntimeException("Cannot get the result of the query.", e);
			
		} finally {
			try {
				// The collection is closed before the session is released, and a failure while
				// closing is swallowed so the release still happens.
				if (collection != null && collection.getState() != IDfCollection.DF_CLOSED_STATE) {
					collection.close();
				}
			} catch (DfException e) {
				// ignore
			}
			
			if (sessionMgr != null && session != null) {
				sessionMgr.release(session);				
			}			
		}		
		
		return queryResult;			
	}
	
	/**
	 * Keeps duplicates and order: two chains standing on the same type add it twice.
	 */
	public List<String> getTypesToQuery(Map<String, String> typeSuperTypeMap, List<String> objectTypes) {
		
		List<String> typesToQuery = new ArrayList<String>();
		
		for (int i = 0; i < objectTypes.size(); i++) {
			String objectType = (String) objectTypes.get(i);
			if (!typeSuperTypeMap.containsKey(objectType)) {				
				typesToQuery.add(objectType);
			}
		}
		
		return typesToQuery;
		
	}

	/**
	 * Initial capacity of the query buffers; StringBuffer grows past it when needed.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	/**
	 * The space at the start or end of these tokens supplies the separators between query words.
	 */
	private static final String SELECT_STATEMENT = "select ";
	private static final String FROM_STATEMENT = " from";
	private static final String WHERE_STATEMENT = " where";
	private static final String OPEN_QUOTE = "'";
	private static final String CLOSE_QUOTE = "'";
	private static final String AND = " and";
	private static final String IN = " in";
	private static final String LPAREN = " (";
	private static final String RPAREN = " )";
	private static final String COMMA = ", ";
	private static final String ATTR_NAME = " attr_name";
	private static final String DMI_DD_ATTR_INFO = " dmi_dd_attr_info";
	private static final String TYPE_NAME = " type_name=";
	private static final String POLICY_ID = " business_policy_id=";
	private static final String POLICY_STATE_NAME = " state_name=";
	private static final String IS_NOT_HIDDEN = " is_hidden=0";
	private static final String NLS_KEY = " nls_key=";
	private static final String NULL_POLICY_ID = "0000000000000000";
	private static final String SUPER_NAME = " super_name";
	private static final String DM_TYPE = " dm_type";
	private static final String NAME = " name";
	private static final String SPACE = " ";
	private static final String DM_SESSION_DD_LOCALE = "DM_SESSION_DD_LOCALE";

}
