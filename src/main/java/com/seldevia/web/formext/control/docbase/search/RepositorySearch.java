package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.DfUnreachableLocationException;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfLocationQueryScope;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryScope;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.common.InfoMessageService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Search top level container that keeps track of all search controls both UI and non-UI, and builds
 * the query. Properties other than search criteria in the queries created by all contained search 
 * controls are also managed here.
 */
public class RepositorySearch extends SearchControl {

	public static String SCOPE_OBJECT_TYPE = "type";
	public static String SCOPE_FIND_ALL_VERSIONS = "FindAllVersions";
	public static String SCOPE_FIND_HIDDEN = "FindHidden";
	public static String DATABASE_SEARCH_PROPERTY = "DatabaseSearch";
	public static String SCOPE_LOCATIONS = "Locations";	
	
	protected class BuildQueryVisitor implements IVisitor {
        
        private boolean m_interrupted;
        private Control m_stopControl;
        private Control m_container;
        private IDfQueryBuilder m_iDfQueryBuilder;
        IDfExpressionSet m_idfExpressionSet;

		public BuildQueryVisitor(Control container, IDfQueryBuilder builder, IDfExpressionSet expSet, Control stopControl) {
			m_container = container;
			m_iDfQueryBuilder = builder;
			m_idfExpressionSet = expSet;
			m_stopControl = stopControl;
			m_interrupted = false;
		}
        
        /**
         * Reaching stopControl stops the whole remaining walk, not just that branch. A search
         * control builds its own part of the query and its children are not visited separately; a
         * plain control is descended into only while it is visible.
         */
        public boolean visit(Control control) {
            boolean fContinue = false;
            if (control == m_stopControl) {
            	m_interrupted = true;
            }
            else if (!m_interrupted) {
               fContinue = control.isEnabled();
               // The container itself is skipped so its own buildQuery is not called again, which
               // would recurse.
               if (fContinue && m_container != control) {
                   if (control instanceof ISearchControl) {
                       try {
                           ISearchControl searchControl = (ISearchControl) control;
                           searchControl.buildQuery(m_iDfQueryBuilder, m_idfExpressionSet);
                           fContinue = false;
                       } catch (DfException dfe) {
                           throw new WrapperRuntimeException(dfe);
                       }
                   }
                   else {
                       fContinue = control.isVisible();
                   }
               }
           }
            return fContinue;
        }
    }
	  
	/**
	 * Utility method for finding subexpressions for a given expression class, in
	 * the query passed in. All expressions found, including those deep down in
	 * an expression tree, will be returned.
	 * 
	 * @param qb
	 *            the query builder containing expressions to be searched.
	 * @param c
	 *            the expression class to look for.
	 * @return iterator of all sub expressions found of the given class according
	 *         to tree traversal.
	 */
    public static Iterator findExpression(IDfQueryBuilder qb, Class c)
    {
    	class ExpressionFinder {
    		
    		public void find(IDfExpression expr, Class c, List list){
                if (c.isAssignableFrom(expr.getClass())){
                    list.add(expr);
                }
    			if(expr instanceof IDfExpressionSet){
        			IDfEnumeration enum1 = ((IDfExpressionSet)expr).getExpressions();
                    while (enum1.hasMoreElements()){
                    	find((IDfExpression)enum1.nextElement(), c, list);
                    }
    			}
            }
    	}

        List list = new ArrayList(10);
    	ExpressionFinder xpFinder = new ExpressionFinder() ;
    	xpFinder.find(qb.getRootExpressionSet(),  c, list);
    	
        return list.iterator();
    }
    
	/**
	 * Create the top level query builder and build the query.
	 * 
	 * @return the top level query builder that represents this search.
	 * @throws DfException
	 */
	public IDfQueryBuilder buildQuery() throws DfException {
        IDfQueryBuilder qb = getSearchService().newQueryMgr().newQueryBuilder(
                this.getObjectType());
        buildQuery(qb, qb.getRootExpressionSet());
        return qb;
    }
    
    /**
     * This builds the top level dependent XP set for the control passed in.
     * @return the top level query builder that represents the top level dependent
     * XP set for the control passed in.
     * @throws DfException
     */
    public IDfQueryBuilder getDependencyExpressionSet(Control control) throws DfException {
        IDfQueryBuilder qb = getSearchService().newQueryMgr().newQueryBuilder(
                this.getObjectType());
        this.buildExpressionSet(qb, qb.getRootExpressionSet(), control);
        return qb;
    }
    

    @Override
    public void buildQuery(IDfQueryBuilder qb, IDfExpressionSet xps) throws DfException {
    	addSources(qb);
        qb.setIncludeAllVersions(this.getFindAllVersions());
        qb.setIncludeHiddenObjects(this.getFindHidden());
        qb.setDatabaseSearchRequested(this.getDatabaseSearch());
    	
        buildExpressionSet(qb, xps, null);
    }
    
    private void addSources(IDfQueryBuilder qb) throws DfException{
    	String [][] locations = SearchLocation.parseLocations(getLocations());
        for (int i = 0; i < locations.length; i ++) {
        	qb.addSelectedSource(locations[i][0]);
        	if (locations[i][1] != null) {
        		qb.addLocationScope(locations[i][0], locations[i][1], true);
        	}
        }
    }
    
    /**
     * Visits all the UI controls and build the expressions in the sets.
     * @param qb top level query builder.
     * @param xps current expression set we are in.
     * @param stopControl visiting stops when this control is reached.
     */
    private void buildExpressionSet(IDfQueryBuilder qb, IDfExpressionSet xps, Control stopControl) {
    	BuildQueryVisitor visitor = new BuildQueryVisitor(this, qb, xps, stopControl);
    	this.visitDepthFirst(visitor);
    }
    
