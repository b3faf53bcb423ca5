/*
 * Builds a list of e-mail addresses for a workflow's performers or, failing that, its supervisor,
 * both read from the dialog's init arguments. getAddress splits the names on <br>, turns them into
 * a quoted DQL IN list, queries dm_user for user_address and appends each result followed by a
 * semicolon. onComplete hands control back through setComponentReturn.
 */
package com.seldevia.webcomponent.library.workflow.sendemail;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.util.DfcUtils;

public class SendEmailContainer extends DialogContainer
{
	//---------------------------------------------------------------------------------------------
	// Handles the completion event
	//---------------------------------------------------------------------------------------------
	public void onComplete(Control control, ArgumentList arguments)
	{
		setComponentReturn();
	}  //---------------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	public String getAddress()
	{
		IDfCollection col = null;
		StringBuffer ret = new StringBuffer();
		
		try
		{
			// get the selected user and group
			ArgumentList args = getInitArgs();
			String selectedUsers = args.get("wfperformers");
			String supervisor = args.get("wfsupervisor");
			String names = null;
			// Performers take priority; the supervisor is used only when the performer list is
			// null or empty, and if both are, no query runs and an empty string is returned.
			if ( (selectedUsers != null) && (selectedUsers.length() > 0) )
			{
				names = selectedUsers;
			}
			else if ( (supervisor != null) && (supervisor.length() > 0) )
			{
				names = supervisor;
			}

			if ( names != null )
			{
				// we have the user or group, create a in () so we can get the emails of the individuals in the group.
				StringBuffer nameList = new StringBuffer();
				int iUserLen = names.length();
				
				int istartPos = 0;
				int iendPos = 0;

				// Example: "userA<br>userB" gives iendPos 5, item 'userA', istartPos 9; then
				// indexOf finds nothing, iendPos becomes 14, item 'userB', istartPos 18, and the
				// loop ends with 'userA','userB'. A trailing <br> adds no empty item because
				// istartPos then reaches the length.
				while ( istartPos < iUserLen )
				{
					iendPos = names.indexOf("<br>", istartPos);
					if ( iendPos < 0 )
					{
						iendPos = iUserLen;
					}
						
					if ( nameList.length() > 0 )
					{
						nameList.append(",");
					}
						
					// quotes inside a name are doubled for DQL
					nameList.append("'");
					nameList.append(names.substring(istartPos, iendPos).replace("'", "''"));
					nameList.append("'");
					istartPos = iendPos+"<br>".length();
				}
				
				// create the query
				String selectList = "user_address, user_name";
				String queryKey = "select " + selectList + " from dm_user where user_name in (" + nameList.toString() + ")";
				IDfQuery qry = DfcUtils.getClientX().getQuery();
				qry.setDQL(queryKey);
				col = qry.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
				
				// get all the email addresses
				while ( col.next() )
				{
					// Names with no matching dm_user row contribute nothing, and each address
					// found is followed by a semicolon, including the last one.
					ret.append(col.getString("user_address"));
					ret.append(";");
				} 			
			}			
		}
		catch(DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}
		finally
		{
			try
			{
				// The collection is closed even when the query fails; an error from close itself
				// is ignored so that it cannot replace the original exception.
				if ( col != null )
				{
					col.close();   
				}
			}
			catch(DfException dfe)
			{
			}   
		}
		
		return ret.toString();
	}  //---------------------------------------------------------------------------------------------
}
