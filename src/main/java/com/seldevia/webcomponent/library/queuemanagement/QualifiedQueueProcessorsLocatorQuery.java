/*
 * Builds the query that a user-or-group locator runs for a queue. The query selects
 * i_all_users_names from the dm_group row whose group_name equals the queue name. The constructor
 * stores the name and a private copy of the processor array. The flat list view reuses the root
 * view statement.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.webcomponent.library.locator.ActiveUserOrGroupLocatorQuery;

public class QualifiedQueueProcessorsLocatorQuery extends ActiveUserOrGroupLocatorQuery
{
  /**
   * Name of the queue.
   */
	protected String m_queueName;

  /**
   * Queue processors, including qualified queue processors.
   */
  protected String[] m_queueProcessors = null;
	
 /**
	* Query string.
	*/
	protected String m_query;

  public static String GET_QUEUE_USERS_SELECT = "select i_all_users_names from dm_group";
  public static String GET_QUEUE_USERS_WHERE_1 = " where group_name = '";
  public static String GET_QUEUE_USERS_WHERE_2 = "'";

	/**
	 * Constructor.
	 * @param queueName
	 * @param queueProcessors
	 */
	QualifiedQueueProcessorsLocatorQuery(String queueName, String queueProcessors[])
	{
		 setQueueName( queueName );
     setQueueProcessors( queueProcessors );
	}

  protected String getRootViewStatement()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( GET_QUEUE_USERS_SELECT );
    buf.append( GET_QUEUE_USERS_WHERE_1 );
    // single quotes are doubled so the name stays inside the DQL literal
    buf.append( m_queueName == null ? null : m_queueName.replace( "'", "''" ) );
    // For the queue name a'b the statement ends with where group_name = 'a''b'. A null name makes
    // StringBuffer append the text null, so the literal becomes 'null'.
    buf.append( GET_QUEUE_USERS_WHERE_2 );
    return buf.toString();
  }

  protected String getFlatListViewStatement()
  {
    return getRootViewStatement();
  }	

  public void setQueueName( String name )
  {
    m_queueName = name;
  }

  public void setQueueProcessors( String[] processors )
  {
    // The field is cleared first so that a null argument drops any earlier processors. A non-null
    // array is copied, so later edits to the caller's array do not reach this query.
    m_queueProcessors = null;

    if ( processors != null )
    {
      m_queueProcessors = new String[processors.length];
      if ( processors.length > 0 ) System.arraycopy( processors, 0, m_queueProcessors, 0, processors.length );
    }
  }
}
