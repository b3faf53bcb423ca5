package com.seldevia.webcomponent.library.search;

/**
* This class is a storage of information about the message which the SearchComponent
* can send to the listener of the SearchEvent. 
* Object of this class should be passed to the SearchEvent as a message with the message identity string.
*/
class SearchEventMessage
{
	/**
	 * This holds a message key and optional format arguments. It is passed to SearchEvent
	 * listeners, which resolve the key against the string properties.
	 */
	private String m_msgPropId = "";
	private Object[] m_params = null;
	
   /**
	 -----------------------------------------------------------------
	 Constructor

	 @param messagePropId
	  The string key which is defined in the properties.
	  
	  @param params
	  The array of parameters for the message replacement. For example, if 
      the message template is 
    	
      <string id="sourceAccessProblem"> 
	  	<value>The following search sources cannot be accessed\: {0}</value>
  	  </string> 
	  
	  They can use the code:
	  
	 Object[] params = { "Docbase1, Ext1" };
	 
	  If there is no dynamic parameters then null should be passed.
	 -----------------------------------------------------------------
	 */
	protected SearchEventMessage(String messagePropId, Object[] params)
	{
	    m_msgPropId = messagePropId;
        // The array is stored without copying, so later changes by the caller are visible through
        // getParams.
        m_params = params;
	}
	
	/**
	 -----------------------------------------------------------------
	 A package level method to get the key of the static message.

	 @return
	 The key of the static message as it is specified in the properties.
	 -----------------------------------------------------------------
	 */	
	protected String getMessagePropId()
	{
		return m_msgPropId;
	}
	
	/**
	 -----------------------------------------------------------------
	 A package level method to get the array of parameters for the dynamic part of the message.

	 @return
	 The array of parameters that will be used as an array argument for the message formatter.
	 -----------------------------------------------------------------
	 */
	protected Object[] getParams()
	{
		// This may return null when the message has no dynamic parameters.
		return m_params;
	}
}
