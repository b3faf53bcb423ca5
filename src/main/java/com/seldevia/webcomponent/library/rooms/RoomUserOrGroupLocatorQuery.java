/*
 * Builds the DQL statement behind the room locator. getRootViewStatement produces a group select,
 * a user select, or both joined by union. Each select is limited to the room through subselects on
 * the groups named room_<id>_owners, room_<id>_contribs and room_<id>_members. The setters have to
 * be called before the statement is built. The overridden select-attribute methods add the
 * display_name column that invite recipients read, and the whole result is ordered by idunion,
 * then objname.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.form.query.ExpressionSet;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocatorQuery;

public class RoomUserOrGroupLocatorQuery extends UserOrGroupLocatorQuery
{
    /**
     * Room id with quotes already doubled; it is pasted into group names such as
     * room_<id>_members.
     */
    private String m_RoomId = null;
    private boolean m_TopLevelUsers = false;
    private boolean m_NoBuiltinGroups = false;
    /**
     * Stays false unless setNoPrivateGroups is called, which keeps groups native to this room in
     * the group select.
     */
    private boolean m_NoPrivateGroups = false;
    public RoomUserOrGroupLocatorQuery(String room)
    {
      super( );
      // quotes are doubled for use inside DQL string literals
      m_RoomId = room == null ? null : room.replace("'", "''");
   }

    public boolean getTopLevelUsers ()
    {
	return m_TopLevelUsers;
    }    

    public void setTopLevelUsers ( boolean toplevel )
    {
	m_TopLevelUsers = toplevel;
    }

    public boolean getNoBuiltinGroups ()
    {
	return m_NoBuiltinGroups;
    }

    public void setNoBuiltinGroups ( boolean nobuiltingroups )
    {
	m_NoBuiltinGroups = nobuiltingroups;
    }
    
    public void setNoPrivateGroups ( boolean noPrivateGroups )
    {  
	m_NoPrivateGroups = noPrivateGroups; 
    }

    protected String getRootViewStatement()
    {
	// Records whether a group select was written, so the user select knows to prefix union.
	boolean bComputedGroups = false;
	StringBuffer viewStatement = new StringBuffer(512);

	// The group half is built whenever dm_group is not excluded, whatever the view type.
	if ( isTypeExcluded("dm_group") == false ) 
	{
	    bComputedGroups = true;
        // Each half sets its from clause, base view expression, name filter and select attributes
        // before appending its snippets, because the snippets read that state.
        setFromClause("dm_group a");
            ExpressionSet expressions = new ExpressionSet();
            if (!isViewingContainer())
            {
                if ( getFromClause().indexOf("dm_user") != -1)
                {
                    expressions.addExpression("AND", new ParsedExpression("  (a.user_name in "));
	    	        if ( m_TopLevelUsers )
	    	        {
                         expressions.addExpression("", new ParsedExpression("(select users_names from dm_group where group_name= "
                            + "'room_" + m_RoomId + "_owners' or group_name = 'room_" + m_RoomId + "_contribs'))"));
	      	    }
                    else
                    {
                         expressions.addExpression("", new ParsedExpression("(select i_all_users_names from dm_group where group_name = " +
	        		                                             	"'room_" + m_RoomId + "_members'))"));
	      
                    }
	          }
                else if  ( getFromClause().indexOf("dm_group") != -1)
                {
                    // Groups listed in the owners or contribs groups qualify. When private groups
                    // are allowed, the clause becomes (listed) OR (native to this room AND display
                    // name not marked dm_deleted, plus name like room_group_% when built-ins are
                    // excluded), with the closing parenthesis added last.
                    expressions.addExpression("AND", new ParsedExpression("(a.group_name in (select groups_names from dm_group where group_name = "
	                                             + "'room_"+m_RoomId + "_owners'"
	                                             + " or group_name = 'room_" + m_RoomId + "_contribs') )"));
	           
	           if ( !m_NoPrivateGroups )
	            {
	                expressions.addExpression("OR", new ParsedExpression("(a.group_native_room_id='"+m_RoomId+"' AND a.group_display_name not like '%(dm_deleted%)'"));
	                if( m_NoBuiltinGroups )
	                {
                     	  expressions.addExpression("AND", new ParsedExpression("  a.group_name like 'room_group_%'"));
	             }
       	           expressions.addExpression("", new ParsedExpression(")"));
	          }
	       }
            }
        // An empty expression set is passed as null instead of as an empty set.
        if (expressions.getExpressionSet().size() == 0)
            setBaseViewExpression(null);
        else
            setBaseViewExpression(expressions);

        // In this half, the name-starts-with filter applies to group display names.
        processNameStartsWith("a.group_display_name");
	 setGroupSelectAttributes();

	 viewStatement.append("SELECT")
                    .append(" ")
                    .append(getSelectForPermitSnippet())
                    .append(" ")
                    .append(getSelectType())
                    .append(" ");
                   viewStatement.append(prepareSelectValuesSnippet());/* append the select values to the select clause */
	        viewStatement.append(" ").append("FROM").append(" ");
                  	viewStatement.append(getFromClause()); /* append the from type */
                  	viewStatement.append(" ");
                   viewStatement.append(prepareWhereClauseSnippet());/* append the where clause to the from clause */
               
               /* Append the preset attribute snippet */
       	String entryAttrValuesQueryString = getPresetEntriesAsQueryString();
       	 // Preset entries limit the groups to those named in the list.
       	 if (entryAttrValuesQueryString != null && entryAttrValuesQueryString.length() > 0)
      	 {
      	     viewStatement.append(" ");
      	     viewStatement.append("AND");
      	     viewStatement.append(" ");
      	    viewStatement.append("a.group_name in"); // preset entries are group names
      	    viewStatement.append(" ");
      	    viewStatement.append(entryAttrValuesQueryString);
        	 }

	}
	 /* Users are queried when the view type is dm_user */
        if (getViewDocbaseType().equals("dm_user"))
        {
            // The user half runs only when the view type is dm_user, and every row here has
            // r_is_group=0.
            setFromClause("dm_user a");
            ExpressionSet expressions = new ExpressionSet();
            expressions.addExpression("",
                                      new ParsedExpression("a.r_is_group=0"));

            // True right after the from clause is set, so the membership condition is opened
            // unless viewing a container.
            if ( getFromClause().indexOf("dm_user") != -1 && !isViewingContainer() )
            {
                   	// The parenthesis opened here is closed by the room subselects, which are
                   	// always added on this path.
                   	expressions.addExpression("AND", new ParsedExpression("  (a.user_name in "));
                 if ( !isViewingContainer() )
	        {
	            // Top-level users come from users_names of the owners or contribs groups;
	            // otherwise users come from i_all_users_names of the members group.
	            if ( m_TopLevelUsers )
	            {
                         expressions.addExpression("", new ParsedExpression("(select users_names from dm_group where group_name= "
                            + "'room_" + m_RoomId + "_owners' or group_name = 'room_" + m_RoomId + "_contribs'))"));
	       }
                    else
                    {
                        expressions.addExpression("", new ParsedExpression("(select i_all_users_names from dm_group where group_name = " + 
                                                                        "'room_" +m_RoomId+"_members'))"));
	       }
	       }
	       }
	      
                // Set without a check, since the expression set always holds at least
                // a.r_is_group=0.
                setBaseViewExpression(expressions);

	        processNameStartsWith("a.user_name");

                      /* Add the query from user to result in conjunction with query from group */
                      if ( bComputedGroups == true )
	       {
                         // Written only when a group select precedes, so a statement with users
                         // only starts with SELECT.
                         viewStatement.append(" union ");
             }

                      setUserSelectAttributes();            

	        viewStatement.append("SELECT")
                      .append(" ")
       	              .append(getSelectForPermitSnippet())
                      .append(" ")
                      .append(getSelectType())
                      .append(" ");
                    viewStatement.append(prepareSelectValuesSnippet()); /* append the select values to the select clause */
	         viewStatement.append(" ").append("FROM").append(" ");
                   	viewStatement.append(getFromClause()); /* append the from type */
                   	viewStatement.append(" ");
                    viewStatement.append(prepareWhereClauseSnippet());/* append the where clause to the from clause */
                /* Append the preset entry attribute values into query */
	       	 String entryAttrValuesQueryStr = getPresetEntriesAsQueryString();
	       	 if (entryAttrValuesQueryStr != null && entryAttrValuesQueryStr.length() > 0)
	      	 {
	      	     viewStatement.append(" ");
	      	     viewStatement.append("AND");
	      	     viewStatement.append(" ");
	      	     // For users the preset entries are group names, so users in any of those groups
	      	     // qualify through i_all_users_names.
	      	     viewStatement.append("a.user_name IN (Select i_all_users_names from dm_group where group_name in "); // preset entries are group names
	      	     viewStatement.append(entryAttrValuesQueryStr);
	      	     viewStatement.append(")");
        	 }	    
        	 if ( !getShowUnlistedUsers() )
        	 {
        			 // Unless unlisted users are shown, members of dce_hidden_users are filtered
        			 // out; this applies to the user half only.
        			 viewStatement.append(" AND  a.user_name NOT IN (Select i_all_users_names from dm_group where group_name='dce_hidden_users')");
         	}

        }
        // Earlier order-by attributes are dropped so the union is sorted only by idunion and then
        // objname.
        removeAllOrderByAttributes();
        addOrderByAttribute("idunion", "ASC");
        addOrderByAttribute("objname", "ASC");
        viewStatement.append(" ");
        viewStatement.append(prepareOrderBySnippet());

        return viewStatement.toString();
    }
    
    @Override
    protected void setGroupSelectAttributes()
    {
       
        super.setGroupSelectAttributes();

        // display_name is the column RoomInvite reads for each chosen recipient; objname is the
        // uppercased display name used in the order by.
        addSelectValue("a.group_display_name", "display_name");
        addSelectValue("upper(a.group_display_name)", "objname");
    }
    @Override
    protected void setUserSelectAttributes()
    {
         super.setUserSelectAttributes();

         // Users show their user_name as display_name.
         addSelectValue("a.user_name", "display_name");
    }

}
