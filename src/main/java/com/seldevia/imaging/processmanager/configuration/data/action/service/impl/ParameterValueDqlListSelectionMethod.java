package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueDqlListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueListType;
import com.seldevia.services.config.util.StringUtil;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DQL based List selection method.
 */
public class  ParameterValueDqlListSelectionMethod extends ParameterValueListSelectionMethod implements IParameterValueDqlListSelectionMethod {
	/**
	 * m_dql holds the query after the locale substitution. m_queryParamTracker builds from it the
	 * query that receives the dependant parameter values.
	 */
	protected String m_dql;
	protected QueryParamTracker m_queryParamTracker;
	protected String m_selectItem;
	private String m_descValue = "";
	private boolean m_isDependant;
	/**
	 * Every occurrence of this token in the query is replaced with the current locale's language
	 * code.
	 */
	protected final static String LOCALE_IDENTIFIER = "$LANG$";
	
	protected ParameterValueDqlListSelectionMethod(){
		super(ParameterValueListType.DQL);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#setDql(java.lang.String)
	 */
	@Override
	public void setDql(String dql) {
		// For a dependant query the query only runs when updateDependant supplies a value.
		// Otherwise setting the query runs it at once, provided the select item is already set.
		setQueryLocale(dql);	
		
		if(!m_isDependant){
			execQuery(m_dql);
		}
	}
	
	/**
	 * Set the language 
	 */
	protected void setQueryLocale(String sql){
		if(sql.indexOf(LOCALE_IDENTIFIER) > -1 ){
			m_dql = sql.replace(LOCALE_IDENTIFIER, LocaleService.getLocale().getLanguage());
		}
		else{
			m_dql = sql;
		}	
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#getDql()
	 */
	@Override
	public String getDql() {
		return m_dql;
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#getSelectItem()
	 */
	@Override
	public String getSelectItem() {
		return m_selectItem;
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#setSelectItem(java.lang.String)
	 */
	@Override
	public void setSelectItem(String selectItem) {
		// Setting the select item may also run the query. Order does not matter, because
		// canExecQuery skips the run until both the query and the select item are set.
		m_selectItem = selectItem;
		
		if(!m_isDependant){
			execQuery(m_dql);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#getDescValue()
	 */
	public String getDescValue(){
		return m_descValue;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#setDescValue(java.lang.String)
	 */
	@Override
	public void setDescValue(String desc){
		m_descValue = desc;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterValueSelectionMethod#getListValues()
	 */
	@Override
	public List<ListValue> getListValues() {
		// A query that is not dependant runs again on every read, so the list reflects the
		// repository at call time.
		if(!m_isDependant){
			execQuery(m_dql);
		}
	    return m_listValues;
	}
	
	/**
	 * Execute the DQL query for populating the list.
	 */
	protected void execQuery(String dql){
		// Locking on the list object stops two concurrent runs from interleaving clear and add on
		// the same list.
		synchronized(m_listValues){
			if(!canExecQuery(dql)){
				return;
			}
			
			//Clear the list 
			m_listValues.clear();		
			
			IDfQuery query =  new DfQuery();
			query.setDQL(dql);
			IDfCollection col = null;
			IDfSessionManager sMgr = null;
			IDfSession sess = null;
			
			try {			
				sMgr	= SessionManagerHttpBinding.getSessionManager();
				sess	= sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
				col 	= query.execute(sess,IDfQuery.DF_READ_QUERY);
				
				//Loop through the collection
			    while(col.next()){
			    	String dqlVal =col.getString(m_selectItem);
			    	// Every item gets the same description, the one fixed by setDescValue.
			    	m_listValues.add(new ListValue(dqlVal, getDescValue()));
			    	
			    }
			 }
			catch (DfException e) {
				Trace.error(e.getMessage(), e);
				// On failure the field points to a new empty list, so later calls lock on a
				// different object than the one held here.
				m_listValues = new ArrayList<ListValue>();
			}
			finally{
				try {
					if(col != null){
						col.close();
					}
				} catch (Exception e) {
					DfLogger.error(ParameterValueDqlListSelectionMethod.class, "Failed to close collection", null, e);
				}	
					
				// The session goes back to the manager even when the query or close step fails.
				if(sMgr != null && sess != null){
					sMgr.release(sess);
				}
			}
		}
	}
	
	/**
	 * Validate whether we need to execute query
	 */
	private boolean canExecQuery(String dql){
		boolean bCanExec = true;
		
		if(dql == null || dql.length() == 0){
			bCanExec = false;
			DfLogger.warn(ParameterValueDqlListSelectionMethod.class, "ParameterValueDqlListSelectionMethod:execQuery Invalid dql statement for building list.", null,null);
		}
		else if(m_selectItem == null || m_selectItem.length() == 0){
			bCanExec = false;
			DfLogger.warn(ParameterValueDqlListSelectionMethod.class, "ParameterValueDqlListSelectionMethod:execQuery Invalid select statement value for retrieving values for list.", null,null);
		}
		else if(m_isDependant){
			// A dependant query can be held back here by a pattern match before any value is
			// substituted.
			Pattern p = Pattern.compile("$*$");
			Matcher m = p.matcher(dql);
			
			if(m.matches()){
				bCanExec = false;
			}
		}
			
		return bCanExec;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#setIsDependant(boolean)
	 */
	public void setIsDependant(boolean bDependant){
		m_isDependant = bDependant;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#isDependant()
	 */
	public boolean isDependant(){
		return m_isDependant;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#updateDependant(java.lang.String, java.lang.String)
	 */
	public void updateDependant(String key,String value){
		if(m_queryParamTracker == null){
			m_queryParamTracker = new QueryParamTracker(m_dql);
		}
		
		// Example: O'Brien becomes O''Brien, so the value cannot end the DQL string literal early.
		String dqlValue = escapeDqlValue(value);
		
		// The value is recorded, then the query is rebuilt from the tracked original query
		// (not m_dql), with every placeholder replaced by the latest value recorded for its key.
		m_queryParamTracker.addQueryParamValue(key, dqlValue);
		
		execQuery(m_queryParamTracker.getQuery());
		
	}
	
	/**
	 * Double single quotes so the value stays inside a DQL string literal.
	 */
	private static String escapeDqlValue(String value){
		if(value == null){
			return null;
		}
		return value.replace("'", "''");
	}
	
    /* (non-Javadoc)
     * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterListSelectionMethod#toXml()
     */
    public String toXml(){
        // Values are XML escaped, so a query containing < or & still yields well formed
        // output.
        StringBuffer buff = new StringBuffer();
        buff.append("<data>");
        buff.append("<type>" + SafeHTMLString.escapeText(m_listType.toString()) + "</type>");
        buff.append("<dql>" + SafeHTMLString.escapeText(m_dql) + "</dql>");
        buff.append("<select>" + SafeHTMLString.escapeText(m_selectItem) + "</select>");
        buff.append("<desc>" + SafeHTMLString.escapeText(m_descValue) + "</desc>");
        buff.append("</data>");
        return buff.toString();
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueDqlListSelectionMethod#clone()
	 */
	public ITaskSpaceSelectionMethodDefinition clone() throws CloneNotSupportedException
	{
		return (ParameterValueDqlListSelectionMethod)super.clone(); 
	}
	
	/**
	 * Keeps a record of all changes that was applied to the dql query not
	 * being a dependant object
	 */
	private class QueryParamTracker{
		private final String m_originalDQL;
		/**
		 * Keeps the latest substituted value for each parameter key.
		 */
		Map <String,String> m_paramTracker;
		
		/**
		 * Constructor 
		 * 
		 * @param originalDQLQuery
		 * 		The original Dependant dql query
		 * 		
		 */
		public QueryParamTracker(String originalDQLQuery){
			m_originalDQL = originalDQLQuery;
			m_paramTracker = new HashMap<String,String>();
		}
		
		/**
		 * Add a parameter value for a given dql parameter key
		 * 
		 * @param key
		 * 		The query parameter identifier value
		 * @param current
		 * 		The current query parameter value
		 */
		public void addQueryParamValue(String key, String current){
			m_paramTracker.put(key,current);
		}
		
		/**
		 * Get the original query with each parameter key replaced by its latest value.
		 */
		public String getQuery(){
			String query = m_originalDQL;
			for(Map.Entry<String,String> entry : m_paramTracker.entrySet()){
				query = StringUtil.replace(query, entry.getKey(), entry.getValue());
			}
			return query;
		}
		
		/**
		 * Get the Original DQL Query.
		 */
		public String getOriginalDQL(){
			return m_originalDQL;
		}
		
	}
	
    
    
}