    /**
     * Gets the expected locations of a search.
     * @return a comman separate list of locations.
     */
    public String getLocations() {
    	ArrayList locations = new ArrayList(10);
        Iterator iter = m_listLocationKeys.iterator();
        while (iter.hasNext()) {
        	Object key = iter.next();
            String val = (String) m_hashLocations.get(key);
            if (val != null) {
            	String[][] vals = SearchLocation.parseLocations(val);
            	for(int i=0; i<vals.length; i++) {
            		locations.add(vals[i]);
            	}
            }
        }
        
        if(locations.size() == 0) {
        	String defaultDocbase;
            if (m_loadQuery != null) {
                try {
					defaultDocbase = m_loadQuery.getMetadataMgr().getMetadataDocbase();
                }
                catch (DfException dfe) {
                    throw new WrapperRuntimeException(dfe);
                }
            }
            else {
                defaultDocbase = SessionManagerHttpBinding.getCurrentDocbase();
            }
        	locations.add(new String[]{defaultDocbase, null});
			m_fScopedChanged = true;
        }

        String[][] vals = new String[locations.size()][];
        locations.toArray(vals);
        
        return SearchLocation.toLocationString(vals);
    }

    /**
     * Sets a comma separate list of new search locations. This
     * supersedes all previously set search locations.
     * 
     * @param locations the comma separated list of search locations.
     */
    public void setLocations(String locations) {
    	// hasChanged is true whenever the old value is null, but false when the new value is null,
    	// so passing null here never clears the locations.
    	if (hasChanged(getLocations(), locations)) {
    		m_hashLocations.clear();
    		m_listLocationKeys.clear();
    		setLocations(locations, null);
    		m_fScopedChanged = true;
    	}
    }
    
    /**
     * Sets a new set of search locations.
     * registerd and previously set search locations will be replaced by the new one.
     * 
     * @param locations the comma separated list of search locations.
     * @param control location specifying control -- null represents the repository
     * search itself.
     */
    public void setLocations(String locations, ISearchControl control) {
    	String oldLocations = getLocations();
    	
    	if (control == null) {
    		control = this;
    	}
    	
    	// Only the search itself treats a blank string as removing its entry; other controls store
    	// it as given.
    	if (control == this && locations != null && locations.trim().length() == 0) {
    		locations = null;
    	}
    	
        if (locations == null) {
        	m_hashLocations.remove(control);
            m_listLocationKeys.remove(control);
        }
        else {
            // Re-registering keeps the control's original position in the key list, so location
            // order does not change on update.
            if (m_hashLocations.containsKey(control)) {
                m_hashLocations.put(control, locations);
            } else {
                m_hashLocations.put(control, locations);
                m_listLocationKeys.add(control);
            }
        }
		
    	if (hasChanged(oldLocations, getLocations())) {
    		m_fScopedChanged = true;
    	}
    }
    
    /**
     * Gets the explicitly set expected locations to get the result from.
     * @param control location specifying control -- null represents the repository
     *        search itself.
     * @return a comman separate list of locations if specified, null other wise.
     */
    public String getLocations(ISearchControl control) {
    	if (control == null) {
    		throw new IllegalArgumentException("a search control is not specified to get the locations");
    	}
    	
        return (String) m_hashLocations.get(control);
    }	
    
    
    /**
     * Returns true if there are registered location controls.
     * @return
     */
    public boolean hasLocationControls() {
    	boolean has = false;
    	int size = m_listLocationKeys.size();
    	// The search itself may hold an entry, so a single key counts only when it belongs to some
    	// other control.
    	if(size > 1 || (size == 1 && m_listLocationKeys.get(0) != this)) {
    		has = true;
    	}
    	
    	return has;
    }
    
    /**
     * Falls back to dm_sysobject when no type is set; if the metadata manager rejects that type,
     * null is returned.
     */
    public String getObjectType() {
    	String type = (String)m_hashScopes.get(RepositorySearch.SCOPE_OBJECT_TYPE);
    	if (type == null) {
    		setObjectType("dm_sysobject");
    		type = (String)m_hashScopes.get(RepositorySearch.SCOPE_OBJECT_TYPE);
    	}
        return type;
    }
    
    public void setObjectType(String objectType) {
    	String oldType = (String)m_hashScopes.get(RepositorySearch.SCOPE_OBJECT_TYPE);
    	
        if (hasChanged(oldType, objectType)) {
        	try {
        		//check if this type is valid or not.
        		if (getSearchMetadataMgr().getTypeAssistant(objectType) != null) {
        			m_hashScopes.put(RepositorySearch.SCOPE_OBJECT_TYPE, objectType);
        			m_fScopedChanged = true;
        		}
        		else {
        			Trace.error(this, "Force objectType back to [" + oldType 
        					+ "] since [" + objectType + "] is not a valid searchable type.", null);
        		}
        	}
        	catch (DfException ex) {
        		throw new WrapperRuntimeException(ex);
        	}
        }
    }
    
    public boolean getFindAllVersions() {
    	boolean fFlag = false;
    	Object val = m_hashScopes.get(RepositorySearch.SCOPE_FIND_ALL_VERSIONS);
    	// Values put through setSearchScopeValue may be strings, so the literal "true" also counts
    	// as set; anything else is false.
    	if (val instanceof Boolean) {
    		fFlag = ((Boolean) val).booleanValue();
    	}
    	else if (val != null) {
    		fFlag = val.equals("true");
    	}
    	
        return fFlag;
    }
    
    public void setFindAllVersions(boolean findAllVersions) {
    	if (getFindAllVersions() != findAllVersions) {
    		m_hashScopes.put(RepositorySearch.SCOPE_FIND_ALL_VERSIONS,
    				findAllVersions ? Boolean.TRUE : Boolean.FALSE);
    		m_fScopedChanged = true;
    	}
    }
    
