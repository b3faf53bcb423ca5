/*
 * Configures a search-based parameter value selection: a form name, the id it resolves to, whether
 * that form is usable, and name-to-value type mappings. Setting the form name immediately resolves
 * it to an id with TaskSpaceUtil. If the id is an object id, it opens a repository session to
 * check the form template state and stores the result in the valid flag. validateSearchForm
 * repeats the lookup on demand, and toXml writes the name and mappings.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParameterValueSearchSelectionMethod extends TaskSpaceSelectionMethodDefinition implements IParameterValueSearchSelectionMethod{
	private String m_searchFormId;
	/**
	 * False until a lookup succeeds; getFormInformation sets it to false whenever the lookup
	 * throws.
	 */
	private boolean m_isValidSearchForm;
	private String m_searchFormName;
	private ArgumentList m_searchTypeMappings;
	
	/**
	 * Format patterns filled with the form name and sent to Trace when the name yields no object
	 * id or the template state check fails.
	 */
	private static final String INVALID_FORM			= "The form name: %s provided is invalid.";
	private static final String INVALID_FORM_STATE		= "The form : %s was not installed.";
	
	
	protected ParameterValueSearchSelectionMethod(){
		super(ParamValueSelectionMethodType.SEARCH);
	}
	
	/* (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod#getSearchFormId()
	 */
	public String getSearchFormId(){
		return m_searchFormId;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod#isValidSearchForm()
	 */
	public boolean isValidSearchForm(){
		return m_isValidSearchForm;
	}
	
	/* (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod#validateSearchForm()
	 */
	public boolean validateSearchForm(){
		// A null or empty name returns false without any lookup; otherwise the result is whatever
		// the new lookup leaves in the valid flag.
		boolean bIsValid = false;
		
		if(m_searchFormName != null && m_searchFormName.length() != 0){
			getFormInformation();
			bIsValid = m_isValidSearchForm;
		}
			
		return bIsValid;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod#setSearchFormName(java.lang.String)
	 */
	public void setSearchFormName(String formName){
		// The lookup runs on every call, so setting a name always costs a form search and possibly
		// a session.
		m_searchFormName = formName;
		//Check form state and get its id
		getFormInformation();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod#getSearchFormName()
	 */
	public String getSearchFormName(){
		return m_searchFormName;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod#setSearchTypeMappings(com.seldevia.web.common.ArgumentList)
	 */
	public void setSearchTypeMappings(ArgumentList mappings){
		m_searchTypeMappings = mappings;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod#getSearchTypeMappings()
	 */
	public String[] getSearchTypeMappings(){
		// Flattens the mappings into name=value strings in the order nameIterator gives; a mapping
		// of a to b becomes "a=b". The mappings must be set first, since the field is read without
		// a null check.
		List<String> mappings = new ArrayList<String>();
		
		for(Iterator<String> i = m_searchTypeMappings.nameIterator(); i.hasNext();){
			String mapKey = i.next();
			String mapVal = m_searchTypeMappings.get(mapKey);
			mappings.add(mapKey + "=" + mapVal);
		}
		
		String mappedVals[] = new String[mappings.size()];
		mappings.toArray(mappedVals);
			
		return mappedVals;
	}
	
	/**
	 * Get the search mapping name values 
	 */
	public List<String> getTypeMappingNames(){
		// Reads the field directly like getSearchTypeMappings, so setSearchTypeMappings must have
		// been called first.
		List<String> typeMappingNames = new ArrayList<String>();
		for(Iterator<String> i = m_searchTypeMappings.nameIterator(); i.hasNext();){
			String mapKey = i.next();
			typeMappingNames.add(mapKey);
		}
		return typeMappingNames;
	}
	
	/**
	 * Return the search mapping value from the given search mapping name.
	 */
	public String getTypeMapping(String name){
		// Returns null when no mappings are set or they are empty; otherwise returns what
		// ArgumentList.get gives for the name.
		String mapVal = null;
		
		if(m_searchTypeMappings != null && !m_searchTypeMappings.isEmpty()){
			mapVal = m_searchTypeMappings.get(name);
		}
		
		return mapVal;
	}
	
	private void getFormInformation(){
		IDfSessionManager sMgr = null;
		IDfSession sess = null;
		
		try{
			m_searchFormId =  TaskSpaceUtil.getFormIdByName(m_searchFormName);

			if(DfId.isObjectId(m_searchFormId)){
				m_isValidSearchForm = true;
			}
			else{
				Trace.error(String.format(INVALID_FORM,m_searchFormName),null);		
			}
			
			// A session is opened only after the id passes the object id test, so a name with no
			// form does not reach the repository.
			if(m_isValidSearchForm){
				sMgr		= SessionManagerHttpBinding.getSessionManager();
				sess		= sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());	
				
				// The template state result replaces the flag, so a form whose id resolves but
				// fails this check ends up invalid.
				m_isValidSearchForm = TaskSpaceUtil.checkFormTemplateState(sess, m_searchFormId, 2);
					
				if(!m_isValidSearchForm){
					Trace.error(String.format(INVALID_FORM_STATE,m_searchFormName),null);	
				}
			}
			
		}
		 catch (DfException e) {
			DfLogger.warn(this, e.getMessage(), null, e);	
			// Both failure paths reset the id to an empty string and the flag to false.
			m_searchFormId = "";
			m_isValidSearchForm = false;
		 }
		 catch (Exception e) {
			DfLogger.warn(this, e.getMessage(), null, e);
			m_searchFormId = "";
			m_isValidSearchForm = false;
		}
		 finally{
			// Releases only when both the manager and the session were obtained, which covers a
			// failure before or during getSession.
			if(sMgr != null && sess != null){
				sMgr.release(sess);
			}
		 }
	}
	
    /* (non-Javadoc)
     * @see com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceParameterSearchSelectionMethod#toXml()
     */
    public String toXml(){
        StringBuffer buff = new StringBuffer();
        buff.append("<data>");
        buff.append("<formname>" + m_searchFormName + "</formname>");
        buff.append("<type-mappings>");
		// The mappings must be set before this call; each one becomes a type-mapping element
		// holding its name and value.
		for(Iterator<String> i = m_searchTypeMappings.nameIterator(); i.hasNext();){
			String mapKey = i.next();
			String mapVal = m_searchTypeMappings.get(mapKey);
			buff.append("<type-mapping>");
			buff.append("<map-name>" + mapKey + "</map-name>");
			buff.append("<map-value>" + mapVal + "</map-value>");
			buff.append("</type-mapping>");
		}
        buff.append("</type-mappings>");
        buff.append("</data>");
        return buff.toString();
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterValueSearchSelectionMethod#clone()
	 */
	public ITaskSpaceSelectionMethodDefinition clone() throws CloneNotSupportedException
	{
		return (ParameterValueSearchSelectionMethod)super.clone();
	}
	
}
