package com.seldevia.webcomponent.library.applylifecycle;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Applylifecycle - PolicyStatesDataHandler<br>
 * 
 * @description a customattribute datahandler that provides the context states
 *              (policy) to which an object can attach.
 * 
 */
public class PolicyStatesDataHandler implements ICustomAttributeDataHandler
{
	/** the name of the custom attribute */
	public static final String ATTRIBUTE_NAME = "policy_states";

	/** the name of the auxiliary value id attribute */
	public static final String AUXILIARY_VALUE = "policy_states_idxs";

	/** the object id dfc attribute */
	private static final String OBJECT_ID = "r_object_id";

	/** the state name dfc attribute */
	private static final String STATE_NAME = "state_name";

	/** the state index dfc attribute */
	private static final String STATE_IDX = "i_state_no";

	/** the attribute value separator */
	private static final String ATTRIBUTE_TOKEN_SEPARATOR = ".";

	/** the required attributes */
	private static String mg_ReqAttributes[] =
	{
		OBJECT_ID, ATTRIBUTE_NAME
	};

	/**
	 * Get data.
	 * 
	 * @param session
	 *            the dfc session to use
	 * @param rsCA
	 *            the attribute recordset
	 * 
	 */
	public void getData(IDfSession session, ICustomAttributeRecordSet rsCA)
	{
		// get the objct ids
		String[] objIds = rsCA.getAttributeValues(OBJECT_ID);

		List lstAttachObjIds = new ArrayList(objIds.length);
		for (int i = 0; i < objIds.length; i++)
		{
			lstAttachObjIds.add(i, objIds[i]);
		}

		// Failures on any chunk surface as an unchecked WrapperRuntimeException. Records filled by
		// earlier chunks keep their values.
		try
		{
			// execute the queries in small chunks
			for (int i = 0; i < lstAttachObjIds.size(); i += 250)
			{
				// Each pass queries at most 250 ids, starting at i. For example, 300 ids give
				// queries at offsets 0 and 250.
				StringBuffer sbAttach = new StringBuffer(50);
				sbAttach.append("SELECT r_object_id, object_name, state_name, i_state_no");
				sbAttach.append(" FROM dm_policy");
				sbAttach.append(" WHERE (");
				sbAttach.append(
						DocbaseQueryUtil.getObjectIdsInClause(lstAttachObjIds, i, 250));
				// ANY with both conditions in parentheses requires allow_attach and state_class to
				// hold at the same repeating index, so only those states are returned.
				sbAttach.append(") AND ANY (allow_attach = true AND state_class = 0)");
				// Sorting by policy keeps each policy's rows together for grouping. Sorting by
				// i_state_no then lists the names and state numbers in state order.
				sbAttach.append(" ORDER BY r_object_id, i_state_no");
				sbAttach.append(" ENABLE(row_based)");

				// get the policy states
				IDfQuery iDfAttachQuery = DfcUtils.getClientX().getQuery();
				iDfAttachQuery.setDQL(sbAttach.toString());

				// A policy with no matching state returns no rows, and its custom attributes stay
				// unset.
				IDfCollection dfCol = iDfAttachQuery.execute(session, IDfQuery.DF_READ_QUERY);

				// populate the policy states
				populatePolicyStates(dfCol, rsCA);
			}
		}
		catch (DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}
	}

	/**
	 * Get required attributes.
	 * 
	 * @return the required attributes
	 */
	public String[] getRequiredAttributes()
	{
		// clone the required attributes
		return ((String[]) mg_ReqAttributes.clone());
	}

	/**
	 * Populates the states from the resultset.
	 * 
	 * @param dfCol
	 *            the data collection
	 * @param rs
	 *            the linked record set
	 * 
	 * @throws DfException
	 *             upon a dfc error
	 */
	private void populatePolicyStates(IDfCollection dfCol, ICustomAttributeRecordSet rs)
			throws DfException
	{
		// This is overwritten by the first row's id before any comparison, so the first row is
		// appended, not flushed.
		String strObjId = "";
		String strStateId = null;
		String strStateName = null;
		String strStateIdx = null;
		// Despite their names, these buffers hold state names and state numbers.
		StringBuffer sbPolicyAliasSets = new StringBuffer(50);
		StringBuffer sbPolicyAliasSetIdxs = new StringBuffer(50);

		try
		{
			// The collection is closed in finally whether or not a row write fails.
			if (dfCol.next())
			{
				// get the current object id
				strObjId = dfCol.getString(OBJECT_ID);

				// This is a do-while because the first row was already read by the next() call
				// above.
				do
				{
					// get the data
					strStateId = dfCol.getString(OBJECT_ID);
					strStateName = dfCol.getString(STATE_NAME);
					strStateIdx = dfCol.getString(STATE_IDX);

					// same object ??
					if (strStateId.equals(strObjId))
					{
						// yep, append the data
						if (sbPolicyAliasSets.length() > 0)
						{
							// Names and numbers get the separator together, so positions line up.
							// For example, states "Draft" and "Approved" with numbers 0 and 1 give
							// "Draft.Approved" and "0.1".
							sbPolicyAliasSets.append(ATTRIBUTE_TOKEN_SEPARATOR);
							sbPolicyAliasSetIdxs.append(ATTRIBUTE_TOKEN_SEPARATOR);
						}
						sbPolicyAliasSets.append(strStateName);
						sbPolicyAliasSetIdxs.append(strStateIdx);
					}
					else
					{
						// nope, different, lets set the data

						// get the row index
						int idx = rs.getRow(OBJECT_ID, strObjId);
						// The previous policy's group is complete, so it is written before the
						// current row starts a new group.
						rs.setCustomAttributeValue(idx, ATTRIBUTE_NAME, sbPolicyAliasSets
								.toString());
						rs.setCustomAttributeValue(idx, AUXILIARY_VALUE, sbPolicyAliasSetIdxs
								.toString());

						// clear the string buffers
						sbPolicyAliasSets.delete(0, sbPolicyAliasSets.length());
						sbPolicyAliasSetIdxs.delete(0, sbPolicyAliasSetIdxs.length());

						// and set the data for the current
						sbPolicyAliasSets.append(strStateName);
						sbPolicyAliasSetIdxs.append(strStateIdx);
					}

					// new id
					strObjId = strStateId;

				} while (dfCol.next());

				// set the last data.
				if (sbPolicyAliasSets.length() > 0)
				{
					// get the row index
					int idx = rs.getRow(OBJECT_ID, strObjId);
					// The last group is flushed here because no following row triggers it.
					rs.setCustomAttributeValue(idx, ATTRIBUTE_NAME, sbPolicyAliasSets
							.toString());
					rs.setCustomAttributeValue(idx, AUXILIARY_VALUE, sbPolicyAliasSetIdxs
							.toString());
				}
			}
		}
		finally
		{
			// close the data collection
			dfCol.close();
		}
	}
}