    public boolean getFindHidden() {
    	boolean fFlag = false;
    	Object val = m_hashScopes.get(RepositorySearch.SCOPE_FIND_HIDDEN);
    	if (val instanceof Boolean) {
    		fFlag = ((Boolean) val).booleanValue();
    	}
    	else if (val != null) {
    		fFlag = val.equals("true");
    	}
    	
        return fFlag;
    }
    
    public void setFindHidden(boolean findHidden) {
    	if (getFindHidden() != findHidden) {
    		m_hashScopes.put(RepositorySearch.SCOPE_FIND_HIDDEN,
    				findHidden ? Boolean.TRUE : Boolean.FALSE);
    		m_fScopedChanged = true;
    	}
    }
    
    public boolean getDatabaseSearch() {
    	boolean fFlag = false;
    	Object val = m_hashScopes.get(RepositorySearch.DATABASE_SEARCH_PROPERTY);
    	if (val instanceof Boolean) {
    		fFlag = ((Boolean) val).booleanValue();
    	}
    	else if (val != null) {
    		fFlag = val.equals("true");
    	}
    	
        return fFlag;
    }
    
    public void setDatabaseSearch(boolean dbSearch) {
    	if (getDatabaseSearch() != dbSearch) {
    		m_hashScopes.put(RepositorySearch.DATABASE_SEARCH_PROPERTY,
    				dbSearch ? Boolean.TRUE : Boolean.FALSE);
    		m_fScopedChanged = true;
    	}
    }
    
    
    /**
     * Call this method check if containership under this RepositorySearch is 
     * initialized with record of data for each containee and their relationship.
     * @return
     */
    public boolean isContainershipInitialized() {
    	return m_fContainershipInitialized;
    }
    
    /**
     * Marks the containership under this RepositorySearch as initialized.
     */
    void setContainershipInitialized()
    {
        m_fContainershipInitialized = true;
    }
    
    /**
     * Composite control can call this to ask all its descendants
     * to refresh themselves with backend if needed.
     */
    @Override
    public boolean updateSearchCriteria() {
  	
        class CriteriaVisitor implements IVisitor {
        	private Control m_container;
        	
        	public CriteriaVisitor(Control container) {
        		m_container = container;
        	}
        	
            public boolean visit(Control c) {
                boolean fContinue = c.isEnabled();
                if (fContinue && m_container != c) {
                    if (c instanceof ISearchControl) {
                        ISearchControl sc = (ISearchControl) c;
                        fContinue = sc.updateSearchCriteria();                        
                    }
                }
                return fContinue;
            }
        }

    	this.visitDepthFirst(new CriteriaVisitor(this));
        
        return super.updateSearchCriteria();
    }

    /**
     * Composite control can call this to ask all its descendants
     * to refresh themselves with backend if needed.
     */
    @Override
    public boolean updateSearchScopes() {
    	return doUpdateSearchScopes(true);
    }
    
    /**
     * This method update all descendants' scopes.
     * 
     * @param fFromUpdate if true then this method is called from updateSearchScopes,
     * 					  if false then this method is called from updateSearchState.
     * 					  When called from updateSearchScopes, it will notify the scope
     * 					  listener.
     * @return
     */
    private boolean doUpdateSearchScopes(boolean fFromUpdate) {
    	class ScopeVisitor implements IVisitor {
        	private Control m_container;
        		public ScopeVisitor(Control container) {
        		m_container = container;
        	}        	
            public boolean visit(Control c) {
                boolean fContinue = true;
                if (m_container != c && c instanceof ISearchControl) {
                    ISearchControl sc = (ISearchControl) c;
                    fContinue = sc.updateSearchScopes();
                }
                return fContinue;
            }
        }

        this.visitDepthFirst(new ScopeVisitor(this));

        // Listeners are notified on a copy so one can add or remove listeners during the callback;
        // the return values are ignored on this path.
        if(fFromUpdate) {
	        // Clone the listeners first
	        ArrayList listeners = (ArrayList)m_listScopeListener.clone();
	        // traverse the listeners
	        Iterator iter = listeners.iterator();
	        while (iter.hasNext()) {
	            ISearchScopeListener listener = (ISearchScopeListener)iter.next();
	            listener.onSearchScopesUpdated();
	        }
        }
        
        return false;
    }

    public String getLookupDocbase() {
        String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        try {
            // Falls back to the current docbase if the metadata manager cannot report one.
            strDocbase = getSearchMetadataMgr().getMetadataDocbase();
        } catch (DfException dfe) {
            // ignore
        }

        return strDocbase;
    }
    
    public IDfSearchService getSearchService() {
        if (m_idfSearchService == null) {
            // Created once per control and kept across calls, bound to the docbase current at
            // first use.
            try {
                m_idfSearchService = new DfClientX().getLocalClient().newSearchService(
                        SessionManagerHttpBinding.getSessionManager(), SessionManagerHttpBinding.getCurrentDocbase());
            } catch (DfException dfe) {
                throw new WrapperRuntimeException(dfe);
            }
        }

        return m_idfSearchService;
    }

    public IDfSearchMetadataManager getSearchMetadataMgr(){
    	try{
	    	boolean fNewQB = false;
	    	if(m_searchMetadataQB == null) {
	    		m_searchMetadataQB = getNewQueryBuilder();
	    		fNewQB = true;
	    	}
	    	
	    	// Sources are rebuilt on first use or after any scope change, so metadata reflects the
	    	// current locations.
	    	if (fNewQB || hasSearchScopesChanged()) {
	    		m_fScopedChanged = true;
		    	m_searchMetadataQB.clearSelectedSources();
		    	addSources(m_searchMetadataQB);
	    	}
    	} catch (DfException ex){
    		throw new WrapperRuntimeException(ex);
    	}
    	
        return m_searchMetadataQB.getMetadataMgr();
    }
    
    private IDfQueryBuilder getNewQueryBuilder() throws DfException {
    	return getSearchService().newQueryMgr().newQueryBuilder();
    }
    
    /**
     * This returns true only if the Locations source contains at least one
     * real docbase. When this returns false the ATTR control should not prepend
     * its condition with the search locations.
     * 
     * @return
     */
    public boolean hasDocbaseLocations(){
    	
    	boolean hasDocbaseLocations = false;
    	IDfEnumeration en = getSearchMetadataMgr().getSelectedSources();
    	while(en.hasMoreElements()) {
    		IDfSearchSource source = (IDfSearchSource)en.nextElement();
    		// source type 1 is a docbase
    		if(source.getType() == 1) {
    			hasDocbaseLocations = true;
    			break;
    		}
    	}
    	
    	return hasDocbaseLocations;
    }
    
    /**
     * Updates the state of any descendant search controls.
     * 
     * This means is only for internal consumption of repository search and
     * descendants.
     * 
     * @param allowReturn
     */
    protected void updateSearchState(boolean allowReturn) {
    	// Snapshots let a listener veto the update: the scopes, locations and location order are
    	// restored when allowReturn is true.
    	HashMap oldScope = (HashMap)m_hashScopes.clone();
    	HashMap oldLocations = (HashMap)m_hashLocations.clone();
    	ArrayList oldLocationKeys = (ArrayList)m_listLocationKeys.clone();
        
        doUpdateSearchScopes(false);

        boolean bCanceled = false;
        
        // Clone the listeners first
        ArrayList listeners = (ArrayList)m_listScopeListener.clone();
        // traverse the listeners
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ISearchScopeListener listener = (ISearchScopeListener)iter.next();
            // The first listener returning false cancels; later listeners are not notified.
            if(!listener.onSearchScopesUpdated()) {
            	bCanceled = true;
            	break;
        	}
        }        
        
        if(allowReturn && bCanceled) {
        	m_hashScopes = oldScope;
        	m_hashLocations = oldLocations;
        	m_listLocationKeys = oldLocationKeys;
        	m_fScopedChanged = true;
        }
        else {
		    // if called from interaction, need to update criteria.        
		    updateSearchCriteria();
	    	m_fScopedChanged = false;
        }
        
        // if called from rebinding, need to update the ATTR controls
        // by performing on unbinding to update their mapValue as needed.
        if(!allowReturn && m_loadQuery != null) {
        	doEditQuery();
        }
    }

    private transient Exception m_loadQueryException = null;
    
    /**
     * Any failure while binding is kept for getQueryBindingException rather than thrown, and the
     * loaded query is always cleared so a binding runs only once. Scope-changed is forced true
     * while binding so the metadata manager rebuilds its sources.
     */
    private void doEditQuery() {
    	try{
        	m_fScopedChanged = true;    		
        	// Sources and scopes are bound before expressions so the expression controls see the
        	// object type and locations taken from the loaded query.
        	bindSourcesAndScopesInQuery();
        	bindExpressionsInQuery();
		    updateSearchScopes();
		    updateSearchCriteria();
        	m_fScopedChanged = false;
    	} catch(Exception ex) {
    		m_loadQueryException = ex;
    	}finally {
    		m_loadQuery = null;
    	}
    }
    
    public void setBindingQuery(IDfQueryBuilder query, int requiredMatchValue) {
    	m_loadQuery = query;
    	
    	//we don't support matching value below 500
    	m_nRequiredMatchValue = requiredMatchValue;
    }
    
    public Exception getQueryBindingException() {
    	return m_loadQueryException;
    }
    
    private void bindSourcesAndScopesInQuery() throws Exception{
    	String typeName = m_loadQuery.getObjectType();
    	if (typeName != null) {
    		this.setObjectType(typeName);
    	}
    	this.setFindHidden(m_loadQuery.isIncludeHiddenObjects());
    	this.setFindAllVersions(m_loadQuery.isIncludeAllVersions());
    	this.setDatabaseSearch(m_loadQuery.isDatabaseSearchRequested());
    	
    	//given a requiredMatchValue X, which causes the top level containers that fail to match
    	//any scope/src/locations exactly but at or close to match X's value to throw exceptions if
    	//there are any unbound scopes/src/locations, and the match value of X is 500 or above, 
    	//then bind the root level scope/src unconditionally.
    	int nTmpRequiredValue = m_nRequiredMatchValue;
    	// Clamp to 500..600 for the fallback level passed down; e.g. 300 becomes 500 and 700
    	// becomes 600. The loop bounds still use the unclamped m_nRequiredMatchValue.
    	if(nTmpRequiredValue > 600 ) {
    		nTmpRequiredValue = 600;
    	}
    	else if (nTmpRequiredValue < 500) {
    		nTmpRequiredValue = 500;
    	}
    	
    	bindAllSources(nTmpRequiredValue);
    	bindAllScopes(nTmpRequiredValue);
    }
    
    
    private void bindAllScopes(int nTmpRequiredValue) throws Exception{
		//keep track of which scopes/src have been bounded.
		HashSet bounded = new HashSet(13);
		// Passes run in ascending order of s_nMatchValues and stop after the first value above the
		// required one, so a required value of 300 runs only the 100, 200 and 300 passes.
		for (int i = 0; i < s_nMatchValues.length; i ++) {
			if(s_nMatchValues[i] > m_nRequiredMatchValue) {
				break;
			}
			
    		int currentMatchValue = s_nMatchValues[i];
	    	IDfEnumeration enum1 = m_loadQuery.getScopes();
	    	while(enum1.hasMoreElements()){
	    		IDfQueryScope scope = (IDfQueryScope)enum1.nextElement();
	    		if(!bounded.contains(scope)) {
	    			this.bindSearchScopes(m_loadQuery, scope, currentMatchValue, nTmpRequiredValue, bounded);
	    		}
	    	}
	    	
	    	//for boolean scopes
			this.bindSearchScopes(m_loadQuery, null, currentMatchValue, nTmpRequiredValue, bounded);
		}
	    
    	//check and throw exception for those requires non-conditional exact match.
    	if(m_nRequiredMatchValue != 600) {
    		IDfEnumeration enum1 = m_loadQuery.getScopes();
    		while(enum1.hasMoreElements()){
    			IDfQueryScope scope = (IDfQueryScope)enum1.nextElement();
    			if(!bounded.contains(scope)) {
    				handleBindingError("MSG_UNBOUND_SCOPE_ERROR", null);
    			}
    		}
    		
    		//check any boolean scopes that are set to true but not bounded.
    		if(m_loadQuery.isDatabaseSearchRequested()) {
    			checkBooleanScopeBinding(bounded, RepositorySearch.DATABASE_SEARCH_PROPERTY);
    		}
    		if(m_loadQuery.isIncludeAllVersions()) {
    			checkBooleanScopeBinding(bounded, RepositorySearch.SCOPE_FIND_ALL_VERSIONS);
    		}
    		if(m_loadQuery.isIncludeHiddenObjects()) {
    			checkBooleanScopeBinding(bounded, RepositorySearch.SCOPE_FIND_HIDDEN);
    		}	    	
    	}
    }
    
    /**
     * @param bounded
     * @param name
     */
    private void checkBooleanScopeBinding(Set bounded,
    		String name) throws Exception{
		if(!bounded.contains(name)) {
			handleBindingError("MSG_UNBOUND_SCOPE_ERROR", null);
		}
	}
    
    private void bindAllSources(int nTmpRequiredValue) throws Exception{

    	HashSet binded = new HashSet(13);
    	//try to bind all scopes and sources
    	for (int i = 0; i < s_nMatchValues.length; i ++) {
    		if(s_nMatchValues[i] > m_nRequiredMatchValue){
    			break;
    		}    		
    		int currentMatchValue = s_nMatchValues[i];
    		IDfEnumeration enum1 =  m_loadQuery.getSelectedSources();
    		while(enum1.hasMoreElements()){
    			IDfSearchSource src = (IDfSearchSource)enum1.nextElement();
    			if(!binded.contains(src)) {
    				this.bindSearchSources(m_loadQuery, src, currentMatchValue, nTmpRequiredValue, binded);
    			}
    		}	
    	}
    	
    	//check and throw exception
    	if(m_nRequiredMatchValue != 600) {
    		IDfEnumeration enum1 =  m_loadQuery.getSelectedSources();
    		while(enum1.hasMoreElements()){
    			IDfSearchSource src = (IDfSearchSource)enum1.nextElement();
    			if(!binded.contains(src)) {
    				String [] errorInserts = new String[]{src.getName()};
    				handleBindingError("MSG_UNBOUND_SOURCE_ERROR", errorInserts);
    			}
    		}
    	}
    }
    
    /**
     * This binds all expressions in the search query from query params.  It
     * first tries to do this to as hard a match as it can, and lowers its
     * expectation if exact match is not possible.
     */
    private void bindExpressionsInQuery()  throws Exception{
    	HashSet bounded = new HashSet(23);
    	HashMap resolvedLovs = new HashMap(23);
    	
		//given a requiredMatchValue X, which causes the top level expressions that fail to match
		//any scope/src/locations exactly but at or close to match X's value to throw exceptions if
		//there are any unbound scopes/src/locations, and the match value of X is 500 or above, 
		//then bind the root level scope/src unconditionally.
    	int nTmpRequiredValue = m_nRequiredMatchValue;
    	if(nTmpRequiredValue > 600 ) {
    		nTmpRequiredValue = 600;
    	}
    	else if (nTmpRequiredValue < 500) {
    		nTmpRequiredValue = 500;
    	}    	
    	
    	//try to bind all scopes and sources
    	for (int i = 0; i < s_nMatchValues.length; i ++) {
    		if(s_nMatchValues[i] > m_nRequiredMatchValue) {
    			break;
    		}
    		
    		int currentMatchValue = s_nMatchValues[i];
	    	HashSet clone = (HashSet)bounded.clone();
	    	// Each pass binds at a looser match value, e.g. 100, then 200, up to the required
	    	// value; a pass reporting 600 has its additions to the bound set rolled back to the
	    	// snapshot taken just before it.
	    	int nRet = bindAllExpressions(currentMatchValue, nTmpRequiredValue, bounded, resolvedLovs);
	    	if(nRet == 600) {
	    		bounded = clone;
	    	}
    	}
    	
    	//check and throw exception
    	if(m_nRequiredMatchValue != 600) {
    		IDfEnumeration enum1 = m_loadQuery.getRootExpressionSet().getExpressions();
    		while(enum1.hasMoreElements()){
    			IDfExpression expr = (IDfExpression)enum1.nextElement();
    			if(!bounded.contains(expr)) {
    	    		if(Trace.isTracingEnabled()) {
    	    			Trace.println(this, "Failed to bind : type " + expr.getExpressionType());
    	    		}
    	    		handleBindingError("MSG_UNBOUND_EXPRESSION_ERROR", null);
    			}
    		}
    	}
    }
    
    /**
     * Dispatches the event from the selected root containees to all root ISearchControls that
     * are descendants and let them try to bind themselves.  This is used internally to
     * bind the root expressions only so that exceptions can be thrown for root containees
     * that are dependent upon root scopes/src/locations that are not bounded.
     */
    @Override
    public int bindExpression(final IDfQueryBuilder qb, final IDfExpressionSet xps,
    			final ISearchControl exSetControl, final IDfExpression expr, int requiredMatchValue, int maxMatchValue,
						Set bounded, Map resolvedLovs) throws Exception{
    	
        class BindVisitor implements IVisitor {
        	private Control m_container;
        	private IDfQueryBuilder m_iDfQueryBuilder;
        	private IDfExpressionSet m_idfExpressionSet;
        	private ISearchControl m_expressionSetControl;
        	private IDfExpression m_idfExpression;
        	private int m_nRequiredMatchValue;
        	private int m_nMaxMatchValue;
        	private Set m_setMatchedExpression;
        	private Map m_mapExprProperties;

        	private Exception m_exception;//keep track of original exception.
        	private RuntimeException m_exceptionStoping;
        	private int m_nRetMatchVal = 400;
        	
			public BindVisitor(Control container, IDfQueryBuilder qb, IDfExpressionSet xps, ISearchControl exSetControl,
					IDfExpression expr, int requiredMatchValue, int maxMatchValue,
					Set bounded, Map resolvedLovs) {
				m_container = container;
				m_iDfQueryBuilder = qb;
				m_expressionSetControl = exSetControl;
				m_idfExpressionSet = xps;
				m_idfExpression = expr;
				m_nRequiredMatchValue = requiredMatchValue;
				m_nMaxMatchValue = maxMatchValue;
				m_setMatchedExpression = bounded;
				m_mapExprProperties = resolvedLovs;
			}
        	
            public boolean visit(Control c) {
                // Only enabled controls are offered the expression; a disabled control and its
                // subtree are skipped entirely.
                boolean fContinue = c.isEnabled();
                if (fContinue && m_container != c && c instanceof ISearchControl) {
                    m_nRetMatchVal = 400;
                    try {
                        ISearchControl sc = (ISearchControl) c;
                        m_nRetMatchVal = sc.bindExpression(m_iDfQueryBuilder, m_idfExpressionSet, m_expressionSetControl, 
                        		m_idfExpression, m_nRequiredMatchValue, m_nMaxMatchValue, m_setMatchedExpression, m_mapExprProperties);
                    } catch (Exception ex) {
                    	m_exception = ex;
                    	throw new WrapperRuntimeException(ex); 
                    }
                    fContinue = false;
                    
                    // 400 is the "no match" result, so any other value from a control ends the
                    // walk; a RuntimeException is the only way to abort visitDepthFirst from
                    // inside the visitor.
                    if(m_nRetMatchVal != 400) {
                    	//stop visiting as soon as there is a match
                    	m_exceptionStoping = new RuntimeException("internal interrupt");
                    	throw m_exceptionStoping;
                    }
                }
                return fContinue;
            }
        }

        BindVisitor visitor = new BindVisitor(this, qb, xps, exSetControl, expr, requiredMatchValue, maxMatchValue, bounded, resolvedLovs); 
        // Three outcomes are told apart here: a control's own exception is rethrown unwrapped, the
        // internal interrupt is swallowed as a normal stop, and any other failure from the walk is
        // rethrown as is.
        try {
        	this.visitDepthFirst(visitor);
        } catch(Exception ex) {
        	if(visitor.m_exception!= null) {
        		throw visitor.m_exception;
        	}else if(visitor.m_exceptionStoping == null) {
        		throw ex;
        	}
        }
        
        return visitor.m_nRetMatchVal;
    }
    
    private int bindAllExpressions(int requiredMatchValue, int maxMatchValue, HashSet bounded, HashMap resolvedLovs) throws Exception{
        int nRet = 400;
    	IDfExpressionSet xps = m_loadQuery.getRootExpressionSet();
        IDfEnumeration enum1 = xps.getExpressions();
        while(enum1.hasMoreElements()){
        	IDfExpression expr = (IDfExpression)enum1.nextElement();
        	if(bounded.contains(expr)) {
        		continue;
        	}
        	
        	boolean bNeedXP = true;
        	if(expr instanceof IDfExpressionSet) {
        		// A set with nothing left to bind is bound as a whole and skipped
        		HashSet cloned = (HashSet)bounded.clone();
        		// A non-null result means some element of the set is still unbound, so the set
        		// still has to be offered to the controls.
        		bNeedXP = bindEmptyExpressionSet(
        				(IDfExpressionSet)expr, cloned) != null;
        		if(!bNeedXP) {
        			bindEmptyExpressionSet((IDfExpressionSet)expr, bounded);
        			bounded.add(expr);
        		}
        	}

        	if(bNeedXP) {
        		int nRet2 = bindExpression(m_loadQuery,
        				xps, this, expr, requiredMatchValue, maxMatchValue, bounded, resolvedLovs);
        		// 600 outranks 500 and stops the loop at once; 500 is kept but later expressions
        		// are still offered.
        		if(nRet2 == 500){
        			nRet = 500;
        		}else if (nRet2 == 600) {
        			nRet = 600;
        			break;
        		}
    		}
    	}
        
    	return nRet;
    }

    /**
     * Returns null when every element, recursively, is already bound, and in that case adds this
     * set to bounded as a side effect. Returns xps itself as soon as one unbound leaf or unbound
     * nested set is seen. Nested sets found to be fully bound are added to bounded along the way,
     * even when the call as a whole returns non-null.
     */
    public static IDfExpressionSet bindEmptyExpressionSet(
    		IDfExpressionSet xps, Set bounded) throws Exception {
    	IDfExpressionSet retSet = null;
    	
    	IDfEnumeration enum1 = xps.getExpressions();
    	while(enum1.hasMoreElements()){
    		IDfExpression expr = (IDfExpression)enum1.nextElement();
        	if (bounded.contains(expr)) {
        		// Used element
        		continue;
    		}

    		if(!(expr instanceof IDfExpressionSet)){
        		// Found not used element.
    			retSet = xps;
    			continue;
        	}
        	
        	if (bindEmptyExpressionSet((IDfExpressionSet)expr, bounded) == null) {
        		// set is empty, bind this too.
        		bounded.add(expr);
        	}else{
        		// Found not used element.
        		retSet = xps;
        		break;
        	}
    	}

    	if(retSet == null) {
    		// All children expressions are bounded.
    		// Bind it too.
    		bounded.add(xps);
    	}

    	return retSet;
    }
    
    /**
     * This binds the entire set of scopes it gets.  To do this, it dispatch
     * event to all root ISearchControls and let them try to bind themselves and then
     * perform sufficiency check to see whether manual intervention is needed.
     */
    @Override
    public boolean bindSearchScopes(final IDfQueryBuilder qb, final IDfQueryScope scope, 
    			int requiredMatchValue, int maxMatchValue, Set bounded) throws Exception{
        class BindVisitor implements IVisitor {
        	private Control m_container;
        	private IDfQueryBuilder m_iDfQueryBuilder;
        	private IDfQueryScope m_idfQueryScope;
        	private int m_nRequiredMatchValue;
        	private int m_nMaxMatchValue;
        	private Set m_setMatchedScopes;
        	private Exception m_exception;

			public BindVisitor(Control container, IDfQueryBuilder qb, IDfQueryScope scope, 
					int requiredMatchValue, int maxMatchValue, Set bounded) {
				m_container = container;
				m_iDfQueryBuilder = qb;
				m_idfQueryScope = scope;
				m_nRequiredMatchValue = requiredMatchValue;
				m_nMaxMatchValue = maxMatchValue;
				m_setMatchedScopes = bounded;
			}
        	
            public boolean visit(Control c) {
                boolean fContinue = c.isEnabled();
                if (fContinue && m_container != c && c instanceof ISearchControl) {
                    try {
                        ISearchControl sc = (ISearchControl) c;
                        sc.bindSearchScopes(m_iDfQueryBuilder, m_idfQueryScope, m_nRequiredMatchValue, m_nMaxMatchValue, m_setMatchedScopes);
                        fContinue = false;
                    } catch (Exception ex) { 
                    	m_exception=ex;
                        throw new WrapperRuntimeException(ex); 
                    }
                }
                return fContinue;
            }
        }

        BindVisitor visitor = new BindVisitor(this, qb, scope, requiredMatchValue, maxMatchValue, bounded);
        try {
        	this.visitDepthFirst(visitor);
        }catch(RuntimeException ex) {
			if (visitor.m_exception != null) {
				throw visitor.m_exception;
			}
			throw ex;
        }

		boolean bMatched = bounded.contains(scope);

		// Fallback at the 500 level only: a scope no control claimed is still counted as matched,
		// and a location scope is folded into this control's own locations.
		if (!bMatched && requiredMatchValue == 500
				&& maxMatchValue == 500) {
			if (scope instanceof IDfLocationQueryScope) {
				// Try to change this location.
				String[][] oldLocs = SearchLocation
						.parseLocations(getLocations(this));
				IDfLocationQueryScope locScope = (IDfLocationQueryScope) scope;
				String legacySource = locScope.getSource();
				try {
					String legacyPath = locScope.getLocationPath().getFullPath();
					boolean bFound = false;
					// Replace scope to new location
					for (int i = 0; i < oldLocs.length; i++) {
						String currSource = oldLocs[i][0];
						if (oldLocs[i][1] == null
								&& currSource.equals(legacySource)) {
							oldLocs[i][1] = legacyPath;
							bFound = true;
						}
					}

					String[][] newLocs = oldLocs;
					// No pathless entry for the source was found, so the source and path are
					// appended as a new location.
					if (!bFound) {
						newLocs = new String[oldLocs.length + 1][];
						System.arraycopy(oldLocs, 0, newLocs, 0, oldLocs.length);
						newLocs[newLocs.length - 1] = new String[2];
						newLocs[newLocs.length - 1][0] = legacySource;
						newLocs[newLocs.length - 1][1] = legacyPath;
					}
					// The scope is marked bound before setLocations so it counts as handled even
					// if the location string cannot be applied.
					bounded.add(scope);
					setLocations(SearchLocation.toLocationString(newLocs), this);
				} catch (DfUnreachableLocationException e) {
					// Ignore this. Can not change locations.
					InfoMessageService.getService().addMessage(getNlsBundle(),
							"MSG_UNREACHABLE_LOCATION", getForm(), null);
					// An unreachable path still marks the scope bound; the user only gets an
					// informational message and the locations stay as they were.
					bounded.add(scope);
				}
			}

			bMatched = true;
		}

    	return bMatched;
    }

    /**
     * This binds a scope it gets.  To do this, it dispatch
     * event to all root ISearchControls(that are showing on screen) and let them try to bind themselves 
     * and then performs sufficiency check to see whether manual intervention is needed.
     */
    @Override
    public boolean bindSearchSources(final IDfQueryBuilder qb, final IDfSearchSource source, int requiredMatchValue, int maxMatchValue, Set bounded) throws Exception{
        class BindVisitor implements IVisitor {
        	private Control m_container;
        	private IDfQueryBuilder m_iDfQueryBuilder;
        	private IDfSearchSource m_idfSearchSource;
        	private int m_nRequiredMatchValue;
        	private int m_nMaxMatchValue;
        	private Set m_setMatchedScopes;
        	private Exception m_exception;

			public BindVisitor(Control container, IDfQueryBuilder qb, IDfSearchSource source, 
					int requiredMatchValue, int maxMatchValue, Set bounded) {
				m_container = container;
				m_iDfQueryBuilder = qb;
				m_idfSearchSource = source;
				m_nRequiredMatchValue = requiredMatchValue;
				m_nMaxMatchValue = maxMatchValue;
				m_setMatchedScopes = bounded;
			}
        	
            public boolean visit(Control c) {
                boolean fContinue = c.isEnabled();
                if (fContinue && m_container != c && c instanceof ISearchControl) {
                    try {
                        ISearchControl sc = (ISearchControl) c;
                        sc.bindSearchSources(m_iDfQueryBuilder, m_idfSearchSource, m_nRequiredMatchValue, m_nMaxMatchValue, m_setMatchedScopes);
                        fContinue = false;
                    } catch (Exception ex) { 
                    	m_exception = ex; 
                        throw new WrapperRuntimeException(ex); 
                    }
                }
                return fContinue;
            }
        }

        BindVisitor visitor = new BindVisitor(this, qb, source, requiredMatchValue, maxMatchValue, bounded);
        try {
        	this.visitDepthFirst(visitor);
        } catch(RuntimeException ex) {
			if (visitor.m_exception != null) {
				throw visitor.m_exception;
			}
			throw ex;
        }

		boolean bMatched = bounded.contains(source);

		// Fallback at the 500 level only: a source no control claimed is appended to this
		// control's own locations, separated by "; ", and then counted as matched.
		if (!bMatched && requiredMatchValue == 500
				&& maxMatchValue == 500) {
			// Try to convert unbounded source to location
			String sourceName = source.getName();
			StringBuffer sbLoc = new StringBuffer(256);
			String oldLoc = getLocations(this);
			// length() is never negative, so this only guards against null.
			if (oldLoc != null && oldLoc.length() >= 0) {
				sbLoc.append(oldLoc);
			}

			String newLoc = SearchLocation.toLocationString(new String[][] { { sourceName, null } });
			if (!bounded.contains(source)) {
				if (sbLoc.length() > 0) {
					sbLoc.append("; ");
				}
				sbLoc.append(newLoc);
				bounded.add(source);
			}
			setLocations(sbLoc.toString(), this);
			bMatched = true;
		}

    	return bMatched;
    }

    /**
     * Add listener for any search scope controls.
     * @param listener listener to be registered.
     */
    public void addSearchScopeListener(ISearchScopeListener listener) {
    	if (!m_listScopeListener.contains(listener)) {
    		m_listScopeListener.add(listener);
    	}
    }

    /**
     * Remove listener for any search scope controls.
     * @param listener listener to be removed.
     */
    public void removeSearchScopeListener(ISearchScopeListener listener) {
    	m_listScopeListener.remove(listener);
    }
    
    /**
     * Sets a value for the chaning context
     * @param name name of the value
     * @param value value to be set.
     */
    public void setSearchScopeValue(String name, Object value){
    	if (name == null) {
    		throw new IllegalArgumentException("scope name can't be null");
    	}
    	
    	Object oldValue = getSearchScopeValue(name);
    	if (name.equals(SCOPE_LOCATIONS)) {
    		setLocations((value == null) ? null : value.toString());
    	}
    	else {
    		m_hashScopes.put(name, value);
    	}
    	Object newValue = getSearchScopeValue(name);

    	//not making this changes will not results in scope change
    	//coz null is == unset.
		if (oldValue == null || (newValue != null && !newValue.equals(oldValue))) {
			m_fScopedChanged = true;
		}
    }
        
    public Object getSearchScopeValue(String name) {
    	if (name == null) {
    		throw new IllegalArgumentException("context name can't be null");
    	}
    	
    	Object value = null;
    	if (name.equals(SCOPE_LOCATIONS)) {
    		 value = getLocations();
    	}
    	else {
    		value = m_hashScopes.get(name);
    	}

        return value;
    }

    @Override
    public boolean isExpressionSetControl() {
    	return true;
    }

    public boolean hasSearchScopesChanged() {
    	return m_fScopedChanged;
    }
    
    private static boolean hasChanged(String oldStr, String newStr) {
    	// A null old value always counts as a change; a null new value never does.
    	return oldStr == null || (newStr != null && !oldStr.equals(newStr));
    }
    
    /**
     * Throws when propagation is off, including when the flag was never set; otherwise records a
     * non-fatal error on the form and lets binding continue.
     */
    private void handleBindingError(String msgKey, String [] errorInserts) throws Exception{
    	if(!Boolean.TRUE.equals(isBindingErrorPropagate())) {
    		throw new Exception(getString(msgKey, errorInserts));
    	}else {
    		ErrorMessageService.getService().setNonFatalError(getNlsBundle(), msgKey, getForm(), errorInserts, null);
    	}
    }
    
    @Override
    public void clear() {
		class ClearVisitor implements IVisitor {
        	private Control m_container;
        	public ClearVisitor(Control container) {
        		m_container = container;
        	}	
            	
            public boolean visit(Control c) {
                boolean fContinue = true;
                // Each search control clears its own subtree, so its children are not visited
                // again.
                if (m_container != c && c instanceof ISearchControl) {
                    ISearchControl sc = (ISearchControl) c;
                    sc.clear();
                    fContinue = false;
                }
                return fContinue;
            }
		}

		this.visitDepthFirst(new ClearVisitor(this));
		// Forced so the scope listeners see the cleared state; listeners may veto and restore the
		// previous scopes.
		m_fScopedChanged = true;
		updateSearchState(true);
    }
    
    public Boolean isBindingErrorPropagate() {
    	return m_bindingErrorPropagate;
    }
    
    public void setBindingErrorPropagate(Boolean errorPropagate) {
    	m_bindingErrorPropagate = errorPropagate;
    }
    
    //search scoping
    private boolean m_fScopedChanged = true;
    private boolean m_fContainershipInitialized = false;

    private HashMap m_hashScopes = new HashMap(11);
    private HashMap m_hashLocations = new HashMap();
    private ArrayList m_listLocationKeys = new ArrayList(2);
    private ArrayList m_listScopeListener = new ArrayList();

	//search service reference
	private transient IDfSearchService m_idfSearchService;
	private transient IDfQueryBuilder m_searchMetadataQB;
    
    //loadSearch
    private transient IDfQueryBuilder m_loadQuery;
    
    //Binding control.
    private int m_nRequiredMatchValue = 600;
    
    private Boolean m_bindingErrorPropagate = null;
    //order of matching that the binding should follow
    int[] s_nMatchValues = new int[] { 100, 200, 300, 400, 500, 600 };

}
